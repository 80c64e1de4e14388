/*
 * Holds the data of one rental (ids, rent type, server and device timestamps, tax, price, mileage,
 * plate, brand, model and car position) and passes it between Android components as a Parcelable.
 * The rent type is kept as an int code, and two static mappers convert it to and from the
 * ICarTenant.RentType enum. The enum-taking constructor ties the server's start offset to the
 * device clock so the time left before the paid period can be counted locally. writeToParcel and
 * the private Parcel constructor must keep the same field order.
 */
package club.weldebex.service.car.data;

import android.os.Parcel;
import android.os.Parcelable;

import club.weldebex.service.car.ICarTenant;

import com.google.android.gms.maps.model.LatLng;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RentInfo implements Parcelable{
    private static final Logger log = LoggerFactory.getLogger(RentInfo.class);

    private int id;
    private int carID;
    private int rentType;
    /**
     * Device clock time in milliseconds, read when the rental was first built from server data.
     */
    private long localRentTime;
    private long rentTime;
    /**
     * Device clock time at which the paid period begins; getTimeToStartPaidPeriod and
     * isRentStarted measure against it.
     */
    private long localStartTime;
    private long timeStart;
    private float tax;
    private String carRegPlate;
    private LatLng carPosition;
    private float price;
    private String brand;
    private String model;

    private float mileage;

    /**
     * Builds a fresh rental from server values: it stamps localRentTime with the current device
     * clock and starts price at 0.
     */
    public RentInfo(int id, int carID, ICarTenant.RentType rentType, long rentTime, long timeStart, float tax, LatLng carPosition,
                    String carRegPlate, String brand, String model, float mileage) {
        this.id = id;
        this.carID = carID;
        this.rentType = convertFromRentType(rentType);
        this.localRentTime = System.currentTimeMillis();
        this.rentTime = rentTime;
        //keep the same offset between rent time and start time on the local clock
        this.localStartTime = this.localRentTime + (timeStart - rentTime);
        this.timeStart = timeStart;
        this.tax = tax;
        setCarPosition(carPosition);
        this.carRegPlate = carRegPlate;
        this.price = 0;
        this.mileage = mileage;
        this.brand = brand;
        this.model = model;
    }
    /**
     * Maps each enum value to codes 1 to 6; any other value logs an error and falls back to 1, the
     * minutes code. A null argument throws NullPointerException in the switch.
     */
    public static int convertFromRentType(ICarTenant.RentType rentType){
        switch (rentType){
            case RENT_TYPE_FOR_MINUTES:
                return 1;
            case RENT_TYPE_FOR_DAY:
                return 2;
            case RENT_TYPE_FOR_MINUTES_RAVON:
                return 3;
            case RENT_TYPE_FOR_DAY_RAVON:
                return 4;
            case RENT_TYPE_FOR_MINUTES2:
                return 5;
            case RENT_TYPE_FOR_DAY2:
                return 6;
            default:
                log.error("wong type{}", rentType);
                return 1;
        }
    }
    /**
     * Inverse of convertFromRentType. Codes outside 1 to 6 are logged and read as
     * RENT_TYPE_FOR_MINUTES.
     */
    public static ICarTenant.RentType convertToRentType(int rentType){
        switch (rentType){
            case 1:
                return ICarTenant.RentType.RENT_TYPE_FOR_MINUTES;
            case 2:
                return ICarTenant.RentType.RENT_TYPE_FOR_DAY;
            case 3:
                return ICarTenant.RentType.RENT_TYPE_FOR_MINUTES_RAVON;
            case 4:
                return ICarTenant.RentType.RENT_TYPE_FOR_DAY_RAVON;
            case 5:
                return ICarTenant.RentType.RENT_TYPE_FOR_MINUTES2;
            case 6:
                return ICarTenant.RentType.RENT_TYPE_FOR_DAY2;
            default:
                log.error("unknown rentType:{}", rentType);
                return ICarTenant.RentType.RENT_TYPE_FOR_MINUTES;
        }
    }

    /**
     * Restores every field as given, including local times and price, with no clock read; only the
     * position still goes through setCarPosition, so null becomes the default.
     */
    public RentInfo(int id, int carID, int rentType, long localRentTime, long rentTime, long localStartTime, long timeStart, float tax, LatLng carPosition, String carRegPlate, float price,
                    String brand, String model, float mileage) {
        this.id = id;
        this.carID = carID;
        this.rentType = rentType;
        this.localRentTime = localRentTime;
        this.rentTime = rentTime;
        this.localStartTime = localStartTime;
        this.timeStart = timeStart;
        this.tax = tax;
        setCarPosition(carPosition);
        this.carRegPlate = carRegPlate;
        this.price = price;
        this.mileage = mileage;
        this.brand = brand;
        this.model = model;
    }

    /**
     * Android uses this to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<RentInfo> CREATOR = new Creator<RentInfo>() {
        @Override
        public RentInfo createFromParcel(Parcel inl) {
            return new RentInfo(inl);
        }

        @Override
        public RentInfo[] newArray(int size) {
            return new RentInfo[size];
        }
    };
    /**
     * Reads fields in exactly the order writeToParcel writes them; moving one read on either side
     * shifts every later value.
     */
    private RentInfo(Parcel inl){
        this.id = inl.readInt();
        this.carID = inl.readInt();
        this.rentType = inl.readInt();
        this.localRentTime = inl.readLong();
        this.rentTime = inl.readLong();
        this.localStartTime = inl.readLong();
        this.timeStart = inl.readLong();
        this.tax = inl.readFloat();
        this.carRegPlate = inl.readString();
        // Java evaluates arguments left to right, so the first double is latitude and the second
        // longitude, matching the write order.
        this.carPosition = new LatLng(inl.readDouble(), inl.readDouble());
        this.price = inl.readFloat();
        this.brand = inl.readString();
        this.model = inl.readString();
        this.mileage = inl.readFloat();
    }

    /**
     * Replaces the derived start time, which moves the results of getTimeToStartPaidPeriod and
     * isRentStarted.
     */
    public void changeLocalStartTime(long localStartTime){
        this.localStartTime = localStartTime;
    }

    public boolean isRentStarted(){
        // True once the device clock reaches localStartTime, including the exact moment they are
        // equal.
        return  getTimeToStartPaidPeriod() <= 0;
    }
    public String getCarRegPlate() {
        return carRegPlate;
    }
    public long getTimeToStartPaidPeriod(){
        // Positive while waiting and negative after the start; e.g. localStartTime 65000 at device
        // time 20000 gives 45000.
        return localStartTime - System.currentTimeMillis();
    }

    public int getId() {
        return id;
    }

    public int getCarID() {
        return carID;
    }

    /**
     * Returns the enum for the stored code; unknown codes come back as RENT_TYPE_FOR_MINUTES.
     */
    public ICarTenant.RentType getRentType() {
        return convertToRentType(rentType);
    }

    public long getRentTime() {
        return rentTime;
    }

    public long getTimeStart() {
        return timeStart;
    }

    public float getTax() {
        return tax;
    }

    public long getLocalRentTime() {
        return localRentTime;
    }

    public long getLocalStartTime() {
        return localStartTime;
    }

    public LatLng getCarPosition() {
        return carPosition;
    }


    @Override
    public String toString() {
        return "RentInfo{" +
                "id=" + id +
                ", carID=" + carID +
                ", localRentTime=" + localRentTime +
                ", rentTime=" + rentTime +
                ", localStartTime=" + localStartTime +
                ", timeStart=" + timeStart +
                ", tax=" + tax +
                ", carRegPlate='" + carRegPlate + '\'' +
                ", carPosition=" + carPosition +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because the written fields are only primitives and strings, with no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeInt(this.id);
        out.writeInt(this.carID);
        out.writeInt(this.rentType);
        out.writeLong(this.localRentTime);
        out.writeLong(this.rentTime);
        out.writeLong(this.localStartTime);
        out.writeLong(this.timeStart);
        out.writeFloat(this.tax);
        out.writeString(this.carRegPlate);
        // carPosition cannot be null here: both constructors that take a position pass it through
        // setCarPosition, and the Parcel constructor always builds a LatLng.
        out.writeDouble(this.carPosition.latitude);
        out.writeDouble(this.carPosition.longitude);
        out.writeFloat(this.price);
        out.writeString(brand);
        out.writeString(model);
        out.writeFloat(mileage);
    }

    public float getPrice() {
        return price;
    }

    public float getMileage() {
        return mileage;
    }

    public void setMileage(float mileage) {
        this.mileage = mileage;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    /**
     * A null position is replaced with fixed default coordinates, so getCarPosition and
     * writeToParcel never see null.
     */
    public void setCarPosition(LatLng carPosition) {
        if(carPosition == null){
            this.carPosition = new LatLng(55.756292343139734, 37.614318847656250);
        }else {
            this.carPosition = carPosition;
        }
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }
}
