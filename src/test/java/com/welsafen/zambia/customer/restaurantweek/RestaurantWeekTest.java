/*
 * Robolectric tests for Restaurant Week. They cover the landing List, the restaurant list, Detail
 * with its map, menu and reviews, the review form, RestaurantMap and the campaign's social media
 * feed. Before each test, Api is started, both location permissions are granted and Picasso's
 * provider is registered. Tests change RestaurantCalls data, or make the calls fail through
 * failWith, to drive syncs, pull-to-refresh and paging. The static helpers build screens, read
 * adapter rows and drawables, follow started intents and read the latest dialog; loads are
 * asynchronous, so most checks first wait with Wait.until.
 */
package com.welsafen.zambia.customer.restaurantweek;

import static com.welsafen.zambia.customer.account.Screens.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;
import com.welsafen.zambia.apistub.RestaurantCalls;
import com.welsafen.zambia.customer.Keys;
import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.database.Restaurants;
import com.welsafen.zambia.customer.restaurantweek.restaurants.Detail;
import com.welsafen.zambia.customer.restaurantweek.restaurants.PostReview;
import com.welsafen.zambia.customer.restaurantweek.restaurants.RestaurantMap;
import com.welsafen.zambia.customer.restaurantweek.restaurants.RestaurantMenu;
import com.welsafen.zambia.customer.testing.Api;
import com.welsafen.zambia.customer.testing.Wait;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RestaurantWeekTest {

    @Before
    public void setUp() {
        Api.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Picasso's provider, which a device starts with the app (manifest) and Robolectric does not
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    static GoogleMap mapOf(FragmentActivity activity) {
        // getMapAsync hands the map to a callback, so a one-slot array carries it out of the
        // lambda while Wait.until polls for it to be set.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        Wait.until(() -> map[0] != null, 2000);
        return map[0];
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass points the intent at screen but keeps its extras, so both a captured started
        // intent and a bare new Intent with extras work here.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    static ListAdapter adapter(Activity a) {
        return ((ListView) a.findViewById(R.id.list)).getAdapter();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int drawn(ImageView image) {
        // Returns the resource id the drawable was created from, so tests compare star images by
        // their R.drawable id.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    static String started(Activity a) {
        // Takes the next started intent off the shadow's queue, so each call consumes one and
        // calls must follow the order of the starts.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** The restaurant list once it has loaded from the server. */
    static com.welsafen.zambia.customer.restaurantweek.restaurants.List restaurants() {
        com.welsafen.zambia.customer.restaurantweek.restaurants.List list =
                Robolectric.buildActivity(com.welsafen.zambia.customer.restaurantweek.restaurants.List.class).setup().get();
        // The list counts as loaded once its adapter is set.
        Wait.until(() -> adapter(list) != null, 5000);
        return list;
    }

    static java.util.List<String> titles(Activity list) {
        java.util.List<String> titles = new ArrayList<>();
        ListView listView = list.findViewById(R.id.list);
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // Each row is built afresh with no convertView, so the titles reflect the adapter's
            // current data, not recycled views.
            titles.add(text(listView.getAdapter().getView(i, null, listView), R.id.title));
        }
        return titles;
    }

    static Intent detailOf(Activity list, int row) {
        ListView listView = list.findViewById(R.id.list);
        // The row view itself is clicked rather than the ListView item, and the intent Detail was
        // started with is returned for open.
        listView.getAdapter().getView(row, null, listView).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was created or the latest one is no longer showing; otherwise the
        // text of its android.R.id.message view.
        return dialog != null && dialog.isShowing() ? text(dialog.getWindow().getDecorView(), android.R.id.message) : null;
    }

    @Test
    public void theSideMenuOpensTheLandingWhichLoadsTheCampaignAndRestaurantsAndItsTilesOpenTheScreens() {
        List landing = Robolectric.buildActivity(List.class).setup().get();
        ListView menu = landing.findViewById(R.id.side_menu);
        int entry = 0;
        while (!menu.getAdapter().getItem(entry).equals("Restaurant Week")) entry++;
        menu.performItemClick(null, entry, 0);
        // The menu entry starts the landing List activity.
        assertEquals(List.class.getName(), started(landing));

        // The content views become visible once the campaign has loaded, and the feedback view
        // must then be gone.
        Wait.until(() -> landing.findViewById(R.id.views).getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.GONE, landing.findViewById(R.id.feedback).getVisibility());
        assertTrue(text(landing, R.id.introduction).startsWith("Restaurant Week: set menus"));
        assertNotNull(((BitmapDrawable) ((ImageView) landing.findViewById(R.id.photo)).getDrawable()).getBitmap());
        // Loading the landing also stores the three restaurants in realm.
        assertEquals(3, MyApplication.realm.where(Restaurants.class).findAll().size());

        landing.findViewById(R.id.restaurants_layout).performClick();
        assertEquals(com.welsafen.zambia.customer.restaurantweek.restaurants.List.class.getName(), started(landing));
        landing.findViewById(R.id.social_media_layout).performClick();
        Intent feed = shadowOf(landing).getNextStartedActivity();
        assertEquals(com.welsafen.zambia.customer.restaurantweek.restaurants.socialmedia.List.class.getName(), feed.getComponent().getClassName());
        // The feed receives the campaign id, 7, in KEY_CAMPAIGN_ID.
        assertEquals(7, feed.getIntExtra(Keys.KEY_CAMPAIGN_ID, 0));
        landing.findViewById(R.id.map_layout).performClick();
        assertEquals(RestaurantMap.class.getName(), started(landing));
    }

    @Test
    public void theListShowsTheLiveRestaurantsRefreshesOnAPullAndOpensADetailAndTheMap() {
        com.welsafen.zambia.customer.restaurantweek.restaurants.List list = restaurants();
        assertEquals(Arrays.asList("The Jacaranda Grill", "Msasa Kitchen", "Baobab Bistro"), titles(list));

        // Changing the title and giving a newer lastUpated makes the next pull apply the change.
        RestaurantCalls.restaurant(2).addProperty("title", "Msasa Kitchen and Bar");
        RestaurantCalls.restaurant(2).addProperty("lastUpated", "2024-06-01T10:00:00");
        pull(list);
        // The new title appears only after the pull's sync, so the titles are polled.
        Wait.until(() -> titles(list).contains("Msasa Kitchen and Bar"), 5000);

        ListView listView = list.findViewById(R.id.list);
        // Row 1 is the second restaurant, which goes to Detail with id 2 in KEY_ID.
        listView.getAdapter().getView(1, null, listView).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(Detail.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra(Keys.KEY_ID, 0));
        // The options menu's map item opens RestaurantMap.
        shadowOf(list).clickMenuItem(R.id.map);
        assertEquals(RestaurantMap.class.getName(), started(list));
    }

    @Test
    public void theDetailShowsTheRestaurantItsStarsAndPinAndItsButtonsOpenTheirScreens() {
        Detail detail = open(Detail.class, detailOf(restaurants(), 0));
        GoogleMap map = mapOf(detail);
        // Idling the main looper runs posted work, so the marker and camera are set before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("The Jacaranda Grill", text(detail, R.id.title));
        assertEquals("Mon-Sat 12:00-22:00", text(detail, R.id.opening_hours));
        // This restaurant's rating shows the star4 drawable, and no_reviews is hidden.
        assertEquals(R.drawable.star4, drawn((ImageView) detail.findViewById(R.id.rating)));
        assertEquals(View.GONE, detail.findViewById(R.id.no_reviews).getVisibility());
        Marker pin = map.getMarkers().get(0);
        assertEquals("The Jacaranda Grill", pin.getTitle());
        assertEquals(-17.8012, pin.getPosition().latitude, 1e-9);
        assertEquals(31.0451, pin.getPosition().longitude, 1e-9);
        // The camera is centred on the restaurant's own latitude at zoom 17.
        assertEquals(-17.8012, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(17f, map.getCameraPosition().zoom, 0f);

        detail.findViewById(R.id.call_button).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call button starts ACTION_CALL with the restaurant's number as a tel: URI.
        assertEquals("tel:0242 000201", call.getData().toString());

        detail.findViewById(R.id.menu_layout).performClick();
        // The menu screen is built from the intent Detail started, and its WebView receives the
        // menu HTML.
        RestaurantMenu menu = open(RestaurantMenu.class, shadowOf(detail).getNextStartedActivity());
        assertTrue(shadowOf((WebView) menu.findViewById(R.id.menu)).getLastLoadDataWithBaseURL().data.contains("grilled bream with sadza"));

        detail.findViewById(R.id.reviews_layout).performClick();
        Intent reviews = shadowOf(detail).getNextStartedActivity();
        assertEquals(com.welsafen.zambia.customer.restaurantweek.restaurants.reviews.List.class.getName(), reviews.getComponent().getClassName());
        // The reviews list receives the restaurant id, 1, as "rid".
        assertEquals(1, reviews.getIntExtra("rid", 0));
        shadowOf(detail).clickMenuItem(R.id.review);
        Intent post = shadowOf(detail).getNextStartedActivity();
        assertEquals(PostReview.class.getName(), post.getComponent().getClassName());
        // The review form receives the restaurant's title in "title".
        assertEquals("The Jacaranda Grill", post.getStringExtra("title"));
    }

    @Test
    public void aRestaurantWithoutANumberOrReviewsShowsNoCallButtonOrStars() {
        Activity list = restaurants();
        Detail msasa = open(Detail.class, detailOf(list, 1));
        // The second row's restaurant has no phone number, so its call button is hidden.
        assertEquals(View.GONE, msasa.findViewById(R.id.call_button).getVisibility());
        Detail baobab = open(Detail.class, detailOf(list, 2));
        // The third row's restaurant has no reviews, so its stars are hidden and no_reviews is
        // shown.
        assertEquals(View.GONE, baobab.findViewById(R.id.rating).getVisibility());
        assertEquals(View.VISIBLE, baobab.findViewById(R.id.no_reviews).getVisibility());
    }

    @Test
    public void theReviewsComeNewestFirstAndTheNextPageAtTheEndOfTheList() {
        Activity reviews = open(com.welsafen.zambia.customer.restaurantweek.restaurants.reviews.List.class,
                new Intent().putExtra("title", "Msasa Kitchen").putExtra("rid", 2));
        Wait.until(() -> adapter(reviews) != null, 5000);
        ListView listView = reviews.findViewById(R.id.list);
        View first = listView.getAdapter().getView(0, null, listView);
        assertEquals("Chipo M.", text(first, R.id.name));
        assertEquals("Lovely food and friendly staff.", text(first, R.id.comment));
        // The review's time is shown relative to now.
        assertEquals("2 days ago", text(first, R.id.time));
        assertEquals(R.drawable.star1, drawn((ImageView) first.findViewById(R.id.rating)));
        // The first page has 50 reviews at rows 0 to 49, yet row 50 exists with a null item, so a
        // full page gets one extra row after it.
        assertNull(listView.getAdapter().getItem(50));
        // a full first page ends in the placeholder row, not in an empty review
        assertNull(listView.getAdapter().getView(50, null, listView).findViewById(R.id.name));

        // Selecting the last row is what makes the list ask for the next page.
        listView.setSelection(listView.getAdapter().getCount() - 1);
        Wait.until(() -> listView.getAdapter().getItem(51) != null, 5000);
        // The next page brings two reviews, 251 and 252: 251 takes row 50 in place of the
        // placeholder and 252 follows at 51.
        assertEquals(251, ((JSONObject) listView.getAdapter().getItem(50)).optInt("id"));
        assertEquals(252, ((JSONObject) listView.getAdapter().getItem(51)).optInt("id"));
        // The count is 52, with no extra row after a short page, so the list stops there.
        assertEquals(52, listView.getAdapter().getCount());
    }

    @Test
    public void aPostedReviewIsSubmittedWithItsStarsAndListedFirst() {
        PostReview post = open(PostReview.class, new Intent().putExtra("title", "The Jacaranda Grill").putExtra("rid", 1));
        assertEquals("Complete your details below to post a review for The Jacaranda Grill", text(post, R.id.title));
        ((EditText) post.findViewById(R.id.full_name)).setText("Mutsa P.");
        ((EditText) post.findViewById(R.id.email_address)).setText("mutsa@mail.example");
        ((EditText) post.findViewById(R.id.message)).setText("Best sorbet in town.");
        // Choosing the third star selects it and the two before it.
        post.findViewById(R.id.three_stars).performClick();
        int[] stars = {R.id.one_star, R.id.two_stars, R.id.three_stars, R.id.four_stars, R.id.five_stars};
        int[] shown = new int[5];
        for (int i = 0; i < 5; i++) shown[i] = drawn((ImageView) post.findViewById(stars[i]));
        // The five star views are compared as one array: three star_selected followed by two plain
        // star.
        assertEquals(Arrays.toString(new int[]{R.drawable.star_selected, R.drawable.star_selected, R.drawable.star_selected, R.drawable.star, R.drawable.star}),
                Arrays.toString(shown));

        shadowOf(post).clickMenuItem(R.id.submit);
        // Submitting is asynchronous; a showing dialog with this message confirms it succeeded.
        Wait.until(() -> "Your review was submitted".equals(dialogMessage()), 5000);

        Activity reviews = open(com.welsafen.zambia.customer.restaurantweek.restaurants.reviews.List.class,
                new Intent().putExtra("title", "The Jacaranda Grill").putExtra("rid", 1));
        Wait.until(() -> adapter(reviews) != null, 5000);
        ListView listView = reviews.findViewById(R.id.list);
        View first = listView.getAdapter().getView(0, null, listView);
        assertEquals("Mutsa P.", text(first, R.id.name));
        assertEquals("Best sorbet in town.", text(first, R.id.comment));
        // The new review comes first, with star3 for its three stars.
        assertEquals(R.drawable.star3, drawn((ImageView) first.findViewById(R.id.rating)));
        assertEquals(4, listView.getAdapter().getCount());
    }

    @Test
    public void aReviewNeedsEachFieldInTurnAndARating() {
        PostReview post = open(PostReview.class, new Intent().putExtra("title", "The Jacaranda Grill").putExtra("rid", 1));
        EditText name = post.findViewById(R.id.full_name);
        EditText email = post.findViewById(R.id.email_address);
        // Validation stops at the first empty field, so only the name gets Required while the
        // email error stays null.
        shadowOf(post).clickMenuItem(R.id.submit);
        assertEquals("Required", name.getError().toString());
        assertNull(email.getError());

        name.setText("Mutsa P.");
        shadowOf(post).clickMenuItem(R.id.submit);
        assertNull(name.getError());
        // With the name filled, the next submit moves on to the email and clears the name's error.
        assertEquals("Required", email.getError().toString());

        email.setText("mutsa@mail.example");
        ((EditText) post.findViewById(R.id.message)).setText("Nice.");
        shadowOf(post).clickMenuItem(R.id.submit);
        // With every field filled but no star chosen, only a toast asks for a rating and no dialog
        // is created.
        assertEquals("Please select your rating", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theMapPinsEachRestaurantWithAPlaceAndStartsAtTheDevicesLastLocation() {
        restaurants();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-17.79);
        here.setLongitude(31.05);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The last known GPS location is set before the map screen is built, so the screen can use
        // it from the start.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        RestaurantMap screen = Robolectric.buildActivity(RestaurantMap.class).setup().get();
        GoogleMap map = mapOf(screen);
        // The wait covers the time until the camera moves to the device's location.
        Wait.until(() -> map.getCameraPosition().target.latitude == -17.79, 5000);
        assertEquals(31.05, map.getCameraPosition().target.longitude, 1e-9);
        // Starting at the device location uses zoom 15, not the 17 of a single restaurant's
        // detail.
        assertEquals(15f, map.getCameraPosition().zoom, 0f);

        // Only two restaurants get a marker, and the second marker belongs to the restaurant with
        // id 2.
        assertEquals(2, map.getMarkers().size());
        Marker msasa = map.getMarkers().get(1);
        assertEquals("Msasa Kitchen", msasa.getTitle());
        assertEquals(-17.7590, msasa.getPosition().latitude, 1e-9);
        assertEquals(31.0880, msasa.getPosition().longitude, 1e-9);
        // Clicking a marker opens Detail with that restaurant's id in KEY_ID.
        map.clickMarker(msasa);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Detail.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra(Keys.KEY_ID, 0));
    }

    @Test
    public void theDetailAndTheMapShowTheirPinsWithoutLocationPermission() {
        // This test denies the location permissions that setUp granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Detail detail = open(Detail.class, detailOf(restaurants(), 0));
        GoogleMap pin = mapOf(detail);
        shadowOf(Looper.getMainLooper()).idle();
        // Without the permissions the detail map still gets its restaurant's pin.
        assertEquals("The Jacaranda Grill", pin.getMarkers().get(0).getTitle());

        GoogleMap map = mapOf(Robolectric.buildActivity(RestaurantMap.class).setup().get());
        shadowOf(Looper.getMainLooper()).idle();
        // RestaurantMap still adds both markers without location access.
        assertEquals(2, map.getMarkers().size());
    }

    @Test
    public void theCampaignFeedShowsItsPostsAndATapOpensTheSource() {
        com.welsafen.zambia.customer.restaurantweek.restaurants.socialmedia.List feed = open(
                com.welsafen.zambia.customer.restaurantweek.restaurants.socialmedia.List.class,
                new Intent().putExtra(Keys.KEY_CAMPAIGN_ID, 7));
        Wait.until(() -> adapter(feed) != null, 5000);
        assertEquals("#RestaurantWeek", feed.getSupportActionBar().getTitle());
        ListView listView = feed.findViewById(R.id.list);
        // The campaign's feed loads three posts.
        assertEquals(3, listView.getAdapter().getCount());
        View first = listView.getAdapter().getView(0, null, listView);
        assertEquals("Chipo M.", text(first, R.id.user_name));

        // The item id passed here, 9001, is the post id that the opened source URL ends with.
        listView.performItemClick(first, 0, 9001);
        Intent source = shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, source.getAction());
        // The tap starts ACTION_VIEW on the post's own address.
        assertEquals("https://social.example/chipo/status/9001", source.getDataString());
    }

    @Test
    public void aRefreshAppliesOnlyNewerRowsAndDropsWithdrawnRestaurants() {
        com.welsafen.zambia.customer.restaurantweek.restaurants.List list = restaurants();
        // The title change comes without a newer lastUpated, so the refresh must ignore it.
        RestaurantCalls.restaurant(1).addProperty("title", "Not newer, not applied");
        // Restaurant 3 is marked not live with a newer lastUpated, so the refresh removes it from
        // the list and from realm.
        RestaurantCalls.restaurant(3).addProperty("live", false);
        RestaurantCalls.restaurant(3).addProperty("lastUpated", "2024-06-01T10:00:00");
        pull(list);
        Wait.until(() -> titles(list).size() == 2, 5000);
        assertEquals(Arrays.asList("The Jacaranda Grill", "Msasa Kitchen"), titles(list));
        assertNull(MyApplication.realm.where(Restaurants.class).equalTo(Keys.KEY_ID, 3).findFirst());
    }

    @Test
    public void aFirstListThatFailedIsFetchedAgainAtTheNextStart() {
        // With the calls failing, the first load of the list ends in a dialog with the failure's
        // message.
        RestaurantCalls.failWith("Restaurant Week is over");
        Robolectric.buildActivity(com.welsafen.zambia.customer.restaurantweek.restaurants.List.class).setup();
        Wait.until(() -> "Restaurant Week is over".equals(dialogMessage()), 5000);

        RestaurantCalls.failWith(null);
        // After failWith(null) a new list fetches again and shows all three restaurants.
        assertEquals(Arrays.asList("The Jacaranda Grill", "Msasa Kitchen", "Baobab Bistro"), titles(restaurants()));
    }

    /** Scrolls to the last row while the calls fail, then again once they answer. */
    static ListView pagedAfterAFailure(Activity screen, String error) {
        ListView listView = screen.findViewById(R.id.list);
        RestaurantCalls.failWith(error);
        // The first scroll asks for the next page while the calls fail and so ends in the error
        // dialog.
        listView.setSelection(listView.getAdapter().getCount() - 1);
        Wait.until(() -> error.equals(dialogMessage()), 5000);
        RestaurantCalls.failWith(null);
        // After the failure is cleared, the second scroll must ask for the same page again.
        listView.setSelection(listView.getAdapter().getCount() - 1);
        return listView;
    }

    @Test
    public void aPageThatFailedIsAskedForAgainAndTheLastPageEndsTheFeed() {
        JsonArray media = RestaurantCalls.data().getAsJsonArray("media");
        // Fifty copies of the third post get ids 9100 to 9149 and dates one hour apart going back
        // in time, so 53 posts exist and 9149 is the oldest.
        for (int i = 0; i < 50; i++) {
            JsonObject post = media.get(2).getAsJsonObject().deepCopy();
            post.addProperty("id", 9100 + i);
            post.addProperty("date", String.format("2024-04-%02dT%02d:00:00", 3 - i / 24, 23 - i % 24));
            media.add(post);
        }
        Activity feed = open(com.welsafen.zambia.customer.restaurantweek.restaurants.socialmedia.List.class,
                new Intent().putExtra(Keys.KEY_CAMPAIGN_ID, 7));
        Wait.until(() -> adapter(feed) != null, 5000);
        // 51 rows: a full page of 50 posts plus the row that asks for more.
        assertEquals(51, adapter(feed).getCount());
        ListView listView = pagedAfterAFailure(feed, "The feed is offline");
        // The remaining three posts arrive after the retried scroll, with the oldest, 9149, last
        // at row 52.
        Wait.until(() -> listView.getAdapter().getItem(52) != null, 5000);
        assertEquals(9149, ((JSONObject) listView.getAdapter().getItem(52)).optInt("id"));
        // A page of only three posts adds no new placeholder row, so the feed ends at 53.
        assertEquals(53, listView.getAdapter().getCount());

        Activity reviews = open(com.welsafen.zambia.customer.restaurantweek.restaurants.reviews.List.class,
                new Intent().putExtra("title", "Msasa Kitchen").putExtra("rid", 2));
        Wait.until(() -> adapter(reviews) != null, 5000);
        ListView reviewList = pagedAfterAFailure(reviews, "The reviews are offline");
        Wait.until(() -> reviewList.getAdapter().getItem(51) != null, 5000);
        // The reviews list retries the same way, and its short next page ends it at 52 rows.
        assertEquals(52, reviewList.getAdapter().getCount());
    }

    @Test
    public void failedCallsShowTheirErrorInsteadOfALoader() {
        RestaurantCalls.failWith("Restaurant Week is over");
        List landing = Robolectric.buildActivity(List.class).setup().get();
        // A failed landing load shows the feedback icon once the call fails.
        Wait.until(() -> landing.findViewById(R.id.feedback_icon).getVisibility() == View.VISIBLE, 5000);
        // The progress view is hidden, so the error replaces the loader instead of appearing
        // beside it.
        assertEquals(View.GONE, landing.findViewById(R.id.feedback_activity).getVisibility());
        assertEquals("Restaurant Week is over", text(landing, R.id.feedback_message));

        // Api.start() is called again, and the feed then loads, so the failure set above no longer
        // applies.
        Api.start();
        com.welsafen.zambia.customer.restaurantweek.restaurants.socialmedia.List feed = open(
                com.welsafen.zambia.customer.restaurantweek.restaurants.socialmedia.List.class,
                new Intent().putExtra(Keys.KEY_CAMPAIGN_ID, 7));
        Wait.until(() -> adapter(feed) != null, 5000);
        // The calls fail only after the feed has loaded, so the failure hits the pull-to-refresh.
        RestaurantCalls.failWith("Restaurant Week is over");
        SwipeRefreshLayout swipe = pull(feed);
        Wait.until(() -> "Restaurant Week is over".equals(dialogMessage()), 5000);
        // The failed pull must also stop the refresh indicator.
        assertTrue(!swipe.isRefreshing());
    }
}
