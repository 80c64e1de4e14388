/*
 * Sends one log event to the server per intent. onHandleIntent reads the two text extras and
 * passes them to send. send subscribes to RestService.logEvent, then holds the IntentService
 * worker thread until onSuccess or onFailed sets the shared finish flag. Subscriptions still open
 * are disposed in onDestroy.
 */
package club.weldebex.log;

import android.app.IntentService;
import android.content.Intent;

import club.weldebex.application.WeldebexApplication;
import club.weldebex.rest.RestService;
import club.weldebex.utils.PackageUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogPullService extends IntentService {

    private static final Logger log = LoggerFactory.getLogger(LogPullService.class);

    private CompositeDisposable disposables = new CompositeDisposable();

    public static final String FIRST_PARAM = "first";
    public static final String SECOND_PARAM = "second";

    /**
     * Atomic so that a value set in a subscription callback is visible to the polling loop in
     * send; it is reset to false at the start of each request.
     */
    AtomicBoolean finish = new AtomicBoolean(false);

    /**
     * Read once per service instance from the application's package version, and placed in front
     * of every message.
     */
    private final String prefix =
            PackageUtils.getVersion(WeldebexApplication.getInstance());


    public LogPullService() {
        super("LogPullService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null) {
            final String first = intent.getStringExtra(FIRST_PARAM);
            final String second = intent.getStringExtra(SECOND_PARAM);
            // An intent missing either extra is dropped without a log entry.
            if(first != null && second != null) {
                send(first, second);
            }
        } else {
            log.error("intent == null");
        }
    }

    @Override
    public void onDestroy() {
        log.debug("onDestroy");
        super.onDestroy();
        disposables.dispose();
    }

    private void send(String first, String second) {
        finish.set(false);
        // The message is "v." plus the version, a space, then first and second joined by a
        // vertical bar.
        Disposable disposable = new RestService("https://api.example/")
                .logEvent("v." + prefix + " " + first + "|" + second)
                .subscribe(s -> onSuccess(s), throwable -> onFailed(throwable));
        disposables.add(disposable);
        log.debug("send:{}|{}", first, second);
        // block the worker thread until the request has completed
        try {
            // Polls every 50 ms; if the sleep is interrupted, the catch logs it and send returns
            // without waiting for the callback.
            while(!finish.get()){
                Thread.sleep(50);
            }
        } catch (Exception ex) {
            log.error("error:{}", ex);
        }
    }



    private void onFailed(Throwable throwable) {
        log.error("onFailed:{}", throwable);
        finish.set(true);
    }

    private void onSuccess(String s) {
        log.debug("onSuccess:{}", s);
        finish.set(true);
    }
}
