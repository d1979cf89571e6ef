package com.valnovex.interfaces;

/**
 * Button callback of the empty and error views in common.OtherViews.
 */
public interface OtherViewBtnOnClickListener {

    /**
     * Implement this nested type, not the outer interface, which declares no methods.
     */
    interface ActionLeftClickListener {
        void onActionLeftClick();
    }
}
