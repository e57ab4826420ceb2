/*
 * Starts each test's app against a freshly started local backend and tears down the screens the
 * test left open. onCreate replaces the static backend, fills in the store and the user settings,
 * runs the app's own start and then tracks every activity created. onTerminate destroys whatever
 * that tracking still holds. await is the polling helper tests use to wait on the main looper for
 * answers the backend delivers on other threads.
 */
package cn.valbevel.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.valbevel.base.http.model.LoginModel;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowInstrumentation;

import backend.BackendServer;
import unnamed.MessageStore;
import unnamed.UserSettings;

/**
 * The app as the tests start it (robolectric.properties): before the real start runs, a fresh
 * backend stand-in is started on a free loopback port from stubs/backend/seed.json, the server
 * setting points at it and user u1 is stored as signed in. When the test ends, the screens it left
 * open are destroyed, so that none of them still listens to the app's singletons in the next test.
 */
public class TestApp extends App {
    /**
     * Static so tests can reach the running server for its URL. It outlives one app instance,
     * which is why onCreate stops the previous one first.
     */
    public static BackendServer backend;
    private final List<Activity> openActivities = new ArrayList<>();

    @Override
    public void onCreate() {
        try {
            if (backend != null) {
                backend.stop();
            }
            // Port 0 asks for any free port, and the actual address comes back through url()
            // below.
            backend = BackendServer.start(0, BackendServer.readSeed(Paths.get("stubs/backend/seed.json")));
        } catch (IOException e) {
            // Wrapped so the IOException can leave onCreate, which declares no checked exceptions.
            throw new UncheckedIOException(e);
        }
        // The store, the server URL and the signed-in user are set before super.onCreate so that
        // the app's own start already finds them.
        MessageStore.getInstance().init(this);
        UserSettings.getInstance().setServerUrl(backend.url());
        UserSettings.getInstance().setLoginModel(new LoginModel("u1", "Alice", "", "13800001111"));
        super.onCreate();
        // Registered after super.onCreate, so activities created by the test from here on are
        // tracked until they are destroyed.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
                openActivities.add(activity);
            }

            public void onActivityDestroyed(Activity activity) {
                openActivities.remove(activity);
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }
        });
    }

    @Override
    public void onTerminate() {
        // Iterates a copy because each destroy calls onActivityDestroyed, which removes the
        // activity from openActivities and would otherwise break the loop.
        for (Activity activity : new ArrayList<>(openActivities)) {
            ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(activity);
        }
        super.onTerminate();
    }

    /**
     * Runs the main looper until the condition holds (the backend answers on other threads); a
     * condition that throws, as on a row not laid out yet, does not hold yet.
     */
    public static void await(BooleanSupplier condition) {
        // Example: a condition still false after 20,000 ms fails, which with the 10 ms sleep is
        // about 2,000 rounds at most.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            // Idling first runs whatever the backend threads posted to the main looper before the
            // condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            RuntimeException failure = null;
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException e) {
                // Kept only as the cause of the timeout error; the loop goes on as if the
                // condition were false.
                failure = e;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 20 s", failure);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
