/*
 * Builds a popup dialog whose body is a custom view, a message or a list driven by a
 * SelectableListAdapter, with an optional title and up to two buttons. The setters store values
 * and flags and return the dialog for chaining, because the views exist only after onCreate has
 * inflated the layout. onCreate then attaches the stored adapter and listeners, removes the unused
 * content and applies texts and visibility from the stored state. Only the title and message
 * setters also update the views later; changes to the adapter, buttons or custom view made after
 * onCreate alter stored state but not the views.
 */
package com.cysario.fly.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teldebex.e7plife.R;

/**
 * 自訂的彈出式dialog, 又名pop小視窗, 用在彈出式list
 * 1. 支持有無title
 * 2. 支持有無底部按鈕
 */

public class PopDialog extends Dialog{

    public interface OnButtonClickListener {
        void onButtonClick(PopDialog popDialog);
    }

    private TextView titleView;
    private LinearLayout buttonGroup;
    private Button confirmButton;
    private Button cancelButton;
    private LinearLayout contentLayout;
    private TextView messageView;
    private View topDivider;
    private View bottomDivider;
    private ListView listView;
    private Context context;

    /**
     * Raw type, so setItems here passes a String[] to whatever adapter was set; an existing
     * adapter must therefore take String[] items.
     */
    private SelectableListAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;

    private OnButtonClickListener confirmListener;
    private OnButtonClickListener cancelListener;
    private String title;
    private String message;
    /**
     * An empty or null text keeps the button label from the layout, because applyTexts skips those
     * values.
     */
    private String cancelText = "";
    private String confirmText = "";
    private Integer titleColor;

    /**
     * Flags set by the setters and read once in onCreate: hasMessage chooses between message and
     * list, and the others decide which title, button and divider views are shown.
     */
    private boolean hasTitle = false;
    private boolean hasMessage = false;
    private boolean hasCancel = false;
    private boolean hasConfirm = false;

    private View customView = null;

    private void applyTexts() {
        if (title != null) {
            if (titleColor != null) {
                titleView.setTextColor(titleColor);
            }
            titleView.setText(title);
        }

        if (message != null) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }

        if (cancelText != null && !cancelText.equals("")) {
            cancelButton.setText(cancelText);
        }

        if (confirmText != null && !confirmText.equals("")) {
            confirmButton.setText(confirmText);
        }
    }

    private void applyVisibility() {
        if (hasTitle) {
            titleView.setVisibility(View.VISIBLE);
            topDivider.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
            topDivider.setVisibility(View.GONE);
        }

        if (hasCancel) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        if (hasConfirm) {
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
        }

        // The button bar and bottom divider are only hidden here and are never shown again,
        // because this runs only from onCreate.
        if (!hasCancel && !hasConfirm) {
            bottomDivider.setVisibility(View.GONE);
            buttonGroup.setVisibility(View.GONE);
        }
    }

    public PopDialog setCancelButton(String text, OnButtonClickListener listener) {
        cancelText = text;
        cancelListener = listener;
        hasCancel = true;

        return this;
    }

    public PopDialog setConfirmButton(String text, OnButtonClickListener listener) {
        confirmText = text;
        confirmListener = listener;
        hasConfirm = true;

        return this;
    }

    public PopDialog setCustomView(View view) {
        customView = view;

        return this;
    }

    /**
     * The adapter and listener are attached to the ListView in onCreate, so this must be called
     * before the dialog is first shown.
     */
    public PopDialog setAdapter(final SelectableListAdapter adapter, final AdapterView.OnItemClickListener listener) {
        this.adapter = adapter;
        itemClickListener = listener;

        return this;
    }

    /**
     * Before onCreate, messageView is null and only the field and flag are stored. The flag must
     * be set before onCreate for the message to replace the list.
     */
    public PopDialog setMessageText(String text) {
        message = text;
        hasMessage = true;

        if (messageView != null) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(text);
        }

        return this;
    }

    /**
     * Without an adapter, this creates a StringListAdapter from the stored context. Otherwise it
     * reuses the existing adapter, updating its items and selection and invalidating it so an
     * attached list rebinds.
     */
    public PopDialog setItems(final String[] items, int selectedPosition, final AdapterView.OnItemClickListener listener) {
        if(adapter == null) {
            adapter = new StringListAdapter(context, items, selectedPosition);
            adapter.notifyDataSetInvalidated();
        }
        else{
            adapter.setItems(items);
            adapter.setSelectedPosition(selectedPosition);
            adapter.notifyDataSetInvalidated();
        }
        itemClickListener = listener;
        return this;
    }

    /**
     * Before onCreate, only the field and flag are stored, and applyTexts and applyVisibility
     * apply them later. After onCreate, the title view and top divider are updated at once.
     */
    public PopDialog setTitleText(String text) {
        title = text;
        hasTitle = true;

        if (titleView != null) {
            titleView.setText(text);
            titleView.setVisibility(View.VISIBLE);
            topDivider.setVisibility(View.VISIBLE);
        }

        return this;
    }

    /**
     * Shared by both buttons; it dispatches on the view id and returns without action when the
     * matching listener is null. It does not dismiss the dialog, so a listener has to do that
     * itself.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int id = view.getId();
            OnButtonClickListener target = null;
            switch (id) {
                case R.id.btn_cancel:
                    if (cancelListener == null) {
                        return;
                    }
                    target = cancelListener;
                    break;
                case R.id.btn_confirm:

                    if (confirmListener == null) {
                        return;
                    }
                    target = confirmListener;
                    break;

                default:
                    return;
            }

            target.onButtonClick(PopDialog.this);
        }
    };

    /**
     * Applies the kpop_theme style; the context is kept for setTitle(int) and for creating the
     * default StringListAdapter.
     */
    public PopDialog(Context ctx) {
        super(ctx, R.style.kpop_theme);
        context = ctx;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which the platform enforces by
        // throwing.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.widget_ksingleline_pop_dialog);

        titleView = (TextView) this.findViewById(R.id.tv_custom_dialog_title);
        buttonGroup = (LinearLayout) this.findViewById(R.id.ll_dialog_button_group);
        confirmButton = (Button) this.findViewById(R.id.btn_confirm);
        cancelButton = (Button) this.findViewById(R.id.btn_cancel);

        confirmButton.setOnClickListener(buttonClickListener);
        cancelButton.setOnClickListener(buttonClickListener);

        topDivider = this.findViewById(R.id.dialog_top_line);
        bottomDivider = this.findViewById(R.id.dialog_bottom_line);

        contentLayout = (LinearLayout) this.findViewById(R.id.ll_dialog_content);

        messageView = (TextView) this.findViewById(R.id.tvMessage);
        listView = (ListView) this.findViewById(R.id.lv_data_list);

        if (adapter != null) {
            listView.setAdapter(adapter);
        }
        if (itemClickListener != null) {
            listView.setOnItemClickListener(itemClickListener);
        }
        // A custom view replaces all content, including the message and list. Without one,
        // hasMessage removes the list; otherwise the message view is removed.
        if (customView != null) {
            contentLayout.removeAllViews();
            contentLayout.addView(customView);
        } else {
            if (hasMessage) {
                contentLayout.removeView(listView);
            } else {
                contentLayout.removeView(messageView);
            }
        }

        // Both steps read only fields that the setters filled before this point.
        applyTexts();
        applyVisibility();
    }

    @Override
    public void setTitle(int resId) {
        // The resource is resolved with the stored context and then follows the CharSequence path
        // below.
        setTitle(context.getText(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Routes the platform title calls into the dialog's own title view; a null title throws on
        // toString.
        setTitleText(title.toString());
    }

    @Override
    public void show() {
        super.show();
    }
}
