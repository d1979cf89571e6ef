package com.valnovex.functions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.valnovex.R;
import com.valnovex.common.Constants;
import com.valnovex.util.PrefsUtil;
import com.wang.avi.AVLoadingIndicatorView;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared helpers: messages, formatting, images, validation, the logged-in state and lookups in
 * the cached JSON files.
 */
public final class MainFunctions {

    /**
     * Server dates look like "2020-05-01 13:45:00.000000"; only the part up to the seconds is read.
     */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private MainFunctions() {
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Whole amounts lose their decimals and get thousands separators, for example "1500.0" gives
     * "1,500". Text that is not a number, including an already formatted amount, is returned as
     * it is.
     */
    public static String formatPrice(String price) {
        try {
            // A fraction keeps two decimals: "12.5" gives "12.50" and "1234.567" gives "1,234.57".
            // A null price is caught too and comes back as null.
            double value = Double.parseDouble(price);
            if (value == Math.rint(value))
                return String.format(Locale.ENGLISH, "%,d", (long) value);
            return String.format(Locale.ENGLISH, "%,.2f", value);
        } catch (Exception e) {
            return price;
        }
    }

    /**
     * An empty or missing url shows the default product image.
     */
    public static void loadImage(String url, ImageView imageView, Context context) {
        // Text that is only whitespace counts as empty. Otherwise the url is trimmed before
        // loading.
        if (url == null || url.trim().equals("")) {
            Picasso.with(context)
                    .load(R.drawable.row_product_default)
                    .into(imageView);
        } else {
            Picasso.with(context)
                    .load(url.trim())
                    .placeholder(R.drawable.row_product_default)
                    .into(imageView);
        }
    }

    /**
     * The progress view shows while the image loads and hides when it has loaded or failed.
     */
    public static void loadImageWithProgress(String url, ImageView imageView, Context context, final AVLoadingIndicatorView progress) {
        // An empty url falls back without touching the progress view, which keeps whatever
        // visibility it had.
        if (url == null || url.trim().equals("")) {
            loadImage(url, imageView, context);
            return;
        }
        progress.setVisibility(View.VISIBLE);
        // There is no placeholder here, because the progress view stands in for it.
        Picasso.with(context)
                .load(url.trim())
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        progress.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Looks the restaurant up by username in the cached "restaurants/list.json" and returns its
     * bare object, or null when the list is not cached or has no such restaurant.
     */
    public static JSONObject getRestaurantJson(Context context, String username) {
        try {
            JSONArray restaurants = new JSONObject(PrefsUtil.getInstance(context).getString("restaurants/list.json", ""))
                    .getJSONArray("resturants");
            for (int i = 0; i < restaurants.length(); i++) {
                JSONObject restaurant = restaurants.getJSONObject(i);
                // A restaurant without "username" throws. That ends the whole search, and the
                // result is null.
                if (restaurant.getString("username").equals(username))
                    return restaurant;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isValidEmail(String email) {
        // A null email throws instead of returning false.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A Yemeni mobile number with its country code: 967, then 7 and eight more digits.
     */
    public static boolean isValidPhone(String phone) {
        // matches needs the whole string, so "+967712345678" or a number with spaces fails. Valid
        // numbers have 12 digits, for example "967712345678".
        return phone.matches("9677\\d{8}");
    }

    public static String getEmoji(int codePoint) {
        // A code point above 0xFFFF becomes two chars, for example 0x1F600 has length 2. An
        // invalid code point throws.
        return new String(Character.toChars(codePoint));
    }

    /**
     * The time of a server date in the context's time format, for example "1:45 م".
     */
    public static String formatTime(Context context, String date) {
        try {
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
            Date parsed = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.ENGLISH).parse(date);
            return android.text.format.DateFormat.getTimeFormat(context).format(parsed);
        } catch (ParseException e) {
            // The fallback is the text after the first space, for example "2020-05-01 13:45" gives
            // "13:45". With no space, indexOf gives -1 + 1 = 0, so the whole text is returned.
            return date.substring(date.indexOf(' ') + 1);
        }
    }

    /**
     * The date of a server date as "yyyy/MM/dd". A date that does not parse keeps its text before
     * the first space.
     */
    public static String formatDate(String date) {
        try {
            Date parsed = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.ENGLISH).parse(date);
            return new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(parsed);
        } catch (ParseException e) {
            return date.split(" ")[0];
        }
    }

    /**
     * Guests are users who have not logged in; LoginActivity sets "isNotLogin" to false.
     */
    public static boolean isGuest() {
        return Constants.sharedPreferences.getBoolean("isNotLogin", true);
    }

    /**
     * Rates run from 0 to 10: green from 8, yellow-green from 6, orange from 4, red below.
     */
    public static String getRateColor(double rate) {
        // The bounds are inclusive: 8.0 is green, 7.99 is yellow-green, and anything below 4,
        // negatives included, is red.
        if (rate >= 8)
            return "#2E7D32";
        if (rate >= 6)
            return "#7CB342";
        if (rate >= 4)
            return "#F9A825";
        return "#D32F2F";
    }

    /**
     * A colour resource for the restaurant status "open", "open_soon" or "close".
     */
    public static int getStatusColor(String status) {
        // The literal comes first, so a null or unknown status gets red, like "close".
        if ("open".equals(status))
            return R.color.green;
        if ("open_soon".equals(status))
            return R.color.mainColor;
        return R.color.red;
    }

    public static String getStatusText(String status) {
        // This has the same mapping as getStatusColor: open, opening soon, and the closed text for
        // anything else, null included.
        if ("open".equals(status))
            return "مفتوح";
        if ("open_soon".equals(status))
            return "يفتح قريباً";
        return "مغلق";
    }

    public static void reportError(Context context, String message) {
        // The message joins the Crashlytics log sent with the next crash or non-fatal report. It
        // is not reported on its own.
        FirebaseCrashlytics.getInstance().log(message);
    }

    public static void logMessage(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * Hex MD5 of the text, used as the check code at the end of an SMS order.
     */
    public static String computeHash(String text) {
        try {
            // UTF-8 is named, so Arabic text hashes the same on every device, whatever its default
            // charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest)
                hex.append(String.format(Locale.ENGLISH, "%02x", b));
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isFileCached(String path, Context context) {
        // A path stored with empty text counts as not cached.
        return !PrefsUtil.getInstance(context).getString(path, "").equals("");
    }

    /**
     * Reads the cached "area-delivery-charges.json", shaped
     * {"charges": {"restaurant street id": {"district id": cost}}}. Returns 0, meaning the
     * district is not served, when there is no cost for this pair.
     */
    public static int getDeliveryCost(Context context, String areaCode, String restaurantStreet) {
        try {
            // For example {"charges":{"3":{"12":500}}} with street "3" and area "12" gives 500. A
            // missing level, an unparsed file or a non-numeric cost gives 0.
            return new JSONObject(PrefsUtil.getInstance(context).getString("area-delivery-charges.json", ""))
                    .getJSONObject("charges")
                    .getJSONObject(restaurantStreet)
                    .getInt(areaCode);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Logs the user out locally: the login, profile and cart keys are removed. The e-mail and
     * password stay only when "remember me" was ticked at login.
     */
    public static void clearUserData() {
        // Every edit goes through the one shared editor and is written together by the commit at
        // the end.
        Constants.preferencesEditor.remove("loginToken");
        Constants.preferencesEditor.putBoolean("isNotLogin", true);
        Constants.preferencesEditor.remove("id");
        Constants.preferencesEditor.remove("firstName");
        Constants.preferencesEditor.remove("lastName");
        Constants.preferencesEditor.remove("phoneNumber");
        Constants.preferencesEditor.remove("current_balance");
        Constants.preferencesEditor.remove("username");
        Constants.preferencesEditor.remove("birthday");
        Constants.preferencesEditor.remove("gender");
        Constants.preferencesEditor.remove("newsletter");
        Constants.preferencesEditor.remove("user_addresses");
        Constants.preferencesEditor.remove("cart_number");
        Constants.preferencesEditor.remove("cart_array");
        Constants.preferencesEditor.remove("restaurantJson");
        // "rememberLogin" itself is kept, so the choice still applies at the next login.
        if (!Constants.sharedPreferences.getBoolean("rememberLogin", false)) {
            Constants.preferencesEditor.remove("email");
            Constants.preferencesEditor.remove("password");
        }
        // commit writes synchronously, so a screen started right after, such as the splash, reads
        // the logged-out state.
        Constants.preferencesEditor.commit();
    }

    /**
     * Favourites belong to a user account, so they are off for guests.
     */
    public static boolean isFavoriteDisabled() {
        return isGuest();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // "0" is returned only when the package's own info cannot be found.
            return "0";
        }
    }
}
