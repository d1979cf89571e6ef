/*
 * Separate single-method interfaces let a screen handle only the action or search button.
 */
package com.valnovex.interfaces;

/**
 * Button callbacks of common.Toolbar.
 */
public interface ToolbarOnClickListener {

    interface ActionClickListener {
        void onActionClick();
    }

    interface SearchClickListener {
        void onSearchClick();
    }
}
