/*
 * Wraps one shared OkHttpClient with 30-second connect, read and write timeouts for synchronous
 * execution, call creation and asynchronous enqueueing of prepared requests.
 */
package com.example.lib_bridging_gift.utils.transport;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpTransportUtils {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String CHARSET_NAME = "UTF-8";


    /**
     * Built during class initialization: getClient sees the field still null, builds the client
     * after TransportCompat.compatOkHttp adjusts the builder, and every later getClient call
     * returns this same instance.
     */
    private static final OkHttpClient mOkHttpClient = getClient();

    public static Response execute(Request request) throws IOException {
        return mOkHttpClient.newCall(request).execute();
    }

    public static Call getCall(Request request) {
        return mOkHttpClient.newCall(request);
    }

    public static Response executeCall(Call call) throws IOException {
        // A null call yields a null Response instead of an exception.
        if (call != null) {
            return call.execute();
        } else {
            return null;
        }
    }

    public static void enqueue(Request request, Callback responseCallback) {
        mOkHttpClient.newCall(request).enqueue(responseCallback);
    }

    public static String attachHttpGetParam(String url, String name, String value) {
        // Plain concatenation with no encoding, so ("u", "a", "1") gives "u?a=1".
        return (url + "?" + name + "=" + value);
    }

    public static synchronized OkHttpClient getClient() {
        if (null == mOkHttpClient) {
            // 初始化okhttpclient
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
            TransportCompat.compatOkHttp(builder);
            return builder.build();
        } else {
            return mOkHttpClient;
        }

    }

}
