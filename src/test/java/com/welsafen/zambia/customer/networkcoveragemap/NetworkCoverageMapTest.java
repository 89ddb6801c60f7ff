/*
 * Tests the tower coverage map against the stubbed API, with location permission granted. Live
 * towers show as markers when zoomed out and as circles of their radius when zoomed in. Cached
 * towers are refreshed after a week, a closed disclaimer stays closed through a saved preference,
 * and a failed fetch shows an error with retry. Towers are cached by building Tower objects from
 * JSON, MyApplication.last_towers_update decides whether opening the screen fetches again, and
 * StoresTest supplies the map lookup and date helpers.
 */
package com.welsafen.zambia.customer.networkcoveragemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.welsafen.zambia.apistub.StoreCalls;
import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.Tower;
import com.welsafen.zambia.customer.locations.StoresTest;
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

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NetworkCoverageMapTest {

    @After
    public void tearDown() throws InterruptedException {
        Wait.forReloadTimers();
    }

    @Before
    public void setUp() {
        Api.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    static NetworkCoverageMap open() {
        return Robolectric.buildActivity(NetworkCoverageMap.class).setup().get();
    }

    static void zoomTo(GoogleMap map, float zoom) {
        // Moves to a fixed point at the given zoom, then idles the main looper so the map's camera
        // handling runs before markers and circles are read.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-19, 30), zoom));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void liveTowersShowAsPointsZoomedOutAndAsCoverageCirclesZoomedIn() {
        NetworkCoverageMap activity = open();
        GoogleMap map = StoresTest.mapOf(activity);
        // a first visit: the fetched towers show without a camera move
        Wait.until(() -> map.getCameraBounds() != null, 5000);
        // At the first zoom the three towers show as point markers.
        assertEquals(3, map.getMarkers().size());
        assertEquals(-20.15, map.getCameraBounds().southwest.latitude, 1e-9);
        assertEquals(32.67, map.getCameraBounds().northeast.longitude, 1e-9);

        zoomTo(map, 10);
        // At zoom 10 the markers are removed and each tower becomes a circle instead.
        assertTrue(map.getMarkers().isEmpty());
        java.util.List<String> circles = new ArrayList<>();
        // Each circle is written as centre latitude,longitude, then radius in metres, and the list
        // is sorted so draw order does not matter. For example, the tower at -18.97,32.67 has a
        // 3500 m radius.
        for (Circle c : map.getCircles()) circles.add(c.getCenter().latitude + "," + c.getCenter().longitude + " " + c.getRadius());
        circles.sort(null);
        assertEquals(Arrays.asList("-17.8292,31.0522 5000.0", "-18.97,32.67 3500.0", "-20.15,28.5833 8000.0"), circles);
    }

    @Test
    public void theWeeklyRefreshReplacesTheCachedTowersOnTheMap() throws Exception {
        new Tower(new JSONObject("{id: 9, latitude: -15.4, longitude: 28.3, radius: 2, live: true}"));
        MyApplication.last_towers_update = StoresTest.daysAgo(8);
        GoogleMap map = StoresTest.mapOf(open());
        // the one cached tower's bounds zoomed the map in, so the refresh shows circles
        Wait.until(() -> map.getCircles().size() == 3, 5000);
        // Zooming out to 6 turns the three fetched towers back into markers, and the cached tower
        // is not among them.
        zoomTo(map, 6);
        assertEquals(3, map.getMarkers().size());
    }

    @Test
    public void theDisclaimerStaysClosedOnceTheUserClosedIt() {
        NetworkCoverageMap first = open();
        assertEquals(View.VISIBLE, first.findViewById(R.id.disclaimer_layout).getVisibility());
        first.findViewById(R.id.close_disclaimer).performClick();
        assertEquals(View.GONE, first.findViewById(R.id.disclaimer_layout).getVisibility());
        // Closing the disclaimer saves false under show_network_coverage_disclaimer, and a newly
        // opened screen reads that value.
        assertFalse(MyApplication.prefs.getBoolean("show_network_coverage_disclaimer", true));

        assertEquals(View.GONE, open().findViewById(R.id.disclaimer_layout).getVisibility());
    }

    @Test
    public void aCacheOfDeadTowersOnlyLeavesTheMapEmpty() throws Exception {
        new Tower(new JSONObject("{id: 9, latitude: -15.4, longitude: 28.3, radius: 2, live: true}"));
        // The second record for id 9 marks the tower not live. With a one-day-old update there is
        // no refresh, so no markers or circles remain.
        new Tower(new JSONObject("{id: 9, latitude: -15.4, longitude: 28.3, radius: 2, live: false}"));
        MyApplication.last_towers_update = StoresTest.daysAgo(1);
        GoogleMap map = StoresTest.mapOf(open());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.getMarkers().isEmpty());
        assertTrue(map.getCircles().isEmpty());
    }

    @Test
    public void aFailedFetchWithNothingCachedShowsTheErrorWithRetry() {
        // The tower fetch fails through the same StoreCalls switch that the store tests use.
        StoreCalls.failWith("Service unavailable");
        NetworkCoverageMap activity = open();
        Wait.until(() -> "Whoops".equals(((TextView) activity.findViewById(R.id.feedback_title)).getText().toString()), 5000);
        assertEquals("Service unavailable", ((TextView) activity.findViewById(R.id.feedback_message)).getText().toString());
        // Retry is offered here with nothing cached to fall back on.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.feedback_retry).getVisibility());
    }
}
