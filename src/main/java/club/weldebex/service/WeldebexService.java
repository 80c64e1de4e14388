/*
 * Runs the app's long-lived link to the rental server: it checks the account over REST, opens a
 * TCP connection, and turns server lines into calls on the car tenant, car handler, authorization
 * manager and chat events. Preparation is a chain: startServicePrepare requests the account state,
 * onSuccess connects, the protocol description message triggers the version check and
 * authorization, authorization success sends the push-message unlock command, and an OK unlock
 * answer marks the service ready. TCP events arrive through EventBus on a background thread, and a
 * timeout handler reruns startServicePrepare after failures. prepareInProgress and serviceReady
 * are shared by all these paths and keep two preparations from overlapping. Bound clients reach
 * the instance through WeldebexServiceBinder.
 */
package club.weldebex.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

import club.weldebex.MessageChatEvent;
import club.weldebex.MessageTCPEvent;
import club.weldebex.chat.ChatMessage;
import club.weldebex.chat.ChatNotification;
import club.weldebex.rest.RestService;
import club.weldebex.rest.entity.InfoEntry;
import club.weldebex.service.car.CarRentCache;
import club.weldebex.service.car.ICarTenant;
import club.weldebex.service.car.impl.CarTenant;
import club.weldebex.service.car.impl.TCPCarHandler;
import club.weldebex.service.car.listeners.ITCPCarHandler;
import club.weldebex.service.listeners.ServiceReadyListener;
import club.weldebex.service.listeners.UserAuthorizationListener;
import club.weldebex.settings.AccountInfoHandler;
import club.weldebex.settings.ApplicationSettings;
import club.weldebex.tcp.ITCPDevice;
import club.weldebex.tcp.WeldebexTCPServerSettings;
import club.weldebex.tcp.impl.TCPAuthorizationManager;
import club.weldebex.tcp.impl.TCPDevice;
import club.weldebex.tcp.parser.data.AuthorizationAnswerServerObject;
import club.weldebex.tcp.parser.data.CancelRentCarServerObject;
import club.weldebex.tcp.parser.data.CarControlServerObject;
import club.weldebex.tcp.parser.data.CarInfoServerObject;
import club.weldebex.tcp.parser.data.ChatServerMessage;
import club.weldebex.tcp.parser.data.ITCPServerObject;
import club.weldebex.tcp.parser.data.ProtocolDescriptionServerObject;
import club.weldebex.tcp.parser.data.RentCarServerObject;
import club.weldebex.tcp.parser.data.UnlockNavMsgServerObject;
import club.weldebex.tcp.parser.impl.TCPServerResponseParser;
import club.weldebex.utils.NetUtils;
import club.weldebex.utils.TimeoutHandler;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.HttpException;

/**
 * An Android service connect domain logic with communication layer
 *
 */

public class WeldebexService extends Service  implements IWeldebexServiceBinderInterface, ICarTenantWeldebexServiceInterface, UserAuthorizationListener, TimeoutHandler.TimeoutHandlerListener{

	private static final Logger log = LoggerFactory.getLogger(WeldebexService.class);
	
	/**
	 * Shared with the authorization manager and the car handler, which receive it in onCreate, so
	 * all of them write to the same connection.
	 */
	private ITCPDevice          tcpDevice;
	/**
	 * Turns each received line into a typed server object; its isAuthorized result gates every
	 * outgoing command in sendToTcpDevice, and it is reset on each new connection.
	 */
	private TCPServerResponseParser tcpServerResponseParser;

	/**
	 * Set from the start of a REST account request or a reconnect until an error or the unlock
	 * answer clears it; startServicePrepare does nothing while it is set. Volatile because the
	 * EventBus background handlers write it too.
	 */
	private volatile boolean    prepareInProgress;
	/**
	 * Drives the retry loop: when it fires, onTimeoutEnd calls startServicePrepare again.
	 */
	private TimeoutHandler	prepareServerTimeoutHandler	=	new TimeoutHandler();
	/**
	 * Changed only through setServiceReady; true after an OK unlock answer and false again on
	 * disconnect.
	 */
	private AtomicBoolean		serviceReady				=	new AtomicBoolean(false);
	
	private CarTenant                       carTenant;
	private TCPCarHandler                   tcpCarHandler;
	/**
	 * Holds the REST account-state subscriptions so onDestroy can cancel any that are still
	 * pending.
	 */
	private CompositeDisposable 			disposables = new CompositeDisposable();

	/**
	 * UNDEFINED until the server's protocol description is checked, then VALID or INVALID; each
	 * disconnect resets it to UNDEFINED.
	 */
	private ServerVersionState              serverVersionState;
	private TCPAuthorizationManager         authorizationManager;
	/**
	 * A single optional listener; every report to it is null-checked, and onDestroy clears it.
	 */
	private ServiceReadyListener            serviceReadyListener;
	private WeldebexServiceBinder            weldebexServiceBinder;

    RestService restService = new RestService();

	/**
	 * Passed to the timeout handler in onCreate as the delay before a new preparation attempt.
	 */
	static final int SERVICE_RE_PREPARE_TIMEOUT                     = 5 * 1000;

	static final String SERVER_COMMAND_RENT_CAR                     = "$RentCar";
	static final String SERVER_COMMAND_CANCEL_RENT_CAR              = "$RentCarEnd";
	static final String SERVER_COMMAND_GET_CAR_INFO                 = "$GetCarInfo";
	/**
	 * Unlike the other commands, this one already ends in its line break, so it is sent with
	 * nothing appended.
	 */
	static final String SERVER_COMMAND_UNLOCK_SERVER_PUSH_MESSAGE   = "$ClientConfig Mode=UnlockNavMsg\r\n";
	
	
	/**
	 * The binder is made once here, so every onBind returns the same object.
	 */
	public WeldebexService() {
		weldebexServiceBinder=new WeldebexServiceBinder();
	}

	/**
	 * Turning ready on also asks the car tenant to refresh car info; turning it off touches
	 * nothing else, which is why onCreate can call this before carTenant exists.
	 */
	void setServiceReady(boolean ready)
	{
		serviceReady.set(ready);
		log.debug("=== setServiceReady() === " );
		if(serviceReady.get()) {
			carTenant.refreshCarInfo();
		}
	}

	@Override
	public void onCreate() { 
		super.onCreate();

		log.debug("=== onCreate() === " );
		serverVersionState = ServerVersionState.UNDEFINED;
			
		setServiceReady(false);
		prepareInProgress=false;
		
		// The listener must be set before any start() so the timeout reaches onTimeoutEnd.
		prepareServerTimeoutHandler.setTimeoutHandlerListener(this);
		prepareServerTimeoutHandler.setTimeout(SERVICE_RE_PREPARE_TIMEOUT);
		
		// The TCP device is built first because the authorization manager and the car handler both
		// take it in their constructors.
		tcpDevice                   =    new TCPDevice();
		tcpServerResponseParser     =    new TCPServerResponseParser();
		authorizationManager        =    new TCPAuthorizationManager(this,tcpDevice);
		carTenant                   =    new CarTenant(this,this);
		tcpCarHandler               =    new TCPCarHandler(tcpDevice);

		// A build already known to be incompatible with the server skips preparation entirely; the
		// service still registers for events below.
		if(isValidServerVersion())
		{
			startServicePrepare();
		}

		// Registration comes last, so TCP and rent events only arrive once every collaborator
		// above exists.
		EventBus.getDefault().register(this);
	    
	}
	
	/**
	 * Returns false when package info can't be read. Otherwise it passes if the server was last
	 * accepted, or if the rejected build differs from this one: flag false with a stored rejected
	 * versionCode of 41 and a current versionCode of 41 gives false, while an update to 42 gives
	 * true and lets preparation try again.
	 */
	private boolean isValidServerVersion()
	{
		log.debug("isValidServerVersion");
		    PackageInfo info=null;
		    try {
				if(getPackageManager()!=null)
					info = getPackageManager().getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				log.error("fail:",e);
			}
		    if(info==null)
		    {
		    	log.error("PackageInfo == null");
				return false;
		    }
		    return ApplicationSettings.isApplicationSupportCurrentServerVersion(this)||ApplicationSettings.getApplicationVersionThatNotSupportedCurrentServerVersion(this)!=info.versionCode  ;

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		log.debug("onStartCommand");
		// START_STICKY asks the system to recreate the service after it is killed, which reruns
		// onCreate and the preparation chain.
		return Service.START_STICKY;	
	}

	@Override
	public void onDestroy() {
		log.debug("onDestroy()");
		// Unregistering first stops new TCP events from reaching the objects torn down below.
		EventBus.getDefault().unregister(this);

		super.onDestroy();
		// Cancels pending account requests so onSuccess and onError no longer run after teardown.
		disposables.dispose();
		carTenant.destroy();
		prepareServerTimeoutHandler.stop();
		tcpDevice.destroy();

		serviceReadyListener   = null;
		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		log.debug("onBind()");
		return weldebexServiceBinder;
	}

	
	/**
	 * Parses one server line and routes it by type; a null parse result is dropped, and any
	 * exception from parsing or a handler is caught and logged, so one bad line does not escape
	 * into the EventBus delivery thread.
	 */
	public void onTCPDeviceMessageReceived(String message){
		
		log.debug("TCP Message Received: {}", message);
		try {
			ITCPServerObject tcpServerObject  =       tcpServerResponseParser.parse(message);
			if(tcpServerObject==null)
			{
				log.debug("TCP Message tcpServerObject == null");
				return;
			}
				
			// Only logged; a line with this prefix still goes through the normal dispatch by its
			// parsed type.
			if(message.startsWith("UnauthorisedAccess"))
			{
					log.debug("ERROR: ="+message);
			}
				
			log.debug("ITCPServerObject = {}",tcpServerObject);
			
			switch (tcpServerObject.getType()) {

				case  PROTOCOL_DESCRIPTION:
					onTCPServerProtocolMessageReceived((ProtocolDescriptionServerObject) tcpServerObject);
					break;
	
				case  AUTHORIZATION_ANSWER:
					authorizationManager.onAuthorizationMessageReceived((AuthorizationAnswerServerObject)tcpServerObject);
					break;
	
				case  CANCEL_RENT_CAR:
					carTenant.onCancelRentCarServerAnswerReceived((CancelRentCarServerObject) tcpServerObject);
					break;
	
				case  RENT_CAR_ANSWER:
					carTenant.onRentCarServerAnswerReceived((RentCarServerObject) tcpServerObject);
					break;
	
				case  CAR_CONTROL:
					tcpCarHandler.onControlMessageReceived((CarControlServerObject) tcpServerObject);
					break;
	
				case  UNLOCK_NAV_MSG_ANSWER:
					onUnlockNavigationMsgsAnswerReceived((UnlockNavMsgServerObject)tcpServerObject);
					break;
	        case  GET_CAR_INFO_ANSWER:
	            carTenant.onCarInfoAnswerReceived((CarInfoServerObject) tcpServerObject);
	            break;

			// Chat echoes are always forwarded as events; the service does nothing else with them.
			case CHAT_SEND_MESSAGE:
					EventBus.getDefault().post(new MessageChatEvent(MessageChatEvent.CodeMessage.CODE_TCP_CHAT_SEND_MESSAGE,null,tcpServerObject));
					break;

			case CHAT_SERVER_MESSAGE:
					log.debug("CHAT_SERVER_MESSAGE");
					// The unread counter is bumped for every incoming chat message, whether or not
					// anything subscribes to chat events.
					ApplicationSettings.setNewMessage(this,ApplicationSettings.getNewMessage(this) + 1);
					// With no MessageChatEvent subscriber registered, the service shows a
					// notification and acknowledges the message to the server itself using its
					// server id; with a subscriber, it only posts the event and sends no
					// acknowledgement here.
					if (!EventBus.getDefault().hasSubscriberForEvent(MessageChatEvent.class)) {
							log.debug("not hasSubscriberForEvent MessageChatEvent ");
							ChatServerMessage chatServerMessage=(ChatServerMessage)tcpServerObject;
							ChatNotification.notifyChat(this,"C\u043e\u043e\u0431\u0448\u0435\u043d\u0438\u0435: "+new ChatMessage(chatServerMessage.getEncodedMessage(), chatServerMessage.getServer_msg_id(), chatServerMessage.getTimeSend(), -1).getMsg());
							if (tcpDevice != null)     {
								tcpDevice.write("$ChatSendConfirm:"+chatServerMessage.getServer_msg_id()+"\r\n");
							}else log.error("tcpDevice == null");
					} else {
						log.debug("hasSubscriberForEvent MessageChatEvent ");
						log.debug("post event CODE_TCP_CHAT_SERVER_MESSAGE");
						EventBus.getDefault().post(new MessageChatEvent(MessageChatEvent.CodeMessage.CODE_TCP_CHAT_SERVER_MESSAGE,null,tcpServerObject));
					 }
					break;

			case CHAT_CONFIRM_MESSAGE:
					// The delivery notification appears only when nothing subscribes to chat
					// events, but the event is posted in both cases.
					if (!EventBus.getDefault().hasSubscriberForEvent(MessageChatEvent.class)) {
					ChatNotification.notifyChat(this,"Сообщение доставлено");}
					EventBus.getDefault().post(new MessageChatEvent(MessageChatEvent.CodeMessage.CODE_TCP_CHAT_CONFIRM_MESSAGE,null,tcpServerObject));
					break;
			}
		    
	   }catch(Exception e){
		   log.debug("Parse sever message error:",e);
	   }
		
	}

	@Override
	public void onUserAccountConfirmed() {
		log.debug("onUserAccountConfirmed");
  	    // A ready service is left alone, so a repeated confirmation opens no second connection.
  	    if (!isReady()) {
      	    log.debug("onUserAccountConfirmed ... connect");
			tcpDevice.connect("server.example", 2595);
		}
	}

    @Override
	public boolean isReady() {
		log.debug("isReady :"+serviceReady.get());
		return serviceReady.get();
	}

	@Override
	public void setServiceReadyListener(ServiceReadyListener readyListener) {
		log.debug("setServiceReadyListener :{}",readyListener);
		serviceReadyListener = readyListener;
	}

	@Override
	public ServerVersionState getServerVersionState() {
		log.debug("getServerVersionState :{}",serverVersionState);
		return serverVersionState;
	}

	/**
	 * Maps the rent type to the server's numeric code and sends it with the car ID: car 17 for a
	 * day gives "$RentCar 17,2" followed by a newline and a carriage return. A type not listed
	 * keeps code 0 and is still sent.
	 */
	@Override
	public void sendRentCarMessage(int carID,ICarTenant.RentType rentType) {
		log.debug("sendRentCarMessage :{} :{}",carID,rentType);
		int rentTypeID = 0; // неизвестный
		switch (rentType){
			case RENT_TYPE_FOR_MINUTES:
				rentTypeID = 1; break;
			case RENT_TYPE_FOR_DAY:
				rentTypeID = 2; break;
			case RENT_TYPE_FOR_MINUTES_RAVON:
				rentTypeID = 3; break;
			case RENT_TYPE_FOR_DAY_RAVON:
				rentTypeID = 4; break;
			case RENT_TYPE_FOR_MINUTES2:
				rentTypeID = 5; break;
			case RENT_TYPE_FOR_DAY2:
				rentTypeID = 6; break;

			default:
				log.error("unknown rentType:{}",rentType);
				break;
		}

		sendToTcpDevice(SERVER_COMMAND_RENT_CAR + " "+ carID+","+rentTypeID + "\n\r");
	}
	
	@Override
	public void sendCancelRentCarMessage(int carID) {
		log.debug("sendCancelRentCarMessage :{}",carID);
		sendToTcpDevice(SERVER_COMMAND_CANCEL_RENT_CAR + " "+carID + "\n\r");
	}

	@Override
	public void sendGetCarInfoMessage(int carID) {
		log.debug("sendGetCarInfoMessage :{}",carID);
		sendToTcpDevice(SERVER_COMMAND_GET_CAR_INFO + " "+carID + "\n\r");
	}

	@Override
	public void directTCPOpenDoor() {
		log.debug("directTCPOpenDoor ==");
		sendToTcpDevice("$CarControl:CAROPEN\n\r");
	}

	@Override
	public void directTCPCloseDoor() {
		log.debug("directTCPCloseDoor ==" );
		sendToTcpDevice("$CarControl:CARCLOSE\n\r");
	}


	/**
	 * Every outgoing command passes through here: it is written only when the parser reports the
	 * connection authorized, otherwise it is dropped with a log line and the caller is not told.
	 */
	private void sendToTcpDevice(String message)
    {
		log.debug("sendToTcpDevice: {}",message);
        if (tcpServerResponseParser.isAuthorized()) {
			tcpDevice.write(message);
		} else {
			log.debug("sendRentCarMessage tcp not Authorized");
		}
    }
	//----------------------------------------CAR-TENANT-CALLBACKS--------------------------------------

	@Override
	public ICarTenant getCarTenant() {
		log.debug("getCarTenant");
		return carTenant;
	}
	
	@Override
	public ITCPCarHandler getTCPCarHandler(){
		log.debug("getTCPCarHandler");
		return tcpCarHandler;
	}

	//----------------------------------------AUTHORIZATION-MANAGER-CALLBACKS---------------------------
	
	@Override
	public void onUserAuthorizationSuccess() {
		log.debug("onUserAuthorizationSuccess");
		unlockServerPushMessages();
	}

	/**
	 * Tears down the connection and clears the in-progress flag without starting the retry timer
	 * itself; only a fatal failure also stops the service.
	 */
	@Override
	public void onUserAuthorizationFailed(boolean isFatal) {
		log.debug("onUserAuthorizationFailed {}",isFatal);
		tcpDevice.destroy();
		
		prepareInProgress = false;
		
		if(serviceReadyListener!=null) {
			serviceReadyListener.onServicePrepareError(ServiceReadyListener.ServicePrepareError.TCP_AUTHORIZATION_FAILED);
		}
		
		if(isFatal) {
			// Если ошибка фатальная - отправить бродкаст о прекрашаении работы и остановить сервис
			sendBroadcast(new Intent("fatality"));
			stopSelf();
		}

	}

	/**
	 * Only the preparation timer triggers a new attempt; startServicePrepare itself returns early
	 * if one is running or the service is ready.
	 */
	@Override
	public void onTimeoutEnd(TimeoutHandler handler) {
		log.debug("onTimeoutEnd");
		if(handler==prepareServerTimeoutHandler) {
			startServicePrepare();
		}
	}

	//-------------------------------------------INNER-METHODS------------------------------------------

	private void unlockServerPushMessages(){
		log.debug("unlockServerPushMessages");
		sendToTcpDevice( SERVER_COMMAND_UNLOCK_SERVER_PUSH_MESSAGE );
	}

	/**
	 * A supported protocol version stores that fact and starts authorization; an unsupported one
	 * records this build's versionCode, so isValidServerVersion in a later onCreate blocks
	 * preparation for this build.
	 */
	private void onTCPServerProtocolMessageReceived(ProtocolDescriptionServerObject protocolDescriptionServerObject){

			log.debug("protocolDescriptionServerObject.getMajorVersion()= {}",protocolDescriptionServerObject.getMajorVersion());
			log.debug("protocolDescriptionServerObject.getMinorVersion()= {}",protocolDescriptionServerObject.getMinorVersion());
			log.debug("protocolDescriptionServerObject.getReleaseVersion()={}",protocolDescriptionServerObject.getReleaseVersion());

		if( WeldebexTCPServerSettings.isValidServerVersion(  protocolDescriptionServerObject.getMajorVersion(),
														protocolDescriptionServerObject.getMinorVersion(),
														protocolDescriptionServerObject.getReleaseVersion()) ){
			
			log.debug("isValidServerVersion = true");

			ApplicationSettings.setApplicationSupportCurrentServerVersion(this, true);

			serverVersionState = ServerVersionState.VALID;
			
			// The listener is set before authorize so the result reaches
			// onUserAuthorizationSuccess or onUserAuthorizationFailed in this service.
			authorizationManager.setUserAuthorizationListener(this);
			// The stored numeric account ID is sent as its decimal string together with the stored
			// key.
			authorizationManager.authorize(String.valueOf(ApplicationSettings.getAccountID(this)),ApplicationSettings.getAccountKey(this));
			
		}
		else {
		    	try {
					log.debug("isValidServerVersion = false");
			    	PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			    	ApplicationSettings.setApplicationSupportCurrentServerVersion(this, false);
					ApplicationSettings.setApplicationVersionThatNotSupportedCurrentServerVersion(this, info.versionCode);
			    	log.debug("info.versionCode = {}",info.versionCode);

				} catch (PackageManager.NameNotFoundException e) {
					log.debug("fail :",e);
				}

			serverVersionState = ServerVersionState.INVALID;
			prepareInProgress=false;
			if(serviceReadyListener!=null)
				serviceReadyListener.onServicePrepareError(ServiceReadyListener.ServicePrepareError.WRONG_SERVER_VERSION);
			
		}

	}

	/**
	 * Last step of preparation: either way the in-progress flag is cleared, and only an OK answer
	 * marks the service ready, which refreshes car info before the listener hears onServiceReady.
	 */
	private void onUnlockNavigationMsgsAnswerReceived(UnlockNavMsgServerObject unlockNavMsgServerObject){
		log.debug("onUnlockNavigationMsgsAnswerReceived");
		prepareInProgress=false;
		if( unlockNavMsgServerObject.isAnswerOK() ){
			log.debug("isAnswerOK");
			prepareInProgress=false;
			setServiceReady(true);

			if(serviceReadyListener!=null)
				serviceReadyListener.onServiceReady();
		}
		else{
			log.debug("onServicePrepareError");
			if(serviceReadyListener!=null)
				serviceReadyListener.onServicePrepareError(ServiceReadyListener.ServicePrepareError.NAVIGATION_MSGS_UNLOCK_ERROR);
		}
	}

	/**
	 * When either stored credential is missing, resets the account state to waiting for a phone
	 * number, which is not among the states startServicePrepare lets through.
	 */
	private void makeHotfix(){
        log.debug("makeHotfix()");
    	int accountID=ApplicationSettings.getAccountID(this);
        String accountKey=ApplicationSettings.getAccountKey(this);
        if(accountID==ApplicationSettings.ACCOUNT_ID_NO_VALUE||accountKey==null)
        	AccountInfoHandler.saveNewAccountState(this,AccountInfoHandler.ACCOUNT_STATE_WAITING_PHONE);
	}
	
	/**
	 * Entry point of the preparation chain and a no-op while one is running or once ready.
	 * Offline, or with credentials or an account state that don't qualify, it only logs or
	 * reports; in every case that passes the guard, the timer is started again so the attempt
	 * repeats.
	 */
	private void startServicePrepare(){
		log.debug("startServicePrepare()");
	   if(!prepareInProgress&&!isReady()){

		   // Runs before the account state is read below, so a missing credential is already
		   // reflected in that state.
		   makeHotfix();

			if(NetUtils.isOnline()) {
				boolean trusted = false;
				int account_state =  AccountInfoHandler.getAccountState(this);
				log.debug("accountState ={}", account_state);
				// only accounts in states 2..8 may request their state from the server
				switch (account_state) {
					case AccountInfoHandler.ACCOUNT_STATE_WAITING_DOCUMENTS_PHOTO:
					case AccountInfoHandler.ACCOUNT_STATE_WAITING_ACCESS:
					case AccountInfoHandler.ACCOUNT_STATE_WAITING_CONTRACT_AGREE:
					case AccountInfoHandler.ACCOUNT_STATE_DOCUMENTS_REJECTED:
					case AccountInfoHandler.ACCOUNT_STATE_COMPLETE:
					case AccountInfoHandler.ACCOUNT_STATE_CONTRACT_NOT_AGREED:
					case AccountInfoHandler.ACCOUNT_STATE_ACCOUNT_BLOCKED:
						trusted = true;
						break;
				}
				if (ApplicationSettings.hasAccountKey(this) && ApplicationSettings.hasAccountID(this) && trusted) {
					// Set before the request so a timer firing while it is pending does not send a
					// second one.
					prepareInProgress = true;
					log.debug("requestAccountState");
					requestAccountState(ApplicationSettings.getAccountID(this), ApplicationSettings.getAccountKey(this));
				} else {
					if (serviceReadyListener != null)
						serviceReadyListener.onServicePrepareError(ServiceReadyListener.ServicePrepareError.USER_NOT_REGISTERED);
				}
			}else log.debug("error: network  not found");
            // Restarted even after a request was sent; if that request is still pending when it
            // fires, the in-progress flag makes the next attempt return at once.
            prepareServerTimeoutHandler.start();
		}
	}

	@Override
	public ITCPDevice getTCPDevice() {
		log.debug("getTCPDevice");
		return this.tcpDevice;
	}
	
	
	/**
	 * Each new connection starts with a reset parser, whose isAuthorized gates sendToTcpDevice.
	 */
	public void onTCPDeviceConnected(){
		log.debug("onTCPDeviceConnected");
		tcpServerResponseParser.reset();
	}
	

	/**
	 * Unlike a disconnect, a failed connect is not retried directly; the timer reruns the whole
	 * chain, REST check included.
	 */
	public void onTCPDeviceConnectionError(){
		log.debug("onTCPDeviceConnectionError");
		
		prepareInProgress = false;

		if(serviceReadyListener!=null) {
			serviceReadyListener.onServicePrepareError(ServiceReadyListener.ServicePrepareError.TCP_CONNECTION_ERROR);
		}

		prepareServerTimeoutHandler.start();
	}
	

	/**
	 * Drops readiness and authorization, then reconnects at once; setting prepareInProgress first
	 * keeps the timer from starting a parallel REST check during the reconnect.
	 */
	public void onTCPDeviceDisconnected(){
		log.debug("onTCPDeviceDisconnected");
		serverVersionState = ServerVersionState.UNDEFINED;
		
		setServiceReady(false);

		if(serviceReadyListener!=null)
			serviceReadyListener.onServiceUnready();
		
		authorizationManager.reset();
		prepareInProgress = true;
		tcpDevice.connect("server.example", 2595);
	}

	//---------------------------------------EntityEventReceiver---------------------------------------
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onMessageTCPEvent(MessageTCPEvent event)
	{
		// ThreadMode.BACKGROUND keeps parsing and dispatch off the main thread. Rent events must
		// carry an Integer car ID in event.object; any other value fails the cast and null fails
		// unboxing. Unknown codes are only logged.
		log.debug("event:"+event.code.toString()+" "+event.message);
 		switch (event.code){

			case CODE_TCP_TEXT_MESSAGE:
				log.debug("event>: CODE_TCP_TEXT_MESSAGE");
				onTCPDeviceMessageReceived(event.message);
				break;
			case CODE_TCP_CONNECTED:
				log.debug("event>: CODE_TCP_CONNECTED");
				onTCPDeviceConnected();
				break;
			case CODE_TCP_CONNECTION_ERROR:
				log.debug("event>: CODE_TCP_CONNECTIONERROR");
				onTCPDeviceConnectionError();
				break;
			case CODE_TCP_DISCONNECTED:
				log.debug("event>: CODE_TCP_DISCONNECTED");
				onTCPDeviceDisconnected();
				break;
			case CODE_RENT_CAR_BY_DAYS:
				log.debug("event>: CODE_RENT_CAR_BY_DAYS");
				carTenant.rentCar((Integer) event.object, ICarTenant.RentType.RENT_TYPE_FOR_DAY);
				break;
			case CODE_RENT_CAR_BY_MINUTES:
				log.debug("event>: CODE_RENT_CAR_BY_MINUTES");
                carTenant.rentCar((Integer) event.object, ICarTenant.RentType.RENT_TYPE_FOR_MINUTES);
                break;
			case CODE_RENT_CAR_BY_DAYS_RAVON:
				log.debug("event>: CODE_RENT_CAR_BY_DAYS_RAVON");
				carTenant.rentCar((Integer) event.object, ICarTenant.RentType.RENT_TYPE_FOR_DAY_RAVON);
				break;
			case CODE_RENT_CAR_BY_MINUTES_RAVON:
				log.debug("event>: CODE_RENT_CAR_BY_MINUTES_RAVON");
				carTenant.rentCar((Integer) event.object, ICarTenant.RentType.RENT_TYPE_FOR_MINUTES_RAVON);
				break;
			case CODE_RENT_CAR_BY_DAYS2:
				log.debug("event>: CODE_RENT_CAR_BY_DAYS");
				carTenant.rentCar((Integer) event.object, ICarTenant.RentType.RENT_TYPE_FOR_DAY2);
				break;
			case CODE_RENT_CAR_BY_MINUTES2:
				log.debug("event>: CODE_RENT_CAR_BY_MINUTES");
				carTenant.rentCar((Integer) event.object, ICarTenant.RentType.RENT_TYPE_FOR_MINUTES2);
				break;
			default:
				log.debug("event>: ???????????");
				break;
		}
	  }

    /**
     * The disposable is kept so onDestroy can cancel the request; the outcome is handled by
     * onSuccess or onError.
     */
    private void requestAccountState(int accountID, String accountKey)
    {
		log.debug("requestAccountState accountID= {}",accountID);

		Disposable disposable =
				restService.infoAccount(Integer.toString(accountID), accountKey)
						.subscribe(
								entry -> onSuccess(entry),
								e -> onError(e)
						);
		disposables.add(disposable);
    }


    /**
     * Connects only when both an account ID and a key are stored.
     */
    private void connectTcpIfAvailable()
	{
		if (ApplicationSettings.hasAccountID(this) && ApplicationSettings.hasAccountKey(this)) {
			tcpDevice.connect("server.example", 2595);
		}
	}


	/**
	 * Drops the stored ID, key, email and phone and reports ACCOUNT_BLOCKED to the listener; the
	 * account state already saved by onSuccess is kept.
	 */
	private void onRejectedDoc()
	{
		ApplicationSettings.deleteAccountID(this);
		ApplicationSettings.deleteAccountKey(this);
		ApplicationSettings.deleteEmail(this);
		ApplicationSettings.deletePhone(this);
		if (serviceReadyListener != null) {
			serviceReadyListener.onServicePrepareError(ServiceReadyListener.ServicePrepareError.ACCOUNT_BLOCKED);
		}
	}

	private void onCompleteState()
	{
		tcpDevice.connect("server.example", 2595);
	}

	private void onNotConfirmed()
	{
		if (serviceReadyListener != null) {
			serviceReadyListener.onServicePrepareError(ServiceReadyListener.ServicePrepareError.ACCOUNT_NOT_CONFIRMED);
		}
	}

	/**
	 * Wipes all settings and cached rent data, then resets the account state to waiting for a
	 * phone number before reporting BAD_ACCOUNT.
	 */
	private void onBadAccount()
	{
		ApplicationSettings.deleteAll(this);
		CarRentCache.deleteCachedRentInfo(this);
		AccountInfoHandler.saveNewAccountState(this, AccountInfoHandler.ACCOUNT_STATE_WAITING_PHONE);
		if (serviceReadyListener != null) {
			serviceReadyListener.onServicePrepareError(ServiceReadyListener.ServicePrepareError.BAD_ACCOUNT);
		}
	}
	/**
	 * Account states from the server: 6 opens the TCP connection, 5 drops the stored credentials,
	 * and anything else is reported as not confirmed and opens the connection too (the chat on the
	 * registration screens uses it, and the server refuses a blocked account's login with 403,
	 * which closes the app). Error id 520 wipes all account data; other error ids open the
	 * connection. A non-numeric state or id is only logged.
	 */
	private void onSuccess(InfoEntry result) {
		// A non-numeric state or error id skips everything after the failed parse, so
		// prepareInProgress stays set and nothing here restarts the timer.
		log.debug("onSuccess: {}", result);
		try {
			if (!result.hasError()) {

				int state = Integer.parseInt(result.getResult().getState());
				// The state is saved before acting on it, so the next startServicePrepare checks
				// the server's value.
				AccountInfoHandler.saveNewAccountState(this, state);
				switch (state) {
					case AccountInfoHandler.ACCOUNT_STATE_COMPLETE:
						onCompleteState();
						break;
					case AccountInfoHandler.ACCOUNT_STATE_DOCUMENTS_REJECTED:
						onRejectedDoc();
						break;
					default:
						connectTcpIfAvailable();
						onNotConfirmed();
				}
			} else {
				int errorCode = Integer.parseInt(result.getError().getId());
				if (errorCode == 520) {
					onBadAccount();
				} else {
					connectTcpIfAvailable();
				}
			}
		} catch (NumberFormatException e) {
			log.error("wrong code", e);
		}
	}
	/**
	 * Every failure is reported as REQUEST_ACCOUNT_INFO_FAILED; an HTTP failure is first also
	 * reported as BAD_ACCOUNT (code 520, after wiping account data the same way onBadAccount does)
	 * or SERVER_INTERNAL_ERROR (any other code). The in-progress flag is then cleared and the
	 * timer restarted, so the request repeats after the delay.
	 */
	private void onError (Throwable e) {
		log.debug("onError: ", e);
		if (e instanceof HttpException) {
			HttpException exception = (HttpException) e;
			int code = exception.code();
			if (code == 520) {
				ApplicationSettings.deleteAll(this);
				CarRentCache.deleteCachedRentInfo(this);
				AccountInfoHandler.saveNewAccountState(this, AccountInfoHandler.ACCOUNT_STATE_WAITING_PHONE);
				if (serviceReadyListener != null) {
					serviceReadyListener.onServicePrepareError(ServiceReadyListener.ServicePrepareError.BAD_ACCOUNT);
				}
			} else {
				if (serviceReadyListener != null) {
					serviceReadyListener.onServicePrepareError(ServiceReadyListener.ServicePrepareError.SERVER_INTERNAL_ERROR);
				}
			}
		}
		if (serviceReadyListener != null) {
			serviceReadyListener.onServicePrepareError(ServiceReadyListener.ServicePrepareError.REQUEST_ACCOUNT_INFO_FAILED);
		}
		prepareInProgress = false;
		prepareServerTimeoutHandler.start();
	}


	
	/**
	 * Returned by onBind; clients call getServiceInterface to reach this service instance directly
	 * within the same process.
	 */
	public class WeldebexServiceBinder extends Binder {	
		public WeldebexService getServiceInterface() {
			log.debug("WeldebexServiceBinder.getService");
			return WeldebexService.this;
		}
	}

}
