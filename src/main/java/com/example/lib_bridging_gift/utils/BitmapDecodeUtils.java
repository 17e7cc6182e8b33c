/*
 * Decodes bitmaps from resources, file paths and streams using fixed BitmapFactory option presets,
 * and also offers size-aware decoding, byte counting and cropping. The public decode methods
 * null-check their source through checkParam and then hand a freshly built Options object to
 * BitmapFactory. Each Options object has its own 64 KB scratch buffer, so no decode state is
 * shared between calls. The compressBitmap overloads open a stream and funnel into the stream
 * variant, which reads the image bounds first and derives an even sample size from the requested
 * size.
 */
package com.example.lib_bridging_gift.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class BitmapDecodeUtils {

    /**
     * 缩小比例，为原来的0.75倍
     */
    private static final float SCALE_FACTOR = 0.75f;
    /**
     * 默认的240
     */
    private static final int DEFAULT_DENSITY = 240;
    /**
     * 默认的Config
     */
    private static final Bitmap.Config DEFAULT_BITMAP_CONFIG = Bitmap.Config.RGB_565;
    /**
     * 64k的buffer
     */
    private static final int DECODE_BUFFER_SIZE = 64 * 1024;

    /**
     * 获取解码的参数配置
     */
    private static BitmapFactory.Options getBitmapOptions() {
        // With inSampleSize 2, each dimension is halved, so a 2000x1000 source decodes to
        // 1000x500. RGB_565 stores 2 bytes per pixel with no alpha channel, so that example takes
        // 1,000,000 bytes.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = true;
        options.inSampleSize = 2;
        options.inTempStorage = new byte[DECODE_BUFFER_SIZE];
        options.inPreferredConfig = DEFAULT_BITMAP_CONFIG;
        options.inJustDecodeBounds = false;
        return options;
    }

    /**
     * Full-resolution variant with the same settings except inSampleSize 1, so each image needs
     * four times the memory of the default preset.
     */
    private static BitmapFactory.Options getBitmapHighPerformanceOptions() {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = true;
        options.inSampleSize = 1;
        options.inTempStorage = new byte[DECODE_BUFFER_SIZE];
        options.inPreferredConfig = DEFAULT_BITMAP_CONFIG;
        options.inJustDecodeBounds = false;
        return options;
    }

    private static BitmapFactory.Options getBitmapLowPerformanceOptions() {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = true;
        options.inSampleSize = 2;
        options.inTempStorage = new byte[DECODE_BUFFER_SIZE];
        options.inPreferredConfig = DEFAULT_BITMAP_CONFIG;
        options.inJustDecodeBounds = false;
        return options;
    }

    /**
     * 解码得到一张图片
     */
    public static Bitmap decodeBitmap(final Context context, final int resourceId) {
        // checkParam throws NullPointerException on a null context before getResources is reached.
        // A decode failure gives null from BitmapFactory rather than an exception.
        checkParam(context);
        return BitmapFactory.decodeResource(context.getResources(), resourceId,
                getBitmapOptions());
    }

    /**
     * Unlike the other overloads, the path is not checked here; BitmapFactory.decodeFile returns
     * null when the file is missing or can't be decoded.
     */
    public static Bitmap decodeBitmap(final String path) {
        return BitmapFactory.decodeFile(path, getBitmapOptions());
    }

    public static Bitmap decodeBitmap(final InputStream inputStream) {
        checkParam(inputStream);
        return BitmapFactory.decodeStream(inputStream, null, getBitmapOptions());
    }

    public static Bitmap decodeBitmapHighPerformance(final Context context,
                                                     final int resourceId) {
        checkParam(context);
        return
                BitmapFactory.decodeResource(context.getResources(), resourceId, getBitmapHighPerformanceOptions());
    }

    public static Bitmap decodeBitmapHighPerformance(final InputStream inputStream) {
        checkParam(inputStream);
        return BitmapFactory.decodeStream(inputStream, null, getBitmapHighPerformanceOptions());
    }

    public static Bitmap decodeBitmapLowPerformance(final InputStream inputStream) {
        checkParam(inputStream);
        return BitmapFactory.decodeStream(inputStream, null, getBitmapLowPerformanceOptions());
    }

    public static Bitmap compressBitmap(final Context context,
                                        final int resourceId,
                                        final int reqWidth, final int reqHeight) {
        checkParam(context);

        InputStream inputStream = null;
        final TypedValue value = new TypedValue();
        try {
            // TypedValue receives the resource's metadata. The finally block closes the stream
            // after the delegate returns, and any exception is printed and turned into a null
            // result.
            inputStream = context.getResources().openRawResource(resourceId, value);
            return compressBitmap(context, inputStream, reqWidth, reqHeight);
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static Bitmap compressBitmap(final Context context,
                                        final String path,
                                        final int reqWidth, final int reqHeight) {
        checkParam(context);

        InputStream inputStream = null;
        try {
            // Only FileNotFoundException is caught here, so a NullPointerException from a null
            // path, or a runtime error from decoding, reaches the caller. Once opened, the stream
            // is closed in every case.
            inputStream = new FileInputStream(path);
            return compressBitmap(context, inputStream, reqWidth, reqHeight);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static Bitmap compressBitmap(final Context context,
                                        final InputStream inputStream,
                                        final int reqWidth, final int reqHeight) {
        checkParam(context);
        checkParam(inputStream);

        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Bounds-only pass: decodeStream returns null and just fills outWidth and outHeight, which
        // are set to -1 if the header can't be read. The stream is marked first and reset after,
        // so the second pass decodes from the start.
        bounds.inJustDecodeBounds = true;
        final InputStream stream = inputStream.markSupported() ? inputStream : new BufferedInputStream(inputStream);
        stream.mark(Integer.MAX_VALUE);
        BitmapFactory.decodeStream(stream, null, bounds);
        try {
            stream.reset();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        final int originHeight = bounds.outHeight;
        final int originWidth = bounds.outWidth;
        // With -1 dimensions, both comparisons in computeSampleSize fail for positive targets, so
        // the sample size falls back to 1.
        final int sampleSize = computeSampleSize(originWidth, originHeight, reqWidth, reqHeight);

        // 可以配置 Options
        final BitmapFactory.Options opts = getBitmapOptions();
        // Replaces the preset's fixed 2 with the computed value; every other preset setting still
        // applies.
        opts.inSampleSize = sampleSize;

        // 按采样率解码
        return BitmapFactory.decodeStream(stream, null, opts);
    }

    /**
     * Takes the smaller of the rounded height and width ratios, subtracts 1 from odd values and
     * never goes below 1. Example: 4000x3000 to 1000x1000 gives ratios 4 and 3, min 3, made even
     * as 2. Example: 1200x1200 to 1000x1000 gives 1, made 0, clamped back to 1. BitmapFactory then
     * rounds the value down to a power of two, so 6 decodes as 4. A zero target makes the float
     * quotient infinite, which Math.round turns into Integer.MAX_VALUE.
     */
    private static int computeSampleSize(int srcWidth, int srcHeight,
                                         int targetWidth, int targetHeight) {
        int result;
        if (srcHeight > targetHeight || srcWidth > targetWidth) {
            final int heightRatio = Math.round((float) srcHeight / (float) targetHeight);
            final int widthRatio = Math.round((float) srcWidth / (float) targetWidth);
            result = Math.min(heightRatio, widthRatio);
        } else {
            result = 1;
        }
        if (result % 2 != 0) {
            result--;
        }
        result = Math.max(result, 1);
        return result;
    }

    /**
     * Null guard used by every public entry except decodeBitmap(String) and ImageCropWithRect; it
     * throws NullPointerException at once.
     */
    private static <T> void checkParam(T obj) {
        Objects.requireNonNull(obj);
    }

    /**
     * 大于等于 Android 4.4
     */
    public static int getBitmapBytes(final Bitmap bitmap) {
        // getAllocationByteCount reports the backing allocation, which can exceed the current
        // pixel size when a bitmap buffer was reused. A null bitmap throws NullPointerException.
        final int byteCount = bitmap.getAllocationByteCount();
        if (byteCount < 0) {
            throw new IllegalStateException("Negative size: " + bitmap);
        }

        return byteCount;
    }

    /**
     * 按矩形裁剪原图
     *
     * @param sourceBitmap 原图
     * @param left         裁剪框到图片左边的距离，转换成像素
     * @param top          裁剪框到图片上边的距离，转换成像素
     * @param width        裁剪框的宽度，转换成像素
     * @param height       裁剪框的高度，转换成像素
     */
    public static Bitmap ImageCropWithRect(Bitmap sourceBitmap, float left, float top, float width,
                                           float height) {
        if (null == sourceBitmap) {
            return null;
        }
        // Each dp value goes through ScreenUtils.dip2px before any check, so the bounds below
        // compare pixel values.
        int left2px = ScreenUtils.dip2px(left);
        int top2px = ScreenUtils.dip2px(top);
        int width2px = ScreenUtils.dip2px(width);
        int height2px = ScreenUtils.dip2px(height);

        // Returning null here leaves the source bitmap unrecycled, unlike the success path.
        if (width2px <= 0 || height2px <= 0 || left2px < 0 || top2px < 0) {
            return null;
        }

        // Width and height are capped at what the source bitmap holds past the offsets.
        if (left2px + width2px > sourceBitmap.getWidth()) {
            width2px = sourceBitmap.getWidth() - left2px;
        }

        if (top2px + height2px > sourceBitmap.getHeight()) {
            height2px = sourceBitmap.getHeight() - top2px;
        }

        Bitmap finalBitmap = null;
        if (sourceBitmap != null) {
            // 切割成员自己所需要的图片大小
            finalBitmap = Bitmap
                    .createBitmap(sourceBitmap, left2px, top2px, width2px, height2px);
        }

        // Bitmap.createBitmap may return the source object itself when the crop covers it
        // unchanged, and the equals test keeps that object from being recycled. Otherwise the
        // source is recycled, so callers must not use it after this call.
        if (null != sourceBitmap && !sourceBitmap.equals(finalBitmap) && !sourceBitmap
                .isRecycled()) {
            sourceBitmap.recycle();
        }

        return finalBitmap;
    }
}
