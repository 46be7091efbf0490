package com.cysario.fly.app;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.session.MemberManager;

import org.robolectric.Shadows;

import java.lang.reflect.Field;

/**
 * The app as every test starts it: Robolectric makes a new application object for each test, but static fields
 * live on in the one test JVM. FlyApp's once-per-process init flag, MemberManager's member and ServiceRegistry's
 * services (whose cookie jars keep the first test's preferences) are forgotten first,
 * so each test starts like a fresh process (robolectric.properties names this class). Google's advertising-id
 * service is not on this device: binding to it fails at once, as on a phone without Play services (Robolectric
 * would accept the binding and never connect, and the Facebook SDK's install report would hold a pool thread forever).
 */
public class TestFlyApp extends FlyApp {
    @Override
    public void onCreate() {
        try {
            setStatic(FlyApp.class, "initialized", false);
            setStatic(MemberManager.class, "instance", null);
            setStatic(ServiceRegistry.class, "instance", null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Shadows.shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }

    private static void setStatic(Class<?> c, String name, Object value) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
