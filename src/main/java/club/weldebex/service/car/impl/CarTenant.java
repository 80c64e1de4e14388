/*
 * Runs the client side of a car rent: sends rent and cancel requests through the service
 * interface, waits for server answers under timeout tasks, and reports results to a rent-process
 * listener and a cancel listener. The rent itself lives in CarRentCache, and hasRentedCar reads
 * that cache on every call, while currentRentInfo keeps an in-memory copy. Server answers come in
 * through onRentCarServerAnswerReceived, onCancelRentCarServerAnswerReceived and
 * onCarInfoAnswerReceived. Car-info answers are routed by the askCarInfoForRent and
 * askCarInfoForCancelRent flags. While a rent exists, a java.util.Timer asks for car info so that
 * price, position and mileage reach RentUpdateListeners.
 */
package club.weldebex.service.car.impl;

import android.content.Context;
import android.os.AsyncTask;

import club.weldebex.service.ICarTenantWeldebexServiceInterface;
import club.weldebex.service.car.CarRentCache;
import club.weldebex.service.car.ICarTenant;
import club.weldebex.service.car.data.RentInfo;
import club.weldebex.service.car.impl.utils.RentCarTimeoutHandler;
import club.weldebex.service.car.listeners.CancelRentCarListener;
import club.weldebex.service.car.listeners.RentCarProcessListener;
import club.weldebex.settings.ApplicationSettings;
import club.weldebex.tcp.parser.data.CancelRentCarServerObject;
import club.weldebex.tcp.parser.data.CarInfoServerObject;
import club.weldebex.tcp.parser.data.RentCarServerObject;
import club.weldebex.utils.LogEvent;
import club.weldebex.utils.NetUtils;

import com.google.android.gms.maps.model.LatLng;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CarTenant implements ICarTenant {
	private static final Logger log = LoggerFactory.getLogger(CarTenant.class);

	/**
	 * First-phase wait in milliseconds (two minutes) for both rent and cancel answers; a
	 * wait-response answer replaces it with a 30000 ms phase.
	 */
	private static final int TIMEOUT_WAITING = 120000;

	private ICarTenantWeldebexServiceInterface carTenantWeldebexServiceInterface;
	private RentCarTimeoutHandler rentCarTimeoutHandler;
	private RentCarProcessListener rentCarProcessListener;
	private CancelRentCarListener cancelRentCarListener;
	private RentCarTimeoutHandler cancelRentCarTimeoutHandler;
	private RentInfo currentRentInfo;
	/**
	 * Notified of price updates in processHasRentedCar, in insertion order; add does not check for
	 * duplicates, so one listener added twice is called twice.
	 */
	private List<RentUpdateListener> rentUpdateListeners = new LinkedList<>();
	private WeakReference<Context> contextWr;
	/**
	 * Car that incoming answers are matched against. It is compared with
	 * ApplicationSettings.NON_EXISTENT_CAR_ID to choose between loud and silent error reports.
	 */
	private int lastTryRentCarID;
	private RentType lastTryRentType;
	/**
	 * Set just before a car-info request is sent; onCarInfoAnswerReceived uses it to route the
	 * answer and the matching process method clears it.
	 */
	private boolean askCarInfoForRent;
	private boolean askCarInfoForCancelRent;
	/**
	 * Non-null only while car-info polling is scheduled.
	 */
	private Timer sheduletTimer = null;

	public CarTenant(ICarTenantWeldebexServiceInterface carTenantWeldebexServiceInterface, Context context) {
		// The context is held weakly, so contextWr.get() can return null later; that value is
		// passed as-is to the cache and settings calls.
		this.contextWr = new WeakReference<Context>(context);
		this.carTenantWeldebexServiceInterface = carTenantWeldebexServiceInterface;
		askCarInfoForRent = false;
		askCarInfoForCancelRent = false;
		// Restores a rent cached in an earlier run, with its car as the one the answers are for;
		// polling resumes only if one exists.
		currentRentInfo = CarRentCache.getCachedRentInfo(contextWr.get());
		// hasRentedCar reads the cache again here, so currentRentInfo and the cache agree at this
		// point.
		if (hasRentedCar()) {
			lastTryRentCarID = currentRentInfo.getCarID();
			scheduleNextCarInfoRequest();
		}
	}

	@Override
	public void setRentCarProcessListener(RentCarProcessListener rentCarProcessListener) {
		this.rentCarProcessListener = rentCarProcessListener;
	}

	@Override
	public void setCancelRentCarListener(CancelRentCarListener cancelRentCarListener) {
		this.cancelRentCarListener = cancelRentCarListener;
	}

	@Override
	public void cancelRent() {
		log.debug("Request cancel rent car...");
		if (!hasRentedCar()) {
			log.debug("No rented car!");
			if (cancelRentCarListener != null)
				cancelRentCarListener.onCancelRentCarError(CancelRentCarListener.CANCEL_RENT_CAR_ERROR_CODE_NO_RENTED_CAR);
			return;
		}
		// Checked after the rented-car test, so a missing rent is reported before a service that
		// is not ready.
		if (!carTenantWeldebexServiceInterface.isReady()) {
			log.debug("Service not ready!");
			if (cancelRentCarListener != null)
				cancelRentCarListener.onCancelRentCarError(CancelRentCarListener.CANCEL_RENT_CAR_ERROR_SERVICE_NOT_READY);
			return;
		}

		// Устанавливаем таймер на максимальное время отмены аренды
		cancelRentCarTimeoutHandler = new RentCarTimeoutHandler(TIMEOUT_WAITING, (h) -> {
			// When the first cancel phase expires, the handler clears itself so the guard in
			// rentCar no longer sees a cancel in progress. It then asks the server for car info,
			// and the answer goes to processAskCarInfoForCancelRent.
			log.debug("rentCarTimeoutHandler == cancelRentCarTimeoutHandler");
			if (cancelRentCarListener != null)
				cancelRentCarListener.onCancelRentCarError(CancelRentCarListener.CANCEL_RENT_CAR_ERROR_TIMEOUT_REACHED);
			cancelRentCarTimeoutHandler = null;

			// Запрашиваем сведения об аренде на сервере
			askCarInfoForCancelRent = true;
			// currentRentInfo may already be cleared by a cancel success that arrived meanwhile;
			// in that case no request is sent.
			if (carTenantWeldebexServiceInterface != null && currentRentInfo != null) {
				carTenantWeldebexServiceInterface.sendGetCarInfoMessage(currentRentInfo.getCarID());
			}
		});
		cancelRentCarTimeoutHandler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		// The car id comes from the cache, not from currentRentInfo. If the cache is empty by now,
		// nothing is sent and only the timeout will fire.
		final RentInfo rentInfo = CarRentCache.getCachedRentInfo(contextWr.get());
		if (rentInfo != null) {
			carTenantWeldebexServiceInterface.sendCancelRentCarMessage(rentInfo.getCarID());
		}
	}

	/**
	 * Only notifies the rent listener; it sends nothing and changes no state.
	 */
	private void cancelIfRentedCar() {
		log.debug("has rented car");
		if (rentCarProcessListener != null)
			rentCarProcessListener.onRentCarError(RentCarProcessListener.RENT_CAR_ERROR_CODE_HAS_RENTED_CAR);
	}

	/**
	 * Stays silent when the attempt is for NON_EXISTENT_CAR_ID.
	 */
	private void cancelIfNotReady(int carID) {
		log.debug("Service not ready");
		if (rentCarProcessListener != null && carID != ApplicationSettings.NON_EXISTENT_CAR_ID)
			rentCarProcessListener.onRentCarError(RentCarProcessListener.RENT_CAR_ERROR_CODE_SERVICE_NOT_READY);
	}

	@Override
    synchronized public void rentCar(int carID, RentType rentType) {
		log.debug("rentCar: {} rentType: {}", carID, rentType.name());

//		 Проверяем, есть ли арендованная машина
		if (hasRentedCar()) {
			cancelIfRentedCar();
			return;
		}

		// Если сервис не успел запуститься
		if (!carTenantWeldebexServiceInterface.isReady()) {
			cancelIfNotReady(carID);
			return;
		}

//		Проверяем, что не идёт таймер
		if (rentCarTimeoutHandler != null||cancelRentCarTimeoutHandler!=null) {
			log.error("double call in rentCar");
			if(lastTryRentCarID!=ApplicationSettings.NON_EXISTENT_CAR_ID) {
				log.error("not 50000 in progress..");
				return;
			}else{
				log.error("50000 in progress..");
				removeRentCarTimeoutHandler();
			}
		}

//		Устанавливаем таймер на максимальное время
//		(процесс аренды не может быть бесконечным!)
		log.debug("rentCarTimeoutHandler:  carID={}",carID);
		// The callback reads lastTryRentCarID when it fires, not when it is created, so it sees
		// the id stored just below.
		rentCarTimeoutHandler = new RentCarTimeoutHandler(TIMEOUT_WAITING, (v) -> {
			log.debug("rentCarTimeoutHandler  onRentCarRequestTimeoutReached()1 lastTryRentCarID={}",lastTryRentCarID);
			removeRentCarTimeoutHandler();
			if (rentCarProcessListener != null) {
				if(lastTryRentCarID!=ApplicationSettings.NON_EXISTENT_CAR_ID) {
					rentCarProcessListener.onRentCarError(RentCarProcessListener.RENT_CAR_ERROR_CODE_TIMEOUT_REACHED);
				}else{
					rentCarProcessListener.onRentCarErrorSilence(RentCarProcessListener.RENT_CAR_ERROR_CODE_TIMEOUT_REACHED);
				}
			}
		});
		rentCarTimeoutHandler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

//		 Сохраним данные о попытке аренды машины для дальнейшего приема ответа
		this.lastTryRentCarID = carID;
		this.lastTryRentType = rentType;
		// Persists that an attempt is pending. An OK answer and most error answers clear it;
		// wait-response and busy answers, and no-binded-cards, leave it set.
		ApplicationSettings.saveTryStartRent(contextWr.get(),  true);

		carTenantWeldebexServiceInterface.sendRentCarMessage(carID, rentType);
	}

	@Override
	public boolean hasRentedCar() {
		// The cache, not currentRentInfo, decides whether a rent exists: once the cache is deleted
		// the rent counts as ended even if currentRentInfo is still set.
		return CarRentCache.getCachedRentInfo(contextWr.get()) != null;
	}

	@Override
	public RentInfo getRentInfo() {
		return currentRentInfo;
	}

	@Override
	public void onCarWasOpened() {
		// Stamps the local start time only the first time the car opens while the rent is not yet
		// started, then persists it. The code expects currentRentInfo to be set whenever the cache
		// holds a rent.
		if (hasRentedCar() && !currentRentInfo.isRentStarted()) {
			currentRentInfo.changeLocalStartTime(System.currentTimeMillis());
			CarRentCache.cacheRentInfo(currentRentInfo, contextWr.get());
		}
	}

	@Override
	public void addRentUpdateListener(RentUpdateListener listener) {
		rentUpdateListeners.add(listener);
	}

	@Override
	public void removeRentUpdateListener(RentUpdateListener listener) {
		rentUpdateListeners.remove(listener);
	}

	public void onRentCarServerAnswerReceived(final RentCarServerObject serverObject) {
		log.debug("onRentCarServerAnswerReceived");
		// Once a rent is cached, rent answers are ignored, so a late or repeated answer cannot
		// replace the registered rent.
		if (hasRentedCar()) {
			return;
		}
		if (serverObject.isAnswerOK()) {
			onAnswerReceivedOk(serverObject);
		} else {
			onAnswerReceivedError(serverObject.getErrorCode(), serverObject);
		}
	}

	// --- INNER ONSERVERANSWER METHODS ---

	private void onAnswerReceivedOk(RentCarServerObject serverObject) {
		// The timer is removed before the car id is checked. An OK answer for another car (waiting
		// for car 7, answer for car 9) therefore ends the wait with no success, error or timeout
		// report.
		removeRentCarTimeoutHandler();
		log.debug("isAnswerOK");
		log.debug("Not my car:{} rent:{}", serverObject.getCarID(), serverObject.getRentID());
		log.debug("waiting car:{}",  lastTryRentCarID);
		if (lastTryRentCarID!=serverObject.getCarID()) {
			return;
		}
		ApplicationSettings.saveTryStartRent(contextWr.get(),  false);
		// Uses the rent type that rentCar stored, not a value read from the answer, and starts
		// car-info polling.
		registerRent(
		       serverObject.getRentID(),
                serverObject.getCarID(),
				lastTryRentType,
				serverObject.getRentTime(),
				serverObject.getTimeStart(),
				serverObject.getTax(),
				serverObject.getCarPosition(),
				serverObject.getRegPlate(),
				serverObject.getBrand(),
				serverObject.getModel(),
				serverObject.getMileage()
		);
		if (rentCarProcessListener != null) {
			log.debug("rentCarProcessListener != null");
			rentCarProcessListener.onRentCarSuccess();
		}
	}

	private void onAnswerReceivedError(int errorCode, RentCarServerObject serverObject) {
		log.debug("onAnswerReceivedError: {}",  errorCode);
		// Most codes clear the persisted attempt flag before reporting. Wait-response and busy
		// keep the attempt open, and no-binded-cards reports without clearing the flag.
		switch (errorCode) {
			case RentCarServerObject.ERROR_CODE_NO_BINDED_CARDS:
				callOnRentCarError(errorCode);
				break;
			case RentCarServerObject.ERROR_CODE_BAD_CAR_ID:
				// A bad-car-id answer for NON_EXISTENT_CAR_ID is ignored completely, so the rent
				// timer keeps running.
				if (serverObject.getCarID()!=ApplicationSettings.NON_EXISTENT_CAR_ID){
					ApplicationSettings.saveTryStartRent(contextWr.get(),  false);
					callOnRentCarError(errorCode);
				}
				break;
			case RentCarServerObject.ERROR_CODE_CAR_ALREADY_RENTED:
				ApplicationSettings.saveTryStartRent(contextWr.get(),  false);
				onCarAlreadyRented();
				break;
			case RentCarServerObject.ERROR_CODE_ANOTHER_CAR_WAS_RENTED:
				ApplicationSettings.saveTryStartRent(contextWr.get(),  false);
				// Switches the tracked car to the one named in the answer, so the car-info request
				// that follows asks about that car.
				lastTryRentCarID = serverObject.getCarID();
				onCarWasRented();
				break;
			case RentCarServerObject.ERROR_CODE_NO_FUNDS:
				ApplicationSettings.saveTryStartRent(contextWr.get(),  false);
				callOnRentCarError(errorCode);
				break;
			case RentCarServerObject.ERROR_CODE_WARNING_WAIT_RESPONSE:
				log.debug("RentCarServerObject.ERROR_CODE_WARNING_WAIT_RESPONSE");
				// Each wait-response answer replaces whatever timer is left with a fresh 30000 ms
				// phase, so the wait can be extended again and again.
				startNextPhaseWaitRent();
				break;
			case RentCarServerObject.ERROR_CODE_INTERNAL_SERVER_ERROR:
				ApplicationSettings.saveTryStartRent(contextWr.get(),  false);
				// Reported only for a real car id; otherwise the pending timer keeps running until
				// it expires.
				if (lastTryRentCarID!=ApplicationSettings.NON_EXISTENT_CAR_ID) {
					callOnRentCarError(errorCode);
				}
				break;
			case RentCarServerObject.ERROR_CODE_BUSY:
				// Код 501 ответа не требует
				break;
			default:
				log.debug("RentCarServerObject.default");
				ApplicationSettings.saveTryStartRent(contextWr.get(),  false);
				callOnRentCarError(errorCode);
		}
	}

	/**
	 * cancel(true) stops the timeout task; nulling the field lets the guard in rentCar accept a
	 * new attempt.
	 */
	private void removeRentCarTimeoutHandler() {
		log.debug("rentCarTimeoutHandler: removeRentCarTimeoutHandler ");
		if (rentCarTimeoutHandler != null) {
			rentCarTimeoutHandler.cancel(true);
			rentCarTimeoutHandler = null;
		}
	}

	private void startNextPhaseWaitRent() {
	    log.debug("rentCarTimeoutHandler: startNextPhaseWaitRent");
		removeRentCarTimeoutHandler();
		// Second-phase wait of 30000 ms; it reports loudly or silently by the same rule as the
		// first phase.
		rentCarTimeoutHandler = new RentCarTimeoutHandler(30000, (v) -> {
			log.debug("rentCarTimeoutHandler  onRentCarRequestTimeoutReached()2");
			removeRentCarTimeoutHandler();
			if (rentCarProcessListener != null) {
				if(lastTryRentCarID!=ApplicationSettings.NON_EXISTENT_CAR_ID) {
					rentCarProcessListener.onRentCarError(RentCarProcessListener.RENT_CAR_ERROR_CODE_TIMEOUT_REACHED);
				}else{
					rentCarProcessListener.onRentCarErrorSilence(RentCarProcessListener.RENT_CAR_ERROR_CODE_TIMEOUT_REACHED);
				}
			}
		});
		rentCarTimeoutHandler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void removeCancelRentCarTimeoutHandler() {
		log.debug("removeCancelRentCarTimeoutHandler");
		if (cancelRentCarTimeoutHandler != null) {
			cancelRentCarTimeoutHandler.cancel(true);
			cancelRentCarTimeoutHandler = null;
		}
	}

	private void startNextPhaseWaitCancelRent() {
		log.debug("startNextPhaseWaitCancelRent");
		removeCancelRentCarTimeoutHandler();
		// Unlike the first cancel phase, this expiry only reports the timeout and does not ask for
		// car info.
		cancelRentCarTimeoutHandler = new RentCarTimeoutHandler(30000, (h) -> {
			log.debug("rentCarTimeoutHandler == cancelRentCarTimeoutHandler");
			if (cancelRentCarListener != null)
				cancelRentCarListener.onCancelRentCarError(CancelRentCarListener.CANCEL_RENT_CAR_ERROR_TIMEOUT_REACHED);
			cancelRentCarTimeoutHandler = null;
		});
		cancelRentCarTimeoutHandler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Stops the rent wait before notifying, so no timeout report follows an error report.
	 */
	private void callOnRentCarError(int errorCode) {
		log.debug("callOnRentCarError errorCode={}",errorCode);
		removeRentCarTimeoutHandler();
		if (rentCarProcessListener != null) {
			rentCarProcessListener.onRentCarError(errorCode);
		}
	}

	/**
	 * Both timers are removed before the car-info request, so this request has no timeout of its
	 * own; processAskCarInfoForRent handles the answer.
	 */
	private void onCarAlreadyRented() {
		log.debug("onCarAlreadyRented");
		askCarInfoForRent = true;
		removeRentCarTimeoutHandler();
		removeCancelRentCarTimeoutHandler();
		carTenantWeldebexServiceInterface.sendGetCarInfoMessage(lastTryRentCarID);
	}

	/**
	 * Same steps as onCarAlreadyRented, but lastTryRentCarID has already been switched to the car
	 * in the answer.
	 */
	private void onCarWasRented() {
		log.debug("onCarWasRented :{}", lastTryRentCarID);
		askCarInfoForRent = true;
		removeRentCarTimeoutHandler();
		removeCancelRentCarTimeoutHandler();
		carTenantWeldebexServiceInterface.sendGetCarInfoMessage(lastTryRentCarID);
	}

	public void onCancelRentCarServerAnswerReceived(CancelRentCarServerObject cancelRentCarServerObject) {
		log.debug("onCancelRentCarServerAnswerReceived");
		// Every cancel answer stops the cancel timer first, including busy and mismatched answers;
		// after such an answer nothing times out.
		removeCancelRentCarTimeoutHandler();
		if (cancelRentCarServerObject.isAnswerOK()) {
			log.debug("isAnswerOK check.. rent_id");
			// An OK cancel answer only counts if its car id matches lastTryRentCarID, which is set
			// by rentCar, by a 103 or 200 answer, or from the cached rent at construction.
			if(lastTryRentCarID!=cancelRentCarServerObject.getCarID()){
				log.debug("failed");
				return;
			}
			log.debug("completed");
			onCancelRentCarSuccess(cancelRentCarServerObject.getRentPrice(), cancelRentCarServerObject.getRentID(),
					cancelRentCarServerObject.getMileage());
		} else {
			int errorCode = cancelRentCarServerObject.getErrorCode();
			log.debug("errorCode :{}", errorCode);
			switch (errorCode) {
				case CancelRentCarServerObject.ERROR_CODE_WARNING_WAIT_RESPONSE:
					log.debug("next timer");
					// Later OK answers are matched against this car.
					lastTryRentCarID = cancelRentCarServerObject.getCarID();
					startNextPhaseWaitCancelRent();
					break;
				case CancelRentCarServerObject.ERROR_CODE_BUSY:
					// Код 501 ответа не требует
					break;
				// Treated as a finished rent with price -1, so the local rent data is removed.
				case CancelRentCarServerObject.ERROR_CODE_CAR_NOT_RENTED:
				case CancelRentCarServerObject.ERROR_CODE_NO_RENT:
					// Аренда завершена без цены
					onCancelRentCarSuccess(-1, cancelRentCarServerObject.getRentID(),
							cancelRentCarServerObject.getMileage());
					break;
				default:
					// Any other code keeps the rent data and only reports the error.
					onCancelRentCarError(errorCode);
					break;
			}
		}
	}

	public void onCarInfoAnswerReceived(CarInfoServerObject carInfoServerObject) {
		log.debug("onCarInfoAnswerReceived"
				+" askCarInfoForRent ="+askCarInfoForRent
				+" askCarInfoForCancelRent"+askCarInfoForCancelRent
				+" carInfoServerObject.getState()="+carInfoServerObject.getState());
		// Checked before the flags. A cached rent whose car the server reports free is closed with
		// price -1, whatever flag is set, and the flags stay untouched.
		if (hasRentedCar()&&carInfoServerObject.getState()==CarInfoServerObject.STATE_CODE_FREE) {
			log.debug("BUGFIX remove rent info");
			onCancelRentCarSuccess(-1, carInfoServerObject.getRentID(),carInfoServerObject.getMileage());
		}else {
			// Priority order: rent follow-up, then cancel follow-up, then routine polling for an
			// active rent.
			if (askCarInfoForRent) {
				processAskCarInfoForRent(carInfoServerObject);
			} else if (askCarInfoForCancelRent) {
				processAskCarInfoForCancelRent(carInfoServerObject);
			} else if (hasRentedCar()) {
				processHasRentedCar(carInfoServerObject);
			}
		}
	}

	private void processAskCarInfoForRent(CarInfoServerObject carInfoServerObject) {
		askCarInfoForRent = false;
		switch (carInfoServerObject.getState()) {
			case CarInfoServerObject.STATE_CODE_RENT_FREE_PERIOD:
				log.debug(" continue RentProcess..");
				// Calls rentCar again with the rent type from the server. The timers were removed
				// before this request, so the guard in rentCar lets the call through.
				rentCar(carInfoServerObject.getCarID(), carInfoServerObject.getRentType());
				break;
			case CarInfoServerObject.STATE_CODE_IN_RENT:
				// Takes the rent over from the server data and starts polling, as an OK rent
				// answer does.
				registerRent(carInfoServerObject);
				if (rentCarProcessListener != null) {
					rentCarProcessListener.onRentCarSuccess();
				}
				break;
			default:
				if (rentCarProcessListener != null) {
					rentCarProcessListener.onRentCarError(RentCarProcessListener.RENT_CAR_ERROR_CAR_INFO_ERROR);
				}
				break;
		}
	}

	private void processAskCarInfoForCancelRent(CarInfoServerObject carInfoServerObject) {
		askCarInfoForCancelRent = false;
		// A free car means the cancel went through (price -1); any other state is reported to the
		// cancel listener as a timeout.
		if (carInfoServerObject.getState() == CarInfoServerObject.STATE_CODE_FREE) {
			onCancelRentCarSuccess(-1, carInfoServerObject.getRentID(),carInfoServerObject.getMileage());
		} else if (cancelRentCarListener != null) {
			cancelRentCarListener.onCancelRentCarError(CancelRentCarListener.CANCEL_RENT_CAR_ERROR_TIMEOUT_REACHED);
		}
	}

	private void processHasRentedCar(CarInfoServerObject carInfoServerObject) {
		// A rent id of 0 is treated as no valid rent: local data is cleared and a cancel success
		// is reported with price -1 and rent id 0.
		if(carInfoServerObject.getRentID()==0){
			log.error("WRONG RENT ID");
			currentRentInfo = null;
			CarRentCache.deleteCachedRentInfo(contextWr.get());
			onCancelRentCarSuccess(-1, carInfoServerObject.getRentID(),carInfoServerObject.getMileage());
		}else {
			// Обновляем текущую цену аренды
			currentRentInfo.setPrice(carInfoServerObject.getPrice());
			currentRentInfo.setCarPosition(carInfoServerObject.getPosition());
			currentRentInfo.setMileage(carInfoServerObject.getMileage());
			// Persists the updated values, so they are restored together with the rent on the next
			// construction.
			CarRentCache.cacheRentInfo(currentRentInfo, contextWr.get());

			for (RentUpdateListener listener : rentUpdateListeners) {
				listener.onRentPriceUpdate(carInfoServerObject.getPrice());
			}
		}
	}

	// --- END OF ONSERVERANSWER METHODS ---

	private void onCancelRentCarSuccess(float rentPrice, int rentID, float mileage) {
		log.debug("onCancelRentCarSuccess");
		LogEvent.paidRent(rentPrice);
		// Отключаем таймер ожидания ответа на отмену аренды
		if (cancelRentCarTimeoutHandler != null) {
			cancelRentCarTimeoutHandler.cancel(true);
			cancelRentCarTimeoutHandler = null;
		}
		// Сообщаем слушателю
		if (cancelRentCarListener != null) {
			cancelRentCarListener.onCancelRentCarSuccess(rentPrice, rentID, mileage);
		}
		// Удаляем данные об аренде
		currentRentInfo = null;
		CarRentCache.deleteCachedRentInfo(contextWr.get());
	}

	/**
	 * Leaves the rent data in place, so the rent stays active after a failed cancel.
	 */
	private void onCancelRentCarError(int errorCode) {
		log.debug("Cancel rent car error: {}",  errorCode);
		// Отключаем таймер ожидания ответа на отмену аренды
		if (cancelRentCarTimeoutHandler != null) {
			cancelRentCarTimeoutHandler.cancel(true);
			cancelRentCarTimeoutHandler = null;
		}
		// Сообщаем слушателю
		if (cancelRentCarListener != null) {
			cancelRentCarListener.onCancelRentCarError(errorCode);
		}
	}

	// Вспомогательный метод для регистрации аренды
	private void registerRent(CarInfoServerObject carInfoServerObject) {
		// Uses the booking time from the car info as the booking time of the new RentInfo.
		registerRent(
				carInfoServerObject.getRentID(),
				carInfoServerObject.getCarID(),
				carInfoServerObject.getRentType(),
				carInfoServerObject.getTimeBooking(),
				carInfoServerObject.getTimeStart(),
				carInfoServerObject.getTax(),
				carInfoServerObject.getPosition(),
				carInfoServerObject.getRegPlate(),
				carInfoServerObject.getBrand(),
				carInfoServerObject.getModel(),
				carInfoServerObject.getMileage()
		);
	}

	// Вспомогательный метод для регистрации аренды
	private void registerRent(int rentID, int carID, RentType rentType, long bookingTime, long startTime, float tax, LatLng position, String regPlate, String brand, String model, float mileage) {
		// Replaces any current rent, persists it and restarts polling.
		currentRentInfo = new RentInfo(rentID, carID, rentType, bookingTime, startTime, tax, position, regPlate, brand,
				model, mileage);
		CarRentCache.cacheRentInfo(currentRentInfo, contextWr.get());
		scheduleNextCarInfoRequest();
	}

	/**
	 * Cancels any earlier timer first, so only one polling timer exists. The first request comes
	 * after 30 s and then one every 120 s: a rent registered at t=0 is polled at 30 s, 150 s, 270
	 * s and so on.
	 */
	private void scheduleNextCarInfoRequest() {
		cancelScheduleNextCarInfoRequest();
		sheduletTimer = new Timer();
		// The task runs on the Timer's own thread, so refreshCarInfo is called off the caller's
		// thread.
		sheduletTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				log.debug("scheduleNextCarInfoRequest.run()");
				// Polling stops itself once the cache no longer holds a rent.
				if (!hasRentedCar()) {
					cancelScheduleNextCarInfoRequest();
				}else {
					refreshCarInfo();
				}
			}
		}, 30000L, 120000L);
	}

	private void cancelScheduleNextCarInfoRequest() {
		log.debug("cancelScheduleNextCarInfoRequest");
		if (sheduletTimer != null) {
			sheduletTimer.cancel();
			sheduletTimer = null;
		}
	}

	@Override
	public void refreshCarInfo() {
		log.debug("refreshCarInfo()");
		// Needs network access, an in-memory rent and a cached rent; if any of them is missing,
		// nothing is sent.
		if (NetUtils.isOnline()&&getRentInfo() != null && hasRentedCar()) {
			// Both pending timers are dropped before the request, so a polling run during a rent
			// or cancel wait also ends that wait's timeout.
			removeRentCarTimeoutHandler();
			removeCancelRentCarTimeoutHandler();
			if (carTenantWeldebexServiceInterface != null && currentRentInfo != null) {
				carTenantWeldebexServiceInterface.sendGetCarInfoMessage(currentRentInfo.getCarID());
			} else {
				log.error("carTenantWeldebexServiceInterface == nul or currentRentInfo == null");
			}
		} else {
			log.debug("getRentInfo() == nul or hasRentedCar() == false or offline..");
		}
	}

	/**
	 * After destroy, server answers are still processed but reach no rent or cancel listener;
	 * rentUpdateListeners are kept.
	 */
	public void destroy() {
		log.debug("destroy()");
		cancelScheduleNextCarInfoRequest();
		removeRentCarTimeoutHandler();
		removeCancelRentCarTimeoutHandler();
		rentCarProcessListener = null;
		cancelRentCarListener = null;
	}

	@Override
	public void directTCPOpenDoor() {
		// Passed straight to the service interface, with no rent or readiness check.
		carTenantWeldebexServiceInterface.directTCPOpenDoor();
	}

	@Override
	public void directTCPCloseDoor() {
		carTenantWeldebexServiceInterface.directTCPCloseDoor();
	}
}
