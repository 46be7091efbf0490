package com.cysario.fly.app;

import com.cysario.fly.session.MemberManager;

import java.lang.reflect.Field;

/**
 * The app as every test starts it: Robolectric makes a new application object for each test, but static fields
 * live on in the one test JVM. FlyApp's once-per-process init flag and MemberManager's member are forgotten first,
 * so each test starts like a fresh process (robolectric.properties names this class).
 */
public class TestFlyApp extends FlyApp {
    @Override
    public void onCreate() {
        try {
            setStatic(FlyApp.class, "initialized", false);
            setStatic(MemberManager.class, "instance", null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static void setStatic(Class<?> c, String name, Object value) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
