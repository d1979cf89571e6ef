/*
 * Two one-method interfaces let a caller handle the positive and negative buttons separately.
 */
package com.valnovex.interfaces;

/**
 * Button callbacks of common.Dialog.
 */
public interface DialogOnClickListener {

    interface DialogOnPositiveClickListener {
        void onPositiveClick();
    }

    interface DialogOnNegativeClickListener {
        void onNegativeClick();
    }
}
