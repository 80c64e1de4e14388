/*
 * Parses the server's "$ClientConfig:" reply into a pass or fail result. create removes all
 * whitespace, drops the prefix and splits on colons. "OK" gives a success object, "Error" gives a
 * failure object carrying the next segment as its message, and anything else gives null.
 */
package club.weldebex.tcp.parser.data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * serverObject for following messages:
 * $ClientConfig:OK
 * $ClientConfig:Error:<errorMessage>
 */
public class UnlockNavMsgServerObject implements ITCPServerObject {
    public static final String SERVER_PREFIX = "$ClientConfig:";
    private static final Logger log = LoggerFactory.getLogger(UnlockNavMsgServerObject.class);

    private boolean answerOK;
    private String errorMessage;

    public static UnlockNavMsgServerObject create(String serverResponse) {
        log.debug(serverResponse);
        String string = serverResponse.replaceAll("\\s+", "");
        // Because of the colon split, only the text up to the first colon after "Error:" becomes
        // the message; "Error" with no message makes substr[1] throw, and create returns null.
        String[] substr = string.substring(SERVER_PREFIX.length()).split(":");
        try {
            switch (substr[0]) {
                case "OK":
                    return new UnlockNavMsgServerObject();
                case "Error":
                    return new UnlockNavMsgServerObject(substr[1]);
                default:
                    log.debug("unknown params:" + substr[0]);
                    return null;
            }
        } catch (Exception e) {
            log.error("", e);
            return null;
        }
    }

    private UnlockNavMsgServerObject() {
        this.answerOK = true;
    }

    private UnlockNavMsgServerObject(String errorMessage) {
        this.answerOK = false;
        this.errorMessage = errorMessage;
    }

    public boolean isAnswerOK() {
        return answerOK;
    }

    public String getErrorMessage() {
        return errorMessage;
    }


    /**
     * Always returns the same tag for this reply, whatever the outcome.
     */
    @Override
    public TCPServerObjectType getType() {
        return TCPServerObjectType.UNLOCK_NAV_MSG_ANSWER;
    }

}
