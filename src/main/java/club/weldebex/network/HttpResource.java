/*
 * Wraps the backend's HTTP calls as RxJava Singles. The network paths derive a client with a
 * 5-second read timeout from the injected OkHttpClient, send a Basic-auth request with the app's
 * User-Agent, and map the body through Gson or the Simple XML serializer. Requests run blocking
 * inside Observable.fromCallable, so they start only on subscription and execute on whatever
 * scheduler the subscriber supplies. A non-successful response is closed and turned into an
 * IOException delivered as the Single's error. The constructor injects the fields through the
 * application component, so the application instance must exist first.
 */
package club.weldebex.network;

import android.content.Context;

import club.weldebex.Configuration;
import club.weldebex.application.WeldebexApplication;
import club.weldebex.entity.CarListEntity;
import club.weldebex.entity.TrackEntity;
import club.weldebex.utils.FileUtils;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.simpleframework.xml.Serializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpResource {

	private static final Logger log = LoggerFactory.getLogger(HttpResource.class);

	private static final String USER_AGENT = "User-Agent";
	private static final String AUTHORIZATION = "Authorization";

	@Inject protected OkHttpClient client;
	@Inject protected Gson gson;
	@Inject Serializer serializer;

	public HttpResource() {
		WeldebexApplication.getInstance().getAppComponent().inject(this);
	}

	/**
	 * Defers the blocking execute until subscription; an exception thrown by execute reaches the
	 * subscriber as onError, and success emits exactly one Response.
	 */
	private Observable<Response> executeRequest(OkHttpClient client, Request request) {
		return Observable.fromCallable(new Callable<Response>() {
			@Override
			public Response call() throws Exception {
				return client.newCall(request).execute();
			}
		});
	}

	public Single<TrackEntity> requestTrackData(int rentId, int page, int pageSize, String username, String password) {
		// Credentials.basic encodes username:password as a Basic Authorization header value.
		String credential = Credentials.basic(username, password);

		// newBuilder keeps the injected client's settings and connection pool and overrides only
		// the read timeout, leaving the injected client itself unchanged.
		OkHttpClient client = this.client.newBuilder()
			.readTimeout(5000, TimeUnit.MILLISECONDS)
			.build();

		// Form-encoded POST body; the rent id and paging values are sent as decimal strings.
		FormBody requestBody = new FormBody.Builder()
			.add("action", "track")
			.add("rent_id", ""+rentId)
			.add("page", Integer.toString(page))
			.add("pagesize", Integer.toString(pageSize))
			.build();

		Request request = new Request.Builder()
			.url("https://carshare.example:443/version3/mob/history2.cfm")
			.header(USER_AGENT, WeldebexApplication.getUserAgent())
			.header(AUTHORIZATION, credential)
			.post(requestBody)
			.build();

		// string() reads the whole body and closes it; the failure branch closes the response
		// explicitly before throwing. firstOrError turns the single emitted item into the Single's
		// value.
		return executeRequest(client, request).map(httpResponse -> {
			if (httpResponse.isSuccessful()) {
				String body = httpResponse.body().string();
				return gson.fromJson(body, TrackEntity.class);
			} else {
				httpResponse.close();
				throw new IOException("response requestTrackData:" + httpResponse);
			}
		}).firstOrError();
	}

	/**
	 * The tasktype comes from the global Configuration.getFilter(), not from the parameter, which
	 * only supplies the subtype. For example, filter UNASSIGNED with a task filter other than
	 * WITHOUT_FILTER whose index() is 2 gives CarListXML3.cfm?tasktype=unassigned&subtype=2;
	 * ASSIGNED gives ?tasktype=assigned whatever the task filter; PUBLIC_CAR returns plain
	 * CarListXML.cfm; any other filter gives tasktype=all.
	 */
	private String makeInternalUrl(Configuration.TaskFilterType taskFilterType) {
		String tasktype = "all";
		switch (Configuration.getFilter()) {
			case UNASSIGNED:
				tasktype = "unassigned";
				break;
			case ASSIGNED:
				tasktype = "assigned";
				break;
			case PUBLIC_CAR:
				return ("https://carshare.example:443/version3/mob/CarListXML.cfm");
		}
		if (taskFilterType == Configuration.TaskFilterType.WITHOUT_FILTER
			|| Configuration.getFilter() != Configuration.PrivateFilter.UNASSIGNED) {
			return String.format("%s?tasktype=%s", "https://carshare.example:443/version3/mob/CarListXML3.cfm", tasktype);
		}
		return String.format("%s?tasktype=%s&subtype=%d",
			"https://carshare.example:443/version3/mob/CarListXML3.cfm", tasktype, taskFilterType.index());
	}

	public Single<CarListEntity> requestCarList(String username, String password) {

		OkHttpClient client = this.client.newBuilder()
			.readTimeout(5000, TimeUnit.MILLISECONDS)
			.build();

			// With either credential null, the list is parsed from the bundled carlist.xml asset
			// and no request is made.
			if (username == null || password == null) {
				Context context = WeldebexApplication.getInstance();
				return Single.just("carlist.xml")
					.map(fileName -> FileUtils.loadFromAsset(context, fileName))
					.map(xml -> serializer.read(CarListEntity.class, xml));
			}
			String credential = Credentials.basic(username, password);

			String url;
			// Internal builds choose a filtered URL; other builds use the plain car-list URL.
			if (Configuration.isInternalVersion()) {
				url = makeInternalUrl(Configuration.getTaskFilter());
			} else {
				url = "https://carshare.example:443/version3/mob/CarListXML.cfm";
			}
			log.debug("url = {}", url);

			Request request = new Request.Builder()
				.url(url)
				.header(USER_AGENT, WeldebexApplication.getUserAgent())
				.header(AUTHORIZATION, credential)
				.get()
				.build();

			return executeRequest(client, request).map(httpResponse -> {
				if (httpResponse.isSuccessful()) {
					String sXML = httpResponse.body().string();
					log.debug("sXML={}", sXML);
					return serializer.read(CarListEntity.class, sXML);
				} else {
					httpResponse.close();
					throw new IOException("response requestCarList: " + httpResponse);
				}
			}).firstOrError();
	}

	/**
	 * Posts action getCarKey to the same endpoint as the track data, and expects the body to be a
	 * JSON string value, which Gson unwraps to its text.
	 */
	public Single<String> requestCarKey(String username, String password) {
		String credential = Credentials.basic(username, password);

		OkHttpClient client = this.client.newBuilder()
			.readTimeout(5000, TimeUnit.MILLISECONDS)
			.build();

		FormBody requestBody = new FormBody.Builder()
			.add("action", "getCarKey")
			.build();

		Request request = new Request.Builder()
			.url("https://carshare.example:443/version3/mob/history2.cfm")
			.header(USER_AGENT, WeldebexApplication.getUserAgent())
			.header(AUTHORIZATION, credential)
			.post(requestBody)
			.build();

		return executeRequest(client, request).map(httpResponse -> {
			if (httpResponse.isSuccessful()) {
				String body = httpResponse.body().string();
				return gson.fromJson(body, String.class);
			} else {
				httpResponse.close();
				throw new IOException("response requestCarKey: " + httpResponse);
			}
		}).firstOrError();
	}
}
