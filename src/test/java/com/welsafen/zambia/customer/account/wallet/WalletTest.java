/*
 * Robolectric tests of top-ups paid by saved or new card, by mobile money or through the web
 * payment screen, and of paying the account through a mobile-money prompt or on a payment page.
 * Each test starts the stub API and signs in. The stub's Billing holds the latest transaction,
 * which the test settles with markPaid or markFailed while the screen is pending; the test then
 * advances the main looper so the screen's next scheduled check sees the result. Small helpers
 * type, submit, tap and open the side menu, and shows waits for a feedback title before checking
 * its message. Tests that swap a stub API call or the shared servicesMSISDNList put them back in
 * finally.
 */
package com.welsafen.zambia.customer.account.wallet;

import static com.welsafen.zambia.customer.account.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.welsafen.zambia.apistub.ApiServer;
import com.welsafen.zambia.apistub.Billing;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.account.*;
import com.welsafen.zambia.customer.account.hai.LoggedInListActivity;
import com.welsafen.zambia.customer.account.hai.payment.MakePaymentActivity;
import com.welsafen.zambia.customer.account.hai.payment.PaymentCompleteActivity;
import com.welsafen.zambia.customer.account.mtnmoney.CapturePhoneNumberActivity;
import com.welsafen.zambia.customer.account.my_friends.MyFriendsActivity;
import com.welsafen.zambia.customer.account.topup.*;
import com.welsafen.zambia.customer.testing.Api;
import com.welsafen.zambia.customer.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Top-ups by card or mobile money for any number, and paying the account by EcoCash or PayNow. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Message the card screen shows in its feedback overlay while the card transaction is still
     * unsettled on the server.
     */
    static final String PENDING = "Payment pending: approve it with your bank, then pay again";

    @Before
    public void signedIn() throws Exception {
        Api.start();
        signIn();
    }

    public static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    static void submit(Activity screen) {
        screen.findViewById(R.id.submit).performClick();
    }

    static CharSequence error(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getError();
    }

    public static Intent tap(ListView list, int position) {
        // performItemClick needs a row view, so one is built with getView and the position doubles
        // as the id; the intent the click starts is taken off the queue and returned, so the click
        // must start a screen or the wait fails.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return started();
    }

    public static void after(long ms) {
        // Advances the main looper clock by ms and runs everything due by then, which is how the
        // screens' delayed checks and lookups are set off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the screen check its payment, heard "pending" and set its next check. */
    static void stillPending(long ms) {
        after(ms);
        // A task scheduled at a positive time means the screen has set its next check after
        // hearing pending; waiting for it stops the test from settling the payment before the
        // first check has come back.
        Wait.until(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0, 10000);
    }

    static void shows(Activity screen, String title, String message) {
        // The title is waited for, since it changes when a reply arrives; the message is then
        // checked once.
        Wait.until(() -> text(screen, R.id.feedback_title).equals(title), 10000);
        assertEquals(message, text(screen, R.id.feedback_message));
    }

    public static Intent menu(BaseActivity screen, String label) {
        // Opens the side menu from the left title button and clicks each row whose label equals
        // the given text; a label that matches nothing leaves started() to time out.
        screen.titlebar_left_button.performClick();
        ListView menu = screen.findViewById(R.id.side_menu);
        for (int i = 0; i < menu.getCount(); i++) {
            if (label.equals(menu.getItemAtPosition(i))) menu.performItemClick(null, i, i);
        }
        return started();
    }

    /** Pays by EcoCash on Payment or ZesaPayment. */
    public static void payByEcoCash(BaseActivity screen, String amount) {
        type(screen, R.id.amount, amount);
        screen.titlebar_right_button.performClick();
        shows(screen, "Pending", "Please validate this payment using EcoCash...");
        // The first check comes 15 s after submit and must hear pending before the transaction is
        // paid; the amount sent must equal the typed amount.
        stillPending(15000);
        assertEquals(Double.parseDouble(amount), Billing.last().amount, 0);
        Billing.markPaid(Billing.last().id);
        // The next check, 15 s later, sees the payment and shows completion.
        after(15000);
        shows(screen, "Payment Complete", "Thanks for your payment");
    }

    static SelectCardActivity card(ListView topups, int row) {
        SelectCardActivity card = open(SelectCardActivity.class, tap(topups, row));
        loaded(card);
        return card;
    }

    static SelectCardActivity payWithSavedCard(ListView topups) {
        // Only the CVC is typed; the screen pays with its saved card.
        SelectCardActivity card = card(topups, 1);
        type(card, R.id.big_cvc_et, "123");
        submit(card);
        return card;
    }

    static ListView topups(Topups topups) {
        loaded(topups);
        return topups.findViewById(R.id.list);
    }

    @Test
    public void aCardTopUpIsPendingUntilPaidThenCompletes() {
        ListView topups = topups(open(Topups.class, new Intent().putExtra("MSISDN", "260971234567")));
        // The first attempt opens a 75 transaction and answers pending; once the transaction is
        // paid on the server, paying again completes.
        shows(payWithSavedCard(topups), "Whoops", PENDING);
        assertEquals("5GB LTE Top Up for 260971234567", Billing.last().description);
        assertEquals(75.0, Billing.last().amount, 0);
        Billing.markPaid(Billing.last().id);
        payWithSavedCard(topups);
        CompletePaymentActivity done = follow(CompletePaymentActivity.class);
        assertEquals("Your 5GB LTE Top Up for 260971234567 is paid (ZMW75.0).", text(done, R.id.subtext_tv));
        done.findViewById(R.id.complete_btn).performClick();
        Intent home = started();
        assertEquals(LoggedInListActivity.class.getName(), home.getComponent().getClassName());
        // Done goes back to home and carries the topped-up number.
        assertEquals("260971234567", home.getStringExtra("msisdn"));
        // the next top-up's card screen stays open
        assertFalse(card(topups, 2).isFinishing());
    }

    @Test
    public void aNewCardNeedsItsFieldsAndADeclinedCardSaysSo() {
        ListView topups = topups(open(Topups.class, new Intent().putExtra("MSISDN", "260971234567")));
        SelectCardActivity card = card(topups, 2);
        ((Spinner) card.findViewById(R.id.card_spinner)).setSelection(2);
        // Choosing position 2 in the card spinner reveals the new-card form.
        Wait.until(() -> card.findViewById(R.id.creditCardForm).getVisibility() == View.VISIBLE, 10000);
        type(card, R.id.card_number_et, "4000000000000002");
        submit(card);
        // With only a number typed, submit sets errors on the name and CVC fields.
        assertNotNull(error(card, R.id.name_on_card_et));
        assertNotNull(error(card, R.id.small_cvc_et));
        type(card, R.id.name_on_card_et, "J Banda");
        type(card, R.id.small_cvc_et, "321");
        submit(card);
        shows(card, "Whoops", PENDING);
        assertEquals("20GB LTE Top Up for 260971234567", Billing.last().description);

        // Paying with the saved card gives pending again; once the server fails the latest
        // transaction, the next attempt reports the card as declined.
        shows(payWithSavedCard(topups), "Whoops", PENDING);
        Billing.markFailed(Billing.last().id);
        shows(payWithSavedCard(topups), "Whoops", "Card declined");
    }

    @Test
    public void anotherNumberIsCheckedThenToppedUpByCardOrMobileMoney() {
        MyFriendsActivity friends = open(MyFriendsActivity.class);
        loaded(friends);
        friends.findViewById(R.id.other_number).performClick();
        // YES leads through the number check to the top-up list; NO, below, leads to the number's
        // service bundles.
        answer(YES);
        TopupOther other = follow(TopupOther.class);
        type(other, R.id.msisdn, "260970000000");
        submit(other);
        // A number the server rejects gives a toast, and the screen stays open.
        Wait.until(() -> "Invalid MSISDN - please try again".equals(ShadowToast.getTextOfLatestToast()), 10000);
        type(other, R.id.msisdn, "260961112233");
        submit(other);
        // The Topups list passes the checked number on to the screen its row starts.
        assertEquals("260961112233", tap(topups(follow(Topups.class)), 2).getStringExtra("msisdn"));
        assertEquals(View.GONE, other.findViewById(R.id.feedback).getVisibility());

        friends.findViewById(R.id.other_number).performClick();
        answer(NO);
        other = follow(TopupOther.class);
        type(other, R.id.msisdn, "260961112233");
        submit(other);
        ServiceTopups bundles = follow(ServiceTopups.class);
        loaded(bundles);
        // The bundles screen gets the number as a service id with the LTE- prefix.
        assertEquals("LTE-260961112233", bundles.getIntent().getStringExtra("SERVICE_ID"));
        assertEquals(3, ((ListView) bundles.findViewById(R.id.list)).getCount());
        MakePaymentActivity pay = open(MakePaymentActivity.class, tap(bundles.findViewById(R.id.list), 1));
        Wait.until(() -> shadowOf((WebView) pay.findViewById(R.id.webview2)).getLastLoadedUrl() != null, 10000);
        assertEquals("5GB Data Bundle for LTE-260961112233", Billing.last().description);
        Billing.markPaid(Billing.last().id);
        // 5 s of looper time lets the payment screen poll and open the completion screen.
        after(5000);
        assertEquals("You have paid ZMW75.00", text(follow(PaymentCompleteActivity.class), R.id.subtext_tv));
    }

    @Test
    public void aNumbersTopUpIsBoughtByMobileMoneyFromTheSideMenu() {
        LoggedInListActivity home = open(LoggedInListActivity.class);
        // Home fills the shared number list from the user's services, and the top-up screen reads
        // it, so the list must hold all three first.
        Wait.until(() -> MyApplication.servicesMSISDNList.size() == 3, 10000);
        SelectMSISDNActivity buy = open(SelectMSISDNActivity.class, menu(home, "Buy a top-up"));
        Spinner numbers = buy.findViewById(R.id.account_number_spinner);
        assertEquals("260971234567", numbers.getItemAtPosition(1));
        // Position 3 shows the field for another number; the 1.5 s advance lets the lookup for the
        // typed number run.
        numbers.setSelection(3);
        Wait.until(() -> buy.findViewById(R.id.msidn_et).isShown(), 10000);
        type(buy, R.id.msidn_et, "260965551234");
        after(1500);
        Wait.until(() -> text(buy, R.id.found_user_tv).equals("John Mwale (ZM200871 - 260965551234)"), 10000);
        Spinner products = buy.findViewById(R.id.top_up_amount_spinner);
        // Product rows read as the price in brackets followed by the name, so a leading bracket
        // means products have loaded; submit is shown only then.
        Wait.until(() -> products.getSelectedItem().toString().startsWith("(") && buy.findViewById(R.id.submit).isShown(), 10000);
        ((Spinner) buy.findViewById(R.id.payment_method_spinner)).setSelection(1);
        // Payment method 1 leads to the mobile-money screen with the looked-up number.
        submit(buy);
        CapturePhoneNumberActivity mobile = follow(CapturePhoneNumberActivity.class);
        assertEquals("260965551234", mobile.getIntent().getStringExtra("msisdn"));
        type(mobile, R.id.payment_mobile_number_et, "260961112233");
        submit(mobile);
        shows(mobile, "Processing", "Approve the payment of ZMW75.0 on 260961112233.");
        // The first check comes 3 s after submit.
        stillPending(3000);
        Billing.markPaid(Billing.last().id);
        after(3000);
        shows(mobile, "Success", "Paid: 5GB LTE Top Up for 260965551234 by mobile money from 260961112233.");
    }

    @Test
    public void anUnknownNumberIsNotFoundAndAFailedMobilePaymentSaysSo() {
        SelectMSISDNActivity buy = open(SelectMSISDNActivity.class);
        type(buy, R.id.msidn_et, "260970000000");
        after(1500);
        Wait.until(() -> text(buy, R.id.found_user_tv).equals("Account not found"), 10000);

        CapturePhoneNumberActivity mobile = open(CapturePhoneNumberActivity.class, new Intent().putExtra("product_code", "1005")
                .putExtra("price", 250.0).putExtra("currency", "ZMW").putExtra("msisdn", "260955559876"));
        // With no payer number, submit only sets an error on that field.
        submit(mobile);
        assertNotNull(error(mobile, R.id.payment_mobile_number_et));
        type(mobile, R.id.payment_mobile_number_et, "260955559876");
        submit(mobile);
        shows(mobile, "Processing", "Approve the payment of ZMW250.0 on 260955559876.");
        // Failed on the server before the first check, so the 3 s check reports the decline.
        Billing.markFailed(Billing.last().id);
        after(3000);
        shows(mobile, "Failed", "The payment was declined.");
    }

    @Test
    public void theAccountIsPaidByEcoCashAfterAFailureOrOnThePayNowPage() throws Exception {
        Payment ecocash = open(Payment.class);
        type(ecocash, R.id.amount, "150");
        ecocash.titlebar_right_button.performClick();
        shows(ecocash, "Pending", "Please validate this payment using EcoCash...");
        // A failed prompt gives a toast and shows the submit button again, so the same screen can
        // pay once more.
        Billing.markFailed(Billing.last().id);
        after(15000);
        Wait.until(() -> "Could not complete payment".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(View.VISIBLE, ecocash.titlebar_right_button.getVisibility());
        payByEcoCash(ecocash, "150");

        Payment paynow = open(Payment.class);
        // Switching to the page option makes submit load a payment page in the web view.
        paynow.findViewById(R.id.paynow_button).performClick();
        type(paynow, R.id.amount, "200");
        paynow.titlebar_right_button.performClick();
        WebView page = paynow.findViewById(R.id.webview);
        Wait.until(() -> page.getVisibility() == View.VISIBLE, 10000);
        // the page shows over the loader
        ViewGroup frame = (ViewGroup) page.getParent();
        // Children later in the parent's order draw over earlier ones, so the page must come after
        // the feedback overlay.
        assertTrue(frame.indexOfChild(page) > frame.indexOfChild(paynow.findViewById(R.id.feedback)));
        URL url = new URL(shadowOf(page).getLastLoadedUrl());
        // Fetches the page the web view loaded and keeps a link target; the greedy (?s).* before
        // href means the last href in the page wins, so of two links the second is kept.
        String link = new String(url.openStream().readAllBytes()).replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
        Billing.markPaid(Billing.last().id);
        // Resolves the link against the page URL and reports it as a finished page load, as if the
        // user had followed it after paying.
        shadowOf(page).getWebViewClient().onPageFinished(page, new URL(url, link).toString());
        shows(paynow, "Payment Complete", "Thanks for your payment");
    }

    @Test
    public void listsMissingFromTheirRepliesStillLetTheUserGoOn() {
        ApiServer server = ApiServer.get();
        ApiServer.Call topups = server.call("getavailabletopups"), cards = server.call("getcards");
        try {
            // A top-up reply without its list is reported as an invalid response.
            server.add("getavailabletopups", r -> Map.of());
            Topups list = open(Topups.class, new Intent().putExtra("MSISDN", "260971234567"));
            shows(list, "There was an error", "Invalid response");

            // Both a null reply and one without the cards list must leave the new-card form
            // usable.
            for (Object reply : new Object[] {null, Map.of()}) {
                server.add("getcards", r -> reply);
                SelectCardActivity card = open(SelectCardActivity.class, new Intent().putExtra("product_code", "1004"));
                // Loading is over either way once the overlay is hidden or its title has changed;
                // 100 ms later the overlay must be hidden.
                Wait.until(() -> !card.findViewById(R.id.feedback).isShown() || !text(card, R.id.feedback_title).equals("Working"), 10000);
                after(100);
                assertFalse(card.findViewById(R.id.feedback).isShown());
                assertEquals(View.VISIBLE, card.findViewById(R.id.creditCardForm).getVisibility());
            }
        } finally {
            server.add("getavailabletopups", topups);
            server.add("getcards", cards);
        }
    }

    @Test
    public void submitShowsOnlyForAProductOfTheNumberChosen() {
        // Copies the shared number list so that finally can put it back.
        List<String> own = List.copyOf(MyApplication.servicesMSISDNList);
        ApiServer.Call topups = ApiServer.get().call("gettopups");
        try {
            MyApplication.servicesMSISDNList.clear();
            MyApplication.servicesMSISDNList.add("260971234567");
            // a single product for each number
            ApiServer.get().add("gettopups", r -> Map.of("topups", List.of(Map.of("product_code", "1004",
                    "product_description", "5GB LTE Top Up", "price", 75.0, "currency", "ZMW"))));
            SelectMSISDNActivity buy = open(SelectMSISDNActivity.class);
            Spinner numbers = buy.findViewById(R.id.account_number_spinner), products = buy.findViewById(R.id.top_up_amount_spinner);
            Wait.until(() -> buy.findViewById(R.id.submit).isShown(), 10000);
            // The price in brackets with its currency, then the name.
            assertEquals("(ZMW75.0) 5GB LTE Top Up", products.getSelectedItem().toString());

            numbers.setSelection(1);
            Wait.until(() -> products.getSelectedItem() != null && products.getSelectedItem().toString().startsWith("("), 10000);
            after(100);
            // After position 1 is chosen and its products load, submit stays hidden.
            assertFalse(buy.findViewById(R.id.submit).isShown());

            // a number typed, then an own service chosen before the lookup
            type(buy, R.id.msidn_et, "260965551234");
            // Switching back to an own number before the lookup runs must keep the lookup result
            // from showing.
            numbers.setSelection(0);
            after(1500);
            assertFalse(buy.findViewById(R.id.found_user_tv).isShown());
        } finally {
            MyApplication.servicesMSISDNList.clear();
            MyApplication.servicesMSISDNList.addAll(own);
            ApiServer.get().add("gettopups", topups);
        }
    }

    @Test
    public void aMobilePaymentLeftWhilePendingIsNoLongerChecked() {
        ActivityController<CapturePhoneNumberActivity> screen = Robolectric.buildActivity(CapturePhoneNumberActivity.class,
                new Intent().putExtra("product_code", "1004").putExtra("price", 75.0).putExtra("currency", "ZMW")
                        .putExtra("msisdn", "260971234567")).setup();
        CapturePhoneNumberActivity mobile = screen.get();
        type(mobile, R.id.payment_mobile_number_et, "260961112233");
        submit(mobile);
        shows(mobile, "Processing", "Approve the payment of ZMW75.0 on 260961112233.");
        // The screen is paused, stopped and destroyed while pending; 3 s later the title still
        // reads Processing, so no check has updated it.
        screen.pause().stop().destroy();
        after(3000);
        assertEquals("Processing", text(mobile, R.id.feedback_title));
    }
}
