/*
 * Runs the app's main screen: a five-tab bottom bar that swaps fragments into one container, plus
 * startup work that loads remote settings into SingletonData and shared preferences. onCreate
 * calls loadSettings before building the layout. When SingletonData.isPaid() is true it attaches a
 * live Firebase listener on the "settings" node; otherwise it applies the firedb.json ModelSetting
 * from PrefsUtil, or fetches it. Both paths copy the same fields and compare stored version
 * strings, dropping or refetching cached JSON when they differ. The restaurantsChanged and
 * offersChanged flags carry a version change to showFragment, which then rebuilds those fragments.
 */
package com.valnovex.activities;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.onesignal.OSDeviceState;
import com.onesignal.OneSignal;
import com.valnovex.R;
import com.valnovex.Singleton.SingletonData;
import com.valnovex.common.Constants;
import com.valnovex.common.MyActivity;
import com.valnovex.fragments.CartFragment;
import com.valnovex.fragments.ChatFragment;
import com.valnovex.fragments.OffersFragment;
import com.valnovex.fragments.ProfileFragment;
import com.valnovex.fragments.RestaurantsFragment;
import com.valnovex.functions.CartFunctions;
import com.valnovex.functions.MainFunctions;
import com.valnovex.interfaces.BottomNavigationSelectListener;
import com.valnovex.interfaces.CartListener;
import com.valnovex.localnotification.AlarmReceiver;
import com.valnovex.localnotification.MyJobService;
import com.valnovex.models.OrderProductsModel;
import com.valnovex.models.settings.ModelSetting;
import com.valnovex.sync.FetchData;
import com.valnovex.sync.FetchDataBg;
import com.valnovex.util.PrefsUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MainActivity extends MyActivity implements AHBottomNavigation.OnTabSelectedListener, CartListener, BottomNavigationSelectListener {
    /**
     * Assigned in setupBottomNavigation during onCreate; the settings listener, onResume and the
     * cart badge all read it afterwards.
     */
    AHBottomNavigation bottomNavigation;
    private final String tag = MainActivity.class.getSimpleName();
    /**
     * Set when the remote data version differs from the stored one; showFragment(Offers) builds a
     * fresh OffersFragment while it is true and then clears it.
     */
    private boolean offersChanged = false;
    /**
     * True between onStart and onStop; the settings listener uses it to choose between redrawing
     * the current tab and only prefetching the restaurant list.
     */
    boolean visible = false;
    /**
     * Same role as offersChanged for the Home tab; onResume also drops the cached restaurant list
     * and reshows Home while it is set.
     */
    private boolean restaurantsChanged;
    /**
     * The Home fragment most recently passed through showFragment; the settings listener calls
     * updateHint on it.
     */
    public RestaurantsFragment restaurantsFragment;
    /**
     * Restaurant key to version string, taken from ModelSetting; checkCachedVersions compares each
     * entry with the version stored per restaurant.
     */
    private Map<String, String> restaurantsVersions;
    /**
     * Counts restaurants whose caches were refetched by this activity instance; it is never reset,
     * so checkCachedVersions refreshes at most seven per instance.
     */
    private int updatedRestaurantCount = 0;
    private AlarmReceiver alarmReceiver;

    /**
     * Pre-API-26 route for the exit reminder; a new AlarmReceiver is created on each call and
     * given the position and message.
     */
    private void startAlarm(int launchPosition, String msg) {
        alarmReceiver = new AlarmReceiver();
        alarmReceiver.setAlarm(this, launchPosition, msg);
    }

    /**
     * Posts the comparison to run 2000 ms later on a Handler bound to the calling thread's looper,
     * so it runs after onCreate has returned.
     */
    private void checkCachedVersions(Map<String, String> restaurantsVersions) {
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {

                // Entries are visited in the map's own iteration order, so which restaurants fall
                // past the cut-off depends on that order.
                for (Map.Entry<String, String> entry : restaurantsVersions.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // The map value is the version and the key is the restaurant id, matching
                    // checkRestaurantVersion(version, ResKey).
                    checkRestaurantVersion(value, key);
                    // Example: with the counter at 0, the seventh restaurant whose version differs
                    // raises it to 7, this check returns, and any remaining entries are skipped on
                    // this pass.
                    if (updatedRestaurantCount > 6) {
                        return;
                    }
                }


            }
        };

        handler.postDelayed(runnable, 2000);
    }

    /**
     * Shown by onBackPressed once only one back-stack entry is left; "yes" may schedule a
     * leave-the-app reminder and then ends the app.
     */
    private void showExitDialog() {

        new MaterialDialog.Builder(MainActivity.this)
                .title(R.string.main_dialog_exit_alert)
                .content(getString(R.string.main_dialog_exit_msg))
                .positiveText(R.string.alert_yes)
                .negativeText(R.string.alert_no)
                .typeface("29LT-Kaff-Medium.OTF", "29LT-Kaff-Light.OTF")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        // The && order matters: isFirstExitToday records today's date as a side
                        // effect, so it runs only when the current hour is inside a meal window;
                        // the date is then recorded even if notifications are disabled.
                        if (!getCurrentMealCategory().equals("") && isFirstExitToday() && SingletonData.getInstance().isNotificationsEnabled()) {
                            // Clears the open flag that onCreate set before the process goes away.
                            SingletonData.getInstance().setOpen(false);
                            // API 26 and up go through JobScheduler in scheduleJob; older versions
                            // use AlarmReceiver. Both pass position 0 with the meal-window
                            // message.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                String msg = getCurrentMealCategory();

                                scheduleJob(0, msg);
                            } else {

                                String msg = getCurrentMealCategory();
                                startAlarm(0, msg);
                            }
                        }

                        try {
                            // finishAffinity closes this task's activities, finishAndRemoveTask
                            // (API 21+) also takes the task out of recents, and killProcess then
                            // ends the process; any exception along the way is swallowed.
                            MainActivity.this.finishAffinity();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                MainActivity.this.finishAndRemoveTask();
                            android.os.Process.killProcess(android.os.Process.myPid());

                        } catch (Exception ignored) {

                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Starts a FetchData for the key with callbacks that do nothing with the result; whatever
     * FetchData does with the response internally is the only effect. The settings listener uses
     * it to prefetch the restaurant list while the screen is hidden.
     */
    private void fetchJsonFile(String cacheKey) {
        new FetchData(this, false, cacheKey, true) {
            @Override
            public void onResponse(JSONObject response, boolean success) {

            }

            @Override
            public void onError(VolleyError error) {

            }
        }.execute();

    }

    /**
     * Background fetch for one per-restaurant file; checkRestaurantVersion calls it twice per
     * restaurant, once for reviews and once for products.
     */
    private void fetchAndCacheJson(String cacheKey, String restaurantID, String version) {

        new FetchDataBg(this, false, cacheKey, true) {

            @Override
            public void onResponse(JSONObject response, boolean success) {
                try {
                    // Stores the raw response under the same key that checkRestaurantVersion
                    // removed just before the fetch.
                    PrefsUtil.getInstance(MainActivity.this)
                            .putString(cacheKey, response.toString())
                            .apply();


                    // Writes the per-restaurant version key that checkRestaurantVersion compares
                    // against, so the next check treats this restaurant as current.
                    PrefsUtil.getInstance(MainActivity.this)
                            .putString("restaurantsVersions" + restaurantID, version)
                            .apply();

                } catch (Exception e) {
                    // Failures are only printed; the cache and version keys stay as they were.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VolleyError error) {
            }
        }.execute();

    }

    /**
     * Fetches the delivery-charge file and records its version only when success is true. After a
     * failed fetch the stored version still differs from the remote one, so the next settings pass
     * fetches again.
     */
    private void fetchDeliveryCharges(String fileName, String version) {

        new FetchData(this, false, fileName, true) {
            @Override
            public void onResponse(JSONObject response, boolean success) {

                try {

                    if (success) {
                        PrefsUtil.getInstance(MainActivity.this.getApplicationContext())
                                .putString("currentDeliveryVersion", version)
                                .apply();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VolleyError error) {

            }
        }.execute();
    }

    /**
     * Used only when no ModelSetting is stored under "firedb.json": it fetches that file, parses
     * it with Gson and hands it to applySettings.
     */
    private void fetchFireDbSettings() {

        new FetchData(this, false, "firedb.json", true) {
            @Override
            public void onResponse(JSONObject response, boolean success) {

                try {

                    if (success) {

                        ModelSetting modelSetting =
                                new Gson().fromJson(response.toString(), ModelSetting.class);

                        // Runs inside the try, so a ModelSetting with missing sections stops at
                        // the first null access and only prints the stack trace.
                        applySettings(modelSetting);

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VolleyError error) {

            }
        }.execute();

    }

    /**
     * Kept as fields so onDestroy can detach the listener from the same reference it was added to.
     */
    private DatabaseReference settingRef;
    private ValueEventListener eventListener;

    /**
     * Subscribes to the "settings" node under the database root; each snapshot is copied into
     * SingletonData, preferences and caches in the same way applySettings does for a ModelSetting.
     */
    private void listenForSettings() {

        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference();

        settingRef = ref.child("settings");
        eventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                try {

                    // getValue() returns null for a missing child, and the toString that follows
                    // then throws into the outer catch, which abandons the rest of this pass and
                    // leaves all later fields at their earlier values.
                    String currentDeliveryVersion = snapshot.child("currentDeliveryVersion").getValue().toString();
                    // The delivery file is refetched when it is not cached at all, or when the
                    // stored version differs from the remote one.
                    String localDeliveryVersion = PrefsUtil.getInstance(getApplicationContext()).getString("currentDeliveryVersion", "");
                    //Delivery Cost Json
                    if (!MainFunctions.isFileCached("area-delivery-charges.json", getApplicationContext()))
                        fetchDeliveryCharges("area-delivery-charges.json", currentDeliveryVersion);
                    else if (!localDeliveryVersion.equals(currentDeliveryVersion))
                        fetchDeliveryCharges("area-delivery-charges.json", currentDeliveryVersion);


                    //Data version changed: drop the cached restaurant list and reload it
                    String currentDataVersion = snapshot.child("currentDataVersion").getValue().toString();
                    // "currentResturantVersion" is the exact preference key also used by
                    // applySettings; both must keep the same spelling.
                    String localDataVersion = PrefsUtil.getInstance(MainActivity.this).getString("currentResturantVersion", "");
                    // The cached restaurant list is read only to test whether it exists.
                    String resList = PrefsUtil.getInstance(MainActivity.this).getString("restaurants/list.json", "");


                    // Acts only when a list is cached. Example: stored "3", remote "4" and a
                    // cached list present, so the list is removed, "4" is stored and both flags
                    // are set. With no cached list the stored version is left unchanged.
                    if (!currentDataVersion.equals(localDataVersion) && !resList.equals("")) {
                        PrefsUtil.getInstance(MainActivity.this)
                                .remove("restaurants/list.json")
                                .apply();
                        PrefsUtil.getInstance(MainActivity.this)
                                .putString("currentResturantVersion", currentDataVersion)
                                .apply();
                        restaurantsChanged = true;
                        offersChanged = true;
                        // Tab 0 is Home and tab 2 is Offers, as mapped in onTabSelected; the index
                        // is compared as a string. On any other tab the flags stay set until that
                        // tab is next opened.
                        int fragmentIndex = bottomNavigation.getCurrentItem();
                        if (("" + fragmentIndex).equals("0") && visible)
                            showFragment(Constants.FRAGMENTS.Home);
                        else if (("" + fragmentIndex).equals("2") && visible) {
                            showFragment(Constants.FRAGMENTS.Offers);
                        }

                        // While hidden nothing is redrawn; the list is prefetched, and because
                        // restaurantsChanged stays true, onResume rebuilds Home later.
                        if (!visible) {
                            fetchJsonFile("restaurants/list.json");

                        }

                    }

                    // Feature switches are stored as raw strings, and their meaning is left to
                    // SingletonData's readers.
                    String featureSms = snapshot.child("FeatureSMS").getValue().toString();
                    SingletonData.getInstance().setFeatureSMS(featureSms);

                    String scheduleOrderStatus = snapshot.child("FeatureScheduleOrder").getValue().toString();
                    SingletonData.getInstance().setFeatureScheduleOrder(scheduleOrderStatus);

                    String defaultMsg = snapshot.child("notifyMessages").child("leftTheApp").getValue().toString();
                    String breakfastLeftAppMsg = snapshot.child("notifyMessages").child("breakfastLeftAppMsg").getValue().toString();
                    // Firebase returns whole numbers as Long, so these casts hold only for integer
                    // values; a decimal or string value throws ClassCastException into the outer
                    // catch.
                    long breakfastFrom = (long) snapshot.child("notifyMessages").child("breakfastFrom").getValue();
                    long breakfastTo = (long) snapshot.child("notifyMessages").child("breakfastTo").getValue();
                    String dinnerLeftAppMsg = snapshot.child("notifyMessages").child("dinnerLeftAppMsg").getValue().toString();
                    long dinnerFrom = (long) snapshot.child("notifyMessages").child("dinnerFrom").getValue();
                    long dinnerTo = (long) snapshot.child("notifyMessages").child("dinnerTo").getValue();
                    String launchLeftAppMsg = snapshot.child("notifyMessages").child("launchLeftAppMsg").getValue().toString();
                    long launchFrom = (long) snapshot.child("notifyMessages").child("launchFrom").getValue();
                    long launchTo = (long) snapshot.child("notifyMessages").child("launchTo").getValue();
                    String lastOrderMsg = snapshot.child("notifyMessages").child("itemsInTheCart").getValue().toString();

                    // Stored as a string; scheduleJob later parses it with Integer.parseInt.
                    String notifyMinLimit = snapshot.child("timeToNotifyUser").getValue().toString();

                    // scheduleJob treats "m", "h" and "d" as minutes, hours and days; any other
                    // value means seconds.
                    String notifyUnit = snapshot.child("unitTimeToNotify").getValue().toString();
                    SingletonData.getInstance().setUnitTimeToNotify(notifyUnit);

                    String supportNumber = snapshot.child("supportNumber").getValue().toString();

                    String smsNumber = snapshot.child("smsNumber").getValue().toString();

                    // Only the exact string "1" enables reminders; any other value disables them.
                    String enableNotification = snapshot.child("notifyMessages").child("enableNotification").getValue().toString();
                    if (enableNotification.equals("1")) {
                        SingletonData.getInstance().setNotificationsEnabled(true);
                    } else {
                        SingletonData.getInstance().setNotificationsEnabled(false);

                    }

                    // The wait note is read and stored only when rush hour is "1"; otherwise the
                    // previous note stays in SingletonData.
                    String rushHour = snapshot.child("rushHour").child("enable").getValue().toString();
                    if (rushHour.equals("1")) {
                        SingletonData.getInstance().setRushHour(true);
                        String note = snapshot.child("rushHour").child("Deliver-Note").getValue().toString();
                        SingletonData.getInstance().setWaitMessage(note);
                    } else {
                        SingletonData.getInstance().setRushHour(false);
                    }

                    // commit writes synchronously to the shared preferences behind Constants.
                    Constants.preferencesEditor.putString("support_number", supportNumber);
                    Constants.preferencesEditor.putString("Sms_Number", smsNumber);
                    Constants.preferencesEditor.commit();

                    SingletonData.getInstance().setDefaultMessage(defaultMsg);
                    SingletonData.getInstance().setBreakfastLeftAppMsg(breakfastLeftAppMsg);
                    SingletonData.getInstance().setBreakfastFrom(breakfastFrom);
                    SingletonData.getInstance().setBreakfastTo(breakfastTo);
                    SingletonData.getInstance().setDinnerLeftAppMsg(dinnerLeftAppMsg);
                    SingletonData.getInstance().setDinnerFrom(dinnerFrom);
                    SingletonData.getInstance().setDinnerTo(dinnerTo);
                    SingletonData.getInstance().setLaunchLeftAppMsg(launchLeftAppMsg);
                    SingletonData.getInstance().setLaunchFrom(launchFrom);
                    SingletonData.getInstance().setLaunchTo(launchTo);
                    SingletonData.getInstance().resetLastOrder(lastOrderMsg);
                    // timeToNotifyUser is the reminder's delay count, which scheduleJob and
                    // AlarmReceiver read back through getTimeToNotifyUser.
                    SingletonData.getInstance().setTimeToNotifyUser(notifyMinLimit);


                    // The hint status and message pairs for the main, execute-order and thanks
                    // pages are copied through as strings.
                    String mainScreenMsgStatus = snapshot.child("FeatureHint").child("MainPageEnable").getValue().toString();
                    SingletonData.getInstance().setMainPageMsgStatus(mainScreenMsgStatus);

                    String mainScreenMsg = snapshot.child("FeatureHint").child("MainPageMsg").getValue().toString();
                    SingletonData.getInstance().setMainPageMsg(mainScreenMsg);

                    String executeOrderMsgStatus = snapshot.child("FeatureHint").child("ExecuteOrderPageEnable").getValue().toString();
                    SingletonData.getInstance().setExecuteMsgStatus(executeOrderMsgStatus);

                    String executeOrderMsg = snapshot.child("FeatureHint").child("ExecuteOrderPageMsg").getValue().toString();
                    SingletonData.getInstance().setExecuteOrderMsg(executeOrderMsg);

                    String thanksOrderMsgStatus = snapshot.child("FeatureHint").child("ThanksPageEnable").getValue().toString();
                    SingletonData.getInstance().setThanksMsgStatus(thanksOrderMsgStatus);

                    String thanksPageMsg = snapshot.child("FeatureHint").child("ThanksPageMsg").getValue().toString();
                    SingletonData.getInstance().setThanksPageMsg(thanksPageMsg);

                    // Runs last, so if restaurantsFragment is still null, the exception thrown
                    // here loses none of the settings already stored.
                    restaurantsFragment.updateHint();

                } catch (Exception e) {
                    // The message is fetched and discarded, so a failed pass leaves no trace apart
                    // from the fields it did not reach.
                    e.getMessage();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        };
        // The listener stays attached until the activity is destroyed and fires again on every
        // change under "settings".
        settingRef.addValueEventListener(eventListener);

    }

    /**
     * Chooses the leave-the-app message by the current hour. Each window is half-open [from, to)
     * and is tested in the order breakfast, dinner, launch. Example: breakfast 6–11 and hour 10
     * gives the breakfast message, while hour 11 falls through. A window with from ≥ to never
     * matches, and with no match the result is "".
     */
    private String getCurrentMealCategory() {
        String message = "";
        int breakfastFrom = SingletonData.getInstance().getBreakfastFrom();
        int breakfastTo = SingletonData.getInstance().getBreakfastTo();

        int launchFrom = SingletonData.getInstance().getLaunchFrom();
        int launchTo = SingletonData.getInstance().getLaunchTo();

        int dinnerFrom = SingletonData.getInstance().getDinnerFrom();
        int dinnerTo = SingletonData.getInstance().getDinnerTo();

        // HOUR_OF_DAY is 0–23 in the device's time zone, compared against the int bounds
        // SingletonData returns.
        int currentTime = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        if (currentTime >= breakfastFrom && currentTime < breakfastTo) {
            message = SingletonData.getInstance().getBreakfastLeftAppMsg();
        } else if (currentTime >= dinnerFrom && currentTime < dinnerTo) {
            message = SingletonData.getInstance().getDinnerLeftAppMsg();
        } else if (currentTime >= launchFrom && currentTime < launchTo) {
            message = SingletonData.getInstance().getLaunchLeftAppMsg();

        }
        return message;

    }

    /**
     * Registers the OneSignal id only while none is saved; a non-empty id is persisted, but
     * SingletonData gets the value even when it is null or empty. Once an id is saved, this method
     * leaves SingletonData's id untouched.
     */
    private void registerOneSignalId() {
        String savedId = Constants.sharedPreferences.getString("oneSignalId", "");

        if (savedId.equals("")) {
            OSDeviceState device = OneSignal.getDeviceState();
            // Throws NullPointerException when OneSignal has no device state yet.
            Objects.requireNonNull(device);
            String oneSignalId = device.getUserId();
            if (oneSignalId != null && !oneSignalId.equals("")) {
                Constants.preferencesEditor.putString("oneSignalId", oneSignalId);
                Constants.preferencesEditor.commit();
                Constants.preferencesEditor.apply();
            }
            SingletonData.getInstance().setOneSignalId(oneSignalId);
        }
    }

    /**
     * Shows the update dialog only when the build number in SingletonData ranks strictly above the
     * installed versionName under compareVersions.
     */
    private void checkAppVersion() {
        String installed = MainFunctions.getVersionName(this);
        String newVersion = SingletonData.getInstance().getBuildNumber();

        if (compareVersions(newVersion, installed) > 0)
            showUpdateDialog();

    }

    // Compares dotted version names part by part as whole numbers, so "1.10" ranks above "1.9"
    // and a missing part counts as 0.
    private static int compareVersions(String a, String b) {
        // The dot is escaped because split takes a regex. Each part must parse as an int, or
        // parseInt throws NumberFormatException.
        String[] aParts = a.split("\\."), bParts = b.split("\\.");
        for (int i = 0; i < Math.max(aParts.length, bParts.length); i++) {
            // Example: "1.10" against "1.9.3": parts 1 and 1 tie, then 10 beats 9 and the result
            // is positive. "2.0" against "2" compares 0 with a padded 0 and returns 0.
            int order = Integer.compare(i < aParts.length ? Integer.parseInt(aParts[i]) : 0, i < bParts.length ? Integer.parseInt(bParts[i]) : 0);
            if (order != 0) return order;
        }
        return 0;
    }

    /**
     * Builds five tabs whose positions 0–4 line up with the fragment mapping in onTabSelected and
     * the fixed indices used elsewhere (1 for the cart badge, 2 for Offers).
     */
    private void setupBottomNavigation() {
        // Each index pairs an unselected icon with the selected icon at the same index in
        // iconsSelected.
        int icons[] = {
                R.drawable.ic_logo_with_boarder_bottom,
                R.drawable.ic_cart,
                R.drawable.ic_offers,
                R.drawable.ic_chat,
                R.drawable.ic_profile};

        int iconsSelected[] = {
                R.drawable.ic_logo,
                R.drawable.ic_cart_selected,
                R.drawable.ic_offers_selected,
                R.drawable.ic_chat_selected,
                R.drawable.ic_profile_selected
        };


        bottomNavigation = (AHBottomNavigation) findViewById(R.id.main_bottom_navigation);
        for (int i = 0; i < 5; i++) {
            // R.array.main_bottom_items must hold at least five titles, in the same order as the
            // icons.
            AHBottomNavigationItem item = new AHBottomNavigationItem(getResources().getStringArray(R.array.main_bottom_items)[i], icons[i], iconsSelected[i]);
            bottomNavigation.addItem(item);
        }
        bottomNavigation.setAccentColor(ContextCompat.getColor(this, R.color.mainColor));
        bottomNavigation.setInactiveColor(ContextCompat.getColor(this, R.color.gray));
        bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(this, R.color.white));
        bottomNavigation.setTitleTypeface(Typeface.createFromAsset(getAssets(), "fonts/29LT-Kaff-Medium.OTF"));
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        // Registered after the items are added, so building the bar fires no tab callback.
        bottomNavigation.setOnTabSelectedListener(MainActivity.this);
    }

    /**
     * Returns true only for the first call on a calendar day and records the day at that moment,
     * so later calls that day return false. Example: stored "2-day-old" date, today differs, true
     * is returned and today is stored.
     */
    private boolean isFirstExitToday() {

        String lastExitDate = Constants.sharedPreferences.getString("lastExitFromApp", "");

        // Dates are compared as yyyy-MM-dd strings in the device's default time zone.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        if (!lastExitDate.equals(today)) {
            Constants.preferencesEditor.putString("lastExitFromApp", today);
            Constants.preferencesEditor.commit();
            Constants.preferencesEditor.apply();
            return true;
        } else
            return false;

    }

    /**
     * Settings come either from the live listener or from the stored or fetched ModelSetting,
     * chosen by SingletonData.isPaid().
     */
    private void loadSettings() {

        if (SingletonData.getInstance().isPaid()) {
            listenForSettings();
            // The listener never sets restaurantsVersions, so on this path the stored ModelSetting
            // supplies them, letting onCreate check per-restaurant caches before the first
            // snapshot arrives.
            ModelSetting modelSetting =
                    PrefsUtil.getInstance(MainActivity.this).getObject("firedb.json", ModelSetting.class);
            if (modelSetting != null)
                restaurantsVersions = modelSetting.getRestaurantsVersions();

        } else
            loadCachedSettings();

    }

    /**
     * Applies a ModelSetting in the same way the settings listener applies a snapshot, plus home
     * offers and restaurant versions, but it redraws no fragments and only sets the change flags.
     */
    private void applySettings(ModelSetting modelSetting) {

        // The ads are copied into a new list before being handed to SingletonData.
        SingletonData.getInstance().setHomeOffers(new ArrayList<>(modelSetting.getAds()));


        String currentDeliveryVersion = modelSetting.getSettings().getCurrentDeliveryVersion();
        String localDeliveryVersion = PrefsUtil.getInstance(getApplicationContext()).getString("currentDeliveryVersion", "");
        //Delivery Cost Json
        if (!MainFunctions.isFileCached("area-delivery-charges.json", getApplicationContext()))
            fetchDeliveryCharges("area-delivery-charges.json", currentDeliveryVersion);
        else if (!localDeliveryVersion.equals(currentDeliveryVersion))
            fetchDeliveryCharges("area-delivery-charges.json", currentDeliveryVersion);

        //Data version changed: drop the cached restaurant list
        String currentDataVersion = modelSetting.getSettings().getCurrentDataVersion();
        String localDataVersion = PrefsUtil.getInstance(MainActivity.this).getString("currentResturantVersion", "");
        String resList = PrefsUtil.getInstance(MainActivity.this).getString("restaurants/list.json", "");


        // Same rule as the listener: the cached list is dropped and the new version stored only
        // when the versions differ and a list is cached.
        if (!currentDataVersion.equals(localDataVersion) && !resList.equals("")) {


            PrefsUtil.getInstance(MainActivity.this)
                    .remove("restaurants/list.json")
                    .apply();
            PrefsUtil.getInstance(MainActivity.this)
                    .putString("currentResturantVersion", currentDataVersion)
                    .apply();
            // When applied synchronously from onCreate, the showFragment(Home) that follows
            // creates the fragment and clears restaurantsChanged; offersChanged stays set until
            // Offers is opened.
            restaurantsChanged = true;
            offersChanged = true;

        }

        String featureSms = modelSetting.getSettings().getFeatureSMS();
        SingletonData.getInstance().setFeatureSMS(featureSms);

        String scheduleOrderStatus = modelSetting.getSettings().getFeatureScheduleOrder();
        SingletonData.getInstance().setFeatureScheduleOrder(scheduleOrderStatus);

        String defaultMsg = modelSetting.getSettings().getNotifyMessages().getLeftTheApp();
        String breakfastLeftAppMsg = modelSetting.getSettings().getNotifyMessages().getBreakfastLeftAppMsg();
        long breakfastFrom = modelSetting.getSettings().getNotifyMessages().getBreakfastFrom();
        long breakfastTo = modelSetting.getSettings().getNotifyMessages().getBreakfastTo();
        String dinnerLeftAppMsg = modelSetting.getSettings().getNotifyMessages().getDinnerLeftAppMsg();
        long dinnerFrom = modelSetting.getSettings().getNotifyMessages().getDinnerFrom();
        long dinnerTo = modelSetting.getSettings().getNotifyMessages().getDinnerTo();
        String launchLeftAppMsg = modelSetting.getSettings().getNotifyMessages().getLaunchLeftAppMsg();
        long launchFrom = modelSetting.getSettings().getNotifyMessages().getLaunchFrom();
        long launchTo = modelSetting.getSettings().getNotifyMessages().getLaunchTo();
        String lastOrderMsg = modelSetting.getSettings().getNotifyMessages().getItemsInTheCart();

        String notifyMinLimit = modelSetting.getSettings().getTimeToNotifyUser();

        String notifyUnit = modelSetting.getSettings().getUnitTimeToNotify();
        SingletonData.getInstance().setUnitTimeToNotify(notifyUnit);

        String supportNumber = modelSetting.getSettings().getSupportNumber();

        String smsNumber = modelSetting.getSettings().getSmsNumber();

        String enableNotification = modelSetting.getSettings().getNotifyMessages().getEnableNotification();
        // Only "1" turns reminders on.
        if (enableNotification.equals("1")) {
            SingletonData.getInstance().setNotificationsEnabled(true);
        } else {
            SingletonData.getInstance().setNotificationsEnabled(false);

        }

        String rushHour = modelSetting.getSettings().getRushHour().getEnable();
        // As in the listener, the wait note is updated only while rush hour is enabled.
        if (rushHour.equals("1")) {
            SingletonData.getInstance().setRushHour(true);
            String note = modelSetting.getSettings().getRushHour().getDeliverNote();
            SingletonData.getInstance().setWaitMessage(note);
        } else {
            SingletonData.getInstance().setRushHour(false);
        }

        // Support and SMS numbers go to the shared preferences behind Constants rather than to
        // SingletonData.
        Constants.preferencesEditor.putString("support_number", supportNumber);
        Constants.preferencesEditor.putString("Sms_Number", smsNumber);
        Constants.preferencesEditor.commit();

        SingletonData.getInstance().setDefaultMessage(defaultMsg);
        SingletonData.getInstance().setBreakfastLeftAppMsg(breakfastLeftAppMsg);
        SingletonData.getInstance().setBreakfastFrom(breakfastFrom);
        SingletonData.getInstance().setBreakfastTo(breakfastTo);
        SingletonData.getInstance().setDinnerLeftAppMsg(dinnerLeftAppMsg);
        SingletonData.getInstance().setDinnerFrom(dinnerFrom);
        SingletonData.getInstance().setDinnerTo(dinnerTo);
        SingletonData.getInstance().setLaunchLeftAppMsg(launchLeftAppMsg);
        SingletonData.getInstance().setLaunchFrom(launchFrom);
        SingletonData.getInstance().setLaunchTo(launchTo);
        SingletonData.getInstance().resetLastOrder(lastOrderMsg);
        SingletonData.getInstance().setTimeToNotifyUser(notifyMinLimit);


        String mainScreenMsgStatus = modelSetting.getSettings().getFeatureHint().getMainPageEnable();
        SingletonData.getInstance().setMainPageMsgStatus(mainScreenMsgStatus);

        String mainScreenMsg = modelSetting.getSettings().getFeatureHint().getMainPageMsg();
        SingletonData.getInstance().setMainPageMsg(mainScreenMsg);

        String executeOrderMsgStatus = modelSetting.getSettings().getFeatureHint().getExecuteOrderPageEnable();
        SingletonData.getInstance().setExecuteMsgStatus(executeOrderMsgStatus);

        String executeOrderMsg = modelSetting.getSettings().getFeatureHint().getExecuteOrderPageMsg();
        SingletonData.getInstance().setExecuteOrderMsg(executeOrderMsg);

        String thanksOrderMsgStatus = modelSetting.getSettings().getFeatureHint().getThanksPageEnable();
        SingletonData.getInstance().setThanksMsgStatus(thanksOrderMsgStatus);

        String thanksPageMsg = modelSetting.getSettings().getFeatureHint().getThanksPageMsg();
        SingletonData.getInstance().setThanksPageMsg(thanksPageMsg);

        // On the fetch path this arrives after onCreate has already tested restaurantsVersions, so
        // no per-restaurant check runs at that launch.
        restaurantsVersions = modelSetting.getRestaurantsVersions();


    }

    /**
     * Title and message come from SingletonData. OK opens the store listing for this package, and
     * Cancel only dismisses.
     */
    private void showUpdateDialog() {


        new MaterialDialog.Builder(MainActivity.this)
                .title(SingletonData.getInstance().getUpdateTitle())
                .contentGravity(GravityEnum.CENTER)
                .titleGravity(GravityEnum.CENTER)
                .content(SingletonData.getInstance().getUpdateMessage())
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .typeface("29LT-Kaff-Medium.OTF", "29LT-Kaff-Light.OTF")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();

                        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // NO_HISTORY keeps the store screen out of the back history, and
                        // NEW_DOCUMENT with MULTIPLE_TASK opens it in a task of its own.
                        goToMarket.addFlags(
                                Intent.FLAG_ACTIVITY_NO_HISTORY |
                                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {

                        }

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        dialog.dismiss();
                    }
                })
                .show();


    }

    /**
     * Any difference from the stored version, including no stored version (""), removes the
     * restaurant's reviews and products caches and refetches both. Example: stored "" and remote
     * "5" for key 12 remove reviews/12.json and products/12.json, start two fetches and add 1 to
     * the counter.
     */
    private void checkRestaurantVersion(String version, String ResKey) {
        String localVer = PrefsUtil.getInstance(this).getString("restaurantsVersions" + ResKey, "");
        if (!localVer.equals(version)) {
            String cache = "reviews/" + ResKey + ".json";
            String cacheData = "products/" + ResKey + ".json";
            PrefsUtil.getInstance(this)
                    .remove(cacheData, cache)
                    .apply();


            fetchAndCacheJson(cache, ResKey, version);
            fetchAndCacheJson(cacheData, ResKey, version);
            // Counted once per restaurant, not once per file.
            updatedRestaurantCount++;

        }
    }

    /**
     * The stored ModelSetting is applied synchronously when present; otherwise firedb.json is
     * fetched and applied when the response arrives.
     */
    private void loadCachedSettings() {

        ModelSetting modelSetting =
                PrefsUtil.getInstance(MainActivity.this).getObject("firedb.json", ModelSetting.class);
        if (modelSetting != null)
            applySettings(modelSetting);
        else
            fetchFireDbSettings();

    }

    /**
     * Reuses a fragment found by tag unless the matching change flag forces a new one. The
     * fragment's arguments are replaced by this call's bundle, so a reused Cart fragment gets a
     * bundle without "homeOpend" and reused Offers, Chat or Profile fragments get an empty one.
     */
    public void showFragment(Constants.FRAGMENTS fragmentTag) {
        Bundle args = new Bundle();

        Fragment f;
        // The lookup uses name() while the transaction tags with toString(); the two agree only
        // while the enum keeps the default toString.
        f = getSupportFragmentManager().findFragmentByTag(fragmentTag.name());
        switch (fragmentTag) {
            case Home:
                if (f == null || restaurantsChanged) {
                    f = new RestaurantsFragment();
                    restaurantsChanged = false;
                }
                // Stored even when an existing fragment is reused, so the settings listener always
                // reaches the Home fragment most recently shown.
                restaurantsFragment = (RestaurantsFragment) f;
                // Only Home receives a "source" argument.
                args.putSerializable("source", Constants.FRAGMENTS.Home);
                break;
            case Cart:
                if (f == null) {
                    f = new CartFragment();
                    args.putBoolean("homeOpend", true);
                }
                break;
            case Offers:
                if (f == null || offersChanged) {
                    f = new OffersFragment();
                    offersChanged = false;
                }
                break;
            case Chat:
                if (f == null)
                    f = new ChatFragment();
                break;
            case Profile:
                if (f == null)
                    f = new ProfileFragment();
                break;
        }
        f.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        // replace removes whatever occupies main_container before adding this fragment under its
        // tag.
        transaction.replace(R.id.main_container, f, fragmentTag.toString());
        // Every call adds a back-stack entry, including the first Home in onCreate, which is why
        // onBackPressed pops only while more than one entry exists.
        transaction.addToBackStack(fragmentTag.toString());
        // commit throws IllegalStateException after the activity state is saved; that exception is
        // swallowed, so the switch is silently dropped.
        try {
            transaction.commit();
        } catch (Exception ignored) {
        }


    }

    @Override
    public boolean onTabSelected(int position, boolean wasSelected) {
        // Tapping the already selected tab does nothing; returning true lets the bar accept the
        // selection.
        if (!wasSelected) {

            Constants.FRAGMENTS targetFragment = null;
            if (position == 0)
                targetFragment = Constants.FRAGMENTS.Home;
            else if (position == 1)
                targetFragment = Constants.FRAGMENTS.Cart;
            else if (position == 2)
                targetFragment = Constants.FRAGMENTS.Offers;
            else if (position == 3)
                targetFragment = Constants.FRAGMENTS.Chat;
            else if (position == 4)
                targetFragment = Constants.FRAGMENTS.Profile;

            // A position outside 0–4 leaves the target null, and the switch in showFragment would
            // throw NullPointerException on it.
            showFragment(targetFragment);

        }
        return true;
    }

    /**
     * Schedules the leave-the-app reminder as a JobScheduler job carrying the message and position
     * as extras; called from the exit dialog on API 26 and up.
     */
    public void scheduleJob(int launchPosition, String msg) {

        // Throws NumberFormatException if the settings never supplied a numeric delay.
        int minimumLatency = Integer.parseInt(SingletonData.getInstance().getTimeToNotifyUser());

        String notifyUnit = SingletonData.getInstance().getUnitTimeToNotify();

        // Seconds is the default, and only "m", "h" or "d" override it. Example: "30" with "m"
        // gives 30 × 60,000 = 1,800,000 ms.
        long latency = TimeUnit.SECONDS.toMillis(minimumLatency);

        if (notifyUnit.equals("m")) {

            latency = TimeUnit.MINUTES.toMillis(minimumLatency);
        }
        if (notifyUnit.equals("h")) {
            latency = TimeUnit.HOURS.toMillis(minimumLatency);
        }
        if (notifyUnit.equals("d")) {
            latency = TimeUnit.DAYS.toMillis(minimumLatency);
        }

        ComponentName serviceName = new ComponentName(this, MyJobService.class);
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString("msg", msg);
        bundle.putInt("id", launchPosition);

        // The fixed job id 12 makes a new schedule replace any pending reminder with the same id.
        // The override deadline lets the job run 12 ms after the latency even when the charging
        // and unmetered-network constraints are not met.
        JobInfo jobInfo = new JobInfo.Builder(12, serviceName)
                .setRequiresCharging(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                .setExtras(bundle)
                .setOverrideDeadline(latency + 12)
                .setMinimumLatency(latency)
                .build();

        // The service lookup needs API 21+, and the caller only reaches this branch on API 26+.
        JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(jobInfo);
    }

    @Override
    public void onBackPressed() {
        // The first Home transaction is always on the stack, so one entry means nothing is left to
        // go back to and the exit dialog appears instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            showExitDialog();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Marks the app as open; the exit dialog clears the flag again.
        SingletonData.getInstance().setOpen(true);

        try {
            // Firebase only accepts this before any other use of the database instance, so a later
            // onCreate in the same process throws here and the catch absorbs it.
            FirebaseDatabase.getInstance().setPersistenceEnabled(true);
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        } catch (Exception ignored) {
        }

        // Runs before setContentView; the synchronous applySettings path touches no views, and the
        // listener callbacks that read bottomNavigation arrive later.
        loadSettings();

        setContentView(R.layout.activity_main);

        setupBottomNavigation();
        // Reads the build number SingletonData already holds and compares it with the installed
        // version.
        checkAppVersion();

        // Shows Home first, which also sets restaurantsFragment before any settings snapshot can
        // call updateHint on it.
        showFragment(Constants.FRAGMENTS.Home);

        // Per-restaurant caches are checked only when versions are known and a restaurant list is
        // already cached.
        if (restaurantsVersions != null && !PrefsUtil.getInstance(this).getString("restaurants/list.json", "").equals("")) {
            checkCachedVersions(restaurantsVersions);
        }


        registerOneSignalId();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Detaches the settings listener so it stops firing into a destroyed activity; settingRef
        // is null on the path where the listener was never attached.
        if (settingRef != null) {
            settingRef.removeEventListener(eventListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // reloadCart reports back through onCartLoaded, which refreshes the cart badge.
        CartFunctions cartFunctions = new CartFunctions(this, this);
        cartFunctions.reloadCart();

        // The pending flags are consumed once each, with Cart taking precedence over Offers and
        // both taking precedence over a restaurant rebuild.
        if (SingletonData.getInstance().isOpenCartPending()) {
            SingletonData.getInstance().setOpenCartPending(false);
            showFragment(Constants.FRAGMENTS.Cart);

        } else if (SingletonData.getInstance().isOpenOffersPending()) {
            SingletonData.getInstance().setOpenOffersPending(false);
            showFragment(Constants.FRAGMENTS.Offers);
            // The second argument false moves the selection without the tab callback, so
            // showFragment is not called a second time.
            bottomNavigation.setCurrentItem(2, false);
        } else if (restaurantsChanged) {

            // Drops the cached list, and showFragment(Home) then builds a new fragment and clears
            // restaurantsChanged.
            PrefsUtil.getInstance(this)
                    .remove("restaurants/list.json")
                    .apply();

            showFragment(Constants.FRAGMENTS.Home);

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read by the settings listener to decide whether redrawing a tab is worthwhile.
        visible = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        visible = false;
    }

    @Override
    public void onCartLoaded(String[][] cartData, ArrayList<OrderProductsModel> products) {
        // The badge counts product entries in the cart list.
        updateCartBadge(products.size());
    }

    @Override
    public void setSelectedTab(int showFragmentId) {
        // Moves the highlight without firing onTabSelected, so no fragment is switched.
        bottomNavigation.setCurrentItem(showFragmentId, false);
    }

    /**
     * Tab 1 is Cart. Example: 120 shows "+99", 5 shows "5", and 0 clears the badge with an empty
     * string.
     */
    public void updateCartBadge(int size) {
        String cartItemsSize;
        if (size > 99)
            cartItemsSize = "+99";
        else
            cartItemsSize = String.valueOf(size);

        bottomNavigation.setNotification(size == 0 ? "" : cartItemsSize, 1);
    }
}
