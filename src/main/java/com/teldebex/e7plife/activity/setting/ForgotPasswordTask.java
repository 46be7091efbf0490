/*
 * Sends one forgot-password request and shows the outcome in an alert dialog. execute starts the
 * request on the io scheduler and keeps its Disposable so that cancel can stop it. The answer is
 * handled on the main thread, and show drops it if the activity is finishing or a Fragment owner
 * is no longer added.
 */
package com.teldebex.e7plife.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.fragment.app.Fragment;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * Asks the server to mail a password-reset link to an account's e-mail, then tells the user on the
 * given activity. The owner (the page that started it) must still be showing for the answer to
 * appear.
 */
public class ForgotPasswordTask {
    private final Object owner;
    private final Activity activity;
    private final String email;
    /**
     * Null until execute runs; cancel uses it to tell whether there is anything to stop.
     */
    private Disposable request;

    public ForgotPasswordTask(Object owner, Activity activity, String email) {
        this.owner = owner;
        this.activity = activity;
        this.email = email;
    }

    public void execute() {
        request = ServiceRegistry.getInstance().accountService.forgotPassword(email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebApiCmdResponse>>() {
                    @Override
                    public void onSuccess(Response<WebApiCmdResponse> response) {
                        WebApiCmdResponse body = response.body();
                        if (body == null) {
                            show(response.message());
                        } else {
                            // An answer that is not OK shows the server's own message instead of
                            // the sent notice.
                            show(body.isResponseOK() ? "重設密碼信已寄至 " + email : body.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        show(e.getMessage());
                    }
                });
    }

    /**
     * Returns true only when a running request was disposed; mayInterrupt is not read. After
     * dispose neither callback runs, so no dialog appears.
     */
    public boolean cancel(boolean mayInterrupt) {
        if (request == null || request.isDisposed()) {
            return false;
        }
        request.dispose();
        return true;
    }

    private void show(String message) {
        // When the activity is finishing or a fragment owner is detached, no dialog is built, so a
        // late reply is dropped.
        if (activity.isFinishing() || (owner instanceof Fragment && !((Fragment) owner).isAdded())) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
