/*
 * Contract for a container-hosted panel that shows one car's details, either from raw values or
 * from a car entry plus a movement handler, and reports rent button clicks with that car's ID.
 */
package club.weldebex.ui.displays;

import club.weldebex.map.user.impl.FusedMovementsHandler;
import club.weldebex.rest.entity.CarInfoEntry;
import club.weldebex.ui.displays.base.IDisplayWithContainer;

public interface ICarInfoDisplay extends IDisplayWithContainer{

  void setCarInfo(int carID,String carModel,String carBrand,double distanceTo, boolean washerStatus, int gas);
  void setCarInfo(final CarInfoEntry carInfo, final FusedMovementsHandler movementsHandler);

  void setInteractionListener(InteractionListener listener);

  interface InteractionListener{
    void onCarInfoDialogRentCarBtnClicked(int carID);
    void onCarInfoDialogRentCarForDayBtnClicked(int carID);
  }
}
