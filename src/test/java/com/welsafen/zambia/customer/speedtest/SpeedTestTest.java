package com.welsafen.zambia.customer.speedtest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.welsafen.zambia.customer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {

    @Test
    public void theSpeedTestPageLoads() {
        SpeedTest screen = Robolectric.buildActivity(SpeedTest.class).setup().get();
        assertEquals("Speed Test", screen.titlebar_title.getText().toString());
        WebView page = screen.findViewById(R.id.speed_web_view);
        assertEquals("https://speedtest-zm.example/", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
    }
}
