/*
 * Opens the promotions pager against the stub's home data and checks its pages. The seed yields
 * two pages, and an empty list shows a message. Copies of a promotion whose startDate is empty or
 * whose endDate is missing add no page.
 */
package com.welsafen.zambia.customer.swipepromotions;

import static com.welsafen.zambia.customer.account.Screens.*;
import static org.junit.Assert.*;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;
import com.welsafen.zambia.apistub.HomeCalls;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.testing.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class SwipePromotionsTest {

    @Before
    public void setUp() {
        Api.start();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @Test
    public void showsThePromotionsWithinTheirDatesOrSaysThereAreNone() {
        ViewPager pager = open(SwipePromotionsActivity.class).findViewById(R.id.pager);
        Wait.until(() -> pager.getAdapter() != null, 10000);
        assertEquals(2, pager.getAdapter().getCount());
        // instantiateItem builds the second page's view inside the pager, so its texts can be read
        // without swiping.
        View page = (View) pager.getAdapter().instantiateItem(pager, 1);
        assertEquals("Free fibre installation", text(page, R.id.promo_title));
        assertEquals("No installation fee this month.", text(page, R.id.promo_description).trim());

        // An empty promotions array replaces the seed's; the screen opened next loads it.
        HomeCalls.data().add("promotions", new JsonArray());
        SwipePromotionsActivity screen = open(SwipePromotionsActivity.class);
        Wait.until(() -> text(screen, R.id.feedback_message).equals("No promotions to display at the moment..."), 10000);
    }

    @Test
    public void aPromotionWithoutADateIsSkipped() {
        JsonArray promotions = HomeCalls.data().getAsJsonArray("promotions");
        JsonObject undated = promotions.get(0).getAsJsonObject().deepCopy();
        undated.addProperty("startDate", "");
        promotions.add(undated);
        JsonObject endless = promotions.get(0).getAsJsonObject().deepCopy();
        endless.remove("endDate");
        promotions.add(endless);
        ViewPager pager = open(SwipePromotionsActivity.class).findViewById(R.id.pager);
        Wait.until(() -> pager.getAdapter() != null, 10000);
        // Still the seed's two pages: neither copy was shown.
        assertEquals(2, pager.getAdapter().getCount());
    }
}
