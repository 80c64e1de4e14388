/*
 * Robolectric tests of the support chat, each run inside an AppSession with a new account or the
 * demo one. Operator messages are injected through the backend's chat test path and reach the app
 * over the service's TCP line. The helpers find a message's row or its ChatMessage item, send text
 * through the screen's own controls and simulate a pull-to-refresh. Every wait uses runUntil and
 * fails through assertTrue when its limit passes.
 */
package club.weldebex.chat;

import static club.weldebex.AndroidHost.runUntil;
import static club.weldebex.AppSession.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import club.weldebex.AndroidHost;
import club.weldebex.AppSession;
import club.weldebex.MessageChatEvent;
import club.weldebex.R;
import club.weldebex.presentation.ui.activities.MessagesActivity;
import club.weldebex.service.WeldebexService;
import club.weldebex.settings.ApplicationSettings;
import club.weldebex.tcp.parser.data.ChatSendMessage;
import club.weldebex.ui.activities.WeldebexMainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/** The support chat: history, sending and receiving over TCP, its cache, the unread count and the notification. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Rule
    public final AppSession session = new AppSession();

    /** The chat row showing this text, drawn as the list draws it, or null. */
    static View row(MessagesActivity chat, String text) {
        // Each item is rendered fresh through the adapter with no recycled view, so the result
        // does not depend on what the list has laid out. The text must match exactly, line breaks
        // included.
        ListView list = chat.findViewById(R.id.messages_view);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.chat_message_text)).getText().toString().equals(text)) return row;
        }
        return null;
    }

    static ChatMessage message(MessagesActivity chat, String text) {
        ListView list = chat.findViewById(R.id.messages_view);
        for (int i = 0; i < list.getCount(); i++) {
            // The list's items are ChatMessage objects, so tests can read the confirmation state
            // and server id, which a row does not show.
            ChatMessage m = (ChatMessage) list.getItemAtPosition(i);
            if (m.getMsg().equals(text)) return m;
        }
        return null;
    }

    static void send(MessagesActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.input_text)).setText(text);
        chat.findViewById(R.id.textViewSend).performClick();
    }

    /** The user scrolls the list to its top and pulls it down. */
    static void pullDown(MessagesActivity chat) throws Exception {
        ListView list = chat.findViewById(R.id.messages_view);
        // The list is brought to its top first, because the layout starts a refresh only when the
        // list cannot scroll further up.
        list.setSelection(0);
        assertTrue(runUntil(() -> !list.canScrollVertically(-1), 10000));
        SwipeRefreshLayout view = chat.findViewById(R.id.swiperefresh);
        long t = SystemClock.uptimeMillis();
        // A down at y 10, moves every 20 px down to y 400, and an up there make a 390 px drag over
        // 500 ms of event time; the assertion that follows checks that this started a refresh.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 400; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(view.isRefreshing());
        // The spinner's animation ends on a drawn frame, which Robolectric does not draw.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(view.getChildAt(view.getChildAt(0) == list ? 1 : 0)); // the spinner
    }

    @Test
    public void chatShowsHistorySendsReceivesAndConfirmsOverTcp() throws Exception {
        WeldebexService service = session.startNew(6);
        int id = ApplicationSettings.getAccountID(session.app);
        // The operator message is put on the server before the main screen opens, so the chat must
        // show it from its history with its line break intact.
        standIn("chat?id=" + id + "&text=" + URLEncoder.encode("Здравствуйте, чем помочь?\nПишите", "UTF-8"));
        WeldebexMainActivity main = session.open(WeldebexMainActivity.class, null);
        assertTrue(runUntil(service::isReady, 20000));

        AppSession.menuRow(main, 4).performClick(); // support
        MessagesActivity chat = session.next(MessagesActivity.class);
        assertTrue(runUntil(() -> row(chat, "Здравствуйте, чем помочь?\nПишите") != null, 20000));

        send(chat, "Машина, А101АА\nне открывается");
        // The server echoes the sent text after a prefix, so this reply shows that the message
        // went out over TCP.
        String reply = "Сообщение получено: Машина, А101АА\nне открывается";
        assertTrue(runUntil(() -> row(chat, reply) != null, 20000));
        // A visible status view on the sent row is what separates it from a refused message, whose
        // status stays invisible in the error test.
        assertEquals(View.VISIBLE, row(chat, "Машина, А101АА\nне открывается")
                .findViewById(R.id.chat_message_status).getVisibility());

        // Pulling down requests the history again. The reply must then turn confirmed, and the
        // list must hold exactly three items, with no duplicates from the reload.
        pullDown(chat);
        assertTrue(runUntil(() -> message(chat, reply) != null && message(chat, reply).isConfirmed(), 20000));
        assertEquals(3, ((ListView) chat.findViewById(R.id.messages_view)).getCount());
    }

    @Test
    public void chatKeepsItsMessagesInItsCacheFile() throws Exception {
        WeldebexService service = session.startNew(6);
        assertTrue(runUntil(service::isReady, 20000));
        ActivityController<MessagesActivity> first = session.controller(MessagesActivity.class, null).setup();
        send(first.get(), "Где, ключи?");
        assertTrue(runUntil(() -> row(first.get(), "Сообщение получено: Где, ключи?") != null, 20000));

        // The first screen is paused and stopped but not destroyed; after destroys it at the end
        // of the test.
        first.pause().stop();
        File cache = new File(session.app.getFilesDir(), "msg_v2.data");
        long[] last = {-1, 0};
        assertTrue(runUntil(() -> { // written in the background: wait until it no longer grows
            long now = cache.length();
            // last holds the previous length and how many passes in a row it was unchanged and
            // non-zero. For example, lengths 0, 512, 512, 512, 512 give counts 0, 0, 1, 2, 3, and
            // the third unchanged reading ends the wait.
            last[1] = now > 0 && now == last[0] ? last[1] + 1 : 0;
            last[0] = now;
            return last[1] == 3;
        }, 10000));

        // Only create runs on this screen, so the reply and the sent message's visible status it
        // shows must come from the file written above.
        MessagesActivity second = session.controller(MessagesActivity.class, null).create().get(); // its history not asked yet
        assertTrue(runUntil(() -> row(second, "Сообщение получено: Где, ключи?") != null, 10000));
        assertEquals(View.VISIBLE, row(second, "Где, ключи?").findViewById(R.id.chat_message_status).getVisibility());
    }

    @Test
    public void serverErrorReplyLeavesTheMessageUnsentAndTheDraftAlone() throws Exception {
        session.start(1000, "DEMOKEY", 0); // not signed up on this device: the service does not connect
        MessagesActivity chat = session.open(MessagesActivity.class, null);
        SwipeRefreshLayout history = chat.findViewById(R.id.swiperefresh);
        assertTrue(runUntil(() -> !history.isRefreshing(), 20000));

        send(chat, "Не отправится");
        ((EditText) chat.findViewById(R.id.input_text)).setText("черновик");
        // WeldebexService hands the server's reply on, here its refusal of local message 1
        EventBus.getDefault().post(new MessageChatEvent(MessageChatEvent.CodeMessage.CODE_TCP_CHAT_SEND_MESSAGE, null,
                ChatSendMessage.create("$ChatSendMessage:ERROR,1,400,format")));
        assertTrue(runUntil(() -> message(chat, "Не отправится") != null, 10000));
        assertEquals(-1, message(chat, "Не отправится").getServerMessageId());
        assertEquals(View.INVISIBLE, row(chat, "Не отправится").findViewById(R.id.chat_message_status).getVisibility());
        assertEquals("черновик", AppSession.text(chat, R.id.input_text));
    }

    @Test
    public void unreadOperatorHistoryWhileNotConnectedLeavesTheScreenWorking() throws Exception {
        session.start(1000, "DEMOKEY", 0); // not signed up on this device: the service does not connect
        standIn("chat?id=1000&text=" + URLEncoder.encode("Ждём вас", "UTF-8"));
        Thread test = Thread.currentThread();
        AtomicBoolean stuck = new AtomicBoolean();
        // The timer runs on its own daemon thread and interrupts the test thread after 15 s. The
        // stuck flag tells that interrupt apart from a normal finish.
        Timer watchdog = new Timer(true); // wakes a main thread stuck for good, so that the test ends
        watchdog.schedule(new TimerTask() {
            @Override
            public void run() {
                stuck.set(true);
                test.interrupt();
            }
        }, 15000);
        try {
            MessagesActivity chat = session.open(MessagesActivity.class, null);
            assertTrue(runUntil(() -> row(chat, "Ждём вас") != null, 10000));
            AndroidHost.run(1000); // its receipt is written to the TCP line 50 ms after it is shown
            // A main thread held past 15 s lets the watchdog set stuck and interrupt the test
            // thread, which ends runUntil's sleep with false; this check then fails.
            assertFalse(stuck.get());
        } finally {
            watchdog.cancel();
            // Clears any interrupt the watchdog left, so it cannot reach later code on this
            // thread.
            Thread.interrupted();
        }
    }

    @Test
    public void serverMessageCountsOrNotifiesAndTheNotificationOpensTheChat() throws Exception {
        WeldebexService service = session.startNew(6);
        int id = ApplicationSettings.getAccountID(session.app);
        ActivityController<WeldebexMainActivity> main = session.controller(WeldebexMainActivity.class, null).setup();
        assertTrue(runUntil(service::isReady, 20000));

        standIn("chat?id=" + id + "&text=" + URLEncoder.encode("Первое", "UTF-8"));
        // While the main screen is in the foreground, a server message only raises the unread
        // counter to 1 and posts no notification.
        assertTrue(runUntil(() -> ApplicationSettings.getNewMessage(session.app) == 1, 20000)); // MenuTest sees its dot
        NotificationManager notifications = session.app.getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(notifications).size());

        main.pause().stop(); // the user left the app
        String second = "Напоминаем: бронь, 15 минут\nскоро истекает"; // goes over TCP as <comma> and <br>
        standIn("chat?id=" + id + "&text=" + URLEncoder.encode(second, "UTF-8"));
        // With the main screen stopped, the next message must give exactly one notification and
        // raise the counter to 2.
        assertTrue(runUntil(() -> shadowOf(notifications).size() == 1, 20000));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The notification text ends with the message after a colon, so the comma and the line
        // break must have been restored from their TCP form.
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(": " + second));
        assertEquals(2, ApplicationSettings.getNewMessage(session.app));

        // The notification's pending intent first starts the main screen, which then asks for the
        // chat. Opening the chat resets the unread counter to 0.
        notification.contentIntent.send();
        assertNotNull(session.next(WeldebexMainActivity.class));
        MessagesActivity chat = session.next(MessagesActivity.class);
        assertTrue(runUntil(() -> row(chat, second) != null, 20000));
        assertEquals(0, ApplicationSettings.getNewMessage(session.app));
    }
}
