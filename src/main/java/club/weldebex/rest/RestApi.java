/*
 * Declares the server endpoints as a Retrofit interface: each method maps to one HTTP call whose
 * path, form fields, headers or body come from its annotations. Most methods return an RxJava
 * Single that emits the parsed response once or fails; requestCaptcha returns a Call instead. Many
 * methods share one path and differ only in an action field or a request body, so the values the
 * caller passes select the operation. Methods are tagged @Json, @Xml or neither.
 */
package club.weldebex.rest;

import club.weldebex.entity.CarListEntity;
import club.weldebex.entity.TrackEntity;
import club.weldebex.rest.entity.ActionResult;
import club.weldebex.rest.entity.AdFundsEntity;
import club.weldebex.rest.entity.BindingsCardsEntity;
import club.weldebex.rest.entity.CarInfoEntry;
import club.weldebex.rest.entity.CarInfoEntryPublic;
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

import io.reactivex.Single;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

public interface RestApi {

    /**
     * The cartask methods send the token and key as HTTP headers and the request details as a
     * prebuilt body.
     */
    @Json
    @POST("rest/mobapi/cartask/list")
    Single<TasksListEntry> getAvailableTasksForCar(@Header("token") String token, @Header("key") String key, @Body RequestBody body);

    /**
     * Accept, cancel and finish all post to cartask/set with the same signature, so only the body
     * tells the server which change to make.
     */
    @Json
    @POST("rest/mobapi/cartask/set")
    Single<TaskStateEntry> acceptAvailableTask(@Header("token") String token, @Header("key") String key, @Body RequestBody body);

    @Json
    @POST("rest/mobapi/cartask/set")
    Single<TaskStateEntry> cancelAcceptedTask(@Header("token") String token, @Header("key") String key, @Body RequestBody body);

    @Json
    @POST("rest/mobapi/cartask/set")
    Single<TaskStateEntry> finishAcceptedTask(@Header("token") String token, @Header("key") String key, @Body RequestBody body);

    /**
     * The leading slash makes Retrofit resolve this path from the host root, ignoring any path in
     * the base URL. encoded = true sends taskType unescaped, so the caller must encode it.
     */
    @Xml
    @GET("/version3/mob/CarListXML3.cfm")
    Single<CarListEntity> getCarsWithTask(@Query(value = "tasktype", encoded = true) String taskType);

    @GET("public/geozones_json.cfm")
    @Json
    Single<GeoEntry> getGeo();

    /**
     * Returns the raw response body as a String, with the event text sent in the form field "log".
     */
    @POST("utils/mobapprep.cfm")
    @Json
    @FormUrlEncoded
    Single<String> logEvent(@Field("log") String log);


    @GET("mob/banner.cfm")
    @Json
    Single<ConfigEntry> getConfig();

    /**
     * Calls to public/sign_in2.cfm pick their operation through the "action" field, which the
     * parameter named template fills.
     */
    @POST("public/sign_in2.cfm")
    @Xml
    @FormUrlEncoded
    Single<ActionResult> acceptAgreement(@Field("action") String template, @Field("id") String id, @Field("key") String key);


    /**
     * findStation, refueling and getStateOrder share fuel/order and this signature; the body picks
     * the operation and each parses the response into a different type.
     */
    @POST("rest/mobapi/fuel/order")
    @Json
    Single<StationsInfoEntity> findStation(@Header("token") String token, @Header("key") String key, @Body RequestBody body);


    @POST("rest/mobapi/fuel/order")
    @Json
    Single<OrderEntity> refueling(@Header("token") String token, @Header("key") String key, @Body RequestBody body);


    @POST("rest/mobapi/fuel/order")
    @Json
    Single<OrderStatusEntity> getStateOrder(@Header("token") String token, @Header("key") String key, @Body RequestBody body);

    @POST("public/sign_in2.cfm")
    @Xml
    @FormUrlEncoded
    Single<ActionResult> rejectAgreement(@Field("action") String template, @Field("id") String id, @Field("key") String key);


    @POST("public/sign_in2.cfm")
    @Json
    @FormUrlEncoded
    Single<TarifsEntry> getTarifs(@Field("action") String template, @Field("id") String id, @Field("key") String key);


    @POST("public/sign_in2.cfm")
    @Xml
    @FormUrlEncoded
    Single<SigningEntry> createAccount(@Field("action") String template, @Field("phone") String phone, @Field("capkey") String capkey);

    /**
     * The parameter named phone is sent as the "id" field, unlike createAccount, which sends it as
     * "phone".
     */
    @POST("public/sign_in2.cfm")
    @Xml
    @FormUrlEncoded
    Single<SigningEntry> confirmAccount(@Field("action") String template, @Field("id") String phone, @Field("key") String key);

    /**
     * Paged: page and pagesize are passed as form integers.
     */
    @POST("mob/history2.cfm")
    @Json
    @FormUrlEncoded
    Single<PaymentsEntity> listPayments(@Field("action") String template, @Field("page") int page, @Field("pagesize") int pagesize);

    /**
     * The history2.cfm detail methods differ only in their response type; action and type choose
     * the record kind and flow_id picks the entry.
     */
    @POST("mob/history2.cfm")
    @Json
    @FormUrlEncoded
    Single<DetailsAdEntity> detailsAdPayments(@Field("action") String action, @Field("type") String type, @Field("flow_id") int flowId);

    @POST("mob/history2.cfm")
    @Json
    @FormUrlEncoded
    Single<DetailsFuelEntity> detailsFuelPayments(@Field("action") String action, @Field("type") String type, @Field("flow_id") int flowId);

    /**
     * No format tag; the response is returned as a raw String.
     */
    @POST("mob/user_info.cfm")
    @FormUrlEncoded
    Single<String> setEmail(@Field("action") String action, @Field("email") String email);

    @POST("mob/history2.cfm")
    @Json
    @FormUrlEncoded
    Single<DetailsRentEntity> detailsRentPayments(@Field("action") String action, @Field("type") String type, @Field("flow_id") int flowId);

    @POST("mob/history2.cfm")
    @Json
    @FormUrlEncoded
    Single<DetailsPenaltyEntity> detailsPenaltyPayments(@Field("action") String action, @Field("type") String type, @Field("flow_id") int flowId);

    /**
     * bill_ids is a single String field, so several ids must be joined by the caller.
     */
    @POST("mob/history2.cfm")
    @Json
    @FormUrlEncoded
    Single<PenaltyPhotoEntry> detailsPenaltyPhoto(@Field("action") String action, @Field("bill_ids") String bill_ids);

    /**
     * Pages through the track of one rent, identified by rent_id.
     */
    @POST("mob/history2.cfm")
    @Json
    @FormUrlEncoded
    Single<TrackEntity> requestTrackData(@Field("action") String action, @Field("rent_id") int rent_id, @Field("page") int page, @Field("pagesize") int pagesize);

    /**
     * The amount goes as a form integer.
     */
    @POST("mob/payment3.cfm")
    @Json
    @FormUrlEncoded
    Single<AdFundsEntity> addFunds(@Field("action") String template, @Field("amount") int amount);

    @POST("mob/bind_card.cfm")
    @Json
    @FormUrlEncoded
    Single<BindingsCardsEntity> listCards(@Field("action") String template);

    /**
     * Unbinds the card named by binding_id; listCards uses the same path with only an action.
     */
    @POST("mob/bind_card.cfm")
    @Json
    @FormUrlEncoded
    Single<UnbindingResEntity> deleteCard(@Field("action") String template, @Field("binding_id") String binding_id);

    @POST("mob/fuel_tank.cfm")
    @Json
    @FormUrlEncoded
    Single<StationsEntity> getStations(@Field("action") String template);

    /**
     * Same path as getStations, plus an "id" field for one station.
     */
    @POST("mob/fuel_tank.cfm")
    @Json
    @FormUrlEncoded
    Single<StationInfoEntity> getStationInfo(@Field("action") String template, @Field("id") String id);

    /**
     * The only form call here with no "action" field; it sends paging alone.
     */
    @POST("mob/chat_history.cfm")
    @Json
    @FormUrlEncoded
    Single<ChatEntry> chatHistory(@Field("page") int page, @Field("pagesize") int pagesize);

    /**
     * Posts the same three fields as getUserInfo, but to the public path.
     */
    @POST("public/user_info.cfm")
    @Xml
    @FormUrlEncoded
    Single<UserInfoEntry> getBalance(@Field("action") String template, @Field("id") String id, @Field("key") String key);

    @POST("public/sign_in2.cfm")
    @Xml
    @FormUrlEncoded
    Single<InfoEntry> infoAccount(@Field("action") String template, @Field("id") String id, @Field("key") String key, @Field("field") String field);

    /**
     * Multipart: the map gives named text parts and file carries the image, both in one request.
     */
    @POST("public/sign_in2.cfm")
    @Xml
    @Multipart
    Single<ResponseBody> uploadDocumentsPhoto(@PartMap Map<String, RequestBody> map, @Part MultipartBody.Part file);

    /**
     * Like infoAccount, but with no format tag, so the text comes back as a raw String.
     */
    @POST("public/sign_in2.cfm")
    @FormUrlEncoded
    Single<String> agreementText(@Field("action") String template, @Field("id") String id, @Field("key") String key, @Field("field") String field);


    /**
     * format1 is sent as "field" and format2 as "format".
     */
    @POST("public/sign_in2.cfm")
    @Xml
    @FormUrlEncoded
    Single<ContractTextEntity> contractText(@Field("action") String template, @Field("id") String id, @Field("key") String key, @Field("field") String format1, @Field("format") String format2);

    @GET("public/agreementBody.cfm")
    @Json
    Single<String> getAgreementBody();

    /**
     * Both ranks and rent_id are sent as strings, not numbers.
     */
    @POST("mob/car_info2.cfm")
    @Json
    @FormUrlEncoded
    Single<CarInfoEntry> setRankCar(@Field("action") String template, @Field("rent_id") String rent_id, @Field("int_rank") String int_rank, @Field("ext_rank") String ext_rank);

    @POST("mob/user_info.cfm")
    @Xml
    @FormUrlEncoded
    Single<UserInfoEntry> getUserInfo(@Field("action") String template, @Field("id") String id, @Field("key") String key);

    /**
     * Differs from getUserInfo in path and format tag; the fields are the same.
     */
    @POST("mob/user_info2.cfm")
    @Json
    @FormUrlEncoded
    Single<UserInfoEntry2> getUserInfo2(@Field("action") String template, @Field("id") String id, @Field("key") String key);

    /**
     * carId is sent as the "id" field.
     */
    @POST("mob/car_info2.cfm")
    @Json
    @FormUrlEncoded
    Single<CarInfoEntry> getCarInfo(@Field("action") String template, @Field("id") String carId);

    @POST("public/car_info.cfm")
    @Xml
    @FormUrlEncoded
    Single<CarInfoEntryPublic> getCarInfoPublic(@Field("action") String template, @Field("id") String id);

    /**
     * Multipart like uploadDocumentsPhoto, but to car_info2.cfm with a parsed PhotoDamageEntry
     * reply.
     */
    @POST("mob/car_info2.cfm")
    @Multipart
    @Json
    Single<PhotoDamageEntry> uploadDamagePhoto(@PartMap Map<String, RequestBody> map, @Part MultipartBody.Part file);

    /**
     * Returns a Call, so nothing is sent until the caller executes or enqueues it. The raw body is
     * returned unparsed, and all sizes go as strings.
     */
    @POST("public/sign_in2.cfm")
    @Xml
    @FormUrlEncoded
    Call<ResponseBody> requestCaptcha(@Field("action") String template, @Field("width") String width, @Field("height") String height, @Field("fontsize") String fontsize, @Field("len") String len);
}
