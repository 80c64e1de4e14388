package club.weldebex.service.listeners;

/**
 * Служит для оповещения соответствующих компонентов приложения о том, что сервис готов или не готов к работе
 */
public interface ServiceReadyListener {

    //Из за чего возникла ошибка подготовки сервисов
    enum ServicePrepareError {
        /**
         * Only onServicePrepareError carries a reason; onServiceUnready takes none.
         */
        WRONG_SERVER_VERSION,
        NAVIGATION_MSGS_UNLOCK_ERROR,
        REQUEST_ACCOUNT_INFO_FAILED,
        TCP_AUTHORIZATION_FAILED,
        USER_NOT_REGISTERED,
        TCP_CONNECTION_ERROR,
        ACCOUNT_NOT_CONFIRMED,
        ACCOUNT_BLOCKED,
        SERVER_INTERNAL_ERROR,
        BAD_ACCOUNT
    }


    void onServiceReady();
    void onServiceUnready();
    void onServicePrepareError(ServicePrepareError errorCode);

}
