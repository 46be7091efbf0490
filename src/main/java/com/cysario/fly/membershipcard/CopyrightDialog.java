/*
 * A consent dialog that shows the given text with a checkbox; its confirm button only acts once
 * the box is ticked and otherwise shows a toast. setContent must run before show(), since it
 * installs the layout and wires the checkbox and both buttons. The two listener setters may be
 * called before or after it, because the click handlers read the listener fields only at click
 * time. Confirm dismisses the dialog and then calls the confirm listener; cancel resets the
 * checkbox, calls the cancel listener, then dismisses.
 */
package com.cysario.fly.membershipcard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cysario.fly.app.utility.LogUtils;
import com.teldebex.e7plife.R;

public class CopyrightDialog extends Dialog {

    /**
     * Optional; when null, cancel only resets the checkbox and dismisses.
     */
    private View.OnClickListener cancelListener = null;
    private OnConfirmListener confirmListener;

    public interface OnConfirmListener {

        void onConfirm();
    }

    public CopyrightDialog(final Context context, int theme) {
        super(context, theme);
    }

    public void setContent(final String content) {
        setContentView(R.layout.dialog_copyright);
        ((TextView) findViewById(R.id.text)).setText(content);
        final CheckBox checkBox = (CheckBox) findViewById(R.id.check);
        final Button confirmButton = (Button) findViewById(R.id.ok);
        final Button cancelButton = (Button) findViewById(R.id.cancel);
        // Keeps the confirm button's look in step with the checkbox: the drawable selector when
        // ticked, flat grey when not. Failures are logged, not thrown.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                try {
                    if (b) {
                        confirmButton.setBackgroundResource(R.drawable.selector_home_icon);
                    } else {
                        confirmButton.setBackgroundColor(Color.parseColor("#efefef"));
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An unticked box keeps the dialog open and only shows the toast, so the
                    // confirm listener runs only after consent.
                    if (checkBox.isChecked()) {
                        dismiss();
                        if (confirmListener != null) {
                            confirmListener.onConfirm();
                        }
                    } else {
                        Toast.makeText(getContext(), R.string.dialog_copyright_need_check_toast, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Resets the consent state so the dialog starts unticked, with a grey confirm
                    // button, if it is shown again.
                    checkBox.setChecked(false);
                    confirmButton.setBackgroundColor(Color.parseColor("#efefef"));
                    if (cancelListener != null) {
                        cancelListener.onClick(v);
                    }
                    dismiss();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });
        // The checked-change listener runs only when the state changes, so the grey look for the
        // initial unticked box is set here.
        confirmButton.setBackgroundColor(Color.parseColor("#efefef"));
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
    }

    public void setConfirmListener(OnConfirmListener listener) {
        confirmListener = listener;
    }

}
