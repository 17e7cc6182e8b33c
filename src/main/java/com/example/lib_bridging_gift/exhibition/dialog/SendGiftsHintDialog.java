/*
 * Asks before a gift that needs confirming is sent: shows the award the server describes
 * (GiftAwardResult: its text and each award's image, name, count and days); confirm runs the
 * listener, both buttons close the dialog.
 */
package com.example.lib_bridging_gift.exhibition.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.lib_bridging_gift.R;
import com.example.lib_bridging_gift.exhibition.event.GiftAwardResult;
import com.example.lib_bridging_gift.utils.MessageUtils;
import com.example.lib_bridging_gift.utils.PicassoUtils;

/**
 * Built from one GiftAwardResult; the confirm listener is attached after construction with
 * setOnConfirmListener.
 */
public class SendGiftsHintDialog extends SafeDialog {

    /**
     * Cleared in release, so the dialog stops referring to the caller once it leaves its window.
     */
    private OnConfirmListener mOnConfirmListener;

    public SendGiftsHintDialog(Context context, GiftAwardResult result) {
        super(context, R.style.LightDialog);
        setContentView(R.layout.layout_send_gifts_hint_dialog);
        ((TextView) findViewById(R.id.gift_award_txt)).setText(result.txt);
        LinearLayout awardList = findViewById(R.id.gift_award_list);
        // With no award data, only the text is shown.
        if (result.data != null) {
            for (GiftAwardResult.AwardData award : result.data) {
                // Each award gets one row, added in list order; rows are inflated against the list
                // for its layout params and then added by hand.
                View item = LayoutInflater.from(context).inflate(R.layout.item_gift_award, awardList, false);
                PicassoUtils.loadImage(award.image, (ImageView) item.findViewById(R.id.award_image));
                ((TextView) item.findViewById(R.id.award_name)).setText(award.name);
                ((TextView) item.findViewById(R.id.award_count)).setText(MessageUtils.getString(R.string.str_gift_award_count, award.count));
                ((TextView) item.findViewById(R.id.award_days)).setText(MessageUtils.getString(R.string.str_gift_award_days, award.day));
                awardList.addView(item);
            }
        }
        // Cancel only closes the dialog; the listener is not called.
        findViewById(R.id.gift_award_cancel).setOnClickListener(v -> dismiss());
        // The listener runs before dismiss, because release clears it when the dialog leaves its
        // window.
        findViewById(R.id.gift_award_confirm).setOnClickListener(v -> {
            if (mOnConfirmListener != null) {
                mOnConfirmListener.onConfirm();
            }
            dismiss();
        });
        // The window sits at the bottom of the screen at full width; this is applied after the
        // content is set.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * Has effect only if set before confirm is pressed; null means confirm just closes the dialog.
     */
    public void setOnConfirmListener(OnConfirmListener listener) {
        mOnConfirmListener = listener;
    }

    @Override
    protected void release() {
        mOnConfirmListener = null;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
