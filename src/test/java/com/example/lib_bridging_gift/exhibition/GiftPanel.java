/*
 * Test helper that starts the app the way Flutter would, signs in with a token, waits for the gift
 * manifest and the collections to sync, opens the panel through ACTION_SEND_GIFT, and reads the
 * grid and gold from the panel's views. openPanel runs startApp, waitForSync and showPanel in that
 * order, and startServer must come first because startApp points the headers at server.baseUrl().
 * The static port is 0 until the first startServer records the port its server got, and every
 * later startServer asks for that same port.
 */
package com.example.lib_bridging_gift.exhibition;

import static com.seltarel.pinponapp.DartSide.BRIDGE;
import static com.seltarel.pinponapp.DartSide.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lib_bridging_gift.EffectsMainFestManager;
import com.example.lib_bridging_gift.ExhibitionCollectManager;
import com.example.lib_bridging_gift.R;
import com.example.lib_bridging_gift.exhibition.fragment.ExhibitionsFragment;
import com.seltarel.pinponapp.DartSide;
import com.seltarel.pinponapp.MainActivity;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;

/**
 * Drives the gift panel as a user does, with the app started as Flutter starts it against the
 * server stand-in. Each test gets a server with fresh data on the address that the library keeps
 * for the whole process.
 */
public class GiftPanel {
    /**
     * Static, so it outlives each GiftPanel and carries the first server's port into later tests.
     */
    private static int port;
    public AppServer server;
    public DartSide dart;
    public ExhibitionsActivity panel;
    public ExhibitionsFragment fragment;
    public View root;

    public AppServer startServer() throws IOException {
        server = AppServer.start(port);
        // Reads the port back from the server's base URL, so the value kept is the one the server
        // actually listens on.
        port = URI.create(server.baseUrl()).getPort();
        return server;
    }

    /**
     * Starts the app as Flutter does: headers pointing at the server, then the login.
     */
    public MainActivity startApp(String token) {
        dart = DartSide.startApp();
        dart.listen();
        dart.updateHeaders(server.baseUrl(), "");
        // The login is sent only after the headers, so its requests go to this test's server.
        dart.call(BRIDGE, "ACTION_APP_LOGIN_DONE", "{\"access_token\":\"" + token + "\"}");
        return dart.activity;
    }

    public void waitForSync() {
        waitFor("the gift manifest", () -> EffectsMainFestManager.aManager.getGiftManifest() != null);
        // Checking that the first collection is current at star_lv1 tells this server's fresh data
        // apart from data left by an earlier test.
        waitFor("this server's collections", () -> ExhibitionCollectManager.INSTANCE.getExhibitionCollectInfo() != null
                && "star_lv1".equals(ExhibitionCollectManager.INSTANCE.getExhibitionCollectInfo().arr.get(0).current));
    }

    /**
     * Opens the panel as Flutter's ACTION_SEND_GIFT does, for Alice (u42).
     */
    public void showPanel(MainActivity main, String fromType) {
        // An empty string is the bridge's reply when the call is accepted; the user, event_id e1
        // and chatType 2 given here are what the send requests later carry.
        assertEquals("", dart.call(BRIDGE, "ACTION_SEND_GIFT", "{\"type\":\"" + fromType + "\",\"api\":\"/gifts/send\","
                + "\"user_id\":\"u42\",\"user_name\":\"Alice\",\"user_sex\":\"1\",\"event_id\":\"e1\",\"chatType\":2}"));
        // Robolectric does not launch activities itself, so the intent MainActivity started is
        // taken and the panel activity is built from it and brought through setup.
        panel = Robolectric.buildActivity(ExhibitionsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        fragment = (ExhibitionsFragment) panel.getSupportFragmentManager().findFragmentByTag("ExhibitionsActivity");
        waitFor("the panel", () -> fragment.getDialog() != null && fragment.getDialog().isShowing());
        // root is read only after the dialog is showing, so the fragment's view exists by then.
        root = fragment.getView();
    }

    public void openPanel(String token, String fromType) {
        MainActivity main = startApp(token);
        waitForSync();
        showPanel(main, fromType);
        waitFor("the gift grid", () -> names(0).contains("Rose"));
    }

    /**
     * The names in the grid of a page.
     */
    public List<String> names(int page) {
        List<RecyclerView> grids = new ArrayList<>();
        collectGrids(root.findViewById(R.id.gift_viewpager), grids);
        List<String> names = new ArrayList<>();
        // A page beyond the grids found gives an empty list, and only the cells the RecyclerView
        // currently has as children are read.
        for (int i = 0; page < grids.size() && i < grids.get(page).getChildCount(); i++) {
            names.add(((TextView) grids.get(page).getChildAt(i).findViewById(R.id.gift_name)).getText().toString());
        }
        return names;
    }

    private static void collectGrids(View view, List<RecyclerView> into) {
        // The search stops at a recycler_view without looking inside it, and grids are listed in
        // depth-first child order.
        if (view.getId() == R.id.recycler_view) {
            into.add((RecyclerView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectGrids(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    public View cell(String name) {
        RecyclerView grid = root.findViewById(R.id.gift_viewpager).findViewById(R.id.recycler_view);
        // A name missing from the first page gives indexOf −1, and getChildAt(−1) returns null
        // rather than a cell.
        return grid.getChildAt(names(0).indexOf(name));
    }

    public String gold() {
        // The gold is returned as the text shown on screen, so callers compare strings such as
        // "5000".
        return ((TextView) root.findViewById(R.id.tv_gold)).getText().toString();
    }
}
