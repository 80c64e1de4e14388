/*
 * Firebase Cloud Messaging receiver that logs every data key and value and sends a data payload to
 * one of two handlers based on its entry count. It also logs the notification body when one is
 * present. Each refreshed token goes to sendRegistrationToServer.
 */
package club.weldebex.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationMessageService extends FirebaseMessagingService {
    private static final Logger log = LoggerFactory.getLogger(NotificationMessageService.class);

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        log.debug("onMessageReceived");

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            log.debug("Message data payload: {}", remoteMessage.getData());
            for (String key : remoteMessage.getData().keySet()) {
                log.debug("key: {} value:{}", key, remoteMessage.getData().get(key));
            }

            // The test counts map entries, not bytes, so a payload reaches scheduleJob only if it
            // has more than 1000 keys; for example, a message with 3 keys goes to handleNow.
            if ( /* Check if data needs to be processed by long running job */ remoteMessage.getData().size() > 1000) {
                scheduleJob();
            } else {
                handleNow();
            }

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            log.debug("Message Notification Body:{}", remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Reached only from onMessageReceived when the data map has more than 1000 entries.
     */
    private void scheduleJob() {
        log.debug("Long lived task is done.");
    }

    private void handleNow() {
        log.debug("Short lived task is done.");
    }

    @Override
    public void onNewToken(String token) {
        // Firebase calls this whenever a new registration token is issued, including the first
        // one.
        log.debug("Refreshed token");
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
    }
}
