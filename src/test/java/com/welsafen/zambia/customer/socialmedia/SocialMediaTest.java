/*
 * Runs the feed screen (List) and the Twitter Detail screen under Robolectric against the API
 * stub, which is reset to its seed before each test. fiftyMore grows the stub's feed before a
 * screen is built, so that a full first page and a load-more row appear. loaded then waits for an
 * exact row count. The tests read rows and the browser intent a row click starts, page through the
 * feed by scrolling, and swap the GetFeed handler to make loads fail.
 */
package com.welsafen.zambia.customer.socialmedia;

import static com.welsafen.zambia.customer.account.Screens.pull;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welsafen.zambia.apistub.ApiServer;
import com.welsafen.zambia.apistub.ContentCalls;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.testing.Api;
import com.welsafen.zambia.customer.testing.Wait;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialMediaTest {

    @Before
    public void setUp() {
        Api.start();
        // Gives Picasso the context it needs when the rows load their images.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * Polls for up to 5000 ms; the count must equal rows exactly, so a list that passes the target
     * keeps waiting until the test fails.
     */
    static ListView loaded(List screen, int rows) {
        ListView list = screen.findViewById(R.id.list);
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows, 5000);
        return list;
    }

    @Test
    public void showsTheFeedAndARowOpensItsSource() {
        List screen = Robolectric.buildActivity(List.class).setup().get();
        // The seed's four items make four rows; a page that short gets no load-more row.
        ListView list = loaded(screen, 4);
        assertEquals("#ExampleLife", screen.titlebar_title.getText().toString());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Sunset over the new tower ", ((TextView) row.findViewById(R.id.description)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.row_type)).getDrawable());

        list.performItemClick(row, 1, 602);
        // Robolectric records started activities instead of opening them; this takes the intent
        // the click started.
        Intent browse = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://www.facebook.com/example/posts/602", browse.getDataString());
    }

    /** Fifty more items, newer than the seed's, so that the first page is full. */
    static void fiftyMore() {
        // This is the stub's live data, so the copies appear in the next GetFeed.
        JsonArray feed = ContentCalls.data().getAsJsonArray("feed");
        for (int i = 0; i < 50; i++) {
            JsonObject item = feed.get(0).deepCopy().getAsJsonObject();
            item.addProperty("id", 700 + i);
            // The minutes run from 00 to 49 of one hour, padded to two digits: i = 7 gives minute
            // 07.
            item.addProperty("date", String.format("2024-02-01T10:%02d:00", i));
            feed.add(item);
        }
    }

    @Test
    public void pagesByDateUntilAShortPageAndTheLoadMoreRowDoesNothing() {
        fiftyMore();
        List screen = Robolectric.buildActivity(List.class).setup().get();
        // Fifty items fill the first page, and row 50 is the load-more row.
        ListView list = loaded(screen, 51);
        View more = list.getAdapter().getView(50, null, list);
        assertNull(more.findViewById(R.id.title));
        list.performItemClick(more, 50, 0);
        assertNull(shadowOf(screen).getNextStartedActivity());

        list.setSelection(50);
        // The 54 rows are all 54 items with no load-more row: the second page brings the remaining
        // four items, fewer than a full page, so no load-more row is added.
        loaded(screen, 54);
        assertEquals(700, ((JSONObject) list.getItemAtPosition(53)).optLong("id"));
    }

    @Test
    public void aFailedPageLoadsOnTheNextScrollAndAFailedRefreshStopsTheSpinner() {
        fiftyMore();
        List screen = Robolectric.buildActivity(List.class).setup().get();
        ListView list = loaded(screen, 51);
        // Keeps the working GetFeed handler so that the finally block can put it back even when an
        // assertion fails.
        ApiServer.Call feed = ApiServer.get().call("GetFeed");
        // Every GetFeed call now throws; the screen shows the error's message in its feedback
        // view.
        ApiServer.get().add("GetFeed", r -> { throw new ApiServer.ApiError("Feed unavailable"); });
        try {
            list.setSelection(50);
            Wait.until(() -> ((TextView) screen.findViewById(R.id.feedback_message)).getText().toString().equals("Feed unavailable"), 5000);
            // With the handler back, the same scroll loads the page, so a failed page does not
            // stop paging.
            ApiServer.get().add("GetFeed", feed);
            list.setSelection(50);
            loaded(screen, 54);

            ApiServer.get().add("GetFeed", r -> { throw new ApiServer.ApiError("Feed down"); });
            SwipeRefreshLayout refresher = pull(screen);
            Wait.until(() -> ((TextView) screen.findViewById(R.id.feedback_message)).getText().toString().equals("Feed down"), 5000);
            assertFalse(refresher.isRefreshing());
        } finally {
            ApiServer.get().add("GetFeed", feed);
        }
    }

    @Test
    public void theTwitterTimelinePageLoads() {
        Detail screen = Robolectric.buildActivity(Detail.class).setup().get();
        assertEquals("Twitter Feed", screen.titlebar_title.getText().toString());
        // This is the HTML the screen last passed to loadData on its WebView.
        String page = shadowOf((WebView) screen.findViewById(R.id.story)).getLastLoadData().data;
        assertTrue(page.contains("class=\"twitter-timeline\" data-width=\"(Int(screenSize.width))\" href=\"https://twitter.com/ExampleNewsFeed"));
    }
}
