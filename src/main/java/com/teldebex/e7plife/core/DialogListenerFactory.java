package com.teldebex.e7plife.core;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Button listeners for the older screens' error dialogs: the one from create(activity) closes the
 * dialog and the screen that could not load.
 */
public class DialogListenerFactory {

    public static DialogInterface.OnClickListener create(final Activity activity) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        };
    }
}
