/*
 * Sets the layout, then sets up the shared Toolbar with the about title and a back button; nothing
 * is loaded or saved.
 */
package com.valnovex.activities;

import android.os.Bundle;

import com.valnovex.R;
import com.valnovex.common.MyActivity;
import com.valnovex.common.Toolbar;

/**
 * Shows the app's about text, which the layout holds.
 */
public class AboutActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = new Toolbar(this);
        toolbar.initViews(true);
        toolbar.setTitle(getResources().getString(R.string.about));
        toolbar.setBackVisible(true);
    }
}
