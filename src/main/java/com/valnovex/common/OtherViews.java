/*
 * Controls a placeholder block inside a given parent view, made of a title, text, an image and a
 * left action button with a progress spinner. The constructor looks up every child view once, so
 * the parent must already contain these ids. Later calls only change visibility and content.
 * showTitle reveals the root container, while hideTitle, hideRoot and hideAll collapse it. The
 * left action can swap its label for the spinner when clicked, and showLeftActionText(true) brings
 * the label back.
 */
package com.valnovex.common;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valnovex.R;
import com.valnovex.interfaces.OtherViewBtnOnClickListener;

public class OtherViews {
    private TextView titleView, textView, leftActionView;
    private Context context;
    private View rootView, parentView, leftActionLayout, rightActionLayout, leftActionProgress;
    private ImageView imageView;

    public OtherViews(Context context, View parentView) {
        this.context = context;
        this.parentView = parentView;
        bindViews();
    }

    private void bindViews() {
        // findViewById gives null for an id the parent lacks. Only hideRoot checks for that; the
        // other methods use the fields directly.
        rootView = parentView.findViewById(R.id.view_other);
        leftActionLayout = parentView.findViewById(R.id.view_other_action_left_layout);
        rightActionLayout = parentView.findViewById(R.id.view_other_action_right_layout);
        View rightActionProgress = parentView.findViewById(R.id.view_other_action_right_progress);
        leftActionProgress = parentView.findViewById(R.id.view_other_action_left_progress);
        imageView = parentView.findViewById(R.id.view_other_imageView);
        titleView = parentView.findViewById(R.id.view_other_title);
        textView = parentView.findViewById(R.id.view_other_text);
        TextView rightActionView = parentView.findViewById(R.id.view_other_action_right);
        leftActionView = parentView.findViewById(R.id.view_other_action_left);
    }

    public void hideTitle() {
        // This collapses the root as well, so the whole block disappears, not just the title.
        // showTitle is what makes the root visible again.
        rootView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
    }

    public void hideRoot() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    public void showLeftAction(OtherViewBtnOnClickListener.ActionLeftClickListener listener, boolean showProgressOnClick, String text) {
        leftActionView.setText(text);
        leftActionLayout.setVisibility(View.VISIBLE);
        showLeftActionText(true);
        // Each call replaces the click listener, so only the latest listener and progress flag
        // take effect.
        leftActionLayout.setOnClickListener(view -> {
            // With the flag set, the label turns into the spinner before the callback runs. It
            // stays that way until someone calls showLeftActionText(true).
            if (showProgressOnClick)
                showLeftActionText(false);
            listener.onActionLeftClick();
        });
    }

    public void showLeftActionText(boolean showText) {
        // INVISIBLE rather than GONE keeps each view's space, so swapping label and spinner leaves
        // the layout in place.
        leftActionView.setVisibility(showText ? View.VISIBLE : View.INVISIBLE);
        leftActionProgress.setVisibility(showText ? View.INVISIBLE : View.VISIBLE);
    }

    public void showText(String text) {
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
    }

    public void showImage(int img) {
        imageView.setVisibility(View.VISIBLE);
        // img is a drawable resource id, resolved through the context given to the constructor.
        imageView.setImageDrawable(ContextCompat.getDrawable(context, img));
    }

    public void showTitle(String title) {
        rootView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    /**
     * Collapses every section. The left progress view keeps whatever visibility it had.
     */
    public void hideAll() {
        rootView.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);
        rightActionLayout.setVisibility(View.GONE);
        leftActionLayout.setVisibility(View.GONE);
    }

}
