/*
 * Attaches stored cookies to each outgoing OkHttp request. It reads the cookie strings saved
 * through ApplicationSettings and adds each one as its own Cookie header before the request
 * proceeds.
 */
package club.weldebex.rest;

import android.content.Context;

import club.weldebex.settings.ApplicationSettings;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddCookiesInterceptor implements Interceptor {

    private static final Logger log = LoggerFactory.getLogger(AddCookiesInterceptor.class);

    /**
     * A weak reference, so the interceptor alone does not keep the context alive.
     */
    private WeakReference<Context> weakReferenceContext;

    AddCookiesInterceptor(Context context) {
        weakReferenceContext = new WeakReference<>(context);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request.Builder builder = chain.request().newBuilder();
        // If the context was collected or reading the cookies fails, the error is logged and the
        // request still proceeds with any headers already added.
        try {

            for (String cookie : ApplicationSettings.getCookies(weakReferenceContext.get())) {
                builder.addHeader("Cookie", cookie);
                log.debug("Adding Header: {}", cookie);
            }
        } catch (Exception e) {
            log.error("Context not found ", e);
        }
        return chain.proceed(builder.build());
    }
}
