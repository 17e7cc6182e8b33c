/*
 * Wraps each backend endpoint the gift module uses in a static method that builds a RequestTask,
 * runs it, and turns its three outcomes (onSuccess, onFailed, onError) into one callback. On
 * success the body is parsed into a model with GsonTurnToolKit or GsonParser and handed over with
 * a null error. On failure the caller gets a null result with an exception, or just null for the
 * Action-based manifest calls. Most requests attach the token that GlobalUserState holds at call
 * time, while the avatar-frame and gift-manifest requests send none. Calls share no state, and
 * every callback may be null, so each delivery is guarded.
 */
package com.example.lib_bridging_gift;

import com.example.lib_bridging_gift.exhibition.event.CurrencyOwnedBean;
import com.example.lib_bridging_gift.exhibition.event.GiftAwardResult;
import com.example.lib_bridging_gift.gifts.model.ExhibitionCollectInfo;
import com.example.lib_bridging_gift.gifts.model.GiftManifest;
import com.example.lib_bridging_gift.gifts.model.GiftMappingConfig;
import com.example.lib_bridging_gift.head.model.HeadDecorManiFest;
import com.example.lib_bridging_gift.medal.MedalManifestBean;
import com.example.lib_bridging_gift.utils.GlobalUserState;
import com.example.lib_bridging_gift.utils.log.PLog;
import com.example.lib_bridging_gift.utils.toolkit.GsonParser;
import com.example.lib_bridging_gift.utils.toolkit.GsonTurnToolKit;
import com.example.lib_bridging_gift.utils.toolkit.action.Action;
import com.example.lib_bridging_gift.utils.toolkit.action.ApiResult;
import com.example.lib_bridging_gift.utils.transport.ApiFailedException;
import com.example.lib_bridging_gift.utils.transport.RequestTask;
import com.example.lib_bridging_gift.utils.transport.RequestTaskCallBack;

import org.json.JSONObject;

/**
 * All members are static, so callers use the methods without an instance.
 */
public class ApiManager {
    private final static String TAG = "ApiManager";

    /**
     * Fetches the gift effect mapping config. The token is read while the request is built, so a
     * token set afterwards does not reach this request.
     */
    public static void getGiftMappingConfig(final ApiResult<GiftMappingConfig> callback) {
        // A GET on an /api path that uses the builder's default URL mode, not the url_parent mode
        // some later requests select.
        RequestTask.create().isGet(true).request("/api/gift/gift_effect_mapping").withToken(GlobalUserState.getGlobalState().getToken()).action(new RequestTaskCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    GiftMappingConfig mappingConfig = GsonTurnToolKit.turn(result, GiftMappingConfig.class);
                    if (null != callback) {
                        callback.onResult(mappingConfig, null);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailed(int code, String errMsg) {
                if (null != callback) {
                    // A server-side failure keeps the transport's code and message inside an
                    // ApiFailedException, so the caller can inspect both.
                    callback.onResult(null, new ApiFailedException(code, errMsg));
                }
            }

            @Override
            public void onError(Exception e) {
                if (null != callback) {
                    // Transport errors are reported with code 0, and the thrown exception itself
                    // is not forwarded, so the caller cannot see what went wrong.
                    callback.onResult(null, new ApiFailedException(0, ""));
                }
            }
        }).build().execute();
    }

    /**
     * 获取礼物信息
     *
     * @param callback 网络获取结果的回调
     */
    public static void getExhibitionCollectInfo(final ApiResult<ExhibitionCollectInfo> callback) {
        // Same pattern as the mapping request, but on a path without the /api prefix; the body is
        // parsed into ExhibitionCollectInfo.
        RequestTask.create()
                .isGet(true)
                .request("/gift/upgrade/list")
                .withToken(GlobalUserState.getGlobalState().getToken())
                .action(new RequestTaskCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            ExhibitionCollectInfo upgradeInfo = GsonTurnToolKit.turn(result, ExhibitionCollectInfo.class);
                            if (null != callback) {
                                callback.onResult(upgradeInfo, null);
                            }
                        } catch (Exception e) {
                            // A parse failure is passed to the caller as the original exception,
                            // so the callback is still answered when the body cannot be turned
                            // into the model.
                            e.printStackTrace();
                            if (null != callback) {
                                callback.onResult(null, e);
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code, String errMsg) {
                        if (null != callback) {
                            callback.onResult(null, new ApiFailedException(code, errMsg));
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (null != callback) {
                            callback.onResult(null, new ApiFailedException(0, ""));
                        }
                    }
                })
                .build().execute();
    }


    /**
     * 获取头像框列表
     */
    public static void GetHeadDecorManiFest(int rev, ApiResult<HeadDecorManiFest> result) {
        // Selects the url_parent mode instead of the default, sends no token, and puts the
        // revision into the query; for example, rev 12 gives /avatar_box/android?rev=12.
        RequestTask.create()
                .isGet(true)
                .urlMode("url_parent")
                .request("/avatar_box/android?rev=" + rev)
                .action(new RequestTaskCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            // Only the body length is logged, so a large manifest does not fill
                            // the log.
                            PLog.debug("Api", "HeadDecor onSuccess: json->length[" + json.length() + "]");
                            HeadDecorManiFest manifest = GsonTurnToolKit.turn(json, HeadDecorManiFest.class);
                            if (null != result) {
                                result.onResult(manifest, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (null != result) {
                                result.onResult(null, e);
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code, String errMsg) {
                        if (result != null) {
                            result.onResult(null, new ApiFailedException(code, errMsg));
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (null != result) {
                            // Here the transport exception is forwarded as it is, unlike the first
                            // two methods, which replace it with code 0.
                            result.onResult(null, e);
                        }
                    }
                }).build().execute();
    }

    /**
     * Takes an Action instead of ApiResult, so every outcome collapses to one value: the parsed
     * manifest on success, and null on a parse failure, a server failure or a transport error. The
     * caller cannot tell these cases apart.
     */
    public static void GetGiftManiFest(int rev, Action<GiftManifest> action) {
        RequestTask.create()
                .isGet(true)
                .request("/api/gift/res_list/android?rev=" + rev)
                .action(new RequestTaskCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            PLog.debug("Api", "Gifts onSuccess: json->length[" + json.length() + "]");
                            // Parses with the shared Gson from GsonParser directly, not with the
                            // GsonTurnToolKit helper the other methods use.
                            GiftManifest manifest = GsonParser.getGson().fromJson(json, GiftManifest.class);
                            if (null != action) {
                                action.func(manifest);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (null != action) {
                                action.func(null);
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code, String errMsg) {
                        if (action != null) {
                            // The code and message are dropped; only null reaches the action.
                            action.func(null);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (null != action) {
                            action.func(null);
                        }
                    }
                }).build().execute();
    }


    /**
     * Identical to GetGiftManiFest except for force=true in the query; for example, rev 5 gives
     * /api/gift/res_list/android?force=true&rev=5.
     */
    public static void RefreshGiftManiFest(int rev, Action<GiftManifest> action) {
        RequestTask.create()
                .isGet(true)
                .request("/api/gift/res_list/android?force=true&rev=" + rev)
                .action(new RequestTaskCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            // The log label is the same as in GetGiftManiFest, so entries from the
                            // two calls look alike.
                            PLog.debug("Api", "Gifts onSuccess: json->length[" + json.length() + "]");
                            GiftManifest manifest = GsonParser.getGson().fromJson(json, GiftManifest.class);
                            if (null != action) {
                                action.func(manifest);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (null != action) {
                                action.func(null);
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code, String errMsg) {
                        if (action != null) {
                            action.func(null);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (null != action) {
                            action.func(null);
                        }
                    }
                }).build().execute();
    }

    /**
     * 获取展示礼物
     *
     * @param giftType 礼物类型
     * @param result   回调
     */
    public static void getGiftAward(String giftType, final ApiResult<GiftAwardResult> result) {
        // giftType is joined into the query as it is, so it must already be URL-safe; a value
        // containing & would be split into two parameters.
        RequestTask.create().isGet(true).request("/gifts/gift_award/get_one?gift_type=" + giftType).withToken(GlobalUserState.getGlobalState().getToken()).action(new RequestTaskCallBack() {
            @Override
            public void onSuccess(String json) {
                try {
                    GiftAwardResult awardResult = GsonTurnToolKit.turn(json, GiftAwardResult.class);
                    if (null != result) {
                        result.onResult(awardResult, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (null != result) {
                        result.onResult(null, e);
                    }
                }
            }

            @Override
            public void onFailed(int code, String errMsg) {
                if (null != result) {
                    // Unlike the other methods, a server failure becomes a plain Exception that
                    // carries only errMsg, and the code is dropped.
                    result.onResult(null, new Exception(errMsg));
                }
            }

            @Override
            public void onError(Exception e) {
                if (null != result) {
                    result.onResult(null, e);
                }
            }
        }).build().execute();
    }

    /**
     * 展柜收集礼物升级
     *
     * @param giftType 展柜类型
     */
    public static void setGiftUpgradeType(String giftType, final ApiResult<Boolean> callback) {
        // The request body is a JSON object with a single gift_type field. If put throws, the
        // request is still sent with an empty object.
        JSONObject params = new JSONObject();
        try {
            // 礼物展柜类型
            params.put("gift_type", giftType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A POST, since isGet is false, with params attached through load and the current token.
        RequestTask.create().isGet(false).request("/gift/upgrade/set").withToken(GlobalUserState.getGlobalState().getToken()).load(params).action(new RequestTaskCallBack() {
            @Override
            public void onSuccess(String result) {
                // The response body is ignored; reaching onSuccess is enough to report true.
                if (null != callback) {
                    callback.onResult(true, null);
                }
            }

            @Override
            public void onFailed(int code, String errMsg) {
                if (null != callback) {
                    // Both a server failure and a transport error become false with no exception,
                    // so the caller learns only whether the call succeeded.
                    callback.onResult(false, null);
                }
            }

            @Override
            public void onError(Exception e) {
                if (null != callback) {
                    callback.onResult(false, null);
                }
            }
        }).build().execute();
    }

    /**
     * Fetches the medal manifest for revision rev from the url_parent base, with the token
     * attached.
     */
    public static void GetMedalManifest(int rev, ApiResult<MedalManifestBean> result) {
        RequestTask.create()
                .isGet(true)
                .urlMode("url_parent")
                .request("/api/role/res/android?rev=" + rev)
                .withToken(GlobalUserState.getGlobalState().getToken())
                .action(new RequestTaskCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            PLog.debug("GetMedalManifest", "success");
                            MedalManifestBean manifest = GsonTurnToolKit.turn(json, MedalManifestBean.class);
                            if (null != result) {
                                result.onResult(manifest, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (null != result) {
                                result.onResult(null, e);
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code, String errMsg) {
                        // Failures are logged under the method name, then passed on with their
                        // code and message.
                        PLog.debug("GetMedalManifest", errMsg);
                        if (result != null) {
                            result.onResult(null, new ApiFailedException(code, errMsg));
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        PLog.debug("GetMedalManifest", "" + e);
                        if (null != result) {
                            result.onResult(null, e);
                        }
                    }
                }).build().execute();
    }

    /**
     * Queries owned currency with the same shape as GetMedalManifest, including its log tag, so
     * these entries appear under GetMedalManifest in the log.
     */
    public static void getCurrencyOwned(ApiResult<CurrencyOwnedBean> result) {
        RequestTask.create()
                .isGet(true)
                .urlMode("url_parent")
                .request("/api/currency/owned")
                .withToken(GlobalUserState.getGlobalState().getToken())
                .action(new RequestTaskCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            PLog.debug("GetMedalManifest", "success");
                            CurrencyOwnedBean currencyOwned = GsonTurnToolKit.turn(json, CurrencyOwnedBean.class);
                            if (null != result) {
                                result.onResult(currencyOwned, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (null != result) {
                                result.onResult(null, e);
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code, String errMsg) {
                        PLog.debug("GetMedalManifest", errMsg);
                        if (result != null) {
                            // A server failure keeps its code and message; a transport error below
                            // is forwarded unchanged.
                            result.onResult(null, new ApiFailedException(code, errMsg));
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        PLog.debug("GetMedalManifest", "" + e);
                        if (null != result) {
                            result.onResult(null, e);
                        }
                    }
                }).build().execute();
    }
}
