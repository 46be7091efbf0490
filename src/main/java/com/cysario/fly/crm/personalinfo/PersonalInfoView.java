/*
 * The screen operations the personal info presenter uses: filling the form and enabling submit,
 * showing alerts and errors, opening the issue screen after a save, and supplying Resources for
 * message strings. Calls arrive on the main thread.
 */
package com.cysario.fly.crm.personalinfo;

import android.content.res.Resources;

import com.cysario.fly.callback.ResultListener;

public interface PersonalInfoView extends ResultListener {
    void setNames(String lastName, String firstName);

    void setEmail(String email);

    void setMobile(String mobile);

    void setSubmitEnabled(boolean enabled);

    void showError(int retCode, int infoCode, Void result, String message);

    void showAlert(String title, String message);

    void openIssueList(String firstName, String lastName, String email, String mobile);

    Resources provideResources();
}
