/*
 * Supplies a custom info window for map markers whose tag is a StationEntity, filling one shared
 * layout with a fixed badge, the marker title and its snippet. For any other marker both methods
 * return null, so the map draws its default window instead.
 */
package club.weldebex.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import club.weldebex.R;
import club.weldebex.rest.entity.station.StationEntity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Адаптер с логикой формирования InfoWindows
 */
public class MapWindowsAdapter implements GoogleMap.InfoWindowAdapter {

    /**
     * Inflated once in the constructor and refilled for each station marker, so only the content
     * of the window last rendered is held at any time.
     */
    private final View mWindow;

    /**
     * Конструктор инициализирущий необходимые переменные
     *
     * @param context контекст
     */
    public MapWindowsAdapter(Context context) {
        mWindow = LayoutInflater.from(context).inflate(R.layout.map_windows_adapter, null);
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        if (marker.getTag() instanceof StationEntity) {
            render(marker, mWindow);
            return mWindow;
        } else {
            return null;
        }
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    private void render(Marker marker, View view) {
        int badge = R.drawable.badge_nav;
        ((ImageView) view.findViewById(R.id.badge)).setImageResource(badge);

        String title = marker.getTitle();
        TextView titleUi = view.findViewById(R.id.title);
        if (title != null) {
            titleUi.setText(title);
        } else {
            titleUi.setText("");
        }

        String snippet = marker.getSnippet();
        TextView snippetUi = view.findViewById(R.id.snippet);
        // Snippets of 12 characters or fewer are blanked: a 12-character text shows nothing, a
        // 13-character text is shown in full.
        if (snippet != null && snippet.length() > 12) {
            snippetUi.setText(snippet);
        } else {
            snippetUi.setText("");
        }
    }

}
