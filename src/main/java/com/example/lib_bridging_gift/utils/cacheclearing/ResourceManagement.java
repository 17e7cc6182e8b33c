/*
 * Schedules refresh requests for three effect manifests (gift, head decoration and medal effect)
 * and builds matching clean-up actions. setRequest fills a map with one refresh action per key.
 * flushed then posts those actions through a SafeHandler in the fixed order of requestActionKey,
 * 500 ms apart, removing each one as it goes, so setRequest must run again before another flush
 * has anything to post. setCleanRequest instead writes clean-up actions into a map supplied by the
 * caller; each one clears the stored manifest and version, calls deleteAll when the localities
 * flag is set, and resets the verify and checking state.
 */
package com.example.lib_bridging_gift.utils.cacheclearing;

import android.webkit.CookieManager;
import android.webkit.WebStorage;

import com.example.lib_bridging_gift.EffectsMainFestManager;
import com.example.lib_bridging_gift.EffectsManager;
import com.example.lib_bridging_gift.utils.log.PLog;
import com.example.lib_bridging_gift.utils.thread.SafeHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceManagement {
    private final String REQUEST_MEDAL_EFFECT = "REQUEST_MEDAL_EFFECT";
    private final String REQUEST_HEAD_DECOR = "REQUEST_HEAD_DECOR";

    private final String REQUEST_GIFT = "REQUEST_GIFT";
    private final static String TAG = "ResourceManagement";
    /**
     * Sets the posting order: head decoration first, then medal effect, then gift.
     */
    private final List<String> requestActionKey = new ArrayList<>(Arrays.asList(REQUEST_HEAD_DECOR, REQUEST_MEDAL_EFFECT, REQUEST_GIFT));


    /**
     * Read when each clean-up action runs, not when it is registered, so calling setLocalities
     * after setCleanRequest still decides whether deleteAll runs.
     */
    private Boolean isLocalities = false;

    public List<String> getRequestActionKey() {
        return requestActionKey;
    }

    public Boolean getLocalities() {
        return isLocalities;
    }

    public void setLocalities(Boolean localities) {
        isLocalities = localities;
    }

    /**
     * Filled by setRequest and drained by startRequest.
     */
    private final HashMap<String, Runnable> requestAction = new HashMap<>();

    private final SafeHandler mSafeHandler = new SafeHandler();

    /**
     * 请求资源
     **/
    public void setRequest() {
        // Each put replaces any earlier action under the same key, so calling setRequest twice
        // before a flush still posts each refresh only once.
        requestAction.put(REQUEST_GIFT, () -> {
            EffectsManager.RefreshGiftsManifest(null);
        });
        requestAction.put(REQUEST_HEAD_DECOR, () -> {
            EffectsManager.RefreshHeadDecorManiFest(null);
        });
        requestAction.put(REQUEST_MEDAL_EFFECT, () -> {
            EffectsManager.RefreshMedalEffectManiFest(null);
        });
    }

    /**
     * 刷新资源
     **/
    public void flushed() {
        // Gap in milliseconds between consecutive posted requests.
        int flushTime = 500;
        startRequest(flushTime);
    }

    /**
     * 按顺序依次延迟执行资源请求
     **/
    private void startRequest(int flushTime) {
        PLog.d(TAG, "startRequest requestAction size is : " + requestAction.size());
        // The delay grows only when an action was found, so a missing key leaves no gap: with all
        // three present the delays are 0, 500 and 1000 ms, and with only the gift action it posts
        // at 0.
        int flush = 0;
        for (int i = 0; i < requestActionKey.size(); i++) {
            // remove both fetches and consumes the action, so each registered action is posted
            // once per setRequest.
            Runnable runnable = requestAction.remove(requestActionKey.get(i));
            if (runnable != null) {
                runOnUiThreadDelaySafely(runnable, flush);
                PLog.debug(TAG, "requestAction" + i + ": " + requestActionKey.get(i) + " delay:" + flush);
                flush += flushTime;
            }
        }

        if (!requestAction.isEmpty()) {
            startRequest(flushTime);
        }
    }


    public void runOnUiThreadDelaySafely(Runnable r, int delayMS) {
        mSafeHandler.postDelaySafely(r, delayMS);
    }

    /**
     * Writes into the map passed in, which hides the field of the same name, so the field's
     * refresh actions are left untouched; a null map is ignored, and existing entries under these
     * keys are replaced.
     */
    public void setCleanRequest(Map<String, Runnable> requestAction) {
        if (requestAction == null) {
            return;
        }
        requestAction.put(REQUEST_GIFT, () -> {
            PLog.d(TAG, "cleanRequestAction " + REQUEST_GIFT + " " + isLocalities);
            EffectsMainFestManager.aManager.removeGiftManifest();
            EffectsMainFestManager.aManager.removeGiftsManifestVersion();
            // deleteAll runs only when isLocalities is true; the manifest, version and verify
            // state are cleared either way.
            if (isLocalities) {
                EffectsMainFestManager.aManager.mGiftsManifestHolder.deleteAll();
            }
            EffectsMainFestManager.aManager.mGiftsManifestHolder.cleanVerifySuccess();
            // Checking is reset last, after the stored manifest state has been cleared.
            EffectsManager.INSTANCE.getGiftsEffectsManager().setChecking(false);
        });
        requestAction.put(REQUEST_HEAD_DECOR, () -> {
            PLog.d(TAG, "cleanRequestAction " + REQUEST_HEAD_DECOR + " " + isLocalities);
            EffectsMainFestManager.aManager.removeHeadDecorManifest();
            EffectsMainFestManager.aManager.removeHeadDecorVersion();
            if (isLocalities) {
                EffectsMainFestManager.aManager.mHeadDecorManifestHolder.deleteAll();
            }
            EffectsMainFestManager.aManager.mHeadDecorManifestHolder.cleanVerifySuccess();
            EffectsManager.INSTANCE.getHeadDecorEffectsManager().setChecking(false);
        });
        requestAction.put(REQUEST_MEDAL_EFFECT, () -> {
            PLog.d(TAG, "cleanRequestAction " + REQUEST_MEDAL_EFFECT + " " + isLocalities);
            EffectsMainFestManager.aManager.removeMedalEffectManifest();
            EffectsMainFestManager.aManager.removeMedalEffectVersion();
            if (isLocalities) {
                EffectsMainFestManager.aManager.mMedalManifestHolder.deleteAll();
            }
            EffectsMainFestManager.aManager.mMedalManifestHolder.cleanVerifySuccess();
            EffectsManager.INSTANCE.getMedalManager().setChecking(false);
        });
    }

    public List<String> setCleanRequestKey(Map<String, String> requestActionKey) {
        List<String> keys = new ArrayList<>();

        return keys;
    }

    private void clearWebViewCache() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
        WebStorage.getInstance().deleteAllData();
    }
}
