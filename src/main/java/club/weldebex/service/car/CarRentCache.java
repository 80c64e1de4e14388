/*
 * Static helper that keeps at most one RentInfo as a single JSON string under one key in a private
 * SharedPreferences file. cacheRentInfo writes the string, replacing any earlier one, and
 * getCachedRentInfo parses it back into a new RentInfo. deleteCachedRentInfo removes it. The
 * reader requires the ids, rent type, the four timestamps, tax and position. It fills in defaults
 * for price, mileage, plate, brand and model when they are absent, so a JSON string without those
 * keys still loads.
 */
package club.weldebex.service.car;

import android.content.Context;
import android.content.SharedPreferences;

import club.weldebex.service.car.data.RentInfo;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CarRentCache {
    private static final Logger log = LoggerFactory.getLogger(CarRentCache.class);

    /**
     * Single preference key holding the whole JSON string; every cacheRentInfo call overwrites it,
     * so only one rent can be cached.
     */
    private static final String SETTINGS_NAME_RENT_INFO = "SETTINGS_NAME_RENT_INFO";
    // FIELD NAMES for JSON object when cache rent info
    private static final String JSON_TAG_RENT_ID = "rent_id";
    private static final String JSON_TAG_RENT_TYPE = "rent_type";
    private static final String JSON_TAG_CAR_ID = "car_id";
    private static final String JSON_TAG_LOCAL_START_RENT_TIME = "local_start_rent_time";
    private static final String JSON_TAG_SERVER_START_RENT_TIME = "server_start_rent_time";
    private static final String JSON_TAG_LOCAL_START_PAID_PERIOD_TIME = "local_start_paid_period_time";
    private static final String JSON_TAG_SERVER_START_PAID_PERIOD_TIME = "server_start_paid_period_time";
    private static final String JSON_TAG_TAX = "tax";
    private static final String JSON_TAG_CAR_POSITION_LAT = "lat";
    private static final String JSON_TAG_CAR_POSITION_LNG = "lng";
    private static final String JSON_TAG_CAR_CAR_REG_PLATE = "regPlate";
    private static final String JSON_TAG_PRICE = "price";
    /**
     * The key is spelled "milage", and the reader looks for the same string; renaming it on one
     * side only would make saved entries read back with mileage 0.
     */
    private static final String JSON_TAG_MILAGE = "milage";
    private static final String JSON_TAG_BRAND = "brand";
    private static final String JSON_TAG_MODEL = "model";

    /**
     * Name of the preferences file; all three public methods must open the same file, or they
     * would not see each other's data.
     */
    private static final String CAR_RENT_CACHE_FILE_NAME = "CAR_RENT_CACHE_FILE_NAME";

    /**
     * Throws so the class cannot be instantiated, even through reflection.
     */
    private CarRentCache() {
        throw new IllegalStateException("Utils only");
    }

    /**
     * Returns null in two cases: when nothing is stored, and when a required key is missing or has
     * the wrong type. In the second case the JSONException is logged, and the bad string stays
     * stored, so every later call fails the same way until the entry is overwritten or deleted.
     */
    public static RentInfo getCachedRentInfo(Context context) {
        log.debug("getCachedRentInfo()");
        SharedPreferences sp = context.getSharedPreferences(CAR_RENT_CACHE_FILE_NAME, Context.MODE_PRIVATE);
        if (sp.contains(SETTINGS_NAME_RENT_INFO)) {
            try {
                JSONObject rentInfoJSON = new JSONObject(sp.getString(SETTINGS_NAME_RENT_INFO, ""));
                log.debug(" read rentInfoJSON=" + rentInfoJSON.toString());
                int rentId = rentInfoJSON.getInt(JSON_TAG_RENT_ID);
                // The rent type is read as the int that cacheRentInfo wrote through
                // RentInfo.convertFromRentType, and it goes to the constructor unchanged.
                int rentType = rentInfoJSON.getInt(JSON_TAG_RENT_TYPE);
                int carId = rentInfoJSON.getInt(JSON_TAG_CAR_ID);
                long localStartRentTime = rentInfoJSON.getLong(JSON_TAG_LOCAL_START_RENT_TIME);
                long serverStartRentTime = rentInfoJSON.getLong(JSON_TAG_SERVER_START_RENT_TIME);
                long localStartPaidPeriodTime = rentInfoJSON.getLong(JSON_TAG_LOCAL_START_PAID_PERIOD_TIME);
                long serverStartPaidPeriodTime = rentInfoJSON.getLong(JSON_TAG_SERVER_START_PAID_PERIOD_TIME);
                final float tax = (float) rentInfoJSON.getDouble(JSON_TAG_TAX);
                final double carPositionLat = rentInfoJSON.getDouble(JSON_TAG_CAR_POSITION_LAT);
                final double carPositionLng = rentInfoJSON.getDouble(JSON_TAG_CAR_POSITION_LNG);
                final LatLng carPosition = new LatLng(carPositionLat, carPositionLng);

                // These optional keys go through helpers that check has() first: a missing key
                // gives 0 or null, but a value of the wrong type still throws and ends in the null
                // return below.
                float price = parsePrice(rentInfoJSON);
                float mileage = parseMileage(rentInfoJSON);
                String carRegPlate = parseCarRegPlate(rentInfoJSON);
                // When the brand or model key is absent, these fixed strings are used instead;
                // cacheRentInfo drops a key whose value is null, so a null brand or model comes
                // back as these defaults.
                String brand = "Hyundai";
                if (rentInfoJSON.has(JSON_TAG_BRAND)) {
                    brand = rentInfoJSON.getString(JSON_TAG_BRAND);
                }
                String model = "Solaris";
                if (rentInfoJSON.has(JSON_TAG_MODEL)) {
                    model = rentInfoJSON.getString(JSON_TAG_MODEL);
                }

                log.debug("rentInfoJSON=" + rentInfoJSON.toString());

                // The constructor takes carId before rentType, unlike the order the values are
                // read in, so keep the arguments aligned with RentInfo's parameter order.
                final RentInfo rentInfo = new RentInfo(rentId,
                        carId,
                        rentType,
                        localStartRentTime,
                        serverStartRentTime,
                        localStartPaidPeriodTime,
                        serverStartPaidPeriodTime,
                        tax,
                        carPosition,
                        carRegPlate,
                        price,
                        brand,
                        model,
                        mileage);
                log.debug("RentInfo=" + rentInfo.toString());
                return rentInfo;
            } catch (JSONException e) {
                log.error("", e);
            }
        } else {
            log.debug("NOT SAVED");
        }
        return null;
    }

    private static float parsePrice(JSONObject rentInfoJSON) throws JSONException {
        float price = 0;
        if (rentInfoJSON.has(JSON_TAG_PRICE)) {
            price = (float) rentInfoJSON.getDouble(JSON_TAG_PRICE);
        }
        return price;
    }

    private static float parseMileage(JSONObject rentInfoJSON) throws JSONException {
        float mileage = 0;
        if (rentInfoJSON.has(JSON_TAG_MILAGE)) {
            mileage = (float) rentInfoJSON.getDouble(JSON_TAG_MILAGE);
        }
        return mileage;
    }

    /**
     * The has() check matters because Android's JSONObject.put drops the key when the value is
     * null; a null plate therefore comes back as null, and getString is never called on a missing
     * key.
     */
    private static String parseCarRegPlate(JSONObject rentInfoJSON) throws JSONException {
        String carRegPlate = null;
        if (rentInfoJSON.has(JSON_TAG_CAR_CAR_REG_PLATE)) {
            carRegPlate = rentInfoJSON.getString(JSON_TAG_CAR_CAR_REG_PLATE);
        } else {
            log.debug("carRegPlate = null");
        }
        return carRegPlate;
    }

    /**
     * rentInfo and its car position must not be null; a NullPointerException is not caught here. A
     * JSONException, which put throws for a NaN or infinite number, is logged and nothing is
     * written.
     */
    public static void cacheRentInfo(RentInfo rentInfo, Context context) {
        log.debug("cacheRentInfo()");
        log.debug("save rentInfo=" + rentInfo.toString());
        try {
            JSONObject rentInfoJSON = new JSONObject();
            rentInfoJSON.put(JSON_TAG_RENT_ID, rentInfo.getId());
            // The enum is stored as an int, so reading it back depends on RentInfo's mapping
            // between ints and RentType.
            rentInfoJSON.put(JSON_TAG_RENT_TYPE, RentInfo.convertFromRentType(rentInfo.getRentType()));
            rentInfoJSON.put(JSON_TAG_CAR_ID, rentInfo.getCarID());
            rentInfoJSON.put(JSON_TAG_LOCAL_START_RENT_TIME, rentInfo.getLocalRentTime());
            rentInfoJSON.put(JSON_TAG_SERVER_START_RENT_TIME, rentInfo.getRentTime());
            rentInfoJSON.put(JSON_TAG_LOCAL_START_PAID_PERIOD_TIME, rentInfo.getLocalStartTime());
            rentInfoJSON.put(JSON_TAG_SERVER_START_PAID_PERIOD_TIME, rentInfo.getTimeStart());
            rentInfoJSON.put(JSON_TAG_TAX, rentInfo.getTax());
            rentInfoJSON.put(JSON_TAG_CAR_POSITION_LAT, rentInfo.getCarPosition().latitude);
            rentInfoJSON.put(JSON_TAG_CAR_POSITION_LNG, rentInfo.getCarPosition().longitude);
            rentInfoJSON.put(JSON_TAG_CAR_CAR_REG_PLATE, rentInfo.getCarRegPlate());
            rentInfoJSON.put(JSON_TAG_PRICE, rentInfo.getPrice());
            rentInfoJSON.put(JSON_TAG_MILAGE, rentInfo.getMileage());
            rentInfoJSON.put(JSON_TAG_BRAND, rentInfo.getBrand());
            rentInfoJSON.put(JSON_TAG_MODEL, rentInfo.getModel());
            SharedPreferences sp = context.getSharedPreferences(CAR_RENT_CACHE_FILE_NAME, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = sp.edit();
            editor.putString(SETTINGS_NAME_RENT_INFO, rentInfoJSON.toString());
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a getCachedRentInfo call made right after sees the new value.
            editor.apply();
        } catch (JSONException e) {
            log.error("", e);
        }
    }

    /**
     * Removing a key that is not there does nothing; after this call, getCachedRentInfo returns
     * null until cacheRentInfo runs again.
     */
    public static void deleteCachedRentInfo(Context context) {
        log.debug("deleteCachedRentInfo()");
        SharedPreferences sp = context.getSharedPreferences(CAR_RENT_CACHE_FILE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.remove(SETTINGS_NAME_RENT_INFO);
        editor.apply();
    }
}
