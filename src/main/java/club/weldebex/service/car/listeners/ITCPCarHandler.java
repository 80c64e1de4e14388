package club.weldebex.service.car.listeners;

/**
 * Интерфейс объета для работы с тсп устройством
 * Через него происходит контроль маяка, взятого в аренду
 */
public interface ITCPCarHandler {

    //Возможные действия. Обратить внимание, что коды операций совпадают с кодами хранилища COMMANDS класса CarHandlerTCPCommandsDictionary
    enum TCPCarHandlerAction {HORN, BLINK}

    /**
     * Failure can be reported straight from doAction when the device is not ready, or later when
     * the reply is not OK.
     */
    interface ActionProcessListener {
        void onActionComplete(TCPCarHandlerAction action);
        void  onActionDoFailed(TCPCarHandlerAction action);
    }

    void setActionProcessListener(ActionProcessListener listener);

    //Запрос на выполнение действия маяком
    void doAction(TCPCarHandlerAction action);

}
