/*
 * Shows a support screen whose single button contacts support over WhatsApp. Guests are sent to
 * LoginActivity. For signed-in users the WhatsApp package is checked first: if present,
 * openWhatsApp starts a conversation with the support number saved in shared preferences,
 * otherwise a toast reports that the app is missing. The host activity must implement
 * BottomNavigationSelectListener, because it is cast unconditionally to mark tab 3.
 */
package com.valnovex.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.valnovex.R;
import com.valnovex.auth.LoginActivity;
import com.valnovex.common.Constants;
import com.valnovex.common.Toolbar;
import com.valnovex.functions.MainFunctions;
import com.valnovex.interfaces.BottomNavigationSelectListener;

public class ChatFragment extends Fragment implements View.OnClickListener {
    private final String TAG = ChatFragment.class.getSimpleName();
    
    View rootView;
    BottomNavigationSelectListener navListener;
    TextView titleView;
    TextView descriptionView;
    TextView submitView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Init
        rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        navListener = (BottomNavigationSelectListener) getActivity();
        navListener.setSelectedTab(3);
        Toolbar toolbar = new Toolbar((AppCompatActivity) getActivity());
        // Set ToolBar
        toolbar.initViews(true);
        toolbar.setTitle(getResources().getString(R.string.chat));
        // Init Views
        initViews();
        // Setup views
        setupViews();
        return rootView;
    }
    
    private void initViews() {
        titleView = rootView.findViewById(R.id.fragment_chat_title);
        descriptionView = rootView.findViewById(R.id.fragment_chat_description);
        submitView = rootView.findViewById(R.id.fragment_chat_submit);
    }
    
    public static void openWhatsApp(Activity activity, String phoneNumber) {
        try {
            
            phoneNumber = phoneNumber.replace(" ", "").replace("+", "");
            Intent waIntent = new Intent(Intent.ACTION_MAIN);
            waIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
            waIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(phoneNumber) + "@s.whatsapp.net");
            activity.startActivity(waIntent);
        } catch (Exception e) {
            String error = "ERROR_OPEN_MESSANGER" + e.toString();
        }
    }
    
    private void setupViews() {
        titleView.setText(getResources().getString(R.string.chat_title));
        descriptionView.setText(getResources().getString(R.string.chat_description));
        submitView.setText(getResources().getString(R.string.chat_start));
        submitView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.green));
        submitView.setOnClickListener(this);
    }
    
    /**
     * getPackageInfo throws NameNotFoundException for a package that isn't installed, and that is
     * read as false.
     */
    public static boolean isAppInstalled(Activity activity, String packageName) {
        PackageManager pm = activity.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
    
    @Override
    public void onClick(View v) {
        // Only the submit button is registered as a click source in setupViews.
        if (v == submitView) {
            if (MainFunctions.isGuest()) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                if (isAppInstalled(getActivity(), "com.whatsapp")) {
                    // If no support number is stored, the default string in this call is used.
                    String number = Constants.sharedPreferences.getString("support_number", "000000000000");
                    openWhatsApp(getActivity(), number);
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_installed_whats), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
