/*
 * Immutable event with a code, an optional text and an optional payload, all fixed at
 * construction. Constructors that omit a field leave it null, and the text-only constructor sets
 * the code to CODE_TEXT_MESSAGE, the enum's only constant.
 */
package club.weldebex;

public class MessageEvent {
    public final CodeMessage code;
    public final String message;
    public final Object object;

    public MessageEvent(CodeMessage code) {
        this.code = code;
        this.message = null;
        this.object = null;
    }

    public MessageEvent(String message) {
        this.code = CodeMessage.CODE_TEXT_MESSAGE;
        this.message = message;
        this.object = null;
    }

    public MessageEvent(CodeMessage code, String message) {
        this.code = code;
        this.message = message;
        this.object = null;
    }

    public MessageEvent(CodeMessage code, String message, Object object) {
        this.code = code;
        this.message = message;
        this.object = object;
    }

    public enum CodeMessage {
        CODE_TEXT_MESSAGE}
}
