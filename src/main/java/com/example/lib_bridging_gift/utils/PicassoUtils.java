/*
 * Thin wrappers over Glide that load a URL or file into an ImageView, printing any exception
 * thrown while the request is built. A blocking call fetches a bitmap directly.
 */
package com.example.lib_bridging_gift.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class PicassoUtils {


    /**
     * 加载图片 根据地址
     *
     * @param url 图片地址
     */
    public static void loadImage(String url, ImageView target) {
        // A null URL returns silently, leaving the view's current image in place.
        if (url == null) {
            return;
        }
        try {
            Glide.with(target.getContext()).load(url).into(target);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 加载图片 根据文件
     *
     * @param file 图片文件
     */
    public static void loadImage(File file, ImageView target) {
        try {
            Glide.with(target.getContext()).load(file).into(target);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 加载图片 根据地址
     *
     * @param url 图片地址
     */
    public static void loadImage(Context context, String url, ImageView target) {
        try {
            // Uses the view's context when none is passed.
            Glide.with(context == null ? target.getContext() : context).load(url).into(target);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 加载图片 根据地址，带占位图
     *
     * @param url 图片地址
     */
    public static void loadImage(String url, ImageView target, int placeholderResId) {
        if (url == null) {
            return;
        }
        try {
            ((RequestBuilder) Glide.with(target.getContext()).load(url)
                    .placeholder(placeholderResId))
                    .into(target);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Blocks until Glide finishes loading; load failures surface as ExecutionException, and Glide
     * rejects this call on the main thread.
     */
    public static Bitmap getImageBitmap(Context context, String url) throws IOException, ExecutionException, InterruptedException {
        return Glide.with(context).asBitmap().load(url).submit().get();
    }

}
