/*
 * Runs a password change screen: the current password and a new password are sent for the stored
 * user id through FetchData on "user/saveUser". onClick validates lengths and confirmation before
 * calling setLoading and sendPasswordChange. onTextChanged hides warnings again as the input
 * becomes valid. The response handlers turn loading off and report the outcome with a dialog or a
 * toast. onCreate must bind views before setupListeners uses them.
 */
package com.valnovex.auth;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.valnovex.MyApplication;
import com.valnovex.R;
import com.valnovex.common.Constants;
import com.valnovex.common.MyActivity;
import com.valnovex.common.Toolbar;
import com.valnovex.sync.FetchData;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance serves as both click listener and text watcher for all three password fields.
 */
public class RestorePasswordActivity extends MyActivity implements View.OnClickListener, TextWatcher {

    /**
     * Warning views are hidden until a failed check in onClick shows them.
     */
    View currentWarning, newWarning, confirmWarning, submitLayout, submitProgress;
    TextView currentWarningText, newWarningText, submitText;
    EditText currentField, newField, confirmField;
    ImageView backButton;

    /**
     * The request is built from createParams and answered through onResponse or onError on the
     * anonymous FetchData.
     */
    private void sendPasswordChange() {
        new FetchData(this, true, "user/saveUser") {
            @Override
            public void onResponse(JSONObject result, boolean isSuccess) {
                try {
                    if (isSuccess) {
                        // On success a confirmation dialog is shown and the screen stays open with
                        // its fields unchanged.
                        setLoading(false);
                        new MaterialDialog.Builder(RestorePasswordActivity.this)
                                .title(R.string.account_saved)
                                .content(R.string.account_saved_text)
                                .positiveText(R.string.ok)
                                .typeface("29LT-Kaff-Medium.OTF", "29LT-Kaff-Light.OTF")
                                .show();

                    } else {
                        // A toast with "message" does not end handling. The code below still needs
                        // errors.currentPassword, and if that is missing it throws. The catch then
                        // turns loading off, and gives a toast of its own when no message came.
                        if(result.has("message")) {
                            Toast.makeText(MyApplication.getAppContext(), result.getString("message"), Toast.LENGTH_SHORT).show();
                            setLoading(false);
                        }

                        // Shows the first currentPassword error in a dialog. For example,
                        // {"errors":{"currentPassword":["X"]}} shows "X".
                        JSONObject errorObject = result.getJSONObject("errors");
                        JSONArray currentPasswordErrorArray = errorObject.getJSONArray("currentPassword");
                        String currentPasswordError = currentPasswordErrorArray.get(0).toString();
                        setLoading(false);
                        new MaterialDialog.Builder(RestorePasswordActivity.this)
                                .title(R.string.error)
                                .content(currentPasswordError)
                                .positiveText(R.string.ok)
                                .typeface("29LT-Kaff-Medium.OTF", "29LT-Kaff-Light.OTF")
                                .show();
                    }
                } catch (Exception e) {
                    // Any parse failure lands here, and loading is always turned off.
                    e.printStackTrace();
                    setLoading(false);
                    if (!result.has("message")) {
                        Toast.makeText(RestorePasswordActivity.this, getResources().getString(R.string.error_connection_failed), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network failure gives a toast and re-enables the submit button.
                Toast.makeText(RestorePasswordActivity.this, getResources().getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                setLoading(false);
            }

            @Override
            public HashMap<String, String> createParams() {
                HashMap<String, String> searchParams = new HashMap<String, String>();
                // The user id comes from shared preferences under "id", falling back to an empty
                // string when it is absent.
                searchParams.put("userId", Constants.sharedPreferences.getString("id", ""));
                searchParams.put("password", currentField.getText().toString().trim());
                // The confirmation field is not sent. It is only compared locally in onClick.
                searchParams.put("newPassword", newField.getText().toString().trim());
                return searchParams;
            }
        }.execute();
    }

    private void setupToolbar() {
        Toolbar toolbarView = new Toolbar(this);
        toolbarView.initViews(true);
        toolbarView.setTitle(getResources().getString(R.string.auth_restore));
        toolbarView.setBackVisible(true);
    }

    /**
     * Must run after setContentView. Warning texts are looked up inside their own warning view
     * because they share an id.
     */
    private void bindViews() {
        currentWarning = findViewById(R.id.auth_restore_current_warning);
        newWarning = findViewById(R.id.auth_restore_new_warning);
        confirmWarning = findViewById(R.id.auth_restore_new_confirm_warning);
        submitLayout = findViewById(R.id.auth_restore_submit_layout);
        submitProgress = findViewById(R.id.auth_restore_submit_progress);

        currentWarningText = (TextView) currentWarning.findViewById(R.id.editText_warning_textView);
        newWarningText = (TextView) newWarning.findViewById(R.id.editText_warning_textView);
        TextView confirmWarningText = (TextView) confirmWarning.findViewById(R.id.editText_warning_textView);
        submitText = (TextView) findViewById(R.id.auth_restore_submit_textView);

        currentField = (EditText) findViewById(R.id.auth_restore_current);
        newField = (EditText) findViewById(R.id.auth_restore_new);
        confirmField = (EditText) findViewById(R.id.auth_restore_new_confirm);
    }

    /**
     * While loading, the submit listener is removed so repeated taps cannot send again. Passing
     * false restores it.
     */
    private void setLoading(boolean isLoading) {
        submitText.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
        submitProgress.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
        submitLayout.setOnClickListener(isLoading ? null : this);
    }

    private void setupListeners() {
        // Only the submit layout is registered here for clicks.
        submitLayout.setOnClickListener(this);
        currentWarningText.setText(getResources().getString(R.string.auth_restore_current_waring));
        newWarningText.setText(getResources().getString(R.string.auth_restore_new_waring));
        currentField.addTextChangedListener(this);
        newField.addTextChangedListener(this);
        confirmField.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == submitLayout) {
            // Both passwords need at least 6 characters. Checks stop at the first failure, so only
            // one warning shows per tap.
            if (currentField.getText().toString().length() == 0 || currentField.getText().toString().length() < 6) {
                currentWarning.setVisibility(View.VISIBLE);
            } else if (newField.getText().toString().length() == 0 || newField.getText().toString().length() < 6) {
                newWarning.setVisibility(View.VISIBLE);
            } else if (!confirmField.getText().toString().equals(newField.getText().toString())) {
                confirmWarning.setVisibility(View.VISIBLE);
            } else {
                setLoading(true);
                sendPasswordChange();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_restore);
        // The toolbar and views are set up after setContentView, and bindViews must precede
        // setupListeners.
        setupToolbar();
        bindViews();
        setupListeners();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Rechecks all three fields on every edit and only hides warnings, using "> 5" to match the "<
     * 6" rule in onClick.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (currentField.getText().toString().length() > 5) {
            currentWarning.setVisibility(View.GONE);
        }

        if (newField.getText().toString().length() > 5) {
            newWarning.setVisibility(View.GONE);
        }

        if (confirmField.getText().toString().length() > 5 && confirmField.getText().toString().equals(newField.getText().toString())) {
            confirmWarning.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
