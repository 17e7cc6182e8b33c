/*
 * Turns the frames of a head-decoration animation into bitmaps and chains several such animations
 * so they play one after another. Each frame is first looked up in MemoryCache by its local key.
 * On a miss, the bitmap is decoded from a stream opened for its remote URL. If no stream is
 * available or the load throws, a download is queued and the frame yields null for now. When the
 * box color needs the GPU, a colored cache key is tried first and a gpuModify request is sent.
 * Instances link through mNext: pause and resume spread down the chain at once, while onStop
 * starts the next one.
 */
package com.example.lib_bridging_gift.head;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.example.lib_bridging_gift.EffectsMainFestManager;
import com.example.lib_bridging_gift.head.model.HeadDecorAnimData;
import com.example.lib_bridging_gift.utils.BitmapDecodeUtils;
import com.example.lib_bridging_gift.utils.BitmapFramesAnim;
import com.example.lib_bridging_gift.utils.cache.AvatarBox;
import com.example.lib_bridging_gift.utils.cache.GpuRenderHelper;
import com.example.lib_bridging_gift.utils.cache.MemoryCache;
import com.example.lib_bridging_gift.utils.log.PLog;
import com.example.lib_bridging_gift.view.event.JsCommendAvatar;

import java.io.IOException;
import java.io.InputStream;

/**
 * The class is its own BitmapFramesAnimListener, so the base class's callbacks land in onStop,
 * which drives the chain.
 */
public class HeadDecorFramesAnim extends BitmapFramesAnim<HeadDecorAnimData.HeadDecorFrame> implements BitmapFramesAnim.BitmapFramesAnimListener {

    /**
     * Supplies the color, type and GPU key suffix; onFrameToBitmap reads box.color without a null
     * check on box, so it must not be null.
     */
    private AvatarBox box;

    public HeadDecorFramesAnim(ImageView imageView,AvatarBox box){
        super(imageView);
        setListener(this);
        this.box = box;
    }

    /**
     * Next animation in the chain, or null at the end. The chain must not loop, since pause,
     * resume, stopAll and releaseAll recurse along it.
     */
    private HeadDecorFramesAnim mNext;

    public void setNext(HeadDecorFramesAnim next){
        this.mNext = next;
    }

    @Override
    protected Bitmap beforeFrameToBitmap(HeadDecorAnimData.HeadDecorFrame headDecorFrame) {
        return null;
    }

    @Override
    protected Bitmap afterFrameToBitmap(HeadDecorAnimData.HeadDecorFrame headDecorFrame, Bitmap result) {
        return result;
    }

    @Override
    protected Bitmap onFrameToBitmap(Context context, HeadDecorAnimData.HeadDecorFrame frame){
        if(frame == null){
            return null;
        }
        Bitmap bitmap;
        String local_url = frame.local;
        String remote_url = frame.remote;
        // A null color, or one that does not need the GPU, takes the plain path, which uses only
        // the local-key cache and the remote stream.
        if (box.color == null || !box.color.needGpu()){
            bitmap = MemoryCache.getInstance().getHeadBitmapFromMemory(local_url);

            // The remote stream is tried only on a cache miss with a non-empty remote URL; an
            // empty remote leaves the result null.
            if (bitmap == null && (!TextUtils.isEmpty(remote_url))){
                InputStream is = null;
                try{
                    is = EffectsMainFestManager.GetHeadDecorImageInputStream(remote_url);
                    if (is != null){
                        bitmap = BitmapDecodeUtils.decodeBitmap(is);
                        // The bitmap is stored under the local key, so the next call for the same
                        // frame.local hits the cache.
                        MemoryCache.getInstance().putHeadBytesToMemoryCache(local_url,bitmap);
                    }else{
                        // With no stream, a download of the remote URL is queued with flag true
                        // and this frame returns null; a later call can then succeed from the
                        // stream or the cache.
                        EffectsMainFestManager.aManager.mHeadDecorManifestHolder.downloadUrlIntoHighCache(remote_url,true);
                    }
                }catch (Exception e){
                    // Any failure while opening, decoding or caching takes the same fallback, and
                    // the bitmap may be left null.
                    EffectsMainFestManager.aManager.mHeadDecorManifestHolder.downloadUrlIntoHighCache(remote_url,true);
                }finally {
                    if (is != null){
                        try{
                            is.close();
                        }catch (IOException e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }else{
            // The colored variant is keyed by the local key plus box.gpu(). For example, "a.png"
            // plus the suffix is tried first, then plain "a.png".
            bitmap = MemoryCache.getInstance().getHeadBitmapFromMemory(local_url + box.gpu());
            if (bitmap == null){
                bitmap = MemoryCache.getInstance().getHeadBitmapFromMemory(local_url);
                if (bitmap == null && (!TextUtils.isEmpty(remote_url))){
                    InputStream is = null;
                    try{
                        is = EffectsMainFestManager.GetHeadDecorImageInputStream(remote_url);
                        if (is != null){
                            // On this path the decoded bitmap is returned without being put into
                            // MemoryCache, and a gpuModify request is built from the box's type,
                            // childType 0 and its color.
                            bitmap = BitmapDecodeUtils.decodeBitmap(is);
                            //todo gpu 先处理缓存
                            JsCommendAvatar.Param param = new JsCommendAvatar.Param();
                            param.type = box.avatar_box_type;
                            param.childType = 0;
                            param.options = new JsCommendAvatar.Options();
                            param.options.color = box.color;
                            GpuRenderHelper.getInstance().gpuModify(param);
                            PLog.debug("HeadDecorFramesAnim","gpuModify:" + param.type + param.options.color.gpu());
                        }else{
                            EffectsMainFestManager.aManager.mHeadDecorManifestHolder.downloadUrlIntoHighCache(remote_url,true);
                        }
                    }catch (Exception e){
                        EffectsMainFestManager.aManager.mHeadDecorManifestHolder.downloadUrlIntoHighCache(remote_url,true);
                    }finally {
                        if (is != null){
                            try{
                                is.close();
                            }catch (IOException e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }else{
                //todo check gpu
                JsCommendAvatar.Param param = new JsCommendAvatar.Param();
                // A cache hit on the colored key still sends a new gpuModify request each time
                // this frame is resolved.
                param.type = box.avatar_box_type;
                param.childType = 0;
                param.options = new JsCommendAvatar.Options();
                param.options.color = box.color;
                GpuRenderHelper.getInstance().gpuModify(param);
                PLog.debug("HeadDecorFramesAnim","gpuModify:" + param.type + param.options.color.gpu());
            }
        }
        return bitmap;
    }


    @Override
    public synchronized void stop(){
        super.stop();
    }

    @Override
    public synchronized void pause(){
        super.pause();

        // Pausing reaches every later animation in the chain, even ones that have not started yet.
        if (mNext != null){
            mNext.pause();
        }
    }

    @Override
    public synchronized void resume(){
        super.resume();
        if (mNext != null){
            mNext.resume();
        }
    }

    /**
     * Stops this animation and every animation chained after it.
     */
    public void stopAll() {
        stop();
        if (mNext != null) {
            mNext.stopAll();
        }
    }

    @Override
    public synchronized void release(){
        super.release();
    }

    /**
     * Releases this animation and every animation chained after it.
     */
    public void releaseAll() {
        release();
        if (mNext != null) {
            mNext.releaseAll();
        }
    }

    @Override
    public void onFirstFrame() {

    }

    @Override
    public void onLastFrame() {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {
        // Stopping this animation starts the next one, so A's stop begins B, and so on down the
        // chain.
        if (mNext != null){
            mNext.start();
        }
    }
}
