/*
 * Subclasses assign app in each test; the after-hook does nothing when app stays null.
 */
package club.weldebex.rent;

import org.junit.After;

/** A test around a rent: after it the app is closed and whatever rent it left at the stand-in is ended. */
abstract class RentCase {
    RentFlow app;

    @After
    public void closeAndEndTheRent() {
        if (app != null) {
            app.close();
            RentFlow.endRentElsewhere(app.account, app.key);
        }
    }
}
