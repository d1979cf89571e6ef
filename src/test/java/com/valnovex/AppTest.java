package com.valnovex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.valnovex.Singleton.SingletonData;
import com.valnovex.activities.SplashActivity;
import com.valnovex.auth.LoginActivity;
import com.valnovex.sync.FetchData;
import com.valnovex.util.PrefsUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * Shared set-up of the job tests: a fresh stand-in server on loopback for each test, the app's API base pointed at
 * it, and the app's singletons dropped afterwards, so each test starts as a new install.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String EMAIL = "demo@example.com";
    protected static final String PASSWORD = "123456";

    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("api.base.url", server.baseUrl());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        drop(PrefsUtil.class, "instance");
        drop(SingletonData.class, "instance");
        drop(FirebaseDatabase.class, "instance");
        drop(FirebaseRemoteConfig.class, "instance");
        drop(FetchData.class, "requestQueue");
    }

    private static void drop(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper, 100 ms of app time at a step, until the supplier gives a value (20 s at most). */
    protected static <T> T waitFor(Supplier<T> until) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            T value = until.get();
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The next activity the given one started, once it has started one. */
    protected static Intent nextStarted(Activity activity) throws InterruptedException {
        return waitFor(() -> shadowOf(activity).getNextStartedActivity());
    }

    /** Logs the demo user in through LoginActivity, as a user does; returns the started splash intent. */
    protected static Intent logIn() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.auth_login_email)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.auth_login_password)).setText(PASSWORD);
        login.findViewById(R.id.auth_login_submit_layout).performClick();
        Intent next = nextStarted(login);
        if (!next.getComponent().getClassName().equals(SplashActivity.class.getName()))
            throw new AssertionError("login did not restart the app: " + next);
        return next;
    }

    /** The texts a view tree shows, one a line. */
    protected static String texts(View view) {
        return texts(view, new StringBuilder()).toString();
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }
}
