/*
 * Covers starting a rent: the full tap path from the map marker through the car card and
 * BeforeRentDialog, the service's launch-time probe taking over rents made from another device,
 * and how each server refusal is shown. Refusals come either from real requests, as for a newly
 * made account, or from a server line posted directly with RentFlow.serverSays. Results are read
 * from the screen in the main container, the error panel and CarRentCache.
 */
package club.weldebex.rent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import club.weldebex.AndroidHost;
import club.weldebex.AppSession;
import club.weldebex.R;
import club.weldebex.entity.CarEntry;
import club.weldebex.presentation.ui.activities.ProfileActivity;
import club.weldebex.presentation.ui.fragments.SearchCarFragment;
import club.weldebex.rest.entity.ResultEntry;
import club.weldebex.service.car.CarRentCache;
import club.weldebex.service.car.ICarTenant;
import club.weldebex.service.car.data.RentInfo;
import club.weldebex.settings.AccountInfoHandler;
import club.weldebex.ui.BeforeRentDialog;
import club.weldebex.ui.activities.RegistrationActivity;
import club.weldebex.ui.fragments.rent.RentControlFragment;

import com.google.android.gms.maps.MapProbe;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starting a rent: from the car card to the rent control screen, and the server's refusals. */
@RunWith(RobolectricTestRunner.class)
public class RentStartTest extends RentCase {

    @Test
    public void rentButtonOnTheCarCardStartsTheRent() {
        app = new RentFlow(RentFlow.DEMO, RentFlow.DEMO_KEY);
        app.launch();
        assertTrue(app.screen() instanceof SearchCarFragment);
        app.tap(R.id.radioButton4); // the internal build shows staff tasks on the map unless "public cars" is chosen
        MapProbe map = MapProbe.find(app.main.getSupportFragmentManager());
        // Markers load asynchronously, so the car is awaited by its marker tag.
        assertTrue(AndroidHost.runUntil(() -> car(map, 104) != null, 20000));

        // Tapping the marker opens the car card, whose rent button is awaited.
        map.tap(car(map, 104));
        assertTrue(AndroidHost.runUntil(() -> app.main.findViewById(R.id.car_info_display_btn_rent) != null
                && app.main.findViewById(R.id.car_info_display_btn_rent).isShown(), 20000));
        app.tap(R.id.car_info_display_btn_rent);
        // The dialog is looked up by the empty tag it was shown with.
        assertTrue(AndroidHost.runUntil(() -> app.main.getSupportFragmentManager().findFragmentByTag("") instanceof BeforeRentDialog, 10000));
        BeforeRentDialog dialog = (BeforeRentDialog) app.main.getSupportFragmentManager().findFragmentByTag("");
        // The no button continues to the per-minute rent checked below.
        dialog.getDialog().findViewById(R.id.button_no).performClick();

        assertTrue(AndroidHost.runUntil(() -> app.screen() instanceof RentControlFragment, 30000));
        // Once the screen is up, the cache must hold the car's id, per-minute type and plate.
        RentInfo rent = CarRentCache.getCachedRentInfo(RuntimeEnvironment.getApplication());
        assertEquals(104, rent.getCarID());
        assertEquals(ICarTenant.RentType.RENT_TYPE_FOR_MINUTES, rent.getRentType());
        assertEquals("K104KK777", rent.getCarRegPlate());
    }

    @Test
    public void afterARestartTheProbeFindsTheRentTheServerHolds() {
        app = new RentFlow(RentFlow.DEMO, RentFlow.DEMO_KEY);
        // The constructor already ended any old rent, so this rent made from another device is the
        // one the app must discover.
        AppSession.otherDevice(RentFlow.DEMO, RentFlow.DEMO_KEY, "$RentCar 105,1");
        app.launch();

        // At launch the service finds the rent, opens its control screen and caches the car's
        // plate.
        assertTrue(AndroidHost.runUntil(() -> app.screen() instanceof RentControlFragment, 30000));
        assertEquals(105, app.service.getCarTenant().getRentInfo().getCarID());
        assertEquals("M105MM777", CarRentCache.getCachedRentInfo(RuntimeEnvironment.getApplication()).getCarRegPlate());
    }

    @Test
    public void probeTakesOverARentAlreadyInItsPaidPeriod() {
        app = new RentFlow(RentFlow.DEMO, RentFlow.DEMO_KEY);
        // The car is also opened from the other device, so the rent taken over must report its
        // paid period as started.
        AppSession.otherDevice(RentFlow.DEMO, RentFlow.DEMO_KEY, "$RentCar 103,1", "$CarControl CAROPEN");
        app.launch();

        assertTrue(AndroidHost.runUntil(() -> app.screen() instanceof RentControlFragment, 30000));
        RentInfo rent = app.service.getCarTenant().getRentInfo();
        assertEquals(103, rent.getCarID());
        assertEquals("E103EE777", rent.getCarRegPlate());
        assertEquals("Ravon", rent.getBrand());
        assertTrue(rent.isRentStarted());
    }

    @Test
    public void noFundsAnswerAsksToTopUp() throws Exception {
        // A newly made account replaces the demo one; the server's refusal must leave the search
        // screen in place and the cache empty.
        ResultEntry account = AppSession.newAccount(6);
        app = new RentFlow(Integer.parseInt(account.getId()), account.getKey());
        app.launch();
        app.main.requestRent(101, 1);

        assertTrue(AndroidHost.runUntil(() -> app.error() != null, 30000));
        assertEquals("Недостаточно средств / Пополните баланс", app.error());
        assertTrue(app.screen() instanceof SearchCarFragment);
        assertNull(CarRentCache.getCachedRentInfo(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void noCardAnswerLeadsToTheCards() {
        app = new RentFlow(RentFlow.DEMO, RentFlow.DEMO_KEY);
        app.launch();
        // No rent was requested; the line alone must raise the panel, and its action must open the
        // profile.
        RentFlow.serverSays("$RentCar:Error,50,Нет привязанных карт");

        assertTrue(AndroidHost.runUntil(() -> app.error() != null, 20000));
        assertEquals("Произошла ошибка / Необходимо привязать карту", app.error());
        app.tap(R.id.error_display_template_btn_action);
        assertNotNull(AppSession.started(app.main, ProfileActivity.class));
    }

    @Test
    public void waitAnswerKeepsWaitingForTheRent() {
        app = new RentFlow(RentFlow.DEMO, RentFlow.DEMO_KEY);
        app.launch();
        app.main.requestRent(102, 1);
        RentFlow.serverSays("$RentCar:Error,200,Ожидайте,102,0,0,8"); // the server answers "wait" before the car confirms

        assertTrue(AndroidHost.runUntil(() -> app.screen() instanceof RentControlFragment, 30000));
        // Such an answer must raise no error, and the rent still reaches the control screen.
        assertNull(app.error());
        assertEquals(102, app.service.getCarTenant().getRentInfo().getCarID());
    }

    @Test
    public void userWhoseSignUpIsNotCompleteIsSentToRegistration() {
        app = new RentFlow(RentFlow.DEMO, RentFlow.DEMO_KEY);
        app.launch();
        AccountInfoHandler.saveNewAccountState(RuntimeEnvironment.getApplication(), 4); // documents approved, contract not signed
        // onRentRequest checks the saved account state and, with an incomplete one, starts
        // registration instead of renting.
        app.main.onRentRequest(101, 1);

        assertNotNull(AppSession.started(app.main, RegistrationActivity.class));
        assertTrue(app.screen() instanceof SearchCarFragment);
    }

    /**
     * Returns the visible marker whose tag is a CarEntry with that id, or null while none is
     * shown.
     */
    static Marker car(MapProbe map, int id) {
        for (Marker m : map.visibleMarkers()) {
            if (m.getTag() instanceof CarEntry && ((CarEntry) m.getTag()).getCarId() == id) {
                return m;
            }
        }
        return null;
    }
}
