/*
 * Sets up process-wide services when the app process starts. onCreate initializes Firebase, keeps
 * the application context in a static field, updates the security provider, enables vector
 * resources, opens the shared preferences into Constants, and last registers push notifications,
 * which need those preferences. The push step saves the device's push user id and passes the
 * stored id to SingletonData.
 */
package com.valnovex;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.FirebaseApp;
import com.onesignal.OSDeviceState;
import com.onesignal.OneSignal;
import com.valnovex.Singleton.SingletonData;
import com.valnovex.common.Constants;
import com.valnovex.onesignal.MyNotificationOpenedHandler;
import com.valnovex.onesignal.MyNotificationReceivedHandler;

import java.util.Objects;

public class MyApplication extends MultiDexApplication {

    /**
     * Set in onCreate, so getAppContext returns null if called before that.
     */
    private static Context appContext;


    public static Context getAppContext() {
        return MyApplication.appContext;
    }

    /**
     * If Play services is missing or needs repair, the stack trace is printed and startup
     * continues without the update.
     */
    private void installSecurityProvider() {
        try {
            ProviderInstaller.installIfNeeded(getApplicationContext());
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after onCreate sets Constants.sharedPreferences and Constants.preferencesEditor,
     * which this method writes and reads.
     */
    private void initOneSignal() {
        // Verbose log output goes to logcat, with no on-screen alerts.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        // OneSignal Initialization
        OneSignal.initWithContext(this);
        OneSignal.setNotificationOpenedHandler(new MyNotificationOpenedHandler(this));
        OneSignal.setNotificationWillShowInForegroundHandler(new MyNotificationReceivedHandler(this));
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");

        // get One Signal id
        OSDeviceState deviceState = OneSignal.getDeviceState();
        // Throws NullPointerException, ending startup, when OneSignal reports no device state.
        Objects.requireNonNull(deviceState);
        String oneSignalId = deviceState.getUserId();
        // A null or empty id is never written, so it cannot erase an id saved on an earlier
        // launch.
        if (oneSignalId != null && !oneSignalId.equals("")) {
            // save id in shared preference
            Constants.preferencesEditor.putString("oneSignalId", oneSignalId);
            Constants.preferencesEditor.commit();
            Constants.preferencesEditor.apply();
        }

        // Read back after the save, so an id saved on an earlier launch is used when OneSignal has
        // none yet.
        String savedId = Constants.sharedPreferences.getString("oneSignalId", "");

        SingletonData.getInstance().setOneSignalId(savedId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // init firebase
        FirebaseApp.initializeApp(this);

        // init Application Context
        appContext = getApplicationContext();

        // install new security provider
        installSecurityProvider();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // The preferences file is named by the app_name string resource and is private to this
        // app.
        Constants.sharedPreferences =
            getApplicationContext()
                .getSharedPreferences(
                    this.getResources()
                        .getString(R.string.app_name),
                    MODE_PRIVATE);

        Constants.preferencesEditor = Constants.sharedPreferences.edit();

        // init onesignal
        initOneSignal();
    }
}
