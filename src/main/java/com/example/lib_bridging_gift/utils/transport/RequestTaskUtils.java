/*
 * Turns a RequestTask builder into an OkHttp Request and Call. The URL is either the custom URL or
 * the base address for the intent plus the request path. GET payload entries are appended as a
 * query string, while POST always sends a JSON body. The global header decorator from
 * GlobalDecorateManager runs before the task's own decorator, and the finished request is logged.
 */
package com.example.lib_bridging_gift.utils.transport;

import android.net.Uri;
import android.text.TextUtils;

import com.example.lib_bridging_gift.utils.log.PLog;
import com.example.lib_bridging_gift.utils.toolkit.ToolKit;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class RequestTaskUtils {

    private static final String TAG = "RequestTask";

    public static Request createRequest(RequestTask.RequestTaskBuilder builder) {

        JSONObject payload = null;
        String url;

        if (builder == null) {
            return null;
        }

        Request.Builder httpBuilder = null;
        RequestTaskHeadDecorator decorator = builder.getHeadDecorator();

        // A URL mode that is neither custom nor parent leaves url empty and ends in the exception
        // below. In parent mode an empty request path still yields the bare base address.
        if (builder.urlModeIsCustom()) {
            url = builder.getCustomUrl();
        } else {
            url = "";
        }
        if (builder.urlModeIsParent()) {
            url = URLManager.GetRequestURL(builder.getIntent()) + builder.getRequestUrl();
        }

        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url is empty");
        }

        if (builder.isGet()) {
            Map<String, String> getPayload = builder.getGetPayload();
            if (!ToolKit.isEmpty(getPayload)) {
                StringBuilder urlBuilder = new StringBuilder(url);
                urlBuilder.append("?");
                ToolKit.travelMap(getPayload, (index, key, value) -> {
                    if (index == 0) {
                        urlBuilder.append(Uri.encode(key)).append("=").append(Uri.encode(value));
                    } else {
                        urlBuilder.append("&").append(Uri.encode(key)).append("=").append(Uri.encode(value));
                    }
                });
                url = urlBuilder.toString();
            }
            httpBuilder = new Request.Builder().url(url);
        } else {
            httpBuilder = new Request.Builder().url(url);
            payload = builder.getPostPayload();
            // A POST without a payload sends {} rather than an empty body.
            if (payload == null) {
                payload = new JSONObject();
            }
            RequestBody body = RequestBody.create(HttpTransportUtils.JSON, payload.toString());
            httpBuilder.post(body);
        }

        if (GlobalDecorateManager.INSTANCE.getHeaderDecorate() != null) {
            httpBuilder = GlobalDecorateManager.INSTANCE.getHeaderDecorate().decorateHttpRequestHeader(httpBuilder);
        }

        // Runs after the global decorator and receives its result, so per-task headers are applied
        // last.
        if (decorator != null) {
            httpBuilder = decorator.decorateHead(httpBuilder);
        }
        Request request = httpBuilder.build();

        try {
            PLog.d(TAG, "request Url " + request.url().toString());
            PLog.d(TAG, "request Header " + request.headers().toString());
            PLog.d(TAG, "request body " + payload);
        } catch (Exception e) {

        }
        return request;
    }

    public static Call createCallByRequest(Request request) {
        if (request != null) {
            return HttpTransportUtils.getCall(request);
        }
        return null;
    }

}
