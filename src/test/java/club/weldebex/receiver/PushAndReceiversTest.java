/*
 * Checks that the manifest routes the push messaging event to NotificationMessageService and the
 * boot and package-replaced broadcasts to their receivers, and that each entry point runs. The
 * service is resolved through the package manager, then started twice through Robolectric: once
 * with a message and once with a new token. Each start must end with the service stopping itself.
 * For each broadcast, the test finds the receiver the app registered, sends the broadcast, and
 * idles the main looper so it is delivered. It then checks that the receiver got a pending result.
 */
package club.weldebex.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import club.weldebex.service.NotificationMessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Background entry points the manifest declares: the push service and the two broadcast receivers. */
@RunWith(RobolectricTestRunner.class)
public class PushAndReceiversTest {

    @Test
    public void pushServiceTakesAMessageAndATokenAndReceiversRunOnTheirBroadcasts() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the lookup to this app's own services.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveService(push, 0).serviceInfo.name;
        assertEquals(NotificationMessageService.class.getName(), name);
        push.setClassName(app, name).putExtra("car", "101").putExtra("gcm.notification.body", "Машина ждёт");
        // Each start uses its own start id, and the service must stop itself after handling the
        // intent.
        assertTrue(shadowOf(Robolectric.buildService(NotificationMessageService.class, push).create()
                .startCommand(0, 1).get()).isStoppedBySelf());
        Intent token = new Intent("com.google.firebase.messaging.NEW_TOKEN").setClassName(app, name).putExtra("token", "t1");
        assertTrue(shadowOf(Robolectric.buildService(NotificationMessageService.class, token).create()
                .startCommand(0, 2).get()).isStoppedBySelf());

        // Each pair holds an action and the receiver class expected to handle it.
        String[][] broadcasts = {{Intent.ACTION_BOOT_COMPLETED, DeviceBootBroadcastReceiver.class.getName()},
                {Intent.ACTION_MY_PACKAGE_REPLACED, ApplicationModifiedBroadcastReceiver.class.getName()}};
        for (String[] b : broadcasts) {
            Intent intent = new Intent(b[0]);
            // The receiver is picked by class name, because other receivers may answer the same
            // action. It is null if none is registered.
            BroadcastReceiver receiver = shadowOf(app).getReceiversForIntent(intent).stream()
                    .filter(r -> r.getClass().getName().equals(b[1])).findFirst().orElse(null);
            assertNotNull(b[1], receiver);
            app.sendBroadcast(intent);
            // sendBroadcast only queues delivery. Idling the main looper runs it before the check.
            shadowOf(Looper.getMainLooper()).idle();
            // The pending result is set only once the broadcast has reached the receiver. The
            // action name is used as the failure message.
            assertNotNull(b[0], shadowOf(receiver).getOriginalPendingResult());
        }
    }
}
