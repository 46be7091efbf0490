/*
 * The presenter contract for the personal info form: prefill fills in the inputs, submit checks
 * the values and sends them, and onComplete, inherited from the extended interfaces, is what the
 * fragment calls on teardown.
 */
package com.cysario.fly.crm.personalinfo;

import com.cysario.fly.callback.Runnable2;
import com.cysario.fly.mvp.BasePresenter;

public interface PersonalInfoPresenter extends BasePresenter, Runnable2 {
    void submit(String lastName, String firstName, String email, String mobile);

    void prefill(String firstName, String lastName, String email, String mobile);
}
