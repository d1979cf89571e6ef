/*
 * Collects a four-digit code across four single-character fields and submits it to complete the
 * current cart's order, with a second path that asks the server to call the user for support.
 * setupView fills the total and phone from the "information" bundle and registers this activity as
 * click, focus and text listener; afterTextChanged moves focus forward as fields fill, and
 * onFocusChange colours each field's divider. A submit click either shakes the first empty field
 * or disables the button and calls sendRequest(false); the support text shows a waiting dialog and
 * calls sendRequest(true). Both requests carry the stored "cart_number", and a completed order
 * opens SummaryActivity with the same bundle and finishes this screen.
 */
package com.valnovex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.valnovex.R;
import com.valnovex.common.Constants;
import com.valnovex.common.Dialog;
import com.valnovex.common.MyActivity;
import com.valnovex.common.Toolbar;
import com.valnovex.functions.MainFunctions;
import com.valnovex.sync.FetchData;

import java.util.HashMap;

import org.json.JSONObject;

public class VerificationActivity extends MyActivity implements View.OnClickListener, View.OnFocusChangeListener,
                                                                TextWatcher {

    private final String logTag = VerificationActivity.class.getSimpleName();
    /**
     * Order details from the intent, forwarded unchanged to SummaryActivity.
     */
    Bundle extras;
    /**
     * One dialog serves every message; each use starts with createBuilder before setting its title
     * and content.
     */
    private Dialog dialog;

    // Views
    TextView totalText, phoneText, submitText, supportText;
    View submitLayout, submitProgress;
    View divider1, divider2, divider3, divider4;
    EditText codeDigit1Input, codeDigit2Input, codeDigit3Input, codeDigit4Input;

    private void sendRequest(final boolean sendCall) {

        // Picks the endpoint from sendCall and appends the stored cart number, an empty string
        // when none is saved; with cart number "42" a support request goes to
        // "order/getCallMe?cart_number=42".
        FetchData fetchData = new FetchData(this, true, String.format(sendCall ? "order/getCallMe?cart_number=%s" : "order/verifyCodeAndCompleteOrder?cart_number=%s", Constants.sharedPreferences.getString("cart_number", ""))) {
            @Override
            public void onError(VolleyError error) {
                // Restores the submit button that onClick disabled, whichever request failed, then
                // shows a connection error.
                submitLayout.setOnClickListener(VerificationActivity.this);
                submitText.setVisibility(View.VISIBLE);
                submitProgress.setVisibility(View.GONE);
                dialog.createBuilder();
                dialog.setTitle(getResources().getString(R.string.error));
                dialog.setContent(getResources().getString(R.string.error_connection));
                dialog.setPositiveText(getResources().getString(R.string.ok));
                dialog.show();
            }

            @Override
            public void onResponse(JSONObject response, boolean successful) {

                try {
                    if (successful) {
                        if (sendCall) {
                            dialog.createBuilder();
                            dialog.setContent(String.format("%s %s", getResources().getString(R.string.verification_support_message), MainFunctions.getEmoji(128536)));
                            dialog.setPositiveText(getResources().getString(R.string.close));
                            dialog.show();
                        } else {
                            if (response.has("message")) {
                                String message = response.getString("message");
                                // Only a success whose message contains "Order Completed" leaves
                                // the screen; any other success just re-enables the button below.
                                if (message.contains("Order Completed")) {
                                    openSummary();
                                }
                            }
                        }

                    } else {

                        if (sendCall) {
                            // A failed support request just closes the waiting dialog without a
                            // message.
                            dialog.dismiss();
                        } else {
                            if (response.has("message")) {
                                Toast.makeText(VerificationActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(VerificationActivity.this, getResources().getString(R.string.verification_error_code), Toast.LENGTH_LONG).show();
                            }

                            // Clearing all four fields makes the user enter the code again; each
                            // clear fires the text watcher, so focus ends wherever its checks last
                            // put it.
                            codeDigit1Input.setText("");
                            codeDigit2Input.setText("");
                            codeDigit3Input.setText("");
                            codeDigit4Input.setText("");
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs after every response, including when parsing threw, so the submit button is
                // usable again.
                submitLayout.setOnClickListener(VerificationActivity.this);
                submitText.setVisibility(View.VISIBLE);
                submitProgress.setVisibility(View.GONE);
            }

            @Override
            public HashMap<String, String> createParams() {
                HashMap<String, String> params = new HashMap<>();
                if (!sendCall) {
                    String code = "";
                    code += codeDigit1Input.getText().toString();
                    code += codeDigit2Input.getText().toString();
                    code += codeDigit3Input.getText().toString();
                    code += codeDigit4Input.getText().toString();
                    params.put("code", code);
                }

                return params;
            }

        };

        fetchData.execute();
    }

    private void bindViews() {

        divider1 = findViewById(R.id.activity_verification_code_1_divider);
        divider2 = findViewById(R.id.activity_verification_code_2_divider);
        divider3 = findViewById(R.id.activity_verification_code_3_divider);
        divider4 = findViewById(R.id.activity_verification_code_4_divider);

        submitLayout = findViewById(R.id.activity_verification_submit_layout);
        submitProgress = findViewById(R.id.activity_verification_submit_progress);

        totalText = (TextView) findViewById(R.id.activity_verification_total);
        phoneText = (TextView) findViewById(R.id.activity_verification_phone);
        submitText = (TextView) findViewById(R.id.activity_verification_submit_textView);
        supportText = (TextView) findViewById(R.id.activity_verification_support);

        codeDigit1Input = (EditText) findViewById(R.id.activity_verification_code_1_editText);
        codeDigit2Input = (EditText) findViewById(R.id.activity_verification_code_2_editText);
        codeDigit3Input = (EditText) findViewById(R.id.activity_verification_code_3_editText);
        codeDigit4Input = (EditText) findViewById(R.id.activity_verification_code_4_editText);
    }

    private void openSummary() {
        Intent intent = new Intent(this, SummaryActivity.class);
        // finish removes this screen, so Back from the summary does not return to code entry.
        intent.putExtra("information", this.extras);
        startActivity(intent);
        finish();
    }

    /**
     * parentId names the layout around the field; shaking it for a second shows which digit is
     * missing.
     */
    private void focusAndShake(EditText editText, int parentId) {

        editText.requestFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        YoYo.with(Techniques.Shake).duration(1000).playOn(findViewById(parentId));
    }

    private void setupView() {

        Intent intent = getIntent();
        extras = intent.getBundleExtra("information");

        // "verification_total" is a format pattern filled with the total price string from the
        // bundle.
        totalText.setText(String.format(getResources().getString(R.string.verification_total), extras.getString("totalPrice")));
        phoneText.setText(extras.getString("phone"));

        submitLayout.setOnClickListener(this);
        supportText.setOnClickListener(this);

        codeDigit1Input.setOnFocusChangeListener(this);
        codeDigit2Input.setOnFocusChangeListener(this);
        codeDigit3Input.setOnFocusChangeListener(this);
        codeDigit4Input.setOnFocusChangeListener(this);

        codeDigit1Input.addTextChangedListener(this);
        codeDigit2Input.addTextChangedListener(this);
        codeDigit3Input.addTextChangedListener(this);
        codeDigit4Input.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

        // Handles focusing after text changing
        if (codeDigit1Input.getText().toString().length() == 1) {
            codeDigit2Input.requestFocus();
        }

        if (codeDigit2Input.getText().toString().length() == 1) {
            codeDigit3Input.requestFocus();
        }

        if (codeDigit3Input.getText().toString().length() == 1) {
            codeDigit4Input.requestFocus();
        }

        if (codeDigit4Input.getText().toString().length() == 1) {
            // Once the last field holds a digit the cursor is hidden and the keyboard closed,
            // since there is no field left to move to.
            codeDigit4Input.setCursorVisible(false);
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(codeDigit4Input.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {

        if (view == submitLayout) {

            // Fields are checked in order and only the first empty one is shaken.
            if (codeDigit1Input.getText().toString().length() == 0) {
                focusAndShake(codeDigit1Input, R.id.activity_verification_code_1_layout);
            } else if (codeDigit2Input.getText().toString().length() == 0) {
                focusAndShake(codeDigit2Input, R.id.activity_verification_code_2_layout);
            } else if (codeDigit3Input.getText().toString().length() == 0) {
                focusAndShake(codeDigit3Input, R.id.activity_verification_code_3_layout);
            } else if (codeDigit4Input.getText().toString().length() == 0) {
                focusAndShake(codeDigit4Input, R.id.activity_verification_code_4_layout);
            } else {
                // Removing the listener blocks a second submit until a response or an error
                // restores it.
                submitLayout.setOnClickListener(null);
                submitText.setVisibility(View.INVISIBLE);
                submitProgress.setVisibility(View.VISIBLE);
                sendRequest(false);
            }
        } else if (view == supportText) {

            dialog.createBuilder();
            dialog.setTitle(getResources().getString(R.string.wait));
            dialog.setContent(getResources().getString(R.string.verification_support_loading));
            dialog.setProgress();
            // The waiting dialog stays up until the support response replaces it with a message,
            // closes it, or an error shows.
            dialog.show();

            // Send request
            sendRequest(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);

        Toolbar toolbar = new Toolbar(this);
        toolbar.initViews(true);
        toolbar.setTitle(getResources().getString(R.string.verification));
        toolbar.setBackVisible(true);

        // The dialog must exist before setupView registers the listeners that use it.
        dialog = new Dialog(this);

        bindViews();
        setupView();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        // Each divider is green while its field has focus or holds text and grey otherwise; a
        // focus change in any field repaints all four, so leaving an empty field 2 turns divider 2
        // grey.
        divider1.setBackgroundColor(ContextCompat.getColor(this, view == codeDigit1Input && hasFocus || codeDigit1Input.getText().toString().length() > 0 ? R.color.green : R.color.gray));
        divider2.setBackgroundColor(ContextCompat.getColor(this, view == codeDigit2Input && hasFocus || codeDigit2Input.getText().toString().length() > 0 ? R.color.green : R.color.gray));
        divider3.setBackgroundColor(ContextCompat.getColor(this, view == codeDigit3Input && hasFocus || codeDigit3Input.getText().toString().length() > 0 ? R.color.green : R.color.gray));
        divider4.setBackgroundColor(ContextCompat.getColor(this, view == codeDigit4Input && hasFocus || codeDigit4Input.getText().toString().length() > 0 ? R.color.green : R.color.gray));
    }
}
