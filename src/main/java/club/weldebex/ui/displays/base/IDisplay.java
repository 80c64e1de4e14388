package club.weldebex.ui.displays.base;

/* Base interface for that views in which are displayed info for example display of car info ect */
public interface IDisplay {
  void show();
  void hide();
  boolean isVisible();
  void setOnDisplayClosedListener(OnDisplayClosedListener listener);

  /**
   * Called once a display has finished hiding, with the display that closed.
   */
  interface OnDisplayClosedListener {
    void onDisplayClosed(IDisplay display);
  }
}
