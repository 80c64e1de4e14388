/*
 * Saves response cookies. After the request completes, every Set-Cookie header value is collected
 * and stored through ApplicationSettings, the same store AddCookiesInterceptor reads for outgoing
 * requests.
 */
package club.weldebex.rest;

import android.content.Context;

import club.weldebex.settings.ApplicationSettings;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;

import okhttp3.Interceptor;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReceivedCookiesInterceptor implements Interceptor {

    private static final Logger log = LoggerFactory.getLogger(ReceivedCookiesInterceptor.class);

    private WeakReference<Context> weakReferenceContext;

    public ReceivedCookiesInterceptor(Context context) {
        weakReferenceContext = new WeakReference<>(context);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The request is sent first because the cookies come from the response headers.
        Response originalResponse = chain.proceed(chain.request());

        // A response with no Set-Cookie header leaves the stored cookies untouched.
        if (!originalResponse.headers("Set-Cookie").isEmpty()) {
            // The set drops header values that repeat exactly within one response.
            HashSet<String> cookies = new HashSet<>();

            for (String header : originalResponse.headers("Set-Cookie")) {
                cookies.add(header);
                log.debug("Getting Header: {}", header);
            }

            // A collected context or a storage failure is only logged; the response is returned
            // either way.
            try {
                ApplicationSettings.setCookies(weakReferenceContext.get(), cookies);
            } catch (Exception e) {
                log.error("{}", e);
            }
        }

        return originalResponse;
    }


}
