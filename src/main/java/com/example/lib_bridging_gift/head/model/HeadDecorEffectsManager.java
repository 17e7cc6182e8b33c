/*
 * Keeps the cached avatar-frame manifest in step with the server. refreshHeadDecorManifest reads
 * the stored version, requests the server manifest, and in the callback passes a non-null result
 * to diffCheckManifest or falls back to verifyManifest. diffCheckManifest saves and downloads a
 * manifest whose rev differs, or verifies the cached one when rev matches. verifyManifest starts
 * downloads for missing resources or reports 0; when nothing is cached, it clears the stored data
 * and retries. isChecking stops refreshes from overlapping, and fetchTime caps the retries until
 * resetFetchTime is called.
 */
package com.example.lib_bridging_gift.head.model;

import com.example.lib_bridging_gift.ApiManager;
import com.example.lib_bridging_gift.EffectsMainFestManager;
import com.example.lib_bridging_gift.utils.log.PLog;
import com.example.lib_bridging_gift.utils.toolkit.action.Action;

import java.util.Set;

public class HeadDecorEffectsManager {

    private static final String TAG = "HeadDecorEffectsManager";
    /**
     * Set before the request goes out and cleared in the callback's finally block, so a refresh
     * started while another is pending returns at once.
     */
    private boolean isChecking = false;
    /**
     * Counts retries caused by a missing cached manifest; only resetFetchTime sets it back to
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
    //刷新头像框数据
    public void refreshHeadDecorManifest(Action<Integer> onRefreshSuccess) {
        if (isChecking()) {
            return;
        }
        setChecking(true);
        // The locally stored version is captured before the request, so diffCheckManifest compares
        // against the value that was sent.
        final int version = EffectsMainFestManager.aManager.getHeadDecorVersion();
        ApiManager.GetHeadDecorManiFest(version, (manifest, err) -> {
            try {
                if (err == null) {
                    PLog.i(TAG, "Need Refreash All HeadDecor Data");
                    if (manifest != null) {
                        diffCheckManifest(version, manifest, onRefreshSuccess);
                    } else {
                        verifyManifest(onRefreshSuccess);
                    }
                } else {
                    verifyManifest(onRefreshSuccess);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                setChecking(false);
            }

        });
    }

    private void verifyManifest(Action<Integer> onRefreshSuccess) {
        PLog.i(TAG, "Need Check All HeadDecor Data");
        HeadDecorManiFest manifest = EffectsMainFestManager.aManager.getHeadDecorManiFest();
        if (manifest != null) {
            Set<String> result = EffectsMainFestManager.aManager.verifyHeadDecorManifestData(manifest);
            PLog.i(TAG, "HeadDecor result " + result);
            if (result != null && result.size() > 0) {
                EffectsMainFestManager.aManager.downloadAndSaveHeadDecorManifestResource(manifest, false);
            } else {
                if (onRefreshSuccess != null) {
                    // Code 0 is reported only when every item verifies; when a download is started
                    // instead, the callback is not called here.
                    onRefreshSuccess.func(0);
                }
            }
        } else {
            PLog.i(TAG, "BAD Action");
            EffectsMainFestManager.aManager.removeHeadDecorManifest();
            EffectsMainFestManager.aManager.removeHeadDecorVersion();
            // This runs inside the callback while isChecking is still true, so the flag is cleared
            // first; without that, the retry below would return at once.
            setChecking(false);
            // Starting from 0, the first empty cache raises the count to 1 and retries, and the
            // second raises it to 2 and stops, so at most one retry happens per reset.
            fetchTime++;
            if (fetchTime >= 2) {
                return;
            }
            // The retry passes null, so the original caller's callback is not carried over.
            refreshHeadDecorManifest(null);
        }
    }

    private void diffCheckManifest(int version, HeadDecorManiFest manifest, Action<Integer> onRefreshSuccess) {
        try {
            if (version == manifest.rev) {
                verifyManifest(onRefreshSuccess);
            } else {
                //重新下载配置文件
                EffectsMainFestManager.aManager.saveHeadDecorManifest(manifest);
                // Saving comes before downloading, so the cache and stored version already hold
                // the new rev; no callback is made on this path.
                EffectsMainFestManager.aManager.downloadAndSaveHeadDecorManifestResource(manifest, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (onRefreshSuccess != null) {
                // Only a failure inside the diff check reports -1 to the caller.
                onRefreshSuccess.func(-1);
            }
        }
    }
}
