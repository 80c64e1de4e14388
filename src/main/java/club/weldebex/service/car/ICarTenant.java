/*
 * Contract for the renting side of the app: it reports whether a car is rented and gives its
 * RentInfo, starts a rent by car id and RentType, cancels a rent, sends direct TCP door commands
 * and refreshes car info. The rent-process and cancellation listeners are each assigned through a
 * setter, while price-update listeners are added and removed one at a time.
 */
package club.weldebex.service.car;

import club.weldebex.service.car.data.RentInfo;
import club.weldebex.service.car.listeners.CancelRentCarListener;
import club.weldebex.service.car.listeners.RentCarProcessListener;

public interface ICarTenant {

  interface RentUpdateListener {
    void onRentPriceUpdate(float priceUpdate);
  }

  enum RentType {
    RENT_TYPE_FOR_MINUTES, RENT_TYPE_FOR_DAY, RENT_TYPE_FOR_MINUTES_RAVON, RENT_TYPE_FOR_DAY_RAVON,
    RENT_TYPE_FOR_MINUTES2, RENT_TYPE_FOR_DAY2
  }

  boolean hasRentedCar();

  RentInfo getRentInfo();

  void rentCar(int carId, RentType rentType);

  void onCarWasOpened();

  void cancelRent();

  void directTCPOpenDoor();

  void directTCPCloseDoor();

  void setRentCarProcessListener(RentCarProcessListener rentCarProcessListener);

  void setCancelRentCarListener(CancelRentCarListener cancelRentCarListener);

  void addRentUpdateListener(RentUpdateListener rentUpdateListener);

  void removeRentUpdateListener(RentUpdateListener rentUpdateListener);

  void refreshCarInfo();
}
