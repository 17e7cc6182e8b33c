/*
 * Drives the gift, avatar-box and medal platform views the way the Dart side would. A local
 * AppServer serves the manifests and resources, DartSide starts the app and points its headers at
 * that server, and each test creates a view by its factory id. Methods are then called on a
 * channel named after the view type and id, for example custom_gift_platform_view plus 1 gives
 * custom_gift_platform_view_1. Effects play asynchronously, so every check polls with waitFor.
 * Gift plays are read from GiftAnimationView's child changes, avatar boxes by comparing the shown
 * bitmap with the memory cache, and medals by walking the view tree.
 */
package com.seltarel.pinponapp.flutter.flutterview;

import static com.seltarel.pinponapp.DartSide.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lib_bridging_gift.EffectsMainFestManager;
import com.example.lib_bridging_gift.medal.MedalEffectView;
import com.example.lib_bridging_gift.utils.cache.DiskLruCacheManager;
import com.example.lib_bridging_gift.utils.cache.MemoryCache;
import com.example.lib_bridging_gift.view.FlowLayout;
import com.example.lib_bridging_gift.view.GiftAnimationView;
import com.example.lib_bridging_gift.view.HeadDecorateImageView;
import com.seltarel.pinponapp.DartSide;
import com.tencent.qgame.animplayer.AnimView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import appserver.AppServer;
import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class PlatformViewsTest {
    /**
     * One server serves the whole class. Port 0 is passed, so tests never assume an address and
     * read it back through baseUrl.
     */
    private static AppServer server;
    private DartSide dart;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Starts the app and lets the header update bring the manifests and their resources.
     */
    @Before
    public void startApp() {
        dart = DartSide.startApp();
        dart.updateHeaders(server.baseUrl(), "");
        String base = server.baseUrl();
        // No test starts until at least one file of each kind it uses is in the disk cache: two
        // gift files, both head decorations and a medal frame, each under its own cache name.
        // Without this wait the views could look for resources that are still downloading.
        waitFor("the resources", () -> cached("Gift", base + "/gift/rose/f1.png") && cached("Gift", base + "/gift/car/anim.mp4")
                && cached("HeadDecor", base + "/head/box_intro_r1.png") && cached("HeadDecor", base + "/head/box_loop_r1.png")
                && cached("MEDAL_EFFECT_CACHE", base + "/medal/m_blue_0.png"));
    }

    private static boolean cached(String cache, String url) {
        // A resource counts as cached only when the named disk cache reports a length above zero
        // for its URL.
        return DiskLruCacheManager.aCache.getLengthFromCacheByUrl(cache, url) > 0;
    }

    /**
     * Records, in order, the effect views that the gift view shows ("+") and removes ("-"): frames
     * (an ImageView) or a VAP player.
     */
    private static List<String> recordPlays(GiftAnimationView view) {
        // waitFor reads this list while the listener may still be adding to it, so a copy-on-write
        // list keeps each read consistent.
        List<String> plays = new CopyOnWriteArrayList<>();
        view.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Any child that is not an AnimView is recorded as frames, including any other
                // kind of view the gift view might add.
                plays.add(child instanceof AnimView ? "+vap" : "+frames");
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                plays.add(child instanceof AnimView ? "-vap" : "-frames");
            }
        });
        return plays;
    }

    @Test
    public void appendedGiftsPlayOneAfterAnother() {
        // Each test uses its own view id (1, 4, 5, 2, 3) so that the channels of different tests
        // never share a name.
        GiftAnimationView view = (GiftAnimationView) dart.createView("plugins.flutter.io/custom_gift_platform_view", 1, null).getView();
        List<String> plays = recordPlays(view);

        // Both gifts are queued at once. The expected order shows the rose's frames removed before
        // the car's VAP player is added, so one gift never overlaps the next.
        assertNull(dart.call("custom_gift_platform_view_1", "append", "rose"));
        assertNull(dart.call("custom_gift_platform_view_1", "append", "flutter_car"));

        waitFor("both gifts", () -> plays.size() == 4);
        // Four entries means two add and remove pairs, one for each gift, in the order they were
        // appended.
        assertEquals(List.of("+frames", "-frames", "+vap", "-vap"), plays);
    }

    @Test
    public void appendsQueuesTheCount() {
        GiftAnimationView view = (GiftAnimationView) dart.createView("plugins.flutter.io/custom_gift_platform_view", 4, null).getView();
        List<String> plays = recordPlays(view);

        // appends takes a JSON string with a type and a count. A count of 3 is expected to play
        // the balloon three times in a row, giving six entries.
        assertNull(dart.call("custom_gift_platform_view_4", "appends", "{\"type\":\"balloon\",\"count\":3}"));

        waitFor("three balloons", () -> plays.size() == 6);
        assertEquals(List.of("+frames", "-frames", "+frames", "-frames", "+frames", "-frames"), plays);
    }

    @Test
    public void aGiftVideoThatFailsToPlayOrRepeatLeavesForTheNextGift() throws Exception {
        GiftAnimationView view = (GiftAnimationView) dart.createView("plugins.flutter.io/custom_gift_platform_view", 5, null).getView();
        List<String> plays = recordPlays(view);
        Path video = Paths.get(EffectsMainFestManager.GetImageCacheFilePath("car/anim.mp4"));
        // Six bytes are too few for even one 8-byte box header. findVapc in the AnimView stub
        // therefore returns null, and the play fails with ERROR_CONFIG.
        Files.write(video, "broken".getBytes());

        dart.call("custom_gift_platform_view_5", "append", "flutter_car");
        dart.call("custom_gift_platform_view_5", "append", "rose");

        waitFor("the rose after the failed video", () -> plays.size() == 4);
        // The failing video is still added and removed, and the queued rose plays after it.
        assertEquals(List.of("+vap", "-vap", "+frames", "-frames"), plays);

        // The failure is expected to make the app fetch the video again. This waits until the file
        // is longer than the six broken bytes, then breaks it a second time.
        waitFor("the video fetched again", () -> video.toFile().length() > "broken".length());
        Files.write(video, "broken".getBytes());
        // With the file broken again, this repeat of the car is expected to fail as well and
        // leave, adding one more vap pair.
        view.addAnimationRepeat("car");
        waitFor("the failed repeat to leave", () -> plays.size() == 6);
        // After the failed repeat, wait one more second and then check that only that single pair
        // followed. This shows the failure started no further play.
        long end = System.currentTimeMillis() + 1000;
        waitFor("a while", () -> System.currentTimeMillis() > end);
        assertEquals(List.of("+vap", "-vap"), plays.subList(4, plays.size()));
    }

    /**
     * Returns true only if the view's bitmap is the same object as one of the named frames in the
     * memory cache. Identity is compared, not pixels, so a decoded copy would not match.
     */
    private static boolean shows(ImageView view, String... frames) {
        Drawable drawable = view.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        for (String frame : frames) {
            if (((BitmapDrawable) drawable).getBitmap() == MemoryCache.getInstance().getHeadBitmapFromMemory(frame)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theAvatarBoxPlaysItsIntroThenItsLoopAndCanBeSwapped() {
        Map<String, Object> params = new HashMap<>();
        params.put("type", "box_intro");
        ImageView view = (ImageView) dart.createView("plugins.flutter.io/custom_avatar_box_platform_view", 2, params).getView();

        // box_intro is expected to show one of its frames named with p first, then one named with
        // r, the loop that follows the intro.
        waitFor("the intro", () -> shows(view, "box_intro_p0", "box_intro_p1"));
        waitFor("the loop after the intro", () -> shows(view, "box_intro_r0", "box_intro_r1"));

        // A setText with an avatar_box key swaps the decoration, and the reply to Dart is null.
        assertNull(dart.call("custom_avatar_box_platform_view_2", "setText", Map.of("avatar_box", "box_loop")));
        waitFor("the other box", () -> shows(view, "box_loop_r0", "box_loop_r1"));

        // getData is expected to answer with the avatar prefixed by "hello," and avatar_box
        // unchanged, so "me" comes back as "hello,me".
        assertEquals(Map.of("avatar", "hello,me", "avatar_box", "box_loop"),
                dart.call("custom_avatar_box_platform_view_2", "getData", Map.of("avatar", "me", "avatar_box", "box_loop")));
    }

    @Test
    public void anAvatarBoxShowsAfterAnUnmeasuredStartAndTheNewestOfThoseSetWhileDetachedWins() {
        ViewGroup content = dart.activity.findViewById(android.R.id.content);
        HeadDecorateImageView unmeasured = new HeadDecorateImageView(dart.activity);
        // Added with a width and height of 0, so the view has no size when its animation is set.
        content.addView(unmeasured, 0, 0);
        unmeasured.setDecorAnim("box_intro");
        // The 2.6-second wait lets, as its label says, the view stop retrying while it has no
        // size. Only then does it get a 100 by 100 size and a new animation, which must still
        // show.
        long end = System.currentTimeMillis() + 2600;
        waitFor("the retries to give up", () -> System.currentTimeMillis() > end);
        unmeasured.setLayoutParams(new FrameLayout.LayoutParams(100, 100));
        unmeasured.setDecorAnim("box_loop");
        waitFor("the box once it has a size", () -> shows(unmeasured, "box_loop_r0", "box_loop_r1"));

        // Second case: both animations are set while the view is detached. After it is attached
        // again only the last one set, box_loop, may show.
        HeadDecorateImageView view = new HeadDecorateImageView(dart.activity);
        content.addView(view, 100, 100);
        content.removeView(view);
        view.setDecorAnim("box_intro");
        view.setDecorAnim("box_loop");
        content.addView(view, 100, 100);
        waitFor("the newest box", () -> shows(view, "box_loop_r0", "box_loop_r1"));
    }

    /**
     * Collects the MedalEffectViews in the tree depth first. The search does not go below a
     * MedalEffectView it has found.
     */
    private static List<MedalEffectView> medals(View view) {
        List<MedalEffectView> medals = new ArrayList<>();
        if (view instanceof MedalEffectView) {
            medals.add((MedalEffectView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                medals.addAll(medals(((ViewGroup) view).getChildAt(i)));
            }
        }
        return medals;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Empty TextViews are skipped, so blank labels do not count as medal texts.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static Map<String, String> title(String type, String text) {
        Map<String, String> title = new HashMap<>();
        title.put("type", type);
        title.put("text", text);
        return title;
    }

    @Test
    public void medalsAreLaidOutAndTheirHeightGoesBackToDart() {
        // Collects the calls the view sends back to Dart on its own channel. The first one is
        // expected to be onLayoutEvent.
        List<Object> calls = new CopyOnWriteArrayList<>();
        dart.receive("custom_role_platform_view_3", calls);
        // The medal manifest must already hold m_gold, or its medal could not be built.
        assertTrue(EffectsMainFestManager.FindMedalEffectManiFestItem("m_gold") != null);
        Map<String, Object> params = new HashMap<>();
        params.put("titles", List.of(title("m_gold", "Gold"), title("m_blue", "Blue")));
        params.put("itemHeight", 35.0);
        FlowLayout view = (FlowLayout) dart.createView("plugins.flutter.io/custom_role_platform_view", 3, params).getView();

        waitFor("the medals' height", () -> !calls.isEmpty());
        MethodCall layout = (MethodCall) calls.get(0);
        assertEquals("onLayoutEvent", layout.method);
        // The reported height must be within 1 of the itemHeight of 35 passed in the creation
        // parameters.
        assertEquals(35.0, (Double) layout.<Double>argument("height"), 1.0);
        assertEquals(2, medals(view).size());
        waitFor("the medals' texts", () -> texts(view).containsAll(List.of("Gold", "Blue")));

        // m_none is expected to match no manifest entry, so only m_blue becomes a medal. The test
        // then expects one medal and a second onLayoutEvent.
        assertNull(dart.call("custom_role_platform_view_3", "setTitles", List.of(title("m_blue", "Blue"), title("m_none", "None"))));

        waitFor("the new medals' height", () -> calls.size() == 2);
        assertEquals(1, medals(view).size());
    }
}
