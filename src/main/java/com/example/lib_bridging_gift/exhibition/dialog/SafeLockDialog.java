/*
 * Bottom-anchored confirmation dialog that shows a reason text and a checkbox, then hands the
 * checkbox state and the stored exhibition to a listener on confirm. Call setData before each
 * show: it sets the text and the exhibition and clears the box, and the confirm handler reads both
 * later.
 */
package com.example.lib_bridging_gift.exhibition.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.lib_bridging_gift.R;
import com.example.lib_bridging_gift.gifts.IExhibition;
import com.example.lib_bridging_gift.utils.ScreenUtils;

public class SafeLockDialog extends SafeDialog {

    /**
     * Stays null until setData runs, and is passed to the listener as it is.
     */
    private IExhibition exhibition;
    CheckBox safeCheckBox;

    public SafeLockDialog(Context context, OnSubmitListener onSubmitListener) {
        super(context, R.style.LightDialog);
        setContentView(R.layout.layout_safe_lock_dialog);
        safeCheckBox = findViewById(R.id.safe_lock_check);
        findViewById(R.id.safe_lock_sure).setOnClickListener(v -> {
            dismiss();
            onSubmitListener.onSubmit(safeCheckBox.isChecked(), exhibition);
        });
        // Tapping anywhere on the row flips the box, not only the box itself.
        findViewById(R.id.safe_lock_check_layout).setOnClickListener(v -> {
            safeCheckBox.setChecked(!safeCheckBox.isChecked());
        });
        findViewById(R.id.safe_lock_cancel).setOnClickListener(v -> {
            dismiss();
        });
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        // -1 is MATCH_PARENT, so the dialog spans the screen width; y lifts it 142dp above the
        // bottom edge.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.x = 0;
        lp.y = ScreenUtils.dip2px(142);
        window.setAttributes(lp);
    }

    public void setData(String reason, IExhibition exhibition) {
        this.exhibition = exhibition;
        safeCheckBox.setChecked(false);
        TextView textView = findViewById(R.id.safe_lock_title);
        textView.setText(reason);
    }


    @Override
    protected void release() {

    }

    public interface OnSubmitListener {
        void onSubmit(boolean isChecked, IExhibition exhibition);
    }
}
