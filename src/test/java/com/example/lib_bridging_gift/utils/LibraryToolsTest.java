/*
 * Robolectric tests for the library's helpers: preference storage, the manifest cache helper, file
 * downloads from a local app server, the event bus, JSON conversion, avatar colour keys, bitmap
 * cropping, the map list and frame animation from the memory cache. Work that runs on other
 * threads is awaited with waitFor. That helper advances the main looper in 10 ms steps in step
 * with real time until its condition holds, and fails after 20 seconds.
 */
package com.example.lib_bridging_gift.utils;

import static com.seltarel.pinponapp.DartSide.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.example.lib_bridging_gift.ManifestManagerHelper;
import com.example.lib_bridging_gift.exhibition.ExhibitionRNLaunch;
import com.example.lib_bridging_gift.exhibition.event.ExhibitionsEvent;
import com.example.lib_bridging_gift.exhibition.event.FinishConversationEvent;
import com.example.lib_bridging_gift.gifts.model.CustomGiftAnim;
import com.example.lib_bridging_gift.utils.cache.ACache;
import com.example.lib_bridging_gift.utils.cache.AvatarBox;
import com.example.lib_bridging_gift.utils.cache.DiskLruCacheManager;
import com.example.lib_bridging_gift.utils.cache.MemoryCache;
import com.example.lib_bridging_gift.utils.download.FileDownloadManager;
import com.example.lib_bridging_gift.utils.effects.fasteranim.FasterAnimByCustomAnimFrame;
import com.example.lib_bridging_gift.utils.toolkit.GsonTurnToolKit;
import com.example.lib_bridging_gift.utils.toolkit.ToolKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LibraryToolsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Environment.SetUpContext(context);
    }

    @Test
    public void spKeepsEachTypeForANewInstanceAndClearsAString() throws Exception {
        SP.get().store("name", "pinpon");
        SP.get().store("on", true);
        SP.get().store("count", 7);
        SP.get().store("since", 1234567890123L);

        // The private Context constructor is opened by reflection to get an instance separate from
        // SP.get(). The stored values must therefore be read back from storage, not from the
        // singleton's fields.
        Constructor<SP> constructor = SP.class.getDeclaredConstructor(Context.class);
        constructor.setAccessible(true);
        SP fresh = constructor.newInstance(context);
        assertEquals("pinpon", fresh.get("name"));
        assertTrue(fresh.getBoolean("on"));
        assertEquals(7, fresh.getInt("count"));
        assertEquals(1234567890123L, fresh.getLong("since"));

        fresh.clear("name");
        // A key cleared through the fresh instance is gone when read through the singleton too,
        // and a cleared string reads back as empty rather than null.
        assertEquals("", SP.get().get("name"));
    }

    @Test
    public void theManifestHelperKeepsAManifestAndItsVersion() {
        ManifestManagerHelper helper = new ManifestManagerHelper(ACache.get(context, "manifests"));
        // A version that was never stored reads as 0.
        assertEquals(0, helper.getVersionFromCache("version"));

        helper.putString("manifest", "{\"rev\":3}");
        helper.putVersionIntoCache("version", 3);
        // A second helper over the same named cache must see both values, so they live in the
        // cache, not in the helper object.
        ManifestManagerHelper again = new ManifestManagerHelper(ACache.get(context, "manifests"));
        assertEquals("{\"rev\":3}", again.getAsString("manifest"));
        assertEquals(3, again.getVersionFromCache("version"));

        again.remove("manifest");
        // A removal through one helper is seen through the other, and an absent string reads as
        // null.
        assertNull(helper.getAsString("manifest"));
    }

    @Test
    public void aFileIsDownloadedIntoItsCacheOnceUnlessForcedAndCanBeDeleted() throws Exception {
        // Port 0 asks for any free port; baseUrl() gives the address that was actually used.
        AppServer server = AppServer.start(0);
        String url = server.baseUrl() + "/gift/rose/f0.png";
        // The Gift disk cache is created before anything is downloaded into it.
        DiskLruCacheManager.aCache.createDiskLruCache(context, "Gift");

        FileDownloadManager.INSTANCE.downloadFile(url, "Gift", false);
        waitFor("the file", () -> DiskLruCacheManager.aCache.getLengthFromCacheByUrl("Gift", url) > 0);
        // The entry file is named by the URL's hash key plus ".0", the first value slot of a disk
        // LRU cache entry.
        File cached = new File(DiskLruCacheManager.aCache.getCacheDirPath("Gift"), ToolKit.GetHashKey(url) + ".0");
        assertTrue(cached.exists());

        FileDownloadManager.INSTANCE.downloadFile(url, "Gift", false);
        // The unforced repeat finds the file already cached, so only the forced high-priority call
        // fetches it again, which makes two requests in all.
        FileDownloadManager.INSTANCE.downloadFileHighPriority(url, "Gift", true);
        // The editor's .tmp file is open from before the request until the commit.
        File editing = new File(cached.getPath() + ".tmp");
        // Both conditions are needed, because the request count can reach 2 before the new content
        // has been committed.
        waitFor("the forced download", () -> server.requests().size() == 2 && !editing.exists());

        FileDownloadManager.INSTANCE.deleteFile(url, "Gift");
        // After deletion the cache reports a length of 0 for the URL.
        assertEquals(0, DiskLruCacheManager.aCache.getLengthFromCacheByUrl("Gift", url));
        server.stop();
    }

    @Test
    public void rxToolKitDeliversOnlyTheRegisteredClassOnTheMainThreadUntilUnRegister() {
        List<Object> received = new CopyOnWriteArrayList<>();
        // Only ExhibitionsShowCaseEvent is registered under the key. The action also asserts that
        // it runs on the main looper.
        RxToolKit.Build("key", ExhibitionsEvent.ExhibitionsShowCaseEvent.class).action(event -> {
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            received.add(event);
        }).register();
        // Emits on every poll until one event arrives, so the test does not depend on when the
        // subscription becomes live.
        waitFor("the subscription", () -> {
            RxToolKit.Emit(new ExhibitionsEvent.ExhibitionsShowCaseEvent(0));
            return !received.isEmpty();
        });
        // Delivers any probe events still queued before the list is cleared, so they do not count
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        received.clear();

        // An event of an unregistered type goes first. The one received must be the showcase event
        // with action 2.
        RxToolKit.Emit(new FinishConversationEvent());
        RxToolKit.Emit(new ExhibitionsEvent.ExhibitionsShowCaseEvent(2));
        waitFor("the event", () -> !received.isEmpty());
        assertEquals(2, ((ExhibitionsEvent.ExhibitionsShowCaseEvent) received.get(0)).getAction());

        RxToolKit.UnRegister("key");
        // Unregistering twice must not throw. After that an emitted event adds nothing, leaving
        // the single earlier entry.
        RxToolKit.UnRegister("key");
        RxToolKit.Emit(new ExhibitionsEvent.ExhibitionsShowCaseEvent(3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
    }

    @Test
    public void gsonTurnToolKitRoundTripsAndGivesNullForText() {
        ExhibitionRNLaunch launch = GsonTurnToolKit.turn(
                "{\"type\":\"FROM_GAME\",\"api\":\"/gifts/send\",\"chatType\":2,\"needCards\":true}", ExhibitionRNLaunch.class);
        // Turning the object to a string and parsing it again must keep every field.
        ExhibitionRNLaunch back = GsonTurnToolKit.turn(GsonTurnToolKit.turnToString(launch), ExhibitionRNLaunch.class);

        assertEquals("FROM_GAME", back.type);
        assertEquals("/gifts/send", back.api);
        assertEquals(2, back.chatType);
        assertTrue(back.needCards);
        // Text that is not JSON gives null, not an exception.
        assertNull(GsonTurnToolKit.turn("not json", ExhibitionRNLaunch.class));
    }

    @Test
    public void anAvatarBoxIsKeyedByItsColourOnlyWhenTheColourNeedsTheGpu() {
        AvatarBox box = new AvatarBox();
        // With no colour, and with a default colour that needs no GPU work, the box's key stays
        // empty.
        assertEquals("", box.gpu());
        box.color = new AvatarBox.AvatarColor();
        assertFalse(box.color.needGpu());
        assertEquals("", box.gpu());

        // A hue of 30 alone makes the colour need hue and GPU work but not RGB work. The box then
        // takes its key from the colour.
        box.color.hue = 30;
        assertTrue(box.color.needHue() && !box.color.needRgb() && box.color.needGpu());
        assertEquals(box.color.gpu(), box.gpu());

        AvatarBox.AvatarColor red = new AvatarBox.AvatarColor();
        red.r = 80;
        assertTrue(red.needRgb());
        // A colour with only r = 80 needs RGB work and must key differently from the hue-only
        // colour.
        assertNotEquals(red.gpu(), box.color.gpu());
    }
    @Test
    public void aBitmapIsCroppedFromAnOffset() {
        // A 30 by 30 crop at x 60 fits inside 100 pixels, so the width stays 30.
        Bitmap right = BitmapDecodeUtils.ImageCropWithRect(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), 60, 0, 30, 30);
        assertEquals(30, right.getWidth());
        // A 95 by 95 crop at offset 10 would run past the 100-pixel edge. It is cut to 100 − 10 =
        // 90 in each direction.
        Bitmap nearlyAll = BitmapDecodeUtils.ImageCropWithRect(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), 10, 10, 95, 95);
        assertEquals(90, nearlyAll.getWidth());
        assertEquals(90, nearlyAll.getHeight());
    }

    @Test
    public void pushedMapsAreReadBackByPosition() {
        // The same WritableMap type serves as the list and as each item. pushMap appends, and
        // getMap reads back by index.
        WritableMap list = new WritableMap();
        for (String name : List.of("a", "b")) {
            WritableMap item = new WritableMap();
            item.putString("name", name);
            list.pushMap(item);
        }

        assertEquals("a", list.getMap(0).getString("name"));
        assertEquals("b", list.getMap(1).getString("name"));
    }

    @Test
    public void framesNamedOnlyRemotelyPlayOnceTheirViewShowsEvenAfterAnEmptyStart() {
        Bitmap first = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Bitmap second = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        // The bitmaps are cached under the same strings the frames give as their remote names. The
        // frames' other name is empty.
        MemoryCache.getInstance().putBitmapToMemoryCache("rose/f0.png", first);
        MemoryCache.getInstance().putBitmapToMemoryCache("rose/f1.png", second);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        activity.setContentView(view);
        FasterAnimByCustomAnimFrame frames = FasterAnimByCustomAnimFrame.create(view, true);
        // Starting with no frames is the empty start that the animation must get through.
        frames.start();
        shadowOf(Looper.getMainLooper()).idle();

        frames.addAllFrames(List.of(CustomGiftAnim.CustomAnimFrame.create("", "rose/f0.png"),
                CustomGiftAnim.CustomAnimFrame.create("", "rose/f1.png")), 50);
        // The view is hidden while frames are added, the animation is started and 200 ms pass, and
        // only then is it shown. Playback must still happen once it is visible.
        view.setVisibility(View.GONE);
        frames.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        view.setVisibility(View.VISIBLE);

        // The first frame and then the second must show, each as the very bitmap that was cached.
        waitFor("the first frame", () -> shows(view, first));
        waitFor("the second frame", () -> shows(view, second));
        frames.stop();
    }

    private static boolean shows(ImageView view, Bitmap bitmap) {
        // Compares identity, so only the cached bitmap instance itself counts as shown.
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() == bitmap;
    }
}
