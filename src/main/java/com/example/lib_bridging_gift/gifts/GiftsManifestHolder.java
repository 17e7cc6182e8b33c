/*
 * Keeps a gift manifest in step with the gift resources cached on disk. A manifest arrives as
 * JSON, is parsed by transformData and is stored by saveManifest together with its revision.
 * verifyManifest and verifyManifestItem then check that every image, frame, SVGA file and VAP file
 * a gift names has a non-empty entry in the disk cache. Gifts that pass are recorded per revision
 * so later runs skip them. downloadManifestResource queues downloads for the gifts not yet
 * recorded, and deleteAll removes the cached files. Every lookup, download and delete key is built
 * by putting the lazily loaded CDN prefix in front of a relative path from the manifest.
 */
package com.example.lib_bridging_gift.gifts;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.example.lib_bridging_gift.EffectsMainFestManager;
import com.example.lib_bridging_gift.EffectsManager;
import com.example.lib_bridging_gift.EffectsManifestHolder;
import com.example.lib_bridging_gift.ManifestManagerHelper;
import com.example.lib_bridging_gift.gifts.model.CustomGiftAnim;
import com.example.lib_bridging_gift.gifts.model.GiftManifest;
import com.example.lib_bridging_gift.gifts.model.GiftManifestItem;
import com.example.lib_bridging_gift.head.model.HeadDecorAnimData;
import com.example.lib_bridging_gift.utils.Environment;
import com.example.lib_bridging_gift.utils.cache.DiskLruCacheManager;
import com.example.lib_bridging_gift.utils.download.FileDownloadManager;
import com.example.lib_bridging_gift.utils.log.PLog;
import com.example.lib_bridging_gift.utils.thread.ThreadToolKit;
import com.example.lib_bridging_gift.utils.thread.UIActuator;
import com.example.lib_bridging_gift.utils.toolkit.CodeTimeRecord;
import com.example.lib_bridging_gift.utils.toolkit.GsonParser;
import com.example.lib_bridging_gift.utils.toolkit.GsonTurnToolKit;
import com.example.lib_bridging_gift.utils.toolkit.ToolKit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GiftsManifestHolder extends EffectsManifestHolder<GiftManifest> {
    private static final String TAG = "GiftsManifestHolder";
    /**
     * CDN prefix put in front of every relative resource path before it reaches the disk cache or
     * the downloader. It stays empty until a method needs it and is then read once from
     * EffectsManager.GetGiftCdn(). After that it is reused, so a later change of the CDN is not
     * seen while this holds a non-empty value.
     */
    private String cdn;

    /**
     * Callback for verifyManifestItem. verifyResFailed may fire several times, once for each
     * missing resource URL. After that, exactly one of verifySuccess or verifyFailed fires, except
     * when the item was already recorded as verified and is not lazy, where only verifySuccess
     * fires.
     */
    public interface GiftVerifyItemResult {
        void verifySuccess();

        void verifyFailed();

        void verifyResFailed(String resourceErrorUrl);
    }

    /**
     * Plain mutable holder for a version, success, total and failure counters, and a rate.
     * toString prints all five fields for logging.
     */
    public static class GiftSucceedRateRecord {
        public int version = 0;
        public long success = 0;
        public long total = 0;
        public long failed = 0;
        public double rate = 0;


        @Override
        public String toString() {
            return "GiftSucceedRateRecord{" +
                    "version=" + version +
                    ", success=" + success +
                    ", total=" + total +
                    ", failed=" + failed +
                    ", rate=" + rate +
                    '}';
        }
    }


    public GiftsManifestHolder(ManifestManagerHelper helper, String cacheManifestFile, String cacheManifestVersionFile, String diskLruType) {
        super(helper, cacheManifestFile, cacheManifestVersionFile, diskLruType);
    }

    @Override
    protected GiftManifest transformData(String manifestData) {
        if (TextUtils.isEmpty(manifestData)) {
            return null;
        }
        return GsonTurnToolKit.turn(manifestData, GiftManifest.class);
    }

    @Override
    public void saveManifest(GiftManifest manifestData) {
        String serialData = null;
        try {
            serialData = GsonParser.getGson().toJson(manifestData);
            mHelper.putString(mCacheManifestFile, serialData);
            putVersion(manifestData.rev);
            updateManifest(manifestData);
            PLog.i(TAG, "save giftsManifest: success");
        } catch (Exception e) {
            e.printStackTrace();
            PLog.i(TAG, "save giftsManifest: failed");
        }
    }

    /**
     * Checks one gift and reports each missing resource through the callback; verifyItemResult
     * must be non-null. Unlike verifyManifest, it does not stop at the first missing file: it
     * keeps checking so every missing URL is reported, then gives one overall verdict. A pass is
     * recorded for this version so that later calls can skip the work.
     */
    public boolean verifyManifestItem(int version, GiftManifestItem item, GiftVerifyItemResult verifyItemResult) {
        if (item == null) {
            return false;
        }
        // A gift already recorded as verified for this version passes at once, but only when it is
        // not lazy. Lazy gifts fall through and have their image and animations checked again on
        // every call.
        if (checkSuccessItem(version, item.gift_type)) {
            if (!item.is_lazy) {
                verifyItemResult.verifySuccess();
                return true;
            }
        }
        boolean verifySuccess = true;
        // The display image is only required when the item names a local image; the check itself
        // uses the remote path in item.image.
        if (!TextUtils.isEmpty(item.localImage)) {
            if (!verifyUrlData(item.image)) {
                verifySuccess = false;
                verifyItemResult.verifyResFailed(item.image);
            }
        }
        if (item.animate != null) {
            if (item.animate.defaultAndroidFrame != null && !TextUtils.isEmpty(item.animate.defaultAndroidFrame.local)) {
                if (!verifyUrlData(item.animate.defaultAndroidFrame.remote)) {
                    verifySuccess = false;
                    verifyItemResult.verifyResFailed(item.animate.defaultAndroidFrame.remote);
                }
            }
            // A single top-level SVGA (svgaCount 1 with a frame present) replaces the whole point
            // and path check. When svgaCount is 1 but svgaFrame is null, control goes to the else
            // branch, and the per-point and per-path SVGA frames are checked instead.
            if (item.animate.svgaCount == 1 && item.animate.svgaFrame != null) {
                boolean svgaResult = verifyAnimSvgaData(item.animate.svgaFrame);
                if (!svgaResult) {
                    verifySuccess = false;
                    verifyItemResult.verifyResFailed(item.animate.svgaFrame.remote);
                }
            } else {
                if (item.animate.point != null) {
                    List<CustomGiftAnim.CustomGiftAnimPoint> customAnimPoints = item.animate.point;
                    for (CustomGiftAnim.CustomGiftAnimPoint customGiftAnimPoint : customAnimPoints) {
                        if (customGiftAnimPoint.anim != null) {
                            boolean animPoint = true;
                            // VAP is checked only when useVAP is set and a vapAnim exists. If
                            // useVAP is set but vapAnim is null, this point falls back to the
                            // frame or SVGA check chosen by svgaCount.
                            if (customGiftAnimPoint.anim.useVAP && customGiftAnimPoint.anim.vapAnim != null) {
                                boolean vapData = verifyVAPAnimData(customGiftAnimPoint.anim.vapAnim);
                                if (!vapData) {
                                    verifyItemResult.verifyResFailed(customGiftAnimPoint.anim.vapAnim.remote);
                                    animPoint = false;
                                }
                            } else {
                                // svgaCount selects the format for each point: 0 means a list of
                                // image frames, and any other value means one SVGA file per point.
                                if (item.animate.svgaCount == 0) {
                                    // Passing the callback here makes verifyAnimFrameData report
                                    // every missing frame URL itself, so no extra verifyResFailed
                                    // is needed on this path.
                                    boolean images = verifyAnimFrameData(customGiftAnimPoint.anim.imageAndroid, verifyItemResult);
                                    if (!images) {
                                        animPoint = false;
                                    }
                                } else {
                                    boolean isVerifyCenter = verifyAnimSvgaData(customGiftAnimPoint.anim.svgaFrame);
                                    if (!isVerifyCenter) {
                                        verifyItemResult.verifyResFailed(customGiftAnimPoint.anim.svgaFrame.remote);
                                        animPoint = false;
                                    }
                                }
                            }
                            if (!animPoint) {
                                verifySuccess = false;
                            }
                        }
                        // The remaining animation of a point follows the same VAP and svgaCount
                        // rules as its main animation.
                        if (customGiftAnimPoint.remainAnim != null) {
                            boolean isImage;
                            if (customGiftAnimPoint.remainAnim.useVAP && customGiftAnimPoint.remainAnim.vapAnim != null) {
                                isImage = verifyVAPAnimData(customGiftAnimPoint.remainAnim.vapAnim);
                                if (!isImage) {
                                    verifyItemResult.verifyResFailed(customGiftAnimPoint.remainAnim.vapAnim.remote);
                                }
                            } else if (item.animate.svgaCount == 0) {
                                isImage = verifyAnimFrameData(customGiftAnimPoint.remainAnim.imageAndroid, verifyItemResult);
                            } else {
                                isImage = verifyAnimSvgaData(customGiftAnimPoint.remainAnim.svgaFrame);
                                if (!isImage) {
                                    verifyItemResult.verifyResFailed(customGiftAnimPoint.remainAnim.svgaFrame.remote);
                                }
                            }
                            if (!isImage) {
                                verifySuccess = false;
                            }
                        }
                    }

                }
                if (item.animate.path != null) {
                    List<CustomGiftAnim.CustomGiftAnimPath> animPaths = item.animate.path;
                    for (CustomGiftAnim.CustomGiftAnimPath animPath : animPaths) {
                        if (animPath.anim != null) {
                            boolean isImage;
                            if (item.animate.svgaCount == 0) {
                                isImage = verifyAnimFrameData(animPath.anim.imageAndroid, verifyItemResult);
                            } else {
                                isImage = verifyAnimSvgaData(animPath.anim.svgaFrame);
                                if (!isImage) {
                                    verifyItemResult.verifyResFailed(animPath.anim.svgaFrame.remote);
                                }
                            }
                            if (!isImage) {
                                verifySuccess = false;
                            }
                        }
                    }
                }
            }

        } else {
            PLog.debug(TAG, "This gift [" + item.gift_type + "] animate is null，so we don't check it anim");
        }
        // Success is recorded only after every check passed, so a gift that failed is checked
        // again next time.
        if (verifySuccess) {
            verifyItemResult.verifySuccess();
            recordSuccessItem(version, item.gift_type);
        } else {
            verifyItemResult.verifyFailed();
        }
        return verifySuccess;
    }

    @Override
    public Set<String> verifyManifest(GiftManifest manifestData) {
        // The current time in milliseconds makes the timing key unique, so start and end records
        // of overlapping calls do not collide.
        long recordId = System.currentTimeMillis();
        CodeTimeRecord.iRecord.startRecord("verifyGiftManifestData" + recordId);
        PLog.i(TAG, "start verify giftsManifest ---");
        Set<String> failedTypes = new HashSet<>();
        if (manifestData == null) {
            return failedTypes;
        }
        List<GiftManifestItem> list = manifestData.gifts;
        if (list == null) {
            return failedTypes;
        }
        try {
            for (GiftManifestItem item : list) {
                if (item == null) {
                    continue;
                }
                // Gifts already recorded as passing for this manifest revision are skipped. A new
                // revision therefore forces every gift to be checked again.
                if (checkSuccessItem(manifestData.rev, item.gift_type)) {
                    continue;
                }
                if (!TextUtils.isEmpty(item.localImage)) {
                    if (!verifyUrlData(item.image)) {
                        failedTypes.add(item.gift_type);
                        continue;
                    }
                }
                // A lazy gift counts as verified once its image check passes; its animations are
                // not looked at here. verifyManifestItem, by contrast, checks them.
                if (item.is_lazy) {
                    recordSuccessItem(manifestData.rev, item.gift_type);
                    continue;
                }
                if (item.animate != null) {
                    if (item.animate.defaultAndroidFrame != null && !TextUtils.isEmpty(item.animate.defaultAndroidFrame.local)) {
                        if (!verifyUrlData(item.animate.defaultAndroidFrame.remote)) {
                            failedTypes.add(item.gift_type);
                            continue;
                        }
                    }
                    // With svgaCount 1, only the top-level SVGA is required. A null svgaFrame
                    // makes verifyAnimSvgaData return false, so the gift fails.
                    if (item.animate.svgaCount == 1) {
                        boolean svgaResult = verifyAnimSvgaData(item.animate.svgaFrame);
                        if (!svgaResult) {
                            failedTypes.add(item.gift_type);
                            continue;
                        }
                    } else {
                        boolean giftAnimPointResult = true;
                        if (!targetListIsNull(item.animate.point)) {
                            for (CustomGiftAnim.CustomGiftAnimPoint customGiftAnimPoint : item.animate.point) {
                                if (customGiftAnimPoint.anim != null) {
                                    // Unlike verifyManifestItem, useVAP alone selects the VAP
                                    // check. A null vapAnim makes verifyVAPAnimData return false,
                                    // so the point fails instead of falling back to frames.
                                    if (customGiftAnimPoint.anim.useVAP) {
                                        boolean vapData = verifyVAPAnimData(customGiftAnimPoint.anim.vapAnim);
                                        if (!vapData) {
                                            giftAnimPointResult = false;
                                            break;
                                        }
                                    } else {
                                        if (item.animate.svgaCount == 0) {
                                            // A null callback here only collects a yes or no
                                            // result; failures are reported as gift ids in the
                                            // returned set instead.
                                            boolean isImage = verifyAnimFrameData(customGiftAnimPoint.anim.imageAndroid, null);
                                            if (!isImage) {
                                                giftAnimPointResult = false;
                                                break;
                                            }
                                        } else {
                                            boolean isImage = verifyAnimSvgaData(customGiftAnimPoint.anim.svgaFrame);
                                            if (!isImage) {
                                                giftAnimPointResult = false;
                                                break;
                                            }
                                        }

                                    }
                                }
                                if (customGiftAnimPoint.remainAnim != null) {
                                    if (customGiftAnimPoint.remainAnim.useVAP) {
                                        if (!verifyVAPAnimData(customGiftAnimPoint.remainAnim.vapAnim)) {
                                            giftAnimPointResult = false;
                                            break;
                                        }
                                    } else if (item.animate.svgaCount == 0) {
                                        boolean isImage = verifyAnimFrameData(customGiftAnimPoint.remainAnim.imageAndroid, null);
                                        if (!isImage) {
                                            giftAnimPointResult = false;
                                            break;
                                        }
                                    } else {
                                        boolean isImage = verifyAnimSvgaData(customGiftAnimPoint.remainAnim.svgaFrame);
                                        if (!isImage) {
                                            giftAnimPointResult = false;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // Example: a gift with svgaCount 0 whose first point has one missing frame
                        // breaks out of the point loop. It is added to the failed set here, and
                        // its paths are never checked.
                        if (!giftAnimPointResult) {
                            failedTypes.add(item.gift_type);
                            continue;
                        }
                        boolean giftAnimPathResult = true;
                        if (!targetListIsNull(item.animate.path)) {
                            for (CustomGiftAnim.CustomGiftAnimPath path : item.animate.path) {
                                if (path.anim != null) {
                                    if (item.animate.svgaCount == 0) {
                                        boolean isImage = verifyAnimFrameData(path.anim.imageAndroid, null);
                                        if (!isImage) {
                                            giftAnimPathResult = false;
                                            break;
                                        }
                                    } else {
                                        boolean isImage = verifyAnimSvgaData(path.anim.svgaFrame);
                                        if (!isImage) {
                                            giftAnimPathResult = false;
                                            break;
                                        }
                                    }

                                }
                            }
                        }
                        if (!giftAnimPathResult) {
                            failedTypes.add(item.gift_type);
                            continue;
                        }
                    }
                } else {
                    PLog.debug(TAG, "This gift [" + item.gift_type + "] animate is null，so we don't check it anim");
                }
                // Reached only when no check above hit continue. Gifts whose animate is null
                // therefore pass on the image check alone.
                recordSuccessItem(manifestData.rev, item.gift_type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (failedTypes.size() > 0) {
            PLog.i(TAG, "礼物列表验证失败 失败的礼物为" + failedTypes.toString());
        } else {
            PLog.i(TAG, "礼物列表验证成功---------------------------------------------------------------------------------------------------------");
        }
        CodeTimeRecord.iRecord.endRecord("verifyGiftManifestData" + recordId);
        return failedTypes;
    }


    /**
     * Returns false for a null or empty frame list, so a point that should use frames but lists
     * none counts as failed. Otherwise it checks every frame without stopping early. It reports
     * each missing remote path when a callback is given and returns true only if all frames are
     * cached.
     */
    private boolean verifyAnimFrameData(List<CustomGiftAnim.CustomAnimFrame> imageAndroids, GiftVerifyItemResult verifyItemResult) {
        if (targetListIsNull(imageAndroids)) {
            return false;
        }
        boolean verifyAll = true;
        for (CustomGiftAnim.CustomAnimFrame customAnimFrame : imageAndroids) {
            boolean verifyAnimImg = verifyUrlData(customAnimFrame.remote);
            if (!verifyAnimImg) {
                if (verifyItemResult != null) {
                    verifyItemResult.verifyResFailed(customAnimFrame.remote);
                }
                verifyAll = false;
            }
        }
        return verifyAll;
    }

    /**
     * A VAP file counts as present when EffectsMainFestManager can open a stream for its remote
     * path; a null anim or a null stream both mean missing. The opened stream is closed again.
     */
    private boolean verifyVAPAnimData(CustomGiftAnim.CustomVAPAnim vapAnim) {
        if (vapAnim != null) {
            try (InputStream vapStream = EffectsMainFestManager.GetGiftImageInputStream(vapAnim.remote)) {
                return vapStream != null;
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Same presence test as for VAP: the SVGA counts as present only when a stream for its remote
     * path can be opened.
     */
    private boolean verifyAnimSvgaData(CustomGiftAnim.CustomSVGAAnimFrame customAnimFrames) {
        if (customAnimFrames != null) {
            try (InputStream svgaStream = EffectsMainFestManager.GetGiftImageInputStream(customAnimFrames.remote)) {
                return svgaStream != null;
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }


    /**
     * download sourceRes method
     * 资源包下载分优先级: status 为 1 或带 upgrade 的道具先下载, 其余道具在后
     *
     * @param manifestData resource
     */
    @Override
    public void downloadManifestResource(GiftManifest manifestData, boolean force) {
        // Splits the gifts into two lists and queues the first list before the second. Within each
        // list, gifts already recorded as verified for this revision are skipped. force is passed
        // through as the download priority flag. The gifts list is copied first, so changes to
        // manifestData.gifts during the loops do not affect them.
        if (manifestData == null || manifestData.gifts == null) {
            return;
        }
        List<GiftManifestItem> list = new ArrayList<>(manifestData.gifts);
        List<GiftManifestItem> effectList = new ArrayList<>();
        List<GiftManifestItem> normalList = new ArrayList<>();
        for (GiftManifestItem giftManifestItem : list) {
            if (giftManifestItem == null) {
                continue;
            }
            if ((giftManifestItem.status == 1)
                    || (giftManifestItem.option != null && giftManifestItem.option.upgrade != null)) {
                effectList.add(giftManifestItem);
            } else {
                normalList.add(giftManifestItem);
            }
        }
        for (GiftManifestItem item : effectList) {
            if (item == null) {
                continue;
            }
            if (checkSuccessItem(manifestData.rev, item.gift_type)) {
                continue;
            }
            downloadGiftItemResource(manifestData.cdn, item, force);
        }

        for (GiftManifestItem item : normalList) {
            if (item == null) {
                continue;
            }
            if (checkSuccessItem(manifestData.rev, item.gift_type)) {
                continue;
            }
            downloadGiftItemResource(manifestData.cdn, item, force);
        }
        PLog.debug(TAG, "we finish all need image download");
    }


    /**
     * Queues every resource a gift names, following the same format rules as verification. The
     * image always comes first. Lazy gifts stop there, so their animations are fetched later. The
     * cdn argument is used only for the Glide measurement. Every other download goes through
     * downloadUrlIntoCache, which uses the cdn field.
     */
    private void downloadGiftItemResource(String cdn, GiftManifestItem item, boolean force) {
        downloadAndSaveIfNeed(item.localImage, item.image, force);
        if (item.is_lazy) {
            return;
        }
        if (item.ring_info != null) {
            // downloadAndSaveIfNeed ignores its first argument and fetches the second, the ring
            // image's own path.
            downloadAndSaveIfNeed(item.ring_info.girlRingImage, item.ring_info.girlRingImage, force);
            downloadAndSaveIfNeed(item.ring_info.manRingImage, item.ring_info.manRingImage, force);
            if (item.ring_info.animate != null) {
                if (!ToolKit.isEmpty(item.ring_info.animate.repeatFrames)) {
                    for (HeadDecorAnimData.HeadDecorFrame frame : item.ring_info.animate.repeatFrames) {
                        downloadAndSaveIfNeed(frame.local, frame.remote, force);
                    }
                }
            }
        }
        try {
            if (item.option != null && item.option.graffiti != null) {
                downloadAndSaveIfNeed(item.option.graffiti.localIcon, item.option.graffiti.icon, force);
                // Loads the graffiti icon through Glide only to learn its pixel size, and writes
                // width and height into the manifest item when the bitmap is ready. The sizes
                // therefore appear later, asynchronously, and stay unset if the load fails. The
                // try only catches exceptions thrown while setting up the request, not failures of
                // the load itself.
                Glide.with(Environment.GetAppContext())
                        .asBitmap()
                        .load(cdn + item.option.graffiti.icon)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                item.option.graffiti.width = bitmap.getWidth();
                                item.option.graffiti.height = bitmap.getHeight();
                            }
                        });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (item.animate == null) {
            try {
                PLog.debug(TAG, "This gift [" + item.gift_type + "] animate is null，so we don't check it anim");
            } catch (Exception ignored) {
            }
            return;
        }
        CustomGiftAnim customAnim = item.animate;
        if (customAnim.defaultAndroidFrame != null) {
            downloadAndSaveIfNeed(customAnim.defaultAndroidFrame.local, customAnim.defaultAndroidFrame.remote, force);
        }
        // svgaCount 1 fetches only the single top-level SVGA. Otherwise the points and paths are
        // walked, and each one takes frames when svgaCount is 0 and a frame list exists, and its
        // SVGA otherwise.
        if (customAnim.svgaCount == 1) {
            if (customAnim.svgaFrame != null) {
                downloadAndSaveIfNeedForSvga(customAnim.svgaFrame.local, customAnim.svgaFrame.remote, force);
            }
        } else {
            if (!targetListIsNull(customAnim.point)) {
                for (CustomGiftAnim.CustomGiftAnimPoint point : customAnim.point) {
                    if (point.anim != null) {
                        CustomGiftAnim.CustomAnim anim = point.anim;
                        if (anim.useVAP) {
                            if (anim.vapAnim != null) {
                                downloadAndSaveIfNeedForVap(anim.vapAnim.local, anim.vapAnim.remote, force);
                            }
                        } else {
                            // When svgaCount is 0 but the frame list is empty, this falls to the
                            // SVGA branch and fetches anim.svgaFrame if present.
                            if (customAnim.svgaCount == 0 && !targetListIsNull(anim.imageAndroid)) {
                                for (CustomGiftAnim.CustomAnimFrame frame : anim.imageAndroid) {
                                    downloadAndSaveIfNeed(frame.local, frame.remote, force);
                                }
                            } else {
                                if (anim.svgaFrame != null) {
                                    downloadAndSaveIfNeedForSvga(anim.svgaFrame.local, anim.svgaFrame.remote, force);
                                }
                            }
                        }
                    }
                    if (point.remainAnim != null) {
                        CustomGiftAnim.CustomRemainAnim remainAnim = point.remainAnim;
                        if (remainAnim.useVAP) {
                            if (remainAnim.vapAnim != null) {
                                downloadAndSaveIfNeedForVap(remainAnim.vapAnim.local, remainAnim.vapAnim.remote, force);
                            }
                        } else {
                            if (customAnim.svgaCount == 0 && !targetListIsNull(remainAnim.imageAndroid)) {
                                for (CustomGiftAnim.CustomAnimFrame frame : remainAnim.imageAndroid) {
                                    downloadAndSaveIfNeed(frame.local, frame.remote, force);
                                }
                            } else {
                                if (remainAnim.svgaFrame != null) {
                                    downloadAndSaveIfNeedForSvga(remainAnim.svgaFrame.local, remainAnim.svgaFrame.remote, force);
                                }
                            }
                        }
                    }
                }
            }
            if (!targetListIsNull(customAnim.path)) {
                for (CustomGiftAnim.CustomGiftAnimPath path : customAnim.path) {
                    if (path.anim != null) {
                        CustomGiftAnim.CustomAnim anim = path.anim;
                        if (customAnim.svgaCount == 0 && !targetListIsNull(anim.imageAndroid)) {
                            for (CustomGiftAnim.CustomAnimFrame frame : anim.imageAndroid) {
                                downloadAndSaveIfNeed(frame.local, frame.remote, force);
                            }
                        } else {
                            if (anim.svgaFrame != null) {
                                downloadAndSaveIfNeedForSvga(anim.svgaFrame.local, anim.svgaFrame.remote, force);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Treats null and empty alike, so callers need only one check before iterating.
     */
    public static boolean targetListIsNull(List lis) {
        if (targetIsNull(lis)) {
            return true;
        }
        return lis.isEmpty();
    }

    public static boolean targetIsNull(Object object) {
        return object == null;
    }

    /**
     * Reads the cached file on a worker thread and posts the decoded bitmap to the UI thread.
     * Nothing is posted when the file is not cached. If decoding returns null,
     * setImageBitmap(null) clears the view. The stream is closed on the worker thread after
     * decoding.
     */
    public void fillImageView(ImageView imageView, String cacheNamePrefix, String remoteImage) {
        ThreadToolKit.postIntoWorkerPool(() -> {
            InputStream inputStreamResult = getInputStream(remoteImage);
            if (inputStreamResult != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = false;
                options.inSampleSize = 1;
                // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha. With inSampleSize 1
                // the image is decoded at full size; a 200x200 image, for example, takes 80,000
                // bytes.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bitmap = BitmapFactory.decodeStream(inputStreamResult, null, options);
                UIActuator.post(() -> imageView.setImageBitmap(bitmap));
            }
            if (inputStreamResult != null) {
                try {
                    inputStreamResult.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks the gift up through EffectsManager rather than through this holder's own manifest, and
     * returns its animation. It returns null for an empty id, an unknown gift, or a gift without
     * animate.
     */
    public CustomGiftAnim getManifestItemAnim(String gift_type) {
        if (TextUtils.isEmpty(gift_type)) {
            return null;
        }
        GiftManifestItem manifestItemResult = EffectsManager.getGiftManifestItem(gift_type);
        if (manifestItemResult != null) {
            return manifestItemResult.animate;
        }
        return null;
    }

    public GiftManifestItem getManifestItem(String gift_type) {
        if (TextUtils.isEmpty(gift_type)) {
            return null;
        }
        return EffectsManager.getGiftManifestItem(gift_type);
    }

    @Override
    public InputStream getInputStream(String remoteImage) {
        if (TextUtils.isEmpty(cdn)) {
            cdn = EffectsManager.GetGiftCdn();
        }
        return DiskLruCacheManager.aCache.getInputStreamFromCacheByUrl(mDiskLruType, cdn + remoteImage);
    }

    @Override
    public boolean verifyUrlData(String remoteUrl) {
        if (TextUtils.isEmpty(remoteUrl)) {
            return false;
        }
        return findFileByUrl(remoteUrl);
    }

    @Override
    public boolean findFileByUrl(String url) {
        if (TextUtils.isEmpty(cdn)) {
            cdn = EffectsManager.GetGiftCdn();
        }
        // A cached entry of length 0 counts as missing, the same as an absent one.
        long length = DiskLruCacheManager.aCache.getLengthFromCacheByUrl(mDiskLruType, cdn + url);
        return length > 0;
    }

    @Override
    public String getCacheFileDir(String url) {
        if (TextUtils.isEmpty(cdn)) {
            cdn = EffectsManager.GetGiftCdn();
        }
        url = cdn + url;
        return DiskLruCacheManager.aCache.getCacheDirPath(mDiskLruType) + File.separator + getUrlFileCacheName(url);
    }

    /**
     * Opens the cached stream only to test that the file exists. It returns the file path when it
     * does and "" otherwise, or when building the path throws. The finally block closes the stream
     * on every return from the try.
     */
    public String getExistCacheFileDir(String url) {
        InputStream imageSource = getInputStream(url);
        if (imageSource != null) {
            try {
                return getCacheFileDir(url);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            } finally {
                if (imageSource != null) {
                    try {
                        imageSource.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (imageSource != null) {
            try {
                imageSource.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    @Override
    public void downloadAndSaveIfNeed(String localPath, String url, boolean force) {
        downloadUrlIntoCache(url, force);
    }

    @Override
    public void downloadAndSaveIfNeedForVap(String localPath, String url, boolean force) {
        downloadUrlIntoCache(url, force);
    }

    public void downloadAndSaveIfNeedForSvga(String localPath, String url, boolean force) {
        downloadUrlIntoCache(url, force);
    }

    @Override
    public void downloadUrlIntoCache(String url, boolean force) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (TextUtils.isEmpty(cdn)) {
            cdn = EffectsManager.GetGiftCdn();
        }
        url = cdn + url;
        FileDownloadManager.INSTANCE.downloadFile(url, mDiskLruType, force);
    }

    /**
     * Same as downloadUrlIntoCache, except that it calls the downloader's high-priority entry
     * point.
     */
    public void downloadGiftUrlIntoHighCache(String url, boolean force) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (TextUtils.isEmpty(cdn)) {
            cdn = EffectsManager.GetGiftCdn();
        }
        url = cdn + url;
        FileDownloadManager.INSTANCE.downloadFileHighPriority(url, mDiskLruType, force);
    }

    @Override
    public void deleteAll() {
        try {
            GiftManifest manifestData = getManifestData();
            if (manifestData != null) {
                List<GiftManifestItem> customGifts = manifestData.gifts;
                for (int i = 0; i < customGifts.size(); i++) {
                    deleteCacheByUrl(customGifts.get(i).image);
                    if (customGifts.get(i).option != null && customGifts.get(i).option.graffiti != null) {
                        deleteCacheByUrl(customGifts.get(i).option.graffiti.icon);
                    }
                    if (customGifts.get(i).animate != null) {
                        if (customGifts.get(i).animate.defaultAndroidFrame != null) {
                            deleteCacheByUrl(customGifts.get(i).animate.defaultAndroidFrame.remote);
                        }
                        if (customGifts.get(i).animate.svgaFrame != null) {
                            deleteCacheByUrl(customGifts.get(i).animate.svgaFrame.remote);
                        }
                        if (customGifts.get(i).animate.path != null) {
                            List<CustomGiftAnim.CustomGiftAnimPath> path = customGifts.get(i).animate.path;
                            for (int k = 0; k < path.size(); k++) {
                                if (path.get(k).anim != null) {
                                    if (path.get(k).anim.svgaFrame != null) {
                                        deleteCacheByUrl(path.get(k).anim.svgaFrame.remote);
                                    }
                                    if (path.get(k).anim.imageAndroid != null) {
                                        for (int l = 0; l < path.get(k).anim.imageAndroid.size(); l++) {
                                            deleteCacheByUrl(path.get(k).anim.imageAndroid.get(l).remote);
                                        }
                                    }
                                }
                            }
                        }
                        if (customGifts.get(i).animate.point != null) {
                            List<CustomGiftAnim.CustomGiftAnimPoint> point = customGifts.get(i).animate.point;
                            for (int k = 0; k < point.size(); k++) {
                                if (point.get(k).anim != null) {
                                    if (point.get(k).anim.svgaFrame != null) {
                                        deleteCacheByUrl(point.get(k).anim.svgaFrame.remote);
                                    }
                                    if (point.get(k).anim.imageAndroid != null) {
                                        for (int l = 0; l < point.get(k).anim.imageAndroid.size(); l++) {
                                            deleteCacheByUrl(point.get(k).anim.imageAndroid.get(l).remote);
                                        }
                                    }
                                    if (point.get(k).anim.vapAnim != null) {
                                        deleteCacheByUrl(point.get(k).anim.vapAnim.remote);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteCacheByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (TextUtils.isEmpty(cdn)) {
            cdn = EffectsManager.GetGiftCdn();
        }
        url = cdn + url;
        FileDownloadManager.INSTANCE.deleteFile(url, mDiskLruType);
    }

}
