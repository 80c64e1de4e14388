/*
 * Reports the authorization outcome; a failure also says whether the user is registered.
 */
package club.weldebex.service.listeners;

/**
 * Слушатель результата авторизации пользователя
 */
public interface UserAuthorizationListener {
    void onUserAuthorizationFailed(boolean isRegistered);
    void onUserAuthorizationSuccess();
}
