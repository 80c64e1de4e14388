/*
 * Draws parking zones received from the backend as polygons on one GoogleMap, replacing the zones
 * this instance drew before. add2mapParkingGeo first removes the polygons kept in listPolygons,
 * then adds the start zones with a thick green outline and the end zones with a thin blue one.
 * Each zone is filled with a faint tint of its outline colour.
 */
package club.weldebex.map;

import android.graphics.Color;

import club.weldebex.rest.entity.GeoEntry;
import club.weldebex.rest.entity.LtLgEntry;
import club.weldebex.rest.entity.PolygonEntry;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParkingGeoUtils {
    private static final Logger log = LoggerFactory.getLogger(ParkingGeoUtils.class);

    /**
     * Every polygon this instance adds is kept here so the next call can remove it from the map.
     */
    private List<Polygon> listPolygons = new ArrayList<>();
    private List<Marker> listMarkers = new ArrayList<>();
    private GoogleMap map;

    public ParkingGeoUtils(GoogleMap map) {
        super();
        this.map = map;
    }

    /**
     * Метод отрисовки полигона зоны
     * @param data данные с бэкенда
     */
    public void add2mapParkingGeo(GeoEntry data) {
        log.debug("add2mapParkingGeo");
        clearAll();
        add2mapZone(data.getData().getStarts(), 6.0f, 0xFF00AF00, 0x1F00AF00);
        add2mapZone(data.getData().getEnds(), 2.0f, Color.BLUE, 0x1F0000FF);
    }

    private void clearAll() {
        for (Polygon p : listPolygons) {
            p.remove();
        }
        listPolygons.clear();
        for (Marker m : listMarkers) {
            m.remove();
        }
        listMarkers.clear();
    }

    private void add2mapZone(List<PolygonEntry> list, float strokeWidth, int strokeColor, int fillColor) {
        for (PolygonEntry polygon : list) {
            PolygonOptions rectOptions = new PolygonOptions();

            rectOptions.fillColor(fillColor);
            rectOptions.strokeColor(strokeColor);
            rectOptions.strokeWidth(strokeWidth);
            for (LtLgEntry point : polygon.getPolygon()) {
                rectOptions.add(new LatLng(point.getLt(), point.getLg()));
            }

            // All hole points form a single ring cut out of the polygon; a null list means the
            // zone has no hole.
            if (polygon.getHoles() != null) {
                List<LatLng> hole = new ArrayList<>();
                for (LtLgEntry point : polygon.getHoles()) {
                    hole.add(new LatLng(point.getLt(), point.getLg()));
                }
                rectOptions.addHole(hole);
            }

            // addPolygon returns the live map object, which is what clearAll later needs in order
            // to remove it.
            listPolygons.add(map.addPolygon(rectOptions));
        }
    }
}
