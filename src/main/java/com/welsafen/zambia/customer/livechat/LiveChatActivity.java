/*
 * Shows a live chat web page inside a WebView and hands every link tapped in that page to other
 * apps. onCreate shows the loader, sets up the WebView and its client, then loads the chat page,
 * and the client's onPageFinished hides the loader again. A touch listener keeps the WebView
 * focused when it is tapped.
 */
package com.welsafen.zambia.customer.livechat;

import android.content.ActivityNotFoundException;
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

public class LiveChatActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "Live Chat", R.layout.activity_chat);
        titlebar_title.setText("Live Chat");

        showLoader();
        WebView webBrowser = findViewById(R.id.description);
        webBrowser.getSettings().setJavaScriptEnabled(true);
        // Alpha 1 of 255 gives an almost fully transparent background behind the page.
        webBrowser.setBackgroundColor(Color.argb(1, 0, 0, 0));

        webBrowser.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoader();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    popToast("Could not open the link");
                }
                return true;
            }
        });

        webBrowser.loadUrl("https://chat-host.example/chat.html");
        webBrowser.requestFocus(View.FOCUS_DOWN);
        // Taps give the WebView focus if it lacks it, and returning false still lets the WebView
        // handle the touch itself.
        webBrowser.setOnTouchListener(new View.OnTouchListener() {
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
