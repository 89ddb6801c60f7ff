/*
 * Tests the store locator against the stubbed store API, with location permission granted: the
 * stores map, the distance-sorted and searchable list, and the store detail with its map and call
 * button. Stores are either fetched from the stub or put into the local cache beforehand by
 * building Store objects from JSON. MyApplication.last_stores_update decides whether a screen
 * refreshes from the API. The helpers read the map markers, list rows and feedback panel; mapOf
 * and daysAgo are public and also used by the office and coverage map tests.
 */
package com.welsafen.zambia.customer.locations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.welsafen.zambia.apistub.ApiServer;
import com.welsafen.zambia.apistub.StoreCalls;
import com.welsafen.zambia.c2.android.Utils;
import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.Store;
import com.welsafen.zambia.customer.database.Stores;
import com.welsafen.zambia.customer.testing.Api;
import com.welsafen.zambia.customer.testing.Wait;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    @Before
    public void setUp() {
        Api.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Waits on the screens' reload timers before the next test starts.
        Wait.forReloadTimers();
    }

    /** The stand-in map of a screen's map fragment. */
    public static GoogleMap mapOf(FragmentActivity activity) {
        // A one-element array holds the map because the lambda can only assign into a captured
        // final reference. getMapAsync fills it, and the wait allows 2000 ms.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        Wait.until(() -> map[0] != null, 2000);
        return map[0];
    }

    static java.util.List<String> titles(GoogleMap map) {
        java.util.List<String> titles = new ArrayList<>();
        for (Marker m : map.getMarkers()) titles.add(m.getTitle());
        // Sorting with a null comparator uses natural string order, so the result does not depend
        // on the order the markers were added.
        titles.sort(null);
        return titles;
    }

    /** The store titles and distances the list shows, below its header. */
    static java.util.List<String> rows(List list) {
        ListView listView = list.findViewById(R.id.list);
        java.util.List<String> rows = new ArrayList<>();
        // Starts at 1 to skip the header row at position 0.
        for (int i = 1; i < listView.getAdapter().getCount(); i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            // trim drops the trailing space when a row has no distance text.
            rows.add((((TextView) row.findViewById(R.id.title)).getText() + " " + ((TextView) row.findViewById(R.id.distance)).getText()).trim());
        }
        return rows;
    }

    public static String daysAgo(int days) {
        // The 24L makes the product long. In int arithmetic it would overflow from 25 days up,
        // while 8 days is 691,200,000 ms.
        return Utils.formatDateAsString(new Date(System.currentTimeMillis() - days * 24L * 3600 * 1000));
    }

    static String feedbackTitle(FragmentActivity a) {
        // Returns null while the feedback panel is hidden, so a test can assert that no feedback
        // shows by comparing with null.
        return a.findViewById(R.id.feedback).getVisibility() == View.VISIBLE
                ? ((TextView) a.findViewById(R.id.feedback_title)).getText().toString() : null;
    }

    @Test
    public void storesMapShowsTheLiveStoresAndOpensADetailAndTheList() {
        Map activity = Robolectric.buildActivity(Map.class).setup().get();
        GoogleMap map = mapOf(activity);
        // Camera bounds stay null until markers are fitted, as the closed-store test shows, so
        // waiting for them waits for the fetched stores.
        Wait.until(() -> map.getCameraBounds() != null, 5000);

        // Markers are titled with store ids, here 11 to 13, so the store name is checked through
        // the detail intent instead.
        assertEquals(Arrays.asList("11", "12", "13"), titles(map));
        LatLngBounds bounds = map.getCameraBounds();
        assertEquals(-20.1575, bounds.southwest.latitude, 1e-9);
        assertEquals(28.5826, bounds.southwest.longitude, 1e-9);
        assertEquals(-17.7587, bounds.northeast.latitude, 1e-9);
        assertEquals(31.0885, bounds.northeast.longitude, 1e-9);
        assertEquals(null, feedbackTitle(activity));

        // Only the marker titled 13 is clicked. Its detail intent carries the Store parcel under
        // "store".
        for (Marker m : map.getMarkers()) if (m.getTitle().equals("13")) map.clickMarker(m);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Detail.class.getName(), detail.getComponent().getClassName());
        assertEquals("Example Shop Bulawayo", ((Store) detail.getParcelableExtra("store")).title);

        // The right title bar button switches from the map to the list screen.
        activity.titlebar_right_button.performClick();
        assertEquals(List.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storesListShowsTheStoresNearestFirstAndOpensADetail() {
        // A GPS fix set as the last known location gives the list a position to measure distances
        // from.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-17.76);
        here.setLongitude(31.0885);
        here.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        List list = Robolectric.buildActivity(List.class).setup().get();
        Wait.until(() -> rowCount(list) == 3, 5000);
        // Rows are ordered nearest first. Distances under a kilometre show in metres and larger
        // ones in whole kilometres, e.g. 144m, then 7km, then 374km.
        assertEquals(Arrays.asList("Example Shop Borrowdale 144m", "Example Shop Avondale 7km", "Example Shop Bulawayo 374km"), rows(list));

        ListView listView = list.findViewById(R.id.list);
        // Adapter position 3 is the third store after the header, the farthest one, id 13.
        listView.getAdapter().getView(3, null, listView).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(Detail.class.getName(), detail.getComponent().getClassName());
        assertEquals(13, ((Store) detail.getParcelableExtra("store")).id);
    }

    static int rowCount(List list) {
        ListAdapter adapter = ((ListView) list.findViewById(R.id.list)).getAdapter();
        return adapter == null ? 0 : adapter.getCount() - 1;
    }

    @Test
    public void storeDetailShowsTheStoreAndCallsItsFirstNumberOnceTheCallPermissionIsGiven() {
        Store store = new Store();
        store.title = "Example Shop Avondale";
        store.description = "Sales and support";
        store.address = "Suite A, Sample Arcade";
        store.suburb = "Avondale";
        store.latitude = -17.799;
        store.longitude = 31.039;
        // Two numbers separated by a comma; only the first is expected in the call.
        store.telephone = "0242 000101, 0772 000101";
        Detail detail = Robolectric.buildActivity(Detail.class, new Intent(RuntimeEnvironment.getApplication(), Detail.class).putExtra("store", store)).setup().get();
        GoogleMap map = mapOf(detail);
        // Idles the main looper so posted map work runs before the marker is read.
        shadowOf(Looper.getMainLooper()).idle();

        Marker marker = map.getMarkers().get(0);
        assertEquals(1, map.getMarkers().size());
        assertEquals("Example Shop Avondale", marker.getTitle());
        assertEquals("Sales and support", marker.getSnippet());
        assertSame(marker, map.getInfoWindowMarker());
        // The info window snippet joins the address and the suburb with a comma and a line break.
        assertEquals("Suite A, Sample Arcade,\nAvondale", ((TextView) map.getInfoWindowView().findViewById(R.id.snippet)).getText().toString());
        assertEquals(-17.799, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(15f, map.getCameraPosition().zoom, 0f);

        // Without CALL_PHONE the click only requests the permission. The request shows as a
        // started ACTION_REQUEST_PERMISSIONS intent, and no call intent follows it.
        detail.findViewById(R.id.call).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(detail).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, request.requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(detail).getNextStartedActivity().getAction());
        assertNull(shadowOf(detail).getNextStartedActivity());

        // Granting first keeps the application's permission state in line with the GRANTED result
        // handed to onRequestPermissionsResult.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call's data carries only the first number, with its inner space kept.
        assertEquals("0242 000101", call.getData().getSchemeSpecificPart());
    }

    @Test
    public void aStoreWithoutANumberHasNoCallButton() {
        Store store = new Store();
        Detail detail = Robolectric.buildActivity(Detail.class, new Intent(RuntimeEnvironment.getApplication(), Detail.class).putExtra("store", store)).setup().get();
        // A default Store has no telephone, so the call button is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.call).getVisibility());
    }

    @Test
    public void theCachedStoresAreRefreshedOnlyOnceAWeekHasPassed() throws Exception {
        // Each Store built from JSON is written to the local cache. For ids 98 and 97 a live
        // record is followed by a closed one, which leaves only store 99 cached.
        new Store(new JSONObject("{id: 99, title: 'Cached', latitude: -15.4, longitude: 28.3, live: true}"));
        for (int id : new int[]{98, 97}) {
            new Store(new JSONObject("{id: " + id + ", latitude: -15.5, longitude: 28.4, live: true}"));
            new Store(new JSONObject("{id: " + id + ", latitude: -15.5, longitude: 28.4, live: false}"));
        }
        // Six days since the last update is inside the week, so the cache is shown, nothing new is
        // stored and no refresh toast appears.
        MyApplication.last_stores_update = daysAgo(6);
        GoogleMap map = mapOf(Robolectric.buildActivity(Map.class).setup().get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("99"), titles(map));
        assertEquals(1, MyApplication.realm.where(Stores.class).findAll().size());
        assertNull(ShadowToast.getLatestToast());

        // Eight days is past the week, so a refresh toast shows and the fetched stores replace the
        // cached one.
        MyApplication.last_stores_update = daysAgo(8);
        GoogleMap refreshed = mapOf(Robolectric.buildActivity(Map.class).setup().get());
        assertEquals("Refreshing stores", ShadowToast.getTextOfLatestToast());
        Wait.until(() -> titles(refreshed).equals(Arrays.asList("11", "12", "13")), 5000);
        // The saved update stamp must compare, as a string, after a date formatted one day back,
        // meaning this refresh rewrote it.
        assertTrue(MyApplication.prefs.getString("last_stores_update", "").compareTo(daysAgo(1)) > 0);
    }

    @Test
    public void aCacheOfClosedStoresOnlyLeavesTheMapEmpty() throws Exception {
        // Store 98 is written live and then closed, and a one-day-old update skips the fetch.
        // Nothing is drawn and no bounds are set.
        new Store(new JSONObject("{id: 98, latitude: -15.5, longitude: 28.4, live: true}"));
        new Store(new JSONObject("{id: 98, latitude: -15.5, longitude: 28.4, live: false}"));
        MyApplication.last_stores_update = daysAgo(1);
        GoogleMap map = mapOf(Robolectric.buildActivity(Map.class).setup().get());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.getMarkers().isEmpty());
        assertNull(map.getCameraBounds());
    }

    @Test
    public void searchFiltersByTitleDescriptionAddressSuburbAndCityAndCanRunAgain() {
        List list = Robolectric.buildActivity(List.class).setup().get();
        Wait.until(() -> rowCount(list) == 3, 5000);

        list.titlebar_right_button.performClick();
        assertEquals(View.VISIBLE, list.titlebar_search.getVisibility());
        String[][] cases = {{"shop borrowdale", "Example Shop Borrowdale"}, {"TOP-UPS", "Example Shop Borrowdale"},
                {"sample arcade", "Example Shop Avondale"}, {"city centre", "Example Shop Bulawayo"}};
        for (String[] c : cases) {
            // Setting the text filters at once, with no search action. Matching ignores case, as
            // "TOP-UPS" and "shop borrowdale" show.
            list.titlebar_search.setText(c[0]);
            // The query is the assertion message, so a failure names the case that failed.
            assertEquals(c[0], Arrays.asList(c[1]), rows(list));
        }
        list.titlebar_search.setText("harare");
        // Two of the three stores match "harare".
        assertEquals(2, rowCount(list));

        // The search action closes the search field and brings the right button back.
        list.titlebar_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.GONE, list.titlebar_search.getVisibility());
        assertEquals(View.VISIBLE, list.titlebar_right_button.getVisibility());

        list.titlebar_right_button.performClick();
        list.titlebar_search.setText("nowhere");
        // A query that matches nothing shows the Empty feedback panel instead of rows.
        assertEquals("Empty", feedbackTitle(list));
        TextView returnButton = list.findViewById(R.id.feedback_retry);
        assertEquals("Return", returnButton.getText().toString());
        // Return clears the search, hides the panel and restores all three rows.
        returnButton.performClick();
        assertEquals(null, feedbackTitle(list));
        assertEquals(3, rowCount(list));
        assertEquals(View.VISIBLE, list.titlebar_right_button.getVisibility());
    }

    @Test
    public void aListStartedWithAQueryShowsOnlyTheMatchingStores() throws Exception {
        new Store(new JSONObject("{id: 99, title: 'Cached Lusaka', city: 'Lusaka', latitude: -15.4, longitude: 28.3, live: true}"));
        new Store(new JSONObject("{id: 98, title: 'Cached Ndola', city: 'Ndola', latitude: -12.9, longitude: 28.6, live: true}"));
        MyApplication.last_stores_update = daysAgo(1);
        // A query extra starts the list already filtered. With a one-day-old update, the two
        // cached stores are what it filters.
        List list = Robolectric.buildActivity(List.class, new Intent(RuntimeEnvironment.getApplication(), List.class).putExtra("query", "ndola")).setup().get();
        ListView listView = list.findViewById(R.id.list);
        Wait.until(() -> listView.getAdapter() != null, 5000);
        assertEquals("Search Results", list.titlebar_title.getText().toString());
        // In this mode the adapter has no header row: it has one entry, and item 0 is the matching
        // store.
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("Cached Ndola", ((Store) listView.getAdapter().getItem(0)).title);
    }

    @Test
    public void aReplyWithoutStoresShowsNoStoresOnTheMapAndTheList() throws Exception {
        // The getstoreupdates handler is swapped for one that returns an empty JSON object. The
        // finally block puts the original back, so later tests get the normal reply.
        ApiServer.Call original = ApiServer.get().call("getstoreupdates");
        ApiServer.get().add("getstoreupdates", r -> new JsonObject());
        try {
            Map map = Robolectric.buildActivity(Map.class).setup().get();
            List list = Robolectric.buildActivity(List.class).setup().get();
            Wait.until(() -> "Empty".equals(feedbackTitle(map)) && "Empty".equals(feedbackTitle(list)), 5000);
            // A reply with no stores is an empty result rather than an error, so both screens show
            // Empty.
            assertEquals("No Stores available at the moment", ((TextView) list.findViewById(R.id.feedback_message)).getText().toString());
        } finally {
            ApiServer.get().add("getstoreupdates", original);
        }
    }

    @Test
    public void aFailedFetchWithNothingCachedShowsTheErrorWithRetry() {
        // The stub fails store fetches with this message until failWith(null) clears it.
        StoreCalls.failWith("Service unavailable");
        Map map = Robolectric.buildActivity(Map.class).setup().get();
        List list = Robolectric.buildActivity(List.class).setup().get();
        Wait.until(() -> "Whoops".equals(feedbackTitle(map)) && "Whoops".equals(feedbackTitle(list)), 5000);
        assertEquals("Service unavailable", ((TextView) list.findViewById(R.id.feedback_message)).getText().toString());
        assertEquals(View.VISIBLE, map.findViewById(R.id.feedback_retry).getVisibility());

        StoreCalls.failWith(null);
        // Once the failure is cleared, the list's retry button fetches again and the three stores
        // appear.
        list.findViewById(R.id.feedback_retry).performClick();
        Wait.until(() -> rowCount(list) == 3, 5000);
        assertEquals(null, feedbackTitle(list));
    }
}
