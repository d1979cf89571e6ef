/*
 * Control runs from the button through PasswordDialogFragment, which reports back through
 * onPasswordEntered, into deactivateAccount. Its FetchData subclass supplies the password in
 * createParams and handles the outcome. The button is disabled for the whole request and
 * re-enabled by both callbacks.
 */
package com.valnovex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.valnovex.R;
import com.valnovex.common.MyActivity;
import com.valnovex.common.PasswordDialogFragment;
import com.valnovex.common.Toolbar;
import com.valnovex.functions.MainFunctions;
import com.valnovex.interfaces.PasswordDilaogListener;
import com.valnovex.sync.FetchData;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Deletes the account: the button asks for the password, which goes with the same "user/deactivate"
 * call AccountDetailsActivity makes. On success the user is logged out locally and the app starts
 * again from the splash screen.
 */
public class DeleteAccountActivity extends MyActivity implements View.OnClickListener, PasswordDilaogListener {
    View deleteButton;

    private void deactivateAccount(final String password) {
        // Disabled while the request runs, so a second tap cannot send it twice.
        deleteButton.setEnabled(false);
        new FetchData(this, true, "user/deactivate") {
            @Override
            public void onError(VolleyError error) {
                // Re-enabled on an error too, so the user can retry after a connection failure.
                deleteButton.setEnabled(true);
                Toast.makeText(DeleteAccountActivity.this, getResources().getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(JSONObject response, boolean success) {
                deleteButton.setEnabled(true);
                // The server message, if any, is shown on failure and on success alike.
                if (response.has("message"))
                    Toast.makeText(DeleteAccountActivity.this, response.optString("message"), Toast.LENGTH_LONG).show();
                if (success) {
                    // Local logout comes first, so nothing of the deleted account, neither token
                    // nor cart, is left when the splash screen starts.
                    MainFunctions.clearUserData();
                    Intent intent = new Intent(DeleteAccountActivity.this, SplashActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to
                    // screens of the deleted account.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public HashMap<String, String> createParams() {
                HashMap<String, String> params = new HashMap<>();
                // The password is the only parameter built here.
                params.put("password", password);
                return params;
            }
        }.execute();
    }

    @Override
    public void onPasswordEntered(String password) {
        deactivateAccount(password);
    }

    @Override
    public void onClick(View view) {
        // A new dialog is created on each tap; this activity is handed in and implements
        // PasswordDilaogListener, which is how the typed password comes back.
        new PasswordDialogFragment(this).show(getSupportFragmentManager(), "password");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account);
        Toolbar toolbar = new Toolbar(this);
        toolbar.initViews(true);
        toolbar.setTitle(getResources().getString(R.string.delete_account));
        toolbar.setBackVisible(true);

        deleteButton = findViewById(R.id.deleteAccountButton);
        deleteButton.setOnClickListener(this);
    }
}
