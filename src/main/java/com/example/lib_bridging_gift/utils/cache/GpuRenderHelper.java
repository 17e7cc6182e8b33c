/*
 * Applies a colour adjustment to every repeat frame of a head-decoration animation and puts the
 * tinted bitmaps into MemoryCache. gpuModify queues a JsCommendAvatar.Param unless an equal one is
 * already waiting, then posts a task to the GPU pool. Each task takes the head of the queue,
 * renders its frames, removes it and posts itself again until the queue is empty. One GPUImage and
 * one hue filter and one tone-curve filter are shared by all tasks. A frame that cannot be read
 * from disk triggers a download instead of being rendered.
 */
package com.example.lib_bridging_gift.utils.cache;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.text.TextUtils;

import com.example.lib_bridging_gift.EffectsMainFestManager;
import com.example.lib_bridging_gift.head.model.HeadDecorManiFest;
import com.example.lib_bridging_gift.utils.BitmapDecodeUtils;
import com.example.lib_bridging_gift.utils.Environment;
import com.example.lib_bridging_gift.utils.log.PLog;
import com.example.lib_bridging_gift.utils.thread.ThreadToolKit;
import com.example.lib_bridging_gift.utils.toolkit.ToolKit;
import com.example.lib_bridging_gift.view.event.JsCommendAvatar;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

/**
 * @des GPU全局
 */
public enum GpuRenderHelper {
    /**
     * 单例
     */
    INSTANCE;

    private final String TAG = "GpuRenderHelper";

    /**
     * Returns the same object as INSTANCE.
     */
    public static GpuRenderHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Pending requests. A request leaves only after its frames are processed, so an equal request
     * is rejected only while the first one is still queued or running.
     */
    private final List<JsCommendAvatar.Param> list = new CopyOnWriteArrayList<>();

    /**
     * Built when the enum is first used, so Environment.GetAppContext() must already return a
     * context at that point.
     */
    private final GPUImage gpuImage = new GPUImage(Environment.GetAppContext());
    private final GPUImageHueFilter hueFilter = new GPUImageHueFilter();
    private final GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();

    public void gpuModify(JsCommendAvatar.Param param) {
        // Once an earlier equal request has been removed, the same param is accepted and rendered
        // again.
        if (isSame(param)) {
            PLog.debug(TAG, "isSame:" + param.type + param.options.color.gpu());
            return;
        }
        PLog.i(TAG, "list.add:" + param.type + param.options.color.gpu());
        list.add(param);
        doModify();
    }

    /**
     * An exception from any comparison ends the scan and counts as no match, so the param gets
     * queued.
     */
    private boolean isSame(JsCommendAvatar.Param param) {
        try {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isSame(param)) {
                    return true;
                }
            }
        } catch (Exception ignore) {

        }
        return false;
    }

    private void doModify() {
        ThreadToolKit.postIntoGpuPool(() -> {
            if (!list.isEmpty()) {
                JsCommendAvatar.Param param = list.get(0);
                // Only childType 0 is rendered; any other request is just removed below.
                if (param.childType == 0) {
                    HeadDecorManiFest.HeadDecorManiFestItem item = EffectsMainFestManager.FindHeadDecorManiFestItem(param.type);
                    // A missing manifest item, a missing animate block or an empty frame list
                    // produces no bitmaps.
                    if (item != null && item.animate != null && !ToolKit.isEmpty(item.animate.repeatFrames)) {
                        PLog.i(TAG, "doModify" + param.type + param.options.color.gpu());
                        hueFilter.setHue(param.options.color.hue);
                        // Each channel curve runs through (0,0) and (1,1), with its midpoint set
                        // from the colour value over 100. For example, r=50 gives (0.5,0.5), a
                        // straight line that leaves red unchanged, while r=80 lifts red mid-tones
                        // to 0.8.
                        toneCurveFilter.setRedControlPoints(new PointF[]{new PointF(0, 0), new PointF(0.5f, param.options.color.r / 100f), new PointF(1, 1)});
                        toneCurveFilter.setBlueControlPoints(new PointF[]{new PointF(0, 0), new PointF(0.5f, param.options.color.b / 100f), new PointF(1, 1)});
                        toneCurveFilter.setGreenControlPoints(new PointF[]{new PointF(0, 0), new PointF(0.5f, param.options.color.g / 100f), new PointF(1, 1)});
                        for (int i = 0; i < item.animate.repeatFrames.size(); i++) {
                            String remote = item.animate.repeatFrames.get(i).remote;
                            String local = item.animate.repeatFrames.get(i).local;
                            if (!TextUtils.isEmpty(remote)) {
                                InputStream stream = null;
                                try {
                                    stream = EffectsMainFestManager.GetHeadDecorImageInputStream(remote);
                                    if (stream != null) {
                                        Bitmap bitmap = BitmapDecodeUtils.decodeBitmap(stream);
                                        // Hue runs first and its output feeds the tone curve; a
                                        // colour that needs neither stores the decoded frame
                                        // unchanged.
                                        if (param.options.color.needHue()) {
                                            gpuImage.setFilter(hueFilter);
                                            bitmap = gpuImage.getBitmapWithFilterApplied(bitmap, false);
                                        }
                                        if (param.options.color.needRgb()) {
                                            gpuImage.setFilter(toneCurveFilter);
                                            bitmap = gpuImage.getBitmapWithFilterApplied(bitmap, false);
                                        }
                                        PLog.debug(TAG, "put:" + local + param.options.color.gpu());
                                        // The key is local plus color.gpu(), so each colour of the
                                        // same frame is cached separately.
                                        MemoryCache.getInstance().putHeadBytesToMemoryCache(local + param.options.color.gpu(), bitmap);
                                    } else {
                                        // The frame is not readable locally, so a download is
                                        // requested and this pass skips the frame.
                                        EffectsMainFestManager.aManager.mHeadDecorManifestHolder.downloadUrlIntoHighCache(remote, true);
                                    }
                                } catch (Exception e) {
                                    EffectsMainFestManager.aManager.mHeadDecorManifestHolder.downloadUrlIntoHighCache(remote, true);
                                } finally {
                                    if (stream != null) {
                                        try {
                                            stream.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Removal comes after processing, so isSame keeps matching the running request;
                // the re-post then handles the next one.
                list.remove(0);
                doModify();
            } else {
                PLog.i(TAG, "doModify Finish");
            }
        });
    }

}
