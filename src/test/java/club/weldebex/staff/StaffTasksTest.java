package club.weldebex.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import club.weldebex.AndroidHost;
import club.weldebex.AppSession;
import club.weldebex.Configuration;
import club.weldebex.R;
import club.weldebex.entity.CarEntry;
import club.weldebex.presentation.ui.fragments.SearchCarFragment;
import club.weldebex.service.WeldebexService;
import club.weldebex.rest.entity.station.StationEntity;
import club.weldebex.ui.FuelDialog;
import club.weldebex.ui.FuelGetDialog;
import club.weldebex.ui.RefuelingDialog;
import club.weldebex.ui.TaskDialog;
import club.weldebex.ui.activities.WeldebexMainActivity;
import club.weldebex.ui.fragments.rent.PathToCarFragment;
import club.weldebex.ui.fragments.rent.RentControlFragment;

import com.google.android.gms.maps.MapProbe;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The staff build (Configuration.isInternalVersion()): task filters and the tasks of a car. */
@RunWith(RobolectricTestRunner.class)
public class StaffTasksTest {

    private WeldebexMainActivity main;
    private MapProbe map;

    private void openMap() {
        // The session must be stored before AndroidHost.start, because the service logs in with it
        // as soon as it runs.
        AppSession.signIn(1000, "DEMOKEY", 6);
        WeldebexService service = AndroidHost.start();
        main = Robolectric.buildActivity(WeldebexMainActivity.class).setup().get();
        // Both the TCP login and the car search screen are required before the map can be probed.
        assertTrue(AndroidHost.runUntil(() -> service.isReady() && main.getSupportFragmentManager()
                .findFragmentById(R.id.weldebex_main_activity_container_fragments) instanceof SearchCarFragment, 20000));
        map = MapProbe.find(main.getSupportFragmentManager());
        assertTrue(AndroidHost.runUntil(() -> !map.visibleMarkers().isEmpty(), 10000));
    }

    @After
    public void resetFilters() {
        // Configuration is static, so without this reset a filter chosen in one test would still
        // apply in the next.
        Configuration.setFilter(Configuration.PrivateFilter.ALL);
        Configuration.setTaskFilter(Configuration.TaskFilterType.WITHOUT_FILTER);
    }

    private Marker markerOf(int carId) {
        // Every visible marker is assumed to carry a CarEntry tag. Returns null when the car is
        // not on the map, which lets callers poll for a car appearing.
        for (Marker m : map.visibleMarkers()) {
            if (((CarEntry) m.getTag()).getCarId() == carId) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void unassignedRefuelingFilterShowsOnlyCarsWithSuchTasks() {
        openMap();
        // The button opens a popup list of task filters. The item is picked from that popup's list
        // view.
        main.findViewById(R.id.radioButton3).performClick();
        AndroidHost.run(200);
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        String refueling = main.getString(R.string.task_filter_refueling);
        // The item is matched by its text, so the test does not depend on where refueling sits in
        // the menu.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItem(i).toString().equals(refueling)) {
                menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
            }
        }
        assertEquals(Configuration.TaskFilterType.REFUELING, Configuration.getTaskFilter());
        assertTrue(AndroidHost.runUntil(() -> map.visibleMarkers().size() == 1 && markerOf(103) != null, 10000));
    }

    @Test
    public void markerTapOpensTheCarsTasksAndAcceptThenCancelFollowTheServer() {
        openMap();
        map.tap(markerOf(102));
        // The dialog view and its first row both have to exist before the state text can be read.
        assertTrue(AndroidHost.runUntil(() -> dialog() != null && rowText(R.id.idTaskState) != null, 10000));
        assertEquals("свободна", rowText(R.id.idTaskState));

        // Accept closes the dialog. Tapping the marker again reloads the task, so the new state
        // shown comes from the server.
        row().findViewById(R.id.buttonAccept).performClick();
        assertTrue(AndroidHost.runUntil(() -> dialog() == null, 10000));
        map.tap(markerOf(102));
        assertTrue(AndroidHost.runUntil(() -> "назначена".equals(rowText(R.id.idTaskState)), 10000));

        // Cancelling returns the task to the free state, and this too is checked only after
        // reopening.
        row().findViewById(R.id.buttonCancel).performClick();
        assertTrue(AndroidHost.runUntil(() -> dialog() == null, 10000));
        map.tap(markerOf(102));
        assertTrue(AndroidHost.runUntil(() -> "свободна".equals(rowText(R.id.idTaskState)), 10000));
    }

    /**
     * The fragment currently in the main container, used to tell which screen is showing.
     */
    private Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.weldebex_main_activity_container_fragments);
    }

    /** Accepts task 1 of car 102 and starts it, which rents the car. */
    private void rentThroughTask() {
        openMap();
        map.tap(markerOf(102));
        assertTrue(AndroidHost.runUntil(() -> rowText(R.id.idTaskState) != null, 10000));
        row().findViewById(R.id.buttonAccept).performClick();
        assertTrue(AndroidHost.runUntil(() -> dialog() == null, 10000));
        map.tap(markerOf(102));
        assertTrue(AndroidHost.runUntil(() -> "назначена".equals(rowText(R.id.idTaskState)), 10000));
        // Starting an assigned task opens the rent control screen, which shows the car is now
        // rented.
        row().findViewById(R.id.buttonStart).performClick();
        assertTrue(AndroidHost.runUntil(() -> screen() instanceof RentControlFragment, 15000));
        // Gives the rent screen half a second to finish its first updates before tests press its
        // buttons.
        AndroidHost.run(500);
    }

    @Test
    public void duringATaskRentTheTasksNextCarsAndEndCheckWork() {
        rentThroughTask();
        // The task button on the rent screen reopens the task dialog. While the task runs, its
        // start button is invisible.
        main.findViewById(R.id.buttonTask).performClick();
        assertTrue(AndroidHost.runUntil(() -> "назначена".equals(rowText(R.id.idTaskState)), 10000));
        assertEquals(View.INVISIBLE, row().findViewById(R.id.buttonStart).getVisibility());
        dialog().dismiss();
        AndroidHost.run(200);

        // Confirming the end-rent dialog is followed by the check that the rent screen is still in
        // place.
        main.findViewById(R.id.rent_control_fragment_btn_end_rent).performClick();
        assertTrue(AndroidHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(screen() instanceof RentControlFragment);

        // The next-car button switches to the path screen. Car 102 must appear among its markers.
        main.findViewById(R.id.buttonNextCar).performClick();
        assertTrue(AndroidHost.runUntil(() -> screen() instanceof PathToCarFragment, 10000));
        MapProbe path = MapProbe.find(screen().getChildFragmentManager());
        assertTrue(AndroidHost.runUntil(() -> path.markers().stream()
                .anyMatch(m -> m.getTag() instanceof CarEntry && ((CarEntry) m.getTag()).getCarId() == 102), 10000));
    }

    private void openFuelPanel() {
        // The fuel icon opens a panel, and the test waits until its station-list button is
        // actually shown.
        main.findViewById(R.id.rent_control_fragment_img_fill_fuel_info).performClick();
        assertTrue(AndroidHost.runUntil(() -> main.findViewById(R.id.buttonListGas) != null
                && main.findViewById(R.id.buttonListGas).isShown(), 10000));
    }

    @Test
    public void gasStationListShowsStationsWhoseInfoLeadsToNavigation() {
        rentThroughTask();
        openFuelPanel();
        main.findViewById(R.id.buttonListGas).performClick();
        assertTrue(AndroidHost.runUntil(() -> screen() instanceof PathToCarFragment, 10000));
        MapProbe path = MapProbe.find(screen().getChildFragmentManager());
        assertTrue(AndroidHost.runUntil(() -> path.markers().stream().anyMatch(m -> m.getTag() instanceof StationEntity), 10000));
        Marker station = path.markers().stream().filter(m -> m.getTag() instanceof StationEntity).findFirst().get();

        // A navigation activity is registered with the package manager so that a google.navigation
        // VIEW intent from the fuel dialog resolves.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "Maps"); // a navigator on the phone
        IntentFilter navigation = new IntentFilter(Intent.ACTION_VIEW);
        navigation.addCategory(Intent.CATEGORY_DEFAULT);
        navigation.addDataScheme("google.navigation");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(maps, navigation);
        path.tap(station);
        // The fuel dialogs are found under this tag. The wait also requires their view to exist
        // before any button is clicked.
        assertTrue(AndroidHost.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag("XERWAM") instanceof FuelDialog
                && main.getSupportFragmentManager().findFragmentByTag("XERWAM").getView() != null, 10000));
        main.getSupportFragmentManager().findFragmentByTag("XERWAM").getView().findViewById(R.id.buttonNabigation).performClick();
        // The VIEW intent is searched for because the location permission request is started
        // first. If no VIEW intent were ever started, started would become null and the loop would
        // throw.
        Intent started = shadowOf(main).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(started.getAction())) {
            started = shadowOf(main).getNextStartedActivity(); // the location permission request comes first
        }
        // The navigation URI has to carry the tapped station's latitude.
        assertTrue(started.getDataString().contains(String.valueOf(((StationEntity) station.getTag()).getLocation().getLat())));
    }

    @Test
    public void nearGasOrderIsCreatedAndRefreshedFromTheServer() {
        rentThroughTask();
        openFuelPanel();
        main.findViewById(R.id.buttonNearGas).performClick();
        assertTrue(AndroidHost.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag("XERWAM") instanceof FuelGetDialog
                && main.getSupportFragmentManager().findFragmentByTag("XERWAM").getView() != null, 10000));
        // This button creates the order, and the refueling dialog then replaces the first dialog
        // under the same tag.
        main.getSupportFragmentManager().findFragmentByTag("XERWAM").getView().findViewById(R.id.button1).performClick();
        assertTrue(AndroidHost.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag("XERWAM") instanceof RefuelingDialog
                && main.getSupportFragmentManager().findFragmentByTag("XERWAM").getView() != null, 10000));
        View refueling = main.getSupportFragmentManager().findFragmentByTag("XERWAM").getView();
        // The state text right after creation, kept to tell a later refresh apart from it.
        String created = ((TextView) refueling.findViewById(R.id.state)).getText().toString();
        AndroidHost.run(9000);
        refueling.findViewById(R.id.buttonRefresh).performClick();
        assertTrue(AndroidHost.runUntil(() -> {
            String now = ((TextView) refueling.findViewById(R.id.state)).getText().toString();
            // The loading placeholder is excluded too, so the wait ends only on a real new state
            // from the server.
            return !now.equals(created) && !now.equals("Запрос данных...");
        }, 10000));
    }

    private TaskDialog dialog() {
        // Null both when no TaskDialog is shown and while its view is not yet created, so callers
        // can poll on it.
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(TaskDialog.TAG_TASK_DIALOG);
        return f instanceof TaskDialog && f.getView() != null ? (TaskDialog) f : null;
    }

    private View row() {
        ListView list = dialog().getView().findViewById(R.id.listTask);
        // The list creates its child rows only after measure and layout. The 1000×2000 bounds give
        // the first row room; otherwise getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(0);
    }

    private String rowText(int id) {
        // Null whenever the dialog or its first row is missing, which lets runUntil keep waiting
        // instead of throwing.
        if (dialog() == null) {
            return null;
        }
        View row = row();
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }
}
