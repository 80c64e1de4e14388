/*
 * Handles a broadcast by writing one debug log line. Neither the context nor the intent is read,
 * so delivery has no other effect.
 */
package club.weldebex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
public class ApplicationModifiedBroadcastReceiver extends BroadcastReceiver {

    private static final Logger logger = LoggerFactory.getLogger(ApplicationModifiedBroadcastReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.debug("Application added intent received");

    }
}
