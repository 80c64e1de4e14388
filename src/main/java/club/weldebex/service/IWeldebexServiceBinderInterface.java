/*
 * Contract for the service binder: it reports readiness and accepts a listener for it, reports the
 * outcome of the server version check as a three-valued state, and hands out the car tenant, TCP
 * car handler and TCP device objects.
 */
package club.weldebex.service;

import club.weldebex.service.car.ICarTenant;
import club.weldebex.service.car.listeners.ITCPCarHandler;
import club.weldebex.service.listeners.ServiceReadyListener;
import club.weldebex.tcp.ITCPDevice;

public interface IWeldebexServiceBinderInterface {
    enum ServerVersionState {
        UNDEFINED, VALID, INVALID
    }

    void onUserAccountConfirmed();

    boolean isReady();

    void setServiceReadyListener(ServiceReadyListener serviceReadyListener);

    ServerVersionState getServerVersionState();

    ICarTenant getCarTenant();

    ITCPCarHandler getTCPCarHandler();

    ITCPDevice getTCPDevice();
}
