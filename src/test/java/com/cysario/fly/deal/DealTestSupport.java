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

import java.lang.reflect.Field;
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
     * Starts the stub server (once), gives it its first data back and forgets what earlier tests
     * left in static fields: FlyApp's once-per-process init flag (its config and toasts belong to
     * the app object of the test that ran init) and MemberManager's member.
     */
    public static void startServer() throws Exception {
        StubServer.start();
        DealApi.reset();
        MemberApi.reset();
        setStatic(FlyApp.class, "initialized", false);
        setStatic(MemberManager.class, "instance", null);
    }

    /** The app as the screen before leaves it for screens that don't start it themselves. */
    public static void appStarted() {
        FlyApp.getInstance().init(false);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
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

    /** The texts of the visible text views under a view. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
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
