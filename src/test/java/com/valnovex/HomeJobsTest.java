/*
 * Drives the app's screens end to end under Robolectric against a local backend reached through
 * `server`, using helpers inherited from AppTest to launch activities, wait, read texts and catch
 * started intents. Each test adjusts server settings or data, launches a screen and checks what it
 * shows or starts. Activities are not started by their intents on their own, so a test takes each
 * recorded intent and launches the next screen itself. The helpers at the end read row texts out
 * of RecyclerViews, drive the filter and exit dialogs, and build a week of work hours relative to
 * the Riyadh clock for RestaurantModel.getStatus. The shared state that carries between steps
 * includes the server settings, the PrefsUtil cache, the default time zone, the api.base.url
 * property and SingletonData.
 */
package com.valnovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import com.valnovex.Singleton.SingletonData;
import com.valnovex.activities.DetailsActivity;
import com.valnovex.activities.FavoriteActivity;
import com.valnovex.activities.FilterActivity;
import com.valnovex.activities.MainActivity;
import com.valnovex.activities.NotificationOffer;
import com.valnovex.activities.RestaurantsActivity;
import com.valnovex.activities.SearchActivity;
import com.valnovex.activities.SplashActivity;
import com.valnovex.fragments.InformationFragment;
import com.valnovex.fragments.OffersFragment;
import com.valnovex.fragments.ProductsFragment;
import com.valnovex.fragments.ReviewsFragment;
import com.valnovex.functions.MainFunctions;
import com.valnovex.localnotification.MyJobService;
import com.valnovex.models.RestaurantModel;
import com.valnovex.util.PrefsUtil;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/**
 * The start, the home feed and what it leads to: categories, filter and sort, search, offers, a restaurant's details,
 * favourites, the promotional push, the update prompt and the exit reminder. Settings change as the administrator
 * changes them, on the server (firedb.json). Open/closed needs no clock: rest3 is closed for good (restaurant_closed),
 * the other statuses are only compared with each other, and the status rule builds its hours from the time now.
 */
@Config(qualifiers = "w411dp-h1600dp")
public class HomeJobsTest extends AppTest {
    /**
     * The status tests build every shift from this zone's clock and date, whatever the device's
     * default zone is.
     */
    private static final ZoneId RIYADH = ZoneId.of("Asia/Riyadh");
    /**
     * Names as the screens display them; row and page texts are compared to these strings.
     */
    private static final String REST1 = "مطعم النخبة", REST2 = "مطعم الريف اليمني", REST3 = "مطعم البحر الأحمر";
    /**
     * CLOSED and OPEN are the status labels shown in a restaurant row.
     */
    private static final String SHOP = "سوبرماركت الأمانة", BAKERY = "حلويات الشام", CLOSED = "مغلق", OPEN = "مفتوح";

    @Test
    public void startShowsHomeWithTheServerSettings() throws Exception {
        // Turns the main-page hint on and sets its text, which the home screen is then expected to
        // show.
        server.setSetting("FeatureHint/MainPageEnable", "1");
        server.setSetting("FeatureHint/MainPageMsg", "التوصيل مجاني اليوم");
        // The splash records the intent for MainActivity and finishes; that intent is launched by
        // hand to reach the home screen.
        SplashActivity splash = launch(SplashActivity.class, null);
        Intent main = started(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
        MainActivity home = launch(MainActivity.class, main);
        waitFor(() -> loaded(home));
        assertTrue(texts(home.findViewById(R.id.relativHintFr)).contains("التوصيل مجاني اليوم"));
        // Three rows, because the home list holds only restaurants, not the shop or the bakery.
        assertEquals(3, names(home).size());
    }

    @Test
    public void updatePromptOpensTheStore() throws Exception {
        // The remote config says 1.0, older than "1.0.95" (as Profile shows it), so no prompt
        PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.valnovex");
        // The installed version the app compares against.
        installed.versionName = "1.0.95";
        // The remote version 1.0 is older than 1.0.95, so no dialog appears.
        home(null).get();
        assertNull(latestDialog());

        SingletonData.getInstance().setBuildNumber("1.0.100");   // newer, read part by part
        // As plain text "1.0.100" sorts before "1.0.95", so the prompt shows only because the
        // parts are compared as numbers, 100 against 95.
        MainActivity home = launch(MainActivity.class, null);
        AlertDialog dialog = latestDialog();
        assertEquals("يتوفر إصدار جديد", shadowOf(dialog).getTitle().toString());
        // The positive button is expected to open the store page for this package through a market
        // URI.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent store = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.valnovex", store.getDataString());
    }

    @Test
    public void homeFeedListsRestaurantsOpenFirst() throws Exception {
        // Ids 11 and 12 are made open at any hour so the order check does not depend on the clock;
        // id 13 (rest3, see the extras below) stays closed.
        openAllDay("11");
        openAllDay("12");
        MainActivity home = home(null).get();
        RecyclerView ads = home.findViewById(R.id.row_home_recyclerView_offer);
        // Two banners come from the server's ads.
        assertEquals(2, ads.getAdapter().getItemCount());
        String screen = texts(home.getWindow().getDecorView());
        // texts() follows each shown text with a newline, so this pins the order: the banner
        // counter, then the three category labels.
        assertTrue(screen.contains("1/2\nالمطاعم\nالمتاجر\nالمخابز\n"));
        assertEquals(View.GONE, home.findViewById(R.id.row_home_buttons_supplements).getVisibility());
        // restaurants only (no shop, no bakery); the open ones before the others
        List<String> names = names(home), statuses = column(home, R.id.recyclerView, R.id.row_restaurant_status);
        assertEquals(new HashSet<>(Arrays.asList(REST1, REST2, REST3)), new HashSet<>(names));
        // The closed restaurant is sorted after the two open ones.
        assertEquals(REST3 + ": " + CLOSED, names.get(2) + ": " + statuses.get(2));
        assertEquals(Arrays.asList(OPEN, OPEN), statuses.subList(0, 2));
        // each row keeps its own rating colour (8.8 and 7.0 differ)
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // Rows not laid out have no holder and are skipped.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            TextView rate = row == null ? null : row.itemView.findViewById(R.id.row_restaurant_rate);
            // getRateColor gives a colour string, so 8.8 and 7.0 map to the colours the row
            // backgrounds must carry.
            if (rate != null)
                assertEquals(Color.parseColor(MainFunctions.getRateColor(Double.parseDouble(rate.getText().toString()))),
                        ((GradientDrawable) rate.getBackground()).getColor().getDefaultColor());
        }

        // The extras passed to the details screen carry the id, username, kind and computed status
        // of the tapped row.
        Intent details = open(home, REST3);
        assertOpens(DetailsActivity.class, details);
        assertEquals("13", details.getStringExtra("id"));
        assertEquals("rest3", details.getStringExtra("username"));
        assertEquals("restaurant", details.getStringExtra("type"));
        assertEquals("close", details.getStringExtra("status"));
    }

    @Test
    public void homeBannerOpensTheRestaurantOrTheLink() throws Exception {
        MainActivity home = home(null).get();
        RecyclerView ads = home.findViewById(R.id.row_home_recyclerView_offer);
        // The first banner names rest1, so it opens the details screen rather than a link.
        ads.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = nextStarted(home);
        assertOpens(DetailsActivity.class, details);
        assertEquals("rest1", details.getStringExtra("username"));
        // The second banner's URL is opened as a plain VIEW intent.
        ads.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent tab = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://app.example/restaurants/bakery1", tab.getDataString());
        // a link that stops at the restaurants segment, with no username, opens as a link too
        Field fireDb = BackendServer.class.getDeclaredField("fireDb");
        fireDb.setAccessible(true);
        ((JsonObject) fireDb.get(server)).getAsJsonArray("ads").get(1).getAsJsonObject().addProperty("url", "https://app.example/restaurants/view");
        // A fresh home screen fetches the ads again with the edited URL.
        MainActivity again = home(null).get();
        ((RecyclerView) again.findViewById(R.id.row_home_recyclerView_offer)).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("https://app.example/restaurants/view", nextStarted(again).getDataString());
    }

    @Test
    public void categoryButtonsListOnlyThatKind() throws Exception {
        MainActivity home = home(null).get();
        // Each category button starts the list screen with its type, and that list shows only that
        // kind.
        home.findViewById(R.id.row_home_buttons_shops).performClick();
        Intent shops = nextStarted(home);
        assertEquals("shop", shops.getStringExtra("type"));
        assertEquals(Collections.singletonList(SHOP), names(list(shops)));
        home.findViewById(R.id.row_home_buttons_bakery).performClick();
        Intent bakeries = nextStarted(home);
        assertEquals("bakery", bakeries.getStringExtra("type"));
        assertEquals(Collections.singletonList(BAKERY), names(list(bakeries)));
        // with no stored list and no connection, the list stops waiting
        PrefsUtil.getInstance(home).remove("restaurants/list.json").apply();
        System.setProperty("api.base.url", "http://127.0.0.1:9/");
        RestaurantsActivity offline = launch(RestaurantsActivity.class, bakeries);
        // The progress view is hidden once the failed load ends.
        waitFor(() -> offline.findViewById(R.id.progress).getVisibility() == View.GONE);
    }

    @Test
    public void filterSortsAndKeepsOnlyMatches() throws Exception {
        // The demo user rates his delivered rest1 order 0/0/0: rest1 falls to 5.9, below rest2 (8.0) and rest3 (7.0)
        String token = new JSONObject(call("user/getLoginToken", "", "username=" + EMAIL + "&password=" + PASSWORD)).getString("loginToken");
        call("order/addReview", token, "fields[orderId]=5001&fields[speed]=0&fields[service]=0&fields[taste]=0");
        openAllDay("11");
        openAllDay("12");
        MainActivity home = home(null).get();
        // The toolbar action opens the filter screen.
        home.findViewById(R.id.toolbar_action).performClick();
        FilterActivity filter = launch(FilterActivity.class, nextStarted(home));
        // rating is preselected; "open restaurants" too, tapped off here
        Intent byRating = submit(filter, "المطاعم المفتوحة");
        assertOpens(RestaurantsActivity.class, byRating);
        assertEquals("restaurant", byRating.getStringExtra("type"));
        assertEquals("rating", byRating.getStringExtra("sort_by"));
        assertEquals("", byRating.getStringExtra("filter_only"));
        // The cuisines extra is stored under the format string itself as its key.
        assertEquals("", byRating.getStringExtra("&cuisines[]=%s"));
        // Rating order, highest first: rest2 8.0, rest3 7.0, rest1 5.9.
        assertEquals(Arrays.asList(REST2, REST3, REST1), names(list(byRating)));

        // Choosing the cheapest sort and again turning off the open filter.
        Intent cheapest = submit(launch(FilterActivity.class, null), "الأقل سعراً", "المطاعم المفتوحة");
        assertEquals("least_expensive", cheapest.getStringExtra("sort_by"));
        assertEquals(Arrays.asList(REST1, REST2, REST3), names(list(cheapest)));

        // No taps: the defaults, rating order with only open restaurants.
        Intent open = submit(launch(FilterActivity.class, null));
        assertEquals("open_restaurants", open.getStringExtra("filter_only"));
        RestaurantsActivity openList = list(open);
        assertFalse(names(openList).contains(REST3));
        assertFalse(column(openList, R.id.recyclerView, R.id.row_restaurant_status).contains(CLOSED));

        // lunch and dinner: only rest1 has both (rest2 has lunch, rest3 dinner)
        Intent cuisines = submit(launch(FilterActivity.class, null), "غداء", "عشاء", "المطاعم المفتوحة");
        // Each chosen cuisine adds one "&cuisines[]=" pair, in the order they were tapped.
        assertEquals("&cuisines[]=lunch&cuisines[]=dinner", cuisines.getStringExtra("&cuisines[]=%s"));
        assertEquals(Collections.singletonList(REST1), names(list(cuisines)));
    }

    @Test
    public void searchFindsBySummaryAndShowsEmptyView() throws Exception {
        MainActivity home = home(null).get();
        // The toolbar search starts the search screen, which is launched from that intent.
        home.findViewById(R.id.toolbar_search).performClick();
        SearchActivity search = launch(SearchActivity.class, nextStarted(home));
        EditText field = search.findViewById(R.id.fragment_main_search_editText);
        field.setText("بيتزا");
        // nonEmpty gives null until rows show, so the wait lasts until results are listed.
        assertEquals(Collections.singletonList(REST1), waitFor(() -> nonEmpty(names(search))));
        field.setText("سوشي");
        // A query that matches nothing shows the empty message and no rows.
        waitFor(() -> texts(search.getWindow().getDecorView()).contains("لم يتم العثور على نتائج مطابقة"));
        assertTrue(names(search).isEmpty());
        // The empty view's left action leads to the restaurant list.
        search.findViewById(R.id.view_other_action_left_layout).performClick();
        started(search, RestaurantsActivity.class);
    }

    @Test
    public void searchMatchesTheFullNameAndEveryKind() throws Exception {
        // No cached list yet: the first search fetches it
        SearchActivity search = launch(SearchActivity.class, null);
        EditText field = search.findViewById(R.id.fragment_main_search_editText);
        // This term matches only the bakery, so search covers every kind, not only restaurants.
        field.setText("كنافة");
        assertEquals(Collections.singletonList(BAKERY), waitFor(() -> nonEmpty(names(search))));
        field.setText(REST1);
        assertEquals(Collections.singletonList(REST1), waitFor(() -> nonEmpty(names(search))));
    }

    @Test
    public void offersTabListsEveryRestaurantsOffers() throws Exception {
        MainActivity home = home(null).get();
        ((ViewGroup) home.findViewById(R.id.main_bottom_navigation)).getChildAt(2).performClick();
        // Offers are listed in the server's order, one per offer, across restaurants, the shop and
        // the bakery.
        assertEquals(Arrays.asList("خصم 10% على البرجر", "وجبة عائلية بسعر خاص", "توصيل مجاني فوق 5000", "كنافة بسعر خاص"),
                waitFor(() -> nonEmpty(column(home, R.id.recyclerViewOffer, R.id.row_offer_name))));
        assertEquals(Arrays.asList(REST1, REST2, SHOP, BAKERY), column(home, R.id.recyclerViewOffer, R.id.row_resturan_name));
        RecyclerView offers = home.findViewById(R.id.recyclerViewOffer);
        // Position 3 is the bakery's offer; tapping it opens that place's details.
        offers.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent details = nextStarted(home);
        assertOpens(DetailsActivity.class, details);
        assertEquals("bakery1", details.getStringExtra("username"));
    }

    @Test
    public void detailsShowHeaderHoursReviewsAndMenu() throws Exception {
        DetailsActivity details = launch(DetailsActivity.class, open(home(null).get(), REST3));
        // Header order: name, rating, review count, status.
        assertEquals(REST3 + "\n7.0\n(1 تقييم)\n" + CLOSED + "\n", texts(details.findViewById(R.id.details_layout_restaurant)));
        // opens on the menu; the reviews page is ready beside it
        waitFor(() -> page(details, ProductsFragment.class).contains("سمك مشوي"));
        waitFor(() -> page(details, ReviewsFragment.class).contains("منى\n"));
        assertTrue(page(details, ReviewsFragment.class).contains("سمك طازج"));
        ((ViewGroup) details.findViewById(R.id.details_tab)).getChildAt(0).performClick();
        // Waits until the day list has appeared, then keeps the whole page text.
        String information = waitFor(() -> page(details, InformationFragment.class).contains("الاحد\n") ? page(details, InformationFragment.class) : null);
        assertTrue(information.contains(REST3 + "\n") && information.contains("60 دقيقة\n"));
        // The closed restaurant's hours as the server sends them.
        assertTrue(information.contains("12:00") && information.contains("23:00"));

        // a stored menu that lacks a field is dropped, so the next open fetches it again
        PrefsUtil.getInstance(details).putString("products/rest3.json", "{\"productsCategories\":[{\"title\":\"x\"}]}").apply();
        // This open meets the bad cache and drops it; the second open must show the fetched menu.
        launch(DetailsActivity.class, open(home(null).get(), REST3));
        DetailsActivity again = launch(DetailsActivity.class, open(home(null).get(), REST3));
        waitFor(() -> page(again, ProductsFragment.class).contains("سمك مشوي"));
    }

    @Test
    public void favouritesForSignedInUsersOnly() throws Exception {
        // As a guest, the favourites button on home is hidden, and so is the details action.
        MainActivity guestHome = home(null).get();
        assertEquals(View.GONE, guestHome.findViewById(R.id.toolbar_action_fav).getVisibility());
        DetailsActivity guestDetails = launch(DetailsActivity.class, open(guestHome, REST3));
        assertNotEquals(View.VISIBLE, guestDetails.findViewById(R.id.toolbar_action).getVisibility());

        // Signed in, the details action toggles rest3 as a favourite.
        MainActivity home = home(logIn()).get();
        DetailsActivity details = launch(DetailsActivity.class, open(home, REST3));
        details.findViewById(R.id.toolbar_action).performClick();
        // The favourites button now leads to a list that shows rest3.
        home.findViewById(R.id.toolbar_action_fav).performClick();
        FavoriteActivity favorites = launch(FavoriteActivity.class, nextStarted(home));
        waitFor(() -> texts(favorites.getWindow().getDecorView()).contains(REST3 + "\n"));
        // Tapping the favourite opens its details with its username.
        tap(favorites, REST3);
        assertEquals("rest3", nextStarted(favorites).getStringExtra("username"));
        // tapped again: no longer a favourite
        details.findViewById(R.id.toolbar_action).performClick();
        FavoriteActivity none = launch(FavoriteActivity.class, null);
        assertTrue(texts(none.getWindow().getDecorView()).contains("لا توجد مطاعم في المفضلة"));
    }

    @Test
    public void promotionalPushOpensTheOfferScreen() throws Exception {
        // The payload the push carries: the kind and username of the place, and an image link.
        JSONObject data = new JSONObject().put("type", "restaurant").put("username", "rest2")
                .put("imgLink", "https://cdn.example/push/rest2.jpg");
        // The app starts the offer screen from the application context, so the intent is read from
        // the application's shadow, not from an activity's.
        OneSignal.notificationOpened(new OSNotification("عرض خاص", "وجبة عائلية بسعر خاص", data));
        Intent offer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertOpens(NotificationOffer.class, offer);
        NotificationOffer screen = launch(NotificationOffer.class, offer);
        // The offer screen loads the image link into its WebView.
        assertEquals("https://cdn.example/push/rest2.jpg", shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
        // Tapping the offer opens the named restaurant's details and closes the offer screen.
        screen.findViewById(R.id.container).performClick();
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertOpens(DetailsActivity.class, details);
        assertEquals("rest2", details.getStringExtra("username"));
        assertTrue(screen.isFinishing());

        // "promotions": a tap opens the app on the offers tab
        OneSignal.notificationOpened(new OSNotification("عروض", "", new JSONObject().put("type", "promotions")));
        NotificationOffer promotions = launch(NotificationOffer.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        promotions.findViewById(R.id.container).performClick();
        MainActivity home = launch(MainActivity.class, nextStarted(promotions));
        // Home opens with the offers fragment in its main container.
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof OffersFragment);
    }

    @Test
    public void exitRemindsOncePerDayInsideAMealWindow() throws Exception {
        // Reminders are on for this test.
        server.setSetting("notifyMessages/enableNotification", "1");
        // All six bounds at 0 make every meal window empty, so the current hour is in none.
        for (String bound : new String[]{"breakfastFrom", "breakfastTo", "launchFrom", "launchTo", "dinnerFrom", "dinnerTo"})
            server.setSetting("notifyMessages/" + bound, 0);
        assertNull(exit(home(null).get()));   // outside every window

        // A breakfast window from 0 to 24 covers every hour of the day.
        server.setSetting("notifyMessages/breakfastTo", 24);
        JobInfo job = exit(home(null).get());
        assertEquals("صباح الخير! وقت الفطور، اطلب الآن", job.getExtras().getString("msg"));
        // The reminder is scheduled to fire 30 minutes after the exit.
        assertEquals(Duration.ofMinutes(30).toMillis(), job.getMinLatencyMillis());
        // Runs the pending job's service directly with its id and extras, without waiting on the
        // scheduler, to check the posted notification.
        MyJobService service = Robolectric.setupService(MyJobService.class);
        service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        List<Notification> posted = shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals("صباح الخير! وقت الفطور، اطلب الآن", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A second exit on the same day schedules nothing.
        assertNull(exit(launch(MainActivity.class, null)));   // not the first exit today
    }

    @Test
    public void noExitReminderWithNotificationsOff() throws Exception {
        // The window covers every hour, but enableNotification is not set, so no job may be
        // scheduled.
        server.setSetting("notifyMessages/breakfastFrom", 0);
        server.setSetting("notifyMessages/breakfastTo", 24);
        assertNull(exit(home(null).get()));
    }

    @Test
    public void statusFollowsTodaysShiftsInRiyadhTime() throws Exception {
        // The raw first restaurant from the list, fetched straight from the server.
        JSONObject restaurant = new JSONObject(call("restaurants/list.json", "", null)).getJSONArray("resturants").getJSONObject(0);
        // A device zone whose date is not Riyadh's now, so that reading the device's day or clock would show
        TimeZone.setDefault(TimeZone.getTimeZone(LocalTime.now(RIYADH).getHour() < 14 ? "Etc/GMT+12" : "Pacific/Kiritimati"));
        // A shift from an hour ago to an hour ahead is running, so the status is open.
        assertEquals("open", status(restaurant, false, -60, 60));
        // Opening in 10 minutes counts as open soon, yet opening in 30 does not, so the margin for
        // "soon" lies between the two.
        assertEquals("open_soon", status(restaurant, false, 10, 120));
        assertEquals("close", status(restaurant, false, 30, 120));
        // A shift that ended an hour ago.
        assertEquals("close", status(restaurant, false, -120, -60));
        assertEquals("open", status(restaurant, false, -60, -120));   // closes after midnight, before it opens on the clock
        // Only the second shift covers now.
        assertEquals("open", status(restaurant, false, -180, -120, -30, 30));
        // The third shift starts in 5 minutes.
        assertEquals("open_soon", status(restaurant, false, -180, -120, 300, 360, 5, 60));
        // The day flagged closed wins over a running shift.
        assertEquals("close", status(restaurant, true, -60, 60));
        // restaurant_closed closes the restaurant even while a shift is running.
        restaurant.put("restaurant_closed", "true");
        assertEquals("close", status(restaurant, false, -60, 60));
        // the JSON it hands on is the restaurant's own, its status the computed one
        JSONObject handed = new JSONObject(new RestaurantModel(restaurant).getRestaurantJson()).getJSONObject("restaurant");
        assertEquals(restaurant.getString("username") + " close", handed.getString("username") + " " + handed.getString("current_status"));
    }

    private static RestaurantsActivity list(Intent intent) throws InterruptedException {
        // Launches the list screen and waits until its rows are loaded.
        RestaurantsActivity list = launch(RestaurantsActivity.class, intent);
        waitFor(() -> loaded(list));
        return list;
    }

    /** Taps the given choices on the filter screen, submits, and gives the screen it opens. */
    private static Intent submit(FilterActivity filter, String... choices) throws InterruptedException {
        // Runs the main-looper tasks posted in the first 100 ms, so the taps land on a settled
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (String choice : choices)
            tap(filter, choice);
        // Submitting starts the chosen screen; its intent is returned, not launched.
        filter.findViewById(R.id.activity_filter_submit).performClick();
        return nextStarted(filter);
    }

    /** Taps the named restaurant's row; gives the screen it opens. */
    private static Intent open(Activity activity, String name) throws InterruptedException {
        // Clicks every laid-out row whose name matches, then gives the last started intent.
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView row = holder.itemView.findViewById(R.id.row_restaurant_name);
            if (row != null && row.getText().toString().equals(name))
                holder.itemView.performClick();
        }
        return nextStarted(activity);
    }

    private static List<String> names(Activity activity) {
        // Restaurant names from the main list, in row order.
        return column(activity, R.id.recyclerView, R.id.row_restaurant_name);
    }

    /** The shown texts of one view of each row of a list, in list order. */
    private static List<String> column(Activity activity, int listId, int id) {
        RecyclerView list = activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        // The loop gives an empty list when the list is missing, has no adapter or is not settled,
        // so a wait keeps polling.
        for (int i = 0; list != null && list.getAdapter() != null && settled(list) && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            TextView text = row == null ? null : row.itemView.findViewById(id);
            // Only shown views count, so a hidden view in a row adds nothing.
            if (text != null && text.isShown())
                texts.add(text.getText().toString());
        }
        return texts;
    }

    private static void assertOpens(Class<? extends Activity> screen, Intent intent) {
        // Compares the target class name of the intent's component.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static List<String> nonEmpty(List<String> list) {
        // An empty list turns into null, so a wait treats it as not ready yet.
        return list.isEmpty() ? null : list;
    }

    /** The texts the details page of the given kind shows ("" before it is made). */
    private static String page(DetailsActivity details, Class<? extends Fragment> kind) {
        // The first fragment of that kind with a view supplies the texts.
        for (Fragment fragment : details.getSupportFragmentManager().getFragments())
            if (kind.isInstance(fragment) && fragment.getView() != null)
                return texts(fragment.getView());
        return "";
    }

    /** Presses back at the root of the home screen and confirms; gives the reminder job then pending, if any. */
    private static JobInfo exit(MainActivity home) {
        // At the root, back asks for confirmation before leaving.
        home.onBackPressed();
        AlertDialog dialog = latestDialog();
        assertEquals("هل تريد الخروج من التطبيق؟", message(dialog));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // Id 12 is the job the exit schedules; null when none is pending.
        return home.getSystemService(JobScheduler.class).getPendingJob(12);
    }

    /**
     * The status of the restaurant when today (in Riyadh) its shifts run from..to, in minutes from now, and every
     * other day it is closed. Asks again if the Riyadh day turned meanwhile.
     */
    private static String status(JSONObject restaurant, boolean closedToday, int... shifts) throws Exception {
        // Taken once, so every day's hours and the date check below use the same instant.
        LocalDateTime now = LocalDateTime.now(RIYADH);
        JSONArray week = new JSONArray();
        // One entry per weekday, named in full English; only today's entry is open, unless
        // closedToday is set.
        for (DayOfWeek day : DayOfWeek.values()) {
            JSONObject hours = new JSONObject().put("type", day.getDisplayName(TextStyle.FULL, Locale.ENGLISH))
                    .put("closed", String.valueOf(day != now.getDayOfWeek() || closedToday));
            // Three shift slots with the suffixes "", "2" and "3"; shifts come in from/to pairs,
            // so with -180,-120,300,360,5,60 the slots get -180..-120, 300..360 and 5..60, and
            // unused slots get midnight.
            for (int i = 0; i < 3; i++) {
                String shift = i == 0 ? "" : String.valueOf(i + 1);
                hours.put("openingTime" + shift, 2 * i < shifts.length ? time(now, shifts[2 * i]) : "2000-01-01 00:00:00");
                hours.put("closingTime" + shift, 2 * i < shifts.length ? time(now, shifts[2 * i + 1]) : "2000-01-01 00:00:00");
            }
            week.put(hours);
        }
        restaurant.put("workHoursNew", week);
        String status = new RestaurantModel(restaurant).getStatus();
        // If the Riyadh date changed while the hours were built, the week is rebuilt for the new
        // day.
        return now.toLocalDate().equals(LocalDate.now(RIYADH)) ? status : status(restaurant, closedToday, shifts);
    }

    /**
     * Now plus the minutes as the time of a shift; hours past 23 fall on the day after. The app reads no hour below 0,
     * so before 03:00 the times before now are squeezed, in order, into the time since midnight.
     */
    private static String time(LocalDateTime now, int minutes) {
        // Works in seconds since midnight; at 10:00 (36000) a shift of -60 minutes gives 32400,
        // that is 9:00:00, and +900 minutes gives 90000, that is 25:00:00.
        int second = now.toLocalTime().toSecondOfDay(), offset = minutes * 60;
        // At 01:00 (3600 s) an offset of -120 minutes shrinks to -7200 × 3540 / 10800 = -2360 s,
        // giving 0:20:40, and -60 minutes to -1180 s, giving 0:40:20, so the order holds; offsets
        // down to -180 minutes stay at or after 0:01:00.
        if (offset < 0 && second < 3 * 3600)
            offset = (int) ((long) offset * (second - 60) / (3 * 3600));
        second += offset;
        // The hour is not zero-padded and may pass 23; minutes and seconds have two digits.
        return String.format(Locale.ENGLISH, "2000-01-01 %d:%02d:%02d",
                Math.floorDiv(second, 3600), Math.floorMod(second, 3600) / 60, Math.floorMod(second, 60));
    }

    /** The stand-in server's answer to a call: a form POST when a form is given, otherwise a GET. */
    private String call(String path, String token, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // The bearer header is sent even with an empty token.
        connection.setRequestProperty("Authorization", "Bearer " + token);
        if (form != null) {
            // Enabling output makes HttpURLConnection send a POST with the form as its body.
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an error status, so a failing call fails the test; the body is
        // read as UTF-8.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
