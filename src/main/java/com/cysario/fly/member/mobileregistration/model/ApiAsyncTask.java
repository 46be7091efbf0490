/*
 * Declares a generic task on Android's AsyncTask that takes no input and yields a String, with
 * isPending and abort hooks that RegistrationPresenterImpl calls.
 */
package com.cysario.fly.member.mobileregistration.model;

import android.os.AsyncTask;

public class ApiAsyncTask<T> extends AsyncTask<Void, Void, String> {
    public boolean isPending() {
        throw null;
    }

    public void abort() {
        throw null;
    }

    @Override
    protected String doInBackground(Void... voids) {
        throw new AbstractMethodError();
    }
}
