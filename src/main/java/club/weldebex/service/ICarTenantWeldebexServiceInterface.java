/*
 * Declares a readiness check, void message sends addressed by car id, and direct TCP commands that
 * open and close the door.
 */
package club.weldebex.service;

import club.weldebex.service.car.ICarTenant;

public interface ICarTenantWeldebexServiceInterface {
    boolean isReady();

    void sendRentCarMessage(int carId, ICarTenant.RentType rentType);
    void sendCancelRentCarMessage(int carId);
    void sendGetCarInfoMessage(int carId);

    void directTCPOpenDoor();
    void directTCPCloseDoor();
}
