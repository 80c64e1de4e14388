/*
 * Immutable event with a code, an optional text and an optional payload, all fixed at
 * construction; the code tells a receiver which kind of notification it carries. Constructors that
 * omit the text or the payload leave it null.
 */
package club.weldebex;

public class MessageTCPEvent {

    public final CodeMessage code;
    public final String message;
    public final Object object;

    public MessageTCPEvent(CodeMessage code) {
        this.code = code;
        this.message = null;
        this.object = null;
    }
    /**
     * A bare text message gets CODE_TCP_TEXT_MESSAGE as its code.
     */
    public MessageTCPEvent(String message) {
        this.code = CodeMessage.CODE_TCP_TEXT_MESSAGE;
        this.message = message;
        this.object = null;
    }
    public MessageTCPEvent(CodeMessage code, String message) {
        this.code = code;
        this.message = message;
        this.object = null;
    }
    public MessageTCPEvent(CodeMessage code, String message, Object object) {
        this.code = code;
        this.message = message;
        this.object = object;
    }

    public enum CodeMessage {
        CODE_TCP_TEXT_MESSAGE,
        CODE_TCP_CONNECTED,
        CODE_TCP_CONNECTION_ERROR,
        CODE_TCP_DISCONNECTED,
        CODE_RENT_CAR_BY_DAYS,
        CODE_RENT_CAR_BY_MINUTES,
        CODE_RENT_CAR_BY_DAYS_RAVON,
        CODE_RENT_CAR_BY_MINUTES_RAVON,
        CODE_RENT_CAR_BY_DAYS2,
        CODE_RENT_CAR_BY_MINUTES2,
        CODE_UPDATE_EMAIL_ACCOUNT,
        CODE_CARD_DELETE}
}
