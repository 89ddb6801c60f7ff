/*
 * Shows the health of one service passed in as JSON under the "data" extra. It picks a message
 * from a sixteen-entry table, colours and fills a graph image, and renders a static HTML help page
 * in a WebView. The loader shown at the start is hidden when that page finishes loading, or
 * straight away when the JSON cannot be parsed.
 */
package com.welsafen.zambia.customer.account;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.Service;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceStatus extends BaseActivity {

	// Indexed by fup_index * 4 + ap_index
	String[] statuses = {
		"That's what I call superfast.",
		"You're in good shape",
		"Easy does it...",
		"You might want to take a short break.",
		"You're in good shape",
		"Easy does it...",
		"Easy does it...",
		"You might want to take a break.",
		"Take it easy tiger!",
		"Take it easy tiger!",
		"You might want to take a break.",
		"Life as you know it is about to come to a complete halt",
		"Time to look at other options. You don't deserve to live like this.",
		"Time to look at other options. You don't deserve to live like this.",
		"Time to look at other options. You don't deserve to live like this.",
		"Time to look at other options. You don't deserve to live like this."
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		authentication_required = true;

		super.onCreate(savedInstanceState,"Service Status",R.layout.activity_service_health);
		titlebar_title.setText("Service Status");
		
		showLoader("Loading","Loading content...");

		try {

			// Load data
			Bundle bundle = this.getIntent().getExtras();
			JSONObject jsondata = new JSONObject(bundle.getString("data"));
			// The message index is fup_index * 4 + ap_index, so fup_index 2 and ap_index 3 pick
			// entry 11.
			Service service = new Service(jsondata);

			// Description text
			String info = statuses[service.fup_index*4 + service.ap_index];
			((TextView)findViewById(R.id.description)).setText(info);

			// Graph
			ImageView graph = (ImageView) findViewById(R.id.graph);
			// The background colour comes from the fup values and the image from the ap values, so
			// the graph shows both readings at once.
			graph.setBackgroundColor(service.fup_color);
			graph.setImageResource(service.ap_drawable);

			// HTML content

			String html = "<html><head>"
			   + getString(R.string.css_padded)
			   + "</head><body>"
			   + getString(R.string.health_html)
			   + "</body></html>";
			
			WebView webview = (WebView) findViewById(R.id.webview);
			WebSettings webSettings = webview.getSettings();
			webSettings.setJavaScriptEnabled(true);
			// An alpha of 1 out of 255 makes the page background almost fully transparent, so the
			// layout behind it shows through.
			webview.setBackgroundColor(Color.argb(1, 0, 0, 0));
			// Not focusable, so the page cannot take focus from the rest of the screen.
			webview.setFocusable(false);
			webview.setFocusableInTouchMode(false);
			webview.setWebViewClient(new WebViewClient() {
	            public void onPageFinished(WebView view, String url) {  
	            	hideLoader();
	            }
	       });
			// The base URL makes any relative reference in the page resolve under res/raw.
			webview.loadDataWithBaseURL("file:///android_res/raw/",html,"text/html","utf-8",null);
			
		} catch (JSONException e) {
			e.printStackTrace();
			showError("Whoops!","Could not load Service");
			// On this path the WebView is never loaded, so onPageFinished will not hide the
			// loader; it is hidden here instead.
			hideLoader();
		}
		
	}
}
