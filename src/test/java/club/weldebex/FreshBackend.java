/*
 * JUnit run listener that, as each test starts, opens and at once closes the backend's reset path,
 * returning the server to its seed data. A failed request throws out of testStarted.
 */
package club.weldebex;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.IOException;
import java.net.URL;

/**
 * Puts the stand-in backend back to its seed data before each test (surefire's listener), so that what one
 * test rents, accepts or pays does not change what the next one sees.
 */
public class FreshBackend extends RunListener {

    @Override
    public void testStarted(Description description) throws IOException {
        new URL("https://carsharing.example/standin/reset").openStream().close();
    }
}
