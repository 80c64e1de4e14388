/*
 * Turns a car-control reply into a result. A success carries a car id and an operation name; a
 * failure carries an operation name, a code, a text and optional extra values. create chooses
 * between the two private constructors by the first token, and any parse failure is logged and
 * yields null.
 */
package club.weldebex.tcp.parser.data;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CarControlServerObject implements ITCPServerObject {

    public static final String SERVER_PREFIX = "$CarControl:";

    private static final Logger log = LoggerFactory.getLogger(CarControlServerObject.class);

    private boolean answerOK;

    private int errorCode;

    private String operationName;

    private int carID;

    private String errorText;
    private String[] params;

    /**
     * Success example: "OK,15,Lock" gives carID 15 and operationName Lock. Any other first token
     * becomes the operation name: "Open,X,204,Doors,a,b" gives errorCode 204, errorText Doors and
     * params [a,b], and token 1 is not read. With four tokens params stays null; with fewer, an
     * index exception leads to null.
     */
    public static CarControlServerObject create(String response) {
        log.debug(response);
        String data = response.replaceAll("\\s+", "");
        data = data.substring(SERVER_PREFIX.length());
        String[] reqParams = data.split(",");
        try {
            switch (reqParams[0]) {
                case "OK":
                    return new CarControlServerObject(Integer.valueOf(reqParams[1]), reqParams[2]);
                default:
                    return new CarControlServerObject(
                            reqParams[0],
                            Integer.valueOf(reqParams[2]),
                            reqParams[3],
                            reqParams.length >= 5 ? Arrays.copyOfRange(reqParams, 4, reqParams.length) : null);
            }
        } catch (Exception e) {
            log.debug("unknown params:{}", reqParams[0]);
            log.error("{}", e);
        }
        return null;
    }

    private CarControlServerObject(int carID, String operationName) {
        this.answerOK = true;
        this.carID = carID;
        this.operationName = operationName;
        log.debug("answerOK:{} carID:{} operationName:{}", answerOK, carID, operationName);
    }

    private CarControlServerObject(String operationName, int errorCode, String errorText, String[] params) {
        this.answerOK = false;
        this.errorCode = errorCode;
        this.errorText = errorText;
        this.operationName = operationName;
        this.params = params;
        log.debug("answerOK:{} operationName:{} errorCode: {} errorText: {} params {}", answerOK, operationName, errorCode, errorText, params);
    }

    public boolean isAnswerOK() {
        return answerOK;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getOperationName() {
        return operationName;
    }

    public int getCarID() {
        return carID;
    }

    @Override
    public TCPServerObjectType getType() {
        return TCPServerObjectType.CAR_CONTROL;
    }
}
