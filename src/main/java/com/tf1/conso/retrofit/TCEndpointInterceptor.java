package com.tf1.conso.retrofit;

import android.content.Context;

import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.global.TCSharedPreferences;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends each request to the service its Endpoint-index header names (the base URLs are the
 * endpoint_*_base_url settings): scheme, host and port are replaced, the base URL's path is put
 * before the request's path, the query is kept and the header is dropped. Requests without the
 * header (images) go out unchanged.
 */
public class TCEndpointInterceptor implements Interceptor {

    private final HashMap<String, HttpUrl> mBaseUrls = new HashMap<>();

    public TCEndpointInterceptor(TCSharedPreferences preferences) {
        Context context = TCApplication.getInstance();
        mBaseUrls.put(String.valueOf(TCAPIClient.END_POINT_API), HttpUrl.get(context.getString(R.string.endpoint_api_base_url)));
        mBaseUrls.put(String.valueOf(TCAPIClient.END_POINT_CATALINA), HttpUrl.get(context.getString(R.string.endpoint_catalina_base_url)));
        mBaseUrls.put(String.valueOf(TCAPIClient.END_POINT_ONE_SIGNAL), HttpUrl.get(context.getString(R.string.endpoint_one_signal_base_url)));
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String index = request.header(TCAPIClient.END_POINT_KEY);
        if (index == null) {
            return chain.proceed(request);
        }
        HttpUrl base = mBaseUrls.get(index.trim());
        if (base == null) {
            throw new IOException("Unknown " + TCAPIClient.END_POINT_KEY + ": " + index);
        }
        String basePath = base.encodedPath().endsWith("/")
                ? base.encodedPath().substring(0, base.encodedPath().length() - 1) : base.encodedPath();
        HttpUrl url = request.url().newBuilder()
                .scheme(base.scheme())
                .host(base.host())
                .port(base.port())
                .encodedPath(basePath + request.url().encodedPath())
                .build();
        return chain.proceed(request.newBuilder().url(url).removeHeader(TCAPIClient.END_POINT_KEY).build());
    }
}
