/*
 * Base background task that produces a T from no input; subclasses must override doInBackground,
 * which here throws AbstractMethodError.
 */
package com.cysario.fly.app.network;

import android.os.AsyncTask;

public class AbstractRequestTask<T> extends AsyncTask<Void, Void, T> {

    public boolean isReady() {
        throw null;
    }

    public void onFinished() {
        throw null;
    }

    @Override
    protected T doInBackground(Void... params) {
        throw new AbstractMethodError();
    }
}
