/*
 * Each method creates its own SimpleDateFormat, so no formatter object is shared between calls or
 * threads. Values in epoch milliseconds are formatted straight in the default zone. Server strings
 * go through mapLocalFromUTC, which parses them as UTC and then formats them with one of the
 * display patterns.
 */
package club.weldebex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Date formatting for the UI. Server date strings are UTC "yyyy-MM-dd HH:mm:ss" (the same form
 * ChatController reads); numeric server times are epoch milliseconds. Output is in the device's
 * time zone.
 */
public class DateUtils {
    private static final Logger log = LoggerFactory.getLogger(DateUtils.class);

    /**
     * SERVER_FORMAT and LOG_FORMAT have the same pattern but differ in zone: only the server
     * parser is set to UTC.
     */
    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String LOG_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String SHORT_FORMAT = "dd.MM.yyyy";
    private static final String SHORT_TIME_FORMAT = "dd.MM.yyyy HH:mm";
    private static final String MIDDLE_FORMAT = "d MMMM yyyy, HH:mm";

    private DateUtils() {
    }

    /**
     * Local time stamp for log events.
     */
    public static String format(Date date) {
        return new SimpleDateFormat(LOG_FORMAT, Locale.getDefault()).format(date);
    }

    /**
     * Driver licence expiry, epoch milliseconds, as a date only.
     */
    public static String licenseTime(long time) {
        return new SimpleDateFormat(SHORT_FORMAT, Locale.getDefault()).format(new Date(time));
    }

    /**
     * Time of a track point, epoch milliseconds.
     */
    public static String trackTime(long time) {
        return new SimpleDateFormat(SHORT_TIME_FORMAT, Locale.getDefault()).format(new Date(time));
    }

    /**
     * Date only, for example "05.03.2020".
     */
    public static String mapLocalShortFromUTC(String utc) {
        return mapLocalFromUTC(utc, SHORT_FORMAT);
    }

    /**
     * Date and time, for example "05.03.2020 14:07".
     */
    public static String mapLocalShortTimeFromUTC(String utc) {
        return mapLocalFromUTC(utc, SHORT_TIME_FORMAT);
    }

    /**
     * Date with the month name and time, for example "5 марта 2020, 14:07".
     */
    public static String mapLocalMiddleFromUTC(String utc) {
        return mapLocalFromUTC(utc, MIDDLE_FORMAT);
    }

    /**
     * A null or unparsable value is returned as it is.
     */
    private static String mapLocalFromUTC(String utc, String pattern) {
        if (utc == null) {
            return null;
        }
        // Parsing in UTC and then formatting with a formatter left on the default zone is what
        // shifts the clock. For example, 11:07 from the server shows as 14:07 on a device three
        // hours ahead of UTC.
        SimpleDateFormat serverFormat = new SimpleDateFormat(SERVER_FORMAT, Locale.getDefault());
        serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // DateFormat.parse reads from the start and need not use the whole text, so a valid
            // prefix followed by extra characters still parses.
            Date date = serverFormat.parse(utc);
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
        } catch (ParseException e) {
            log.error("mapLocalFromUTC {}", utc, e);
            return utc;
        }
    }
}
