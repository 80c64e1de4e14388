/*
 * Turns a server reply to a rent-car request into one value object and maps numeric error codes to
 * user-facing title and description pairs. The create method removes all whitespace, drops the
 * prefix, splits the rest on commas and picks one of two private constructors from the first
 * token. The success constructor fills in the rental fields. The error constructor stores the
 * code, the text and any trailing params, then reads code-specific fields from those params. A
 * static table filled once at class load backs getErrorDescription, which builds a generic
 * description for codes not in the table.
 */
package club.weldebex.tcp.parser.data;

import club.weldebex.service.car.listeners.RentCarProcessListener;
import club.weldebex.v2.utils.ErrorDescription;

import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * serverObject for following messages:
 * $RentCar:OK,<carID>,<rentID>,<rentTime>,<timeStart>,<tax>,<lng>,<lat>,<regPlate>,[<brand>],[<model>]
 * $RentCar:Error,<errorCode>,<errorString>,<params>,...
 *
 */
public class RentCarServerObject implements ITCPServerObject {

    /**
     * create assumes the reply starts with this prefix and skips exactly its length, so the prefix
     * text itself is never checked.
     */
    public static final String SERVER_PREFIX = "$RentCar:";
    private static final Logger log = LoggerFactory.getLogger( RentCarServerObject.class );

    public static final int ERROR_CODE_INTERNAL_SERVER_ERROR = 500;
    // Неверный ID автомобиля (машины нет или не доступна).
    public static final int ERROR_CODE_BAD_CAR_ID = 101;
    // Машина уже арендована.
    public static final int ERROR_CODE_CAR_ALREADY_RENTED = 102;
    public static final int ERROR_CODE_ANOTHER_CAR_WAS_RENTED = 103;
    // Недостаточно средств на счету.
    public static final int ERROR_CODE_NO_FUNDS = 104;
    // Нет связи с устройством на автомобиле.
    private static final int ERROR_CODE_NO_COMMUNICATION = 105;
    // Машина уже арендована другим пользователем.
    private static final int ERROR_CODE_CAR_RENTED_BY_ANOTHER_DRIVER = 106;
    private static final int ERROR_CODE_107 = 107;
    // Время отведенное на обработку запроса истекло.
    private static final int ERROR_CODE_TIMEOUT = 108;
    public static final int ERROR_CODE_WARNING_WAIT_RESPONSE = 200;
    private static final int ERROR_CODE_WRONG_GEO_DATA = 110;
    private static final int ERROR_CODE_TEMPORARY_LOCKED = 111;
    // Срок действия водительских прав истек.
    private static final int ERROR_CODE_LICENSE_EXPIRED = 112;
    public static final int ERROR_CODE_BUSY = 501;
    // Нет привязанных карт
    public static final int ERROR_CODE_NO_BINDED_CARDS = 50;
    // Невозможно установить соединение с сервером.
    private static final int ERROR_CODE_NO_CONNECTION = 300;
    /**
     * Russian UI strings shared by several table entries: a generic title, a "car unavailable"
     * title, a "try later" hint and a "pick another car" hint.
     */
    private static final String DEFAULT_ERROR_TITLE = "Произошла ошибка";
    private static final String ERROR_TITLE_NOT_AVAILABLE = "Автомобиль недоступен";
    private static final String DEFAULT_ERROR_TRYLATER = "Попробуйте позже";
    private static final String DEFAULT_ERROR_OTHERCAR = "Выберите другой автомобиль";


    /**
     * Filled only in the static block below and read only by getErrorDescription, so it does not
     * change after class load.
     */
    private static Map<Integer, ErrorDescription> errorDescriptions;
    static {
        errorDescriptions = new HashMap<>();
        addCode(ERROR_CODE_LICENSE_EXPIRED, DEFAULT_ERROR_TITLE, "Cрок действия водительских прав истек");
        addCode(ERROR_CODE_INTERNAL_SERVER_ERROR, DEFAULT_ERROR_TITLE, DEFAULT_ERROR_TRYLATER);
        addCode(ERROR_CODE_BAD_CAR_ID, ERROR_TITLE_NOT_AVAILABLE, DEFAULT_ERROR_OTHERCAR);
        addCode(ERROR_CODE_CAR_ALREADY_RENTED, DEFAULT_ERROR_TITLE, "Машина уже Вами арендована");
        addCode(ERROR_CODE_NO_FUNDS, "Недостаточно средств", "Пополните баланс");
        addCode(ERROR_CODE_NO_COMMUNICATION, ERROR_TITLE_NOT_AVAILABLE, DEFAULT_ERROR_OTHERCAR);
        addCode(ERROR_CODE_CAR_RENTED_BY_ANOTHER_DRIVER, ERROR_TITLE_NOT_AVAILABLE, DEFAULT_ERROR_OTHERCAR);
        addCode(ERROR_CODE_107, ERROR_TITLE_NOT_AVAILABLE, DEFAULT_ERROR_OTHERCAR);
        addCode(ERROR_CODE_TIMEOUT, DEFAULT_ERROR_TITLE, DEFAULT_ERROR_TRYLATER);
        addCode(ERROR_CODE_WRONG_GEO_DATA, DEFAULT_ERROR_TITLE, "В этой зоне нельзя начать аренду");
        addCode(ERROR_CODE_TEMPORARY_LOCKED, "Временная блокировка", "Более трёх подряд отмен бронирования в сутки");
        addCode(ERROR_CODE_NO_CONNECTION, DEFAULT_ERROR_TITLE, DEFAULT_ERROR_TRYLATER);
        addCode(ERROR_CODE_NO_CONNECTION, DEFAULT_ERROR_TITLE, DEFAULT_ERROR_TRYLATER);
        // These keys come from the listener's own rent-flow codes, so client-side failures resolve
        // through the same table; a key equal to an earlier one replaces that entry, since
        // HashMap.put overwrites.
        addCode(RentCarProcessListener.RENT_CAR_ERROR_CODE_HAS_RENTED_CAR, DEFAULT_ERROR_TITLE, DEFAULT_ERROR_TRYLATER);
        addCode(RentCarProcessListener.RENT_CAR_ERROR_CODE_TIMEOUT_REACHED, DEFAULT_ERROR_TITLE, DEFAULT_ERROR_TRYLATER);
        addCode(RentCarProcessListener.RENT_CAR_ERROR_CAR_INFO_ERROR, DEFAULT_ERROR_TITLE, DEFAULT_ERROR_TRYLATER);
        addCode(ERROR_CODE_NO_BINDED_CARDS, DEFAULT_ERROR_TITLE, "Необходимо привязать карту");
    }



    /**
     * Wraps the pair in an ErrorDescription that also carries its own code, so the returned object
     * is self-contained.
     */
    private static void addCode(int errorcode, String title, String description) {
        errorDescriptions.put(errorcode, new ErrorDescription(errorcode, title, description));
    }

    /**
     * Unknown codes still yield a usable object: the code is kept and paired with the generic
     * title and "try later" hint, and the miss is only logged at debug level.
     */
    public static ErrorDescription getErrorDescription(int errorcode) {
        if (errorDescriptions.containsKey(errorcode)) {
            return Collections.unmodifiableMap(errorDescriptions).get(errorcode);
        } else {
            log.debug("not found for code:{}", errorcode);
            return new ErrorDescription(errorcode, DEFAULT_ERROR_TITLE, DEFAULT_ERROR_TRYLATER);
        }
    }

    /**
     * One object holds both shapes of reply; fields for the other shape stay at their Java
     * defaults (0 or null), so callers must check isAnswerOK first.
     */
    private boolean answerOK;
    private int carID; // OK or Error
    // Error:
    private int errorCode;
    private String errorString;
    private String[] paramsError;
    // OK:
    private int rentID;
    private long rentTime;
    private long timeStart;
    private float tax;
    private double lng;
    private double lat;
    private String regPlate;
    private String brand;
    private String model;
    /**
     * Neither constructor assigns this, so getMileage returns 0.0.
     */
    private float mileage;

    public static RentCarServerObject create(String serverResponse){
        log.debug(serverResponse);
        // Removes every whitespace character, including any inside plate, brand, model and error
        // text, before splitting.
        String string = serverResponse.replaceAll("\\s+","");
        // For example, "$RentCar:OK,7,42,3600,1500,2.5,37.6,55.7,A1" becomes
        // ["OK","7","42","3600","1500","2.5","37.6","55.7","A1"].
        String[] substr = string.substring(SERVER_PREFIX.length()).split(",");
        try {
            switch (substr[0]) {
                case "OK":
                    // Field order follows the OK message: index 6 is longitude and index 7 is
                    // latitude. With only 9 tokens, brand and model fall back to fixed default
                    // strings, and indexes 9 and 10 are each read only when present.
                    return new RentCarServerObject(Integer.valueOf(substr[1]), Integer.valueOf(substr[2]),
                            Long.valueOf(substr[3]), Long.valueOf(substr[4]), Float.valueOf(substr[5]),
                            Double.valueOf(substr[6]), Double.valueOf(substr[7]), substr[8],
                            substr.length > 9 ? substr[9] : "Hyundai", substr.length > 10 ? substr[10] : "Solaris");
                // "$RentCar:Error,103,msg,7,3600,1500" gives code 103, text "msg" and params
                // ["7","3600","1500"]; with no tokens after the text, params is null.
                case "Error":
                    return new RentCarServerObject(Integer.valueOf(substr[1]), substr[2], substr.length > 3 ?
                            Arrays.copyOfRange(substr, 3, substr.length) : null);
                default:
                    log.debug("unknown params:" + substr[0]);
                    return null;
            }
        } catch (Exception e) {
            log.error("", e);
            return null;
        }
    }

    private RentCarServerObject(int carID, int rentID, long rentTime, long timeStart, float tax, double lng, double lat, String regPlate, String brand, String model){
        this.answerOK = true;
        this.carID = carID;
        this.rentID = rentID;
        this.rentTime = rentTime;
        this.timeStart = timeStart;
        this.tax = tax;
        this.lng = lng;
        this.lat = lat;
        this.regPlate = regPlate;
        this.brand = brand;
        this.model = model;
    }

    /**
     * Always returns an object even when the params cannot be read: fields set before a failure
     * keep their values and the rest stay at their defaults.
     */
    private RentCarServerObject(int errorCode, String errorString, String[] paramsError){
        this.answerOK = false;
        this.errorCode = errorCode;
        this.errorString = errorString;
        this.paramsError = paramsError;
        log.debug("RentCarServerObject: {}{}{}", this.errorCode, this.errorString, this.paramsError);
        try {
            // Each case reads params by position for its code. Codes 500, 105, 107, 501 and any
            // unlisted code keep only the code and text.
            switch(errorCode) {
                case(ERROR_CODE_INTERNAL_SERVER_ERROR):
                    break;
                case(ERROR_CODE_BAD_CAR_ID):
                    this.carID = Integer.valueOf(paramsError[0]);
                    break;
                case(ERROR_CODE_CAR_ALREADY_RENTED):
                    this.carID = Integer.valueOf(paramsError[0]);
                    this.rentTime = Long.valueOf(paramsError[1]);
                    this.timeStart = Long.valueOf(paramsError[2]);
                    break;
                // From the example above, code 103 gives carID 7, rentTime 3600 and timeStart
                // 1500.
                case(ERROR_CODE_ANOTHER_CAR_WAS_RENTED):
                    this.carID = Integer.valueOf(paramsError[0]);
                    this.rentTime = Long.valueOf(paramsError[1]);
                    this.timeStart = Long.valueOf(paramsError[2]);
                    break;
                case(ERROR_CODE_NO_FUNDS):
                    this.tax = Float.valueOf(paramsError[0]);
                    break;
                case(ERROR_CODE_NO_COMMUNICATION):
                    break;
                case(ERROR_CODE_CAR_RENTED_BY_ANOTHER_DRIVER):
                    this.carID = Integer.valueOf(paramsError[0]);
                    this.rentTime = Long.valueOf(paramsError[1]);
                    this.timeStart = Long.valueOf(paramsError[2]);
                    break;
                case(ERROR_CODE_107):
                    break;
                case(ERROR_CODE_TIMEOUT):
                    this.carID = Integer.valueOf(paramsError[0]);
                    break;
                case(ERROR_CODE_BUSY):
                    break;
                // This code is handled as an error reply, so answerOK is false even though it
                // carries rental data: car, rent ID, rent time and tax.
                case(ERROR_CODE_WARNING_WAIT_RESPONSE):
                    this.carID = Integer.valueOf(paramsError[0]);
                    this.rentID = Integer.valueOf(paramsError[1]);
                    this.rentTime = Long.valueOf(paramsError[2]);
                    this.tax = Float.valueOf(paramsError[3]);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            log.error("", e);
        }
    }

    public boolean isAnswerOK() {
        return answerOK;
    }

    public int getCarID() {
        return carID;
    }

    public int getRentID() {
        return rentID;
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

    public int getErrorCode() {
        return errorCode;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public float getMileage() {
        return mileage;
    }

    @Override
    public TCPServerObjectType getType() {
        return TCPServerObjectType.RENT_CAR_ANSWER;
    }

    /**
     * LatLng takes latitude first, so the stored fields are passed in the reverse of their order
     * in the message.
     */
    public LatLng getCarPosition() {
        return new LatLng(lat, lng);
    }

    public String getRegPlate() {
        return regPlate;
    }

    /**
     * Leaves out brand, model, error text and params.
     */
    @Override
    public String toString() {
        return "RentCarServerObject{" +
                "answerOK=" + answerOK +
                ", carID=" + carID +
                ", rentID=" + rentID +
                ", rentTime=" + rentTime +
                ", timeStart=" + timeStart +
                ", tax=" + tax +
                ", lat=" + lat +
                ", lng=" + lng +
                ", regPlate='" + regPlate + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }
}
