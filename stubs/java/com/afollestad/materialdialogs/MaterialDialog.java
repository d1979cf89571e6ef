/*
 * Stand-in for com.afollestad.materialdialogs.MaterialDialog (material-dialogs 0.9.6.0 is built on
 * the pre-AndroidX support library). A platform AlertDialog made from the builder's values: title,
 * content, and one of an input field, an item list or an indeterminate progress bar; positive and
 * negative buttons that call their callbacks (then the input callback, for the positive button)
 * and close the dialog; fonts from assets/fonts/, colours and gravities applied when it starts.
 */
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Builds a platform AlertDialog from the values that a Builder gathers. The constructor picks at
 * most one body view, in this order: an input field if an input callback is set, otherwise an item
 * list if items are set, otherwise an indeterminate progress bar. Fonts, colours and gravities are
 * applied in onStart, which looks up the title, message and button views by id once the
 * AlertDialog has built its layout. The library's MaterialDialog derives from Dialog and inflates
 * its own layout, whereas this stub extends AlertDialog and styles AlertDialog's stock views.
 */
public class MaterialDialog extends AlertDialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text);
    }

    private final Builder builder;
    private EditText inputEditText;
    private ListView listView;

    protected MaterialDialog(final Builder builder) {
        super(builder.context);
        this.builder = builder;
        Context context = builder.context;
        setTitle(builder.title);
        setMessage(builder.content);
        setCancelable(builder.cancelable);
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onButtonClick(which);
            }
        };
        if (builder.positiveText != null) setButton(BUTTON_POSITIVE, builder.positiveText, buttonListener);
        if (builder.negativeText != null) setButton(BUTTON_NEGATIVE, builder.negativeText, buttonListener);
        if (builder.inputCallback != null) {
            inputEditText = new EditText(context);
            inputEditText.setHint(builder.inputHint);
            inputEditText.setText(builder.inputPrefill);
            if (builder.inputType != -1) inputEditText.setInputType(builder.inputType);
            if (builder.regularFont != null) inputEditText.setTypeface(builder.regularFont);
            setView(inputEditText);
        } else if (builder.items != null) {
            listView = new ListView(context);
            listView.setAdapter(new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1, builder.items) {
                @Override
                public View getView(int position, View convertView, android.view.ViewGroup parent) {
                    TextView item = (TextView) super.getView(position, convertView, parent);
                    if (builder.regularFont != null) item.setTypeface(builder.regularFont);
                    return item;
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dismiss();
                    if (builder.listCallback != null) {
                        builder.listCallback.onSelection(MaterialDialog.this, view, position, builder.items[position]);
                    }
                }
            });
            setView(listView);
        } else if (builder.showProgress) {
            ProgressBar progressBar = builder.progressHorizontal
                    ? new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
                    : new ProgressBar(context);
            progressBar.setIndeterminate(true);
            setView(progressBar);
        }
        if (builder.dismissListener != null) setOnDismissListener(builder.dismissListener);
    }

    public EditText getInputEditText() {
        return inputEditText;
    }

    /** The item list, so that Robolectric's ShadowAlertDialog.clickOnItem reaches it. */
    @Override
    public ListView getListView() {
        return listView;
    }

    @Override
    protected void onStart() {
        super.onStart();
        TextView titleView = findViewById(getContext().getResources().getIdentifier("alertTitle", "id", "android"));
        TextView contentView = findViewById(android.R.id.message);
        Button positiveButton = getButton(BUTTON_POSITIVE);
        Button negativeButton = getButton(BUTTON_NEGATIVE);
        if (builder.mediumFont != null) {
            titleView.setTypeface(builder.mediumFont);
            positiveButton.setTypeface(builder.mediumFont);
            negativeButton.setTypeface(builder.mediumFont);
        }
        if (builder.regularFont != null) contentView.setTypeface(builder.regularFont);
        if (builder.titleColor != null) titleView.setTextColor(builder.titleColor);
        if (builder.positiveColor != null) positiveButton.setTextColor(builder.positiveColor);
        if (builder.negativeColor != null) negativeButton.setTextColor(builder.negativeColor);
        if (builder.titleGravity != null) titleView.setGravity(builder.titleGravity.gravity);
        if (builder.contentGravity != null) contentView.setGravity(builder.contentGravity.gravity);
    }

    private void onButtonClick(int which) {
        if (which == BUTTON_POSITIVE) {
            if (builder.onPositiveCallback != null) builder.onPositiveCallback.onClick(this, DialogAction.POSITIVE);
            if (builder.inputCallback != null) builder.inputCallback.onInput(this, inputEditText.getText());
        } else if (builder.onNegativeCallback != null) {
            builder.onNegativeCallback.onClick(this, DialogAction.NEGATIVE);
        }
    }

    public static class Builder {

        final Context context;
        CharSequence title;
        CharSequence content;
        CharSequence positiveText;
        CharSequence negativeText;
        SingleButtonCallback onPositiveCallback;
        SingleButtonCallback onNegativeCallback;
        Typeface mediumFont;
        Typeface regularFont;
        boolean cancelable = true;
        Integer positiveColor;
        Integer negativeColor;
        Integer titleColor;
        GravityEnum titleGravity;
        GravityEnum contentGravity;
        int inputType = -1;
        CharSequence inputHint;
        CharSequence inputPrefill;
        InputCallback inputCallback;
        boolean showProgress;
        boolean progressHorizontal;
        CharSequence[] items;
        ListCallback listCallback;
        DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder titleColor(int color) {
            titleColor = color;
            return this;
        }

        public Builder titleGravity(GravityEnum gravity) {
            titleGravity = gravity;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder contentGravity(GravityEnum gravity) {
            contentGravity = gravity;
            return this;
        }

        public Builder positiveText(int positiveRes) {
            return positiveText(context.getText(positiveRes));
        }

        public Builder positiveText(CharSequence message) {
            positiveText = message;
            return this;
        }

        public Builder positiveColor(int color) {
            positiveColor = color;
            return this;
        }

        public Builder negativeText(int negativeRes) {
            return negativeText(context.getText(negativeRes));
        }

        public Builder negativeText(CharSequence message) {
            negativeText = message;
            return this;
        }

        public Builder negativeColor(int color) {
            negativeColor = color;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositiveCallback = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegativeCallback = callback;
            return this;
        }

        /** Font file names under assets/fonts/: medium for title and buttons, regular for the rest. */
        public Builder typeface(String medium, String regular) {
            mediumFont = Typeface.createFromAsset(context.getAssets(), "fonts/" + medium);
            regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/" + regular);
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder inputType(int type) {
            inputType = type;
            return this;
        }

        /** Hint and prefill are string resources (0 for none); the callback runs on the positive button. */
        public Builder input(int hint, int prefill, InputCallback callback) {
            inputHint = hint == 0 ? null : context.getText(hint);
            inputPrefill = prefill == 0 ? null : context.getText(prefill);
            inputCallback = callback;
            return this;
        }

        /** The app only asks for an indeterminate progress, so the two values are not used. */
        public Builder progress(boolean indeterminate, int max) {
            showProgress = true;
            return this;
        }

        /** True for a horizontal bar instead of a spinner. */
        public Builder progressIndeterminateStyle(boolean horizontal) {
            progressHorizontal = horizontal;
            return this;
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            listCallback = callback;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
