/*
 * Drives the rent-control screen: it fetches car info, fuel stations, refuelling orders and car
 * tasks over REST, then passes each outcome to the attached view. Each public request reads the
 * account ID and key from ApplicationSettings and subscribes to a RestService call. It adds the
 * resulting Disposable to one CompositeDisposable, which destroy() disposes. Success handlers
 * check the response's own error field first; if it is set, they send it down the matching failure
 * path, so a delivered error reaches the view like a transport failure. Station, order and task
 * calls build a RestService with BASE_URL, while both car-info calls use the shared restService
 * field.
 */
package club.weldebex.presentation.presenters;

import club.weldebex.application.WeldebexApplication;
import club.weldebex.presentation.ui.mvpview.RentControlMvpView;
import club.weldebex.rest.RestService;
import club.weldebex.rest.entity.CarInfoEntry;
import club.weldebex.rest.entity.station.OrderEntity;
import club.weldebex.rest.entity.station.OrderStatusEntity;
import club.weldebex.rest.entity.station.StationInfoEntity;
import club.weldebex.rest.entity.station.StationsInfoEntity;
import club.weldebex.rest.entity.support.TaskStateEntry;
import club.weldebex.rest.entity.support.TasksListEntry;
import club.weldebex.settings.ApplicationSettings;

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.HttpException;

public class RentControlPresenter extends MvpBasePresenter<RentControlMvpView> {
    private static final String BASE_URL = "https://carshare.example:443/";
    private static final Logger log = LoggerFactory.getLogger(RentControlPresenter.class);
    /**
     * Holds every subscription this presenter starts. After destroy() disposes it, RxJava disposes
     * anything added later right away, so late requests never deliver.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private RestService restService = new RestService();

    @Override
    public void destroy() {
        super.destroy();
        // Disposing cancels requests still in flight, so their callbacks never run after the
        // presenter is gone.
        disposables.dispose();
    }

    /**
     * On success, showCarInfoWindow chooses the view call: true calls showCarInfo, false calls
     * updateCarInfo with the same entry.
     */
    public void getCarInfo(String carID, boolean showCarInfoWindow) {
        WeldebexApplication application = WeldebexApplication.getInstance();
        // The account ID is stored as an int, but every REST call here takes it as a String.
        String id = Integer.toString(ApplicationSettings.getAccountID(application));
        String key = ApplicationSettings.getAccountKey(application);

        Disposable disposable = restService.getCarInfo(id, key, carID)
                .subscribe(ci -> onSuccessCarInfo(ci, showCarInfoWindow), this::onErrorCarInfo);

        disposables.add(disposable);
    }

    private void onSuccessCarInfo(CarInfoEntry carInfoEntry, boolean showCarInfoWindow) {
        if (!carInfoEntry.hasError()) {
            ifViewAttached(view -> {
                if (showCarInfoWindow)
                    view.showCarInfo(carInfoEntry);
                else
                    view.updateCarInfo(carInfoEntry);
            });
        } else {
            // The server error arrives as a string. It is parsed to an int and shown through the
            // same view method that HTTP status codes use, so the view cannot tell the two sources
            // apart.
            int carCode = Integer.parseInt(carInfoEntry.getError());
            ifViewAttached(view -> view.showCarInfoError(carCode));
        }
    }

    /**
     * Shared by getCarInfo and getRestFuel. Only an HttpException reaches the view, with its
     * status code; any other failure, such as a network error, is only logged.
     */
    private void onErrorCarInfo(Throwable throwable) {
        log.error("", throwable);
        if (throwable instanceof HttpException) {
            int code = ((HttpException) throwable).code();
            ifViewAttached(view -> view.showCarInfoError(code));
        }
    }

    /**
     * Makes the same car-info request as getCarInfo but uses only the gas value, passing it to
     * doReleaseCar with false as the second argument.
     */
    public void  getRestFuel(String carID){
        WeldebexApplication application = WeldebexApplication.getInstance();
        String id = Integer.toString(ApplicationSettings.getAccountID(application));
        String key = ApplicationSettings.getAccountKey(application);

        Disposable disposable = restService.getCarInfo(id, key, carID)
                .subscribe(this::onSuccessRestFuel, this::onErrorCarInfo);

        disposables.add(disposable);
    }

    private void onSuccessRestFuel(CarInfoEntry carInfoEntry) {
        if (!carInfoEntry.hasError()) {
            ifViewAttached(view -> view.doReleaseCar(carInfoEntry.getGas(),false));
        } else {
            int carCode = Integer.parseInt(carInfoEntry.getError());
            ifViewAttached(view -> view.showCarInfoError(carCode));
        }
    }

    public void findStations(){
        WeldebexApplication application = WeldebexApplication.getInstance();
        String id = Integer.toString(ApplicationSettings.getAccountID(application));
        String key = ApplicationSettings.getAccountKey(application);

        // Uses a new RestService built with BASE_URL, not the shared restService field.
        Disposable disposable = new RestService(BASE_URL).findStations(id, key).subscribe(this::onFound,this::onNotFound);
        disposables.add(disposable);
    }

    /**
     * Handles both transport failures and error responses turned into Throwables by onFound, so
     * the view only ever receives a message string.
     */
    private void onNotFound(Throwable throwable) {
        log.error("",throwable);
        ifViewAttached(view -> view.onStationInfoFailed(throwable.getMessage()));
    }

    private void onFound(StationsInfoEntity stations) {
        log.debug("{}",stations);
        // There are three outcomes: a server error passes on its message, an empty station list
        // passes on a fixed message, and anything else gives the view the station list and the
        // fuel maximum.
        if(stations.hasError()){
            onNotFound(new Throwable(stations.getError().getMsg()));
        }
        else if(stations.getStationsInfo().isEmpty()){
            onNotFound(new Throwable("Станции рядом не найдены"));
        }
        else {
            ifViewAttached(view -> view.onStationInfoSuccess(stations.getStationsInfo(), stations.getFuelMax()));
        }
    }

    /**
     * budget and planRefuelingFuel go straight into the request. stationInfoEntity is captured by
     * the success lambda so the view gets it alongside the created order.
     */
    public void refueling(StationInfoEntity stationInfoEntity, int budget, int planRefuelingFuel) {
        WeldebexApplication application = WeldebexApplication.getInstance();
        String id = Integer.toString(ApplicationSettings.getAccountID(application));
        String key = ApplicationSettings.getAccountKey(application);

        Disposable disposable = new RestService(BASE_URL)
                .refueling(id, key, stationInfoEntity.getId(),budget, planRefuelingFuel)
                .subscribe(orderEntity -> onRefueled(orderEntity,stationInfoEntity),this::refuelingFailed);

        disposables.add(disposable);
    }

    private void onRefueled(OrderEntity order,StationInfoEntity stationInfoEntity) {
        log.debug("onRefueled {}",order);
        if(order.hasError()){
            refuelingFailed(new Throwable(order.getError().getMsg()));
        }
        else {
            ifViewAttached(view -> view.onShowOrder(order.getOrder(), stationInfoEntity));
        }
    }

    /**
     * Also used by onOrderStateOk for error responses. It logs at debug level and hands only the
     * message to onFailedOrder.
     */
    private void refuelingFailed(Throwable throwable) {
        log.debug("refuelingFailed ", throwable);
        ifViewAttached(view -> view.onFailedOrder(throwable.getMessage()));
    }

    /**
     * Here id is the order being checked, so the account ID is held in uid.
     */
    public void getStateOrder(String id){
        WeldebexApplication application = WeldebexApplication.getInstance();
        String uid = Integer.toString(ApplicationSettings.getAccountID(application));
        String key = ApplicationSettings.getAccountKey(application);

        Disposable disposable = new RestService(BASE_URL).getStateOrder(uid,key,id)
                .subscribe(this::onOrderStateOk, this::onOrderStateFailed);

        disposables.add(disposable);
    }

    /**
     * An error response goes to refuelingFailed (onFailedOrder), while a transport failure goes to
     * onOrderStateFailed (the view's onOrderStateFailed), so the two cases reach different view
     * methods.
     */
    private void onOrderStateOk(OrderStatusEntity orderStatus){
        if(orderStatus.hasError()){
            refuelingFailed(new Throwable(orderStatus.getError().getMsg()));
        }
        else {
            ifViewAttached(view -> view.onOrderStateOk(orderStatus.getOrder()));
        }
    }

    private void onOrderStateFailed(Throwable throwable){
        ifViewAttached(view -> view.onOrderStateFailed(throwable.getMessage()));
    }

    /**
     * rentId names the rental whose available tasks are listed; the result goes to
     * showAvailableTasksForCar.
     */
    public void requestTasksForCar(int rentId){
        WeldebexApplication application = WeldebexApplication.getInstance();
        String id = Integer.toString(ApplicationSettings.getAccountID(application));
        String key = ApplicationSettings.getAccountKey(application);

        disposables.add(new RestService(BASE_URL)
                        .getAvailableTasksForCar(id, key, rentId)
                        .subscribe(this::onAvailableTasksForCarOk, this::onAvailableTasksForCarFailed)
        );
    }

    private void onAvailableTasksForCarFailed(Throwable throwable){
        log.error("", throwable);
        // A non-HTTP failure, including a server error wrapped at the success step, is reported
        // with code 0 plus its message.
        int code = throwable instanceof HttpException ? ((HttpException) throwable).code() : 0;
        ifViewAttached(v -> v.showAvailableTasksForCarError(code, throwable.getMessage()));
    }

    private void onAvailableTasksForCarOk(TasksListEntry tasksListEntry) {
        log.debug("{}", tasksListEntry);
        // Unlike the station and order handlers, this one tests the error object for null rather
        // than calling hasError().
        if(tasksListEntry.getError() != null){
            onAvailableTasksForCarFailed(new Exception(tasksListEntry.getError().getMsg()));
        }
        else {
            ifViewAttached(v -> v.showAvailableTasksForCar(tasksListEntry));
        }
    }

    /**
     * Accept, cancel and finish follow one pattern: on success the view gets onTaskChanged with
     * the task ID from the response, and on any failure it gets onErrorToast with the message.
     */
    public void acceptAvailableTask(int taskID){
        log.debug("acceptAvailableTask");

        WeldebexApplication application = WeldebexApplication.getInstance();
        String id = Integer.toString(ApplicationSettings.getAccountID(application));
        String key = ApplicationSettings.getAccountKey(application);

        disposables.add(new RestService(BASE_URL)
                        .acceptAvailableTask(id, key, taskID)
                        .subscribe(this::onAcceptAvailableTaskOk, this::onAcceptAvailableTaskFailed)
        );
    }

    private void onAcceptAvailableTaskFailed(Throwable throwable){
        log.debug("onAcceptAvailableTaskFailed ", throwable);
        ifViewAttached(v -> v.onErrorToast(throwable.getMessage()));
    }

    private void onAcceptAvailableTaskOk(TaskStateEntry taskStateEntry) {
        log.debug("onAcceptAvailableTaskOk {}", taskStateEntry);
        if(taskStateEntry.getError() != null){
            onAcceptAvailableTaskFailed(new Exception(taskStateEntry.getError().getMsg()));
        }
        else {
            // The ID shown is the one the server returned, not the taskID argument.
            int taskId = taskStateEntry.getTaskId();
            ifViewAttached(v -> v.onTaskChanged(taskId));
        }
    }

    public void cancelAcceptedTask(int taskID){
        log.debug("cancelAcceptedTask");
        WeldebexApplication application = WeldebexApplication.getInstance();
        String id = Integer.toString(ApplicationSettings.getAccountID(application));
        String key = ApplicationSettings.getAccountKey(application);

        disposables.add(new RestService(BASE_URL)
                        .cancelAcceptedTask(id, key, taskID)
                        .subscribe(this::onCancelAvailableTaskOk, this::onCancelAvailableTaskFailed)
        );
    }

    private void onCancelAvailableTaskOk(TaskStateEntry taskStateEntry) {
        log.debug("onCancelAvailableTaskOk {}", taskStateEntry);
        if(taskStateEntry.getError() != null){
            onCancelAvailableTaskFailed(new Exception(taskStateEntry.getError().getMsg()));
        }
        else {
            int taskId = taskStateEntry.getTaskId();
            ifViewAttached(v -> v.onTaskChanged(taskId));
        }
    }

    private void onCancelAvailableTaskFailed(Throwable throwable) {
        // Logs at debug level without the throwable, so the cause is not recorded.
        log.debug("onCanceAvailableTaskFailed");
        ifViewAttached(v -> v.onErrorToast(throwable.getMessage()));
    }

    public void finishAcceptedTask(int taskID){
        log.debug("finishAcceptedTask");
        WeldebexApplication application = WeldebexApplication.getInstance();
        String id = Integer.toString(ApplicationSettings.getAccountID(application));
        String key = ApplicationSettings.getAccountKey(application);

        disposables.add(new RestService(BASE_URL)
                        .finishAcceptedTask(id, key, taskID)
                        .subscribe(this::onFinishAcceptedTaskOk,this::onFinishAcceptedTaskFailed)
        );
    }

    private void onFinishAcceptedTaskFailed(Throwable throwable) {
        ifViewAttached(v -> v.onErrorToast(throwable.getMessage()));
    }

    private void onFinishAcceptedTaskOk(TaskStateEntry taskStateEntry) {
        log.debug("finishAcceptedTask");
        if(taskStateEntry.getError() != null){
            onFinishAcceptedTaskFailed(new Exception(taskStateEntry.getError().getMsg()));
        }
        else {
            int taskId = taskStateEntry.getTaskId();
            ifViewAttached(v -> v.onTaskChanged(taskId));
        }
    }

    /**
     * Calls the same endpoint as requestTasksForCar, but the result goes to beforeReleaseCar and
     * failures go to a toast.
     */
    public void requestRemainedTasksForCar(int rentId){
        log.debug("requestRemainedTasksForCar");
        WeldebexApplication application = WeldebexApplication.getInstance();
        String id = Integer.toString(ApplicationSettings.getAccountID(application));
        String key = ApplicationSettings.getAccountKey(application);

        disposables.add(new RestService(BASE_URL)
                        .getAvailableTasksForCar(id, key, rentId)
                        .subscribe(this::requestRemainedTasksForCarOk,this::requestRemainedTasksForCarFailed)
        );
    }

    private void requestRemainedTasksForCarFailed(Throwable throwable){
        ifViewAttached(v->v.onErrorToast(throwable.getMessage()));
    }

    private void requestRemainedTasksForCarOk(TasksListEntry tasksListEntry){
        // The error field is not checked here, so the whole entry, including any server error, is
        // handed to the view.
        ifViewAttached(v->v.beforeReleaseCar(tasksListEntry));
    }




}
