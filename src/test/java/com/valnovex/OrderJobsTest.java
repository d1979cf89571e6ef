/*
 * Robolectric tests drive the ordering screens end to end and check the server records they reach
 * through data(...), which they also edit in place before or between steps. A typical path fills
 * the cart with shopWithJuiceInCart, openCart and checkout, then picks an address with pickAddress
 * so checkout loads prices. submit then returns the verification intent, and order() uses the
 * orderId that intent carries to find the stored record. The other tests start from ordersScreen
 * and follow a row into details, tracking or rating. Each screen is launched from the intent the
 * previous one started, and activity results are fed back by hand with receiveResult, so helpers
 * must run in that order.
 */
package com.valnovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import com.valnovex.activities.AddressesActivity;
import com.valnovex.activities.CartActivity;
import com.valnovex.activities.CheckoutActivity;
import com.valnovex.activities.DetailsActivity;
import com.valnovex.activities.MainActivity;
import com.valnovex.activities.OrderDetailsActivity;
import com.valnovex.activities.OrdersActivity;
import com.valnovex.activities.RateActivity;
import com.valnovex.activities.SummaryActivity;
import com.valnovex.activities.TimeToExecuteOrderActivity;
import com.valnovex.activities.TrackActivity;
import com.valnovex.activities.VerificationActivity;
import com.valnovex.common.Constants;
import com.valnovex.functions.CartFunctions;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * The ordering jobs: checkout to summary; orders, details, tracking, rating. Opening hours are
 * read in Riyadh time: the device zone is Riyadh, an open shop1 is open all day in the server's
 * data, a closed one has the data's closed flag.
 */
public class OrderJobsTest extends AppTest {
    /**
     * Key of the restaurant record in the server data; tests edit its fields, such as minimum
     * price, prices and hours, before opening any screen.
     */
    private static final String SHOP = "14";
    private static final ZoneId RIYADH = ZoneId.of("Asia/Riyadh");

    /**
     * Runs before every test, so each one starts in Riyadh even if the closed-shop test stops
     * after moving the default zone and before restoring it.
     */
    @Before
    public void riyadhZone() {
        TimeZone.setDefault(TimeZone.getTimeZone(RIYADH));
    }

    @Test
    public void checkOutFromTheCartPlacesTheOrder() throws Exception {
        openAllDay(SHOP);
        // A minimum of 1000 against a cart holding one 600 juice means the first tap on the bottom
        // bar is refused, with a dialog naming the 400 still missing (1000 − 600).
        data("restaurants", SHOP).addProperty("minimum_order_price", "1000");
        CartActivity cart = openCart(shopWithJuiceInCart());
        tap(cart, R.id.fragment_cart_bottom_layout);
        assertTrue(message(latestDialog()).contains("400"));
        // Nothing was started, so the order stays blocked below the minimum.
        assertNull(shadowOf(cart).getNextStartedActivity());
        // A second juice makes 1200, which clears the 1000 minimum, so checkout() can tap through.
        row(find(cart.getWindow().getDecorView(), "عصير برتقال")).findViewById(R.id.row_cart_quantity_add).performClick();
        CheckoutActivity checkout = checkout(cart);
        tap(checkout, R.id.activity_checkout_address_add);
        pickAddress(checkout);
        // Two juices at 600 make the 1200 amount, plus 600 delivery gives 1800; amounts are shown
        // with a thousands comma.
        assertEquals("1,200 ر.ي", text(checkout, R.id.activity_checkout_order_amount));
        assertEquals("600 ر.ي", text(checkout, R.id.activity_checkout_order_delivery));
        assertEquals("1,800 ر.ي", text(checkout, R.id.activity_checkout_order_total));
        assertTrue(text(checkout, R.id.current_balance).contains("(5000)"));
        type(checkout, R.id.activity_checkout_note, "بدون ثلج");
        Intent verify = submit(checkout);
        // The intent carries the formatted total, while the server record below holds the plain
        // number.
        assertEquals("1,800 ر.ي", verify.getBundleExtra("information").getString("totalPrice"));
        JsonObject order = order(verify);
        // Note, total and payment method are joined into one string so a failure shows all three;
        // method 2 is what is stored when balance payment was not chosen.
        assertEquals("بدون ثلج 1800 2", order.get("note").getAsString() + " " + order.get("totalPrice").getAsString()
                + " " + order.get("paymentMethodId").getAsString());
    }

    @Test
    public void serverPricesWinOverAnUpdatedLocalCart() throws Exception {
        openAllDay(SHOP);
        DetailsActivity shop = shopWithJuiceInCart();
        // Changes the server price of the second product in the first category, the juice already
        // in the cart at 600, to 700.
        data("restaurants", SHOP).getAsJsonArray("productsCategories").get(0).getAsJsonObject().getAsJsonArray("products")
                .get(1).getAsJsonObject().getAsJsonArray("variants").get(0).getAsJsonObject().addProperty("price", "700");
        CheckoutActivity checkout = checkout(openCart(shop));
        tap(checkout, R.id.activity_checkout_address_add);
        pickAddress(checkout);
        // Loading prices after the address pick finds the mismatch and opens this dialog, and the
        // checkout is redrawn with 700 plus 600 delivery, which gives 1300.
        AlertDialog updated = latestDialog();
        assertEquals(checkout.getString(R.string.resturant_updated_clear_cart), message(updated));
        assertEquals("700 ر.ي", text(checkout, R.id.activity_checkout_order_amount));
        assertEquals("1,300 ر.ي", text(checkout, R.id.activity_checkout_order_total));
        // The local cart total is rewritten to the server price as well, not only the screen.
        assertEquals(700, CartFunctions.getCartTotal(false));
        // Confirming leads back to the restaurant screen, which is named by its username rather
        // than by the numeric key.
        press(updated, AlertDialog.BUTTON_POSITIVE);
        Intent restaurant = started(checkout, DetailsActivity.class);
        assertEquals("shop1", restaurant.getStringExtra("username"));
    }

    @Test
    public void couponNeedsAnAddressAndAKnownCode() throws Exception {
        openAllDay(SHOP);
        // A balance of 1150 sits below the 1200 total but above the 1140 discounted one, so paying
        // from balance only passes once the coupon is applied.
        data("users", "1").addProperty("current_balance", 1150);
        CheckoutActivity checkout = checkout(openCart(shopWithJuiceInCart()));
        EditText code = checkout.findViewById(R.id.activity_checkout_coupon_editText);
        code.setText("WELCOME10");
        tap(checkout, R.id.activity_checkout_coupon_submit);
        // Applying a coupon with no address chosen first asks for one; askedForAddress also
        // completes the pick.
        askedForAddress(checkout);
        code.setText("NOPE");
        tap(checkout, R.id.activity_checkout_coupon_submit);
        // An unknown code raises a toast and clears the field.
        waitFor(() -> "كود الخصم غير صالح".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", code.getText().toString());
        code.setText("WELCOME10");
        tap(checkout, R.id.activity_checkout_coupon_submit);
        waitFor(() -> checkout.getString(R.string.checkout_coupon_added).equals(ShadowToast.getTextOfLatestToast()));
        // A discount of 60 comes off the 1200 of item plus delivery, leaving 1140.
        assertEquals("60 ر.ي", text(checkout, R.id.activity_checkout_order_discount));
        assertEquals("1,140 ر.ي", text(checkout, R.id.activity_checkout_order_total));
        // the balance (1150) covers the discounted total
        ShadowToast.reset();
        // The toast log was reset just above, so a null here means the balance tap raised no
        // refusal.
        tap(checkout, R.id.payment_credit);
        assertNull(ShadowToast.getTextOfLatestToast());
        // A code that is typed but not applied blocks submission with a warning dialog and starts
        // nothing.
        code.setText("OTHER");
        tap(checkout, R.id.activity_checkout_submit_layout);
        assertEquals(checkout.getString(R.string.checkout_cupon_warning), message(latestDialog()));
        assertNull(shadowOf(checkout).getNextStartedActivity());
        // Emptying the field lets the submit go through; the record holds the discounted 1140 and
        // method 5, the balance payment chosen above.
        code.setText("");
        JsonObject order = order(submit(checkout));
        assertEquals("1140 5", order.get("totalPrice").getAsString() + " " + order.get("paymentMethodId").getAsString());
    }

    @Test
    public void payFromBalanceOnlyWhenItCoversTheTotal() throws Exception {
        openAllDay(SHOP);
        JsonObject user = data("users", "1");
        user.addProperty("current_balance", 1000);
        CheckoutActivity checkout = checkout(openCart(shopWithJuiceInCart()));
        // A balance tap made before an address exists routes through the address request first;
        // only after the pick is the 1000 balance weighed against the 1200 total and refused.
        tap(checkout, R.id.payment_credit);
        askedForAddress(checkout);
        assertEquals("رصيدك غير كافي الرجاء تعبئة رصيدك أول", ShadowToast.getTextOfLatestToast());
        assertTrue(text(checkout, R.id.current_balance).contains("(1000)"));

        // The balance is raised on the server, and picking the address again is what lets checkout
        // see 5000 before the next balance tap.
        user.addProperty("current_balance", 5000);
        tap(checkout, R.id.activity_checkout_address_add);
        pickAddress(checkout);
        ShadowToast.reset();
        tap(checkout, R.id.payment_credit);
        assertNull(ShadowToast.getTextOfLatestToast());

        // A top-up request is stored as a credit request of 2000 and leaves the balance as it is:
        // the final 5000 − 1200 = 3800 reflects only the order charge.
        tap(checkout, R.id.add_credit);
        MaterialDialog request = (MaterialDialog) latestDialog();
        request.getInputEditText().setText("2000");
        press(request, AlertDialog.BUTTON_POSITIVE);
        // Waits for the confirmation dialog that follows the request.
        waitFor(() -> checkout.getString(R.string.main_dialog_add_credit_content).equals(message(latestDialog())));
        assertEquals(2000, data("creditRequests").get(0).getAsJsonObject().get("amount").getAsInt());

        assertEquals("5", order(submit(checkout)).get("paymentMethodId").getAsString());
        assertEquals(3800, user.get("current_balance").getAsInt());
    }

    @Test
    public void closedShopTakesAnOrderOnlyForAScheduledTime() throws Exception {
        // Marks the shop as closed now, so only a later time can be ordered.
        data("restaurants", SHOP).addProperty("restaurant_closed", "true");
        // closedDay is tomorrow and day the day after; tomorrow's entry in workHoursNew is flagged
        // closed by matching its type field against the DayOfWeek name, ignoring case.
        LocalDate closedDay = LocalDate.now(RIYADH).plusDays(1), day = closedDay.plusDays(1);
        for (JsonElement hours : data("restaurants", SHOP).getAsJsonArray("workHoursNew"))
            if (hours.getAsJsonObject().get("type").getAsString().equalsIgnoreCase(closedDay.getDayOfWeek().name()))
                hours.getAsJsonObject().addProperty("closed", "true");
        CartActivity cart = openCart(shopWithJuiceInCart());
        // For a closed shop the bottom bar first shows a dialog, and confirming it starts
        // checkout; this is why checkout() only peeks before tapping.
        tap(cart, R.id.fragment_cart_bottom_layout);
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        CheckoutActivity checkout = checkout(cart);
        tap(checkout, R.id.activity_checkout_address_add);
        pickAddress(checkout);
        // Submitting with no time chosen asks for one, and confirming starts the time picker, told
        // that the restaurant is closed.
        tap(checkout, R.id.activity_checkout_submit_layout);
        AlertDialog ask = latestDialog();
        assertEquals(checkout.getString(R.string.dialog_choose_time_to_excute_order), message(ask));
        press(ask, AlertDialog.BUTTON_POSITIVE);
        Intent pick = nextStarted(checkout);
        assertEquals("close", pick.getStringExtra("restaurantStatus"));
        TimeToExecuteOrderActivity time = launch(TimeToExecuteOrderActivity.class, pick);
        // With the shop closed, the order-now option is hidden and only later remains.
        assertEquals(View.GONE, time.findViewById(R.id.linNow).getVisibility());
        tap(time, R.id.linLater);
        assertNotNull(time.getSupportFragmentManager().findFragmentByTag("Datepickerdialog"));
        // the dates the user picks, as the picker hands them over
        time.onDateSet(null, closedDay.getYear(), closedDay.getMonthValue() - 1, closedDay.getDayOfMonth());
        // Months are passed zero-based, hence the − 1 in each call; the closed weekday is refused
        // with a toast.
        assertEquals(time.getString(R.string.plz_choose_another_date), ShadowToast.getTextOfLatestToast());
        // today, in a zone where it is now past noon, 7:00 has gone by
        ZoneOffset noon = ZoneOffset.ofHours(12 - LocalTime.now(ZoneOffset.UTC).getHour());
        TimeZone.setDefault(TimeZone.getTimeZone(noon));
        LocalDate today = LocalDate.now(noon);
        time.onDateSet(null, today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        // 7:00 AM today is already past, so the picker stays open.
        enterTime(ShadowDialog.getLatestDialog(), "7", "00", R.id.dialog_label_am);
        assertFalse(time.isFinishing());
        // Riyadh is restored before the next date is picked, so the remaining times are judged in
        // the test's usual zone.
        TimeZone.setDefault(TimeZone.getTimeZone(RIYADH));
        time.onDateSet(null, day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        Dialog clock = ShadowDialog.getLatestDialog();
        // 6:00 AM is before the 7:00 opening, so the toast quotes the shop's hours and the picker
        // stays open.
        enterTime(clock, "6", "00", R.id.dialog_label_am);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("7:00صباحا - 11:59مساءا"));
        assertFalse(time.isFinishing());
        // 8:30 PM is accepted; the result carries executed_time 2, the ISO date joined to the
        // 24-hour time, and the date again as dd-MM-yyyy.
        enterTime(clock, "8", "30", R.id.dialog_label_pm);
        Intent result = shadowOf(time).getResultIntent();
        String iso = day + " 20:30";
        assertEquals(2, result.getIntExtra("executed_time", 0));
        assertEquals(iso, result.getStringExtra("selectedFeatureDateTime"));
        assertEquals(day.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), result.getStringExtra("date"));
        // The picker's result is fed back to checkout with receiveResult, against the same intent
        // checkout started.
        shadowOf(checkout).receiveResult(pick, Activity.RESULT_OK, result);
        assertTrue(text(checkout, R.id.activity_checkout_sch_textView).contains("20:30"));
        // The scheduled time reaches the order record exactly as the picker formatted it.
        assertEquals(iso, order(submit(checkout)).get("executeOn").getAsString());
    }

    @Test
    public void verificationCodeThenSummary() throws Exception {
        openAllDay(SHOP);
        CheckoutActivity checkout = checkout(openCart(shopWithJuiceInCart()));
        tap(checkout, R.id.activity_checkout_address_add);
        pickAddress(checkout);
        String base = System.getProperty("api.base.url");
        // Points the API at port 9 on the local host, where the request fails, so the first submit
        // ends with the connection toast; the original URL is restored before the real submit.
        System.setProperty("api.base.url", "http://127.0.0.1:9/");
        tap(checkout, R.id.activity_checkout_submit_layout);
        waitFor(() -> checkout.getString(R.string.internet_title).equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("api.base.url", base);
        Intent code = submit(checkout);
        JsonObject order = order(code);
        VerificationActivity verify = launch(VerificationActivity.class, code);
        // A wrong code raises a toast and empties the fields; the first and last are checked
        // together.
        typeCode(verify, "1111");
        waitFor(() -> "رمز التحقق غير صحيح".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(verify, R.id.activity_verification_code_1_editText) + text(verify, R.id.activity_verification_code_4_editText));
        // Asking for support shows a message dialog and marks the order callMe on the server.
        tap(verify, R.id.activity_verification_support);
        waitFor(() -> message(latestDialog()).startsWith(verify.getString(R.string.verification_support_message)));
        assertTrue(order.get("callMe").getAsBoolean());
        // The right code marks the order verified and moves on to the summary.
        typeCode(verify, "4567");
        Intent next = started(verify, SummaryActivity.class);
        assertTrue(order.get("verified").getAsBoolean());

        SummaryActivity summary = launch(SummaryActivity.class, next);
        String shown = texts(summary.getWindow().getDecorView());
        // Address, phone, item and the amounts 600 and 1,200 all appear among the summary's texts.
        for (String part : new String[]{"شارع حدة، بجوار جامع الصالح، عمارة 4", "967771234567", "عصير برتقال", "600 ر.ي", "1,200 ر.ي"})
            assertTrue(part, shown.contains(part));
        // Both cart preferences must hold empty strings; the "x" default means a key that was
        // removed instead of emptied fails the check.
        assertEquals("", Constants.sharedPreferences.getString("cart_array", "x") + Constants.sharedPreferences.getString("cart_number", "x"));
        tap(summary, R.id.order_tracking);
        Intent track = started(summary, TrackActivity.class);
        assertEquals(order.get("id").getAsString(), track.getBundleExtra("bundle").getString("orderId"));
        // Tracking is opened for this order with status id "1".
        assertEquals("1", track.getBundleExtra("bundle").getString("orderStatusId"));
    }

    @Test
    public void ordersListShowsButtonsByStatusAndPages() throws Exception {
        JsonArray orders = data("orders");
        // A deep copy keeps the seed orders, while the live array is emptied in place so the first
        // load shows the empty state.
        JsonArray seeded = orders.deepCopy();
        while (orders.size() > 0)
            orders.remove(0);
        logIn();
        OrdersActivity screen = launch(OrdersActivity.class, null);
        waitFor(() -> texts(screen.getWindow().getDecorView()).contains(screen.getString(R.string.order_empty_title)));

        // The four seeds come back along with eight copies of the second seed, ids 6000 to 6007,
        // dated early enough to sort after the seeds; the one-digit day string only works for up
        // to nine copies.
        orders.addAll(seeded);
        for (int i = 0; i < 8; i++) {
            JsonObject old = seeded.get(1).getAsJsonObject().deepCopy();
            old.addProperty("id", String.valueOf(6000 + i));
            old.addProperty("dateOrdered", "2020-01-0" + (i + 1) + " 12:00:00");
            orders.add(old);
        }
        tap(screen, R.id.toolbar_refresh);
        RecyclerView list = orderList(screen);
        // Twelve orders exist but only ten load, so the first page holds ten.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // Expected order and button per row: 5004 Track, 5001 Rate, 5003 and 5002 Repeat.
        int[][] rows = {{5004, R.string.orders_track}, {5001, R.string.orders_rate}, {5003, R.string.orders_repeat}, {5002, R.string.orders_repeat}};
        for (int i = 0; i < rows.length; i++) {
            assertEquals("#" + rows[i][0], text(rowAt(list, i), R.id.row_order_id));
            assertEquals(screen.getString(rows[i][1]), text(rowAt(list, i), R.id.row_order_tracking));
        }
        // Order 5003's status is drawn in red.
        assertEquals(ContextCompat.getColor(screen, R.color.red), ((TextView) rowAt(list, 2).findViewById(R.id.row_order_status)).getCurrentTextColor());
        list.scrollToPosition(9);
        // Scrolling to the last loaded row fetches the next page, bringing the count to all
        // twelve.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
    }

    @Test
    public void orderDetailsRecolourOnlyForTheirOrder() throws Exception {
        OrdersActivity screen = ordersScreen().get();
        // Row 0 is order 5004, the one on its way.
        rowAt(orderList(screen), 0).findViewById(R.id.row_order_details).performClick();
        OrderDetailsActivity details = launch(OrderDetailsActivity.class, nextStarted(screen));
        String shown = texts(details.getWindow().getDecorView());
        for (String part : new String[]{"5004", "مطعم النخبة", "في الطريق", "2,500 ر.ي", "300 ر.ي", "بيتزا مارجريتا",
                "شارع حدة، بجوار جامع الصالح، عمارة 4", "967771234567"})
            assertTrue(part, shown.contains(part));
        TextView status = details.findViewById(R.id.order_details_status);
        assertEquals(ContextCompat.getColor(details, R.color.status_onway), status.getCurrentTextColor());
        // A push for another order leaves the colour as it is; only the push for 5004 recolours
        // it.
        push("mealReceivedByClient", "5001");
        assertEquals(ContextCompat.getColor(details, R.color.status_onway), status.getCurrentTextColor());
        push("mealReceivedByClient", "5004");
        assertEquals(ContextCompat.getColor(details, R.color.status_order_mealReceivedByClient), status.getCurrentTextColor());
    }

    @Test
    public void tappedOrderNotificationOpensTheOrderFromTheServer() throws Exception {
        logIn();
        // Simulates tapping a notification; the app starts order details with the id passed as
        // number.
        OneSignal.notificationOpened(new OSNotification("حالة الطلب", "",
                new JSONObject().put("OrderStatusCode", "mealReceivedByClient").put("orderId", "5002")));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("5002", intent.getStringExtra("number"));
        OrderDetailsActivity details = launch(OrderDetailsActivity.class, intent);
        // Waits for item names to appear, since details are loaded from the server and not taken
        // from the push.
        waitFor(() -> texts(details.getWindow().getDecorView()).contains("فحسة"));
        assertTrue(texts(details.getWindow().getDecorView()).contains("بدون بصل"));
    }

    @Test
    public void trackingLightsStepsAsTheRestaurantMovesTheOrder() throws Exception {
        OrdersActivity screen = ordersScreen().get();
        rowAt(orderList(screen), 0).findViewById(R.id.row_order_tracking).performClick();
        Intent intent = nextStarted(screen);
        assertEquals("5004", intent.getBundleExtra("bundle").getString("orderId"));
        TrackActivity track = launch(TrackActivity.class, intent);
        int green = ContextCompat.getColor(track, R.color.green);
        int[] steps = {R.id.activity_track_1_pending_textView, R.id.activity_track_2_preparing_textView,
                R.id.activity_track_3_way_texView, R.id.activity_track_4_delivered_textView};
        // Steps for 5004 light up to on-the-way (index 2): pending is green, delivered is not, and
        // the cancel panel is hidden.
        waitFor(() -> ((TextView) track.findViewById(steps[2])).getCurrentTextColor() == green);
        assertEquals(green, ((TextView) track.findViewById(steps[0])).getCurrentTextColor());
        assertFalse(green == ((TextView) track.findViewById(steps[3])).getCurrentTextColor());
        assertEquals(View.GONE, track.findViewById(R.id.linear_cancel).getVisibility());
        // Moving the order on the server lights the delivered step without any user action.
        server.setOrderStatus("5004", "mealReceivedByClient");
        waitFor(() -> ((TextView) track.findViewById(steps[3])).getCurrentTextColor() == green);
        // a screen the user has left no longer follows the order
        ActivityController<TrackActivity> left = Robolectric.buildActivity(TrackActivity.class, intent).setup();
        left.pause().stop().destroy();
        server.setOrderStatus("5004", "cancelledOrder");
        waitFor(() -> track.findViewById(R.id.linear_cancel).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, left.get().findViewById(R.id.linear_cancel).getVisibility());
    }

    @Test
    public void ratingAnOrderRemovesItsRateButton() throws Exception {
        ActivityController<OrdersActivity> orders = ordersScreen();
        RateActivity rate = rateScreen(orders.get());
        // The orders screen is paused while rating and resumed afterwards, so it reloads and row 1
        // turns to Repeat.
        orders.pause();
        // Stars of 5, 4 and 3 are stored doubled, as 10, 8 and 6.
        rate(rate, R.id.activity_rate_star_speed_5, R.id.activity_rate_star_service_4, R.id.activity_rate_star_taste_3);
        type(rate, R.id.activity_rate_comment, "وصل ساخناً");
        tap(rate, R.id.activity_rate_submit_layout);
        waitFor(() -> "شكراً لتقييمك".equals(message(latestDialog())));
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(rate.isFinishing());
        // The new review is appended last to restaurant 11's reviews.
        JsonArray reviews = data("restaurants", "11").getAsJsonArray("reviews");
        JsonObject review = reviews.get(reviews.size() - 1).getAsJsonObject();
        assertEquals("10 8 6 وصل ساخناً", review.get("speed").getAsString() + " " + review.get("service").getAsString()
                + " " + review.get("taste").getAsString() + " " + review.get("reviews").getAsString());
        orders.resume();
        idle();
        assertEquals(rate.getString(R.string.orders_repeat), text(rowAt(orderList(orders.get()), 1), R.id.row_order_tracking));
    }

    @Test
    public void reviewRefusedWhenReviewedOrTooLate() throws Exception {
        RateActivity rate = rateScreen(ordersScreen().get());
        // The record is flagged as reviewed after the screen opened, so the refusal comes from the
        // server on submit.
        JsonObject order = data("orders", "5001");
        order.addProperty("reviewed", true);
        rate(rate, R.id.activity_rate_star_speed_1, R.id.activity_rate_star_service_1, R.id.activity_rate_star_taste_1);
        tap(rate, R.id.activity_rate_submit_layout);
        waitFor(() -> "تم تقييم الطلب هذا مسبقاً".equals(ShadowToast.getTextOfLatestToast()));
        // This refusal leaves the rating screen open.
        assertFalse(rate.isFinishing());
        order.addProperty("reviewed", false);
        // Delivery eight days back is outside the rating window; the same stars are resubmitted,
        // and this refusal closes the screen.
        order.addProperty("dateDelivered", LocalDateTime.now(RIYADH).minusDays(8).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        tap(rate, R.id.activity_rate_submit_layout);
        waitFor(() -> "لايمكن تقييم الطلب، لقد انتهت مدة صلاحية التقييم".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rate.isFinishing());
    }

    // ---- helpers

    /** Logs in, runs the app until home shows the restaurant list, and adds shop1's orange juice (600) with its row's "+"; returns shop1's screen. */
    private DetailsActivity shopWithJuiceInCart() throws Exception {
        MainActivity home = home(logIn()).get();
        DetailsActivity shop = launch(DetailsActivity.class, new Intent(home, DetailsActivity.class).putExtra("username", "shop1"));
        // waitFor returns the view it found, and row climbs to its list row to reach that row's
        // own add button.
        row(waitFor(() -> find(shop.getWindow().getDecorView(), "عصير برتقال"))).findViewById(R.id.row_product_add).performClick();
        // The cart bar appears once the cart is no longer empty.
        waitFor(() -> shop.findViewById(R.id.fragment_products_cart).getVisibility() == View.VISIBLE);
        return shop;
    }

    /** The cart as the restaurant's cart bar opens it. */
    private static CartActivity openCart(DetailsActivity shop) throws Exception {
        // The cart bar tap starts the cart, which is then launched from that intent.
        tap(shop, R.id.fragment_products_cart);
        return launch(CartActivity.class, nextStarted(shop));
    }

    /** Checkout as the cart's bottom bar opens it (tapped here unless a confirm dialog already opened it). */
    private static CheckoutActivity checkout(CartActivity cart) throws Exception {
        // peek leaves the intent queued, so started() below still reads it whether the dialog or
        // this tap started checkout.
        if (shadowOf(cart).peekNextStartedActivity() == null)
            tap(cart, R.id.fragment_cart_bottom_layout);
        return launch(CheckoutActivity.class, started(cart, CheckoutActivity.class));
    }

    /** The dialog asking for an address first; its button opens the picker. */
    private static void askedForAddress(CheckoutActivity checkout) throws Exception {
        AlertDialog ask = latestDialog();
        // The message is matched by prefix only.
        assertTrue(message(ask).startsWith("يرجى اختيار عنوان التوصيل أولاً"));
        press(ask, AlertDialog.BUTTON_POSITIVE);
        pickAddress(checkout);
    }

    /** Picks the user's first address (home in Hadda) in the picker checkout opened, and waits for the server's prices. */
    private static void pickAddress(CheckoutActivity checkout) throws Exception {
        Intent pick = started(checkout, AddressesActivity.class);
        // Checkout must open the picker with type false; the default of true makes a missing extra
        // fail.
        assertFalse(pick.getBooleanExtra("type", true));
        AddressesActivity addresses = launch(AddressesActivity.class, pick);
        RecyclerView list = addresses.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 0);
        // Tapping a row picks it and finishes the picker with a result.
        list.getChildAt(0).performClick();
        assertTrue(addresses.isFinishing());
        // The picker's result code and intent are fed to checkout as onActivityResult would
        // receive them.
        shadowOf(checkout).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        // The latest dialog is taken as the one shown while prices load, and the helper returns
        // once it hides.
        AlertDialog wait = latestDialog();
        waitFor(() -> !wait.isShowing());
    }

    /** Submits the order; returns the VerificationActivity intent that follows. */
    private static Intent submit(CheckoutActivity checkout) throws Exception {
        tap(checkout, R.id.activity_checkout_submit_layout);
        return started(checkout, VerificationActivity.class);
    }

    /** The server's record of the order a verification intent names. */
    private JsonObject order(Intent verify) throws Exception {
        return data("orders", verify.getBundleExtra("information").getString("orderId"));
    }

    private static void typeCode(VerificationActivity verify, String code) {
        // One character goes into each of the four fields, so the code must have at least four
        // characters or substring throws.
        int[] fields = {R.id.activity_verification_code_1_editText, R.id.activity_verification_code_2_editText,
                R.id.activity_verification_code_3_editText, R.id.activity_verification_code_4_editText};
        for (int i = 0; i < 4; i++)
            type(verify, fields[i], code.substring(i, i + 1));
        tap(verify, R.id.activity_verification_submit_layout);
    }

    /**
     * Fills hours and minutes, picks AM or PM by view id, then confirms; the dialog stays usable
     * after a refused time, so it can be reused.
     */
    private static void enterTime(Dialog clock, String hours, String minutes, int amOrPm) {
        ((EditText) clock.findViewById(R.id.dialog_edt_houres)).setText(hours);
        ((EditText) clock.findViewById(R.id.dialog_edt_minutes)).setText(minutes);
        clock.findViewById(amOrPm).performClick();
        clock.findViewById(R.id.dialog_label_ok).performClick();
    }

    /** The orders screen of the logged-in demo user, its four seed orders shown. */
    private static ActivityController<OrdersActivity> ordersScreen() throws Exception {
        logIn();
        // setup runs create, start and resume, and the controller is returned so tests can pause
        // and resume the screen.
        ActivityController<OrdersActivity> controller = Robolectric.buildActivity(OrdersActivity.class).setup();
        // Four rows means the seed orders have loaded.
        waitFor(() -> orderList(controller.get()).getAdapter().getItemCount() == 4);
        return controller;
    }

    /** RateActivity as the Rate button of order 5001 (delivered yesterday) opens it. */
    private static RateActivity rateScreen(OrdersActivity screen) throws Exception {
        // Row 1 is order 5001; the check that its button reads Rate guards against rating the
        // wrong order.
        View row = rowAt(orderList(screen), 1);
        assertEquals(screen.getString(R.string.orders_rate), text(row, R.id.row_order_tracking));
        row.findViewById(R.id.row_order_tracking).performClick();
        return launch(RateActivity.class, nextStarted(screen));
    }

    /**
     * Taps stars in the order given, one per category.
     */
    private static void rate(RateActivity rate, int... stars) {
        for (int star : stars)
            tap(rate, star);
    }

    /** A push as OneSignal delivers it while the app is open. */
    private static void push(String statusCode, String orderId) throws Exception {
        OneSignal.notificationReceived(new OSNotification("حالة الطلب", "",
                new JSONObject().put("OrderStatusCode", statusCode).put("orderId", orderId)));
        // Runs the main-looper work the push posted, so colours are updated before the caller
        // checks them.
        idle();
    }

    private static String text(View view, int id) {
        // The view must be a TextView; the text is returned as a plain string.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The list row at a position, scrolled into view. */
    private static View rowAt(RecyclerView list, int position) {
        // Scrolling and then idling lets the list bind a holder for the position; without it,
        // findViewHolderForAdapterPosition can return null for rows off screen.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The list row that holds a view. */
    private static View row(View view) {
        // Climbs parents until the view's parent is a RecyclerView; the view must sit inside one.
        while (!(view.getParent() instanceof RecyclerView))
            view = (View) view.getParent();
        return view;
    }
}
