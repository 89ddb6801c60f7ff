/*
 * Robolectric tests for in-app promotions. Opening the home List syncs promotions into realm, and
 * the app then shows one in PromotionsActivity, counts a tap on it and later lists it as a header
 * button. Other tests write a promotion straight into MyApplication.realm inside a transaction,
 * then open PromotionsActivity for it. They cover a promotion with a link, one with neither link
 * nor detail, a link that no app can open, and an unknown id. The helpers page, tap, clicked and
 * stored read the WebView's HTML, touch the story view, check the click count and count stored
 * promotions.
 */
package com.welsafen.zambia.customer.promotions;

import static com.welsafen.zambia.customer.account.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.*;

import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;
import com.welsafen.zambia.apistub.HomeCalls;
import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.database.Promotions;
import com.welsafen.zambia.customer.home.List;
import com.welsafen.zambia.customer.testing.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {

    @Before
    public void setUp() {
        Api.start();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    static String page(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.story)).getLastLoadDataWithBaseURL().data;
    }

    static void tap(Activity screen) {
        // A single ACTION_DOWN at (1,1) is the whole tap; no up event is sent, and the tests rely
        // on the story view acting on the touch-down alone.
        screen.findViewById(R.id.story).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    static boolean clicked() {
        // True only when promotion 51 has a count of exactly 1 in the clicks data, so a tap
        // counted twice keeps this false.
        JsonObject clicks = HomeCalls.data().getAsJsonObject("clicks");
        return clicks.has("51") && clicks.get("51").getAsInt() == 1;
    }

    static int stored() {
        return MyApplication.realm.where(Promotions.class).findAll().size();
    }

    @Test
    public void theHomesSyncShowsThePromotionWhoseTapOpensItsDetailIsCountedAndHeadsTheHome() {
        // Opening home starts PromotionsActivity by itself after its sync; follow builds that
        // started screen.
        List home = open(List.class);
        PromotionsActivity popup = follow(PromotionsActivity.class);
        assertEquals("Double data weekend", text(popup, R.id.titlebar_title));
        assertTrue(page(popup).contains("Double data this weekend"));
        tap(popup);
        assertTrue(page(follow(PromotionDetail.class)).contains("Every bundle bought on Saturday or Sunday gives twice the data."));
        // The click count reaches the server asynchronously, so the test waits for it rather than
        // asserting at once.
        Wait.until(PromotionsTest::clicked, 10000);

        pull(home);
        ListView list = home.findViewById(R.id.list);
        // Waiting on three headers ensures the pull has rebuilt them; the third header holds the
        // promotion button.
        Wait.until(() -> ((HeaderViewListAdapter) list.getAdapter()).getHeadersCount() == 3, 10000);
        // The second sync starts no activity, so the pop-up is not shown again for a promotion
        // already seen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        Button header = list.getAdapter().getView(2, null, list).findViewById(R.id.promotions);
        assertEquals("Double data weekend", header.getText().toString());
        header.performClick();
        // The header button passes the promotion's id, 51, in the "id" extra.
        assertEquals(51, started().getIntExtra("id", 0));
    }

    @Test
    public void theSyncKeepsCurrentAndPastPromotionsAndDropsDeletedOnes() {
        List home = open(List.class);
        assertEquals(51, started().getIntExtra("id", 0));
        // After the first sync, both the current promotion and the past one are kept.
        assertEquals(2, stored());
        JsonObject withdrawn = HomeCalls.data().getAsJsonArray("inapppromos").get(0).getAsJsonObject();
        // Marking the first promotion Deleted with an updated time far ahead makes the next pull
        // take it as a newer change and remove it from realm.
        withdrawn.addProperty("Deleted", true);
        withdrawn.addProperty("updated", "9999-01-01T00:00:00");
        pull(home);
        Wait.until(() -> stored() == 1, 10000);
        // The one promotion left is the other one, so the deletion removed the right row.
        assertEquals("Easter offer", MyApplication.realm.where(Promotions.class).findFirst().getTitle());
    }

    @Test
    public void aPromotionWithALinkOpensItAndAnUnknownOneIsNotFound() {
        MyApplication.realm.beginTransaction();
        // The promotion is written straight into realm, so PromotionsActivity can load id 51
        // without any sync.
        Promotions promotion = MyApplication.realm.createObject(Promotions.class);
        promotion.setId(51);
        promotion.setDetailHtml("<p>Details</p>");
        promotion.setUrl("https://www.company.example/fibre");
        MyApplication.realm.commitTransaction();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromotionsActivity.class).putExtra("id", 51);
        // Tapping a promotion that has a url starts an activity whose data string is exactly that
        // url.
        tap(open(PromotionsActivity.class, intent));
        assertEquals("https://www.company.example/fibre", started().getDataString());
        Wait.until(PromotionsTest::clicked, 10000);

        // The same intent is reused with id 7, which nothing stored, so the screen shows the
        // not-found message.
        assertEquals("Promotion not found", text(open(PromotionsActivity.class, intent.putExtra("id", 7)), R.id.feedback_message));
    }

    @Test
    public void aPromotionWithNeitherLinkNorDetailClosesAndALinkNoAppOpensSaysSo() {
        MyApplication.realm.beginTransaction();
        Promotions promotion = MyApplication.realm.createObject(Promotions.class);
        promotion.setId(51);
        MyApplication.realm.commitTransaction();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromotionsActivity.class).putExtra("id", 51);
        PromotionsActivity bare = open(PromotionsActivity.class, intent);
        tap(bare);
        // With neither a url nor detail HTML, the tap only finishes the activity.
        assertTrue(bare.isFinishing());

        MyApplication.realm.beginTransaction();
        // The url is now set without a scheme.
        promotion.setUrl("www.company.example/fibre");
        MyApplication.realm.commitTransaction();
        // checkActivities(true) makes starting an activity that no app resolves throw, so the tap
        // shows the error message instead of opening anything.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        PromotionsActivity link = open(PromotionsActivity.class, intent);
        tap(link);
        assertEquals("Could not open the promotion's link", text(link, R.id.feedback_message));
    }
}
