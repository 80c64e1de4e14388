/*
 * One chat message, built from a server archive entry, from text typed for sending, or from a
 * message pushed by the server. Text is kept in two forms: msg for display and encodedMessage for
 * the wire, converted by encode and decode. save and load handle the same seven fields in the same
 * order, and toString gives the line sent to the server.
 */
package club.weldebex.chat;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatMessage {
    private static final Logger log = LoggerFactory.getLogger(ChatMessage.class);
    private boolean fromServer = false; //Отправлено ли сообщение с сервера
    private boolean confirmed = false; //Подтверждение получения сообщения для сервера

    private int localMsgId; //Номер локального сообщения
    private int serverMessageId; //Номер сообщения на сервере
    private String encodedMessage; // Кодированное сообщение
    private String msg; // Расшифрованное сообщение
    private Date timeSent; //Время отправки сообщения

    /**
     * Set only from an archive entry; save does not write it, so messages read back by load have
     * it null.
     */
    private String senderName;


    public ChatMessage(int id, int direction, Date timeSend, boolean confirmed, String text, String name) {
        this.confirmed = confirmed;
        localMsgId = -1;

        serverMessageId = id;
        encodedMessage = text;
        msg = decode(text);
        timeSent = timeSend;

        // Direction 1 marks a message from the server; any other value marks one sent by this
        // user.
        fromServer = (direction == 1) ? true : false;

        senderName = name;
    }

    /**
     * Outgoing message: the server id stays 0 until ChatController sets the server's id, or -1 on
     * failure; the send time is the moment of creation.
     */
    public ChatMessage(String message, int local_msg_id) {
        msg = message;
        localMsgId = local_msg_id;
        timeSent = new Date();
        encodedMessage = encode(message);
    }

    public ChatMessage(String encodedMessage, int server_msg_id, long timeSend, int local_msg_id) {
        this.encodedMessage = encodedMessage;
        localMsgId = local_msg_id;
        serverMessageId = server_msg_id;
        this.timeSent = new Date(timeSend);
        msg = decode(encodedMessage);
        fromServer = true;
    }

    /**
     * Leaves every field at its default; ChatController fills it through load right after.
     */
    ChatMessage() {
        //без инициализации
    }

    /**
     * Compares the other message's time with this one's, so newer messages sort first; both send
     * times must be non-null.
     */
    public int compareTo(ChatMessage other) {
        return other.timeSent.compareTo(timeSent);
    }

    private String encode(String message) {
        // Commas and line breaks would clash with the comma-separated, CRLF-ended line from
        // toString, so "a,b" with a newline before "c" becomes a<comma>b<br>c.
        String tmp = message.replaceAll(",", "<comma>");
        return tmp.replaceAll("\n", "<br>");
    }

    private String decode(String message) {
        String tmp = message.replaceAll("<comma>", ",");
        return tmp.replaceAll("<br>", "\n");
    }

    public String getMsg() {
        return msg;
    }

    public String getMsgDetail() {
        // Day, full month name and time, in the device's time zone and default locale.
        SimpleDateFormat mFormat = new SimpleDateFormat("dd MMMM, HH:mm");
        mFormat.setTimeZone(TimeZone.getDefault());

        return mFormat.format(timeSent);
    }

    public int getLocalMsgId() {
        return localMsgId;
    }

    public int getServerMessageId() {
        return serverMessageId;
    }

    public void setServerMessageId(int server_message_id) {
        serverMessageId = server_message_id;
    }

    @Override
    public String toString() {
        log.debug("senderName:{}", senderName);
        // For local id 3 sent at 1000 ms with encoded text hi, this gives 3,1000,hi followed by
        // CRLF.
        return localMsgId + "," + timeSent.getTime() + "," + encodedMessage + "\r\n";
    }

    void save(DataOutputStream dos) throws IOException {
        // The order here must match load field for field, since the stream carries no names or
        // markers.
        dos.writeUTF(msg);
        dos.writeInt(localMsgId);
        dos.writeInt(serverMessageId);
        dos.writeLong(timeSent.getTime());
        dos.writeUTF(encodedMessage);
        dos.writeBoolean(fromServer);
        dos.writeBoolean(confirmed);
    }

    void load(DataInputStream dis) throws IOException {
        msg = dis.readUTF();
        localMsgId = dis.readInt();
        serverMessageId = dis.readInt();
        timeSent = new Date(dis.readLong());
        encodedMessage = dis.readUTF();
        fromServer = dis.readBoolean();
        confirmed = dis.readBoolean();
    }

    public boolean isFromServer() {
        return fromServer;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }
}
