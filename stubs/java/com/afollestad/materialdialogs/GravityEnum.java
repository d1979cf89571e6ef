/*
 * Stand-in for com.afollestad.materialdialogs.GravityEnum (material-dialogs 0.9.6.0 is built on
 * the pre-AndroidX support library).
 */
package com.afollestad.materialdialogs;

import android.view.Gravity;

/**
 * The library also has START and END; only CENTER exists here.
 */
public enum GravityEnum {
    CENTER(Gravity.CENTER_HORIZONTAL);

    final int gravity;

    GravityEnum(int gravity) {
        this.gravity = gravity;
    }
}
