/*
 * Shows an account entry screen with three tappable views: close finishes the activity, while
 * login and register each start their own activity on top of it. onCreate inflates the layout,
 * binds the views and only then registers this activity as their shared click listener.
 */
package com.valnovex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnovex.R;
import com.valnovex.auth.LoginActivity;
import com.valnovex.auth.RegisterActivity;
import com.valnovex.common.MyActivity;

public class AccountActivity extends MyActivity implements View.OnClickListener {
    private final String tag = AccountActivity.class.getSimpleName();

    ImageView closeButton;
    TextView loginButton, registerButton;

    private void bindViews() {
        this.closeButton = (ImageView) findViewById(R.id.activity_account_close);

        this.loginButton = (TextView) findViewById(R.id.activity_account_login);
        this.registerButton = (TextView) findViewById(R.id.activity_account_register);
    }

    /**
     * Must run after bindViews, because these fields stay null until then.
     */
    private void setClickListeners() {
        this.closeButton.setOnClickListener(this);
        this.loginButton.setOnClickListener(this);
        this.registerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The views are told apart by identity, so a click from any other view does nothing.
        if (v == this.closeButton) {
            this.finish();
        }
        else if (v == this.loginButton) {
            this.startActivity(new Intent(AccountActivity.this, LoginActivity.class));
        }
        else if (v == this.registerButton) {
            this.startActivity(new Intent(AccountActivity.this, RegisterActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views
        this.setContentView(R.layout.activity_account);

        this.bindViews();
        this.setClickListeners();
    }
}
