/*
 * A dialog built from intimate_info_dialog at construction. setInfo fills its five text views and
 * can be called again to change them. Confirm dismisses the dialog and then calls the listener,
 * while cancel only dismisses. The listener therefore runs once per tap on confirm, and not at all
 * when none is set.
 */
package com.cysario.fly.deal.intimatedetail.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.teldebex.e7plife.R;

/**
 * Asks the member to agree that a card's company receives the member's data: the server's
 * message and the company's name, seller, phone and e-mail; "agree" reaches the ConfirmListener.
 */
public class IntimateInfoDialog extends Dialog {
    private ConfirmListener confirmListener;

    public IntimateInfoDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.intimate_info_dialog);
        findViewById(R.id.btn_intimate_info_confirm).setOnClickListener(v -> {
            // Dismissal is started before the listener runs, so the dialog is already closing when
            // the next step begins.
            dismiss();
            if (confirmListener != null) confirmListener.onConfirm();
        });
        findViewById(R.id.btn_intimate_info_cancel).setOnClickListener(v -> dismiss());
    }

    public void setInfo(Activity activity, String message, String companyName, String sellerName, String phone, String email) {
        ((TextView) findViewById(R.id.txt_intimate_info_message)).setText(message);
        ((TextView) findViewById(R.id.txt_intimate_info_company)).setText(companyName);
        ((TextView) findViewById(R.id.txt_intimate_info_seller)).setText(sellerName);
        ((TextView) findViewById(R.id.txt_intimate_info_phone)).setText(phone);
        ((TextView) findViewById(R.id.txt_intimate_info_email)).setText(email);
    }

    /**
     * May be set at any time after construction, because the confirm handler reads the field at
     * click time.
     */
    public void setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }
}
