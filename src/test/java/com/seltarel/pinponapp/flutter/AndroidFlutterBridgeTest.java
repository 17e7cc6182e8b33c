/*
 * Robolectric tests for the Flutter bridge, run against one local app server shared by the whole
 * class. Each test starts a new activity through DartSide and listens on the event channel. Most
 * then send a header update naming the server, after which the app fetches the gift, head
 * decoration and medal manifests, downloads their resources into disk caches and sends the gift
 * list to Flutter. The tests poll with waitFor, which advances the main looper in step with real
 * time. They then check the server's request log, cache lengths, manifest state, events, toasts
 * and log lines.
 */
package com.seltarel.pinponapp.flutter;

import static com.seltarel.pinponapp.DartSide.BRIDGE;
import static com.seltarel.pinponapp.DartSide.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.util.Log;

import com.example.lib_bridging_gift.ApiManager;
import com.example.lib_bridging_gift.EffectsMainFestManager;
import com.example.lib_bridging_gift.EffectsManager;
import com.example.lib_bridging_gift.EffectsFactory;
import com.example.lib_bridging_gift.ExhibitionCollectManager;
import com.example.lib_bridging_gift.exhibition.event.CurrencyOwnedBean;
import com.example.lib_bridging_gift.gifts.GiftsManifestHolder;
import com.example.lib_bridging_gift.gifts.model.GiftManifestItem;
import com.example.lib_bridging_gift.utils.cache.DiskLruCacheManager;
import com.example.lib_bridging_gift.utils.toolkit.GsonTurnToolKit;
import com.example.lib_bridging_gift.utils.transport.ApiFailedException;
import com.example.lib_bridging_gift.utils.transport.LanguageUtils;
import com.example.lib_bridging_gift.utils.transport.RequestTask;
import com.example.lib_bridging_gift.view.event.CustomGiftAnimPayload;
import com.seltarel.pinponapp.DartSide;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class AndroidFlutterBridgeTest {
    private static AppServer server;
    private DartSide dart;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started once for the class and its request log grows across tests. Tests
        // therefore compare counts taken from a mark, not totals.
        server = AppServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startApp() {
        dart = DartSide.startApp();
        // Listening first means every event the app sends during the test lands in dart.events.
        dart.listen();
    }

    private void updateHeaders() {
        // The header JSON gains an extra X-Client member. The bridge must answer the update with
        // an empty string.
        assertEquals("", dart.updateHeaders(server.baseUrl(), ",\"X-Client\":\"pinpon-test\""));
    }

    /**
     * Length of a URL's entry in a named disk cache, which is 0 once the entry is gone.
     */
    private static long cached(String cache, String url) {
        return DiskLruCacheManager.aCache.getLengthFromCacheByUrl(cache, url);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void headerUpdateSyncsTheManifestsAndSendsTheGiftsToFlutter() {
        updateHeaders();

        waitFor("the gift list on the event channel", () -> dart.event("ACTION_APP_SUPPORT_GIFTS") != null);
        // The event's payload carries params.datas, the list of gifts sent to Flutter.
        Map<String, Object> payload = (Map<String, Object>) dart.event("ACTION_APP_SUPPORT_GIFTS").get("payload");
        List<Map<String, Object>> gifts = (List<Map<String, Object>>) ((Map<String, Object>) payload.get("params")).get("datas");
        assertEquals("rose", gifts.get(0).get("type"));
        // Image URLs are built on the host given in the header update.
        assertEquals(server.baseUrl() + "/gift/rose/icon.png", gifts.get(0).get("gift_image"));

        String base = server.baseUrl();
        // Each kind of resource lands in its own disk cache: gift frames, video and ring images in
        // Gift, head decoration frames in HeadDecor and medal frames in MEDAL_EFFECT_CACHE.
        waitFor("the resources in the disk caches", () -> cached("Gift", base + "/gift/rose/f1.png") > 0
                && cached("Gift", base + "/gift/car/anim.mp4") > 0
                && cached("HeadDecor", base + "/head/box_intro_p0.png") > 0
                && cached("MEDAL_EFFECT_CACHE", base + "/medal/m_gold_1.png") > 0
                && cached("Gift", base + "/gift/rose/ring_girl.png") > 0 && cached("Gift", base + "/gift/rose/ring_man.png") > 0);
        assertNotNull(EffectsMainFestManager.aManager.getGiftManifest());
        assertNotNull(EffectsMainFestManager.FindHeadDecorManiFestItem("box_intro"));
        assertNotNull(EffectsMainFestManager.FindMedalEffectManiFestItem("m_gold"));
        waitFor("the collection info", () -> ExhibitionCollectManager.INSTANCE.getExhibitionCollectInfo() != null);
        // The collection info maps the Flutter-side gift name to its gift type.
        assertEquals("rose", ExhibitionCollectManager.INSTANCE.getGiftMapType("flutter_rose"));

        for (AppServer.Request request : server.requests()) {
            // API, gift upgrade and avatar box requests must all carry the X-Client header from
            // the update. Resource downloads are not checked.
            if (request.path.startsWith("/api/") || request.path.startsWith("/gift/upgrade") || request.path.startsWith("/avatar_box")) {
                assertEquals(request.path, "pinpon-test", request.header("X-Client"));
            }
        }
    }

    @Test
    public void loginAddsTheTokenToLaterRequests() {
        updateHeaders();
        // Login passes the access token as JSON and is answered with an empty string.
        assertEquals("", dart.call(BRIDGE, "ACTION_APP_LOGIN_DONE", "{\"access_token\":\"token-rich\"}"));
        // Marks the log, so only requests made after login are checked.
        int before = server.requests().size();

        AtomicReference<CurrencyOwnedBean> owned = new AtomicReference<>();
        ApiManager.getCurrencyOwned((bean, error) -> owned.set(bean));
        waitFor("the balance", () -> owned.get() != null);

        // With this token the server reports a gold balance of 5000.
        assertEquals(5000, owned.get().gold);
        for (AppServer.Request request : server.requests().subList(before, server.requests().size())) {
            if (request.path.equals("/api/currency/owned")) {
                assertEquals("token-rich", request.header("Pinpon-Auth"));
                assertEquals("pinpon-test", request.header("X-Client"));
            }
        }
    }

    @Test
    public void theStoredGiftListGoesToFlutterOnRequestAfterARestart() {
        updateHeaders();
        waitFor("the first gift list", () -> dart.event("ACTION_APP_SUPPORT_GIFTS") != null);
        // Waits for the first gift check to end, so its requests are all counted before the
        // restart.
        waitFor("the gift check to end", () -> !EffectsManager.INSTANCE.getGiftsEffectsManager().isChecking());
        int requests = server.requests().size();

        // A new activity starts while the gift list saved by the first run stays stored.
        dart = DartSide.startApp();
        dart.listen();
        assertEquals("", dart.call(BRIDGE, "ACTION_GET_APP_SUPPORT_GIFTS", null));

        waitFor("the stored gift list", () -> dart.event("ACTION_APP_SUPPORT_GIFTS") != null);
        for (AppServer.Request request : server.requests().subList(requests, server.requests().size())) {
            // The list must come from storage, so no gift manifest request may follow the restart.
            assertFalse(request.path, request.path.startsWith("/api/gift/res_list"));
        }
    }

    private long resourceRequests() {
        // Counts resource downloads: anything under /gift/ except the upgrade API, plus head and
        // medal files. && binds tighter than ||, so the upgrade exclusion applies only to /gift/
        // paths.
        return server.requests().stream().filter(r -> r.path.startsWith("/gift/") && !r.path.startsWith("/gift/upgrade")
                || r.path.startsWith("/head/") || r.path.startsWith("/medal/")).count();
    }

    private long requestsTo(String path) {
        return server.requests().stream().filter(r -> r.path.startsWith(path)).count();
    }

    /**
     * Lets the looper and the workers run on for a while.
     */
    private static void runFor(long millis) {
        // Used where the test must show that nothing more happens, since there is then no
        // condition to wait for.
        long end = System.currentTimeMillis() + millis;
        waitFor("time to pass", () -> System.currentTimeMillis() > end);
    }

    @Test
    public void aManifestOfTheStoredRevIsVerifiedNotDownloadedAgain() {
        updateHeaders();
        String base = server.baseUrl();
        waitFor("the resources", () -> cached("Gift", base + "/gift/balloon/f1.png") > 0
                && cached("HeadDecor", base + "/head/box_loop_r1.png") > 0 && cached("MEDAL_EFFECT_CACHE", base + "/medal/m_blue_0.png") > 0);
        // A pause so downloads still in flight are counted before the mark is taken.
        runFor(1000);
        long giftManifests = requestsTo("/api/gift/res_list");
        long resources = resourceRequests();

        updateHeaders();

        // The second update must fetch the manifest list again. After a further pause no resource
        // may have been downloaded again, and the stored version stays 1.
        waitFor("the manifests again", () -> requestsTo("/api/gift/res_list") > giftManifests);
        runFor(1500);
        assertEquals(resources, resourceRequests());
        assertEquals(1, EffectsMainFestManager.aManager.getGiftManifestVersion());
    }

    @Test
    public void aFailedRefreshLeavesTheStoredManifests() throws Exception {
        updateHeaders();
        waitFor("the manifests", () -> EffectsMainFestManager.aManager.getGiftManifest() != null
                && EffectsMainFestManager.FindHeadDecorManiFestItem("box_intro") != null);
        // Starting and stopping a server gives an address where nothing answers, so requests to it
        // fail.
        AppServer gone = AppServer.start(0);
        gone.stop();

        assertEquals("", dart.updateHeaders(gone.baseUrl(), ""));
        runFor(2000);

        // The failed refresh keeps the version, the first gift and the head decoration item from
        // the first sync.
        assertEquals(1, EffectsMainFestManager.aManager.getGiftManifestVersion());
        assertEquals("rose", EffectsMainFestManager.aManager.getGiftManifest().gifts.get(0).gift_type);
        assertNotNull(EffectsMainFestManager.FindHeadDecorManiFestItem("box_intro"));
    }

    @Test
    public void aServerFailureAndATransportErrorReachTheCaller() throws Exception {
        updateHeaders();
        AtomicReference<Exception> failure = new AtomicReference<>();
        ApiManager.getCurrencyOwned((bean, error) -> failure.set(error));
        waitFor("the failure", () -> failure.get() != null);
        // An answer that carries an error code comes back as ApiFailedException, holding the
        // server's code and message.
        assertEquals(AppServer.NOT_LOGGED_IN, ((ApiFailedException) failure.get()).getCode());
        assertEquals("Please log in", failure.get().getMessage());

        AppServer gone = AppServer.start(0);
        gone.stop();
        dart.updateHeaders(gone.baseUrl(), "");
        AtomicReference<Exception> error = new AtomicReference<>();
        ApiManager.getCurrencyOwned((bean, e) -> error.set(e));
        waitFor("the error", () -> error.get() != null);
        // A transport failure comes back as another exception type, carrying the library's generic
        // failure message.
        assertFalse(error.get() instanceof ApiFailedException);
        assertEquals(LanguageUtils.getFailedMsg(), error.get().getMessage());
    }

    @Test
    public void aGiftPointWithoutALocationAPriceOrARemainingFrameIsStillHandled() {
        updateHeaders();
        String base = server.baseUrl();
        waitFor("the video", () -> cached("Gift", base + "/gift/car/anim.mp4") > 0);
        // A manifest item whose point has no location and no price, with animations that only name
        // a remote video already in the cache.
        GiftManifestItem odd = GsonTurnToolKit.turn("{\"gift_type\":\"odd\",\"animate\":{\"svgaCount\":2,\"point\":[{"
                + "\"anim\":{\"useVAP\":true,\"vapAnim\":{\"remote\":\"car/anim.mp4\"}},"
                + "\"remainAnim\":{\"useVAP\":true,\"vapAnim\":{\"remote\":\"car/anim.mp4\"}}}]}}", GiftManifestItem.class);

        // Without a location the point resolves to null instead of throwing.
        assertNull(EffectsFactory.GetPointByGiftAnimPoint("GIFT_FROM_TYPE_VOICE", new PointF(), new PointF(),
                odd.animate, new CustomGiftAnimPayload(), odd.animate.point.get(0)));

        List<String> missing = new ArrayList<>();
        // Verification with index -1 passes and reports no missing resource, since the named video
        // was cached above.
        assertTrue(EffectsMainFestManager.aManager.mGiftsManifestHolder.verifyManifestItem(-1, odd, new GiftsManifestHolder.GiftVerifyItemResult() {
            public void verifySuccess() {
            }

            public void verifyFailed() {
            }

            public void verifyResFailed(String resourceErrorUrl) {
                missing.add(resourceErrorUrl);
            }
        }));
        assertEquals(List.of(), missing);

        GiftManifestItem crown = EffectsManager.getGiftManifestItem("crown");
        List<GiftManifestItem.GiftManifestItemPrice> prices = new ArrayList<>(crown.price);
        // With its price list emptied the crown costs 0. The list is put back afterwards because
        // the item comes from the shared manager.
        crown.price.clear();
        assertEquals(0, EffectsManager.GetGiftDimCost("crown"));
        crown.price.addAll(prices);
    }

    @Test
    public void aGetPayloadIsSentUrlEncoded() {
        updateHeaders();
        AtomicReference<String> answer = new AtomicReference<>();
        // A GET request whose payload value holds a space, an ampersand and an equals sign.
        RequestTask.create().isGet(true).request("/api/echo").withGetPayload(Map.of("q", "a b&c=d"))
                .action(new RequestTask.RequestTaskCallBackAdapter() {
                    @Override
                    public void onFailed(int code, String message) {
                        answer.set(message);
                    }

                    @Override
                    public void onError(Exception exception) {
                        answer.set(String.valueOf(exception));
                    }
                }).build().execute();

        waitFor("the answer", () -> answer.get() != null);
        AppServer.Request echo = server.requests().stream().filter(r -> r.path.startsWith("/api/echo")).findFirst().get();
        // Each of those characters must be percent-encoded so the query stays one parameter.
        assertEquals("q=a%20b%26c%3Dd", URI.create(echo.path).getRawQuery());
    }

    @Test
    public void anUnknownMethodIsAnsweredAndToasted() {
        // An unknown method is still answered with an empty string, and a toast with this fixed
        // text is shown.
        assertEquals("", dart.call(BRIDGE, "ACTION_NOT_THERE", null));
        waitFor("the toast", () -> "未添加".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSendGiftCallWithoutJsonIsStillAnswered() {
        // A non-JSON argument, the integer 42, is answered with an empty string and shows no
        // toast.
        assertEquals("", dart.call(BRIDGE, "ACTION_SEND_GIFT", 42));
        assertNull(ShadowToast.getLatestToast());
    }

    private static List<ShadowLog.LogItem> bridgeDebugLines() {
        // Debug lines whose tag ends with the bridge's class name.
        return ShadowLog.getLogs().stream().filter(item -> item.type == Log.DEBUG
                && item.tag.endsWith("AndroidFlutterBridge")).collect(Collectors.toList());
    }

    @Test
    public void thePartnerHostLogsTheBridgeUnderItsTagAndAnotherHostStopsItsDebugLines() {
        // A header update naming the partner log host switches the bridge's debug tag to one that
        // starts with "partner".
        dart.updateHeaders("https://logs.partner.example", "");
        // Clears the lines logged during the update, so only the next call's lines are checked.
        ShadowLog.clear();
        assertEquals("", dart.call(BRIDGE, "ACTION_EVENT_CHANNEL_DONE", null));
        List<ShadowLog.LogItem> lines = bridgeDebugLines();
        assertFalse(lines.isEmpty());
        for (ShadowLog.LogItem item : lines) {
            assertTrue(item.tag, item.tag.startsWith("partner"));
        }

        // Pointing back at the test server must stop the bridge's debug lines altogether.
        updateHeaders();
        ShadowLog.clear();
        assertEquals("", dart.call(BRIDGE, "ACTION_EVENT_CHANNEL_DONE", null));
        assertTrue(bridgeDebugLines().isEmpty());
    }
}
