/*
 * Opens a speed test web page in a WebView with JavaScript turned on. A loader shows each time a
 * page starts and is cleared when it finishes. Link navigation inside the page is refused.
 */
package com.welsafen.zambia.customer.speedtest;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;

public class SpeedTest extends BaseActivity {

	@SuppressLint({ "SetJavaScriptEnabled" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "Network Coverage Map", R.layout.activity_speed_test);
        titlebar_title.setText("Speed Test");


		WebView webv = findViewById(R.id.speed_web_view);
		WebSettings webSettings = webv.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webv.setFocusable(true);
		webv.setFocusableInTouchMode(true);

		webv.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Fires again for every page start, so the loader comes back on each load.
				showLoader("Working", "Communicating with the servers ...");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				hideFeedback();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// Returning true with no other action means tapped links neither load here nor
				// open elsewhere.
				return true;
			}

		});
		webv.loadUrl("https://speedtest-zm.example/");

	}

}
