/*
 * Runs a one-shot timer: start() sleeps for the set timeout on the AsyncTask thread pool. Then, on
 * the main thread, it calls the listener unless stop() cancelled the task. Set the listener and
 * timeout before start(); a timeout that was never set is 0 and fires at once.
 */
package club.weldebex.utils;

import android.os.AsyncTask;

public class TimeoutHandler {
    AsyncTask<Void, Void, Void> task;
    TimeoutHandlerListener listener;
    long timeout;

    public void setTimeoutHandlerListener(TimeoutHandlerListener listener) {
        this.listener = listener;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void start() {
        task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(timeout);
                } catch (InterruptedException e) {
                    // stop() cancels with interruption, which ends the sleep early; the interrupt
                    // flag is restored for the pool thread.
                    Thread.currentThread().interrupt();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Reads the task field, which a later start() replaces, so the check looks at the
                // newest task.
                if (!task.isCancelled() && listener != null) {
                    listener.onTimeoutEnd(TimeoutHandler.this);
                }
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void stop() {
        if (task != null)
            task.cancel(true);
    }

    public interface TimeoutHandlerListener {
        void onTimeoutEnd(TimeoutHandler handler);
    }
}
