/*
 * Runs a registration form: fields are checked in a fixed order on submit, and then a
 * "user/saveUser" request is sent through FetchData. onCreate must call bindViews before
 * setupListeners, because the listeners and warning texts use the bound views. onClick shows
 * warnings and submits, while onTextChanged only hides warnings as input becomes valid. onDateSet
 * and the gender taps fill the gender and birthday fields that onClick checks and createParams
 * sends. setLoading locks the submit button for the duration of a request, and the response
 * handlers unlock it on failure.
 */
package com.valnovex.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.kyleduo.switchbutton.SwitchButton;
import com.valnovex.R;
import com.valnovex.activities.WebView;
import com.valnovex.common.Dialog;
import com.valnovex.common.MyActivity;
import com.valnovex.common.Toolbar;
import com.valnovex.functions.MainFunctions;
import com.valnovex.sync.FetchData;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance serves as click listener, text watcher for all six EditTexts and date-picker
 * callback, so each handler compares the source view to tell events apart.
 */
public class RegisterActivity extends MyActivity implements View.OnClickListener, TextWatcher, DatePickerDialog.OnDateSetListener {

    /**
     * Hold the two choices that live outside EditTexts. An empty string means nothing was chosen,
     * and onClick refuses to submit until both are set.
     */
    String gender = "", birthday = "";

    /**
     * Each warning view starts hidden and is shown only by onClick when its check fails. It is
     * hidden again by onTextChanged or onDateSet.
     */
    View firstNameWarning, lastNameWarning, phoneWarning, emailWarning, passwordWarning, passwordConfirmWarning, birthWarning, birthLayout, genderLayout, termsLayout, submitLayout, submitProgress;
    TextView firstNameWarningText, lastNameWarningText, phoneWarningText, emailWarningText, passwordWarningText, passwordConfirmWarningText, birthWarningText, birthText, genderMaleText, genderFemaleText, termsText, submitText;
    EditText firstNameField, lastNameField, phoneField, emailField, passwordField, passwordConfirmField;
    SwitchButton newsletterSwitch, termsSwitch;
    ImageView birthImageView;
    Dialog errorDialog;

    /**
     * The anonymous FetchData supplies the form data through createParams and gets the outcome
     * back through onResponse or onError.
     */
    private void submitRegistration() {
        new FetchData(this, false, "user/saveUser") {
            @Override
            public void onResponse(JSONObject result, boolean isSuccess) {
                try {
                    // On success the activity hands off to login and finishes, so loading is never
                    // reset on this path.
                    if (isSuccess) {
                        goToLogin();
                    } else {
                        // Loading is turned off before the JSON is read, so the submit button
                        // works again even if parsing below throws into the catch.
                        setLoading(false);
                        String errorMessage = getResources().getString(R.string.error);
                        if(result.has("message")) {
                            errorMessage = result.getString("message");
                        }

                        // Later sources override earlier ones: the generic error string, then
                        // "message", then the first username error, else the first email error.
                        // For example, {"message":"A","errors":{"email":["B"]}} shows "B".
                        if(result.has("errors")) {
                            JSONObject errorsObject = result.getJSONObject("errors");
                            if(errorsObject.has("username")) {
                                JSONArray usernameArray = errorsObject.getJSONArray("username");
                                errorMessage = usernameArray.getString(0);
                            } else if(errorsObject.has("email")) {
                                JSONArray emailArray = errorsObject.getJSONArray("email");
                                errorMessage = emailArray.getString(0);
                            }
                        }

                        errorDialog.setContent(errorMessage);
                        errorDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Any exception from show is swallowed so that setLoading(false) below still runs
                // and the button is re-enabled.
                errorDialog.setContent(getResources().getString(R.string.error_connection));
                try {
                    errorDialog.show();
                } catch (Exception ex) {}
                setLoading(false);
            }

            @Override
            public HashMap<String, String> createParams() {

                // Text values are trimmed, while birthday and gender come from the fields set by
                // onDateSet and onClick.
                HashMap<String, String> searchParams = new HashMap<>();
                searchParams.put("firstName", firstNameField.getText().toString().trim());
                searchParams.put("lastName", lastNameField.getText().toString().trim());
                // the phone number is entered without the 967 country prefix
                searchParams.put("fields[phoneNumber]", "967" + phoneField.getText().toString().trim());
                searchParams.put("email", emailField.getText().toString().trim());
                searchParams.put("password", passwordField.getText().toString().trim());
                searchParams.put("passwordConfirm", passwordConfirmField.getText().toString().trim());
                searchParams.put("fields[birthday]", birthday);
                searchParams.put("fields[gender]", gender);
                // An unchecked newsletter switch sends an empty value rather than leaving out the
                // key.
                searchParams.put("fields[newsletter][]", newsletterSwitch.isChecked() ? "accept" : "");
                // Sent as a constant because onClick only reaches submitRegistration when
                // termsSwitch is checked.
                searchParams.put("fields[acceptterms][]", "accept");
                return searchParams;
            }
        }.execute();
    }

    /**
     * Must run after setContentView. Every other method dereferences these fields without a null
     * check.
     */
    private void bindViews() {

        firstNameWarning = findViewById(R.id.auth_register_first_name_warning);
        lastNameWarning = findViewById(R.id.auth_register_last_name_warning);
        phoneWarning = findViewById(R.id.auth_register_phone_warning);
        emailWarning = findViewById(R.id.auth_register_email_warning);
        passwordWarning = findViewById(R.id.auth_register_password_warning);
        passwordConfirmWarning = findViewById(R.id.auth_register_password_confirm_warning);
        birthWarning = findViewById(R.id.auth_register_birth_warning);
        birthLayout = findViewById(R.id.auth_register_birth_layout);
        genderLayout = findViewById(R.id.auth_register_gender_layout);
        termsLayout = findViewById(R.id.auth_register_terms_layout);
        submitLayout = findViewById(R.id.auth_register_submit_layout);
        submitProgress = findViewById(R.id.auth_register_submit_progress);

        // Each warning view contains a child with the same id, so the lookup is scoped to that
        // warning view rather than to the whole layout.
        firstNameWarningText = (TextView) firstNameWarning.findViewById(R.id.editText_warning_textView);
        lastNameWarningText = (TextView) lastNameWarning.findViewById(R.id.editText_warning_textView);
        phoneWarningText = (TextView) phoneWarning.findViewById(R.id.editText_warning_textView);
        emailWarningText = (TextView) emailWarning.findViewById(R.id.editText_warning_textView);
        passwordWarningText = (TextView) passwordWarning.findViewById(R.id.editText_warning_textView);
        passwordConfirmWarningText = (TextView) passwordConfirmWarning.findViewById(R.id.editText_warning_textView);
        birthWarningText = (TextView) birthWarning.findViewById(R.id.editText_warning_textView);
        birthText = (TextView) findViewById(R.id.auth_register_birth_textView);
        genderMaleText = (TextView) findViewById(R.id.auth_register_gender_male);
        genderFemaleText = (TextView) findViewById(R.id.auth_register_gender_female);
        termsText = (TextView) findViewById(R.id.auth_register_terms_textView);
        submitText = (TextView) findViewById(R.id.auth_register_submit_textView);

        firstNameField = (EditText) findViewById(R.id.auth_register_first_name);
        lastNameField = (EditText) findViewById(R.id.auth_register_last_name);
        phoneField = (EditText) findViewById(R.id.auth_register_phone);
        emailField = (EditText) findViewById(R.id.auth_register_email);
        passwordField = (EditText) findViewById(R.id.auth_register_password);
        passwordConfirmField = (EditText) findViewById(R.id.auth_register_password_confirm);
        birthImageView = (ImageView) findViewById(R.id.auth_register_birth_imageView);

        newsletterSwitch = (SwitchButton) findViewById(R.id.auth_register_newsletter_switch);
        termsSwitch = (SwitchButton) findViewById(R.id.auth_register_terms_switch);
    }

    private void goToLogin() {
        // finish removes this form from the back stack so back from login does not return to it.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Moves the cursor to the field that failed validation and asks the input method to show the
     * keyboard there.
     */
    private void focusField(EditText editText) {
        editText.requestFocus();
        InputMethodManager imgr = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Removing the click listener while loading keeps a second tap from sending a duplicate
     * request. Passing false restores this activity as the listener.
     */
    private void setLoading(boolean isLoading) {
        submitText.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
        submitProgress.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
        submitLayout.setOnClickListener(isLoading ? null : this);
    }

    /**
     * Assumes bindViews has already run. Every warning text is filled once here, and the warnings
     * stay hidden until onClick shows one.
     */
    private void setupListeners() {

        submitLayout.setOnClickListener(this);
        birthLayout.setOnClickListener(this);
        genderMaleText.setOnClickListener(this);
        genderFemaleText.setOnClickListener(this);
        termsText.setOnClickListener(this);

        firstNameWarningText.setText(getResources().getString(R.string.auth_first_name_warning));
        lastNameWarningText.setText(getResources().getString(R.string.auth_last_name_warning));
        phoneWarningText.setText(getResources().getString(R.string.auth_phone_warning));
        emailWarningText.setText(getResources().getString(R.string.auth_email_warning));
        passwordWarningText.setText(getResources().getString(R.string.auth_password_warning));
        passwordConfirmWarningText.setText(getResources().getString(R.string.auth_password_confirm_warning));
        birthWarningText.setText(getResources().getString(R.string.auth_birth_warning));

        firstNameField.addTextChangedListener(this);
        lastNameField.addTextChangedListener(this);
        phoneField.addTextChangedListener(this);
        emailField.addTextChangedListener(this);
        passwordField.addTextChangedListener(this);
        passwordConfirmField.addTextChangedListener(this);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        // Picking a date clears the birthday warning, and the label and icon change to black to
        // show a value is set.
        birthWarning.setVisibility(View.GONE);
        // monthOfYear is zero-based, hence the +1, and there is no zero padding: year 1990, month
        // 0 and day 5 become "1990-1-5". Locale.ENGLISH keeps the digits ASCII.
        birthText.setText(String.format(Locale.ENGLISH, "%d-%d-%d", year, monthOfYear + 1, dayOfMonth));
        birthText.setTextColor(ContextCompat.getColor(this, R.color.black));
        birthImageView.setColorFilter(ContextCompat.getColor(this, R.color.black));

        // The value sent is read back from the label, so it always matches what the user sees.
        birthday = birthText.getText().toString();
    }

    /**
     * Dispatches by identity against the views registered in setupListeners.
     */
    @Override
    public void onClick(View v) {

        if (v == birthLayout) {
            // The picker opens at a fixed initial date. setMaxDate with the current time stops a
            // birthday in the future.
            DatePickerDialog dpd = DatePickerDialog.newInstance(RegisterActivity.this, 2017, 7, 7);
            dpd.setCancelColor(ContextCompat.getColor(this, R.color.gray));
            dpd.setMaxDate(Calendar.getInstance());
            dpd.setOkColor(ContextCompat.getColor(this, R.color.green));
            dpd.setTitle(getResources().getString(R.string.birthday));
            dpd.show(getSupportFragmentManager(), "Datepickerdialog");
        } else if (v == genderMaleText) {
            // Selecting one gender highlights its label and resets the other, so at most one looks
            // selected.
            gender = "male";
            genderMaleText.setBackgroundColor(ContextCompat.getColor(this, R.color.mainColor));
            genderFemaleText.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        } else if (v == genderFemaleText) {
            gender = "female";
            genderFemaleText.setBackgroundColor(ContextCompat.getColor(this, R.color.mainColor));
            genderMaleText.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        } else if (v == submitLayout) {
            // Checks run in form order and stop at the first failure, so only one warning appears
            // per tap. Later fields are checked only after earlier ones pass.
            if (firstNameField.getText().toString().length() == 0) {
                firstNameWarning.setVisibility(View.VISIBLE);
                focusField(firstNameField);
            } else if (lastNameField.getText().toString().length() == 0) {
                lastNameWarning.setVisibility(View.VISIBLE);
                focusField(lastNameField);
            } else if (!MainFunctions.isValidPhone("967" + phoneField.getText().toString().trim())) {
                phoneWarning.setVisibility(View.VISIBLE);
                focusField(phoneField);
            } else if (!MainFunctions.isValidEmail(emailField.getText().toString().trim())) {
                emailWarning.setVisibility(View.VISIBLE);
                focusField(emailField);
            } else if (passwordField.getText().toString().length() == 0 || passwordField.getText().toString().length() < 6) {
                passwordWarning.setVisibility(View.VISIBLE);
                focusField(passwordField);
            } else if (passwordConfirmField.getText().toString().length() == 0 || passwordConfirmField.getText().toString().length() < 6 || !passwordConfirmField.getText().toString().equals(passwordField.getText().toString())) {
                passwordConfirmWarning.setVisibility(View.VISIBLE);
                focusField(passwordConfirmField);
            } else if (birthday.length() == 0) {
                // No focusField call here, since the birthday is picked from a dialog and has no
                // text field.
                birthWarning.setVisibility(View.VISIBLE);
            } else if (gender.length() == 0) {
                // Gender and terms have no warning view, so a one-second shake of their row marks
                // them instead.
                YoYo.with(Techniques.Shake)
                        .duration(1000)
                        .playOn(genderLayout);
            } else if (!termsSwitch.isChecked()) {
                YoYo.with(Techniques.Shake)
                        .duration(1000)
                        .playOn(termsLayout);
            } else {
                // Reached only when every check passed. Loading is set before the request so the
                // button is locked at once.
                setLoading(true);
                submitRegistration();
            }
        } else if(v == termsText) {
            // Opens the terms page in the in-app WebView activity, passing the page address and a
            // title string as extras.
            Intent intent = new Intent(this, WebView.class);
            intent.putExtra("url", "https://app.example/privacy-policy");
            intent.putExtra("from", getString(R.string.condtion_terms));
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews looks up views, and errorDialog must exist
        // before any response handler can show it.
        setContentView(R.layout.auth_register);

        Toolbar toolbarView = new Toolbar(this);
        toolbarView.initViews(true);
        toolbarView.setTitle(getResources().getString(R.string.auth_register));
        toolbarView.setBackVisible(true);

        // A single dialog is reused for every error. The handlers change only its content before
        // showing it.
        errorDialog = new Dialog(this);
        errorDialog.createBuilder();
        errorDialog.setTitle(getResources().getString(R.string.error));
        errorDialog.setPositiveText(getResources().getString(R.string.ok));

        bindViews();
        setupListeners();
    }

    /**
     * Called for edits in any of the six fields, so every field is rechecked on each change. It
     * only hides warnings and never shows them.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (firstNameField.getText().toString().length() > 0) {
            firstNameWarning.setVisibility(View.GONE);
        }

        if (lastNameField.getText().toString().length() > 0) {
            lastNameWarning.setVisibility(View.GONE);
        }

        if (MainFunctions.isValidPhone("967" + phoneField.getText().toString().trim())) {
            phoneWarning.setVisibility(View.GONE);
        }

        if (MainFunctions.isValidEmail(emailField.getText().toString().trim())) {
            emailWarning.setVisibility(View.GONE);
        }

        // "> 5" is the same rule as the "< 6" check in onClick.
        if (passwordField.getText().toString().length() > 5) {
            passwordWarning.setVisibility(View.GONE);
        }

        // The confirm warning clears only when the length is valid and the text matches the
        // current password field.
        if (passwordConfirmField.getText().toString().length() > 5 && passwordConfirmField.getText().toString().equals(passwordField.getText().toString())) {
            passwordConfirmWarning.setVisibility(View.GONE);
        }
    }

    /**
     * Required by TextWatcher. All the work happens in onTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
