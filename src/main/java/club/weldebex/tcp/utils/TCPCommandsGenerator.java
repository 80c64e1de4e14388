/*
 * Builds the payment-status request line sent to the server, e.g. "$GetPaymentInfo 42\r\n".
 */
package club.weldebex.tcp.utils;

public class TCPCommandsGenerator {

    public static String generateRequestPaymentsStatusMessage(String carId) {
        return "$GetPaymentInfo " + carId + "\r\n";
    }

}
