/*
 * Calls the listener on a background thread about once a second until stopped. start creates a
 * worker only when none is running, and stop clears the live flag and interrupts the worker.
 */
package club.weldebex.ui.utils;

public class RentTimeViewUpdater implements Runnable {

    private static final int UPDATE_RENT_TIME_TIMEOUT = 1000;

    private Thread taskThread;

    private boolean live = true;

    private TimeToUpdateRentTimeViewListener timeToUpdateRentTimeViewListener;

    public void setTimeToUpdateRentTimeViewListener(TimeToUpdateRentTimeViewListener pTimeToUpdateRentTimeViewListener) {
        this.timeToUpdateRentTimeViewListener = pTimeToUpdateRentTimeViewListener;
    }

    public void start() {
        if (null == taskThread) {
            live = true;

            taskThread = new Thread(this);
            taskThread.start();
        }
    }

    public void stop() {
        if (null != taskThread) {
            live = false;

            taskThread.interrupt();
            taskThread = null;
        }
    }

    @Override
    public void run() {
        while (live) {
            // Runs on the worker thread, not the UI thread. The listener must be set before start,
            // or this line throws NullPointerException.
            timeToUpdateRentTimeViewListener.onTimeToUpdateRentTimeView();

            try {
                Thread.sleep(UPDATE_RENT_TIME_TIMEOUT);
            } catch (InterruptedException e) {
                // An interrupt from stop ends the loop at once instead of after the next full
                // sleep.
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    public interface TimeToUpdateRentTimeViewListener {
        void onTimeToUpdateRentTimeView();
    }
}
