/*
 * Builds the profile/settings menu. Guests get login and register rows, and signed-in users get
 * the account rows plus logout. onCreateView marks tab 4 on the host's bottom navigation, sets up
 * the toolbar, then calls bindViews and setupViews in that order. setupViews registers this
 * fragment as the click listener for every row, and onClick routes taps by comparing view
 * identity. Logout first shows a confirmation Dialog whose positive button calls back into
 * onPositiveClick, which posts to "user/logout" and, on success, clears user data and restarts
 * from SplashActivity in a fresh task. The add-credit row opens a dialog that hands off to a
 * WhatsApp chat with the stored support number.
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
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.valnovex.R;
import com.valnovex.activities.AboutActivity;
import com.valnovex.activities.AccountDetailsActivity;
import com.valnovex.activities.AddressesActivity;
import com.valnovex.activities.ContactActivity;
import com.valnovex.activities.DeleteAccountActivity;
import com.valnovex.activities.FavoriteActivity;
import com.valnovex.activities.MainActivity;
import com.valnovex.activities.OrdersActivity;
import com.valnovex.activities.SplashActivity;
import com.valnovex.activities.TransactionActivity;
import com.valnovex.auth.LoginActivity;
import com.valnovex.auth.RegisterActivity;
import com.valnovex.auth.RestorePasswordActivity;
import com.valnovex.common.Constants;
import com.valnovex.common.Dialog;
import com.valnovex.common.Toolbar;
import com.valnovex.functions.MainFunctions;
import com.valnovex.interfaces.BottomNavigationSelectListener;
import com.valnovex.interfaces.DialogOnClickListener;
import com.valnovex.sync.FetchData;

import java.util.HashMap;

import np.Button;

import org.json.JSONObject;

public class ProfileFragment extends Fragment implements View.OnClickListener, DialogOnClickListener.DialogOnPositiveClickListener {
    private final String TAG = ProfileFragment.class.getSimpleName();
    TextView profileText;
    TextView ordersText;
    TextView addressesText;
    TextView myCreditText;
    TextView addCreditText;
    TextView favoriteText;
    TextView aboutText;
    TextView contactText;
    TextView loginText;
    TextView registerText;
    TextView logoutText;
    TextView changePwdText;
    View profileDivider;
    View ordersDivider;
    View addressesDivider;
    View favoriteDivider;
    View creditDivider;
    /**
     * Holds the host activity cast to this interface, so the host must implement
     * BottomNavigationSelectListener.
     */
    BottomNavigationSelectListener bottomNavListener;
    FrameLayout logoutFrame;
    View rootView;
    TextView versionText;
    View creditAddDivider;
    View changePwdDivider;
    TextView deleteAccountText;
    private View logoutProgress;
    private Dialog profileDialog;

    /**
     * Inflates dialog_add_balance as a full-width, untitled dialog. The button's listener is
     * attached after show(), which works because the content view is already set.
     */
    private void showAddBalanceDialog() {
        android.app.Dialog dialog = new android.app.Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(View.inflate(getContext(), R.layout.dialog_add_balance, null));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        ((Button) dialog.findViewById(R.id.btnAddBalance)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // WhatsApp is checked first. Without it, only the no_installed_whats toast appears
                // and no chat is opened.
                if (isAppInstalled(getActivity(), "com.whatsapp")) {
                    // Uses the "support_number" preference when stored, otherwise the built-in
                    // default number.
                    openWhatsAppChat(Constants.sharedPreferences.getString("support_number", "15555550100"));
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_installed_whats), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Returns true only when the package manager recognises packageName.
     */
    private boolean isAppInstalled(Activity activity, String packageName) {
        try {
            // GET_ACTIVITIES only asks for activity info. The call is used purely for its
            // NameNotFoundException to test whether the package is installed.
            activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    /**
     * Hides the logout text behind a progress indicator until either onResponse or onError
     * restores both views.
     */
    private void logout() {
        logoutProgress.setVisibility(View.VISIBLE);
        logoutText.setVisibility(View.INVISIBLE);
        // Read once before the request and captured as final for createParams. It is "" when no id
        // is stored.
        final String oneSignalId = Constants.sharedPreferences.getString("oneSignalId", "");
        new FetchData((MainActivity) getActivity(), true, "user/logout") {
            @Override
            public void onError(VolleyError volleyError) {
                logoutProgress.setVisibility(View.INVISIBLE);
                logoutText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(JSONObject response, boolean success) {
                try {
                    // On success the order is: clear user data, start SplashActivity with the task
                    // cleared, then finish this activity. A failure response with a "message" only
                    // toasts it.
                    if (success) {
                        MainFunctions.clearUserData();
                        openActivity(SplashActivity.class, true);
                        ProfileFragment.this.getActivity().finish();
                    } else if (response.has("message")) {
                        Toast.makeText(ProfileFragment.this.getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached for every response, including success, so the indicator is reset even
                // while the activity is finishing.
                logoutProgress.setVisibility(View.INVISIBLE);
                logoutText.setVisibility(View.VISIBLE);
            }

            @Override
            public HashMap<String, String> createParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("oneSignalId", oneSignalId);
                return params;
            }
        }.execute();
    }

    /**
     * Looks up every view field from fragment_profile. It must run before setupViews, which
     * dereferences these fields.
     */
    private void bindViews() {
        deleteAccountText = (TextView) rootView.findViewById(R.id.profile_confirm_delete_account);
        versionText = (TextView) rootView.findViewById(R.id.tvVersionName);
        profileText = (TextView) rootView.findViewById(R.id.profile_profile);
        ordersText = (TextView) rootView.findViewById(R.id.profile_orders);
        addCreditText = (TextView) rootView.findViewById(R.id.profile_add_credit);
        myCreditText = (TextView) rootView.findViewById(R.id.profile_my_credit);
        addressesText = (TextView) rootView.findViewById(R.id.profile_addresses);
        favoriteText = (TextView) rootView.findViewById(R.id.profile_favorite);
        aboutText = (TextView) rootView.findViewById(R.id.profile_about);
        contactText = (TextView) rootView.findViewById(R.id.profile_contact);
        loginText = (TextView) rootView.findViewById(R.id.setting_login);
        registerText = (TextView) rootView.findViewById(R.id.setting_register);
        logoutText = (TextView) rootView.findViewById(R.id.setting_logout);
        logoutFrame = (FrameLayout) rootView.findViewById(R.id.setting_frame_log_out);
        logoutProgress = rootView.findViewById(R.id.setting_logout_progress);
        changePwdText = (TextView) rootView.findViewById(R.id.profile_change_pwd);
        profileDivider = rootView.findViewById(R.id.profile_profile_divider);
        ordersDivider = rootView.findViewById(R.id.profile_orders_divider);
        addressesDivider = rootView.findViewById(R.id.profile_addresses_divider);
        favoriteDivider = rootView.findViewById(R.id.profile_favorite_divider);
        creditDivider = rootView.findViewById(R.id.profile_credit_divider);
        creditAddDivider = rootView.findViewById(R.id.profile_credit_add_divider);
        changePwdDivider = rootView.findViewById(R.id.profile_change_pwd__divider);
        rootView.findViewById(R.id.progress);
    }

    /**
     * With clearBackStack false this is a plain start on top of the current stack. With true, the
     * flags wipe the existing task.
     */
    private void openActivity(Class cls, boolean clearBackStack) {
        Intent intent = new Intent(getContext(), cls);
        // Clear the back stack and start a new task
        if (clearBackStack)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void openWhatsAppChat(String phoneNumber) {
        try {
            phoneNumber = phoneNumber.replace(" ", "").replace("+", "");
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
            intent.putExtra("jid", PhoneNumberUtils.stripSeparators(phoneNumber) + "@s.whatsapp.net");
            getActivity().startActivity(intent);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("ERROR_OPEN_MESSANGER");
            sb.append(e.toString());
        }
    }

    /**
     * Every clickable row gets this fragment as its listener, even rows that are hidden for guests
     * afterwards.
     */
    private void setupViews() {
        versionText.setText("Version 1.0.95");
        profileText.setOnClickListener(this);
        ordersText.setOnClickListener(this);
        addressesText.setOnClickListener(this);
        favoriteText.setOnClickListener(this);
        aboutText.setOnClickListener(this);
        contactText.setOnClickListener(this);
        loginText.setOnClickListener(this);
        registerText.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        addCreditText.setOnClickListener(this);
        changePwdText.setOnClickListener(this);
        myCreditText.setOnClickListener(this);
        deleteAccountText.setOnClickListener(this);
        // Guests lose every account-related row and divider and get the login and register rows.
        // The early return leaves logout at its layout visibility.
        if (MainFunctions.isGuest()) {
            deleteAccountText.setVisibility(View.GONE);
            profileText.setVisibility(View.GONE);
            ordersText.setVisibility(View.GONE);
            addressesText.setVisibility(View.GONE);
            favoriteText.setVisibility(View.GONE);
            addCreditText.setVisibility(View.GONE);
            myCreditText.setVisibility(View.GONE);
            changePwdText.setVisibility(View.GONE);
            changePwdDivider.setVisibility(View.GONE);
            loginText.setVisibility(View.VISIBLE);
            registerText.setVisibility(View.VISIBLE);
            profileDivider.setVisibility(View.GONE);
            ordersDivider.setVisibility(View.GONE);
            addressesDivider.setVisibility(View.GONE);
            favoriteDivider.setVisibility(View.GONE);
            creditDivider.setVisibility(View.GONE);
            creditAddDivider.setVisibility(View.GONE);
            return;
        }
        // The signed-in path only turns on the logout row and its frame. All other rows keep their
        // layout visibility.
        logoutText.setVisibility(View.VISIBLE);
        logoutFrame.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPositiveClick() {
        logout();
    }

    @Override
    public void onClick(View view) {
        if (view == profileText) {
            openActivity(AccountDetailsActivity.class, false);
        } else if (view == ordersText) {
            openActivity(OrdersActivity.class, false);
        } else if (view == addressesText) {
            openActivity(AddressesActivity.class, false);
        } else if (view == favoriteText) {
            openActivity(FavoriteActivity.class, false);
        } else if (view == aboutText) {
            openActivity(AboutActivity.class, false);
        } else if (view == contactText) {
            openActivity(ContactActivity.class, false);
        } else if (view == loginText) {
            openActivity(LoginActivity.class, false);
        } else if (view == registerText) {
            openActivity(RegisterActivity.class, false);
        } else if (view == logoutText) {
            // Only the positive button calls onPositiveClick, which logs out.
            Dialog logoutDialog = new Dialog(getContext());
            logoutDialog.createBuilder();
            logoutDialog.setTitle(getResources().getString(R.string.logout));
            // The value returned by MainFunctions.getEmoji is substituted into the logout_message
            // format string.
            logoutDialog.setContent(String.format(getResources().getString(R.string.logout_message), new Object[]{MainFunctions.getEmoji(128531)}));
            logoutDialog.setPositiveButton(this, getResources().getString(R.string.logout));
            logoutDialog.setNegativeText(getResources().getString(R.string.cancel));
            logoutDialog.show();
        } else if (view == changePwdText) {
            startActivity(new Intent(getActivity(), RestorePasswordActivity.class));
        } else if (view == addCreditText) {
            showAddBalanceDialog();
        } else if (view == myCreditText) {
            startActivity(new Intent(getActivity(), TransactionActivity.class));
        } else if (view == deleteAccountText) {
            startActivity(new Intent(getActivity(), DeleteAccountActivity.class));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        // The host activity must implement BottomNavigationSelectListener. It is told that tab 4
        // is now selected.
        bottomNavListener = (BottomNavigationSelectListener) getActivity();
        bottomNavListener.setSelectedTab(4);
        Toolbar toolbar = new Toolbar((AppCompatActivity) getActivity());
        toolbar.initViews(true);
        toolbar.setTitle(getResources().getString(R.string.main_profile));
        bindViews();
        setupViews();
        profileDialog = new Dialog(getActivity());
        profileDialog.createBuilder();
        return rootView;
    }
}
