/*
 * Collects log events in memory, each paired with a timestamp and the last reported position, and
 * hands them to LogPullService in bulk. log adds to the queue, and sendAll starts one service call
 * per event and then empties it. log, sendAll and setLatLng are synchronized on the single
 * instance that getInstance creates lazily.
 */
package club.weldebex.log;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import club.weldebex.application.WeldebexApplication;
import club.weldebex.utils.DateUtils;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtils {

    private static LogUtils instance;
    private static final Logger log = LoggerFactory.getLogger(LogUtils.class);

    private List<Pair<String, String>> logEvents = new LinkedList<>();
    private LogUtils() {
    }

    private double longitude = 0D;
    private double latitude = 0D;

    /**
     * Longitude comes first in the parameter list, the reverse of the usual latitude, longitude
     * order.
     */
    public synchronized void setLatLng(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }


    public synchronized static LogUtils getInstance() {
        if(instance == null) {
            instance = new LogUtils();
        }
        return instance;
    }

    public synchronized void log(String event) {
        log.debug("log:{}", event);
        // The first half of the pair is the formatted current time plus the most recent position,
        // which reads long=0.0 lat=0.0 until setLatLng is called.
        String first = DateUtils.format(new Date());
        first += " long=" + longitude;
        first += " lat=" + latitude;
        Pair<String, String> logEvent = new Pair<>(first, event);
        logEvents.add(logEvent);
    }

    public int getLogSize() {
        return logEvents.size();
    }

    public synchronized void sendAll() {
        if(logEvents.isEmpty()) {
            return;
        }
        try {
            Context context = WeldebexApplication.getInstance().getApplicationContext();
            Intent intent = new Intent(context, LogPullService.class);
            // One Intent object is reused, and its extras are overwritten before each startService
            // call, so each call carries that event's pair.
            for(Pair<String, String> logEvent: logEvents) {
                context.startService(intent.putExtra(LogPullService.FIRST_PARAM, logEvent.first).putExtra(LogPullService.SECOND_PARAM, logEvent.second));
            }
            logEvents.clear();
        } catch (Exception ex) {
            log.error("error in sendAll {}", ex);
        }
    }
}
