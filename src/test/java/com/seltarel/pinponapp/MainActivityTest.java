/*
 * Robolectric tests for the main activity, started through DartSide. DartSide builds and sets up
 * the activity and then reaches its engine as the Dart side would, by calling channel methods and
 * creating platform views. One test checks what the start registers on the engine and hands to the
 * library. The others call the store and back-to-desktop plugin channels and inspect the intent
 * started or the activity's state.
 */
package com.seltarel.pinponapp;

import static com.seltarel.pinponapp.DartSide.BRIDGE;
import static com.seltarel.pinponapp.DartSide.EVENTS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.lib_bridging_gift.EffectsMainFestManager;
import com.example.lib_bridging_gift.utils.Environment;
import com.example.lib_bridging_gift.utils.toolkit.ToastToolKit;
import com.seltarel.pinponapp.flutter.flutterview.MyPlugin;
import com.seltarel.pinponapp.plugins.BackDesktopPlugin;
import com.seltarel.pinponapp.plugins.GoogleMLSegmentPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private DartSide dart;

    @Before
    public void start() {
        // Each test starts its own activity and engine through DartSide.
        dart = DartSide.startApp();
        activity = dart.activity;
    }

    @Test
    public void theStartSetsUpTheLibraryAndRegistersThePluginsAndChannels() {
        FlutterEngine engine = activity.getFlutterEngine();
        assertTrue(engine.getPlugins().has(GooglePlayPlugin.class));
        assertTrue(engine.getPlugins().has(BackDesktopPlugin.class));
        assertTrue(engine.getPlugins().has(GoogleMLSegmentPlugin.class));
        assertTrue(engine.getPlugins().has(MyPlugin.class));
        assertTrue(engine.getDartExecutor().hasPlatformHandler(BRIDGE));
        assertTrue(engine.getDartExecutor().hasPlatformHandler(EVENTS));
        assertTrue(engine.getDartExecutor().hasPlatformHandler(GooglePlayPlugin.CHANNEL));
        assertTrue(engine.getDartExecutor().hasPlatformHandler(BackDesktopPlugin.CHANNEL));
        // Creating a view of this type through the platform views channel returns a view only if a
        // factory for the type was registered.
        assertNotNull(dart.createView("plugins.flutter.io/custom_gift_platform_view", 7, null));

        // The start hands the activity itself to the library's Environment and toast helper, and
        // it sets up the gift manifest holder.
        assertEquals(activity, Environment.GetAppContext());
        assertEquals(activity, ToastToolKit.application);
        assertNotNull(EffectsMainFestManager.aManager.mGiftsManifestHolder);
    }

    @Test
    public void enterGoogleOpensTheStorePageOfAPackage() {
        // The call answers true and starts a VIEW intent for the package's market details page.
        // The intent is aimed at the store app's package and flagged as a new task.
        assertEquals(true, dart.call(GooglePlayPlugin.CHANNEL, "entergoogle", Map.of("packageName", "com.example.game")));

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example.game", intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // An empty package name still answers true but starts nothing.
        assertEquals(true, dart.call(GooglePlayPlugin.CHANNEL, "entergoogle", Map.of("packageName", "")));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Any other method on this channel is answered as not implemented.
        assertEquals(DartSide.NOT_IMPLEMENTED, dart.call(GooglePlayPlugin.CHANNEL, "other", null));
    }

    @Test
    public void theBackDesktopCallSendsTheAppToTheBackground() {
        assertEquals(true, dart.call(BackDesktopPlugin.CHANNEL, "backDesktop", null));

        // The call moves the task to the back without finishing the activity.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertTrue(!activity.isFinishing());
    }
}
