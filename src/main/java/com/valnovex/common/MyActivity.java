/*
 * Base activity that passes its base context through MyContextWrapper.wrap with "ar" before
 * attachment. It calls the wrap again after configuration changes and on every resume.
 */
package com.valnovex.common;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;

public class MyActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, "ar"));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs after the superclass handles the new configuration so the "ar" wrap is applied
        // last.
        MyContextWrapper.wrap(this, "ar");
    }


    @Override
    protected void onResume() {
        super.onResume();
        MyContextWrapper.wrap(this, "ar");
    }
}
