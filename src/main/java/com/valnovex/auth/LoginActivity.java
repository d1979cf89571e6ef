/*
 * Login screen that checks the email and password on the device, then sends either a login-token
 * request or a password-reset request through FetchData. One flag chooses between the two
 * requests. A successful login wipes the stored preferences, writes the returned token and user
 * profile, and restarts at the splash screen in a fresh task. Failures show a dialog with the
 * server's message or a generic error. setLoadingState swaps the submit label for a progress view
 * and detaches the click listener, so a second submit can't fire while a login request is pending.
 * Text watchers hide each warning as soon as its input becomes valid.
 */
package com.valnovex.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valnovex.R;
import com.valnovex.activities.SplashActivity;
import com.valnovex.common.Constants;
import com.valnovex.common.Dialog;
import com.valnovex.common.MyActivity;
import com.valnovex.common.Toolbar;
import com.valnovex.functions.MainFunctions;
import com.valnovex.sync.FetchData;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginActivity extends MyActivity implements View.OnClickListener, TextWatcher {
    /**
     * One Dialog instance is reused for every message, and createBuilder() is called before each
     * new title and content are set.
     */
    Dialog dialog;
    CheckBox rememberCheckBox;
    EditText emailInput;
    EditText passwordInput;
    View emailWarning;
    View passwordWarning;
    View submitLayout;
    View submitProgress;
    TextView emailWarningText;
    TextView passwordWarningText;
    TextView restoreView;
    TextView submitText;

    /**
     * isLogin picks both the endpoint and the parameters. true sends the email and password for a
     * token, and false sends only the email to request a reset mail.
     */
    private void requestAuth(final boolean isLogin) {
        // Read before the request is sent, because the success path clears all preferences and has
        // to write this id back.
        final String oneSignalId = Constants.sharedPreferences.getString("oneSignalId", "");
        new FetchData(this, false, (isLogin) ? "user/getLoginToken" : "user/sendPasswordResetEmail") {
            @Override
            public void onError(VolleyError error) {
                // Puts the submit button back into its normal, clickable state before the error
                // dialog appears.
                setLoadingState(false);
                LoginActivity.this.dialog.createBuilder();
                dialog.setTitle(getResources().getString(R.string.error));
                dialog.setContent(getResources().getString(R.string.error_connection));
                dialog.setPositiveText(getResources().getString(R.string.ok));
                // Any exception thrown while showing the dialog is ignored.
                try {
                    dialog.show();
                } catch (Exception e) {
                }
            }

            @Override
            public void onResponse(JSONObject response, boolean isSuccess) {
                try {
                    if (!isSuccess) {
                        setLoadingState(false);
                        String message;
                        // The message is chosen in this order: the "message" field, then the first
                        // entry of the "error" array, then a generic failure string.
                        if (response.has("message")) {
                            message = response.getString("message");
                        } else if (response.has("error")) {
                            message = response.getJSONArray("error").getString(0);
                        } else {
                            message = getResources().getString(R.string.error_connection_failed);
                        }
                        LoginActivity.this.dialog.createBuilder();
                        dialog.setContent(message);
                        dialog.setPositiveText(getResources().getString(R.string.ok));
                        dialog.show();
                    } else if (isLogin) {
                        if (rememberCheckBox.isChecked()) {
                            Constants.preferencesEditor.putBoolean("rememberLogin", true);
                        } else {
                            Constants.preferencesEditor.putBoolean("rememberLogin", false);
                        }
                        // Android applies clear() before any pending puts when the editor commits,
                        // whatever order the calls came in. So this commit wipes every stored key
                        // but keeps the rememberLogin value put just above.
                        Constants.preferencesEditor.clear();
                        Constants.preferencesEditor.commit();
                        // The clear above removed this id, so it is written back from the copy
                        // taken before the request.
                        Constants.preferencesEditor.putString("oneSignalId", oneSignalId);
                        JSONObject user = response.getJSONObject("user");
                        Constants.preferencesEditor.putString("loginToken", response.getString("loginToken"));
                        Constants.preferencesEditor.putBoolean("isNotLogin", false);
                        Constants.preferencesEditor.putString("id", user.getString("id"));
                        Constants.preferencesEditor.putString("firstName", user.getString("firstName"));
                        Constants.preferencesEditor.putString("email", emailInput.getText().toString());
                        // The password is stored only when "remember" is checked, and bindViews
                        // reads it back to prefill the form next time.
                        if (rememberCheckBox.isChecked()) {
                            Constants.preferencesEditor.putString("password", passwordInput.getText().toString());
                        }
                        Constants.preferencesEditor.putString("lastName", user.getString("lastName"));
                        Constants.preferencesEditor.putString("phoneNumber", user.getString("phoneNumber"));
                        Constants.preferencesEditor.putString("current_balance", user.getString("current_balance"));
                        Constants.preferencesEditor.putString("username", user.getString("username"));
                        // birthday may be a JSON null, and then no birthday key is written.
                        // Otherwise the stored value is the "date" string of the nested object.
                        if (!user.isNull("birthday")) {
                            JSONObject birthday = user.getJSONObject("birthday");
                            Constants.preferencesEditor.putString("birthday", birthday.getString("date"));
                        }
                        // gender must be present as an object with a "value" field. If it is
                        // missing, the exception is caught below and a generic failure is shown,
                        // because nothing from this response has been committed yet.
                        JSONObject genderJson = user.getJSONObject("gender");
                        String gender = genderJson.getString("value");
                        Constants.preferencesEditor.putString("gender", gender);
                        // True only when the array is non-empty and its first entry's value is
                        // exactly "accept". An empty array gives false without reading index 0.
                        Constants.preferencesEditor.putBoolean("newsletter", (user.getJSONArray("newsletter").length() > 0) && user.getJSONArray("newsletter").getJSONObject(0).getString("value").equals("accept"));
                        // The second commit writes everything put since the clear. openSplash only
                        // runs after it.
                        Constants.preferencesEditor.commit();
                        openSplash();
                    } else {
                        // Reset path: the same dialog that showed the progress message from
                        // onClick is rebuilt to show the sent confirmation.
                        LoginActivity.this.dialog.createBuilder();
                        dialog.setTitle(getResources().getString(R.string.auth_login_restore_request_sent_title));
                        dialog.setContent(getResources().getString(R.string.auth_login_restore_request_sent_text));
                        dialog.setPositiveText(getResources().getString(R.string.ok));
                        dialog.show();
                    }
                } catch (Exception e) {
                    // Any JSON field that is missing or has the wrong type lands here. The loading
                    // state is cleared and a generic failure dialog is shown.
                    e.printStackTrace();
                    setLoadingState(false);
                    LoginActivity.this.dialog.createBuilder();
                    dialog.setContent(getResources().getString(R.string.error_connection_failed));
                    dialog.setPositiveText(getResources().getString(R.string.ok));
                    dialog.show();
                }
            }

            @Override
            public HashMap<String, String> createParams() {
                HashMap<String, String> map = new HashMap<>();
                // Login sends the trimmed email under "username" and the reset request sends it
                // under "loginName".
                map.put((isLogin) ? "username" : "loginName", emailInput.getText().toString().trim());
                if (isLogin) {
                    map.put("password", passwordInput.getText().toString().trim());
                    map.put("oneSignalId", oneSignalId);
                }
                return map;
            }
        }.execute();
    }

    private void bindViews() {
        this.emailWarning = findViewById(R.id.auth_login_email_warning);
        this.passwordWarning = findViewById(R.id.auth_login_password_warning);
        this.submitLayout = findViewById(R.id.auth_login_submit_layout);
        this.submitProgress = findViewById(R.id.auth_login_submit_progress);
        this.emailWarningText = this.emailWarning.findViewById(R.id.editText_warning_textView);
        this.passwordWarningText = this.passwordWarning.findViewById(R.id.editText_warning_textView);
        this.restoreView = findViewById(R.id.auth_login_restore);
        this.submitText = findViewById(R.id.auth_login_submit_textView);
        this.emailInput = findViewById(R.id.auth_login_email);
        this.passwordInput = findViewById(R.id.auth_login_password);
        this.rememberCheckBox = findViewById(R.id.checkBoxRemimber);
        // Prefills both fields only when the last successful login saved rememberLogin as true.
        if (Constants.sharedPreferences.getBoolean("rememberLogin", false)) {
            String email = Constants.sharedPreferences.getString("email", "");
            String password = Constants.sharedPreferences.getString("password", "");
            emailInput.setText(email);
            passwordInput.setText(password);
        }
    }

    private void openSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        // Clearing the task removes this screen from the back stack, so Back from the splash
        // screen can't return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void focusAndShowKeyboard(EditText input) {
        input.requestFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    private void setLoadingState(boolean isLoading) {
        this.submitText.setVisibility((isLoading) ? View.INVISIBLE : View.VISIBLE);
        this.submitProgress.setVisibility((isLoading) ? View.VISIBLE : View.INVISIBLE);
        // A null listener disables the submit area while loading. Passing this restores the
        // onClick routing.
        this.submitLayout.setOnClickListener((isLoading) ? null : this);
    }

    private void setListeners() {
        this.submitLayout.setOnClickListener(this);
        this.restoreView.setOnClickListener(this);
        // Both warnings start with fixed text. Only their visibility changes after this.
        this.emailWarningText.setText(getResources().getString(R.string.auth_email_warning));
        this.passwordWarningText.setText(getResources().getString(R.string.auth_password_warning));
        this.emailInput.addTextChangedListener(this);
        this.passwordInput.addTextChangedListener(this);
    }

    public void onClick(View view) {
        if (view == this.restoreView) {
            // A reset needs a valid email. If the email is invalid, only the email warning appears
            // and nothing is sent.
            if (MainFunctions.isValidEmail(this.emailInput.getText().toString().trim())) {
                dialog.createBuilder();
                dialog.setContent(getResources().getString(R.string.auth_login_restore_request_text));
                dialog.setProgress();
                dialog.show();
                requestAuth(false);
                return;
            }
            this.emailWarning.setVisibility(View.VISIBLE);
        } else if (view == this.submitLayout) {
            if (!MainFunctions.isValidEmail(this.emailInput.getText().toString().trim())) {
                this.emailWarning.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(this.emailInput);
            } else if (this.passwordInput.getText().toString().length() == 0 || this.passwordInput.getText().toString().length() < 6) {
                this.passwordWarning.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(this.passwordInput);
            } else {
                // The loading state is set before the request is sent, so any error path has to
                // call setLoadingState(false) to make the button usable again.
                setLoadingState(true);
                requestAuth(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_login);
        Toolbar customToolbar = new Toolbar(this);
        customToolbar.initViews(true);
        customToolbar.setTitle(getResources().getString(R.string.auth_login));
        customToolbar.setBackVisible(true);
        dialog = new Dialog(this);
        // bindViews must run first because setListeners attaches listeners to the views it finds.
        bindViews();
        setListeners();
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    /**
     * This watcher only hides warnings, and only submit or restore can show them. The length limit
     * above 5 matches the 6-character minimum used on submit.
     */
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (MainFunctions.isValidEmail(this.emailInput.getText().toString().trim())) {
            this.emailWarning.setVisibility(View.GONE);
        }
        if (this.passwordInput.getText().toString().length() > 5) {
            this.passwordWarning.setVisibility(View.GONE);
        }
    }

    public void afterTextChanged(Editable editable) {
    }
}
