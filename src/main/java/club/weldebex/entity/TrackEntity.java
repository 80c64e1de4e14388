/*
 * A Gson-mapped model of a track response. The upper-case JSON keys COUNT, BOUNDS and TRACK fill a
 * point count, a bounding box and a list of points, and the nested classes map their own short
 * keys the same way. Lombok's @Data generates getters, setters, equals, hashCode and toString for
 * all three classes.
 */
package club.weldebex.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

@Data
public class TrackEntity {

    @SerializedName("COUNT")
    private int count;
    @SerializedName("BOUNDS")
    private Bounds bounds;
    @SerializedName("TRACK")
    private List<TrackPoint> track;

    @Data
    public static class Bounds {

        @SerializedName("X1")
        private float x1;
        @SerializedName("Y1")
        private float y1;
        @SerializedName("X2")
        private float x2;
        @SerializedName("Y2")
        private float y2;
    }

    @Data
    public static class TrackPoint {

        @SerializedName("ID")
        private int id;
        /**
         * TM is read into a long, so values beyond int range still fit.
         */
        @SerializedName("TM")
        private long time;
        @SerializedName("EV")
        private int event;
        @SerializedName("X")
        private float x;
        @SerializedName("Y")
        private float y;
        @SerializedName("Z")
        private float z;
        @SerializedName("V")
        private float v;
        @SerializedName("DIR")
        private float dir;
    }
}
