/*
 * Holds one car's JSON status record and exposes derived views of it: its coordinates as an
 * Android Location, whether an error was reported, and whether the door is open. It can also be
 * built from public XML car data, copying the shared fields across. Both constructors start the
 * guard at closed, so a missing guard value reads as a closed door.
 */
package club.weldebex.rest.entity;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Data
public class CarInfoEntry {

    private static final int GUARD_OPEN = 0;

    private static final int GUARD_CLOSED = 1;

    @SerializedName("ID")
    private int id;

    @SerializedName("BRAND")
    private String brand;

    @SerializedName("MODEL")
    private String model;

    @SerializedName("LAT")
    private double lat;

    @SerializedName("LON")
    private double lng;

    @SerializedName("WASHER")
    private int washerState;

    @SerializedName("GAS")
    private int gas;

    @SerializedName("FCMIN")
    private int fcmin;

    @SerializedName("FCMAX")
    private int fcmax;

    @SerializedName("RANK_INT")
    private int rankInt;

    @SerializedName("RANK_EXT")
    private int rankExt;

    @SerializedName("GUARD")
    private int guard;

    @SerializedName("ERROR")
    private String error;

    @SerializedName("TYPE")
    private String errorType;

    @SerializedName("ACTION")
    private String errorAction;

    @SerializedName("MSG")
    private String errorMsg;

    public CarInfoEntry() {
        // Gson calls this no-arg constructor when it is present, so a response without a GUARD key
        // keeps this closed value.
        guard = GUARD_CLOSED;
    }

    public Location getLocation() {
        // Each call builds a new Location, so changing the result leaves lat and lng untouched.
        Location location = new Location("");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    public boolean hasError() {
        // Only ERROR is consulted; TYPE, ACTION and MSG do not affect the result.
        return error != null;
    }

    public boolean isDoorOpen() {
        // Only code 0 counts as open; 1 and any other value read as closed.
        return guard == GUARD_OPEN;
    }

    /**
     * Public car data carries no guard, so the car reads as closed, as with the no-arg constructor.
     */
    public CarInfoEntry(CarInfoEntryPublic ciep) {
        // The XML car element is optional, so this constructor needs ciep to hold a car.
        CarEntry car = ciep.getCar();
        this.id = car.getId();
        this.brand = car.getBrand();
        this.model = car.getModel();
        this.lat = car.getLat();
        this.lng = car.getLon();
        this.washerState = car.getWasher();
        this.gas = car.getGas();
        // These two fields are fixed at 10 and 30 here rather than read from car.
        this.fcmin = 10;
        this.fcmax = 30;
        this.rankInt = car.getRankInt();
        this.rankExt = car.getRankExt();
        // The error fields stay null, so hasError() returns false for entries built this way.
        this.guard = GUARD_CLOSED;
    }
}
