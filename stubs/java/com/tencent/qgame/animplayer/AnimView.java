/*
 * Stand-in for the VAP player's AnimView (a video renderer, not served here). It draws nothing:
 * startPlay reads the file's "vapc" box (the VAP configuration JSON: size, fps, frame count and
 * the image and text slots), has the fetcher fill each slot, then reports to the listener the
 * configuration, the start, each frame at the animation's pace and the completion, on the calling
 * thread. stopPlay ends a playback without completing it; a file without a configuration fails.
 */
package com.tencent.qgame.animplayer;

import android.content.Context;
import android.content.res.AssetManager;
import android.widget.FrameLayout;

import com.tencent.qgame.animplayer.inter.IAnimListener;
import com.tencent.qgame.animplayer.inter.IFetchResource;
import com.tencent.qgame.animplayer.mix.Resource;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class AnimView extends FrameLayout {
    public static final int ERROR_FILE = 10001;
    public static final int ERROR_CONFIG = 10002;

    private IAnimListener animListener;
    private IFetchResource fetchResource;
    private int fps;
    private volatile boolean running;

    public AnimView(Context context) {
        super(context);
    }

    public void setAnimListener(IAnimListener animListener) {
        this.animListener = animListener;
    }

    public void setFetchResource(IFetchResource fetchResource) {
        this.fetchResource = fetchResource;
    }

    /**
     * 0 plays at the animation's own fps.
     */
    public void setFps(int fps) {
        this.fps = fps;
    }

    public boolean isRunning() {
        return running;
    }

    public void stopPlay() {
        running = false;
    }

    /**
     * Runs the whole playback on the calling thread, sleeping between frames, and returns only
     * when it ends. The VAP AnimView decodes on its own threads and returns at once.
     */
    public void startPlay(File file) {
        try (InputStream in = new FileInputStream(file)) {
            play(in);
        } catch (Exception e) {
            failed(ERROR_FILE, e.toString());
        }
    }

    public void startPlay(AssetManager assetManager, String assetsPath) {
        try (InputStream in = assetManager.open(assetsPath)) {
            play(in);
        } catch (Exception e) {
            failed(ERROR_FILE, e.toString());
        }
    }

    private void failed(int errorType, String errorMsg) {
        IAnimListener listener = animListener;
        if (listener != null) {
            listener.onFailed(errorType, errorMsg);
        }
    }

    private void play(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        JSONObject vapc = findVapc(ByteBuffer.wrap(bytes.toByteArray()));
        if (vapc == null) {
            failed(ERROR_CONFIG, "no vapc box");
            return;
        }
        JSONObject info = vapc.getJSONObject("info");
        AnimConfig config = new AnimConfig(info.getInt("w"), info.getInt("h"));
        long frameMillis = 1000L / (fps > 0 ? fps : info.optInt("fps", 20));

        List<Resource> resources = new ArrayList<>();
        JSONArray sources = vapc.optJSONArray("src");
        for (int i = 0; sources != null && i < sources.length(); i++) {
            JSONObject source = sources.getJSONObject(i);
            Resource resource = new Resource(source.optString("srcTag"), source.optString("srcType"));
            resources.add(resource);
            if (fetchResource != null && "img".equals(resource.getType())) {
                // The fetched bitmap or text is dropped here, whereas the VAP player draws it into
                // its slot of the video. The fetcher is only called, and its resources are
                // released after playback.
                fetchResource.fetchImage(resource, bitmap -> Unit.INSTANCE);
            } else if (fetchResource != null && "txt".equals(resource.getType())) {
                fetchResource.fetchText(resource, text -> Unit.INSTANCE);
            }
        }

        IAnimListener listener = animListener;
        running = true;
        if (listener != null) {
            listener.onVideoConfigReady(config);
            listener.onVideoStart();
        }
        for (int frame = 0; frame < info.optInt("f") && running; frame++) {
            if (listener != null) {
                listener.onVideoRender(frame, config);
            }
            Thread.sleep(frameMillis);
        }
        boolean completed = running;
        running = false;
        if (fetchResource != null) {
            fetchResource.releaseResource(resources);
        }
        if (listener != null) {
            if (completed) {
                listener.onVideoComplete();
            }
            listener.onVideoDestroy();
        }
    }

    /**
     * The file is a sequence of boxes, each a 4-byte size, a 4-byte type and its content.
     */
    private static JSONObject findVapc(ByteBuffer data) throws Exception {
        while (data.remaining() >= 8) {
            int start = data.position();
            int size = data.getInt();
            byte[] type = new byte[4];
            data.get(type);
            if (size < 8 || start + size > data.limit()) {
                return null;
            }
            if ("vapc".equals(new String(type, StandardCharsets.US_ASCII))) {
                return new JSONObject(new String(data.array(), start + 8, size - 8, StandardCharsets.UTF_8));
            }
            data.position(start + size);
        }
        return null;
    }
}
