/*
 * Sends car-control commands (horn, blink) to the TCP device and turns the device's replies into
 * listener callbacks. doAction looks up the command text in CarHandlerTCPCommandsDictionary and
 * writes it only when the device is ready; otherwise it reports failure at once. Replies come back
 * through onControlMessageReceived, whose operation name is mapped back to an action. As a result,
 * the listener set through setActionProcessListener receives both immediate failures and later
 * results.
 */
package club.weldebex.service.car.impl;

import club.weldebex.service.car.impl.utils.CarHandlerTCPCommandsDictionary;
import club.weldebex.service.car.listeners.ITCPCarHandler;
import club.weldebex.tcp.ITCPDevice;
import club.weldebex.tcp.parser.data.CarControlServerObject;

/**
 * Объект для работы с тсп устройством
 * Передает маяку команды управления (сигнал, мигание)
 */
public class TCPCarHandler implements ITCPCarHandler {

    private ITCPDevice tcpDevice;

    private ActionProcessListener actionProcessListener;


    /**
     * Конструктор
     *
     * @param tcpDevice  системный объект для работы с TCP устройствами
     */
    public TCPCarHandler(ITCPDevice tcpDevice) {
        this.tcpDevice = tcpDevice;
    }


    @Override
    public void setActionProcessListener(ActionProcessListener actionProcessListener) {
        this.actionProcessListener = actionProcessListener;
    }

    @Override
    public void doAction(TCPCarHandlerAction action) {
        //Если оцществление связи есть
        if (tcpDevice.isReady()) {

            // A successful write notifies no one; the outcome arrives later through
            // onControlMessageReceived.
            tcpDevice.write(CarHandlerTCPCommandsDictionary.getCommand(action));

        } else if (actionProcessListener != null){
            //Иначе обращаем, что операция невозможна
            actionProcessListener.onActionDoFailed(action);
        }

    }

    /**
     * With no listener set, the reply is dropped.
     */
    public void onControlMessageReceived(CarControlServerObject message) {

        if (message.isAnswerOK()) {

            if (actionProcessListener != null) {
                actionProcessListener.onActionComplete(convertStringCommandToAction(message.getOperationName()));
            }
        } else {
            if (actionProcessListener != null) {
                actionProcessListener.onActionDoFailed(convertStringCommandToAction(message.getOperationName()));
            }
        }
    }

    /**
     * The operation name must match "HORN" or "BLINK" exactly, case included; any other name, such
     * as "horn", yields null, which is passed to the listener as is.
     */
    private TCPCarHandlerAction convertStringCommandToAction(String operationString) {

        if (operationString.equals("HORN")) {
            return TCPCarHandlerAction.HORN;
        } else if (operationString.equals("BLINK")) {
            return TCPCarHandlerAction.BLINK;
        } else {
            return null;
        }

    }
}
