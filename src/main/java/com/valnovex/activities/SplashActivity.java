/*
 * Shows a splash screen with an animated logo while three background loads run: a one-time
 * Firebase connection check, a Remote Config fetch and a settings download. Each load stores its
 * result in the shared SingletonData instance. MainActivity is started by whichever comes first: a
 * finished settings download (success or error) or a ten-second timeout. The navigated flag in
 * navigateToMain makes only that first trigger take effect.
 */
package com.valnovex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.valnovex.R;
import com.valnovex.Singleton.SingletonData;
import com.valnovex.common.MyActivity;
import com.valnovex.models.settings.ModelSetting;
import com.valnovex.sync.FetchData;

import java.util.ArrayList;

import org.json.JSONObject;

public class SplashActivity extends MyActivity {
    ImageView logoView;
    FirebaseRemoteConfig remoteConfig;
    /**
     * Set by navigateToMain so neither the timeout nor a late settings callback starts
     * MainActivity a second time.
     */
    private boolean navigated = false;

    public SplashActivity() {
        new ArrayList<>();
    }

    /**
     * Reads Firebase's ".info/connected" value and stores it through setPaid. Because the listener
     * removes itself after the first value, later connection changes are ignored. This races with
     * loadSettings: if the forced-API setting is on, its setPaid(false) sticks only when it runs
     * after this callback.
     */
    private void observeConnection() {

        final DatabaseReference connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
        connectedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                boolean connected = snapshot.getValue(Boolean.class);
                SingletonData.getInstance().setPaid(connected);
                if (connected) {
                    System.out.println("connected");
                } else {
                    System.out.println("not connected");
                }
                // Removing the listener inside its own callback is what makes this a one-shot
                // check rather than a continuous watch.
                connectedRef.removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                System.err.println("Listener was cancelled");
            }
        });
    }


    private void fetchRemoteConfig() {


        // The argument is the cache expiration in seconds, so a cached result older than one
        // second is fetched again.
        remoteConfig.fetch(1).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    remoteConfig.activateFetched();
                }

                // These reads run even when the fetch failed. In that case they return previously
                // activated values or the XML defaults set in initRemoteConfig.
                String buildNumber = remoteConfig.getString("version_android");
                String updateTitle = remoteConfig.getString("title_msg");
                String updateMessage = remoteConfig.getString("message_content");
                SingletonData.getInstance().setBuildNumber(buildNumber);
                SingletonData.getInstance().setUpdateTitle(updateTitle);
                SingletonData.getInstance().setUpdateMessage(updateMessage);


            }
        });

    }

    private void loadSettings() {
        // Only the overridden onResponse and onError are shown here; execute() starts the request.
        new FetchData(this, false, "firedb.json", true) {
            @Override
            public void onResponse(JSONObject response, boolean status) {
                try {
                    // When status is false nothing happens, so leaving the splash is left to the
                    // ten-second timeout.
                    if (status) {

                        ModelSetting modelSetting = new Gson().fromJson(response.toString(), ModelSetting.class);
                        // The forced-API flag clears the paid flag before the settings are applied
                        // to the singleton.
                        if (modelSetting.getSettings().isForceAPIConnectionAndroid()) {
                            SingletonData.getInstance().setPaid(false);
                        }
                        SingletonData.getInstance().applySettings(modelSetting);
                        navigateToMain();


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VolleyError error) {

                // A network error still proceeds to the main screen, so the app is not stuck on
                // the splash when offline.
                navigateToMain();

            }
        }.execute();

    }

    /**
     * This must run before fetchRemoteConfig, because the fetch callback uses the remoteConfig
     * field. Defaults are set first so that every getString has a fallback value.
     */
    private void initRemoteConfig() {


        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);

        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        fetchRemoteConfig();

    }

    private void navigateToMain() {
        // The timeout and the settings callbacks can both call this method; the flag ensures
        // MainActivity is started and this activity finished only once.
        if (navigated) return;
        navigated = true;
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        logoView = findViewById(R.id.splash_logo);

        try {
            // Firebase throws if persistence is enabled after the database instance was already
            // used, for example when this activity is created again in the same process, so the
            // exception is ignored.
            FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        } catch (Exception e) {

        }

        // This is the first database access, so it comes after the persistence call.
        observeConnection();
        initRemoteConfig();
        SingletonData.getInstance().resetHomeOffers();
        loadSettings();

        // Posting to the view delays the 1.5-second landing animation until the logo is attached
        // and laid out.
        logoView.post(new Runnable() {
            @Override
            public void run() {
                YoYo.with(Techniques.Landing)
                        .duration(1500)
                        .playOn(logoView);
            }
        });

        // This is a ten-second fallback for when settings never arrive, return status false or
        // fail to parse.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!navigated) {
                    navigateToMain();
                }
            }
        }, 10000);
    }



}
