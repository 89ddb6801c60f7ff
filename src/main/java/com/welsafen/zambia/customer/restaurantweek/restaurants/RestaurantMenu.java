/*
 * Renders a restaurant menu passed as HTML in the intent's "menu" extra. The HTML is wrapped in a
 * page whose head is the css_padded string resource and loaded into a WebView against a fixed base
 * URL, so relative image and link paths resolve there, and a loader stays up until the page
 * finishes loading.
 */
package com.welsafen.zambia.customer.restaurantweek.restaurants;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welsafen.zambia.customer.BaseActionBarActivity;
import com.welsafen.zambia.customer.R;

public class RestaurantMenu extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant_menu);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();

        showLoader("Loading", "Preparing menu...");

        // A missing "menu" extra is concatenated as the text null.
        String web_data = "<html><head>" + getString(R.string.css_padded) + "</head><body>" + intent.getStringExtra("menu") + "</body></html>";

        WebView webView = (WebView) findViewById(R.id.menu);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Alpha 1 of 255 makes the background almost fully transparent so the layout behind shows
        // through.
        webView.setBackgroundColor(Color.argb(1, 0, 0, 0));

        // The page cannot take focus, either from keys or from touch.
        webView.setFocusable(false);
        webView.setFocusableInTouchMode(false);

        // hideLoader runs once the page finishes, closing the loader opened by showLoader above.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoader();
            }
        });

        webView.loadDataWithBaseURL("https://cms.example/api/", web_data, "text/html", "utf-8", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
