/*
 * Shows an embedded Twitter timeline in a WebView, with a loader that stays up until the page
 * finishes. The page is a fixed HTML string whose script builds the timeline, so JavaScript is
 * turned on. Taps on links inside the timeline are handed to other apps instead of loading in the
 * WebView.
 */
package com.welsafen.zambia.customer.socialmedia;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;
import com.squareup.picasso.Picasso;

public class Detail extends BaseActivity {

    /**
     * Inline HTML holding the timeline anchor and the widget script; the script swaps the anchor
     * for the feed once it runs.
     */
    String WEBDATA = "<html><head><style type=\"text/css\">body { margin: 0; }</style></head><body><a class=\"twitter-timeline\" data-width=\"(Int(screenSize.width))\" href=\"https://twitter.com/ExampleNewsFeed?ref_src=twsrc%5Etfw\">Tweets by examplenewsfeed</a> <script async src=\"https://platform.twitter.com/widgets.js\" charset=\"utf-8\"></script></body></html>";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "News Article", R.layout.activity_twitter_feed);

        titlebar_title.setText("Twitter Feed");

        // The loader is shown before loading begins and is hidden either in onPageFinished or in
        // the catch block.
        showLoader("Loading", "Preparing article...");
        try {
            WebView webView = findViewById(R.id.story);
            webView.getSettings().setJavaScriptEnabled(true);
            // An alpha of 1 out of 255 leaves the WebView almost fully see-through, so the layout
            // behind it shows.
            webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
            webView.setFocusable(false);
            webView.setFocusableInTouchMode(false);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    hideLoader();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every link opens in an outside app, and returning true stops the WebView
                    // from loading it too.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            });

            // loadData takes the page straight from the string, with no base URL.
            webView.loadData(WEBDATA, "text/html", "UTF-8");
        } catch (Exception exception) {
            exception.printStackTrace();
            showError("Whoops!", "Could not load twitter feed");
            hideLoader();
        }
    }

    /**
	 * Loads the image at the given path, sized to the window width with its height set by the ratio.
	 */
	private void setImage(ImageView img, String path, double ratio) { // for full width with ratio
		// An empty path hides the image with GONE; any other path is loaded over a placeholder.
		if (path.equalsIgnoreCase("")) {
			img.setVisibility(View.GONE);
		} else {
			img.setVisibility(View.VISIBLE);

			// The image spans the window width, and its height is width over ratio, so 1080 at
			// ratio 2 gives 540.
			int maxWidth = getWindowSize().x;
            int maxHeight = (int)((double) maxWidth / ratio);
            img.getLayoutParams().height = maxHeight;
            img.requestLayout();

			Picasso.get()
					.load(path)
					.resize(maxWidth, maxHeight)
					.centerCrop()
					.placeholder(R.drawable.default_image)
                    .into(img);
		}
	}

}
