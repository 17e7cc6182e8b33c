/*
 * Robolectric tests that open the gift panel through GiftPanel against a fresh AppServer for each
 * test, act on cells and dialogs as a user would, and check three things: the request bodies the
 * server recorded, the events DartSide received from the panel, and the grid, gold and toasts on
 * screen. startServer has to run before openPanel, because the app is pointed at the server's
 * address during opening. openPanel then copies GiftPanel's dart, panel and root into this class's
 * fields so the helpers below can read them. Results that arrive asynchronously are polled with
 * waitFor rather than asserted at once.
 */
package com.example.lib_bridging_gift.exhibition;

import static com.seltarel.pinponapp.DartSide.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.example.lib_bridging_gift.EffectsManager;
import com.example.lib_bridging_gift.R;
import com.example.lib_bridging_gift.exhibition.dialog.SafeLockDialog;
import com.example.lib_bridging_gift.exhibition.dialog.SendGiftsHintDialog;
import com.example.lib_bridging_gift.gifts.model.GiftEvent;
import com.example.lib_bridging_gift.gifts.model.GiftManifest;
import com.seltarel.pinponapp.DartSide;
import com.youth.banner.Banner;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ExhibitionsPanelTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own GiftPanel
     * while the static port inside it is shared.
     */
    private final GiftPanel giftPanel = new GiftPanel();
    private AppServer server;
    private DartSide dart;
    private ExhibitionsActivity panel;
    private View root;

    @Before
    public void startServer() throws Exception {
        // giftPanel keeps the same server in its own field, which is the one stopServer stops.
        server = giftPanel.startServer();
    }

    @After
    public void stopServer() {
        giftPanel.server.stop();
    }

    /**
     * Calling it a second time in one test starts the app again and replaces dart, panel and root,
     * so views read before then belong to the earlier panel.
     */
    private void openPanel(String token, String fromType) {
        giftPanel.openPanel(token, fromType);
        dart = giftPanel.dart;
        panel = giftPanel.panel;
        root = giftPanel.root;
    }

    private View cell(String name) {
        return giftPanel.cell(name);
    }

    private String gold() {
        return giftPanel.gold();
    }

    /**
     * Parses the body of every /gifts/send request in the order server.requests() returns them, so
     * in the safe-lock test index 0 is the refused attempt and index 1 the resend.
     */
    private List<JSONObject> purchases() throws Exception {
        List<JSONObject> purchases = new ArrayList<>();
        for (AppServer.Request request : server.requests()) {
            if (request.path.equals("/gifts/send")) {
                purchases.add(new JSONObject(request.body));
            }
        }
        return purchases;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> sendCallback() {
        // Returns null until an ACTION_SEND_GIFT_CALLBACK event exists, which lets waitFor poll
        // it; the values sit two maps deep, under payload and then params.
        Map<String, Object> event = dart.event("ACTION_SEND_GIFT_CALLBACK");
        return event == null ? null : (Map<String, Object>) ((Map<String, Object>) event.get("payload")).get("params");
    }

    @Test
    public void thePanelShowsAPagePerEnabledCategoryTheStoredGiftsAndTheGold() {
        openPanel("token-rich", "FROM_GAME");

        assertEquals("Send to Alice", ((TextView) root.findViewById(R.id.gift_title)).getText().toString());
        assertEquals(2, ((ViewPager2) root.findViewById(R.id.gift_viewpager)).getAdapter().getItemCount());
        // The first page is asserted at once because openPanel already waited for Rose; the second
        // page and the gold are polled, since they may fill in after the first grid is drawn.
        assertEquals(List.of("Rose", "Car", "Crown", "Star"), giftPanel.names(0));
        waitFor("the second page", () -> giftPanel.names(1).contains("Balloon"));
        waitFor("the gold", () -> "5000".equals(gold()));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void aSimplifiedChineseUserSeesTheSimplifiedTags() {
        openPanel("token-rich", "FROM_GAME");

        assertEquals("热门", ((TextView) cell("Rose").findViewById(R.id.tag1)).getText().toString());
    }

    @Test
    public void aTapSendsTheGiftTellsFlutterAndUpdatesTheGold() throws Exception {
        openPanel("token-rich", "FROM_GAME");
        // Waiting for 5000 first makes the later 4990 check measure only this send: one Rose costs
        // 10, so 5000 − 10 = 4990.
        waitFor("the gold", () -> "5000".equals(gold()));

        cell("Rose").performClick();

        waitFor("the send callback", () -> sendCallback() != null);
        JSONObject body = purchases().get(0);
        assertEquals("rose", body.getString("type"));
        assertEquals("u42", body.getString("peer"));
        assertEquals("e1", body.getString("post_id"));
        // post_id e1 and chatType 2 are the event_id and chatType that showPanel passed in
        // ACTION_SEND_GIFT, and open_lock 0 marks a send that is not unlocking.
        assertEquals(2, body.getInt("chatType"));
        assertEquals("gift", body.getString("main_type"));
        assertEquals(0, body.getInt("open_lock"));
        assertFalse(body.has("send_count"));
        assertEquals("rose", sendCallback().get("gift_type"));
        assertEquals("u42", sendCallback().get("peer_id"));
        // The int literals box to Integer, so these assertions pass only while the event map holds
        // Integer values, not Long or Double.
        assertEquals(1, sendCallback().get("count"));
        assertEquals(10, sendCallback().get("popular"));
        waitFor("the new gold", () -> "4990".equals(gold()));
    }

    @Test
    public void aSafeLockAnswerOpensTheSafeLockDialogWhoseConfirmResendsUnlocked() throws Exception {
        // The server's data for token-locked answers the first send with the safe-lock refusal
        // instead of a purchase.
        openPanel("token-locked", "FROM_GAME");

        cell("Rose").performClick();

        waitFor("the safe-lock dialog", () -> ShadowDialog.getLatestDialog() instanceof SafeLockDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Your safe lock is on. Unlock it to send gifts.",
                ((TextView) dialog.findViewById(R.id.safe_lock_title)).getText().toString());
        // No callback may reach Flutter while the refused send is waiting on the dialog.
        assertNull(sendCallback());

        dialog.findViewById(R.id.safe_lock_sure).performClick();

        waitFor("the send callback", () -> sendCallback() != null);
        // Index 1 is the resend triggered by the confirm button, carrying open_lock 1; index 0 was
        // the refused attempt.
        assertEquals(1, purchases().get(1).getInt("open_lock"));
        waitFor("the new gold", () -> "4990".equals(gold()));
    }

    @Test
    public void anotherFailureShowsTheServersMessage() {
        openPanel("token-poor", "FROM_GAME");

        cell("Car").performClick();

        // The toast text is the server's own failure message, and no callback is sent for the
        // failed purchase.
        waitFor("the toast", () -> "Not enough gold".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(sendCallback());
    }

    @Test
    public void aGiftThatNeedsConfirmingShowsItsAwardFirstAndOnlyInRooms() throws Exception {
        openPanel("token-rich", "FROM_GAME");

        cell("Crown").performClick();

        waitFor("the award dialog", () -> ShadowDialog.getLatestDialog() instanceof SendGiftsHintDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Sending a Crown also gives:", ((TextView) dialog.findViewById(R.id.gift_award_txt)).getText().toString());
        assertEquals("Crown frame", ((TextView) dialog.findViewById(R.id.award_name)).getText().toString());
        // Nothing has been sent yet, because a gift that needs confirming only sends once the
        // award dialog's confirm button is pressed.
        assertTrue(purchases().isEmpty());

        dialog.findViewById(R.id.gift_award_confirm).performClick();

        waitFor("the send callback", () -> sendCallback() != null);
        assertEquals("crown", purchases().get(0).getString("type"));
        assertFalse(dialog.isShowing());

        // Reopening from FROM_CHAT starts the app and the panel again; there the same Crown is
        // refused, and the expected text comes from panel.getString so the check holds in any
        // locale.
        openPanel("token-rich", "FROM_CHAT");
        cell("Crown").performClick();
        waitFor("the refusal", () -> panel.getString(R.string.str_gift_send_tips_room).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aLongPressOffersTheQuickCountsAndATapSendsThatCount() throws Exception {
        openPanel("token-rich", "FROM_GAME");
        waitFor("the gold", () -> "5000".equals(gold()));

        cell("Rose").performLongClick();

        // The quick-count strip is looked up inside the pager, and tv_send_2 is the option
        // labelled x10.
        View counts = root.findViewById(R.id.gift_viewpager).findViewById(R.id.ll_send_layout);
        assertEquals(View.VISIBLE, counts.getVisibility());
        TextView ten = counts.findViewById(R.id.tv_send_2);
        assertEquals("x10", ten.getText().toString());

        ten.performClick();

        waitFor("the send callback", () -> sendCallback() != null);
        JSONObject body = purchases().get(0);
        assertEquals("rose", body.getString("type"));
        assertEquals(10, body.getInt("send_count"));
        assertEquals(10, sendCallback().get("count"));
        // Ten Roses at 10 each cost 100, so 5000 − 100 = 4900.
        waitFor("the new gold", () -> "4900".equals(gold()));
    }

    @Test
    public void aCollectedGiftsLevelCanBeSwitchedAndTheGridShowsIt() throws Exception {
        openPanel("token-rich", "FROM_GAME");

        cell("Star").performLongClick();

        waitFor("the level strip", () -> root.findViewById(R.id.gift_level_container).getVisibility() == View.VISIBLE);
        assertEquals("LV.2", ((TextView) root.findViewById(R.id.gift_level)).getText().toString());
        root.findViewById(R.id.gift_level_change).performClick();
        View collections = root.findViewById(R.id.gift_collect_viewpager);
        assertEquals(View.VISIBLE, collections.getVisibility());
        waitFor("the collection page", () -> collections.findViewById(R.id.banner_collect) != null
                && collections.findViewById(R.id.banner_collect).getWidth() > 0);
        Banner<?, ?> banner = collections.findViewById(R.id.banner_collect);
        TextView use = collections.findViewById(R.id.tv_confirm);

        // Moving the banner to its second item selects the other level, and the confirm button's
        // text becomes Use once that level can be put into use.
        banner.setCurrentItem(1, true);
        waitFor("the level to use", () -> "Use".equals(use.getText().toString()));
        use.performClick();

        waitFor("the grid with the level in use", () -> giftPanel.names(0).contains("Star II"));
        // contains compares whole names, so "Star II" does not count as "Star"; the old level's
        // cell must be gone from the grid.
        assertFalse(giftPanel.names(0).contains("Star"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.gift_viewpager).getVisibility());
        // findFirst().get() throws if no /gift/upgrade/set request was recorded, which fails the
        // test at this line.
        AppServer.Request set = server.requests().stream().filter(r -> r.path.equals("/gift/upgrade/set")).findFirst().get();
        assertEquals("star_lv2", new JSONObject(set.body).getString("gift_type"));
    }

    @Test
    public void aTabUpdateWithFewerPagesWhileALaterPageIsOpenKeepsThePanelWorking() {
        openPanel("token-rich", "FROM_GAME");
        ViewPager2 pager = root.findViewById(R.id.gift_viewpager);
        pager.setCurrentItem(1, false);
        waitFor("the second page", () -> giftPanel.names(1).contains("Balloon"));
        // props is the second tab item from the list EffectsManager returns; disabling it and
        // posting GiftTabUpdate while page 1 is open should leave the pager with a single working
        // page.
        GiftManifest.GiftManifestCatTypeItem props = EffectsManager.queryGiftTabList().get(1);

        props.enabled = false;
        EventBus.getDefault().post(new GiftEvent.GiftTabUpdate());
        pager.setCurrentItem(0, true);
        waitFor("the one page left", () -> pager.getAdapter().getItemCount() == 1 && giftPanel.names(0).contains("Rose"));
        // Reached only if the wait succeeds; it sets the flag back on the same item object that
        // was changed above.
        props.enabled = true;
    }

    @Test
    public void closingThePanelTellsFlutter() {
        openPanel("token-rich", "FROM_GAME");
        // Cancelling the panel's dialog should finish the activity and send
        // ACTION_ROOM_SEND_GIFT_DISMISS to Flutter.
        giftPanel.fragment.getDialog().cancel();

        waitFor("the panel to close", () -> panel.isFinishing());
        assertTrue(dart.event("ACTION_ROOM_SEND_GIFT_DISMISS") != null);
    }
}
