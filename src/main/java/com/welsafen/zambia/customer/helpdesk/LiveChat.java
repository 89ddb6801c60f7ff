/*
 * Shows a hosted live chat page in a WebView with JavaScript enabled. The base class loader is
 * shown before loading starts and is hidden when a page finishes. Any link the page tries to
 * follow is opened in an external app instead of inside the WebView.
 */
package com.welsafen.zambia.customer.helpdesk;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;

public class LiveChat extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "Live Chat", R.layout.activity_chat);
		titlebar_title.setText("Live Chat");
		showLoader();
		WebView wv = (WebView) findViewById(R.id.description);
		wv.getSettings().setJavaScriptEnabled(true);
		// An alpha of 1 out of 255 makes the background almost fully transparent.
		wv.setBackgroundColor(Color.argb(1, 0, 0, 0));
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				hideLoader();
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				// Returning true stops the WebView from loading the URL itself, so the chat page
				// stays in place.
				return true;
			}
		});
		wv.loadUrl("https://chat.company.example/chat.html");
		wv.requestFocus(View.FOCUS_DOWN);
		// Taps give the WebView focus if it lacks it, so its text fields can receive keyboard
		// input. Returning false leaves normal touch handling in place.
		wv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});
	}

}
