/*
 * Holds a parsed payment-info reply from the server: an error code, a payment status code and a
 * sum, with named constants for the known codes. create strips all whitespace, drops the prefix
 * and reads three comma fields by position, returning null if any field is missing or malformed.
 * isPaymentsSuccess combines the two codes into one yes-or-no answer. The setters let callers
 * change the values afterwards.
 */
package club.weldebex.tcp.parser.data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PaymentStatus implements ITCPServerObject {
    public static final String SERVER_PREFIX = "$GetPaymentInfo:";
    public static final int ERROR_CODE_OK = 0;
    public static final int ERROR_CODE_DETAIL_ERROR = 2;
    public static final int ERROR_CODE_ACCESS_DENIED = 5;
    public static final int ERROR_CODE_WRONG_ORDER_ID = 6;
    public static final int ERROR_CODE_INTERNAL_ERROR = 7;

    public static final int STATUS_CODE_NOT_PAY = 0;
    public static final int STATUS_CODE_HOLDED = 1;
    public static final int STATUS_CODE_AUTHORIZED = 2;
    public static final int STATUS_CODE_AUTHORIZATION_CANCELLED = 3;
    public static final int STATUS_CODE_OPERATION_RETURNED = 4;
    public static final int STATUS_CODE_ACS_AUTHORIZATION = 5;
    public static final int STATUS_CODE_ACS_AUTHORIZATION_CANCELLED = 6;


    private static final Logger log = LoggerFactory.getLogger(PaymentStatus.class);

    /**
     * Compared against the ERROR_CODE_ constants, but any parsed value is stored as given.
     */
    private int errorCode;
    private int status;
    private float sum;

    public static PaymentStatus create(String s)
    {
        // Whitespace is stripped before the prefix is cut, so "$GetPaymentInfo: 0, 2, 150.5"
        // becomes "0,2,150.5".
        String s1 = s.replaceAll("\\s+","").substring(SERVER_PREFIX.length());

        String ss[] = s1.split(",");
        try {
            // The field order is error code, status, sum, and any extra fields are ignored.
            return new PaymentStatus(Integer.valueOf(ss[0]),Integer.valueOf(ss[1]),Float.valueOf(ss[2]));
        }
        catch (Exception e)
        {
            log.error("{}",e);
        }
        return null;
    }


    private PaymentStatus(int errorCode, int status, float sum)
    {
        this.errorCode = errorCode;
        this.status = status;
        this.sum = sum;
    }

    /**
     * True only when the error code is 0 and the status is 2 (authorized). A held payment with
     * status 1 returns false.
     */
    public boolean isPaymentsSuccess()
    {
        return (this.getErrorCode() == ERROR_CODE_OK) && (this.getStatus() == STATUS_CODE_AUTHORIZED);
    }

    @Override
    public String toString() {
        return "PaymentStatus{" +
                "errorCode=" + errorCode +
                ", status=" + status +
                ", sum=" + sum +
                '}';
    }

    @Override
    public TCPServerObjectType getType() {
        return TCPServerObjectType.PAYMENT_STATUS;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public float getSum() {
        return sum;
    }

    public void setSum(float sum) {
        this.sum = sum;
    }
}
