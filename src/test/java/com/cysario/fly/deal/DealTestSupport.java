package com.cysario.fly.deal;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.member.login.model.LoginDTO;
import com.cysario.fly.session.MemberManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import stubserver.DealApi;
import stubserver.MemberApi;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the deal part's tests: the stub server, waiting for the app's requests, the visible texts. */
public final class DealTestSupport {
    private DealTestSupport() {
    }

    /**
     * Starts the stub server (once) and gives it its first data back, members and their tickets
     * too (the app's static fields are reset by TestFlyApp).
     */
    public static void startServer() throws Exception {
        StubServer.start();
        DealApi.reset();
        MemberApi.reset();
    }

    /** The app as the screen before leaves it, for screens that don't start it themselves. */
    public static void appStarted() {
        FlyApp.getInstance().init(false);
    }

    /** Runs the main looper while the app's requests (on io threads) come back. */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 2500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible text views under a view, trimmed. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        // trimmed: list items lead deal names with spaces that leave room for the location label
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) out.add(((TextView) v).getText().toString().trim());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Logs a member in through the app's own account service, as the login screen does. */
    public static void login(String account, String password) {
        Response<WebServiceCmdResponse<LoginDTO>> r = ServiceRegistry.getInstance().accountService
                .contactLogin("test-device", account, password).blockingGet();
        MemberManager.getInstance().processLoginData(r.body().getData());
    }
}
