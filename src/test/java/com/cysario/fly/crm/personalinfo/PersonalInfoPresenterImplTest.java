package com.cysario.fly.crm.personalinfo;

import android.content.res.Resources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.MemberApi;

import static com.cysario.fly.deal.DealTestSupport.login;
import static com.cysario.fly.home.HomeTestSupport.settle;
import static com.cysario.fly.home.HomeTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The contact form a member fills in before a first customer-service issue. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoPresenterImplTest {
    private final List<String> calls = new ArrayList<>();
    private PersonalInfoPresenterImpl presenter;

    @Before
    public void setUp() throws Exception {
        startServer();
        login("amy@example.com", "abc12345");
        presenter = new PersonalInfoPresenterImpl(new PersonalInfoView() {
            public void setNames(String lastName, String firstName) { calls.add("last=" + lastName + " first=" + firstName); }
            public void setEmail(String email) { }
            public void setMobile(String mobile) { }
            public void setSubmitEnabled(boolean enabled) { }
            public void showError(int retCode, int infoCode, Void result, String message) { calls.add("error " + message); }
            public void showAlert(String title, String message) { calls.add("alert " + message); }
            public void openIssueList(String firstName, String lastName, String email, String mobile) { calls.add("issue"); }
            public Resources provideResources() { return RuntimeEnvironment.getApplication().getResources(); }
            public void onResult(String message, boolean cancelable) { }
            public void onCancel() { }
        });
    }

    /** The member's names go into the fields they belong to. */
    @Test
    public void prefillPutsEachNameInItsField() {
        presenter.prefill("Amy", "Lin", "amy@example.com", "0912345678");
        assertEquals("last=Lin first=Amy", calls.get(0));
    }

    /** A missing name or e-mail, or a mobile not 09 + eight digits, is refused before anything is sent. */
    @Test
    public void refusesIncompleteOrMalformedInput() throws Exception {
        presenter.submit("", "Amy", "amy@example.com", "");
        presenter.submit("Lin", "Amy", "", "");
        presenter.submit("Lin", "Amy", "amy@example.com", "12345");
        settle();
        assertEquals(3, calls.size());
        assertTrue(calls.toString(), calls.stream().allMatch(c -> c.startsWith("alert ")));
        assertEquals("Amy", MemberApi.member("amy@example.com").get("FirstName").getAsString());
    }

    /** Valid details are kept by the server and the issue form follows. */
    @Test
    public void savesValidDetails() throws Exception {
        presenter.submit("Chen", "Ann", "ann@example.com", "0987654321");
        settle();
        assertEquals("issue", calls.get(calls.size() - 1));
        assertEquals("Chen", MemberApi.member("amy@example.com").get("LastName").getAsString());
    }

    /** The page goes while the update is in flight (its view ends the presenter): nothing calls back into it. */
    @Test
    public void leftPageGetsNoCallback() throws Exception {
        presenter.submit("Chen", "Ann", "ann@example.com", "0987654321");
        presenter.onComplete();
        settle();
        assertEquals("[]", calls.toString());
    }
}
