/*
 * Callback for a rent request, which ends in success, a prompt to bind cards, or an error code
 * from 300 to 303, reported either normally or silently.
 */
package club.weldebex.service.car.listeners;

public interface RentCarProcessListener {

    //errors
    int RENT_CAR_ERROR_CODE_SERVICE_NOT_READY = 300;
    int RENT_CAR_ERROR_CODE_HAS_RENTED_CAR = 301;
    int RENT_CAR_ERROR_CODE_TIMEOUT_REACHED = 302;
    int RENT_CAR_ERROR_CAR_INFO_ERROR = 303;

    void onRentCarSuccess();
    void toBindCards();
    void onRentCarError(int errorCode);
    void onRentCarErrorSilence(int errorCode);
}
