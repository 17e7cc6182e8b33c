/*
 * Checks that a gift page opened while no server answers, and so left on its empty view, loads its
 * gifts once the server is back, the headers are synced again and the empty view is tapped.
 */
package com.example.lib_bridging_gift.exhibition.fragment;

import static com.seltarel.pinponapp.DartSide.waitFor;

import android.view.View;

import com.example.lib_bridging_gift.R;
import com.example.lib_bridging_gift.exhibition.GiftPanel;
import com.seltarel.pinponapp.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExhibitionItemFragmentTest {
    private final GiftPanel giftPanel = new GiftPanel();

    @After
    public void stopServer() {
        giftPanel.server.stop();
    }

    @Test
    public void aPageOpenedBeforeTheGiftsArrivedLoadsThemWhenTapped() throws Exception {
        // Starting the server and stopping it at once means the panel opens with no server
        // answering. The page therefore falls back to its empty result.
        giftPanel.startServer().stop();
        MainActivity main = giftPanel.startApp("token-rich");
        giftPanel.showPanel(main, "FROM_GAME");
        View empty = giftPanel.root.findViewById(R.id.gift_viewpager).findViewById(R.id.gift_empty_result);
        waitFor("the empty page", () -> empty.getVisibility() == View.VISIBLE);

        giftPanel.startServer();
        giftPanel.dart.updateHeaders(giftPanel.server.baseUrl(), "");
        // The tap comes only after the sync, so the page's reload finds the gifts.
        giftPanel.waitForSync();
        empty.performClick();

        waitFor("the page's gifts", () -> giftPanel.names(0).contains("Rose"));
    }
}
