/*
 * Reads the server's chat-send confirmation and keeps the message id from the first
 * comma-separated field after the prefix. Unlike the other parsers it does not strip whitespace,
 * so a space before the number makes Integer.valueOf fail and create return null.
 */
package club.weldebex.tcp.parser.data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatConfirmMessage implements ITCPServerObject {

    public final static String SERVER_PREFIX = "$ChatSendConfirm:";

    private static final Logger log = LoggerFactory.getLogger(ChatConfirmMessage.class);

    private int msg_id;

    public static ChatConfirmMessage create(String response) {
        log.debug(response);
        String data = response.substring(SERVER_PREFIX.length());
        String[] reqParams = data.split(",");
        try {
            return new ChatConfirmMessage(
                    Integer.valueOf(reqParams[0])
            );
        } catch (Exception e) {
            log.error("{}", e);
            return null;
        }
    }


    private ChatConfirmMessage(int msg_id){
        this.msg_id = msg_id;
    }

    @Override
    public TCPServerObjectType getType() {
        return TCPServerObjectType.CHAT_CONFIRM_MESSAGE;
    }

    public int getMsg_id() {
        return msg_id;
    }
}
