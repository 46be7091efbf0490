package com.teldebex.e7plife;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysario.fly.deal.DealsActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.time.Duration;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: Robolectric is the host. Starts the stub server, launches the manifest's
 * LAUNCHER activity (or -Dstart.activity=CLASS with -Dstart.extras=k=v;k2=enum:CLASS.CONSTANT and -Dstart.data=URI),
 * lets the main looper and the app's background work finish, runs each service the app started (as a
 * device does), follows each screen the app starts next, and for each screen prints its visible texts
 * (its dialogs' too) and writes a PNG under target/screens/.
 * Run: mvn -B -q test -Dtest=StartApp [-Dstart.activity=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DealsActivityTest.PlayServicesPresent.class) // a device with Play services, as the app's users have
public class StartApp {
    @Test
    public void start() throws Exception {
        StubServer.start();
        String name = System.getProperty("start.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        }
        for (String kv : System.getProperty("start.extras", "").split(";")) {
            String v = kv.substring(kv.indexOf('=') + 1);
            // k=enum:CLASS.CONSTANT puts that enum constant, as the app's callers put a channel
            if (v.startsWith("enum:")) intent.putExtra(kv.substring(0, kv.indexOf('=')), (Serializable) Enum.valueOf(
                    (Class) Class.forName(v.substring(5, v.lastIndexOf('.'))), v.substring(v.lastIndexOf('.') + 1)));
            else if (kv.contains("=")) intent.putExtra(kv.substring(0, kv.indexOf('=')), v);
        }
        if (!System.getProperty("start.data", "").isEmpty()) intent.setData(Uri.parse(System.getProperty("start.data")));
        new File("target/screens").mkdirs();
        for (int screen = 1; intent != null && screen <= Integer.getInteger("start.screens", 8); screen++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            int dialogs = ShadowDialog.getShownDialogs().size();
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            settle();
            for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; settle()) {
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                        .create().startCommand(0, 1);
            }
            Activity a = c.get();
            View root = a.getWindow().getDecorView();
            System.out.println("== screen " + screen + ": " + cls.getName() + (a.isFinishing() ? " (finishing)" : ""));
            printTexts(root);
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(b);
                root.draw(canvas);
                // the dialogs this screen shows, over it in the middle as on a device
                for (Dialog d : ShadowDialog.getShownDialogs().subList(dialogs, ShadowDialog.getShownDialogs().size())) {
                    if (!d.isShowing()) continue;
                    View w = d.getWindow().getDecorView();
                    printTexts(w);
                    canvas.save();
                    canvas.translate((b.getWidth() - w.getWidth()) / 2f, (b.getHeight() - w.getHeight()) / 2f);
                    w.draw(canvas);
                    canvas.restore();
                }
                try (FileOutputStream o = new FileOutputStream("target/screens/" + screen + "-" + cls.getSimpleName() + ".png")) {
                    b.compress(Bitmap.CompressFormat.PNG, 100, o);
                }
            }
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    /** Runs the main looper, its clock going on, while the app's background work (network, timers) has its time. */
    private static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + Long.getLong("start.wait", 4000);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
