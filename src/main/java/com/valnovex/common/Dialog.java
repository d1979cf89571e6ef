package com.valnovex.common;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valnovex.R;
import com.valnovex.interfaces.DialogOnClickListener$DialogOnNegativeClickListener;
import com.valnovex.interfaces.DialogOnClickListener$DialogOnPositiveClickListener;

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

    private Context getContext() {
        return activity == null ? context : activity;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setTitle(String title) {
        builder.f(title);
    }

    public void setCancelable() {
        builder.z(true, 0);
        builder.A(true);
    }

    public void setNegativeButton(DialogOnClickListener$DialogOnNegativeClickListener listener, String dialogNegativeText) {
        builder.s(dialogNegativeText).t((dialog, which) -> {
            listener.onNegativeClick();
        });
    }

    public void setMessage(String message) {
        builder.s(message);
    }

    public void setPositiveButton(DialogOnClickListener$DialogOnPositiveClickListener listener, String dialogPositiveText) {
        builder.y(dialogPositiveText).u((dialog, which) -> {
            listener.onPositiveClick();
        });
    }

    public void setPositiveText(String positiveText) {
        builder.y(positiveText);
    }

    public void setNegativeText(String negativeText) {
        builder.D(negativeText);
    }

    public void createBuilder() {
        builder = new MaterialDialog.Builder(getContext())
                .G("29LT-Kaff-Medium.OTF", "29LT-Kaff-Light.OTF")
                .v(ContextCompat.d(getContext(), R.color.green))
                .p(ContextCompat.d(getContext(), R.color.gray))
                .b(false);
        if (dialog != null && isShowing()) {
            dialog.dismiss();
        }
    }

    public void show2() {
        dialog = builder.a();
        dialog.show();
    }

}
