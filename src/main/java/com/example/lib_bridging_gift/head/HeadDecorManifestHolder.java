/*
 * Keeps the head-decoration manifest: it parses JSON into HeadDecorManiFest, saves it with its
 * revision, finds which avatar box types lack resources, downloads them and clears cached files.
 * An item's resources are its image plus the remote URLs of its repeatFrames and preRepeatFrames.
 * The checkSuccessItem and recordSuccessItem calls, keyed by revision and avatar_box_type, let
 * verify and download skip items already confirmed for the current revision. getManiFestItem looks
 * up one item by type in the loaded manifest data.
 */
package com.example.lib_bridging_gift.head;

import android.text.TextUtils;

import com.example.lib_bridging_gift.EffectsManifestHolder;
import com.example.lib_bridging_gift.ManifestManagerHelper;
import com.example.lib_bridging_gift.head.model.HeadDecorAnimData;
import com.example.lib_bridging_gift.head.model.HeadDecorManiFest;
import com.example.lib_bridging_gift.utils.log.PLog;
import com.example.lib_bridging_gift.utils.toolkit.GsonParser;
import com.example.lib_bridging_gift.utils.toolkit.GsonTurnToolKit;
import com.example.lib_bridging_gift.utils.toolkit.ToolKit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HeadDecorManifestHolder extends EffectsManifestHolder<HeadDecorManiFest> {
    private static final String TAG = "HeadDecorManifestHolder";

    public HeadDecorManifestHolder(ManifestManagerHelper helper,
                                   String cacheManifestFile,
                                   String cacheManifestVersionFile,
                                   String diskLruType) {

        super(helper, cacheManifestFile, cacheManifestVersionFile, diskLruType);
    }

    @Override
    protected HeadDecorManiFest transformData(String src){

        // A null or empty source returns null before Gson is called.
        if(TextUtils.isEmpty(src)) {
            return null;
        }
        return GsonTurnToolKit.turn(src, HeadDecorManiFest.class);
    }

    public HeadDecorManiFest.HeadDecorManiFestItem getManiFestItem(String type) {
        // Returns null for an empty type or when no manifest data is loaded yet.
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        HeadDecorManiFest manifestData = getManifestData();
        if (manifestData == null) {
            return null;
        }

        return manifestData.getItem(type);
    }

    @Override
    public void saveManifest(HeadDecorManiFest data) {
        // Steps run in order: serialize, write under the cache file key, store data.rev, update
        // the in-memory manifest. If one step throws, the later steps are skipped and earlier
        // writes stay in place; only a log line records the failure.
        try {
            String json = GsonParser.getGson().toJson(data);
            mHelper.putString(mCacheManifestFile, json);
            putVersion(data.rev);
            updateManifest(data);

            PLog.i(TAG, "saveHeadDecor: success");
        } catch (Exception e) {
            e.printStackTrace();
            PLog.i(TAG, "save HeadDecor failed");
        }
    }

    @Override
    public Set<String> verifyManifest(HeadDecorManiFest data) {
        // Collects avatar box types whose resources are not all present. Null data or an empty
        // item list yields an empty set.
        Set<String> needDownload = new HashSet<>();
        if (data == null) {
            return needDownload;
        }
        List<HeadDecorManiFest.HeadDecorManiFestItem> items = data.avatar_boxs;
        if (ToolKit.isEmpty(items)) {
            return needDownload;
        }

        // The label lets the frame loops jump straight to the next item once one URL is missing,
        // so a type is added at most once.
        verify:
        for (HeadDecorManiFest.HeadDecorManiFestItem item : items) {
            if (item == null) {
                continue;
            }

            // Items already recorded for this revision are skipped without checking any URL.
            if (checkSuccessItem(data.rev, item.avatar_box_type)) {
                continue;
            }
            // The image is checked first; if it is missing, the type is added and the frames are
            // not checked.
            boolean urlExist = verifyUrlData(item.image);
            if (!urlExist) {
                needDownload.add(item.avatar_box_type);
                continue;
            }

            HeadDecorAnimData animData = item.animate;
            if (animData != null) {
                List<HeadDecorAnimData.HeadDecorFrame> reps = animData.repeatFrames;
                if (!ToolKit.isEmpty(reps)) {
                    // Example: the image is present and there are three repeat frames, the second
                    // missing. The type is added, the third frame and all preRepeatFrames are
                    // skipped, and the item is not recorded.
                    for (HeadDecorAnimData.HeadDecorFrame fr : reps) {
                        if (!verifyUrlData(fr.remote)) {
                            needDownload.add(item.avatar_box_type);
                            continue verify;
                        }
                    }
                }

                List<HeadDecorAnimData.HeadDecorFrame> preReps = animData.preRepeatFrames;
                if (!ToolKit.isEmpty(preReps)) {
                    for (HeadDecorAnimData.HeadDecorFrame fr : preReps) {
                        if (!verifyUrlData(fr.remote)) {
                            needDownload.add(item.avatar_box_type);
                            continue verify;
                        }
                    }
                }
            }

            // Only reached when the image and every frame URL are verified, so later verify or
            // download calls for the same revision skip this item.
            recordSuccessItem(data.rev, item.avatar_box_type);
        }

        PLog.i(TAG, "HeadDecor verify finish " + needDownload);
        return needDownload;
    }

    @Override
    public void downloadManifestResource(HeadDecorManiFest data, boolean force) {
        if (data == null) {
            return;
        }

        // A null list returns early, while an empty list just loops zero times. This method itself
        // never records success; items are skipped here only after verifyManifest has recorded
        // them.
        List<HeadDecorManiFest.HeadDecorManiFestItem> items = data.avatar_boxs;
        if (items == null) {
            return;
        }

        String send_type = "";
        if (TextUtils.isEmpty(send_type)){
            // Every non-null item not yet recorded for this revision has its image and all frames
            // passed to downloadAndSaveIfNeed, with force passed through unchanged.
            for (HeadDecorManiFest.HeadDecorManiFestItem item : items) {
                if (item == null) {
                    continue;
                }

                if (checkSuccessItem(data.rev, item.avatar_box_type)) {
                    continue;
                }

                // The image is passed with an empty local name, while frames pass their own
                // fr.local as the local name.
                downloadAndSaveIfNeed("",item.image,force);

                HeadDecorAnimData animData = item.animate;
                if(animData != null){
                    List<HeadDecorAnimData.HeadDecorFrame> reps = animData.repeatFrames;
                    if (!ToolKit.isEmpty(reps)) {
                        for (HeadDecorAnimData.HeadDecorFrame fr : reps) {
                            downloadAndSaveIfNeed(fr.local,fr.remote,force);
                        }
                    }

                    List<HeadDecorAnimData.HeadDecorFrame> preReps = animData.preRepeatFrames;
                    if (!ToolKit.isEmpty(preReps)) {
                        for (HeadDecorAnimData.HeadDecorFrame fr : preReps) {
                            downloadAndSaveIfNeed(fr.local,fr.remote,force);
                        }
                    }
                }
            }
        }else{
            // Items of the sent type are downloaded first; the rest are collected for later
            List<HeadDecorManiFest.HeadDecorManiFestItem> checkTypeItems = new ArrayList<>();

            for (HeadDecorManiFest.HeadDecorManiFestItem item : items) {
                if (TextUtils.equals(item.avatar_box_type,send_type)) {
                    downloadAndSaveIfNeed("",item.image,force);
                    HeadDecorAnimData animData = item.animate;
                    if(animData != null){
                        List<HeadDecorAnimData.HeadDecorFrame> reps = animData.repeatFrames;
                        if (!ToolKit.isEmpty(reps)) {
                            for (HeadDecorAnimData.HeadDecorFrame fr : reps) {
                                downloadAndSaveIfNeed(fr.local,fr.remote,force);
                            }
                        }

                        List<HeadDecorAnimData.HeadDecorFrame> preReps = animData.preRepeatFrames;
                        if (!ToolKit.isEmpty(preReps)) {
                            for (HeadDecorAnimData.HeadDecorFrame fr : preReps) {
                                downloadAndSaveIfNeed(fr.local,fr.remote,force);
                            }
                        }
                    }
                }else{
                    checkTypeItems.add(item);
                }
            }
            for (HeadDecorManiFest.HeadDecorManiFestItem item : checkTypeItems) {
                if (item == null) {
                    continue;
                }

                if (checkSuccessItem(data.rev, item.avatar_box_type)) {
                    continue;
                }

                downloadAndSaveIfNeed("",item.image,force);

                HeadDecorAnimData animData = item.animate;
                if(animData != null){
                    List<HeadDecorAnimData.HeadDecorFrame> reps = animData.repeatFrames;
                    if (!ToolKit.isEmpty(reps)) {
                        for (HeadDecorAnimData.HeadDecorFrame fr : reps) {
                            downloadAndSaveIfNeed(fr.local,fr.remote,force);
                        }
                    }

                    List<HeadDecorAnimData.HeadDecorFrame> preReps = animData.preRepeatFrames;
                    if (!ToolKit.isEmpty(preReps)) {
                        for (HeadDecorAnimData.HeadDecorFrame fr : preReps) {
                            downloadAndSaveIfNeed(fr.local,fr.remote,force);
                        }
                    }
                }
            }

        }
    }

    @Override
    public void deleteAll() {
        try {
            // Removes cached files by remote URL for each item's frames and its image. Any
            // exception, such as a null item list or a null item, ends the loop and is only
            // printed, so items after it are left untouched.
            HeadDecorManiFest data = getManifestData();
            if (data != null) {
                List<HeadDecorManiFest.HeadDecorManiFestItem> items = data.avatar_boxs;
                for (int i = 0; i < items.size(); ++i) {
                    HeadDecorAnimData animData = items.get(i).animate;
                    if (animData != null && animData.repeatFrames != null) {
                        List<HeadDecorAnimData.HeadDecorFrame> reps = animData.repeatFrames;
                        for (int j = 0; j < reps.size(); ++j) {
                            deleteCacheByUrl(reps.get(j).remote);
                        }
                    }
                    if (animData != null && animData.preRepeatFrames != null) {
                        for (HeadDecorAnimData.HeadDecorFrame frame : animData.preRepeatFrames) {
                            deleteCacheByUrl(frame.remote);
                        }
                    }

                    deleteCacheByUrl(items.get(i).image);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
