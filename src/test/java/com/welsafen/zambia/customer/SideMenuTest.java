/*
 * Opens the speed-test screen under Robolectric and drives its side menu, checking each entry's
 * label, that the menu closes on a click, and which activity the click starts. It also checks the
 * classes of the title-bar and feedback title views.
 */
package com.welsafen.zambia.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.welsafen.zambia.customer.fonts.AmpleSoftBoldTextView;
import com.welsafen.zambia.customer.fonts.AmpleSoftMediumTextView;
import com.welsafen.zambia.customer.speedtest.SpeedTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    @Test
    public void eachEntryOpensItsSection() {
        // Each expected class name is this package prefix plus the relative name in the table.
        String p = "com.welsafen.zambia.customer.";
        // Each pair holds a menu label and the activity class it must start, listed in menu order,
        // so the table index doubles as the list position.
        String[][] entries = {
                {"Home", "home.List"}, {"My Account", "account.hai.LoggedInListActivity"},
                {"Buy a top-up", "account.topup.SelectMSISDNActivity"}, {"Purchase ZESA", "purchasezesa.PurchaseZesa"},
                {"ExtraMarks", "extramarks.ExtraMarks"}, {"Promotions", "swipepromotions.SwipePromotionsActivity"},
                {"Restaurant Week", "restaurantweek.List"}, {"Twitter", "socialmedia.Detail"}, {"FAQs", "faq.List"},
                {"Speed test", "speedtest.SpeedTest"}, {"Stores", "locations.Map"},
                {"Network coverage", "networkcoveragemap.NetworkCoverageMap"}, {"About", "helpdesk.NewAbout"}};
        // Any screen that carries the side menu would do; the speed-test screen is built and taken
        // through setup to the resumed state.
        SpeedTest screen = Robolectric.buildActivity(SpeedTest.class).setup().get();
        // commit is used rather than apply, so the token is written synchronously before the menu
        // is used.
        screen.sharedPreferences.edit().putString("user_token", "tok-jane").commit();
        ListView menu = screen.findViewById(R.id.side_menu);
        // The table and the menu must have the same length, so adding a menu entry without adding
        // a row here fails the test.
        assertEquals(entries.length, menu.getCount());
        for (int i = 0; i < entries.length; i++) {
            // The menu closes after each item click, so it is opened again before every entry.
            screen.titlebar_left_button.performClick();
            assertEquals(View.VISIBLE, menu.getVisibility());
            assertEquals(entries[i][0], menu.getItemAtPosition(i));
            // No row view is passed; the position and id are both the table index.
            menu.performItemClick(null, i, i);
            assertEquals(View.GONE, menu.getVisibility());
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the activity started by that pass's click.
            assertEquals(p + entries[i][1], shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
        // After all the entries have been clicked, the queue of started activities must be empty,
        // which shows that no click started a second activity.
        assertTrue(shadowOf(screen).getNextStartedActivity() == null);
    }

    @Test
    public void theTitleBarAndFeedbackTitlesShowTheBrandFaces() {
        // The test checks the runtime class of each view, so the brand fonts come from the view
        // types the layout inflates.
        SpeedTest screen = Robolectric.buildActivity(SpeedTest.class).setup().get();
        assertTrue(screen.titlebar_title instanceof AmpleSoftBoldTextView);
        assertTrue(screen.findViewById(R.id.feedback_title) instanceof AmpleSoftMediumTextView);
    }
}
