/*
 * Checks that the track screen draws a finished rent's route on the map as coloured polylines and
 * titled markers, read through MapProbe. It also checks that a second request for the same rent
 * adds that rent's markers once more. Fixture.ride with an empty callback creates the rent, and
 * its id reaches the screen through the RENT_ID extra.
 */
package club.weldebex.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;

import club.weldebex.AndroidHost;
import club.weldebex.presentation.ui.activities.TrackActivity;
import club.weldebex.settings.ApplicationSettings;
import club.weldebex.ui.activities.transactions.TransactionDetailsRentActivity;

import com.google.android.gms.maps.MapProbe;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackTest {

    @Test
    public void theTrackOfARentIsDrawnInSpeedColoursWithItsMarkers() throws Throwable {
        int rent = Fixture.ride(Fixture.signedIn(6), () -> { });
        TrackActivity track = Robolectric.buildActivity(TrackActivity.class,
                new Intent().putExtra(TransactionDetailsRentActivity.RENT_ID, rent)).setup().get();
        MapProbe map = MapProbe.find(track.getSupportFragmentManager());
        // The appearance of markers is taken as the sign that the track has been drawn.
        assertTrue(AndroidHost.runUntil(() -> !map.markers().isEmpty(), 30000));

        // booked, unlocked (both standing), a move at 90 km/h, locked, ended: black, orange, black
        List<Integer> colours = new ArrayList<>();
        for (Polyline line : map.polylines()) {
            colours.add(line.getColor());
        }
        // Three segments in order; the middle one, driven at 90 km/h, is orange, rgb 255, 123, 0.
        assertEquals(List.of(Color.BLACK, Color.rgb(255, 123, 0), Color.BLACK), colours);
        assertEquals(List.of("Время постановки на охрану", "Начало", "Завершение"), titles(map));

        // asked again for the same rent, as a screen made anew with its presenter kept does: its points once more, not twice
        track.getPresenter().requestTrack(rent, Integer.toString(ApplicationSettings.getAccountID(track)), ApplicationSettings.getAccountKey(track));
        assertTrue(AndroidHost.runUntil(() -> map.markers().size() > 3, 30000));
        // Exactly two runs of the three titles means six markers, not nine: the second request
        // added its three once, and the first three stayed on the map.
        assertEquals(List.of("Время постановки на охрану", "Начало", "Завершение", "Время постановки на охрану", "Начало", "Завершение"), titles(map));
    }

    private static List<String> titles(MapProbe map) {
        // Collects the titles in the order the probe lists the markers.
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.markers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }
}
