/*
 * Wraps analytics reporting: each method sends one fixed event name with a Bundle to
 * WeldebexMainActivity.logEvent and then writes a debug line. Most events carry an empty bundle;
 * only the purchase event fills it. Callers invoke the matching method at each step of account
 * creation, photo upload and car rental.
 */
package club.weldebex.utils;

import android.os.Bundle;

import club.weldebex.ui.activities.WeldebexMainActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogEvent {
    private static final Logger log = LoggerFactory.getLogger(LogEvent.class);

    private LogEvent() { }

    public static void openApp() {
        Bundle params = new Bundle();
        WeldebexMainActivity.logEvent("app_open", params);
        log.debug("openApp");
    }

    public static void createAccount() {
        Bundle params = new Bundle();
        WeldebexMainActivity.logEvent("weldebex_create", params);
        log.debug("createAccount");
    }

    public static void sendCode() {
        Bundle params = new Bundle();
        WeldebexMainActivity.logEvent("weldebex_code", params);
        log.debug("sendCode");
    }

    /**
     * Shares the event name "weldebex_confirm" with confirmRegistration, so both are reported as
     * the same event.
     */
    public static void sendConfirm() {
        Bundle params = new Bundle();
        WeldebexMainActivity.logEvent("weldebex_confirm", params);
        log.debug("sendConfirm");
    }

    public static void makePhoto(int stageId) {
        Bundle params = new Bundle();
        // The stage id becomes part of the name, so each stage is a separate event; for example,
        // stage 2 is sent as "weldebex_photo_2".
        WeldebexMainActivity.logEvent("weldebex_photo_" + stageId, params);
        log.debug("makePhoto{}", stageId);
    }

    public static void photoSent() {
        Bundle params = new Bundle();
        WeldebexMainActivity.logEvent("weldebex_photo_sent", params);
        log.debug("photoSent");
    }

    public static void photoFailed() {
        Bundle params = new Bundle();
        WeldebexMainActivity.logEvent("weldebex_photo_failed", params);
        log.debug("photoFailed");
    }

    public static void confirmRegistration() {
        Bundle params = new Bundle();
        WeldebexMainActivity.logEvent("weldebex_confirm", params);
        log.debug("confirmReristration");
    }

    public static void rejectRegistration() {
        Bundle params = new Bundle();
        WeldebexMainActivity.logEvent("weldebex_reject", params);
        log.debug("confirmReristration");
    }

    public static void getCarInfo() {
        Bundle params = new Bundle();
        WeldebexMainActivity.logEvent("weldebex_car_info", params);
        log.debug("getCarInfo");
    }

    public static void rentCar() {
        Bundle params = new Bundle();
        WeldebexMainActivity.logEvent("weldebex_car_rent", params);
        log.debug("rentCar");
    }

    public static void releaseCar() {
        Bundle params = new Bundle();
        WeldebexMainActivity.logEvent("weldebex_car_release", params);
        log.debug("releaseCar");
    }

    /**
     * Sends the cost as a string, so 250.0 becomes "250.0", with the currency fixed to RUB under
     * the ecommerce_purchase event name.
     */
    public static void paidRent(double cost) {
        Bundle params = new Bundle();
        params.putString("value", String.valueOf(cost));
        params.putString("currency", "RUB");
        WeldebexMainActivity.logEvent("ecommerce_purchase", params);
        log.debug("paidRent");
    }
}
