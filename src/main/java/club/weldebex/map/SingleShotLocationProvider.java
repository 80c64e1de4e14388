package club.weldebex.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import club.weldebex.application.WeldebexApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Класс отвечает за получение координат телефона через системный лиснер
 */
public class SingleShotLocationProvider {

    private static final Logger log = LoggerFactory
            .getLogger(SingleShotLocationProvider.class);

    /**
     * Метод запроса обновления координат
     *
     * @param context  контекст
     * @param callback листер на полученную локацию
     */
    public static void requestSingleUpdate(final Context context, final LocationCallback callback) {
        // The network provider is preferred and GPS is only the fallback. The callback is never
        // called if the manager is unavailable or neither provider is enabled. It may run before
        // this returns (last known location) or later from the listener.
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        boolean isNetworkEnabled = isNetworkEnabled(locationManager);
        if (isNetworkEnabled) {
            requestLocation(locationManager, callback, Criteria.ACCURACY_COARSE);
        } else {
            boolean isGPSEnabled = isGPSEnabled(locationManager);
            if (isGPSEnabled) {
                requestLocation(locationManager, callback, Criteria.ACCURACY_FINE);
            }
        }
    }

    /**
     * Мметод проверки на то включена ли у телефона сеть для выявления координат
     * @param locationManager менеджер для работы с локацией
     * @return результат проверки
     */
    private static boolean isNetworkEnabled(LocationManager locationManager) {
        // Counts as enabled only if the device has the provider and it is switched on.
        return locationManager.getAllProviders().contains(
                LocationManager.NETWORK_PROVIDER)
                && locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Метод проверки на то включен ли у телефона gps для выявления координат
     * @param locationManager менеджер для работы с локацией
     * @return результат проверки
     */
    private static boolean isGPSEnabled(LocationManager locationManager) {
        return locationManager.getAllProviders().contains(
                LocationManager.GPS_PROVIDER)
                && locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Метод обновления настроек геолокации
     *
     * @param locationManager  менеджер для работы с локацией
     * @param callback         листер с трансформированием локации
     * @param accuracyCriteria критерий
     */
    private static void requestLocation(final LocationManager locationManager, final LocationCallback callback, final int accuracyCriteria) {
        try {
            // Permissions are checked against the application context, not the caller's. Either
            // fine or coarse permission is enough.
            Context context = WeldebexApplication.getInstance().getApplicationContext();
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                log.error("checkSelfPermission error");
                return;
            }
            Criteria criteria = new Criteria();
            criteria.setAccuracy(accuracyCriteria);
            // With enabledOnly set to false the chosen provider may be disabled. A null result
            // means no provider matched, and the callback is not called.
            String provider = locationManager.getBestProvider(criteria, false);
            if (provider != null) {
                // The last known fix is delivered as is, however old it is. No fresh fix is
                // requested in that case.
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    log.debug("provider:{} location:{}", provider, location);
                    callback.onNewLocationAvailable(new GPSCoordinates(location));
                } else {
                    // Нет последней известной локации - запрашиваем одно обновление
                    log.debug("requestSingleUpdate");
                    // A null Looper delivers the update on the calling thread's Looper, so this
                    // must run on a thread that has one. Otherwise the failure is only logged
                    // below.
                    locationManager.requestSingleUpdate(provider, new CustomLocationListener(
                            callback), null);
                }
            }
        } catch (Exception t) {
            // Any failure, including a permission error, is only logged, and the callback is not
            // called.
            log.error("", t);
        }
    }

    /**
     * Интерфейс листенера на обновление локации
     */
    public interface LocationCallback {
        /**
         * Метод на новые доступные координаты
         *
         * @param coordinates координаты
         */
        void onNewLocationAvailable(GPSCoordinates coordinates);
    }

    /**
     * класс листерен на обновление локации
     */
    private static class CustomLocationListener implements LocationListener {

        private LocationCallback callback;

        CustomLocationListener(LocationCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLocationChanged(Location location) {
            callback.onNewLocationAvailable(new GPSCoordinates(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Do Nothing
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Do Nothing
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Do Nothing
        }
    }

    /***
     * Класс координат gps
     */
    public static class GPSCoordinates {

        Location location;

        float longitude;
        float latitude;

        GPSCoordinates(Location location) {
            super();
            this.location = location;
            // Narrowed to float, which keeps roughly six decimal places at mid latitudes. The full
            // values stay available in location.
            latitude = (float) location.getLatitude();
            longitude = (float) location.getLongitude();
        }

        public Location getLocation() {
            return location;
        }

    }
}
