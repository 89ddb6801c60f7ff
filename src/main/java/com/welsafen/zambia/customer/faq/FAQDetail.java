/*
 * Screen that shows one FAQ passed in the "faq" intent extra. The answer is wrapped in an HTML
 * page headed by the app's css string resource and loaded into a WebView. Once the page finishes
 * loading, the question is set as the title and the loader is hidden.
 */
package com.welsafen.zambia.customer.faq;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.FAQ;

public class FAQDetail extends BaseActivity {

    FAQ faq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "FAQs Detail", R.layout.activity_article_detail);

        titlebar_title.setText("FAQs Detail");
        faq = (FAQ) getIntent().getParcelableExtra("faq");

        String data = "<html><head>" + getString(R.string.css) + "</head>";
        data += "<body>" + faq.answer + "</body></html>";

        WebView webView = (WebView) findViewById(R.id.description);
        webView.getSettings().setJavaScriptEnabled(true);
        // An alpha of 1 out of 255 makes the WebView background almost fully transparent, so the
        // layout behind it shows through.
        webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        webView.setFocusable(false);
        webView.setFocusableInTouchMode(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                TextView title = (TextView) findViewById(R.id.title);
                title.setText(faq.question);
                hideLoader();
            }
        });
        webView.loadDataWithBaseURL("file:///android_res/raw/", data, "text/html", "utf-8", null);
    }
}
