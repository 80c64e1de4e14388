/*
 * Decodes a car-info reply into car, position, rent and price fields. create strips whitespace and
 * removes the prefix. On OK it passes the remaining comma-separated key=value pairs to the pair
 * constructor, which routes each one through setValue and then builds the LatLng position. On
 * Error only the text in token 1 is kept. Keys that are not sent leave their fields at zero or
 * null, and create returns null for an unknown first token or a parse failure.
 */
package club.weldebex.tcp.parser.data;

import club.weldebex.service.car.ICarTenant;
import club.weldebex.service.car.data.RentInfo;

import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CarInfoServerObject implements ITCPServerObject {

    public static final String SERVER_PREFIX = "$GetCarInfo:";

    /**
     * Candidate values for the int returned by getState; the parser stores whatever number arrives
     * without checking it against these.
     */
    public static final int STATE_CODE_FREE = 1;
    public static final int STATE_CODE_RENT_FREE_PERIOD = 2;
    public static final int STATE_CODE_IN_RENT = 3;

    private static final Logger log = LoggerFactory.getLogger(CarInfoServerObject.class);

    private int carID;
    private int trackerID;
    private int state;
    private String brand;
    private String model;
    /**
     * Package-private and used only to build position after every pair has been applied; if lat or
     * lon is absent, that coordinate is 0.0.
     */
    double latitude;
    double longitute;
    private LatLng position;
    private String regPlate;
    private int rentID;
    private int rentType;
    private long timeBooking;
    private long timeStart;

    private float tax;
    private float price;
    private float mileage;

    private boolean answerOK;
    private String errInfo;

    public static CarInfoServerObject create(String response) {
        log.debug(response);
        String data = response.replaceAll("\\s+", "");
        data = data.substring(SERVER_PREFIX.length());
        String[] reqParams = data.split(",");
        try {
            switch (reqParams[0]) {
                case "OK":
                    return new CarInfoServerObject(Arrays.copyOfRange(reqParams, 1, reqParams.length));
                case "Error":
                    return new CarInfoServerObject(reqParams[1]);
                default:
                    log.debug("unknown params:{}", reqParams[0]);
            }
        } catch (Exception e) {
            log.error("{}", e);
        }
        return null;
    }

    private CarInfoServerObject(String errInfo) {
        this.answerOK = false;
        this.errInfo = errInfo;
    }

    /**
     * Each pair is parsed in its own try, so a pair without "=" or with a non-numeric value is
     * logged and skipped while the rest still apply. Only keyValue[1] is used, so text after a
     * second "=" is dropped. Example: OK,id=7,lat=55.7,lon=37.6 gives carID 7 and position (55.7,
     * 37.6).
     */
    private CarInfoServerObject(String[] pairs) {
        this.answerOK = true;
        for (String pair : pairs) {
            try {
                String[] keyValue = pair.split("=");
                setValue(keyValue[0], keyValue[1]);
            } catch (Exception e) {
                log.error("{}", e);
            }
        }
        // Must run after the loop, because lat and lon can arrive in any order.
        this.position = new LatLng(latitude, longitute);
    }

    /**
     * Unknown keys are only logged. String values such as brand and reg_plate have no whitespace
     * left, because create removed it before splitting.
     */
    void setValue(String key, String value) {
        switch (key) {
            case "id":
                carID = Integer.valueOf(value);
                break;
            case "tracker":
                trackerID = Integer.valueOf(value);
                break;
            case "state":
                state = Integer.valueOf(value);
                break;
            case "brand":
                brand = value;
                break;
            case "model":
                model = value;
                break;
            case "lat":
                latitude = Double.valueOf(value);
                break;
            case "lon":
                longitute = Double.valueOf(value);
                break;
            case "tax":
                tax = Float.valueOf(value);
                break;
            case "reg_plate":
                regPlate = value;
                break;
            case "rent_id":
                rentID = Integer.valueOf(value);
                break;
            // The raw number is stored here and converted only when getRentType is called.
            case "tariff_id":
                rentType = Integer.valueOf(value);
                break;
            case "time_booking":
                timeBooking = Long.valueOf(value);
                break;
            case "time_start":
                timeStart = Long.valueOf(value);
                break;
            case "cost":
                price = Float.valueOf(value);
                break;
            case "mileage":
                mileage = Float.valueOf(value);
                break;
            default:
                log.debug("UNDEFINED key={}  value={}", key, value);
        }
    }

    @Override
    public String toString() {
        return "CarInfoServerObject{" +
                "answerOK=" + answerOK +
                ", carID=" + carID +
                ", trackerID=" + trackerID +
                ", state=" + state +
                ", brand='" + brand + '\'' +
                ", model='" + model + '\'' +
                ", position=" + position +
                ", regPlate='" + regPlate + '\'' +
                ", rentID=" + rentID +
                ", timeBooking=" + timeBooking +
                ", timeStart=" + timeStart +
                ", mileage=" + mileage +
                '}';
    }

    public int getCarID() {
        return carID;
    }

    public int getTrackerID() {
        return trackerID;
    }

    public int getState() {
        return state;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getRegPlate() {
        return regPlate;
    }

    public int getRentID() {
        return rentID;
    }

    public ICarTenant.RentType getRentType() {
        return RentInfo.convertToRentType(rentType);
    }

    public long getTimeBooking() {
        return timeBooking;
    }

    public long getTimeStart() {
        return timeStart;
    }

    public boolean isAnswerOK() {
        return answerOK;
    }

    public float getTax() {
        return tax;
    }

    public float getPrice() {
        return price;
    }

    public float getMileage() {
        return mileage;
    }

    @Override
    public TCPServerObjectType getType() {
        return TCPServerObjectType.GET_CAR_INFO_ANSWER;
    }
}
