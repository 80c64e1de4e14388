/*
 * Fetches a car list and a car key over HTTP, runs each request on the RxJava io scheduler and
 * delivers results to one Listener on the Android main thread. A successful list is kept in memory
 * so fastRefresh can replay it without a network call.
 */
package club.weldebex.repositories;

import club.weldebex.entity.CarListEntity;
import club.weldebex.network.HttpResource;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CarListRepository {

    private Listener listener;
    /**
     * Set only by a successful requestCarList and null until then, which makes fastRefresh do
     * nothing.
     */
    private CarListEntity latestCarList;
    private static final Logger log = LoggerFactory.getLogger(CarListRepository.class);

    public CarListRepository(Listener listener) {
        this.listener = listener;
    }

    public void requestCarList(String username, String password) {
        log.debug("requestCarList");
        // Catches only exceptions thrown while building or subscribing the chain; network and
        // parsing failures arrive later in the error callback.
        try {
            new HttpResource().requestCarList(username, password)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((carListEntity) -> {


                        log.debug("CarList= {}", carListEntity);

                        // Cached before the listener runs, so a fastRefresh called from inside
                        // onComplete already sees this list.
                        latestCarList = carListEntity;

                        listener.onComplete(latestCarList, false);
                    }, (error) -> {
                        listener.onFailed();
                        log.debug("CarList ERROR{}", error.getMessage());
                    });
        } catch (Exception e) {
            log.error("{}", e);
        }
    }


    /**
     * Replays the cached list with fromCache true through the main-thread scheduler rather than
     * calling the listener directly.
     */
    public void fastRefresh() {
        if (latestCarList != null) {
            Observable.just(latestCarList)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((entity) -> {
                        listener.onComplete(latestCarList, true);

                    }, error -> listener.onFailed());
        }

    }

    /**
     * Failures are only logged: the listener gets no onFailed call, so callers hear back only
     * through onCompleteCarKey.
     */
    public void requestCarKey(String username, String password) {
        try {
            new HttpResource().requestCarKey(username, password)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((carKey) -> {
                        log.debug("carKey=:" + carKey);
                        listener.onCompleteCarKey(carKey);
                    }, (error) -> log.debug("requestCarKey ERROR:" + error.getMessage()));
        } catch (Exception e) {
            log.error("{}", e);
        }
    }

    public interface Listener {

        void onComplete(CarListEntity carList, boolean fromCache);

        void onFailed();

        void onCompleteCarKey(String carKey);

    }
}
