/*
 * Holds one track point for a car marker. Coordinates, altitude, direction and date arrive as
 * strings and are parsed with fixed fallbacks, while number, event and speed are set as plain
 * numbers. getLocation turns the coordinates into an android.location.Location. equals and
 * hashCode both cover all eight fields.
 */
package club.weldebex.entity;

import android.location.Location;

public class CarMarkerPoint {
    static final String DEFAULT_LAT = "55.778645";
    static final String DEFAULT_LNG = "37.71126";
    static final String DEFAULT_DATE = "2016/09/15 19:41:02";
    static final String DEFAULT_ALT = "0";
    static final String DEFAULT_DIR = "0";

    private int number;
    private String date;
    private double latitude;
    private double longitude;
    private double alt;
    private int event;
    private double speed;
    private double direction;

    public Location getLocation() {
        // Copies only latitude and longitude, leaving altitude, speed and bearing unset on the
        // result. A new Location is built on each call.
        Location dest = new Location("");
        dest.setLatitude(getLatitude());
        dest.setLongitude(getLongitude());
        return dest;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = valueOrDefault(date, DEFAULT_DATE);
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Falls back to DEFAULT_LAT both for null and for text that fails to parse, so
     * setLatitude("abc") stores the default instead of throwing.
     */
    public void setLatitude(String latitude) {
        try {
            this.latitude = Double.valueOf(valueOrDefault(latitude, DEFAULT_LAT));
        } catch (Exception e) {
            this.latitude = Double.valueOf(DEFAULT_LAT);
        }
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Same fallback as latitude: null or unparseable text stores DEFAULT_LNG.
     */
    public void setLongitude(String longitude) {
        try {
            this.longitude = Double.valueOf(valueOrDefault(longitude, DEFAULT_LNG));
        } catch (Exception e) {
            this.longitude = Double.valueOf(DEFAULT_LNG);
        }
    }

    public double getAlt() {
        return alt;
    }

    /**
     * Unlike the coordinates, altitude falls back only on null. Non-numeric text throws
     * NumberFormatException to the caller, as setDirection does too.
     */
    public void setAlt(String alt) {
        this.alt = Double.valueOf(valueOrDefault(alt, DEFAULT_ALT));
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = Double.valueOf(valueOrDefault(direction, DEFAULT_DIR));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CarMarkerPoint)) return false;

        CarMarkerPoint that = (CarMarkerPoint) o;
        if (getNumber() != that.getNumber()) return false;
        // Double.compare makes NaN equal to NaN and 0.0 differ from -0.0. This matches the
        // doubleToLongBits hashing below, keeping equals and hashCode consistent.
        if (Double.compare(that.getLatitude(), getLatitude()) != 0) return false;
        if (Double.compare(that.getLongitude(), getLongitude()) != 0) return false;
        if (Double.compare(that.getAlt(), getAlt()) != 0) return false;
        if (getEvent() != that.getEvent()) return false;
        if (Double.compare(that.getSpeed(), getSpeed()) != 0) return false;
        if (Double.compare(that.getDirection(), getDirection()) != 0) return false;
        // Compares the date last by calling equals on it. setDate never stores null, so points
        // whose date went through it always have one to compare.
        return getDate().equals(that.getDate());
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = getNumber();
        result = 31 * result + getDate().hashCode();
        // Each double's bit pattern is folded into 32 bits like Double.hashCode, so 0.0 and -0.0
        // hash differently, just as equals treats them.
        temp = Double.doubleToLongBits(getLatitude());
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(getLongitude());
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(getAlt());
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + getEvent();
        temp = Double.doubleToLongBits(getSpeed());
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(getDirection());
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "CarMarkerPoint{" +
                "number=" + number +
                ", date='" + date + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", alt=" + alt +
                ", event=" + event +
                ", speed=" + speed +
                ", direction=" + direction +
                '}';
    }

    /**
     * Replaces only null; an empty string is kept and then parsed by the numeric setters.
     */
    private String valueOrDefault(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }
}
