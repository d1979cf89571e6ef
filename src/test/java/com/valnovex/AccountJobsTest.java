/*
 * Robolectric tests of the account screens, built on AppTest's helpers for logging in, launching
 * screens, typing, tapping and waiting for dialogs and started activities. Each test drives a
 * screen the way a user would, then checks the shared preferences, the views, or the intents the
 * screen starts. Several tests log in first, because the account screens read the token and user
 * fields that the login writes. The private helpers at the end find views, dialogs, the map and
 * list rows that these checks depend on.
 */
package com.valnovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.valnovex.activities.AboutActivity;
import com.valnovex.activities.AccountDetailsActivity;
import com.valnovex.activities.AddressDetailsActivity;
import com.valnovex.activities.AddressesActivity;
import com.valnovex.activities.ContactActivity;
import com.valnovex.activities.DeleteAccountActivity;
import com.valnovex.activities.MainActivity;
import com.valnovex.activities.MapActivity;
import com.valnovex.activities.MapActivityOrderDetails;
import com.valnovex.activities.SplashActivity;
import com.valnovex.activities.TransactionActivity;
import com.valnovex.activities.WebView;
import com.valnovex.auth.LoginActivity;
import com.valnovex.auth.RegisterActivity;
import com.valnovex.auth.RestorePasswordActivity;
import com.valnovex.common.Constants;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account jobs and the rules they rest on. */
public class AccountJobsTest extends AppTest {
    /**
     * Login must store the session and the user, then restart the splash screen on a cleared task.
     */
    @Test
    public void logInStoresTheUserAndRestartsSplash() throws Exception {
        Intent splash = logIn();
        // The flag is tested by mask, so other flags on the intent don't matter.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(prefs().getBoolean("isNotLogin", true));
        assertFalse(prefs().getString("loginToken", "").isEmpty());
        assertEquals(EMAIL, prefs().getString("email", ""));
        // The password itself must stay out of the preferences.
        assertFalse(prefs().contains("password"));
        // The balance from the login answer; TransactionActivity later shows this same 5000.
        assertEquals("5000", prefs().getString("current_balance", ""));
    }

    /**
     * Local checks run before any request: a hidden progress view means nothing was sent.
     */
    @Test
    public void logInRefusesABadEmailAShortPasswordAndAWrongPassword() throws Exception {
        // The address has no "@", so the email check fails first.
        LoginActivity login = submitLogin("demo.example.com", PASSWORD);
        assertTrue(shown(login, R.id.auth_login_email_warning));
        assertFalse(shown(login, R.id.auth_login_submit_progress));
        type(login, R.id.auth_login_email, EMAIL);
        // Five characters are refused locally, while the six-character "654321" passes that check
        // and is refused by the server.
        type(login, R.id.auth_login_password, "12345");
        tap(login, R.id.auth_login_submit_layout);
        assertTrue(shown(login, R.id.auth_login_password_warning));
        assertFalse(shown(login, R.id.auth_login_submit_progress));
        type(login, R.id.auth_login_password, "654321");
        tap(login, R.id.auth_login_submit_layout);
        dialogShowing("البريد الإلكتروني أو كلمة المرور غير صحيحة");
        // A refused login leaves the user logged out.
        assertTrue(prefs().getBoolean("isNotLogin", true));
    }

    /**
     * An empty email is flagged locally. An unknown email and a known one then get different
     * server answers.
     */
    @Test
    public void forgotPasswordSendsTheResetRequest() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        tap(login, R.id.auth_login_restore);
        assertTrue(shown(login, R.id.auth_login_email_warning));
        type(login, R.id.auth_login_email, "nobody@example.com");
        tap(login, R.id.auth_login_restore);
        dialogShowing("لا يوجد حساب بهذا البريد الإلكتروني");
        type(login, R.id.auth_login_email, EMAIL);
        tap(login, R.id.auth_login_restore);
        dialogShowing(login.getString(R.string.auth_login_restore_request_sent_title));
    }

    /**
     * A new account can log in straight away with the details it was registered with.
     */
    @Test
    public void registerThenLogIn() throws Exception {
        RegisterActivity register = launch(RegisterActivity.class, null);
        fillRegistration(register, "sara@example.com", "771112233", "abcdef");
        // The terms switch has to be on before the form is sent.
        tap(register, R.id.auth_register_terms_switch);
        tap(register, R.id.auth_register_submit_layout);
        started(register, LoginActivity.class);
        nextStarted(submitLogin("sara@example.com", "abcdef"));
        assertEquals("سارة", prefs().getString("firstName", ""));
        // The stored phone is the typed number with 967 in front.
        assertEquals("967771112233", prefs().getString("phoneNumber", ""));
    }

    /**
     * Each form rule is checked in turn, and fixing one field clears its own warning.
     */
    @Test
    public void registerChecksPhoneConfirmationTermsAndAUsedEmail() throws Exception {
        RegisterActivity register = launch(RegisterActivity.class, null);
        // The local check refuses this phone number, while "771112233" passes it.
        fillRegistration(register, EMAIL, "671112233", "abcdef");
        tap(register, R.id.auth_register_submit_layout);
        assertTrue(shown(register, R.id.auth_register_phone_warning));
        type(register, R.id.auth_register_phone, "771112233");
        type(register, R.id.auth_register_password_confirm, "abcdeg");
        tap(register, R.id.auth_register_submit_layout);
        assertFalse(shown(register, R.id.auth_register_phone_warning));
        // A confirmation that differs in one letter is flagged, and the phone warning is gone.
        assertTrue(shown(register, R.id.auth_register_password_confirm_warning));
        type(register, R.id.auth_register_password_confirm, "abcdef");
        tap(register, R.id.auth_register_submit_layout);
        // With the terms switch still off, no request starts.
        assertFalse(shown(register, R.id.auth_register_submit_progress));
        tap(register, R.id.auth_register_terms_switch);
        tap(register, R.id.auth_register_submit_layout);
        dialogShowing("البريد الإلكتروني مستخدم من قبل");
        // A refused registration opens no other screen.
        assertNull(shadowOf(register).getNextStartedActivity());
        // the terms page; its wait dialog goes with the screen when the user leaves before it loads
        tap(register, R.id.auth_register_terms_textView);
        // The terms link opens the in-app web page with the privacy URL.
        Intent terms = started(register, WebView.class);
        assertEquals("https://app.example/privacy-policy", terms.getStringExtra("url"));
        ActivityController<WebView> page = Robolectric.buildActivity(WebView.class, terms).setup();
        // The latest dialog right after setup is the page's wait dialog, kept so it can be checked
        // after the page is destroyed.
        android.app.Dialog wait = ShadowDialog.getLatestDialog();
        page.pause().stop().destroy();
        assertFalse(wait.isShowing());
    }

    /**
     * Saved edits reach both the server and the stored preferences.
     */
    @Test
    public void editAccountSavesToTheServerAndThePrefs() throws Exception {
        logIn();
        AccountDetailsActivity details = launch(AccountDetailsActivity.class, null);
        assertEquals("محمد", text(details, R.id.profile_first_name));
        assertEquals("771234567", text(details, R.id.profile_phone));
        // The form opens filled with the data stored at login.
        assertEquals("1990-05-01", text(details, R.id.profile_birth_textView));
        type(details, R.id.profile_email, "mohammed@example.com");
        type(details, R.id.profile_phone, "779671234");
        tap(details, R.id.profile_submit_layout);
        press(dialogShowing(details.getString(R.string.account_saved_text)), AlertDialog.BUTTON_POSITIVE);
        // Confirming the saved dialog closes the screen.
        assertTrue(details.isFinishing());
        assertEquals("mohammed@example.com", prefs().getString("email", ""));
        details = launch(AccountDetailsActivity.class, null);
        // A fresh screen shows the new phone, so the change was kept.
        assertEquals("779671234", text(details, R.id.profile_phone));
        // Logging in with the changed email shows the server took it. The stored phone then
        // carries the prefix.
        nextStarted(submitLogin("mohammed@example.com", PASSWORD));
        assertEquals("967779671234", prefs().getString("phoneNumber", ""));
    }

    /**
     * Deactivation logs the user out before the confirmation is closed, and the account can no
     * longer log in.
     */
    @Test
    public void deactivateFromAccountDetails() throws Exception {
        logIn();
        AccountDetailsActivity details = launch(AccountDetailsActivity.class, null);
        tap(details, R.id.llDeleteAccount);
        press(dialogShowing(details.getString(R.string.confirm_content_account_deleted)), AlertDialog.BUTTON_POSITIVE);
        AlertDialog done = dialogShowing(details.getString(R.string.title_account_deleted));
        assertTrue(texts(done.getWindow().getDecorView()).contains("تم تعطيل حسابك"));
        // The session is cleared while the done dialog is still open.
        assertTrue(prefs().getBoolean("isNotLogin", false));
        assertFalse(prefs().contains("loginToken"));
        press(done, AlertDialog.BUTTON_POSITIVE);
        started(details, SplashActivity.class);
        submitLogin(EMAIL, PASSWORD);
        dialogShowing("هذا الحساب معطّل");
    }

    /**
     * An empty password is refused in the dialog, and a wrong one by the server. The right one
     * deletes the account and logs the user out.
     */
    @Test
    public void deleteAccountAsksForThePassword() throws Exception {
        logIn();
        ActivityController<DeleteAccountActivity> screen = Robolectric.buildActivity(DeleteAccountActivity.class).setup();
        DeleteAccountActivity delete = screen.get();
        EditText password = passwordDialog(delete);
        password.getRootView().findViewById(R.id.btnConfirm).performClick();
        // An empty field gets an inline error and sends nothing.
        assertEquals(delete.getString(R.string.please_enter_password), String.valueOf(password.getError()));
        password.setText("654321");
        password.getRootView().findViewById(R.id.btnConfirm).performClick();
        // A wrong password shows a toast and leaves the user logged in on this screen.
        waitFor(() -> "كلمة المرور غير صحيحة".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(delete).getNextStartedActivity());
        assertFalse(prefs().getBoolean("isNotLogin", true));
        // The dialog is reopened so the recreated screen finds it again under its "password" tag.
        passwordDialog(delete);
        // Recreation checks that the dialog survives a configuration change and still works.
        delete = screen.recreate().get();
        password = passwordField(delete);
        password.setText(PASSWORD);
        password.getRootView().findViewById(R.id.btnConfirm).performClick();
        started(delete, SplashActivity.class);
        assertTrue(prefs().getBoolean("isNotLogin", false));
    }

    /**
     * The new-password rules are checked on the device; the current password is checked by the
     * server.
     */
    @Test
    public void changePasswordChecksTheCurrentOne() throws Exception {
        logIn();
        RestorePasswordActivity restore = launch(RestorePasswordActivity.class, null);
        type(restore, R.id.auth_restore_current, "000000");
        // A five-character new password is flagged before any request.
        type(restore, R.id.auth_restore_new, "12345");
        tap(restore, R.id.auth_restore_submit_layout);
        assertTrue(shown(restore, R.id.auth_restore_new_warning));
        type(restore, R.id.auth_restore_new, "654321");
        type(restore, R.id.auth_restore_new_confirm, "654321");
        tap(restore, R.id.auth_restore_submit_layout);
        // The server refuses the wrong current password.
        press(dialogShowing("كلمة المرور الحالية غير صحيحة"), AlertDialog.BUTTON_POSITIVE);
        type(restore, R.id.auth_restore_current, PASSWORD);
        type(restore, R.id.auth_restore_new_confirm, "654320");
        tap(restore, R.id.auth_restore_submit_layout);
        assertTrue(shown(restore, R.id.auth_restore_new_confirm_warning));
        // A confirmation that doesn't match is flagged locally, and no request starts.
        assertFalse(shown(restore, R.id.auth_restore_submit_progress));
        type(restore, R.id.auth_restore_new_confirm, "654321");
        tap(restore, R.id.auth_restore_submit_layout);
        dialogShowing(restore.getString(R.string.account_saved_text));
        // Logging in with the new password shows the change reached the server.
        nextStarted(submitLogin(EMAIL, "654321"));
    }

    /**
     * Logout needs the server's consent. A refused logout keeps the user logged in and the button
     * usable.
     */
    @Test
    public void logOutFromProfile() throws Exception {
        MainActivity main = home(logIn()).get();
        // Position 4 of the bottom bar holds the profile page, which has the logout, credit, about
        // and contact rows.
        tab(main, 4);
        // refused by the server (its session has ended there): the button comes back
        String token = prefs().getString("loginToken", "");
        // FetchData reads the token from these preferences for each request, so the next call
        // carries the ended token.
        prefs().edit().putString("loginToken", "ended").commit();
        tap(main, R.id.setting_logout);
        press(dialogShowing(main.getString(R.string.logout)), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "يرجى تسجيل الدخول أولاً".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(main, R.id.setting_logout));
        // Putting the real token back lets the second logout succeed.
        prefs().edit().putString("loginToken", token).commit();
        tap(main, R.id.setting_logout);
        press(dialogShowing(main.getString(R.string.logout)), AlertDialog.BUTTON_POSITIVE);
        started(main, SplashActivity.class);
        assertTrue(prefs().getBoolean("isNotLogin", false));
        // A successful logout clears the session flag and the token.
        assertFalse(prefs().contains("loginToken"));
    }

    /**
     * Edits and deletions of addresses show in a freshly loaded list.
     */
    @Test
    public void addressesListEditAndDelete() throws Exception {
        logIn();
        AddressesActivity list = launch(AddressesActivity.class, null);
        // waitFor polls until rows gives the list, which it does only when the list is visible
        // with exactly two rows.
        RecyclerView rows = waitFor(() -> rows(list, 2));
        // Each row shows the city with the district in brackets.
        assertTrue(texts(rows).contains("صنعاء (حدة)"));
        rows.getChildAt(0).performClick();
        Intent edit = nextStarted(list);
        // An existing row opens the form with type true, unlike the new-address path.
        assertTrue(edit.getBooleanExtra("type", false));
        AddressDetailsActivity details = launch(AddressDetailsActivity.class, edit);
        assertEquals("محمد", text(details, R.id.address_details_first_name));
        type(details, R.id.address_details_description, "شارع حدة، عمارة 7");
        tap(details, R.id.address_details_submit_layout);
        press(dialogShowing("تم تعديل العنوان بنجاح"), AlertDialog.BUTTON_POSITIVE);
        AddressesActivity list2 = launch(AddressesActivity.class, null);
        rows = waitFor(() -> rows(list2, 2));
        assertTrue(texts(rows).contains("شارع حدة، عمارة 7"));
        rows.getChildAt(1).performClick();
        details = launch(AddressDetailsActivity.class, nextStarted(list2));
        tap(details, R.id.toolbar_action);
        // Deletion is started from the toolbar action of the details screen.
        dialogShowing("تم حذف العنوان بنجاح");
        AddressesActivity list3 = launch(AddressesActivity.class, null);
        rows = waitFor(() -> rows(list3, 1));
        // Afterwards one row remains, and the deleted row's text is gone.
        assertFalse(texts(rows).contains("التحرير"));
    }

    /**
     * A new address starts at the map. Its centre goes to the form, and the form needs a city
     * before it saves.
     */
    @Test
    public void addAnAddressThroughTheMap() throws Exception {
        logIn();
        AddressesActivity list = launch(AddressesActivity.class, null);
        waitFor(() -> rows(list, 2));
        tap(list, R.id.toolbar_action);
        Intent toMap = nextStarted(list);
        // No type extra marks the new-address path.
        assertFalse(toMap.hasExtra("type"));
        MapActivity picker = launch(MapActivity.class, toMap);
        GoogleMap map = map(picker);
        // A latitude of 0 means the camera has not yet been moved to a position.
        waitFor(() -> map.getCameraPosition().target.latitude != 0);
        tap(picker, R.id.activity_map_submit_save);
        Intent toDetails = nextStarted(picker);
        // The chosen point is the camera centre, passed on as the latitude and longitude extras.
        assertEquals(15.3694, toDetails.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(44.1910, toDetails.getDoubleExtra("longitude", 0), 1e-9);
        // the pickers open only while the screen has the window focus, which Robolectric gives when asked
        AddressDetailsActivity details = Robolectric.buildActivity(AddressDetailsActivity.class, toDetails)
                .setup().windowFocusChanged(true).get();
        type(details, R.id.address_details_first_name, "محمد");
        type(details, R.id.address_details_last_name, "الأحمدي");
        type(details, R.id.address_details_phone, "967771234567");
        tap(details, R.id.address_details_submit_layout);
        // Submitting without a city shows the city warning.
        assertTrue(shown(details, R.id.address_details_city_warning));
        // Each pick opens a list dialog and taps the item at the given position.
        pick(details, R.id.address_details_city_layout, "صنعاء", 0);
        pick(details, R.id.address_details_district_layout, "السبعين", 2);
        pick(details, R.id.address_details_type_layout, "شقة", 2);
        type(details, R.id.address_details_description, "شارع الستين، عمارة 9");
        tap(details, R.id.address_details_submit_layout);
        dialogShowing("تم إضافة العنوان بنجاح");
        AddressesActivity list2 = launch(AddressesActivity.class, null);
        // The new address adds a third row, shown with its city and district.
        assertTrue(texts(waitFor(() -> rows(list2, 3))).contains("صنعاء (السبعين)"));
    }

    /**
     * From an existing form, the map returns its centre as a result. The order map shows one
     * marker at the given point and centres on it.
     */
    @Test
    public void mapPickerReturnsTheCentreAndOrderMapShowsAMarker() throws Exception {
        AddressDetailsActivity details = launch(AddressDetailsActivity.class, null);
        tap(details, R.id.address_details_map_layout);
        Intent toMap = shadowOf(details).getNextStartedActivityForResult().intent;
        // Opened for a result with type false, unlike the add path, which passes no type.
        assertFalse(toMap.getBooleanExtra("type", true));
        MapActivity picker = launch(MapActivity.class, toMap);
        GoogleMap map = map(picker);
        waitFor(() -> map.getCameraPosition().target.latitude != 0);
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(15.35, 44.2)));
        // Runs the pending work so the camera move has settled before saving.
        idle();
        tap(picker, R.id.activity_map_submit_save);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(15.35, result.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(44.2, result.getDoubleExtra("longitude", 0), 1e-9);
        // Delivers the picker's result to the form; the map row's text turns green once a point is
        // set.
        shadowOf(details).receiveResult(toMap, Activity.RESULT_OK, result);
        assertEquals(details.getColor(R.color.green), ((TextView) details.findViewById(R.id.address_details_map_textView)).getCurrentTextColor());

        MapActivityOrderDetails orderMap = launch(MapActivityOrderDetails.class,
                new Intent(details, MapActivityOrderDetails.class).putExtra("latitude", 15.3215).putExtra("longitude", 44.1896));
        GoogleMap orderView = map(orderMap);
        idle();
        // Reads the map's marker list by reflection, since GoogleMap has no getter for its
        // markers.
        Field field = GoogleMap.class.getDeclaredField("markers");
        field.setAccessible(true);
        List<?> markers = (List<?>) field.get(orderView);
        assertEquals(1, markers.size());
        assertEquals(15.3215, ((Marker) markers.get(0)).getPosition().latitude, 1e-9);
        assertEquals(44.1896, orderView.getCameraPosition().target.longitude, 1e-9);
    }

    /**
     * The balance hint carries the currency label, and each row shows its amount as text.
     */
    @Test
    public void balanceAndTransactions() throws Exception {
        logIn();
        TransactionActivity transactions = launch(TransactionActivity.class, null);
        RecyclerView rows = waitFor(() -> rows(transactions, 2));
        assertEquals("5000 ر.ي", text(transactions, R.id.tvHintTransaction));
        // The first row's amount has a trailing minus sign, while the second has none.
        assertEquals("1000-", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_rv_amount)).getText().toString());
        assertEquals("6000", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_rv_amount)).getText().toString());
    }

    /**
     * Without WhatsApp installed, top-up shows a toast and opens nothing; with it, a WhatsApp chat
     * opens.
     */
    @Test
    public void topUpOpensWhatsAppOrSaysItIsMissing() throws Exception {
        MainActivity main = home(logIn()).get();
        tab(main, 4);
        tap(main, R.id.profile_add_credit);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAddBalance).performClick();
        // The toast proves the missing-app branch ran, and the null check that no intent was
        // started.
        assertEquals(main.getString(R.string.no_installed_whats), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        installWhatsApp();
        tap(main, R.id.profile_add_credit);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAddBalance).performClick();
        assertWhatsApp(nextStarted(main));
    }

    /**
     * A guest is sent to login, while a logged-in user goes to WhatsApp.
     */
    @Test
    public void chatSendsAGuestToLogInAndAUserToWhatsApp() throws Exception {
        MainActivity guest = home(null).get();
        // Position 3 of the bottom bar is the chat page.
        tab(guest, 3);
        tap(guest, R.id.fragment_chat_submit);
        started(guest, LoginActivity.class);
        installWhatsApp();
        MainActivity main = home(logIn()).get();
        tab(main, 3);
        tap(main, R.id.fragment_chat_submit);
        assertWhatsApp(nextStarted(main));
    }

    /**
     * The about page shows the settings text, and the contact page dials or opens WhatsApp with
     * the same number.
     */
    @Test
    public void aboutAndContact() throws Exception {
        MainActivity main = home(null).get();
        tab(main, 4);
        tap(main, R.id.profile_about);
        AboutActivity about = launch(AboutActivity.class, nextStarted(main));
        assertTrue(text(about, R.id.aboutText).contains("تطبيق لطلب الطعام"));
        tap(main, R.id.profile_contact);
        ContactActivity contact = launch(ContactActivity.class, nextStarted(main));
        assertEquals("967700000001", text(contact, R.id.contactNumber));
        tap(contact, R.id.contactCall);
        Intent dial = nextStarted(contact);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL with a tel: URI only fills the dialer and needs no call permission.
        assertEquals("tel:967700000001", dial.getDataString());
        installWhatsApp();
        tap(contact, R.id.contactWhatsApp);
        assertWhatsApp(nextStarted(contact));
    }

    // ---- helpers

    private static SharedPreferences prefs() {
        // The same preferences the app stores the session in and FetchData reads the token from.
        return Constants.sharedPreferences;
    }

    private static boolean shown(Activity activity, int id) {
        // INVISIBLE and GONE both count as not shown.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Fills every field of the registration form with valid values except the ones passed in, so
     * each test varies only those.
     */
    private static void fillRegistration(RegisterActivity register, String email, String phone, String password) {
        type(register, R.id.auth_register_first_name, "سارة");
        type(register, R.id.auth_register_last_name, "علي");
        type(register, R.id.auth_register_phone, phone);
        type(register, R.id.auth_register_email, email);
        type(register, R.id.auth_register_password, password);
        type(register, R.id.auth_register_password_confirm, password);
        tap(register, R.id.auth_register_birth_layout);
        DialogFragment picker = (DialogFragment) register.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        // Tapping OK in the date dialog accepts its preset date; the tag must match the one the
        // screen uses.
        picker.getView().findViewById(R.id.mdtp_ok).performClick();
        idle();
        // Runs the work posted by the picker before the gender is chosen.
        tap(register, R.id.auth_register_gender_female);
    }

    private static void tab(MainActivity main, int position) {
        ((ViewGroup) main.findViewById(R.id.main_bottom_navigation)).getChildAt(position).performClick();
        // Runs the work posted by the tab switch so the page's views exist before they are used.
        idle();
    }

    private static RecyclerView rows(Activity activity, int count) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Returns null until the list is both visible and has exactly count rows, which lets
        // waitFor poll on it.
        return list.getVisibility() == View.VISIBLE && list.getChildCount() == count ? list : null;
    }

    /** Taps a picker row of the address form and the given item of the list it opens. */
    private static void pick(Activity activity, int row, String item, int position) throws InterruptedException {
        tap(activity, row);
        AlertDialog list = dialogShowing(item);
        // Clicks by position, so the positions must match the order of the list the dialog shows.
        shadowOf(list).clickOnItem(position);
        idle();
    }

    private static EditText passwordDialog(AppCompatActivity activity) {
        // Opens the screen's password dialog and returns its field.
        tap(activity, R.id.deleteAccountButton);
        return passwordField(activity);
    }

    /** The password field of the dialog the screen shows. */
    private static EditText passwordField(AppCompatActivity activity) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("password");
        // The dialog is found by its fragment tag, so it is also found after the screen is
        // recreated.
        return dialog.getDialog().findViewById(R.id.edPassword);
    }

    private static GoogleMap map(AppCompatActivity activity) throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local variable.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_map_mapView)).getMapAsync(m -> map[0] = m);
        // getMapAsync answers later, so this waits until the callback has stored the map.
        return waitFor(() -> map[0]);
    }

    private static void installWhatsApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        // Registers the package with Robolectric's package manager, so the app's installed check
        // finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static void assertWhatsApp(Intent intent) {
        assertEquals("com.whatsapp.Conversation", intent.getComponent().getClassName());
        // The chat must open WhatsApp's conversation screen with the support number as its jid.
        assertEquals("967700000001@s.whatsapp.net", intent.getStringExtra("jid"));
    }
}
