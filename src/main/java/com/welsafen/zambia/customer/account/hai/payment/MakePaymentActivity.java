/*
 * Runs one payment, either for a bill or for a top-up depending on the "source" extra. onCreate
 * asks the server to initiate the payment. The reply's paymentUrl is opened in a
 * JavaScript-enabled WebView, and its transactionId drives a PollPayment timer that calls
 * pollServer every 5 seconds. The flow ends on whichever comes first: the WebView finishing a
 * success URL, a poll reply whose status is no longer PENDING, or a poll error. Each ending opens
 * PaymentCompleteActivity and finishes this screen, and onDestroy cancels the timer so that
 * polling stops with it.
 */
package com.welsafen.zambia.customer.account.hai.payment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.account.hai.LoggedInListActivity;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class MakePaymentActivity extends BaseActivity {
    /**
     * Starts as "", but onCreate replaces it with the FRIEND_ID extra, which is null when absent.
     * getTopUpURL checks for both null and empty.
     */
    private String friendId = "";
    private String amount;
    private String serviceId;
    private String paymentId;
    /**
     * "bill", in any letter case, selects the bill-payment request, and any other value, including
     * null, takes the top-up path. The value is passed on unchanged to PaymentCompleteActivity.
     */
    String source;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "Make Payment", R.layout.activity_make_payment);
        source = getIntent().getStringExtra("source");
        amount = getIntent().getStringExtra("amount");
        serviceId = getIntent().getStringExtra("SERVICE_ID");
        paymentId = getIntent().getStringExtra("PAYMENT_ID");
        friendId = getIntent().getStringExtra("FRIEND_ID");

        titlebar_title.setText("Make Payment");

        webView = findViewById(R.id.webview2);
        webView.getSettings().setJavaScriptEnabled(true);

        if("bill".equalsIgnoreCase(source)) {
            getBillPaymentURL();
        } else {
            getTopUpURL();
        }

        // The initiation request has already been sent above. This loader is hidden by
        // hideFeedback when a loaded page is not the success page.
        showLoader("Working", "Initialising payment...");

    }

    /**
     * A null or empty URL loads nothing and installs no client; optString returns "" when
     * paymentUrl is missing. The caller still starts polling in that case.
     */
    private void setUpWebView(String url) {
        if (!TextUtils.isEmpty(url)) {
            Log("LOADING : " + url);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {

                    if (isPaymentSuccessUrl(url)) {
                        Intent intent = new Intent(context, PaymentCompleteActivity.class);
                        String message = "Your " + amount + " transaction  was successful. It may take up to 5 minutes for your balance to be updated.";
                        intent.putExtra("status", "success");
                        LoggedInListActivity.hasGoneToPayment = true;
                        intent.putExtra("source", source);
                        intent.putExtra("message", message);
                        intent.putExtra("msisdn", serviceId);
                        startActivity(intent);
                        // Tells SelectTopUpAmountActivity to close itself the next time it
                        // resumes, so going back from the result screen skips the top-up choice.
                        SelectTopUpAmountActivity.isToDie = true;
                        finish();
                    }else {
                        hideFeedback();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every navigation stays inside this WebView, and returning true stops the
                    // default handling once loadUrl has been issued. Each new load passes through
                    // onPageStarted and onPageFinished again.
                    view.loadUrl(url);
                    Log("LOADING :2" + url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    Log("LOADING :3" + url);
                    // Each page start shows the loader again. onPageFinished hides it unless the
                    // page is the success URL.
                    showLoader("Working", "Processing details..");
                }
            });
            webView.loadUrl(url);
        }
    }

    /**
     * Success means the host is exactly zambia.retail.welsafen.com or one of its subdomains,
     * compared case-insensitively, and the query has type=success. A host that only ends with the
     * text, such as "evilzambia.retail.welsafen.com", fails because the suffix check includes
     * the leading dot.
     */
    private static boolean isPaymentSuccessUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null || !uri.isHierarchical()) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        boolean retailHost = host.equals("zambia.retail.welsafen.com")
                || host.endsWith(".zambia.retail.welsafen.com");
        return retailHost && "success".equals(uri.getQueryParameter("type"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        titlebar_left_button.setBackgroundResource(R.drawable.button_back);
        titlebar_left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Set only after an initiation request succeeds, and stays null if that request failed, which
     * is why onDestroy checks it.
     */
    CountDownTimer pollTimer;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(pollTimer != null) {
            pollTimer.cancel();
        }
    }

    /**
     * Each tick sends a new request without waiting for the previous reply, so several replies may
     * arrive after the flow has ended. The isFinishing checks drop those late replies.
     */
    private void pollServer(String transactionId) {
        HashMap<String, String> params = new HashMap<>();
        Log("Polling with : "+transactionId);
        params.put("TransactionId", transactionId);
        API("PollPaymentSuccess", params, new AsyncResponse() {
            @Override
            public void taskSuccess(JSONObject result) {
                // A reply that arrives after the flow has ended starts no further screen.
                if (isFinishing()) return;
                // optString turns a missing field into "". A reply without a status therefore
                // counts as finished and, since it is neither ACCEPT nor COMPLETED, as a failure.
                String status = result.optString("status");
                String currency = result.optString("currency");
                // These locals shadow the amount field, so the message uses the reply's values:
                // currency "K" and amount "50" give "You have paid K50".
                String amount = result.optString("amount");

                if(!status.equalsIgnoreCase("PENDING")) {

                    Intent intent = new Intent(context, PaymentCompleteActivity.class);
                    String message;
                    if(status.equalsIgnoreCase("ACCEPT") || status.equalsIgnoreCase("COMPLETED")) {
                        message = "You have paid " + currency + amount;
                        intent.putExtra("status", "success");
                        LoggedInListActivity.hasGoneToPayment = true;
                    } else  {
                        intent.putExtra("status", "fail");
                        message = "Failed to complete payment";
                    }

                    intent.putExtra("source", source);
                    intent.putExtra("message", message);
                    intent.putExtra("msisdn", serviceId);
                    startActivity(intent);
                    SelectTopUpAmountActivity.isToDie = true;
                    finish();
                }

            }

            @Override
            public void taskProgress(int progressPercentage) {

            }

            @Override
            public void taskError(String errorMessage) {
                if (isFinishing()) return;
                // A single failed poll ends the flow as a failure. Unlike the status path, this
                // path sets neither isToDie nor the msisdn extra.
                Intent intent = new Intent(context, PaymentCompleteActivity.class);
                intent.putExtra("status", "fail");
                intent.putExtra("source", source);
                intent.putExtra("message", "Failed to complete payment");
                startActivity(intent);
                finish();
            }
        });
    }

    private void getTopUpURL() {
        HashMap<String, String> params = new HashMap<>();
        String api = "InitiateTopUpPayment";
        // A non-empty friend id switches to the friend top-up request, which sends FriendId in
        // place of ServiceId. TopupId is sent in both cases.
        if (friendId != null && !friendId.isEmpty()) {
            params.put("FriendId", friendId);
            api = "initiatefriendtopup";
        } else {
            params.put("ServiceId", serviceId);
        }
        params.put("TopupId", paymentId);
        API(api, params, new AsyncResponse() {
            @Override
            public void taskSuccess(JSONObject jsonObject) {
                setUpWebView(jsonObject.optString("paymentUrl"));
                // 60*60*1000 ms is one hour, and with a 5000 ms interval that allows about 720
                // polls at most. The timer runs on its own, independently of the poll replies.
                pollTimer = new PollPayment(jsonObject.optString("transactionId"), 60*60*1000, 5000);
                pollTimer.start();
            }

            @Override
            public void taskProgress(int progressPercentage) {

            }

            @Override
            public void taskError(String errorMessage) {
                // On failure no timer is created and no WebView page is loaded.
                showError("Oops", "Failed to initialise top-up transaction");

            }
        });
    }

    public void getBillPaymentURL() {
        HashMap<String, String> params = new HashMap<>();
        params.put("ServiceId", serviceId);
        params.put("BillId", paymentId);
        API("InitiateBillPayment", params, new AsyncResponse() {
            @Override
            public void taskSuccess(JSONObject jsonObject) {
                setUpWebView(jsonObject.optString("paymentUrl"));
                pollTimer = new PollPayment(jsonObject.optString("transactionId"), 60*60*1000, 5000);
                pollTimer.start();
            }

            @Override
            public void taskProgress(int progressPercentage) {

            }

            @Override
            public void taskError(String errorMessage) {
                showError("Oops", "Failed to initialise bill payment transaction");
            }
        });
    }

    /**
     * onTick fires once per interval while time remains. onFinish does nothing, so after an hour
     * polling stops without opening a result screen.
     */
    class PollPayment extends CountDownTimer {
        private String transactionId;
        public PollPayment(String transactionId, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

            this.transactionId = transactionId;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            pollServer(transactionId);
        }

        @Override
        public void onFinish() {

        }
    }
}
