package com.cysario.fly.membershipcard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.member.login.model.LoginDTO;
import com.cysario.fly.session.MemberManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import stubserver.CardApi;
import stubserver.MemberApi;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the cards part's tests: the stub server, waiting for the app's requests, the visible texts. */
public final class CardTestSupport {
    private CardTestSupport() {
    }

    /** Starts the stub server (once) and gives it its first data back. */
    public static void startServer() throws Exception {
        StubServer.start();
        MemberApi.reset();
        CardApi.reset();
    }

    /** Runs the main looper (and its clock) while the app's requests come back. */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(40);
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

    /** The colour at the middle of the picture an image view holds, or 0 when it holds no picture. */
    public static int middleColour(ImageView v) {
        if (!(v.getDrawable() instanceof BitmapDrawable)) return 0;
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** A finger taps the middle of the view. */
    public static void tap(Activity activity, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger pulls the list down from its top, as a user asks for a reload. */
    public static void pullDown(Activity activity, View list) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f, y = at[1] + 10;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + i * 40, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + 400, 0));
    }

    /** Logs a member in through the app's own account service, as the login screen does. */
    public static void login(String account, String password) {
        Response<WebServiceCmdResponse<LoginDTO>> r = ServiceRegistry.getInstance().accountService
                .contactLogin("test-device", account, password).blockingGet();
        MemberManager.getInstance().processLoginData(r.body().getData());
    }
}
