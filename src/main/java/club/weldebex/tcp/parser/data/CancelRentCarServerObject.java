/*
 * Parses the server's reply to ending a rent into a result object, and holds the table of
 * user-facing descriptions keyed by error code. create strips whitespace, drops the prefix and
 * splits on commas, then picks one of two private constructors by the first token. The success
 * constructor fills the rent figures. The error constructor stores the code, the text and the
 * trailing values, then hands them to processError, which fills whichever numeric fields that
 * code's layout carries. A parse failure in create yields null, and fields that nothing set stay
 * at zero.
 */
package club.weldebex.tcp.parser.data;

import club.weldebex.v2.utils.ErrorDescription;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CancelRentCarServerObject implements ITCPServerObject {

    private static final Logger log = LoggerFactory.getLogger(CancelRentCarServerObject.class);

    public static final int ERROR_CODE_BUSY = 501;
    public static final int ERROR_CODE_CAR_RENTED_BY_ANOTHER_DRIVER = 106;
    public static final int ERROR_CODE_CAR_NOT_RENTED = 107;
    public static final int ERROR_CODE_NO_COMMUNICATION = 105;
    public static final int ERROR_CODE_ANOTHER_CAR_WAS_RENTED = 103;
    public static final int ERROR_CODE_CAR_ALREADY_RENTED = 102;
    public static final int ERROR_CODE_NO_FUNDS = 104;
    public static final int ERROR_CODE_WRONG_GEO_DATA = 110;
    public static final int ERROR_CODE_INTERNAL_SERVER_ERROR = 500;
    public static final int ERROR_CODE_BAD_CAR_ID = 101;
    public static final int ERROR_CODE_TIMEOUT = 108;
    public static final int ERROR_CODE_NO_RENT = 109;
    public static final int ERROR_CODE_ENGINE_RUN = 203;
    public static final int ERROR_CODE_DOOR_OPENED = 204;
    public static final int ERROR_CODE_COWL_OPENED = 205;
    public static final int ERROR_CODE_TRUNK_OPENED = 206;
    public static final int ERROR_CODE_NO_DOCUMENTS = 215;
    public static final int ERROR_CODE_NO_CONNECTION = 300;
    public static final int ERROR_CODE_WARNING_WAIT_RESPONSE = 200;
    public static final int ERROR_CODE_217 = 217;

    public static final String SERVER_PREFIX = "$RentCarEnd:";

    private static final String ERROR_HAS_OCCURRED = "Произошла ошибка";

    /**
     * Built once in the static block below and wrapped unmodifiable. ERROR_CODE_BUSY,
     * ERROR_CODE_CAR_NOT_RENTED, ERROR_CODE_NO_RENT and ERROR_CODE_WARNING_WAIT_RESPONSE have no
     * entry, so get returns null for them.
     */
    public static final Map<Integer, ErrorDescription> ERROR_CODES_DESCRIPTIONS;

    static {
        Map<Integer, ErrorDescription> errorCodesDescr = new HashMap<>();
        errorCodesDescr.put(ERROR_CODE_INTERNAL_SERVER_ERROR, new ErrorDescription(ERROR_CODE_INTERNAL_SERVER_ERROR, ERROR_HAS_OCCURRED, "Попробуйте позже"));
        errorCodesDescr.put(ERROR_CODE_BAD_CAR_ID, new ErrorDescription(ERROR_CODE_BAD_CAR_ID, "Автомобиль недоступен", "Выберите другой автомобиль"));
        errorCodesDescr.put(ERROR_CODE_CAR_ALREADY_RENTED, new ErrorDescription(ERROR_CODE_CAR_ALREADY_RENTED, "Произошла ошибка", "Машина уже Вами арендована"));
        errorCodesDescr.put(ERROR_CODE_ANOTHER_CAR_WAS_RENTED, new ErrorDescription(ERROR_CODE_ANOTHER_CAR_WAS_RENTED, "Произошла ошибка", "Вами уже арендована другая машина"));
        errorCodesDescr.put(ERROR_CODE_NO_FUNDS, new ErrorDescription(ERROR_CODE_NO_FUNDS, "Недостаточно средств", "Пополните баланс"));
        errorCodesDescr.put(ERROR_CODE_NO_COMMUNICATION, new ErrorDescription(ERROR_CODE_NO_COMMUNICATION, "Произошла ошибка", "Припаркуйте автомобиль в другом месте"));
        errorCodesDescr.put(ERROR_CODE_CAR_RENTED_BY_ANOTHER_DRIVER, new ErrorDescription(ERROR_CODE_CAR_RENTED_BY_ANOTHER_DRIVER, "Автомобиль недоступен", "Выберите другой автомобиль"));
        errorCodesDescr.put(ERROR_CODE_TIMEOUT, new ErrorDescription(ERROR_CODE_TIMEOUT, ERROR_HAS_OCCURRED, "Попробуйте позже"));
        errorCodesDescr.put(ERROR_CODE_WRONG_GEO_DATA, new ErrorDescription(ERROR_CODE_WRONG_GEO_DATA, "Внимание", "Территория завершения аренды помечена синим цветом"));
        errorCodesDescr.put(ERROR_CODE_ENGINE_RUN, new ErrorDescription(ERROR_CODE_ENGINE_RUN, ERROR_HAS_OCCURRED, "Не выключен двигатель"));
        errorCodesDescr.put(ERROR_CODE_DOOR_OPENED, new ErrorDescription(ERROR_CODE_DOOR_OPENED, ERROR_HAS_OCCURRED, "Открыта дверь"));
        errorCodesDescr.put(ERROR_CODE_COWL_OPENED, new ErrorDescription(ERROR_CODE_COWL_OPENED, ERROR_HAS_OCCURRED, "Открыт капот"));
        errorCodesDescr.put(ERROR_CODE_TRUNK_OPENED, new ErrorDescription(ERROR_CODE_TRUNK_OPENED, ERROR_HAS_OCCURRED, "Открыт багажник"));
        errorCodesDescr.put(ERROR_CODE_NO_DOCUMENTS, new ErrorDescription(ERROR_CODE_NO_DOCUMENTS, ERROR_HAS_OCCURRED, "Нет документов"));
        errorCodesDescr.put(ERROR_CODE_NO_CONNECTION, new ErrorDescription(ERROR_CODE_NO_CONNECTION, ERROR_HAS_OCCURRED, "Попробуйте позже"));
        errorCodesDescr.put(ERROR_CODE_217, new ErrorDescription(ERROR_CODE_217, ERROR_HAS_OCCURRED, "Пожалуйста свяжитесь с диспетчером"));
        ERROR_CODES_DESCRIPTIONS = Collections.unmodifiableMap(errorCodesDescr);
    }

    /**
     * The prefix is removed by length without checking that it matches. Because substring runs
     * before the try, a response shorter than the prefix throws to the caller instead of returning
     * null. Example: "$RentCarEnd: OK,12,345,1000,2000,3000,150.5" splits into OK,12,345,…, giving
     * carID 12, rentID 345, the three times 1000, 2000 and 3000, rentPrice 150.5 and mileage 0.0.
     */
    public static CancelRentCarServerObject create(String response) {
        log.debug(response);
        // Removes every whitespace character, including those inside values, so the error text
        // also arrives compacted.
        String data = response.replaceAll("\\s+", "");
        data = data.substring(SERVER_PREFIX.length());
        String[] reqParams = data.split(",");
        try {
            switch (reqParams[0]) {
                case "OK":

                    float mileage = 0.0f;
                    // Mileage is optional and is parsed only when an eighth token exists;
                    // otherwise 0.0 is kept. Tokens 1 to 6 are mandatory, and a missing one throws
                    // into the catch below.
                    if (reqParams.length > 7) {
                        mileage = Float.valueOf(reqParams[7]);
                    }
                    log.debug("mileage:{}", mileage);
                    return new CancelRentCarServerObject(Integer.valueOf(reqParams[1]), Integer.valueOf(reqParams[2]),
                            Long.valueOf(reqParams[3]), Long.valueOf(reqParams[4]), Long.valueOf(reqParams[5]),
                            Float.valueOf(reqParams[6]), mileage);
                case "Error":
                    // Token 1 is the code, token 2 the text, and everything from index 3 on is
                    // copied as params. With exactly three tokens that copy is an empty array;
                    // with fewer, reading token 2 throws and create returns null.
                    return new CancelRentCarServerObject(Integer.valueOf(reqParams[1]), reqParams[2],
                            Arrays.copyOfRange(reqParams, 3, reqParams.length));
                default:
                    log.debug("unknown params:{}", reqParams[0]);
            }
        } catch (Exception e) {
            log.debug("error:", e);
        }
        // Reached for an unknown first token or after any exception in the branches above.
        return null;
    }

    /**
     * answerOK decides which fields are meaningful: the rent figures for a success, or errorCode
     * and errorString plus whatever processError derived for a failure.
     */
    private boolean answerOK;
    private int errorCode;
    private int carID;
    private int rentID;
    private long startFreePeriodTime;
    private long startPaidPeriodTime;
    private long endRentTime;
    private float rentPrice;
    private float mileage;

    private String errorString;
    private String[] params;

    private CancelRentCarServerObject(int carID, int rentID, long startFreePeriodTime, long startPaidPeriodTime,
                                      long endRentTime, float rentPrice, float mileage) {
        this.answerOK = true;
        this.carID = carID;
        this.rentID = rentID;
        this.startFreePeriodTime = startFreePeriodTime;
        this.startPaidPeriodTime = startPaidPeriodTime;
        this.endRentTime = endRentTime;
        this.rentPrice = rentPrice;
        this.mileage = mileage;
    }


    /**
     * Any exception in processError is logged and swallowed, for example a token past the end of
     * params or a non-numeric value. Fields assigned before the failure keep their values. Reading
     * params[0] on an empty array also throws into this catch.
     */
    private CancelRentCarServerObject(int errorCode, String errorString, String[] params) {
        log.debug("= CancelRentCarServerObject =");
        this.answerOK = false;
        this.errorCode = errorCode;
        this.errorString = errorString;
        this.params = params;
        if (params != null) {
            for (String param : params) {
                log.debug("param={}", param);
            }
            try {
                if (params[0] != null) {
                    processError();
                }
            } catch (Exception e) {
                log.debug("error:", e);
            }
        }
    }

    /**
     * Maps the trailing values to fields by error code, and codes not listed leave every numeric
     * field at zero. A list shorter than the case expects surfaces as an index exception, which
     * the constructor catches. Example: Error,102,text,55,1000,2000 gives carID 55,
     * startFreePeriodTime 1000 and startPaidPeriodTime 2000.
     */
    private void processError() {
        switch (errorCode) {
            case ERROR_CODE_CAR_ALREADY_RENTED:
            case ERROR_CODE_ANOTHER_CAR_WAS_RENTED:
            case ERROR_CODE_CAR_RENTED_BY_ANOTHER_DRIVER:
                carID = Integer.valueOf(params[0]);
                if (params[1] != null) {
                    startFreePeriodTime = Long.valueOf(params[1]);
                }
                if (params[2] != null) {
                    startPaidPeriodTime = Long.valueOf(params[2]);
                }
                break;
            case ERROR_CODE_BAD_CAR_ID:
            case ERROR_CODE_CAR_NOT_RENTED:
            case ERROR_CODE_NO_RENT:
                carID = Integer.valueOf(params[0]);
                break;
            // For this code the single value lands in rentPrice, not carID.
            case ERROR_CODE_NO_FUNDS:
                rentPrice = Float.valueOf(params[0]);
                break;
            case ERROR_CODE_WARNING_WAIT_RESPONSE:
                carID = Integer.valueOf(params[0]);
                if (params[1] != null) {
                    rentID = Integer.valueOf(params[1]);
                }
                if (params[2] != null) {
                    startFreePeriodTime = Long.valueOf(params[2]);
                }
                if (params[3] != null) {
                    rentPrice = Float.valueOf(params[3]);
                }
                break;
            case ERROR_CODE_TIMEOUT:
                carID = Integer.valueOf(params[0]);
                if (params[1] != null) {
                    rentID = Integer.valueOf(params[1]);
                }
                break;
        }
    }

    public boolean isAnswerOK() {
        return answerOK;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public TCPServerObjectType getType() {
        return TCPServerObjectType.CANCEL_RENT_CAR;
    }

    public int getCarID() {
        return carID;
    }

    public int getRentID() {
        return rentID;
    }

    public float getMileage() {
        return mileage;
    }

    public long getStartFreePeriodTime() {
        return startFreePeriodTime;
    }

    public long getStartPaidPeriodTime() {
        return startPaidPeriodTime;
    }

    public long getEndRentTime() {
        return endRentTime;
    }

    public float getRentPrice() {
        return rentPrice;
    }

    @Override
    public String toString() {
        return "CancelRentCarServerObject{" +
                "answerOK=" + answerOK +
                ", errorCode=" + errorCode +
                ", carID=" + carID +
                ", rentID=" + rentID +
                ", startFreePeriodTime=" + startFreePeriodTime +
                ", startPaidPeriodTime=" + startPaidPeriodTime +
                ", endRentTime=" + endRentTime +
                ", rentPrice=" + rentPrice +
                '}';
    }
}
