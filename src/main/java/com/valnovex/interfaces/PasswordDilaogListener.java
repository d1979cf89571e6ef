package com.valnovex.interfaces;

/**
 * Receives the password typed into common.PasswordDialogFragment.
 */
public interface PasswordDilaogListener {
    /**
     * DeleteAccountActivity sends the entered text directly as the "password" request parameter.
     */
    void onPasswordEntered(String password);
}
