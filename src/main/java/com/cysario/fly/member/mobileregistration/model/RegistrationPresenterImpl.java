/*
 * Keeps one optional load task and aborts it only while it reports itself pending. Both cancel and
 * setListener go through cancelPending, so registering a listener also stops any outstanding load
 * first.
 */
package com.cysario.fly.member.mobileregistration.model;

public class RegistrationPresenterImpl implements RegistrationPresenter {
    private ApiAsyncTask<MemberPicData> loadTask;

    private void cancelPending() {
        if (loadTask != null && loadTask.isPending()) {
            loadTask.abort();
        }
    }

    @Override
    public void cancel() {
        cancelPending();
    }

    @Override
    public void setListener(RegistrationListener listener) {
        cancelPending();
    }
}
