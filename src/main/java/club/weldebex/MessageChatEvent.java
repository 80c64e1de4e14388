/*
 * Immutable event with a chat code, an optional text and an optional payload; ChatController
 * receives it through EventBus and casts the payload according to the code.
 */
package club.weldebex;

public class MessageChatEvent {

    public final CodeMessage code;
    public final String message;
    public final Object object;

    public MessageChatEvent(CodeMessage code, String message, Object object) {
        this.code = code;
        this.message = message;
        this.object = object;
    }
    /**
     * Leaves message and object null, which ChatController logs and then ignores.
     */
    public MessageChatEvent(CodeMessage code) {
        this.code = code;
        this.message = null;
        this.object = null;
    }
    public enum CodeMessage {CODE_TCP_CHAT_SEND_MESSAGE,
                CODE_TCP_CHAT_SERVER_MESSAGE,
                CODE_TCP_CHAT_CONFIRM_MESSAGE}
}
