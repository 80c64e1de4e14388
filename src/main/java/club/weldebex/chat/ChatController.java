/*
 * Keeps the chat state between a TCP device and a ChatListener UI. sendMessage puts an outgoing
 * message in listWaiting and writes it to the device after 50 ms. Replies arrive as
 * MessageChatEvent on the EventBus, delivered on the main thread to onMessageChatEvent. That
 * handler moves acknowledged messages into listCompleted, adds new server messages and confirms
 * them back, and marks confirmed messages. onArchiveMessage replaces listCompleted with a server
 * archive, and loadAsynk and saveAsynk persist both lists to a private file. A non-null device
 * must be set through setTCPDevice before events are received; destroy disposes pending work and
 * unregisters.
 */
package club.weldebex.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import club.weldebex.MessageChatEvent;
import club.weldebex.application.WeldebexApplication;
import club.weldebex.rest.entity.ChatEntry;
import club.weldebex.rest.entity.MsgEntry;
import club.weldebex.tcp.ITCPDevice;
import club.weldebex.tcp.parser.data.ChatConfirmMessage;
import club.weldebex.tcp.parser.data.ChatSendMessage;
import club.weldebex.tcp.parser.data.ChatServerMessage;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatController {
    private static final Logger log = LoggerFactory.getLogger(ChatController.class);

    public static final String SERVER_COMMAND_CHAT_SEND_CONFIRM = "$ChatSendConfirm";

    /**
     * save keeps at most this many messages in each list, dropping the oldest first.
     */
    private static final int LIMIT_JOURNAL = 50;
    private static final String FILENAME = "msg_v2.data";

    private static final String SERVER_COMMAND_CHAT_SEND_MESSAGE = "$ChatSendMessage";

    private ChatListener chatListener;
    private ITCPDevice tcpDevice;
    /**
     * Source of local message ids, shared by outgoing and incoming messages; save writes it and
     * load restores it, so ids keep rising across restarts.
     */
    private int idGenerator = 0;
    /**
     * Messages that have a server id, or -1 after a failed send; searched by server id to skip
     * duplicates and to apply confirmations.
     */
    private List<ChatMessage> listCompleted = new ArrayList<>();
    /**
     * Outgoing messages still waiting for the server's reply, matched by local id.
     */
    private List<ChatMessage> listWaiting = new ArrayList<>();
    private CompositeDisposable disposables = new CompositeDisposable();


    public ChatController(ChatListener chatListener) {
        this.chatListener = chatListener;
    }

    /**
     * Pre-increment, so the first id handed out is 1.
     */
    private int getNextNumber() {
        return ++idGenerator;
    }

    public void setTCPDevice(ITCPDevice device) {
        // Unregistering before the new registration keeps the controller subscribed to EventBus at
        // most once; passing null only unregisters.
        if (this.tcpDevice != null) {
            // вызов от предыдущего TCPDevice
            EventBus.getDefault().unregister(this);
            this.tcpDevice = null;
        }
        this.tcpDevice = device;
        // регистрация для нового TCPDevice
        if (tcpDevice != null)
            EventBus.getDefault().register(this);
    }

    public void destroy() {
        disposables.dispose();
        setTCPDevice(null);
    }

    public synchronized void sendMessage(String msg) {
        ChatMessage chatMsg = new ChatMessage(msg, getNextNumber());
        // The message enters listWaiting before the ready check, so even when nothing is written
        // it stays there and is saved with the list.
        listWaiting.add(chatMsg);
        if (tcpDevice != null && tcpDevice.isReady()) {
            // выполняем задержку
            Handler waitingHandler = new Handler(Looper.getMainLooper());
            waitingHandler.postDelayed(() -> {
                // Checked again because the device can be replaced or stop being ready during the
                // 50 ms delay.
                if (tcpDevice != null && tcpDevice.isReady()) {
                    // toString already ends with CRLF, so for local id 3 sent at 1000 ms with text
                    // hi the line is $ChatSendMessage:3,1000,hi followed by CRLF.
                    String command = SERVER_COMMAND_CHAT_SEND_MESSAGE + ":" + chatMsg.toString();
                    tcpDevice.write(command);
                } else
                    log.error("sendMessage tcpDevice not ready or null {}", tcpDevice);
            }, 50);
        } else
            log.error("sendMessage tcpDevice==null");
    }

    public void sendChatConfirm(int server_message_id) {
        log.debug("sendChatConfirm {}", server_message_id);
        // Unlike sendMessage, this checks only for null, not readiness. For server id 42 the
        // written line is $ChatSendConfirm:42 followed by CRLF.
        if (tcpDevice != null) {
            // выполняем задержку
            Handler waitingHandler = new Handler(Looper.getMainLooper());
            waitingHandler.postDelayed(() -> {
                if (tcpDevice != null) {
                    tcpDevice.write(SERVER_COMMAND_CHAT_SEND_CONFIRM + ":" + server_message_id +
                            "\r\n");
                } else
                    log.debug("sendChatConfirm tcpDevice == null");
            }, 50);
        } else
            log.debug("sendChatConfirm tcpDevice==null");
    }

    private void onChatSendMessage(ChatSendMessage sendMessage) {
        // A success ties the waiting message's local id to the server's id; a failure marks the
        // message with server id -1 through messageError.
        if (sendMessage.isOk()) {
            messageCompleted(sendMessage.getLocal_msg_id(), sendMessage.getServer_message_id());
            chatListener.onMessageSent();
        } else
            messageError(sendMessage.getLocal_msg_id(), sendMessage.getErrorCode(),
                    sendMessage.getErrorMsg());
    }

    private void onChatServerMessage(ChatServerMessage serverMessage) {
        log.debug("onChatServerMessage");
        // A repeated server id is not added again, but the confirmation below is still sent, so
        // the server gets a reply each time it repeats a message.
        if (isNotCompleted(serverMessage.getServer_msg_id())) {
            ChatMessage chatMsg = new ChatMessage(serverMessage.getEncodedMessage(),
                    serverMessage.getServer_msg_id(), serverMessage.getTimeSend(), getNextNumber());
            listCompleted.add(chatMsg);
            chatListener.addChatMsg(chatMsg);
        }
        sendChatConfirm(serverMessage.getServer_msg_id());
    }

    private void onChatConfirmMessage(ChatConfirmMessage confirmMessage) {
        log.debug("onChatConfirmMessage");
        // The list is refreshed only when a completed message with that id was found and marked.
        if (confirmCompleted(confirmMessage.getMsg_id())) {
            chatListener.refreshAdapter();
            log.debug("FOUND!");
        } else
            log.debug("NOT FOUND!");
    }

    public void onArchiveMessage(ChatEntry chatEntry) {
        log.debug("onArchiveMessage");

        // With no scheduler given, the mapping and both callbacks run on the calling thread before
        // subscribe returns; the disposable is still kept so that destroy can dispose it.
        Disposable disposable = Observable.fromIterable(chatEntry.getMessages())
                .map(new Function<MsgEntry, ChatMessage>() {
                    @Override
                    public ChatMessage apply(MsgEntry msgEntry) throws Exception {
                        return ChatController.this.map(msgEntry);
                    }
                })
                .toList()
                .subscribe(new Consumer<List<ChatMessage>>() {
                    @Override
                    public void accept(List<ChatMessage> chatMessages) throws Exception {
                        ChatController.this.onSuscess(chatMessages);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ChatController.this.onError(throwable);
                    }
                });

        disposables.add(disposable);
    }

    private void onSuscess(List<ChatMessage> chatMessages) {
        onArchiveMessage(chatMessages);
    }

    private void onError(Throwable e) {
        log.error("", e);
    }

    private ChatMessage map(MsgEntry msgEntry) {

        // Archive times arrive as text in this pattern and are read as UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());

        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date timeSend = null;

        try {

            // On a parse failure the error is logged and timeSend stays null.
            timeSend = format.parse(msgEntry.getTimeSend());

        } catch (ParseException e) {

            log.error("", e);

        }

        return new ChatMessage(msgEntry.getId(),
                msgEntry.getDirection(),
                timeSend,
                msgEntry.getTimeRecive().length() > 0,
                msgEntry.getText(),
                msgEntry.getName());
    }

    private synchronized void onArchiveMessage(List<ChatMessage> chatMessages) {
        log.debug("onArchiveMessage");

        // The comparator reverses ChatMessage.compareTo, which itself compares in reverse, so the
        // list ends up oldest first by send time.
        Collections.sort(chatMessages, new Comparator<ChatMessage>() {
            @Override
            public int compare(ChatMessage o1, ChatMessage o2) {
                return o2.compareTo(o1);
            }
        });
        // The archive replaces whatever was completed, and the duplicate check below then drops
        // repeats of a server id within the archive itself.
        listCompleted.clear();
        for (ChatMessage currentMessage : chatMessages) {
            if (isNotCompleted(currentMessage.getServerMessageId())) {
                listCompleted.add(currentMessage);
                chatListener.addChatMsg(currentMessage);
            }
        }
    }

    /**
     * Linear scan; returns true when no completed message has this server id.
     */
    private boolean isNotCompleted(int serverMessageId) {
        for (ChatMessage message : listCompleted)
            if (message.getServerMessageId() == serverMessageId)
                return false;
        return true;
    }

    //Найдено, и в результате true
    private boolean confirmCompleted(int serverMessageId) {
        // Marks only the first message that has this server id.
        for (ChatMessage message : listCompleted)
            if (message.getServerMessageId() == serverMessageId) {
                log.debug("==setConfirmed==");
                message.setConfirmed(true);
                return true;
            }
        return false;
    }

    private void messageCompleted(int local_msg_id, int server_message_id) {
        // The removal inside the loop is followed at once by return, so the iterator is never
        // advanced after the change. An unmatched local id is ignored.
        for (ChatMessage message : listWaiting) {
            if (message.getLocalMsgId() == local_msg_id) {
                listWaiting.remove(message);
                message.setServerMessageId(server_message_id);
                listCompleted.add(message);
                chatListener.addChatMsg(message);
                return;
            }
        }
        //сообщение не найдено
    }

    private void messageError(int local_msg_id, int ErrorCode, String ErrorMessage) {
        log.debug("local_msg_id= {} ErrorCode= {}  ErrorMessage={} ",
                local_msg_id, ErrorCode, ErrorMessage);
        for (ChatMessage message : listWaiting) {
            if (message.getLocalMsgId() == local_msg_id) {
                listWaiting.remove(message);
                // Server id -1 records the failed send; the message is still moved to the
                // completed list and shown.
                message.setServerMessageId(-1);
                //ошибка отправки сообщение серверу
                listCompleted.add(message);
                chatListener.addChatMsg(message);
                return;
            }
        }
        //сообщение не найдено
    }

    /**
     * Each call starts a new thread. load and save then read and write the lists on that thread,
     * holding the controller's lock as the main thread does when it changes them.
     */
    public void loadAsynk() {
        new Thread(() -> ChatController.this.load()).start();
    }

    public void saveAsynk() {
        new Thread(() -> ChatController.this.save()).start();
    }

    // загружает сообщения из памяти телефона
    private synchronized void load() {
        Context context = WeldebexApplication.getInstance();
        if (context == null) return;
        // Reads in the exact order save writes: counter, completed count and messages, then
        // waiting count and messages. Loaded messages are appended to the lists without clearing
        // them first.
        try (DataInputStream dis = new DataInputStream(context.openFileInput(FILENAME))) {
            idGenerator = dis.readInt();
            int size = dis.readInt();
            for (int pos = 0; pos < size; pos++) {
                ChatMessage chatMsg = new ChatMessage();
                chatMsg.load(dis);
                listCompleted.add(chatMsg);
                chatListener.addChatMsg(chatMsg);
            }
            size = dis.readInt();
            for (int pos = 0; pos < size; pos++) {
                ChatMessage chatMsg = new ChatMessage();
                chatMsg.load(dis);
                listWaiting.add(chatMsg);
            }
        } catch (FileNotFoundException e) {
            log.debug("load FileNotFoundException", e);
        } catch (IOException e) {
            log.debug("load IOException", e);
        }
    }

    // сохраняет сообщения в памяти телефона
    private synchronized void save() {
        Context context = WeldebexApplication.getInstance();
        if (context == null) return;
        try (DataOutputStream dos = new DataOutputStream(context.openFileOutput(FILENAME,
                Context.MODE_PRIVATE))) {
            dos.writeInt(idGenerator);
            // Trims the live lists, not a copy, by removing from the front; for 53 completed
            // messages the first 3 are dropped and 50 are written.
            while (listCompleted.size() > LIMIT_JOURNAL)
                listCompleted.remove(0);
            int size = listCompleted.size();
            dos.writeInt(size);
            for (ChatMessage chatMsg : listCompleted)
                chatMsg.save(dos);
            while (listWaiting.size() > LIMIT_JOURNAL)
                listWaiting.remove(0);
            size = listWaiting.size();
            dos.writeInt(size);
            for (ChatMessage chatMsg : listWaiting)
                chatMsg.save(dos);
            dos.flush();
        } catch (FileNotFoundException e) {
            log.debug("save FileNotFoundException", e);
        } catch (IOException e) {
            log.debug("save IOException", e);
        } catch (Exception e) {
            log.debug("save Exception", e);
        }
    }

    /**
     * EventBus calls this on the main thread; synchronized keeps it from interleaving with load or
     * save running on their own threads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onMessageChatEvent(MessageChatEvent event) {
        log.debug("event: {}", event);
        // The payload's type must match the code, since each case casts it without a check.
        if (event.object != null)
            switch (event.code) {
                case CODE_TCP_CHAT_SEND_MESSAGE:
                    onChatSendMessage((ChatSendMessage) event.object);
                    break;
                case CODE_TCP_CHAT_SERVER_MESSAGE:
                    onChatServerMessage((ChatServerMessage) event.object);
                    break;
                case CODE_TCP_CHAT_CONFIRM_MESSAGE:
                    onChatConfirmMessage((ChatConfirmMessage) event.object);
                    break;
                default:
                    break;
            }
        else
            log.error("error: event.object==null");
    }

    /**
     * Callbacks into the UI: addChatMsg for every message added to the completed list, including
     * each one loaded from the file; refreshAdapter after a confirmation; and onMessageSent after
     * a successful send reply.
     */
    public interface ChatListener {
        void addChatMsg(ChatMessage chatMessage);

        void refreshAdapter();

        void onMessageSent();

    }
}
