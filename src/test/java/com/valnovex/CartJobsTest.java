/*
 * Robolectric tests that drive the app's cart flows screen by screen against the loopback server
 * that AppTest starts. Each test reaches home with home, as the demo user or as a guest, then
 * opens restaurants through details and product screens through product. It checks the outcome
 * both on screen and in the stored cart, which cart reads back from the "cart_array" preference.
 * The restaurants map keeps each opened restaurant's controller, so backTo can resume that screen
 * after a product screen over it finishes. openAllDay rewrites the restaurant list the app has
 * cached, so it only works after home has stored that list.
 */
package com.valnovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valnovex.activities.AccountActivity;
import com.valnovex.activities.CartActivity;
import com.valnovex.activities.CheckoutActivity;
import com.valnovex.activities.DetailsActivity;
import com.valnovex.activities.MainActivity;
import com.valnovex.activities.OrdersActivity;
import com.valnovex.activities.ProductDetailsActivity;
import com.valnovex.auth.LoginActivity;
import com.valnovex.common.Constants;
import com.valnovex.fragments.ProductsFragment;
import com.valnovex.util.PrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The cart jobs: adding products, the guest gate, the cart and its checks before checkout, the re-sync after a
 * restaurant update, repeating an order. Open/closed is fixed by data: rest3 is marked closed; see openAllDay.
 */
@Config(qualifiers = "w411dp-h1400dp")
public class CartJobsTest extends AppTest {
    /**
     * Menu titles exactly as rows show them; row matches them against whole lines, and cart
     * compares them with each stored line's title.
     */
    private static final String JUICE = "عصير برتقال", MILK = "حليب طازج", WATER = "مياه معدنية", BURGER = "برجر لحم";
    /**
     * Filled only by details, so backTo works only on restaurant screens opened through details.
     */
    private final Map<DetailsActivity, ActivityController<DetailsActivity>> restaurants = new HashMap<>();

    /**
     * Runs after AppTest's own set-up has saved the zone, so AppTest's tear-down restores the
     * device zone this sets.
     */
    @Before
    public void deviceOnUtc() {
        // A fixed UTC offset keeps the open/closed rule's clock comparison the same on any
        // machine; openAllDay's hour range relies on it.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @Test
    public void addProductWithOptions() throws Exception {
        home(logIn());
        DetailsActivity rest1 = details("rest1");
        ProductDetailsActivity product = product(rest1, BURGER);
        // The quantity is at its floor, so this minus leaves it unchanged and only raises the
        // minimum toast.
        click(product.findViewById(R.id.activity_product_details_quantity_minus), 1);
        assertEquals("أقل كمية للطلب هي 1", ShadowToast.getTextOfLatestToast());
        // From 1, 98 taps reach 99 and the 99th shows the maximum toast, so the quantity stays at
        // 99.
        click(product.findViewById(R.id.activity_product_details_quantity_add), 99);
        assertEquals("أكثر كمية للطلب هي 99", ShadowToast.getTextOfLatestToast());
        // 99 − 97 leaves a quantity of 2, which the stored line below shows.
        click(product.findViewById(R.id.activity_product_details_quantity_minus), 97);
        tap(product, "بطاطس");
        tap(product, "جبن إضافي");
        // tapped twice before the answer comes: one line, (1500 + 0 + 200) x 2, with its three options
        click(product.findViewById(R.id.activity_product_details_addToCart_layout), 2);
        waitFor(product::isFinishing);
        assertEquals("برجر لحم 2 3400 عادي,بطاطس,جبن إضافي\n", cart());
        backTo(rest1);
        // The bar formats the total with a grouping comma, so 3400 shows as 3,400.
        waitFor(() -> cartBar(rest1).contains("3,400"));

        // The same choice again, after first forgetting the required group, goes into that line
        ProductDetailsActivity again = product(rest1, BURGER);
        // The required group is left unchosen, so the add shows a toast naming it and the screen
        // stays open.
        addToCart(again);
        assertEquals("يرجى اختيار اختر واحداً", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        tap(again, "بطاطس");
        tap(again, "جبن إضافي");
        addToCart(again);
        waitFor(again::isFinishing);
        // A new product screen starts at quantity 1, and the same three options merge into the
        // first line: 2 + 1 = 3, and 3400 + 1700 = 5100.
        assertEquals("برجر لحم 3 5100 عادي,بطاطس,جبن إضافي\n", cart());

        // another choice is a line of its own, and the cart total counts each line once
        ProductDetailsActivity plain = product(rest1, BURGER);
        tap(plain, "بطاطس");
        addToCart(plain);
        waitFor(plain::isFinishing);
        // Fries alone is a different option set, so it gets its own line at 1500.
        assertEquals("برجر لحم 3 5100 عادي,بطاطس,جبن إضافي\nبرجر لحم 1 1500 عادي,بطاطس\n", cart());
        // The stored total is 5100 + 1500 = 6600, one sum per line with no double counting.
        assertEquals(6600, new JSONObject(Constants.sharedPreferences.getString("cart_array", "")).getJSONObject("cart").getInt("totalPrice"));
    }

    @Test
    public void guestAddingGoesToAccount() throws Exception {
        // A null splash intent reaches home as a new guest, without logging in.
        home(null);
        DetailsActivity shop = details("shop1");
        // The menu "+" for a guest opens the account gate instead of adding anything.
        row(menu(shop), JUICE).findViewById(R.id.row_product_add).performClick();
        started(shop, AccountActivity.class);
        ProductDetailsActivity water = product(shop, WATER);
        addToCart(water);
        Intent account = started(water, AccountActivity.class);
        // Neither the menu "+" nor the product screen's add wrote a cart for the guest.
        assertEquals("", cart());
        AccountActivity gate = launch(AccountActivity.class, account);
        gate.findViewById(R.id.activity_account_login).performClick();
        started(gate, LoginActivity.class);
    }

    @Test
    public void otherRestaurantKeepsCartUntilClearingIsConfirmed() throws Exception {
        home(logIn());
        // The cart now belongs to shop1, so adding a rest1 product raises the other-restaurant
        // question.
        plus(details("shop1"), JUICE);
        ProductDetailsActivity burger = product(details("rest1"), BURGER);
        tap(burger, "بطاطس");
        addToCart(burger);
        // The negative answer keeps the shop1 cart, keeps shop1 as the stored restaurant, and
        // shows the add button again.
        press(dialogShowing("مطعم آخر"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("عصير برتقال 1 600 عبوة\n", cart());
        assertTrue(Constants.sharedPreferences.getString("restaurantJson", "").contains("\"username\":\"shop1\""));
        assertEquals(View.VISIBLE, burger.addToCartTextView.getVisibility());

        addToCart(burger);
        // The positive answer only empties the cart; the burger goes in on the next add.
        press(dialogShowing("مطعم آخر"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("", cart());
        assertEquals("تم إفراغ السلة", ShadowToast.getTextOfLatestToast());
        addToCart(burger);
        waitFor(burger::isFinishing);
        assertEquals("برجر لحم 1 1500 عادي,بطاطس\n", cart());
    }

    @Test
    public void editCartFromRestaurantBarThenCheckout() throws Exception {
        home(logIn());
        // Shop1 is open at every hour, so checkout below is not held back by the closed dialog.
        openAllDay("shop1", null);
        DetailsActivity shop = details("shop1");
        plus(shop, JUICE);
        plus(shop, JUICE);
        plus(shop, MILK);
        // the menu "+" on a product already in the cart raises its line
        assertEquals("عصير برتقال 2 1200 عبوة\nحليب طازج 1 500 عبوة\n", cart());
        CartActivity cart = cartFromBar(shop, "shop1");
        RecyclerView lines = cart.findViewById(R.id.recyclerView);
        // 2 × 600 for the juice plus 500 for the milk gives 1,700.
        assertTrue(texts(cart.findViewById(R.id.fragment_cart_total)).contains("1,700"));
        row(lines, MILK).findViewById(R.id.row_cart_quantity_add).performClick();
        row(lines, JUICE).findViewById(R.id.row_cart_quantity_minus).performClick();
        // Milk rises to 2 × 500 and juice drops to 600, so the total becomes 1,600.
        waitFor(() -> texts(cart.findViewById(R.id.fragment_cart_total)).contains("1,600"));
        row(lines, JUICE).findViewById(R.id.row_cart_quantity_minus).performClick();
        // The juice line is at 1, so this minus is refused with a toast and the quantities stay as
        // shown below.
        assertEquals("الحد الأدنى للكمية هو 1", ShadowToast.getTextOfLatestToast());
        assertEquals("عصير برتقال 1 600 عبوة\nحليب طازج 2 1000 عبوة\n", cart());

        // The bottom bar passes its checks and starts checkout with the restaurant's name, the
        // subtotal, its username and one array entry per cart line.
        cart.findViewById(R.id.fragment_cart_bottom_layout).performClick();
        Intent checkout = started(cart, CheckoutActivity.class);
        assertEquals("سوبرماركت الأمانة", checkout.getCharSequenceExtra("restaurant").toString());
        assertEquals("1600", checkout.getStringExtra("itemSubtotal"));
        assertEquals("shop1", checkout.getStringExtra("username"));
        assertEquals(2, ((ArrayList<?>) checkout.getSerializableExtra("array")).size());

        // Deleting rows works on the cart screen that is still open after checkout started.
        row(lines, MILK).findViewById(R.id.row_cart_delete).performClick();
        waitFor(() -> row(lines, MILK) == null);
        assertEquals("عصير برتقال 1 600 عبوة\n", cart());
        row(lines, JUICE).findViewById(R.id.row_cart_delete).performClick();
        // Removing the last line shows the empty-cart layout and leaves no stored lines.
        waitFor(() -> cart.findViewById(R.id.cart_empty_layout).getVisibility() == View.VISIBLE);
        assertEquals("", cart());
    }

    @Test
    public void bottomBarChecksMinimumRushHourAndClosed() throws Exception {
        home(logIn());
        // Shop1 opens all day but with rush hour on, so checkout meets the minimum check first and
        // then the rush-hour notice.
        openAllDay("shop1", "ضغط طلبات، التوصيل خلال ساعة");
        DetailsActivity shop = details("shop1");
        ProductDetailsActivity water = product(shop, WATER);
        addToCart(water);
        waitFor(water::isFinishing);
        backTo(shop);
        CartActivity cart = cartFromBar(shop, "shop1");
        View bottom = cart.findViewById(R.id.fragment_cart_bottom_layout);
        // 150 is below the shop's minimum of 500, which is checked before its rush hour
        bottom.performClick();
        // The dialog names the shortfall: 500 − 150 = 350. Its positive button returns to the
        // restaurant instead of going to checkout.
        press(dialogShowing("بقيمة 350 ر.ي"), DialogInterface.BUTTON_POSITIVE);
        Intent back = started(cart, DetailsActivity.class);
        assertEquals("shop1", back.getStringExtra("username"));
        View line = row(cart.findViewById(R.id.recyclerView), WATER);
        // Three more taps bring the water to 4 × 150 = 600, above the minimum, so the next tap on
        // the bottom bar reaches the rush-hour notice.
        click(line.findViewById(R.id.row_cart_quantity_add), 3);
        waitFor(() -> texts(cart.findViewById(R.id.fragment_cart_total)).contains("600"));
        bottom.performClick();
        press(dialogShowing("ضغط طلبات"), DialogInterface.BUTTON_POSITIVE);
        started(cart, CheckoutActivity.class);
        // the trash empties the cart
        cart.findViewById(R.id.toolbar_action).performClick();
        assertEquals("", cart());

        // a closed restaurant asks before checkout
        DetailsActivity closed = details("rest3");
        ProductDetailsActivity fish = product(closed, "سمك مشوي");
        tap(fish, "أرز");
        addToCart(fish);
        waitFor(fish::isFinishing);
        backTo(closed);
        CartActivity closedCart = cartFromBar(closed, "rest3");
        closedCart.findViewById(R.id.fragment_cart_bottom_layout).performClick();
        // Confirming the closed-restaurant dialog still starts checkout, with the fish line's
        // subtotal.
        press(dialogShowing("المطعم مغلق حالياً"), DialogInterface.BUTTON_POSITIVE);
        Intent checkout = started(closedCart, CheckoutActivity.class);
        assertEquals("5000", checkout.getStringExtra("itemSubtotal"));
    }

    @Test
    public void restaurantUpdateResyncsCart() throws Exception {
        home(logIn());
        ProductDetailsActivity burger = product(details("rest1"), BURGER);
        tap(burger, "بطاطس");
        addToCart(burger);
        waitFor(burger::isFinishing);
        // The cart was filled before the restaurant's prices changed (its line shows the old price),
        // and the settings file the app has fetched since carries the restaurant's new version.
        JSONObject stored = new JSONObject(Constants.sharedPreferences.getString("cart_array", ""));
        // Writes a stale price into the stored line so the re-sync has something to restore.
        stored.getJSONObject("cart").getJSONArray("lineItems").getJSONObject(0).put("bundle_price", 1200);
        Constants.sharedPreferences.edit().putString("cart_array", stored.toString()).commit();
        PrefsUtil prefs = PrefsUtil.getInstance(RuntimeEnvironment.getApplication());
        JSONObject settings = new JSONObject(prefs.getString("firedb.json", ""));
        // A newer version for rest1 in the cached settings makes the restaurant screen fetch the
        // restaurant again when it opens.
        settings.getJSONObject("restaurantsVersions").put("rest1", "2");
        prefs.putString("firedb.json", settings.toString()).apply();

        // opened as the orders list's repeat button opens it, the username inside its bundle
        Bundle bundle = new Bundle();
        bundle.putString("username", "rest1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("bundle", bundle);
        DetailsActivity rest1 = launch(DetailsActivity.class, intent);
        // The update shows a progress dialog right away, during launch, so it is the latest dialog
        // here.
        AlertDialog progress = latestDialog();
        assertEquals("جارٍ تحديث بيانات المطعم…", message(progress));
        waitFor(() -> !progress.isShowing());
        // After the re-sync the line carries the current price again, 1500 instead of the stale
        // 1200.
        assertEquals("برجر لحم 1 1500 عادي,بطاطس\n", cart());
        waitFor(() -> cartBar(rest1).contains("1,500"));
    }

    @Test
    public void repeatOrderFillsCartAndOpensCartTab() throws Exception {
        ActivityController<MainActivity> main = home(logIn());
        OrdersActivity orders = launch(OrdersActivity.class, null);
        // The #5003 row's tracking button reads as the repeat button, so a tap refills the cart
        // and closes the orders screen.
        View row = waitFor(() -> orderRow(orders, "#5003"));
        assertEquals("إعادة الطلب", texts(row.findViewById(R.id.row_order_tracking)).trim());
        row.findViewById(R.id.row_order_tracking).performClick();
        assertTrue(orders.isFinishing());
        assertEquals("كنافة نابلسية 1 1200 صحن صغير\n", cart());

        // back on the home screen that opened the orders (Profile, Orders)
        main.pause().stop().restart().resume();
        // The fragment is waited for by tag, then its view is read for the restored line and the
        // restaurant name.
        View cartTab = waitFor(() -> main.get().getSupportFragmentManager().findFragmentByTag("Cart")).getView();
        waitFor(() -> texts(cartTab).contains("كنافة نابلسية"));
        assertTrue(texts(cartTab).contains("حلويات الشام"));
    }

    @Test
    public void repeatAsksOnChangedPricesAndOtherRestaurant() throws Exception {
        home(logIn());
        // A shop1 line in the cart makes the repeat hit the other-restaurant question after the
        // price question.
        plus(details("shop1"), JUICE);
        OrdersActivity orders = launch(OrdersActivity.class, null);
        // order 5002 paid 700 for its فحسة, which costs 1200 now
        View repeat = waitFor(() -> orderRow(orders, "#5002")).findViewById(R.id.row_order_tracking);
        repeat.performClick();
        press(dialogShowing("تغيرت أسعار"), DialogInterface.BUTTON_POSITIVE);
        AlertDialog other = dialogShowing("مطعم آخر");
        // Until the other-restaurant question is answered, the old cart is untouched.
        assertEquals("عصير برتقال 1 600 عبوة\n", cart());
        press(other, DialogInterface.BUTTON_POSITIVE);
        // Confirming only empties the cart; the repeated order is not added this time.
        assertEquals("", cart());

        // With the cart empty, only the price question comes up, and the line goes in at today's
        // price of 1200.
        repeat.performClick();
        press(dialogShowing("تغيرت أسعار"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("فحسة 1 1200 صغير\n", cart());
        assertTrue(orders.isFinishing());
    }

    /**
     * Gives a restaurant in the cached list hours from 00:00 to 48:00 each day (read leniently), open at any time: on
     * a device on UTC the Riyadh time the app compares runs from 03:00 to 26:59 of the device's day. Rush hour too.
     */
    private static void openAllDay(String username, String rushHourMessage) throws Exception {
        PrefsUtil prefs = PrefsUtil.getInstance(RuntimeEnvironment.getApplication());
        // new JSONObject("") throws, so this needs the list home has already cached; the key
        // "resturants" is used as it stands.
        JSONObject list = new JSONObject(prefs.getString("restaurants/list.json", ""));
        JSONArray restaurants = list.getJSONArray("resturants");
        for (int i = 0; i < restaurants.length(); i++) {
            JSONObject restaurant = restaurants.getJSONObject(i);
            if (!restaurant.getString("username").equals(username))
                continue;
            JSONArray days = restaurant.getJSONArray("workHoursNew");
            for (int d = 0; d < days.length(); d++)
                days.getJSONObject(d).put("openingTime", "2000-01-01 00:00:00").put("closingTime", "2000-01-01 48:00:00");
            // rushHour is stored as the string "true", not as a boolean.
            if (rushHourMessage != null)
                restaurant.put("rushHour", "true").put("rushHourMessage", rushHourMessage);
        }
        // The rewritten list replaces the cached one, so restaurant screens opened afterwards read
        // the new hours.
        prefs.putString("restaurants/list.json", list.toString()).apply();
    }

    /** A restaurant opened as its list row, cart or order does (extra username), once its menu shows. */
    private DetailsActivity details(String username) throws InterruptedException {
        // Opens the restaurant with a plain username extra; restaurantUpdateResyncsCart builds the
        // bundle form itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("username", username);
        ActivityController<DetailsActivity> screen = Robolectric.buildActivity(DetailsActivity.class, intent).setup();
        DetailsActivity details = screen.get();
        restaurants.put(details, screen);
        // More than one child in the menu list means there are product rows for row to find.
        waitFor(() -> menu(details) != null && menu(details).getChildCount() > 1);
        return details;
    }

    /** Back on the restaurant when the product screen it opened has closed. */
    private void backTo(DetailsActivity details) {
        // Pausing, stopping, restarting and resuming runs the screen's resume path again, so its
        // cart bar refreshes after a product was added.
        restaurants.get(details).pause().stop().restart().resume();
        // Runs whatever the resume posted to the main looper before the caller checks anything.
        idle();
    }

    /**
     * Returns null until ProductsFragment has a view, which the wait in details keeps polling
     * through.
     */
    private static RecyclerView menu(DetailsActivity details) {
        for (Fragment fragment : details.getSupportFragmentManager().getFragments())
            if (fragment instanceof ProductsFragment && fragment.getView() != null)
                return fragment.getView().findViewById(R.id.recyclerView);
        return null;
    }

    /** The menu "+" of a product. */
    private static void plus(DetailsActivity details, String title) {
        row(menu(details), title).findViewById(R.id.row_product_add).performClick();
        // Lets the "+" tap's posted work run, so the stored cart is updated before the next check.
        idle();
    }

    /** A product's own screen, opened by tapping its menu row. */
    private static ProductDetailsActivity product(DetailsActivity details, String title) throws InterruptedException {
        row(menu(details), title).performClick();
        // The started intent is copied through a parcel before launch, so its extras arrive
        // serialized as on a real start.
        ProductDetailsActivity product = launch(ProductDetailsActivity.class, delivered(nextStarted(details)));
        idle();
        return product;
    }

    /** The cart bar's total while it shows; read whole, as Robolectric's TextSwitcher puts each text in one child. */
    private static String cartBar(DetailsActivity details) {
        // TextSwitcher children each hold one text, so all of them are joined to get the whole
        // total.
        ViewGroup total = details.findViewById(R.id.fragment_products_total);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < total.getChildCount(); i++)
            out.append(((TextView) total.getChildAt(i)).getText());
        // Gives "" while the bar is hidden, so a waitFor on its total keeps polling until the bar
        // shows.
        return details.findViewById(R.id.fragment_products_cart).getVisibility() == View.VISIBLE ? out.toString() : "";
    }

    /** The intent as the started screen gets it: a copy made through a parcel, as between processes. */
    private static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds the parcel so the read starts at the first byte written.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // Returns the parcel to its pool; the copy no longer depends on it.
        parcel.recycle();
        return copy;
    }

    /** The cart screen, opened from the restaurant's cart bar. */
    private static CartActivity cartFromBar(DetailsActivity details, String username) throws InterruptedException {
        View bar = details.findViewById(R.id.fragment_products_cart);
        // The bar appears only once the screen has a cart, so it is waited for before the tap.
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        bar.performClick();
        Intent intent = nextStarted(details);
        assertEquals(username, intent.getStringExtra("username"));
        CartActivity cart = launch(CartActivity.class, intent);
        // Waits for the first cart row, so callers can look up lines by title at once.
        waitFor(() -> ((RecyclerView) cart.findViewById(R.id.recyclerView)).getChildCount() > 0);
        return cart;
    }

    private static View orderRow(OrdersActivity orders, String number) {
        return row(orderList(orders), number);
    }

    /** The list row that shows the text. */
    private static View row(RecyclerView list, String text) {
        // Each title is wrapped in newlines so only a whole line matches: "#500" would not match a
        // row showing "#5003".
        for (int i = 0; i < list.getChildCount(); i++)
            if (("\n" + texts(list.getChildAt(i))).contains("\n" + text + "\n"))
                return list.getChildAt(i);
        return null;
    }

    private static void click(View view, int times) {
        for (int i = 0; i < times; i++) {
            // Idling after each tap runs that tap's posted work before the next one, so the toasts
            // and counts follow tap by tap.
            view.performClick();
            idle();
        }
    }

    private static void addToCart(ProductDetailsActivity product) {
        click(product.findViewById(R.id.activity_product_details_addToCart_layout), 1);
    }

    /** The stored cart, a line each: title, quantity, price, options. */
    private static String cart() throws Exception {
        String stored = Constants.sharedPreferences.getString("cart_array", "");
        StringBuilder out = new StringBuilder();
        // With nothing stored the result is "", which tests use to mean an empty cart.
        JSONArray lines = stored.isEmpty() ? new JSONArray() : new JSONObject(stored).getJSONObject("cart").getJSONArray("lineItems");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            // getString returns numbers as their text, so a stored 3400 reads as "3400".
            out.append(line.getString("bundle_title")).append(' ').append(line.getString("bundle_qty")).append(' ')
                    .append(line.getString("bundle_price")).append(' ');
            JSONArray items = line.getJSONArray("bundle_items");
            for (int j = 0; j < items.length(); j++)
                out.append(j == 0 ? "" : ",").append(items.getJSONObject(j).getString("title"));
            out.append('\n');
        }
        return out.toString();
    }
}
