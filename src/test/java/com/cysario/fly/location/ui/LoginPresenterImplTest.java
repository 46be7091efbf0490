/*
 * Checks that the presenter's external sign-up path validates its input before any request. Given
 * a malformed e-mail and an empty external id, it must report both problems in one account form
 * and never reach the view's result callback. RecordingView stands in for the screen, keeping each
 * form message and counting onResult calls.
 */
package com.cysario.fly.location.ui;

import com.cysario.fly.ModelFactory;
import com.cysario.fly.location.CityDTO;
import com.cysario.fly.member.login.LoginListener;
import com.cysario.fly.member.login.LoginView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginPresenterImplTest {

    /** The external sign-up form sends nothing while the e-mail is wrong or the external id empty, and says both. */
    @Test
    public void wrongEmailAndMissingIdAreReportedWithoutARequest() {
        RecordingView view = new RecordingView();
        LoginPresenterImpl presenter = new LoginPresenterImpl(view, ModelFactory.createRegistrationModel(), RuntimeEnvironment.getApplication());
        // The second argument is the empty external id. The first is the malformed e-mail.
        presenter.onLoginSucceeded("not-an-email", "", null, 1);
        // Both problems must arrive in a single form, not in one form per problem.
        assertEquals(1, view.forms.size());
        assertTrue(view.forms.get(0), view.forms.get(0).contains("請填寫正確E-mail"));
        assertTrue(view.forms.get(0).contains("缺乏外部帳戶ID"));
        // progress counts onResult calls, so zero means the presenter stopped at validation
        // without reporting a result.
        assertEquals(0, view.progress);
    }

    /**
     * Only showAccountForm and onResult record anything. Every other callback does nothing, and
     * getSavedAccount returns an empty string, so no saved account affects the presenter.
     */
    private static class RecordingView implements LoginView {
        final List<String> forms = new ArrayList<>();
        int progress;

        @Override public void showAccountForm(String title, String message, String button) { forms.add(message); }
        @Override public void showCityList(List<CityDTO> cityList) { }
        @Override public void showErrorMessage(String message) { }
        @Override public void showLoginError() { }
        @Override public void showRegisterScreen() { }
        @Override public void setLoginListener(LoginListener listener) { }
        @Override public void showLoginScreen() { }
        @Override public String getSavedAccount() { return ""; }
        @Override public void onResult(String message, boolean cancelable) { progress++; }
        @Override public void onCancel() { }
    }
}
