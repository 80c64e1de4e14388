/*
 * Splits an ordered list of track points into map polylines coloured by speed band. getColor maps
 * each point's V to one of four colours, and apply starts a new polyline whenever that colour
 * differs from the one before.
 */
package club.weldebex.entity.mapper;

import android.graphics.Color;

import club.weldebex.entity.TrackEntity;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class TrackMapper implements Function<List<TrackEntity.TrackPoint>, List<PolylineOptions>> {

    private static final int SPEED_LOW_LIMIT = 80;
    private static final int SPEED_MED_LIMIT = 100;
    private static final int SPEED_HI_LIMIT = 130;

    private static final int COLOR_LOW = Color.BLACK;
    private static final int COLOR_MED = Color.rgb(255,123, 0);
    private static final int COLOR_HI = Color.RED;
    private static final int COLOR_OVER = Color.rgb(177, 4, 253);

    private static final float LINE_WIDTH = 8;

    @Override
    public List<PolylineOptions> apply(List<TrackEntity.TrackPoint> points) {
        List<PolylineOptions> list = new ArrayList<>();
        List<LatLng> holder = new ArrayList<>();
        // Starting with the low colour means a first point in the low band simply joins the holder
        // through the else branch.
        int currentColor = COLOR_LOW;
        for (TrackEntity.TrackPoint point:points) {
            int color = getColor(point.getV());
            if(color != currentColor) {
                if(holder.isEmpty()){
                    holder.add(new LatLng(point.getY(), point.getX()));
                } else {
                    // The point where the colour changes closes the current segment and also opens
                    // the next one, so neighbouring polylines share it and the drawn line has no
                    // gap; for speeds 70, 90, 95 the first polyline is black over points 1 and 2,
                    // and the second is orange over points 2 and 3.
                    holder.add(new LatLng(point.getY(), point.getX()));
                    PolylineOptions options = new PolylineOptions();
                    options.addAll(holder)
                            .width(LINE_WIDTH)
                            .color(currentColor);
                    list.add(options);
                    holder.clear();
                    holder.add(new LatLng(point.getY(), point.getX()));
                }
                currentColor = color;
            } else {
                holder.add(new LatLng(point.getY(), point.getX()));
            }
        }
        // Flushes the last run, which may hold a single point; an empty input list gives an empty
        // result.
        if(!holder.isEmpty()) {
            PolylineOptions options = new PolylineOptions();
            options.addAll(holder)
                    .width(LINE_WIDTH)
                    .color(currentColor);
            list.add(options);
        }
        return list;
    }

    /**
     * Each limit is inclusive: a speed of 80 is low, 80.5 is medium, and anything above 130 gets
     * the fourth colour.
     */
    static int getColor(float speed) {
        if (speed <= SPEED_LOW_LIMIT)
            return COLOR_LOW;
        if (speed <= SPEED_MED_LIMIT)
            return COLOR_MED;
        if (speed <= SPEED_HI_LIMIT)
            return COLOR_HI;
        return COLOR_OVER;
    }
}
