/*
 * Shows one news story that arrives whole as a JSON string in the launching intent, so the screen
 * makes no network request for the text. onCreate parses it into a Story, then fills the photo,
 * title, time ago and synopsis views and renders the story's HTML body in a WebView; setImage
 * sizes the photo from the screen width before Picasso loads it.
 */
package com.welsafen.zambia.customer.news;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.Story;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One news article from the home feed, passed whole as JSON in the "data" extra: its photo at full
 * width, title, time ago, synopsis and the story's HTML.
 */
public class Detail extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The BaseActivity overload takes the title-bar text and the layout, so the views that the
        // next lines look up exist only after this call.
        super.onCreate(savedInstanceState, "News Article", R.layout.activity_news_detail);
        setBackButton();
        Story story;
        try {
            // A malformed extra throws JSONException, which the catch below turns into an error
            // message.
            story = new Story(new JSONObject(getIntent().getStringExtra("data")));
        } catch (JSONException e) {
            // The early return leaves every view unfilled, because there is no Story to read from.
            showError("Whoops!", "Could not load the article");
            return;
        }
        setImage((ImageView) findViewById(R.id.photo), story.photo_path, story.photo_ratio);
        ((TextView) findViewById(R.id.title)).setText(story.title);
        ((TextView) findViewById(R.id.time_ago)).setText(story.time_ago);
        ((TextView) findViewById(R.id.synopsis)).setText(story.synopsis);
        WebView webView = findViewById(R.id.story);
        // Alpha 1 out of 255 makes the WebView's background almost fully transparent, so the
        // layout's own background shows through behind the article text.
        webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        // Relative links and image paths in the story HTML resolve against this base URL, and the
        // padded CSS string from resources is put into the head so the body is styled.
        webView.loadDataWithBaseURL("https://content.example/api/",
                "<html><head>" + getString(R.string.css_padded) + "</head><body>" + story.story + "</body></html>", "text/html", "utf-8", null);
    }

    /** Full width, the height from the photo's width/height ratio; no photo hides the view. */
    private void setImage(ImageView img, String path, double ratio) {
        // An empty path removes the view from the layout with GONE, so it takes no space, rather
        // than showing a blank placeholder.
        if (path.isEmpty()) {
            img.setVisibility(View.GONE);
        } else {
            int width = getWindowSize().x;
            // The height is the screen width divided by the photo's width-to-height ratio; for
            // example a 1080 px width and a ratio of 1.5 give a height of 720.
            int height = (int) (width / ratio);
            // Setting the layout height before the load reserves the photo's space straight away,
            // so the text below does not jump when the image arrives.
            img.getLayoutParams().height = height;
            // Picasso's centerCrop needs resize to be called first with a positive width and
            // height, so the image fills the box exactly and any overflow is cropped; the
            // placeholder shows while it loads.
            Picasso.get()
                    .load(path)
                    .resize(width, height)
                    .centerCrop()
                    .placeholder(R.drawable.default_image)
                    .into(img);
        }
    }
}
