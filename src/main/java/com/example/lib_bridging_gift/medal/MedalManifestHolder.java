/*
 * Medal-specific manifest holder built on EffectsManifestHolder. It parses the JSON body into
 * MedalManifestBean and stores the manifest together with its rev. It checks that every animation
 * frame is cached, skipping items already recorded as verified for a given rev and type. It also
 * downloads the missing frames and deletes every cached image and frame. verifyManifest and
 * downloadManifestResource share the success records, so items that verified once are neither
 * checked nor downloaded again for the same rev.
 */
package com.example.lib_bridging_gift.medal;

import android.text.TextUtils;

import com.example.lib_bridging_gift.EffectsManifestHolder;
import com.example.lib_bridging_gift.ManifestManagerHelper;
import com.example.lib_bridging_gift.utils.log.PLog;
import com.example.lib_bridging_gift.utils.toolkit.GsonParser;
import com.example.lib_bridging_gift.utils.toolkit.GsonTurnToolKit;
import com.example.lib_bridging_gift.utils.toolkit.ToolKit;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MedalManifestHolder extends EffectsManifestHolder<MedalManifestBean> {

    private static final String TAG = "MedalManifestHolder";

    public MedalManifestHolder(ManifestManagerHelper helper, String cacheManifestFile, String cacheManifestVersionFile, String diskLruType) {
        super(helper, cacheManifestFile, cacheManifestVersionFile, diskLruType);
    }

    /**
     * Returns null for an empty type or when no manifest is loaded; otherwise it uses the
     * first-match lookup in MedalManifestBean.
     */
    public MedalManifestBean.MedalManiFestItem getManiFestItem(String type) {
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        MedalManifestBean manifest = getManifestData();
        if (manifest == null) {
            return null;
        }
        return manifest.getItem(type);
    }

    @Override
    protected MedalManifestBean transformData(String respBody) {
        // An empty body yields null instead of reaching the parser.
        if (TextUtils.isEmpty(respBody)) {
            return null;
        }
        return GsonTurnToolKit.turn(respBody, MedalManifestBean.class);
    }

    @Override
    public void saveManifest(MedalManifestBean manifest) {
        try {
            // The manifest is serialized and persisted first, then the version is stored and the
            // in-memory copy replaced; if serialization or the write throws, the version and
            // memory stay as they were.
            String body = GsonParser.getGson().toJson(manifest);
            mHelper.putString(mCacheManifestFile, body);
            putVersion(manifest.rev);
            updateManifest(manifest);
            PLog.i(TAG, "saveMedalEffect: success");
        } catch (Exception e) {
            e.printStackTrace();
            PLog.i(TAG, "saveMedalEffect failed");
        }
    }

    /**
     * 校验徽章数据：
     * 校验通过的item记录为成功，校验失败的item类型加入返回的集合
     *
     */
    @Override
    public Set<String> verifyManifest(MedalManifestBean manifest) {
        // Returns the types whose frames are not all cached; a null manifest or an empty list
        // yields an empty set rather than null.
        Set<String> set = new HashSet<>();
        if (manifest == null) {
            return set;
        }
        List<MedalManifestBean.MedalManiFestItem> list = manifest.list;
        if (ToolKit.isEmpty(list)) {
            return set;
        }
        for (MedalManifestBean.MedalManiFestItem item : list) {
            if (item == null) {
                continue;
            }
            // Items already recorded as successful for this rev and type are skipped without
            // touching any files.
            if (checkSuccessItem(manifest.rev, item.type)) {
                continue;
            }
            MedalAnimBean animBean = item.animate;
            List<MedalAnimBean.MedalFrameBean> frameBeans = animBean == null ? null : animBean.repeatFrames;
            boolean verified = true;
            // Items with no animation or no frames count as successful and are recorded.
            if (!ToolKit.isEmpty(frameBeans)) {
                for (MedalAnimBean.MedalFrameBean frameBean : frameBeans) {
                    boolean isExist = verifyUrlData(frameBean.remote);
                    if (!isExist) {
                        set.add(item.type);
                        //如果进入到这里，说明校验失败了，不用进行后续的校验
                        verified = false;
                        // The first missing frame marks the item failed; the remaining frames are
                        // not checked and nothing is recorded for it.
                        break;
                    }
                }
            }
            if (verified) {
                recordSuccessItem(manifest.rev, item.type);
            }
        }
        PLog.d(TAG, "MedalEffect verify finish " + set);
        return set;
    }

    /**
     * Checks one item against an explicit rev. It returns true when the item is already recorded
     * or when all its frames exist, recording the success. It returns false on the first missing
     * frame, or when the item is null.
     */
    public boolean verifyManifestItem(int rev, MedalManifestBean.MedalManiFestItem item) {
        if (item == null) {
            return false;
        }

        if (checkSuccessItem(rev, item.type)) {
            return true;
        }

        MedalAnimBean animBean = item.animate;
        List<MedalAnimBean.MedalFrameBean> frameBeans = animBean == null ? null : animBean.repeatFrames;
        boolean verified = true;

        if (!ToolKit.isEmpty(frameBeans)) {
            for (MedalAnimBean.MedalFrameBean frameBean : frameBeans) {
                boolean isExist = verifyUrlData(frameBean.remote);
                if (!isExist) {
                    return false;
                }
            }
        }
        if (verified) {
            recordSuccessItem(rev, item.type);
        }
        return verified;
    }

    @Override
    public void downloadManifestResource(MedalManifestBean manifest, boolean overwrite) {
        if (manifest == null) {
            return;
        }
        List<MedalManifestBean.MedalManiFestItem> list = manifest.list;
        if (list == null) {
            return;
        }
        for (MedalManifestBean.MedalManiFestItem item : list) {
            if (item == null) {
                continue;
            }
            if (checkSuccessItem(manifest.rev, item.type)) {
                continue;
            }
            MedalAnimBean animBean = item.animate;
            if (animBean == null) {
                continue;//当前没有动画
            }
            List<MedalAnimBean.MedalFrameBean> frameBeans = animBean.repeatFrames;
            if (ToolKit.isEmpty(frameBeans)) {
                continue;
            }
            for (MedalAnimBean.MedalFrameBean frameBean : frameBeans) {
                downloadAndSaveIfNeed(frameBean.local, frameBean.remote, overwrite);
            }
        }
    }

    @Override
    public void deleteAll() {
        try {
            MedalManifestBean manifest = getManifestData();
            if (manifest == null) {
                return;
            }
            List<MedalManifestBean.MedalManiFestItem> listBeans = manifest.list;
            for (int i = 0; i < listBeans.size(); i++) {
                MedalManifestBean.MedalManiFestItem medalItem = listBeans.get(i);
                String image = medalItem.img;
                deleteCacheByUrl(image);
                MedalAnimBean animBean = listBeans.get(i).animate;
                // 没有动画的徽章只删除图片
                if (animBean == null || animBean.repeatFrames == null) {
                    continue;
                }
                List<MedalAnimBean.MedalFrameBean> beans = animBean.repeatFrames;
                for (int j = 0; j < beans.size(); j++) {
                    String medalEffectUrl = beans.get(j).remote;
                    deleteCacheByUrl(medalEffectUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
