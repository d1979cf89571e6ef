/*
 * The number is read once in onCreate and shared by both buttons; a single listener serves both
 * and tells them apart by comparing the clicked view with the stored ones.
 */
package com.valnovex.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valnovex.R;
import com.valnovex.common.Constants;
import com.valnovex.common.MyActivity;
import com.valnovex.common.Toolbar;
import com.valnovex.fragments.ChatFragment;

/**
 * The support number from the settings ("support_number"), with a WhatsApp chat and a call to
 * it. The call only opens the dialer, so no phone permission is needed.
 */
public class ContactActivity extends MyActivity implements View.OnClickListener {
    String supportNumber;
    View whatsAppButton, callButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        Toolbar toolbar = new Toolbar(this);
        toolbar.initViews(true);
        toolbar.setTitle(getResources().getString(R.string.contact));
        toolbar.setBackVisible(true);

        // With no saved number the label is blank and both buttons act on the empty default.
        supportNumber = Constants.sharedPreferences.getString("support_number", "");
        ((TextView) findViewById(R.id.contactNumber)).setText(supportNumber);
        // Kept as fields because onClick matches against these exact views.
        whatsAppButton = findViewById(R.id.contactWhatsApp);
        callButton = findViewById(R.id.contactCall);
        whatsAppButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == whatsAppButton) {
            // Checked by package name first, so a device without WhatsApp gets a long toast
            // instead.
            if (ChatFragment.isAppInstalled(this, "com.whatsapp")) {
                ChatFragment.openWhatsApp(this, supportNumber);
            } else {
                Toast.makeText(this, getResources().getString(R.string.no_installed_whats), Toast.LENGTH_LONG).show();
            }
        } else if (view == callButton) {
            // ACTION_DIAL opens the dialer with the "tel:" URI filled in; the user still presses
            // call.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + supportNumber)));
        }
    }
}
