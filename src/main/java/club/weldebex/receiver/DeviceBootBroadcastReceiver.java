/*
 * Handles a broadcast by logging one debug message, the same text the application-modified
 * receiver logs. The context and intent are not read.
 */
package club.weldebex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
public class DeviceBootBroadcastReceiver extends BroadcastReceiver {

    private static Logger logger = LoggerFactory.getLogger(DeviceBootBroadcastReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.debug("Application added intent received");
    }
}
