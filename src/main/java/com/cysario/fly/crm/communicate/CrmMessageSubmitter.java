/*
 * Contract for submitting a message with an optional image URI.
 */
package com.cysario.fly.crm.communicate;

import android.net.Uri;

import com.cysario.fly.callback.Runnable2;

public interface CrmMessageSubmitter extends Runnable2 {
    void submitMessage(String message, Uri imageUri);
}
