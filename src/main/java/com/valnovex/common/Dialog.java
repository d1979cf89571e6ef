/*
 * Builds a MaterialDialog in steps. createBuilder must run first, because every setter writes into
 * the builder field and would hit a null builder otherwise. Callers then set the title, content,
 * progress and buttons, and show builds and displays the dialog. dismiss and isShowing act on the
 * dialog that show last built, so they need show to have run at least once. The context comes from
 * whichever constructor was used.
 */
package com.valnovex.common;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valnovex.R;
import com.valnovex.interfaces.DialogOnClickListener;

public class Dialog {
    private AppCompatActivity activity;
    private MaterialDialog.Builder builder;
    private MaterialDialog dialog;
    private Context context;

    public Dialog(Context context) {
        this.context = context;
    }

    public Dialog(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Each constructor sets only one of the two fields, so the activity is used when present and
     * the plain context otherwise.
     */
    private Context getContext() {
        return activity == null ? context : activity;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setContent(String content) {
        builder.content(content);
    }

    public void setProgress() {
        // Passing true makes the progress indeterminate, so a spinner runs with no count to fill.
        builder.progress(true, 0);
        builder.progressIndeterminateStyle(true);
    }

    public void setNegativeButton(DialogOnClickListener.DialogOnNegativeClickListener listener, String dialogNegativeText) {
        // The library's dialog and button arguments are dropped, so the listener only learns that
        // the button was pressed.
        builder.negativeText(dialogNegativeText).onNegative((dialog, which) -> {
            listener.onNegativeClick();
        });
    }

    public void setNegativeText(String negativeText) {
        builder.negativeText(negativeText);
    }

    public void setPositiveButton(DialogOnClickListener.DialogOnPositiveClickListener listener, String dialogPositiveText) {
        builder.positiveText(dialogPositiveText).onPositive((dialog, which) -> {
            listener.onPositiveClick();
        });
    }

    public void setPositiveText(String positiveText) {
        builder.positiveText(positiveText);
    }

    public void setTitle(String title) {
        builder.title(title);
    }

    public void createBuilder() {
        // Every build starts with the same fonts, green positive and gray negative colors, and
        // cancelable(false). Back presses and outside taps do not close it; only its buttons or
        // dismiss do.
        builder = new MaterialDialog.Builder(getContext())
                .typeface("29LT-Kaff-Medium.OTF", "29LT-Kaff-Light.OTF")
                .positiveColor(ContextCompat.getColor(getContext(), R.color.green))
                .negativeColor(ContextCompat.getColor(getContext(), R.color.gray))
                .cancelable(false);
        // A new builder first closes any dialog still on screen from an earlier show, so the next
        // show does not stack a second dialog over it.
        if (dialog != null && isShowing()) {
            dialog.dismiss();
        }
    }

    public void show() {
        // Each show builds a fresh dialog from the builder's current settings and replaces the
        // reference that dismiss and isShowing use.
        dialog = builder.build();
        dialog.show();
    }

}
