/*
 * A dialog fragment that asks for a password and hands the typed text to a listener. The listener
 * comes from the constructor; when that is absent, onAttach casts the host context to the listener
 * type, so such a host must implement it. The confirm button marks empty input with an error on
 * the field. Otherwise it passes the text on and closes the dialog. The window asks for the soft
 * keyboard as soon as the view is ready.
 */
package com.valnovex.common;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.valnovex.R;
import com.valnovex.interfaces.PasswordDilaogListener;

import java.util.Objects;

import np.EditText;
import np.TextView;

public class PasswordDialogFragment extends DialogFragment {
    private EditText passwordField;
    private TextView confirmButton;
    private PasswordDilaogListener listener;

    /**
     * Lets the fragment manager recreate the fragment with no arguments, leaving listener null for
     * onAttach to fill.
     */
    public PasswordDialogFragment() {
    }

    public PasswordDialogFragment(PasswordDilaogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Re-created after a restore, the fragment takes its listener back from its screen.
        if (listener == null) {
            listener = (PasswordDilaogListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate a custom view in the dialog
        return inflater.inflate(R.layout.layout_password_dialog, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get references to the password field and the confirm button
        passwordField = view.findViewById(R.id.edPassword);

        confirmButton = view.findViewById(R.id.btnConfirm);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Handle the confirm button click here
                if (passwordField.getText().toString().equals("")) {
                    passwordField.setError(getString(R.string.please_enter_password));
                } else {
                    // The listener receives the text before dismiss, so it runs while the dialog
                    // is still attached.
                    listener.onPasswordEntered(passwordField.getText().toString());
                    dismiss();
                }
            }
        });

        Window window = getDialog().getWindow();
        // SOFT_INPUT_STATE_VISIBLE shows the keyboard when the window gains focus, so the user can
        // type without tapping the field first.
        Objects.requireNonNull(window).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public int getTheme() {
        return R.style.CustomStyleDialog;
    }


}
