/*
 * Sends the login request through an ITCPDevice and keeps an authorized flag that turns true only
 * when a successful AuthorizationAnswerServerObject is passed to onAuthorizationMessageReceived.
 * Because write only hands text to the device, authorize returns before any answer arrives. The
 * outcome reaches the UserAuthorizationListener, which must be set before an answer comes in.
 * Failed answers also remove stored account data through ApplicationSettings.
 */
package club.weldebex.tcp.impl;

import android.content.Context;

import club.weldebex.service.listeners.UserAuthorizationListener;
import club.weldebex.settings.ApplicationSettings;
import club.weldebex.tcp.ITCPDevice;
import club.weldebex.tcp.parser.data.AuthorizationAnswerServerObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TCPAuthorizationManager {

    private static final Logger logger = LoggerFactory.getLogger(TCPAuthorizationManager.class);

    private ITCPDevice tcpDevice;
    private UserAuthorizationListener userAuthorizationListener;
    /**
     * Set only by a successful answer and cleared only by reset.
     */
    private boolean authorized;
    private Context context;

    public TCPAuthorizationManager(Context context, ITCPDevice tcpDevice) {
        this.context = context;
        this.tcpDevice = tcpDevice;
        reset();
    }

    public void authorize(String login, String password) {
        if(login == null || password == null || login.length() == 0 || password.length() == 0) {
            logger.debug("empty login or password");
            return;
        }
        if(!tcpDevice.isReady()) {
            logger.debug("Authorization failed. TCP socket not connect to server");
            return;
        }
        // Once authorized, further calls do nothing until reset is called.
        if(isAuthorized()) {
            logger.debug("Authorization failed. Already authorized");
            return;
        }

        // The request is three CRLF-terminated lines: $ClientConnect, then the login, then the
        // password.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("$ClientConnect").append("\r\n");
        stringBuilder.append(login).append("\r\n");
        stringBuilder.append(password).append("\r\n");

        tcpDevice.write(stringBuilder.toString());
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void reset() {
        authorized = false;
    }

    /**
     * The answer must be non-null, although create can return null. A failed answer leaves
     * authorized unchanged.
     */
    public void onAuthorizationMessageReceived(AuthorizationAnswerServerObject authorizationAnswer) {
        if (authorizationAnswer.isAnswerOK()) {               //Авторизация прошла успешно
            authorized = true;
            userAuthorizationListener.onUserAuthorizationSuccess();
        } else {
            int errorCode = authorizationAnswer.getErrorCode();
            switch (errorCode) {
                // On a wrong login or password, the stored account ID, key, email and phone are
                // deleted and the listener gets false.
                case AuthorizationAnswerServerObject.ERROR_CODE_WRONG_LOGIN_OR_PASS:
                    ApplicationSettings.deleteAccountID(context);
                    ApplicationSettings.deleteAccountKey(context);
                    ApplicationSettings.deleteEmail(context);
                    ApplicationSettings.deletePhone(context);
                    userAuthorizationListener.onUserAuthorizationFailed(false);
                    break;
                // On a wrong contract, all stored settings are deleted and the listener gets true.
                case AuthorizationAnswerServerObject.ERROR_CODE_WRONG_CONTRACT:
                    ApplicationSettings.deleteAll(context);
                    userAuthorizationListener.onUserAuthorizationFailed(true);
                    break;
                // Other codes, such as ERROR_CODE_TIMEOUT or ERROR_CODE_SERVER_ERROR, are only
                // logged, so the listener hears nothing.
                default:
                    logger.debug("UNKNOWN Error code:{}", errorCode);
                    break;
            }
        }
    }

    public void setUserAuthorizationListener(UserAuthorizationListener userAuthorizationListener) {
        this.userAuthorizationListener = userAuthorizationListener;
    }
}
