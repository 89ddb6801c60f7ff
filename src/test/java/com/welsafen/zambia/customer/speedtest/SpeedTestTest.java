/*
 * Checks that the side menu opens the speed-test screen, whose WebView loads the test page with
 * JavaScript on. fromMenu opens the menu from a screen's title bar, clicks the entry with the
 * given label and returns the intent that click started.
 */
package com.welsafen.zambia.customer.speedtest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.socialmedia.Detail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {

    static Intent fromMenu(BaseActivity screen, String label) {
        screen.titlebar_left_button.performClick();
        ListView menu = screen.findViewById(R.id.side_menu);
        for (int i = 0; i < menu.getCount(); i++) {
            // Clicks every row whose item equals the label; with no match, the next line gives
            // null.
            if (label.equals(menu.getItemAtPosition(i))) menu.performItemClick(null, i, i);
        }
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void theSideMenuOpensTheSpeedTestWhosePageLoads() {
        Detail twitter = Robolectric.buildActivity(Detail.class).setup().get();
        // Robolectric does not follow the menu's intent, so the screen is built from it here.
        SpeedTest screen = Robolectric.buildActivity(SpeedTest.class, fromMenu(twitter, "Speed test")).setup().get();
        assertEquals("Speed Test", screen.titlebar_title.getText().toString());
        WebView page = screen.findViewById(R.id.speed_web_view);
        assertEquals("https://speedtest-zm.example/", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
    }
}
