/*
 * Container-hosted panel that stores and returns an integer car filter.
 */
package club.weldebex.ui.displays;

import club.weldebex.ui.displays.base.IDisplayWithContainer;

public interface IFilterCarDisplay extends IDisplayWithContainer {
  int getCarFilter();

  void setCarFilter(int carFilter);
}
