/*
 * Collects a title, content and button settings, then builds a new AlertDialog on each show.
 * Buttons are created with no listener. Once the dialog is showing, their views get click
 * listeners that pass this builder to the DialogButtonListener, which may call dismiss. isShowing
 * and dismiss act on the dialog shown last.
 */
package com.cysario.fly.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

/**
 * A dialog with a title, a list or a view of its own, and up to two buttons whose listeners decide
 * whether it closes (a wrong entry keeps it open).
 */
public class AlertDialogBuilder {

    /**
     * Receives the builder so the handler can dismiss it or leave it open.
     */
    public interface DialogButtonListener {
        void onClick(AlertDialogBuilder dialog);
    }

    private final Context context;
    private AlertDialog dialog;
    /**
     * False unless set, so by default a tap outside does not close the dialog.
     */
    private boolean canceledOnTouchOutside;
    private String title;
    private View customView;
    private ListAdapter listAdapter;
    private AdapterView.OnItemClickListener itemClickListener;
    private String positiveText;
    private String negativeText;
    private DialogButtonListener positiveListener;
    private DialogButtonListener negativeListener;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    public void setCustomView(View view) {
        this.customView = view;
    }

    public void setListAdapter(ListAdapter adapter, AdapterView.OnItemClickListener listener) {
        this.listAdapter = adapter;
        this.itemClickListener = listener;
    }

    public void setPositiveButton(String text, DialogButtonListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
    }

    public void setNegativeButton(String text, DialogButtonListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        View content = customView;
        // A custom view wins; the list is built only when none is set, and a new ListView is made
        // on every show.
        if (content == null && listAdapter != null) {
            ListView list = new ListView(context);
            list.setAdapter(listAdapter);
            list.setOnItemClickListener(itemClickListener);
            content = list;
        }
        // A view can have only one parent, so one still attached to an earlier dialog is detached
        // before reuse.
        if (content != null && content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(content);
        // With a null listener the button still closes the dialog on click; bind below replaces
        // that where a listener is given.
        if (positiveText != null) builder.setPositiveButton(positiveText, null);
        if (negativeText != null) builder.setNegativeButton(negativeText, null);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        // Bound after show, when the button views exist; a view OnClickListener replaces the
        // dialog's own close on click, so the dialog stays open unless the listener dismisses it.
        bind(DialogInterface.BUTTON_POSITIVE, positiveListener);
        bind(DialogInterface.BUTTON_NEGATIVE, negativeListener);
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    private void bind(int which, final DialogButtonListener listener) {
        View button = dialog.getButton(which);
        // A missing button or listener keeps the default behaviour, which closes the dialog on
        // click.
        if (button == null || listener == null) return;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(AlertDialogBuilder.this);
            }
        });
    }
}
