package club.weldebex.ui.displays;

import club.weldebex.ui.displays.base.IDisplayWithContainer;

/**
 * End-of-rent panel. It reports two ranks and shows price and mileage.
 */
public interface IRentOverDisplay extends IDisplayWithContainer {
  int getExtRank();
  int getIntRank();

  void setRentDetails(float price, float mileage);
}
