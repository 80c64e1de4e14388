/*
 * OkHttp interceptor. When built with a user and password, it puts the same Basic credential,
 * encoded once in the constructor, on every request.
 */
package club.weldebex.rest.entity;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds "Authorization: Basic ..." built from the account id and key. Created without credentials
 * it passes requests through unchanged.
 */
public class BasicAuthInterceptor implements Interceptor {

    private final String credentials;

    public BasicAuthInterceptor() {
        this.credentials = null;
    }

    public BasicAuthInterceptor(String user, String password) {
        this.credentials = Credentials.basic(user, password);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (credentials == null) {
            return chain.proceed(request);
        }
        // header() replaces any existing Authorization value rather than adding a second one.
        // newBuilder works on a copy, so the original request object is left as it was.
        return chain.proceed(request.newBuilder()
                .header("Authorization", credentials)
                .build());
    }
}
