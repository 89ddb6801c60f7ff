/*
 * Shows a stored promotion's detail HTML. initViews reads the int "id" extra and looks up matching
 * Promotions rows in the shared Realm. If any match, it puts the first one's title in the title
 * bar and its detail HTML, wrapped with the CSS resource, into a WebView. The activity draws its
 * own feedback panel: showLoader and showFeedback use the same views and differ only in whether
 * the progress indicator or an icon shows, while hideLoader and hideFeedback both hide the panel.
 * Back, the title bar's left button and the home menu item all leave through goBack.
 */
package com.welsafen.zambia.customer.promotions;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.database.Promotions;

import io.realm.RealmResults;

public class PromotionDetail extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_detail);
        initViews();
    }

    public void initViews(){
        findViewById(R.id.titlebar_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // With no "id" extra the lookup uses 0, the same as a caller passing 0.
        int id = getIntent().getIntExtra("id",0);

        RealmResults<Promotions> promo = MyApplication.realm.where(Promotions.class).equalTo("id",id).findAll();

        // With no matching row, nothing is filled and no error panel is shown.
        if (promo.size() > 0){
            try {
                // set detail view
                ((TextView) findViewById(R.id.titlebar_title)).setText(promo.get(0).getTitle());
                String htmlDetails = promo.get(0).getDetailHtml();
                // Detail HTML is placed after the app CSS, so the stored markup inherits its
                // styling.
                String htmlDetailsCompound = "<html><head>" + getString(R.string.css) + "</head><body>" + htmlDetails + "</body></html>";

                WebView details = findViewById(R.id.story);

                details.getSettings().setJavaScriptEnabled(true);
                details.setBackgroundColor(Color.argb(1, 0, 0, 0));
                details.setFocusable(false);
                details.setFocusableInTouchMode(false);

                details.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        hideLoader();
                    }
                });

                // Relative links and images in the detail HTML resolve against this base URL.
                details.loadDataWithBaseURL("https://content.example/api/", htmlDetailsCompound, "text/html", "utf-8", null);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while filling the page replaces it with the error panel; the
                // activity stays open.
                showError("Whoops!", "Could not load promotion");
            }

        }
    }

    public void showError(String title, String message) {
        showFeedback(R.drawable.icon_empty, title, message);
    }

    public void goBack(){
        finish();
        // Called after finish so that the closing screen plays the hold and slide-out-bottom
        // animations.
        overridePendingTransition(R.anim.hold, R.anim.abc_slide_out_bottom);
    }

    public void showFeedback(int icon, String title, String message) {

        findViewById(R.id.feedback).setVisibility(View.VISIBLE);
        findViewById(R.id.feedback_activity).setVisibility(View.GONE);
        findViewById(R.id.feedback_icon).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.feedback_icon)).setImageResource(icon);
        ((TextView) findViewById(R.id.feedback_title)).setText(title);
        ((TextView) findViewById(R.id.feedback_message)).setText(message);
    }

    public void hideFeedback() {
        findViewById(R.id.feedback).setVisibility(View.GONE);
    }

    public void showLoader() {
        showLoader("", "");
    }

    public void showLoader(String title, String message) {
        findViewById(R.id.feedback).setVisibility(View.VISIBLE);
        findViewById(R.id.feedback_activity).setVisibility(View.VISIBLE);
        findViewById(R.id.feedback_icon).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.feedback_title)).setText(title);
        ((TextView) findViewById(R.id.feedback_message)).setText(message);
    }

    public void hideLoader() {
        findViewById(R.id.feedback).setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_promotions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }
        else if(id == android.R.id.home) {
            goBack();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }
}
