/*
 * Keeps the cached medal-effect manifest in step with the server. refreshMedalEffectManifest reads
 * the stored version, requests the server manifest, and in the callback passes a non-empty result
 * to diffCheckManifest or falls back to verifyManifest. diffCheckManifest saves and downloads a
 * manifest whose rev differs, or verifies the cached one when rev matches. verifyManifest starts
 * downloads for incomplete items or reports 0; when nothing is cached, it clears the stored data
 * and retries once. getInputStream returns a cached effect image by URL.
 */
package com.example.lib_bridging_gift.medal;

import com.example.lib_bridging_gift.ApiManager;
import com.example.lib_bridging_gift.EffectsMainFestManager;
import com.example.lib_bridging_gift.utils.log.PLog;
import com.example.lib_bridging_gift.utils.toolkit.action.Action;

import java.io.InputStream;
import java.util.Set;

/**
 * 徽章特效管理类
 */
public class MedalManager {

    private static final String TAG = "MedalManager";

    /**
     * Set before the request and cleared in the callback's finally block, so a refresh started
     * while another is pending returns at once.
     */
    private boolean isChecking = false;
    /**
     * Counts retries caused by a missing cached manifest until resetFetchTime sets it back to
     * zero.
     */
    private int fetchTime = 0;

    private boolean isChecking() {
        return isChecking;
    }

    public void setChecking(boolean checking) {
        isChecking = checking;
    }

    public void resetFetchTime() {
        fetchTime = 0;
    }

    public void refreshMedalEffectManifest(Action<Integer> onRefreshSuccess) {
        if (isChecking()) {
            return;
        }
        setChecking(true);
        //先获取当前的版本记录
        //进行联网版本对比
        //(1)不一致：直接进行更新
        //(2)一致：进行文件校验
        final int version = EffectsMainFestManager.aManager.getMedalEffectVersion();
        ApiManager.GetMedalManifest(version, (manifest, err) -> {
            try {
                if (err == null) {
                    PLog.i(TAG, "Need Refreash All MedalEffect Data");
                    // A manifest with an empty list is treated like no answer, so the cached copy
                    // is verified instead.
                    if (manifest != null && !manifest.list.isEmpty()) {
                        diffCheckManifest(version, manifest, onRefreshSuccess);
                    } else {
                        verifyManifest(onRefreshSuccess);
                    }
                } else {
                    //进行检验
                    verifyManifest(onRefreshSuccess);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Clearing the flag in finally keeps later refreshes possible even when handling
                // throws.
                setChecking(false);
            }

        });
    }

    private void verifyManifest(Action<Integer> onRefreshSuccess) {
        PLog.i(TAG, "Need Check All MedalEffect Data");
        //获取所有的徽章数据
        MedalManifestBean manifestBean = EffectsMainFestManager.aManager.getMedalEffectManiFest();
        if (manifestBean != null) {
            //检验数据是否完整
            Set<String> result = EffectsMainFestManager.aManager.verifyMedalEffectManifestData(manifestBean);
            PLog.i(TAG, "MedalEffect result " + result);
            //开始下载不完整数据
            if (result != null && result.size() > 0) {
                EffectsMainFestManager.aManager.downloadAndSaveMedalEffectManifestResource(manifestBean, false);
            } else {
                if (onRefreshSuccess != null) {
                    // Code 0 means every item verified; when a download is started, the callback
                    // is not called.
                    onRefreshSuccess.func(0);
                }
            }
        } else {
            PLog.i(TAG, "BAD Action");
            EffectsMainFestManager.aManager.removeMedalEffectManifest();
            EffectsMainFestManager.aManager.removeMedalEffectVersion();
            // This runs while isChecking is still true, so the flag is cleared first or the retry
            // below would return at once.
            setChecking(false);
            fetchTime++;
            // The first empty cache raises the count to 1 and retries, and the second raises it to
            // 2 and stops.
            if (fetchTime >= 2) {
                return;
            }
            // The retry passes null, so the caller's callback is not carried over.
            refreshMedalEffectManifest(null);
        }
    }

    private void diffCheckManifest(int version, MedalManifestBean manifest, Action<Integer> onRefreshSuccess) {
        try {
            //版本一致时进行校验
            if (version == manifest.rev) {
                verifyManifest(onRefreshSuccess);
            } else {
                //重新下载配置文件
                EffectsMainFestManager.aManager.saveMedalEffectManifest(manifest);
                // Saving comes first, so the stored version already matches the new rev when the
                // downloads begin.
                EffectsMainFestManager.aManager.downloadAndSaveMedalEffectManifestResource(manifest, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (onRefreshSuccess != null) {
                // Only a failure during the diff check reports -1.
                onRefreshSuccess.func(-1);
            }
        }
    }

    /**
     * Delegates to EffectsMainFestManager, which resolves the URL to a cached image stream.
     */
    public InputStream getInputStream(String url) {
        return EffectsMainFestManager.GetMedalEffectImageInputStream(url);
    }

}
