/*
 * Hosts the gift panel: it adds an ExhibitionsFragment headlessly, passing it the intent extras,
 * and closes itself when the fragment posts a show-case event with action 2 or 3. It subscribes on
 * RxToolKit under a key unique to this instance, and removes that subscription in finish() and
 * again in onDestroy(). finish() also tells React Native that the panel was dismissed. React
 * Native starts the activity through startActivityFromRN.
 */
package com.example.lib_bridging_gift.exhibition;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.example.lib_bridging_gift.ExhibitionsConstant;
import com.example.lib_bridging_gift.exhibition.event.ExhibitionsEvent;
import com.example.lib_bridging_gift.exhibition.fragment.ExhibitionsFragment;
import com.example.lib_bridging_gift.unifiedbridge.union.UnifiedBridge;
import com.example.lib_bridging_gift.utils.RxToolKit;
import com.example.lib_bridging_gift.utils.TransportHelper;
import com.example.lib_bridging_gift.utils.log.PLog;

public class ExhibitionsActivity extends SafeActivity {

    private final static String TAG = "ExhibitionsActivity";
    private final static String DIALOG_TAG = "ExhibitionsActivity";

    private ExhibitionsFragment giftDialogFragment;
    private String mActivityKey;

    public ExhibitionsActivity() {
        super();
        // Adding the instance hash keeps each activity's subscription separate, so UnRegister
        // removes only this instance's listener.
        mActivityKey = TAG + this.hashCode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initListener();

        FragmentManager manager = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager may already hold the fragment
        // under this tag; reusing it avoids adding a second panel.
        giftDialogFragment = (ExhibitionsFragment) manager.findFragmentByTag(DIALOG_TAG);
        if (giftDialogFragment == null) {
            giftDialogFragment = new ExhibitionsFragment();
        }
        giftDialogFragment.setArguments(getIntent().getExtras());
        if (!isFinishing() && giftDialogFragment != null && !giftDialogFragment.isAdded()) {
            // commitAllowingStateLoss avoids an IllegalStateException when the state has already
            // been saved, at the cost of possibly losing this add.
            manager.beginTransaction().add(giftDialogFragment, DIALOG_TAG).commitAllowingStateLoss();
        }

    }

    private void initListener() {
        initDialogListener();
    }

    private void initDialogListener() {
        RxToolKit.Build(mActivityKey,ExhibitionsEvent.ExhibitionsShowCaseEvent.class)
                .action(data -> {
                    // The event may arrive on another thread, so the action is handled on the UI
                    // thread, where finish() must run.
                    runOnUiThreadSafely(() -> {
                        int action = data.getAction();
                        switch (action){
                            case 2:
                            case 3:
                                finish();
                                break;
                        }
                    });
                }).register();
    }

    @Override
    public void finish() {
        super.finish();
        PLog.i(TAG, "finish()");
        // Unregistering here stops further events as soon as closing starts; the repeat call in
        // onDestroy covers a destroy that does not go through finish().
        RxToolKit.UnRegister(mActivityKey);
        UnifiedBridge.Api().SendCommendIntoRN("ACTION_ROOM_SEND_GIFT_DISMISS");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PLog.i(TAG, "onDestroy()");
        RxToolKit.UnRegister(mActivityKey);
    }

    public static void startActivityFromRN(Context context, ExhibitionRNLaunch launchData) {
        Intent intent = new Intent(context, ExhibitionsActivity.class);
        intent.putExtra(ExhibitionsConstant.FROM_TYPE, launchData.type);
        // The launch object does not travel in the intent; it is stored under "LAUNCH_DATA" for
        // the receiving side to read, and only FROM_TYPE is an extra.
        TransportHelper.putTransportable(ExhibitionsConstant.LAUNCH_DATA, launchData);
        context.startActivity(intent);
    }
}
