/*
 * Shows one product's details. onCreate reads the long "_id" extra, shows a loader and starts
 * FetchData, which builds the Product on a background thread. On the main thread FetchData then
 * fills the photo, title, price and an HTML description page, or shows an error. The task is added
 * to the inherited tasks collection alongside the activity's other tasks.
 */
package com.welsafen.zambia.customer.products;

import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.Product;
import com.squareup.picasso.Picasso;

import java.io.File;

public class Detail extends BaseActivity {

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, "Product", R.layout.activity_product_detail);
        titlebar_title.setText("Product");

        showLoader("Loading", "Preparing product...");

        // The extras must hold "_id"; List puts the clicked row's id there, or a single product's
        // id when only one product exists.
        long id = getIntent().getExtras().getLong("_id");
        FetchData fetchTask = new FetchData();
        fetchTask.execute(id);
        tasks.add(fetchTask);
    }

    private class FetchData extends AsyncTask<Long, Object, Product> {


        protected Product doInBackground(Long... args) {
            // A task cancelled before it starts returns null, and onCancelled shows the
            // cancellation message instead of onPostExecute running.
            if (isCancelled())
                return null;
            long id = args[0];
            return new Product(id);
        }

        protected void onCancelled() {
            hideLoader();
            showError("Load cancelled", "");
        }

        protected void onPostExecute(Product model) {
            hideLoader();
            if (isCancelled())
                return;

            // An id of 0 on the returned Product counts as not found, and nothing else on the
            // screen is filled.
            if (model.id == 0) {
                showError("Whoops!", "Could not load details");
                return;
            }

            ImageView photoView = findViewById(R.id.photo);
            Point size = getWindowSize();
            int width = size.x;

            // The photo's height is set to the window width, so the image area is square; on a
            // window 1080 pixels wide, the photo is 1080 by 1080.
            photoView.getLayoutParams().height = width;
            photoView.requestLayout();
            String mFilePath = model.photo + ".jpeg";
            Log("file found----------------> "+model.photo);
            // photo is loaded as a local file path, which List stores after downloading the image.
            // It is resized to width by width and centre-cropped, with the placeholder shown until
            // the image loads.
            Picasso.get().load(new File(model.photo)).resize(width, width).centerCrop().placeholder(R.drawable.default_image).into(photoView);
            ((TextView) findViewById(R.id.title)).setText(model.title);



            // The comparison ignores case, so "not applicable" also hides the subtitle; the
            // subtitle text itself is never set here.
            if (model.service_category.equalsIgnoreCase("Not Applicable")) {
                findViewById(R.id.subtitle).setVisibility(View.GONE);
            }


            // An empty or null price hides the price view instead of leaving it blank.
            if (!TextUtils.isEmpty(model.price))
                ((TextView) findViewById(R.id.price)).setText(model.price);
            else
                ((TextView) findViewById(R.id.price)).setVisibility(View.GONE);

            // The CSS string resource goes into the head so that the description HTML is styled by
            // the app.
            String htmlDetails = "<html><head>" + getString(R.string.css) + "</head><body>" + model.description + "</body></html>";

            WebView details = findViewById(R.id.description);

            details.getSettings().setJavaScriptEnabled(true);
            // An alpha of 1 out of 255 makes the background almost fully transparent, so the
            // layout behind shows through.
            details.setBackgroundColor(Color.argb(1, 0, 0, 0));
            details.setFocusable(false);
            details.setFocusableInTouchMode(false);

            details.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    hideLoader();
                }
            });
            details.loadDataWithBaseURL("file:///android_res/raw/", htmlDetails, "text/html", "utf-8", null);

        }
    }
}
