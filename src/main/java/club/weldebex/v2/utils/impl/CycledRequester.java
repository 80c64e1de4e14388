/*
 * Repeats a caller's request on the main thread at a fixed period. One runnable runs the request
 * and then posts itself again on a main-looper handler. start arms that chain once, stop cancels
 * it, and both share the started flag.
 */
package club.weldebex.v2.utils.impl;

import android.os.Handler;
import android.os.Looper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a request on the main thread every REQUEST_PERIOD_MS while started. The first run comes
 * one period after start; a second start while running is ignored.
 */
public class CycledRequester {
    private static final Logger log = LoggerFactory.getLogger(CycledRequester.class);

    private static final long REQUEST_PERIOD_MS = 30000;

    private final Runnable request;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started = false;

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            // The next run is posted only after the request returns, so runs never overlap and
            // each period counts from the end of the previous run.
            request.run();
            handler.postDelayed(this, REQUEST_PERIOD_MS);
        }
    };

    public CycledRequester(Runnable request) {
        this.request = request;
    }

    public void start() {
        if (started) {
            return;
        }
        log.debug("start");
        started = true;
        handler.postDelayed(cycle, REQUEST_PERIOD_MS);
    }

    public void stop() {
        log.debug("stop");
        started = false;
        handler.removeCallbacks(cycle);
    }
}
