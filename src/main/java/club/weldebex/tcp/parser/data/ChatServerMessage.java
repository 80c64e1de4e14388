/*
 * Parses a chat message pushed by the server into a read-only object holding the server message
 * id, the sender's client id, a send time and the message text, which is kept encoded. create
 * removes the prefix by its length, splits the rest on commas and maps the fields by position. A
 * missing or non-numeric field is logged and gives null.
 */
package club.weldebex.tcp.parser.data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatServerMessage implements ITCPServerObject {
    public static final String SERVER_PREFIX = "$ChatServerMessage:";
    private static final Logger log = LoggerFactory.getLogger(ChatServerMessage.class);

    private int server_msg_id;
    private int client_id;
    private long timeSend;
    private String encodedMessage;

    public static ChatServerMessage create(String s)
    {
        log.debug(s);

        String[] ss = s.substring(SERVER_PREFIX.length()).split(",");

        try {
            // Fields after the fourth are ignored, so "7,42,100,abc" gives ids 7 and 42, time 100
            // and text "abc".
            return new ChatServerMessage(Integer.valueOf(ss[0]),Integer.valueOf(ss[1]),
                    Long.valueOf(ss[2]),ss[3]);
        }
        catch (Exception e)
        {
            log.error("",e);
        }
        return null;
    }

    private ChatServerMessage(int server_msg_id, int client_id, long timeSend, String encodedMessage) {
        this.server_msg_id = server_msg_id;
        this.client_id = client_id;
        this.timeSend = timeSend;
        this.encodedMessage = encodedMessage;
    }

    @Override
    public TCPServerObjectType getType() {
        return TCPServerObjectType.CHAT_SERVER_MESSAGE;
    }

    public long getTimeSend() {
        return timeSend;
    }

    public String getEncodedMessage() {
        return encodedMessage;
    }

    public int getServer_msg_id() {
        return server_msg_id;
    }

    public int getClient_id() {
        return client_id;
    }
}
