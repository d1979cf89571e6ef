/*
 * Stand-in for com.afollestad.materialdialogs.DialogAction (material-dialogs 0.9.6.0 is built on
 * the pre-AndroidX support library): which button a callback is for.
 */
package com.afollestad.materialdialogs;

/**
 * The library also has NEUTRAL; this stub has only two actions.
 */
public enum DialogAction {
    POSITIVE, NEGATIVE
}
