/*
 * Contract for a showable, hideable panel for a lost server connection.
 */
package club.weldebex.ui.displays;

public interface INoServerConnectionDisplay {
  void show();
  void hide();
  boolean isVisible();
}
