package com.valnovex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valnovex.Singleton.SingletonData;
import com.valnovex.activities.MainActivity;
import com.valnovex.activities.OrdersActivity;
import com.valnovex.activities.SplashActivity;
import com.valnovex.auth.LoginActivity;
import com.valnovex.common.Constants;
import com.valnovex.sync.FetchData;
import com.valnovex.util.PrefsUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.TimeZone;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/**
 * Shared set-up of the job tests: a fresh stand-in server on loopback for each test, the app's API base pointed at
 * it, and the app's singletons dropped afterwards, so each test starts as a new install; a device time zone a test
 * sets (for a rule that reads the clock) is put back afterwards. Then the steps the job tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String EMAIL = "demo@example.com";
    protected static final String PASSWORD = "123456";

    protected BackendServer server;
    private TimeZone zone;

    @Before
    public void startServer() throws Exception {
        // Saved before any subclass @Before runs, because JUnit runs the superclass's first. So
        // this is the zone from before a test switched to UTC, and stopServer restores it last.
        zone = TimeZone.getDefault();
        // A new server for each test, so edits made through data() never reach the next test.
        server = BackendServer.start(0);
        // Set before any screen is built, so the app's requests from this test go to this test's
        // server.
        System.setProperty("api.base.url", server.baseUrl());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // The cached instances are nulled after the server stops. The next test then builds new
        // ones instead of reusing this test's.
        drop(PrefsUtil.class, "instance");
        drop(SingletonData.class, "instance");
        drop(FirebaseDatabase.class, "instance");
        drop(FirebaseRemoteConfig.class, "instance");
        // The request queue is dropped too, so a queue built during this test is not reused by the
        // next one.
        drop(FetchData.class, "requestQueue");
        TimeZone.setDefault(zone);
    }

    /**
     * The null receiver works only because the field is static. A misspelt name throws
     * NoSuchFieldException and fails the teardown.
     */
    private static void drop(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** A list of the stand-in server's data set, which a test edits to fix the state it needs. */
    protected JsonArray data(String key) throws Exception {
        // Gson's getAsJsonArray returns the member itself, not a copy, so edits to the result
        // change the server's own data.
        Field field = BackendServer.class.getDeclaredField("data");
        field.setAccessible(true);
        return ((JsonObject) field.get(server)).getAsJsonArray(key);
    }

    protected JsonObject data(String key, String id) throws Exception {
        // A linear scan: with duplicate ids the first one wins, and a missing id fails the test
        // naming the key and id.
        for (JsonElement item : data(key))
            if (item.getAsJsonObject().get("id").getAsString().equals(id))
                return item.getAsJsonObject();
        throw new AssertionError(key + " " + id);
    }

    /** Opens the restaurant all day every day in the server's data, so its status is the same at any hour. */
    protected void openAllDay(String restaurantId) throws Exception {
        // Every entry of workHoursNew gets the same hours, so the weekday the test runs on makes
        // no difference.
        for (JsonElement day : data("restaurants", restaurantId).getAsJsonArray("workHoursNew")) {
            day.getAsJsonObject().addProperty("openingTime", "2000-01-01 00:00:00");
            day.getAsJsonObject().addProperty("closingTime", "2000-01-01 23:59:59");
        }
    }

    /** Runs the main looper, 100 ms of app time at a step, until the supplier gives a value (20 s at most). */
    protected static <T> T waitFor(Supplier<T> until) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            T value = until.get();
            // A Boolean supplier waits for TRUE, and any other type waits for non-null. The value
            // is returned, so a caller can wait for a view or intent and take it in one step.
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            // idleFor advances the looper's clock so delayed posts run. The real sleep gives work
            // off the main looper, such as the server's replies, time to arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The next activity the given one started, once it has started one. */
    protected static Intent nextStarted(Activity activity) throws InterruptedException {
        // getNextStartedActivity removes the intent it returns, so each start is seen once. A
        // second wait for the same start times out.
        return waitFor(() -> shadowOf(activity).getNextStartedActivity());
    }

    /** The next activity the given one started, checked to be of the given class. */
    protected static Intent started(Activity from, Class<?> expected) throws InterruptedException {
        Intent next = nextStarted(from);
        // An intent with no component fails here with a NullPointerException.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup() runs create, start and resume and makes the window visible, so views can be
        // found and clicked. A null intent gets Robolectric's default one.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Logs the demo user in through LoginActivity, as a user does; returns the started splash intent. */
    protected static Intent logIn() throws InterruptedException {
        // Login ends by starting the splash screen, and the returned intent carries what login
        // handed on.
        return started(submitLogin(EMAIL, PASSWORD), SplashActivity.class);
    }

    protected static LoginActivity submitLogin(String email, String password) {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.auth_login_email, email);
        type(login, R.id.auth_login_password, password);
        tap(login, R.id.auth_login_submit_layout);
        return login;
    }

    /**
     * The app from the splash screen (with the intent login restarted it with, or null: as a new guest) to home, once
     * home has the server's settings and shows the restaurant list.
     */
    protected static ActivityController<MainActivity> home(Intent splashIntent) throws InterruptedException {
        // MainActivity is built with the intent the splash started, so home receives whatever the
        // splash passed on.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                nextStarted(launch(SplashActivity.class, splashIntent))).setup();
        // Both conditions must hold: support_number in the preferences marks the server's settings
        // as stored, and loaded() checks the list. Constants.sharedPreferences is read only inside
        // the wait, after the splash has run.
        waitFor(() -> Constants.sharedPreferences.contains("support_number") && loaded(main.get()));
        return main;
    }

    /** The restaurant list has loaded and is laid out. */
    protected static boolean loaded(Activity activity) {
        View progress = activity.findViewById(R.id.progress);
        // A missing progress view counts as not loaded, so the wait goes on instead of failing.
        return progress != null && progress.getVisibility() == View.GONE && settled(activity.findViewById(R.id.recyclerView));
    }

    /** The list shows its data: no change waits for a layout. */
    protected static boolean settled(RecyclerView list) {
        return !list.isLayoutRequested() && !list.hasPendingAdapterUpdates();
    }

    protected static RecyclerView orderList(OrdersActivity orders) {
        return ((SuperRecyclerView) orders.findViewById(R.id.recyclerView)).getRecyclerView();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the view with the id and runs what the tap posted. */
    protected static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps the shown text, through the nearest view that takes taps, and lets a frame pass. */
    protected static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // Walks up from the text to the first ancestor with a click listener. If the text is not
        // shown, find returns null and this throws, and the same happens if no ancestor takes
        // clicks.
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
        // idleFor rather than idle, so posts delayed by up to 100 ms run as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The first shown text view of the tree with just that text. */
    protected static View find(View view, String text) {
        // Depth-first with children in order. Hidden views and partial matches are skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    protected static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The showing dialog whose texts hold the given text, once one shows. */
    protected static AlertDialog dialogShowing(String text) throws InterruptedException {
        return waitFor(() -> {
            AlertDialog dialog = latestDialog();
            // Only the latest dialog is checked, so an older one still showing is not found. The
            // text may be any part of the dialog's texts.
            return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text) ? dialog : null;
        });
    }

    protected static String message(AlertDialog dialog) {
        // With no dialog this gives an empty message, so an assertion compares values instead of
        // throwing.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Taps a dialog button; the dialog hands the tap on through the main looper. */
    protected static void press(AlertDialog dialog, int button) {
        // A dialog without the given button returns null here, and the click throws.
        dialog.getButton(button).performClick();
        idle();
    }

    /** The texts a view tree shows, one a line. */
    protected static String texts(View view) {
        return texts(view, new StringBuilder()).toString();
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // INVISIBLE and GONE both cut off the whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE)
            return out;
        // Empty texts add no line. Each text ends in a newline, which row() relies on to match
        // whole lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }
}
