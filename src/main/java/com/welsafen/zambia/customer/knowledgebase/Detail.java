/*
 * Shows one knowledge base article given by the intent's "_id". FetchData loads the Article off
 * the main thread. onPostExecute then wraps its description in an HTML page styled by the css
 * string and loads it into a WebView. The title is set and the loader hidden only once the page
 * has finished loading.
 */
package com.welsafen.zambia.customer.knowledgebase;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.Article;

public class Detail extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "Article", R.layout.activity_article_detail);
		titlebar_title.setText("Article");
		showLoader("Loading", "Preparing article...");
		Bundle extras = getIntent().getExtras();
		long article_id = extras.getLong("_id");
		FetchData task = new FetchData();
		task.execute(article_id);
		tasks.add(task);
	}

	private class FetchData extends AsyncTask<Long, Object, Article> {
		@Override
		protected Article doInBackground(Long... params) {
			if(isCancelled()) return null;
			return new Article(params[0].longValue());
		}

		@Override
		protected void onCancelled() {
			hideLoader();
			showError("Load cancelled", "");
		}

		@Override
		protected void onPostExecute(final Article article) {
			if(isCancelled()) return;
			// An id of 0 is treated as a failed load.
			if(article.id == 0)
				showError("Whoops!", "Could not load details");
			else {
				String html = "<html><head>" + getString(R.string.css) + "</head><body>" + article.description + "</body></html>";
				WebView webview = (WebView) findViewById(R.id.description);
				// JavaScript and cross-origin access from file URLs are turned off for the
				// downloaded description HTML.
				webview.getSettings().setJavaScriptEnabled(false);
				webview.getSettings().setAllowFileAccessFromFileURLs(false);
				webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
				// An alpha of 1 out of 255 makes the background almost fully transparent, so the
				// layout behind shows through.
				webview.setBackgroundColor(Color.argb(1, 0, 0, 0));
				webview.setFocusable(false);
				webview.setFocusableInTouchMode(false);
				webview.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String URL) {
						TextView title = (TextView) findViewById(R.id.title);
						title.setText(article.title);
						hideLoader();
					}
				});
				// Relative references in the HTML resolve against the app's raw resources through
				// this base URL.
				webview.loadDataWithBaseURL("file:///android_res/raw/", html, "text/html", "utf-8", null);
			}
		}
	}
}
