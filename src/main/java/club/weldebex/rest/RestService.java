/*
 * Wraps the server's HTTP API in RxJava streams for the rest of the app. Each public method gets a
 * new RestApi from getRestApi, which builds a Retrofit instance over an OkHttp client from
 * authClient. The method then fills in fixed action names and parameters and returns a Single or
 * Completable whose network work runs on the io scheduler. Most methods also deliver their result
 * on the Android main thread. Nothing is cached between calls. Requests are sent only when a
 * subscriber attaches, except requestCaptcha, which hands back a raw Retrofit Call instead.
 */
package club.weldebex.rest;

import android.content.Context;

import club.weldebex.application.WeldebexApplication;
import club.weldebex.entity.CarListEntity;
import club.weldebex.entity.TrackEntity;
import club.weldebex.rest.entity.ActionResult;
import club.weldebex.rest.entity.AdFundsEntity;
import club.weldebex.rest.entity.BasicAuthInterceptor;
import club.weldebex.rest.entity.BindingsCardsEntity;
import club.weldebex.rest.entity.CarInfoEntry;
import club.weldebex.rest.entity.ChatEntry;
import club.weldebex.rest.entity.ConfigEntry;
import club.weldebex.rest.entity.ContractTextEntity;
import club.weldebex.rest.entity.DetailsAdEntity;
import club.weldebex.rest.entity.DetailsFuelEntity;
import club.weldebex.rest.entity.DetailsPenaltyEntity;
import club.weldebex.rest.entity.DetailsRentEntity;
import club.weldebex.rest.entity.GeoEntry;
import club.weldebex.rest.entity.InfoEntry;
import club.weldebex.rest.entity.PaymentsEntity;
import club.weldebex.rest.entity.PenaltyPhotoEntry;
import club.weldebex.rest.entity.PhotoDamageEntry;
import club.weldebex.rest.entity.SigningEntry;
import club.weldebex.rest.entity.UnbindingResEntity;
import club.weldebex.rest.entity.UserInfoEntry;
import club.weldebex.rest.entity.UserInfoEntry2;
import club.weldebex.rest.entity.station.OrderEntity;
import club.weldebex.rest.entity.station.OrderStatusEntity;
import club.weldebex.rest.entity.station.StationInfoEntity;
import club.weldebex.rest.entity.station.StationsEntity;
import club.weldebex.rest.entity.station.StationsInfoEntity;
import club.weldebex.rest.entity.support.TaskStateEntry;
import club.weldebex.rest.entity.support.TasksListEntry;
import club.weldebex.rest.entity.tarifs.TarifsEntry;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class RestService {

    private static final Logger log = LoggerFactory.getLogger(RestService.class);

    /**
     * Every relative endpoint in RestApi resolves against this root. Retrofit rejects a base URL
     * that does not end with a slash, and the default value keeps that rule.
     */
    private final String baseUrl;

    /**
     * Uses the built-in HTTPS root on port 443 under the version3 path.
     */
    public RestService() {
        this.baseUrl = "https://carsharing.example:443/version3/";
    }

    /**
     * The value is not checked here. A malformed or null URL only fails later, when getRestApi
     * hands it to Retrofit's builder.
     */
    public RestService( String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Starts from the MODERN_TLS template but narrows it to the listed protocol versions and four
     * cipher suites. authClient installs this as the only connection spec, so a server that
     * accepts none of these suites cannot be reached, and plain HTTP is not allowed.
     */
    private ConnectionSpec createConnectionSpec(){
        return new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_0, TlsVersion.TLS_1_1, TlsVersion.TLS_1_2)
                .cipherSuites(
                        CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256
                )
                .build();
    }

    /**
     * Builds the client for one RestApi instance. Application interceptors see a request in the
     * order they are added, so basic auth runs before the two cookie interceptors. The
     * credentialed BasicAuthInterceptor is chosen only when both login and password are non-null;
     * a null in either selects its no-argument form.
     */
    private  OkHttpClient authClient(String login, String password) {

        // Created but never attached to the client
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // The context comes from the application singleton, so the application must be created
        // before any request is built.
        Context context = WeldebexApplication.getInstance().getApplicationContext();

        // Connecting may take up to 180 seconds, while reads and writes each time out after 30.
        // Redirects that switch between HTTP and HTTPS are not followed.
        return new OkHttpClient().newBuilder()
                .addInterceptor(login != null && password != null ?
                        new BasicAuthInterceptor(login, password) :
                        new BasicAuthInterceptor())
                .addInterceptor(new ReceivedCookiesInterceptor(context))
                .addInterceptor(new AddCookiesInterceptor(context))
                .connectTimeout(180, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .followSslRedirects(false).connectionSpecs(Arrays.asList(createConnectionSpec()))
                .build();
    }

    /**
     * Every public method goes through this package-private factory. The nulls passed by
     * unauthenticated calls reach authClient and decide which interceptor is used.
     */
    RestApi getRestApi(String login, String password) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(this.baseUrl);
        builder.client(authClient(login, password));
        // Retrofit asks converter factories in the order they are registered. Scalars comes first,
        // so the Single<String> results of agreementText, logEvent and getAgreementBody are
        // produced by it rather than by the qualified factory.
        builder.addConverterFactory(ScalarsConverterFactory.create());
        // All other bodies go to QualifiedTypeConverterFactory, which is given a Gson factory and
        // a SimpleXml factory.
        builder.addConverterFactory(new QualifiedTypeConverterFactory(
                GsonConverterFactory.create(),
                SimpleXmlConverterFactory.create()));
        // Lets RestApi methods return Single instead of Call. The Completable results in this
        // class are derived from those Singles with ignoreElement.
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());


        // A new OkHttp client and Retrofit instance are built on every call, so no connection pool
        // is shared between requests.
        return builder.build().create(RestApi.class);
    }

    /**
     * Sends the phone number and code under the create action through a client with no
     * credentials.
     */
    public Single<SigningEntry> createAccount(String phone, String code) {
        log.debug("createAccount");
        return getRestApi(null, null).createAccount("create", phone, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<SigningEntry> confirmAccount(String login, String code) {
        log.debug("confirmAccount");
        return getRestApi(null, null).confirmAccount("confirm", login, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uses the same info action as agreementText and contractText; the trailing selector, here
     * state, tells them apart.
     */
    public Single<InfoEntry> infoAccount(String login, String code) {
        log.debug("infoAccount");
        return getRestApi(null, null).infoAccount("info", login, code, "state")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * login and password go to RestApi as call arguments, while getRestApi gets nulls, so the
     * client uses the no-credential interceptor.
     */
    public Single<TarifsEntry> getTarifs(String login, String password) {
        log.debug("getTarifs");
        return getRestApi(null, null).getTarifs("rates", login, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Sends a multipart request with four text parts (action, id, key, docid) and the image under
     * doc. For example, documentCode 3, login "u1" and stepId 2 give the parts "file", "3", "u1"
     * and "2". ignoreElement drops the reply body, so subscribers learn only success or error.
     */
    public Completable uploadDocumentsPhoto(int documentCode, String login, int stepId, File photo){
        Map<String, RequestBody> partMap = new HashMap<>();
        partMap.put("action", partFromString("file"));
        partMap.put("id", partFromString(Integer.toString(documentCode)));
        partMap.put("key", partFromString(login));
        partMap.put("docid", partFromString(Integer.toString(stepId)));

        return getRestApi(null, null).uploadDocumentsPhoto(partMap, partFromFile("doc", photo))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .ignoreElement();
    }

    /**
     * Wraps a plain text value as a part typed multipart/form-data.
     */
    private RequestBody partFromString(final String value) {
        return RequestBody.create(MultipartBody.FORM, value);
    }

    /**
     * The content type is fixed to image/jpeg for every file, and the file's own name becomes the
     * part filename. OkHttp reads the file when the request body is written, not here, so a
     * missing file fails on subscription.
     */
    private MultipartBody.Part partFromFile(final String paramName, File file) {
        RequestBody requestFile =
                RequestBody.create(okhttp3.MediaType.parse("image/jpeg"), file);
        return MultipartBody.Part.createFormData(paramName, file.getName(), requestFile);
    }


    /**
     * The reply arrives as raw text through the scalars converter.
     */
    public Single<String> agreementText(String login, String password){
        return getRestApi(null, null).agreementText("info", login, password, "agreement")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Asks for acceptText in html form and parses the reply into ContractTextEntity.
     */
    public Single<ContractTextEntity> contractText(String login, String password){
        return getRestApi(null, null).contractText("info", login, password,
                "acceptText", "html")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Shares its RestApi method with rejectAgreement; only the action string, here
     * confirm_contract, differs.
     */
    public Single<ActionResult> acceptAgreement(String login, String password) {
        return getRestApi(null, null).acceptAgreement("confirm_contract", login, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns an unexecuted Call with no schedulers attached. The caller chooses execute or
     * enqueue and must close the ResponseBody. The four numeric strings are passed through
     * unchanged.
     */
    public Call<ResponseBody> requestCaptcha(){
        return getRestApi(null, null).requestCaptcha("captcha", "300", "100",
                "32", "5");
    }

    /**
     * Calls the acceptAgreement endpoint with action reject_contract.
     */
    public Single<ActionResult> rejectAgreement(String login, String password) {
        return getRestApi(null, null).acceptAgreement("reject_contract", login, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Credentials go to the interceptor, not into the call. With no observeOn, completion is
     * signalled on an io thread, so callers that touch views must switch threads themselves.
     */
    public Completable setEmail(String login, String password, String email) {
        return getRestApi(login, password).setEmail("set_email", email)
                .subscribeOn(Schedulers.io())
                .ignoreElement();
    }

    /**
     * The credentials are passed twice: to the interceptor and as call arguments.
     */
    public Single<UserInfoEntry> getUserInfo(String login, String password) {
        return getRestApi(login, password).getUserInfo("get_personal_data", login, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uses the same get_personal_data action as getUserInfo but parses the reply into
     * UserInfoEntry2.
     */
    public Single<UserInfoEntry2> getUserInfo2(String login, String password) {
        return getRestApi(login, password).getUserInfo2("get_personal_data", login, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The authenticated path runs only when both login and password are non-null. Otherwise the
     * public variant is called and its result is converted through a CarInfoEntry constructor, so
     * callers get the same type either way.
     */
    public Single<CarInfoEntry> getCarInfo(String login, String password, String carId) {
        if(password != null && login != null ) {
            return getRestApi(login, password).getCarInfo("info", carId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        } else {
            // map sits before subscribeOn in the chain but still runs on the io thread, because
            // subscribeOn moves the whole upstream, including the network call that emits into
            // map.
            return getRestApi(null, null).getCarInfoPublic("info", carId)
                    .map(CarInfoEntry::new)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * Both ratings are sent as strings. As in setEmail there is no observeOn, so completion
     * arrives off the main thread.
     */
    public Completable setRankCar(String login, String password, String rentId, String intRank, String extRank) {
        return getRestApi(login, password).setRankCar("car_rate", rentId, intRank, extRank)
                .subscribeOn(Schedulers.io())
                .ignoreElement();
    }

    /**
     * Sent without credentials.
     */
    public Single<GeoEntry> getGeo() {
        return getRestApi(null, null).getGeo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * last and before are passed through unchanged; the credentials reach the server only through
     * the interceptor.
     */
    public Single<ChatEntry> chatHistory(String login, String password, int last, int before) {
        return getRestApi(login, password).chatHistory(last, before)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Parses into UserInfoEntry, the same type as getUserInfo. The credentials are call arguments,
     * and the client gets nulls.
     */
    public Single<UserInfoEntry> getBalance(String login, String password) {
        return getRestApi(null, null).getBalance("get_balance", login, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * An authenticated multipart upload with text parts action car_photo and type int and the
     * image under photo. Unlike uploadDocumentsPhoto, it returns the parsed PhotoDamageEntry.
     */
    public Single<PhotoDamageEntry> uploadDamagePhoto(String login, String password, File damage) {
        Map<String, RequestBody> partMap = new HashMap<>();
        partMap.put("action", partFromString("car_photo"));
        partMap.put("type", partFromString("int"));

        return getRestApi(login, password).uploadDamagePhoto(partMap, partFromFile("photo", damage))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The page size is fixed at 50, and the caller chooses which page to request.
     */
    public Single<PaymentsEntity> listPayments(String login, String password, int page) {
        return getRestApi(login,password).listPayments("payments", page, 50)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The four details methods share the payment_details action and differ only in the type string
     * (add, rent, fuel or penalty) and the result class. Adding a payment category needs both a
     * new type string and a new entity.
     */
    public Single<DetailsAdEntity> detailsAdPayments(String login, String password, int paymentId) {
        return getRestApi(login, password).detailsAdPayments(PAYMENT_DETAILS_FIELD, "add", paymentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<DetailsRentEntity> detailsRentPayments(String login, String password, int paymentId) {
        return getRestApi(login, password).detailsRentPayments(PAYMENT_DETAILS_FIELD, "rent", paymentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<DetailsFuelEntity> detailsFuelPayments(String login, String password, int paymentId) {
        return getRestApi(login, password).detailsFuelPayments(PAYMENT_DETAILS_FIELD, "fuel", paymentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<DetailsPenaltyEntity> detailsPenaltyPayments(String login, String password, int paymentId) {
        return getRestApi(login, password).detailsPenaltyPayments(PAYMENT_DETAILS_FIELD, "penalty", paymentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the photo id as given with action penalty_photo.
     */
    public Single<PenaltyPhotoEntry> detailsPenaltyPhoto(String login, String password, String photoId) {
        return getRestApi(login, password).detailsPenaltyPhoto("penalty_photo", photoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Paging is controlled by the caller, which supplies both page and pageSize.
     */
    public Single<TrackEntity> requestTrackData(String login, String password, int rentId, int page, int pageSize) {
        return getRestApi(login, password).requestTrackData("track", rentId, page, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the sum with action start.
     */
    public Single<AdFundsEntity> addFunds(String login, String password, int sum) {
        return getRestApi(login, password).addFunds("start", sum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<BindingsCardsEntity> listCards(String login, String password) {
        return getRestApi(login, password).listCards("get_binded_cards")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The card identifier is passed unchanged with action drop_card_binding.
     */
    public Single<UnbindingResEntity> deleteCard(String login, String password, String card) {
        return getRestApi(login, password).deleteCard("drop_card_binding", card)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sent without credentials.
     */
    public Single<ConfigEntry> getConfig() {
        return getRestApi(null, null).getConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<StationsEntity> getStations(String login, String password) {
        return getRestApi(login, password).getStations("get_stations")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<StationInfoEntity> getStationInfo(String login, String password, String id) {
        return getRestApi(login, password).getStationInfo("get_station_info", id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The event string is the only argument, and the reply comes back as raw text.
     */
    public Single<String> logEvent(String event) {
        return getRestApi(null, null).logEvent(event)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends a JSON body holding action findStation and a fixed fuel_id of a92, with credentials in
     * both the interceptor and the call arguments. Key order in the JSON follows HashMap
     * iteration, so it is not fixed.
     */
    public Single<StationsInfoEntity> findStations(String login, String password) {
        RestApi restApi = getRestApi(login, password);

        Map<String, Object> orderRequest = new HashMap<>();
        orderRequest.put(ACTION_FIELD, "findStation");
        String fuelId = "a92";
        orderRequest.put("fuel_id", fuelId);
        JSONObject entity = new JSONObject(orderRequest);
        // The charset in the media type makes OkHttp encode the JSON string as UTF-8.
        RequestBody body = RequestBody.create(MediaType.parse(JSON_MEDIA_TYPE), entity.toString());
        return restApi.findStation(login, password, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * office_id is sent as station_id, id_column as column_id and amount as fuel_volume. For
     * example, office_id "s7", id_column 2 and amount 30 give action create, station_id "s7",
     * column_id 2, fuel_id "a92" and fuel_volume 30, with the numbers as JSON numbers.
     */
    public Single<OrderEntity> refueling(String login, String password, String office_id, int id_column, int amount) {
        RestApi restApi = getRestApi(login, password);
        Map<String, Object> orderRequest = new HashMap<>();
        orderRequest.put(ACTION_FIELD, "create");
        orderRequest.put("station_id", office_id);
        orderRequest.put("column_id", id_column);
        String fuelId = "a92";
        orderRequest.put("fuel_id", fuelId);
        orderRequest.put("fuel_volume", amount);
        JSONObject entity = new JSONObject(orderRequest);
        RequestBody body = RequestBody.create(MediaType.parse(JSON_MEDIA_TYPE), entity.toString());
        return restApi.refueling(login, password, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * order_id is sent as a JSON string under action getstate. JSONObject leaves out keys whose
     * value is null, so a null order_id sends only the action.
     */
    public Single<OrderStatusEntity> getStateOrder(String login, String password, String order_id) {
        RestApi restApi = getRestApi(login, password);
        Map<String, Object> orderRequest = new HashMap<>();
        orderRequest.put(ACTION_FIELD, "getstate");
        orderRequest.put("order_id", order_id);
        JSONObject entity = new JSONObject(orderRequest);
        RequestBody body = RequestBody.create(MediaType.parse(JSON_MEDIA_TYPE), entity.toString());

        return restApi.getStateOrder(login, password, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unlike the other JSON bodies, this one has no action field. It sends listtype car with
     * car_id as a JSON number.
     */
    public Single<TasksListEntry> getAvailableTasksForCar(String login, String password, int carId) {
        RestApi restApi = getRestApi(login, password);
        Map<String, Object> orderRequest = new HashMap<>();
        orderRequest.put("listtype", "car");
        orderRequest.put("car_id", carId);
        JSONObject entity = new JSONObject(orderRequest);
        RequestBody body = RequestBody.create(MediaType.parse(JSON_MEDIA_TYPE), entity.toString());

        return restApi.getAvailableTasksForCar(login, password, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * taskId is turned into a string first, so task_id is sent as JSON text: 15 becomes "15",
     * unlike car_id, which stays numeric.
     */
    public Single<TaskStateEntry> acceptAvailableTask(String login, String password, int taskId) {
        RestApi restApi = getRestApi(login, password);
        Map<String, Object> orderRequest = new HashMap<>();
        orderRequest.put(ACTION_FIELD, "accept");
        orderRequest.put(TASK_ID_FIELD, Integer.toString(taskId));


        JSONObject entity = new JSONObject(orderRequest);
        RequestBody body = RequestBody.create(MediaType.parse(JSON_MEDIA_TYPE), entity.toString());

        return restApi.acceptAvailableTask(login, password, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uses the same body shape as acceptAvailableTask with action cancel.
     */
    public Single<TaskStateEntry> cancelAcceptedTask(String login, String password, int taskId) {
        RestApi restApi = getRestApi(login, password);
        Map<String, Object> orderRequest = new HashMap<>();
        orderRequest.put(ACTION_FIELD, "cancel");
        orderRequest.put(TASK_ID_FIELD, Integer.toString(taskId));


        JSONObject entity = new JSONObject(orderRequest);
        RequestBody body = RequestBody.create(MediaType.parse(JSON_MEDIA_TYPE), entity.toString());

        return restApi.cancelAcceptedTask(login, password, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uses the same body shape as acceptAvailableTask with action end.
     */
    public Single<TaskStateEntry> finishAcceptedTask(String login, String password, int taskId) {
        RestApi restApi = getRestApi(login, password);
        Map<String, Object> orderRequest = new HashMap<>();
        orderRequest.put(ACTION_FIELD, "end");
        orderRequest.put(TASK_ID_FIELD, Integer.toString(taskId));


        JSONObject entity = new JSONObject(orderRequest);
        RequestBody body = RequestBody.create(MediaType.parse(JSON_MEDIA_TYPE), entity.toString());

        return restApi.finishAcceptedTask(login, password, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Asks for the car list with the fixed filter assigned.
     */
    public Single<CarListEntity> getCarsWithAssignedTask(String login, String password) {
        return getRestApi(login, password).getCarsWithTask("assigned")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Used by every method that builds a JSON body.
     */
    private static final String JSON_MEDIA_TYPE = "application/json; charset=utf-8";
    private static final String PAYMENT_DETAILS_FIELD = "payment_details";
    private static final String ACTION_FIELD = "action";
    private static final String TASK_ID_FIELD = "task_id";

    /**
     * Sent without credentials or a selector, unlike agreementText, and returns the reply as raw
     * text through the scalars converter.
     */
    public Single<String> getAgreementBody(){
        return getRestApi(null, null).getAgreementBody()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
