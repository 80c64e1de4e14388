/*
 * Posts the chat notification. On Android O and later it first registers the chat channel, then
 * builds an intent to the main activity carrying the chat extra, wraps it in a PendingIntent and
 * posts it under the fixed id. Each call repeats every step, so no setup call is needed
 * beforehand.
 */
package club.weldebex.chat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import club.weldebex.R;
import club.weldebex.ui.activities.WeldebexMainActivity;

/**
 * Chat notification shown while no chat screen is listening. Tapping it opens
 * WeldebexMainActivity with CHAT_KEY = 123, which then opens the chat.
 */
public class ChatNotification {

    private static final String CHAT_KEY = "CHAT_KEY";
    private static final int CHAT_KEY_VALUE = 123;

    private static final String CHANNEL_ID = "chat";
    private static final String CHANNEL_NAME = "Чат поддержки";
    /**
     * One id for every chat notification, so a new one replaces the previous.
     */
    private static final int NOTIFICATION_ID = 1;

    private ChatNotification() {
    }

    public static void notifyChat(Context context, String text) {
        // Registering an existing channel again with the same values changes nothing, so this can
        // run before every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent intent = new Intent(context, WeldebexMainActivity.class);
        intent.putExtra(CHAT_KEY, CHAT_KEY_VALUE);
        // CLEAR_TOP recreates a running main activity, so its onCreate reads the extra.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras
        // are refreshed from the newest intent. FLAG_IMMUTABLE keeps the system from filling in or
        // changing the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, CHAT_KEY_VALUE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The title is always the app name; only the text differs between messages.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.bt_chat)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }
}
