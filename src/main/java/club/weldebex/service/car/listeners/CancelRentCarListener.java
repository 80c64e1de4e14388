/*
 * Callback for ending a rental: success carries the price, rental id and mileage, and failure
 * carries one of the codes below, which run from 300 to 302.
 */
package club.weldebex.service.car.listeners;

public interface CancelRentCarListener {

    //errors
    int CANCEL_RENT_CAR_ERROR_SERVICE_NOT_READY = 300;
    int CANCEL_RENT_CAR_ERROR_CODE_NO_RENTED_CAR = 301;
    int CANCEL_RENT_CAR_ERROR_TIMEOUT_REACHED = 302;

    void onCancelRentCarSuccess(float rentPrice, int rentID, float mileage);
    void onCancelRentCarError(int errorCode);
}
