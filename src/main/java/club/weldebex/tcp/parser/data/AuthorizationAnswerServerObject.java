/*
 * Parses the server's reply to a login request into either a success or an error carrying a
 * numeric code, which TCPAuthorizationManager turns into listener calls.
 */
package club.weldebex.tcp.parser.data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthorizationAnswerServerObject implements ITCPServerObject {

    private static final String ANSWER_TAG_OK = "OK";
    private static final String ANSWER_TAG_ERROR = "ERROR";

    /**
     * Only the first two codes get special handling in TCPAuthorizationManager; the others are
     * only logged there.
     */
    public static final int ERROR_CODE_WRONG_LOGIN_OR_PASS = 401;
    public static final int ERROR_CODE_WRONG_CONTRACT = 403;
    public static final int ERROR_CODE_TIMEOUT = 452;
    public static final int ERROR_CODE_SERVER_ERROR = 500;
    private static final Logger log = LoggerFactory.getLogger(AuthorizationAnswerServerObject.class);

    private boolean answerOK;
    private int errorCode;

    /**
     * All whitespace is removed first, and the text is then split on ':'. For example, "ERROR:
     * 403\r\n" becomes "ERROR:403", with parts "ERROR" and "403", giving a failed answer with code
     * 403; "OK" gives success. An unknown tag returns null, and so does an ERROR with a missing or
     * non-numeric code, whose exception is caught. serverMessage must be non-null, since
     * replaceAll runs before the try.
     */
    public static AuthorizationAnswerServerObject create(String serverMessage) {
        String data = serverMessage.replaceAll("\\s+", "");

        String[] mas = data.split(":");
        try {
            AuthorizationAnswerServerObject answerServerObject = null;
            switch (mas[0]) {
                case ANSWER_TAG_OK:
                    answerServerObject = new AuthorizationAnswerServerObject();
                    break;
                case ANSWER_TAG_ERROR:
                    answerServerObject = new AuthorizationAnswerServerObject(Integer.valueOf(mas[1]));
                    break;
                default:
                    log.debug("unknown params:" + mas[0]);
                    break;
            }
            return answerServerObject;
        } catch (Exception e) {
            log.error("{}", e);
            return null;
        }
    }

    /**
     * Success answer; errorCode keeps its default of 0.
     */
    private AuthorizationAnswerServerObject() {
        answerOK = true;
    }

    private AuthorizationAnswerServerObject(int errorCode) {
        this.answerOK = false;
        this.errorCode = errorCode;
    }

    public boolean isAnswerOK() {
        return answerOK;
    }

    @Override
    public TCPServerObjectType getType() {
        return TCPServerObjectType.AUTHORIZATION_ANSWER;
    }

    @Override
    public String toString() {
        return "AuthorizationAnswerServerObject{" +
                "answerOK=" + answerOK +
                ", errorCode=" + errorCode +
                '}';
    }

    public int getErrorCode() {
        return errorCode;
    }

    private void parseErrorMessage(String answer) {
        errorCode = Integer.valueOf(answer.substring(6));
    }
}
