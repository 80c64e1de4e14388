/*
 * Opens turn-by-turn navigation to a point in an external app, trying Yandex Navigator, 2GIS,
 * Yandex Maps and then Google Maps, and stopping at the first one installed. Each starter builds
 * an ACTION_VIEW intent with that app's URI scheme from the application context, checks that some
 * activity resolves it, launches it and returns true. False lets startNavigation move on, and when
 * every app fails a short toast says so.
 */
package club.weldebex.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import club.weldebex.application.WeldebexApplication;

import com.google.android.gms.maps.model.LatLng;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NavigationUtils {
    private static final Logger log = LoggerFactory.getLogger(NavigationUtils.class);

    public static void startNavigation(LatLng destination) {
        // Short-circuit || keeps the order: a later app is tried only if every earlier one
        // returned false.
        if (startYandexNavigator(destination) ||
                start2Gis(destination) ||
                startYandexMap(destination) ||
                startGoogleMap(destination))
            log.debug("nav or map started");
        else {
            Context context = WeldebexApplication.getInstance().getApplicationContext();
            if (context != null)
                Toast.makeText(context, "navigation not found", Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean startGoogleMap(LatLng point) {
        try {
            Context context = WeldebexApplication.getInstance().getApplicationContext();
            if (context != null) {
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + point.latitude + "," + point.longitude);
                Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Needed because the activity is started from the application context rather than
                // from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The resolve check runs before setPackage, so it passes for any handler of the
                // google.navigation scheme, and the launch then goes to the Maps package.
                // Exceptions here are caught and give false, unlike in the other starters, whose
                // exceptions reach the caller.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    intent.setPackage("com.google.android.apps.maps");
                    context.startActivity(intent);
                    return true;
                }
            }
        }catch (Exception e){log.error("",e);}
        return false;
    }

    public static boolean startYandexMap(LatLng point) {
        Context context = WeldebexApplication.getInstance().getApplicationContext();
        if (context != null) {
            Uri gmmIntentUri = Uri.parse(
                    "yandexmaps://maps.yandex.ru/?rtext=~" + point.latitude + "," + point.longitude + "&rtt=auto");
            Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return true;
            }
        }
        return false;
    }

    public static boolean startYandexNavigator(LatLng point) {
        Context context = WeldebexApplication.getInstance().getApplicationContext();
        if (context != null) {
            Uri gmmIntentUri = Uri.parse("yandexnavi://build_route_on_map?lat_to=" + point.latitude + "&lon_to=" + point.longitude);
            Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("ru.yandex.yandexnavi");
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return true;
            }
        }
        return false;
    }

    public static boolean start2Gis(LatLng point) {
        Context context = WeldebexApplication.getInstance().getApplicationContext();
        if (context != null) {
            // 2GIS takes longitude first, so a point at latitude 55.75, longitude 37.62 becomes
            // .../to/37.62,55.75.
            Uri gmmIntentUri = Uri.parse("dgis://2gis.ru/routeSearch/rsType/car/to/" + point.longitude + "," + point.latitude);
            Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("ru.dublgis.dgismobile");
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return true;
            }
        }
        return false;
    }
}
