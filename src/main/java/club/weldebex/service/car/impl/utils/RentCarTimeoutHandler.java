/*
 * Waits the given number of milliseconds on a background thread, then calls the listener on the
 * thread that AsyncTask delivers results to. It passes itself to the listener, so the caller can
 * tell which handler fired.
 */
package club.weldebex.service.car.impl.utils;

import android.os.AsyncTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AsyncTask, который ждет заданный таймаут и, как только таймаут выйдет,
 * сообщает об этом слушателю
 */
public class RentCarTimeoutHandler extends AsyncTask<Void, Void, Void> {

    private static final Logger logger = LoggerFactory.getLogger(RentCarTimeoutHandler.class);

    private OnRentCarRequestTimeoutReachedListener listener;

    private final int timeout;


    public RentCarTimeoutHandler(int timeout, OnRentCarRequestTimeoutReachedListener listener) {
        this.timeout = timeout;

        this.listener = listener;

        logger.debug("Created");
    }


    /**
     * AsyncTask
     **/

    @Override
    protected Void doInBackground(Void... params) {

        logger.debug("Started...");

        try {

            // The value is taken as milliseconds; a negative value makes Thread.sleep throw
            // IllegalArgumentException.
            Thread.sleep(timeout);

        } catch (InterruptedException e) {

            // Restores the interrupt flag. When the task is cancelled, AsyncTask calls onCancelled
            // instead of onPostExecute, so the listener is not told.
            Thread.currentThread().interrupt();

            logger.debug("Cancelled");

            return null;

        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        logger.debug("Timeout reached!");

        // The listener must be non-null here.
        listener.onRentCarRequestTimeoutReached(this);
    }


    public interface OnRentCarRequestTimeoutReachedListener {
        void onRentCarRequestTimeoutReached(RentCarTimeoutHandler handler);
    }
}
