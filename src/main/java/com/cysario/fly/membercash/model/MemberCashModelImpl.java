/*
 * Implements MemberCashModel by keeping the callback passed to bindView and a reference to an
 * AsyncTask. onAttach cancels that task if one is held and not already cancelled.
 */
package com.cysario.fly.membercash.model;

import android.os.AsyncTask;

import com.cysario.fly.app.network.TypedResponseHandler;

public class MemberCashModelImpl implements MemberCashModel {

    private MemberCashCallback callback;

    private MemberCashTask task;

    private class MemberCashTask extends AsyncTask<String, Integer, TypedResponseHandler<MemberCashListDTO>> {
        @Override
        protected TypedResponseHandler<MemberCashListDTO> doInBackground(String... params) {
            throw new AbstractMethodError();
        }
    }

    private void cancelTask() {
        if (task != null && !task.isCancelled()) {
            // Passing true lets the task's thread be interrupted if it is still running.
            task.cancel(true);
        }
    }

    @Override
    public void onAttach() {
        cancelTask();
    }

    @Override
    public void bindView(MemberCashCallback view) {
        callback = view;
    }
}
