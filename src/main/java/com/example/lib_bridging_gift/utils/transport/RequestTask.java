/*
 * Wraps one OkHttp call built from a fluent builder, runs it, and reports the outcome through a
 * callback. The builder collects the URL mode, method, payload and decorators. build() turns them
 * into a Request and a Call at that moment, so later changes to the builder never reach the task.
 * execute() or executeInCurThread() hands the task to ThreadToolKit, then run() performs the call
 * and decodes a JSON envelope of code, message and data, while cancel() may stop the task from
 * another thread. The executing and cancelled flags are shared between those threads and are read
 * and written only under stateLock.
 */
package com.example.lib_bridging_gift.utils.transport;

import android.text.TextUtils;

import com.example.lib_bridging_gift.utils.log.PLog;
import com.example.lib_bridging_gift.utils.thread.ThreadToolKit;
import com.example.lib_bridging_gift.utils.toolkit.action.Cancelable;
import com.example.lib_bridging_gift.utils.toolkit.action.Executable;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class RequestTask implements Cancelable, Executable, Runnable {

    private static final String TAG = "RequestTask";

    /**
     * Set to null once cancel() has cancelled the call that is in flight.
     */
    private Call mRealTask;
    /**
     * This is the relative path given to request(), not the full URL, and it is also the key for
     * unique-task records.
     */
    private String mRequestUrl;
    private boolean mIsExecuting = false;
    private boolean mIsCancel = false;

    private RequestTaskCallBack mCallBack;
    private RequestTaskInterceptor mInterceptor;

    /**
     * When true, run() registers this task with CancelableManager under mRequestUrl while the
     * request is running and removes the record when it ends.
     */
    private boolean isUnique = false;

    /**
     * Guards mIsExecuting, mIsCancel and the cancelling of mRealTask, since run() and cancel() can
     * be called on different threads.
     */
    private Object stateLock = new Object();

    private RequestTask(RequestTaskBuilder builder, Call realTask) {
        this.mRequestUrl = builder.requestUrl;
        this.mRealTask = realTask;
        this.mCallBack = builder.callBack;
        this.isUnique = builder.unique;
        this.mInterceptor = builder.interceptor;
    }

    /**
     * 在当前线程执行
     */
    public void executeInCurThread() {
        // Only a run already in progress is refused, because the flag is set at the start of run()
        // and not when the task is posted.
        if (isExecuting()) {
            return;
        }
        ThreadToolKit.postIntoCurThread(this);
    }

    @Override
    public void execute() {
        if (isExecuting()) {
            return;
        }
        ThreadToolKit.postIntoWorkerPool(this);
    }

    @Override
    public void run() {
        // Set before anything else so that cancel(), which ignores tasks that are not executing,
        // can act on this run.
        setExecuting(true);
        if (isUnique) {
            reportRecord();
        }
        Response response = null;
        try {
            PLog.debug(TAG, "Begin RequestTask Url:" + mRealTask.request().url());
            response = HttpTransportUtils.executeCall(mRealTask);
            // A cancel that arrived while the call was running suppresses every callback for this
            // run.
            if (isCancel()) {
                PLog.d(TAG, "RequestTask has been Canceled");
                return;
            }
            if (response.isSuccessful()) {
                // Reads the whole body into one string, and a body can be consumed only once.
                String responseStr = response.body().string();
                PLog.d(TAG, "RequestTask:" + mRequestUrl + ",receive Response:" + responseStr);
                // 拦截器消费了响应时跳过解析，但仍执行后续清理
                if (mInterceptor == null || !mInterceptor.onInterceptor(responseStr)) {
                    // A body that is not JSON throws here and lands in the outer catch, which
                    // reports onError.
                    JSONObject object = new JSONObject(responseStr);
                    int code = object.optInt("code");
                    String message = object.optString("message");
                    JSONObject data = object.optJSONObject("data");
                    // optInt yields 0 for a missing or non-numeric code, so such replies go to
                    // onFailed with 0. Example: {"code":1000,"message":"ok"} with no data calls
                    // onSuccess("ok"), and with a data object it passes that object's JSON text
                    // instead.
                    if (code == 200 || code == 1000) {
                        //返回数据
                        try {
                            if (data != null) {
                                if (mCallBack != null)
                                    mCallBack.onSuccess(data.toString());
                            } else {
                                if (mCallBack != null)
                                    mCallBack.onSuccess(message);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (mCallBack != null) {
                        PLog.d(TAG, "onFailed " + message);
                        mCallBack.onFailed(code, message);
                    }
                }
            } else {
                // For a non-2xx HTTP status the envelope is never parsed, and the status code is
                // not passed on, because onFailed receives NONE_CODE (0).
                if (mCallBack != null) {
                    PLog.d(TAG, "onFailed Request Failed");
                    mCallBack.onFailed(RequestTaskCallBack.NONE_CODE, LanguageUtils.getFailedMsg());
                }
            }
            // Cleanup for both the success and the envelope-failure paths: close the response,
            // drop the unique record, and release the callback and interceptor so the finished
            // task holds no reference to them.
            response.close();
            if (isUnique) {
                removeRecord();
            }
            mCallBack = null;
            mInterceptor = null;
            setExecuting(false);
            PLog.d(TAG, "RequestTask Execute Successfully");
        } catch (Throwable e) {
            e.printStackTrace();
            PLog.d(TAG, "RequestTask Error");
            if (isUnique) {
                removeRecord();
            }
            // Wrapped so that an exception from onError or from closing the response cannot escape
            // run() on the executing thread.
            try {
                setExecuting(false);

                if (this.mCallBack != null) {
                    this.mCallBack.onError(new Exception(LanguageUtils.getFailedMsg()));
                }
                if (response != null) {
                    response.close();
                }
                this.cancel();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Acts only on a task that is currently executing and not yet cancelled, so calling it on an
     * idle or finished task does nothing.
     */
    @Override
    public void cancel() {

        if (isCancel()) {
            return;
        }

        if (!isExecuting()) {
            return;
        }

        // The flag is set before the call is cancelled so that run() sees it and skips callbacks
        // if executeCall still returns normally.
        setCancel(true);

        synchronized (stateLock) {
            try {
                if (mRealTask != null) {
                    // Only a call that has started and is not yet cancelled gets cancelled. In
                    // OkHttp, cancelling an executing call makes its pending execute() throw an
                    // IOException.
                    if (mRealTask.isExecuted() && !mRealTask.isCanceled()) {
                        mRealTask.cancel();
                        mRealTask = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        setExecuting(false);

        // 将回调清空
        if (mCallBack != null) {
            mCallBack = null;
        }

        PLog.d(TAG, "Cancel a RequestTask successfully");
    }

    public boolean isExecuting() {
        synchronized (stateLock) {
            return mIsExecuting;
        }
    }

    public boolean isCancel() {
        synchronized (stateLock) {
            return mIsCancel;
        }
    }

    private void setCancel(boolean isCancel) {
        synchronized (stateLock) {
            this.mIsCancel = isCancel;
            PLog.d(TAG, "setCancel:" + isCancel);
        }
    }

    private void setExecuting(boolean isExecuting) {
        synchronized (stateLock) {
            mIsExecuting = isExecuting;
        }
    }

    private void reportRecord() {
        CancelableManager.getInstance().recordUniqueCancelable(mRequestUrl, this);
    }

    private void removeRecord() {
        CancelableManager.getInstance().removeUniqueCancelable(mRequestUrl);
    }

    @Deprecated
    public static RequestTask create(boolean isGet, String requestUrl, String token, JSONObject object, RequestTaskCallBack callBack) {
        // Shorthand that fills the builder for the default intent type. If isGet is true, the JSON
        // object is still stored, but createRequest sends it only for POST.
        return RequestTask.create().isGet(isGet).request(requestUrl).intent(Constant.URL_TYPE_DEFAULT).withToken(token).load(object).action(callBack).build();
    }

    public static RequestTaskBuilder create() {
        return new RequestTaskBuilder();
    }

    /**
     * Collects the request settings. The URL mode defaults to parent (base address plus request
     * path) and the method defaults to POST. Some setters depend on earlier ones, so the order of
     * calls matters.
     */
    public static class RequestTaskBuilder {

        public static final String URL_PARENT = "url_parent";
        public static final String URL_CUSTOM = "url_custom";
        public static final String POST = "post";
        public static final String GET = "get";

        private RequestTaskInterceptor interceptor;
        private String mode = POST;
        private boolean isGet = false;
        private String urlMode = URL_PARENT;
        private String intent = Constant.URL_TYPE_DEFAULT;//请求类型
        private String requestUrl = "";
        private String customUrl = "";
        private String token = "";
        private JSONObject postPayload = null;
        private Map<String, String> getPayload = null;
        private RequestTaskCallBack callBack = null;
        private RequestTaskHeadDecorator mHeadDecorator = null;
        private boolean unique = false;//是否派遣一个唯一性请求

        public RequestTaskBuilder interceptor(RequestTaskInterceptor interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        /**
         * Accepts only the GET and POST constants and sets isGet from them, and any other string,
         * including null, throws.
         */
        public RequestTaskBuilder mode(String mode) {
            if (TextUtils.equals(mode, GET)) {
                this.isGet = true;
            } else if (TextUtils.equals(mode, POST)) {
                this.isGet = false;
            } else {
                throw new IllegalArgumentException("not support mode = " + mode);
            }
            return this;
        }

        public RequestTaskBuilder urlMode(String urlMode) {
            this.urlMode = urlMode;
            return this;
        }

        /**
         * Ignored unless GET was already chosen through mode() or isGet(true), so call one of
         * those first.
         */
        public RequestTaskBuilder withGetPayload(Map<String, String> payload) {
            if (this.isGet) {
                this.getPayload = payload;
            }
            return this;
        }

        public boolean urlModeIsCustom() {
            return TextUtils.equals(this.urlMode, URL_CUSTOM);
        }

        public boolean urlModeIsParent() {
            return TextUtils.equals(this.urlMode, URL_PARENT);
        }

        /**
         * Requires urlMode(URL_CUSTOM) to be called first. In custom mode this string is used as
         * the full URL, with no base address.
         */
        public RequestTaskBuilder customUrl(String customUrl) {
            if (urlModeIsCustom()) {
                this.customUrl = customUrl;
            } else {
                throw new IllegalStateException("you should set urlmode before you invoke this method");
            }
            return this;
        }

        @Deprecated
        public RequestTaskBuilder unique(boolean unique) {
            this.unique = unique;
            return this;
        }

        public RequestTaskBuilder isGet(boolean isGet) {
            this.isGet = isGet;
            return this;
        }

        @Deprecated
        public RequestTaskBuilder intent(String intent) {
            this.intent = intent;
            return this;
        }

        public RequestTaskBuilder setHeadDecorator(RequestTaskHeadDecorator decorator) {
            this.mHeadDecorator = decorator;
            return this;
        }

        public RequestTaskBuilder request(String requestUrl) {
            this.requestUrl = requestUrl;
            return this;
        }

        public RequestTaskBuilder load(JSONObject json) {
            this.postPayload = json;
            return this;
        }

        public RequestTaskBuilder withToken(String token) {
            this.token = token;
            return this;
        }

        public RequestTaskBuilder action(RequestTaskCallBack action) {
            this.callBack = action;
            return this;
        }

        public boolean isGet() {
            return isGet;
        }

        public String getIntent() {
            return intent;
        }

        public String getRequestUrl() {
            return requestUrl;
        }

        public String getToken() {
            return token;
        }

        public Map<String, String> getGetPayload() {
            return this.getPayload;
        }

        public JSONObject getPostPayload() {
            return this.postPayload;
        }

        public String getCustomUrl() {
            return this.customUrl;
        }

        public RequestTaskHeadDecorator getHeadDecorator() {
            return this.mHeadDecorator;
        }

        /**
         * Builds the Request and the Call now, and createRequest throws IllegalArgumentException
         * if the chosen URL mode yields an empty URL.
         */
        public RequestTask build() {
            Request request = RequestTaskUtils.createRequest(this);
            Call call = RequestTaskUtils.createCallByRequest(request);
            return new RequestTask(RequestTaskBuilder.this, call);
        }
    }

    /**
     * No-op implementation so callers can override only the callbacks they need.
     */
    public static class RequestTaskCallBackAdapter implements RequestTaskCallBack {

        @Override
        public void onSuccess(String response) {

        }

        @Override
        public void onFailed(int code, String message) {

        }

        @Override
        public void onError(Exception exception) {

        }
    }
}
