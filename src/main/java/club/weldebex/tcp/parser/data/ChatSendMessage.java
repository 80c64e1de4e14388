/*
 * Parses the server's reply to a chat message the client sent. On success the object holds the
 * client's local id and the id the server assigned. On error it holds the local id, an error code
 * and the error text. create drops the prefix, splits the rest on commas and picks a private
 * constructor by the first field; a parse failure is logged and gives null.
 */
package club.weldebex.tcp.parser.data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatSendMessage implements ITCPServerObject {
    public static final String SERVER_PREFIX = "$ChatSendMessage:";
    private static final Logger log = LoggerFactory.getLogger(ChatSendMessage.class);

    /**
     * Starts as true and only the error constructor clears it, so callers check isOk before
     * reading server_message_id or the error fields.
     */
    private boolean Ok = true;
    private int local_msg_id;
    private int server_message_id;
    private int errorCode;
    private String errorMsg;

    public static ChatSendMessage create(String s)
    {
        log.debug(s);

        // The prefix is removed by its length, so s must begin with SERVER_PREFIX.
        String[] ss = s.substring(SERVER_PREFIX.length()).split(",");

        try {
            switch (ss[0]){
                case "OK":
                    // For "OK,12,345" this gives local id 12 and server id 345.
                    return new ChatSendMessage(Integer.valueOf(ss[1]),Integer.valueOf(ss[2]));
                case "ERROR":
                    // For "ERROR,12,3,text" this gives local id 12, error code 3 and message
                    // "text", and server_message_id stays 0.
                    return new ChatSendMessage(Integer.valueOf(ss[1]),Integer.valueOf(ss[2]),ss[3]);
                default:
                    log.debug("unknown params:"+ss[0]);
                    break;
            }
        }
        catch (Exception e)
        {
            log.error("",e);
        }
        return null;
    }

    private ChatSendMessage(int local_msg_id, int server_message_id)
    {
        this.local_msg_id = local_msg_id;
        this.server_message_id = server_message_id;
    }

    private ChatSendMessage(int local_msg_id, int errorCode, String errorMsg)
    {
        this.Ok = false;
        this.local_msg_id = local_msg_id;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }


    @Override
    public TCPServerObjectType getType() {
        return TCPServerObjectType.CHAT_SEND_MESSAGE;
    }

    public boolean isOk() {
        return Ok;
    }

    public int getLocal_msg_id() {
        return local_msg_id;
    }

    public int getServer_message_id() {
        return server_message_id;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
