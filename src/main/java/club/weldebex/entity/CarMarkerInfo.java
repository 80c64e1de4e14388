/*
 * Keeps a car's marker data as typed fields while taking text input. Each setter except
 * setLastCarPoint takes a String, replaces null with a fixed default, and parses the numeric
 * fields. equals and hashCode both cover the same seven fields, including the nested
 * CarMarkerPoint, so the two stay consistent in hash-based collections. isNewModel classifies a
 * car by its model text.
 */
package club.weldebex.entity;

public class CarMarkerInfo {
    /**
     * Defaults are strings so they go through the same parse path as real input; the three numeric
     * ones parse to 0.
     */
    static final String DEFAULT_CARID = "0";
    static final String DEFAULT_TRACKERID = "0";
    static final String DEFAULT_STATE = "0";
    static final String DEFAULT_MODEL = "unknown model";
    static final String DEFAULT_PHONE = "unknown phone";
    static final String DEFAULT_REGPLATE = "unknown RegPlate";

    private int carId;
    private long trackerId;
    private int state;
    private String model;
    private String phone;
    private String regPlate;
    private CarMarkerPoint lastCarPoint;

    public int getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        // Only null is replaced: setCarId(null) stores 0. An empty, non-numeric or
        // out-of-int-range string makes Integer.valueOf throw NumberFormatException.
        this.carId = Integer.valueOf(valueOrDefault(carId, DEFAULT_CARID));
    }

    public long getTrackerId() {
        return trackerId;
    }

    public void setTrackerId(String trackerId) {
        // Parsed as a long, so "5000000000" is accepted here, though the same text would overflow
        // setCarId.
        this.trackerId = Long.valueOf(valueOrDefault(trackerId, DEFAULT_TRACKERID));
    }

    public int getState() {
        return state;
    }

    public void setState(String state) {
        this.state = Integer.valueOf(valueOrDefault(state, DEFAULT_STATE));
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = valueOrDefault(model, DEFAULT_MODEL);
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = valueOrDefault(phone, DEFAULT_PHONE);
    }

    public String getRegPlate() {
        return regPlate;
    }

    public void setRegPlate(String regPlate) {
        this.regPlate = valueOrDefault(regPlate, DEFAULT_REGPLATE);
    }

    public CarMarkerPoint getLastCarPoint() {
        return lastCarPoint;
    }

    public void setLastCarPoint(CarMarkerPoint lastCarPoint) {
        this.lastCarPoint = lastCarPoint;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CarMarkerInfo)) return false;

        CarMarkerInfo carInfo = (CarMarkerInfo) o;

        if (getCarId() != carInfo.getCarId()) return false;
        if (getTrackerId() != carInfo.getTrackerId()) return false;
        if (getState() != carInfo.getState()) return false;
        // Text fields compare by value, with two nulls counting as equal; nulls remain only on
        // fields whose setters were never called.
        if (getModel() != null ? !getModel().equals(carInfo.getModel()) : carInfo.getModel() != null) return false;
        if (getPhone() != null ? !getPhone().equals(carInfo.getPhone()) : carInfo.getPhone() != null) return false;
        if (getRegPlate() != null ? !getRegPlate().equals(carInfo.getRegPlate()) : carInfo.getRegPlate() != null)
            return false;
        return getLastCarPoint() != null ? getLastCarPoint().equals(carInfo.getLastCarPoint()) : carInfo.getLastCarPoint() == null;

    }

    @Override
    public int hashCode() {
        int result = getCarId();
        // Folds the 64-bit tracker id into 32 bits by XOR of its halves, as Long.hashCode does.
        // For trackerId 5 the upper half is 0, so 5 is mixed in.
        result = 31 * result + (int) (getTrackerId() ^ (getTrackerId() >>> 32));
        result = 31 * result + getState();
        result = 31 * result + (getModel() != null ? getModel().hashCode() : 0);
        result = 31 * result + (getPhone() != null ? getPhone().hashCode() : 0);
        result = 31 * result + (getRegPlate() != null ? getRegPlate().hashCode() : 0);
        result = 31 * result + (getLastCarPoint() != null ? getLastCarPoint().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CarMarkerInfo{" +
                "carId=" + carId +
                ", trackerId=" + trackerId +
                ", state=" + state +
                ", model='" + model + '\'' +
                ", phone='" + phone + '\'' +
                ", regPlate='" + regPlate + '\'' +
                ", lastCarPoint=" + lastCarPoint +
                '}';
    }

    /**
     * A case-sensitive substring test: "new sedan" and "renewed" both match, "New" does not, and a
     * model never set returns false.
     */
    public boolean isNewModel() {
        return model != null && model.contains("new");
    }

    /**
     * Shared by the setters; it substitutes the default only for null, so an empty string passes
     * through unchanged.
     */
    private String valueOrDefault(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }
}
