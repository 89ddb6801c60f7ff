/*
 * Robolectric tests that drive the account screens from home through service, friend and bill
 * payments to the web payment page, and that check saved cards and the payment options links. Each
 * test starts the stub API and signs in first. The stub's Billing records the transaction a
 * payment screen opens, and the test settles it with markPaid or markFailed between the screen's
 * polls. paying, stillPending and settled must run in that order on one transaction, because
 * paying stores the payment screen's controller in pay and the other two read it. Screens change
 * through Screens.started and follow, which take each started intent off the application's queue,
 * so nothingStarted can show that a click opened nothing.
 */
package com.welsafen.zambia.customer.account;

import static com.welsafen.zambia.customer.account.AccountScreensTest.click;
import static com.welsafen.zambia.customer.account.Screens.*;
import static com.welsafen.zambia.customer.account.StartTest.homeLoaded;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.welsafen.zambia.apistub.AccountCalls;
import com.welsafen.zambia.apistub.ApiServer;
import com.welsafen.zambia.apistub.Billing;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.account.hai.LoggedInListActivity;
import com.welsafen.zambia.customer.account.hai.NewBillsActivity;
import com.welsafen.zambia.customer.account.hai.payment.MakePaymentActivity;
import com.welsafen.zambia.customer.account.hai.payment.PaymentCompleteActivity;
import com.welsafen.zambia.customer.account.mtnmoney.CapturePhoneNumberActivity;
import com.welsafen.zambia.customer.account.my_cards.MyCardsActivity;
import com.welsafen.zambia.customer.account.my_friends.MyFriendsActivity;
import com.welsafen.zambia.customer.account.paymentoptions.PaymentOptionsActivity;
import com.welsafen.zambia.customer.account.topup.SelectCardActivity;
import com.welsafen.zambia.customer.account.topup.SelectMSISDNActivity;
import com.welsafen.zambia.customer.testing.Api;
import com.welsafen.zambia.customer.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Web payments of top-ups, friends' top-ups and bills; saved cards; payment options and history. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    /**
     * Runs before every test: the stub API is started first and the seeded user is then signed in,
     * so each test begins with a session and a saved token.
     */
    @Before
    public void signedIn() throws Exception {
        Api.start();
        signIn();
    }

    /**
     * Shadow of the main looper, used to run posted work and to advance the looper clock that
     * drives the payment screen's polls.
     */
    static ShadowLooper looper() {
        return shadowOf(Looper.getMainLooper());
    }

    /**
     * Runs everything already posted first, so a startActivity queued by the last click is seen;
     * peek leaves the queue as it is, and a null head means no screen was started.
     */
    static void nothingStarted() {
        looper().idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /**
     * Controller of the payment screen opened by paying; stillPending and settled read it, so they
     * only work after paying in the same test.
     */
    ActivityController<MakePaymentActivity> pay;

    /** Opens the payment screen; once its page is loaded, gives the new transaction. */
    Billing.Transaction paying(Intent intent) {
        // Fails at once if the click led anywhere but the payment screen, then builds that screen
        // from the same intent so it receives its extras.
        assertEquals(MakePaymentActivity.class.getName(), intent.getComponent().getClassName());
        pay = Robolectric.buildActivity(MakePaymentActivity.class, intent).setup();
        WebView page = pay.get().findViewById(R.id.webview2);
        // The web view gets a URL only after the screen has opened a transaction on the stub
        // server, so this waits up to 10 s for it.
        Wait.until(() -> shadowOf(page).getLastLoadedUrl() != null, 10000);
        // Billing.last() is taken as this screen's transaction, and the loaded URL must be the pay
        // path ending in its id, which ties the two together.
        Billing.Transaction t = Billing.last();
        assertEquals("https://service.example/pay/" + t.id, shadowOf(page).getLastLoadedUrl());
        return t;
    }

    /** The next poll answers while the transaction is still pending: the page stays. */
    void stillPending() throws InterruptedException {
        // Advances 5 s of looper time so the next poll is sent, then sleeps half a second of real
        // time before nothingStarted idles again, so a reply that came back late has still had its
        // chance to start a screen.
        looper().idleFor(Duration.ofSeconds(5));
        Thread.sleep(500);
        nothingStarted();
        assertFalse(pay.get().isFinishing());
    }

    /** Polls once more after the test settled the transaction; gives the completion screen. */
    PaymentCompleteActivity settled() {
        // Another 5 s lets the poll see the settled state; the completion screen must then be the
        // next started screen, and the payment screen must be finishing.
        looper().idleFor(Duration.ofSeconds(5));
        PaymentCompleteActivity done = follow(PaymentCompleteActivity.class);
        assertTrue(pay.get().isFinishing());
        pay.destroy();
        return done;
    }

    /**
     * findViewsWithText matches any view whose text contains the string, ignoring case, so a
     * longer label that holds the text also counts.
     */
    static boolean shows(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    static Intent bills() {
        // Intent for the bills list of one fixed service, so the list can be opened without going
        // through home.
        return new Intent(RuntimeEnvironment.getApplication(), NewBillsActivity.class).putExtra("SERVICE_ID", "GPON-100234-01");
    }

    @Test
    public void topUpAServiceByWebPaymentThenSeeItsNewBalance() throws Exception {
        LoggedInListActivity home = open(LoggedInListActivity.class);
        homeLoaded(home);
        HomeTest.pick(home, 1, "12");
        home.findViewById(R.id.payment_button).performClick();
        // Answering NO to the dialog the payment button shows leads to the service's top-up list.
        answer(NO);
        ServiceTopups topups = follow(ServiceTopups.class);
        loaded(topups);
        click(topups.findViewById(R.id.list), 1);
        Billing.Transaction t = paying(started());
        assertEquals(75.0, t.amount, 0);
        assertEquals("5GB Data Bundle for LTE-260971234567", t.description);
        stillPending();

        // Settles the transaction on the stub server between polls; the app learns of it only on
        // the poll in settled().
        Billing.markPaid(t.id);
        PaymentCompleteActivity done = settled();
        assertEquals("Top Up Complete", text(done, R.id.title_tv));
        assertEquals("You have paid ZMW75.00", text(done, R.id.subtext_tv));
        done.findViewById(R.id.complete_btn).performClick();
        LoggedInListActivity after = follow(LoggedInListActivity.class);
        // The new balance appears once home reloads, and the wait allows up to 10 s for it.
        Wait.until(() -> text(after, R.id.data_textview).equals("17.50"), 10000);
        // The service picked before paying is still selected when home comes back.
        assertEquals(1, ((Spinner) after.findViewById(R.id.service)).getSelectedItemPosition());
        Wait.forReloadTimers();
    }

    @Test
    public void topUpAFriend() throws Exception {
        LoggedInListActivity home = open(LoggedInListActivity.class);
        home.findViewById(R.id.payment_other_button).performClick();
        MyFriendsActivity friends = follow(MyFriendsActivity.class);
        loaded(friends);
        // Friend in row 0 and bundle in row 2 give a 250 transaction described by the friend's id
        // rather than a service id.
        click(friends.findViewById(R.id.list), 0);
        ServiceTopups topups = follow(ServiceTopups.class);
        loaded(topups);
        click(topups.findViewById(R.id.list), 2);
        Billing.Transaction t = paying(started());
        assertEquals(250.0, t.amount, 0);
        assertEquals("20GB Data Bundle for friend F-201", t.description);

        Billing.markPaid(t.id);
        PaymentCompleteActivity done = settled();
        assertEquals("You have paid ZMW250.00", text(done, R.id.subtext_tv));
        Wait.forReloadTimers();
    }

    @Test
    public void payABill() throws Exception {
        LoggedInListActivity home = open(LoggedInListActivity.class);
        homeLoaded(home);
        // With no service picked first, the same button opens the bills list directly and no
        // dialog is answered.
        home.findViewById(R.id.payment_button).performClick();
        NewBillsActivity bills = follow(NewBillsActivity.class);
        loaded(bills);
        click(bills.findViewById(R.id.list), 1);
        Billing.Transaction t = paying(started());
        assertEquals(850.0, t.amount, 0);
        assertEquals("Bill B-100234-0524", t.description);

        Billing.markPaid(t.id);
        PaymentCompleteActivity done = settled();
        assertEquals("Payment Complete", text(done, R.id.title_tv));
        assertEquals("You have paid ZMW850.00", text(done, R.id.subtext_tv));
        Wait.forReloadTimers();
    }

    @Test
    public void aDeclinedPaymentShowsTheFailure() throws Exception {
        // Built by hand with the extras the payment screen reads, so the failure path runs without
        // any list; the amount is passed as text with its currency.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MakePaymentActivity.class)
                .putExtra("SERVICE_ID", "WIBB-260977654321").putExtra("PAYMENT_ID", "WIBB-10GB")
                .putExtra("source", "top-up").putExtra("amount", "ZMW150.0");
        Billing.Transaction t = paying(intent);
        stillPending();

        // A failed transaction still reaches the completion screen, which then reports the failure
        // instead of an amount.
        Billing.markFailed(t.id);
        PaymentCompleteActivity done = settled();
        assertEquals("Payment failed", text(done, R.id.title_tv));
        assertEquals("Failed to complete payment", text(done, R.id.subtext_tv));
    }

    @Test
    public void aPaidBillOpensNoPaymentAndCannotBePaidAgain() throws Exception {
        NewBillsActivity bills = open(NewBillsActivity.class, bills());
        loaded(bills);
        ListView list = bills.findViewById(R.id.list);
        // Row 2 starts nothing, and nothingStarted shows that the click queued no intent.
        click(list, 2);
        nothingStarted();

        // Paid while the list was open: the list still offers it and the server refuses it.
        AccountCalls.payBill(1001, "B-100234-0524");
        click(list, 1);
        MakePaymentActivity again = follow(MakePaymentActivity.class);
        // The payment screen opens, but the server refuses to start a transaction for the paid
        // bill, and the screen's feedback overlay shows the refusal.
        Wait.until(() -> text(again, R.id.feedback_title).equals("Oops"), 10000);
        assertEquals("Failed to initialise bill payment transaction", text(again, R.id.feedback_message));

        NewBillsActivity reloaded = open(NewBillsActivity.class, bills());
        loaded(reloaded);
        ListView now = reloaded.findViewById(R.id.list);
        // getView with a null convertView builds a new row for position 1, so its status can be
        // read without scrolling.
        assertEquals("PAID", text(now.getAdapter().getView(1, null, now), R.id.status));
        click(now, 1);
        nothingStarted();
    }

    /**
     * Each call opens a new cards screen that loads from the server; the 100 ms idle gives posted
     * work time to run, since row and swipeLeft use findViewByPosition, which only finds attached
     * rows.
     */
    static MyCardsActivity cards() {
        MyCardsActivity cards = open(MyCardsActivity.class);
        loaded(cards);
        looper().idleFor(Duration.ofMillis(100));
        return cards;
    }

    static String row(MyCardsActivity cards, int position) {
        RecyclerView list = cards.findViewById(R.id.my_cards_recycler);
        return text(list.getLayoutManager().findViewByPosition(position), R.id.title);
    }

    /** Drags the row to the left across the list, as a finger would. */
    static void swipeLeft(MyCardsActivity cards, int position) {
        RecyclerView list = cards.findViewById(R.id.my_cards_recycler);
        View row = list.getLayoutManager().findViewByPosition(position);
        // Starts 5 px inside the row's right edge at its vertical middle; for a 1000 px row whose
        // right edge is at 1000, that is x = 995.
        float x = row.getRight() - 5, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, each a tenth of the width further left and 10 ms apart: 895, 795 and so on
        // down to −5 in the example, so the drag covers the full row width.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * row.getWidth() / 10f, y, 0));
        }
        // Lifts the finger at the last position 110 ms after the press, then gives whatever the
        // swipe posted a second of looper time.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - row.getWidth(), y, 0));
        looper().idleFor(Duration.ofSeconds(1));
    }

    static int count(MyCardsActivity cards) {
        return ((RecyclerView) cards.findViewById(R.id.my_cards_recycler)).getAdapter().getItemCount();
    }

    @Test
    public void savedCardsAreListedAndASwipeDeletesOne() {
        MyCardsActivity cards = cards();
        // The stub server starts with two saved cards, and the swipe removes the first from the
        // list.
        assertEquals(2, count(cards));
        swipeLeft(cards, 0);
        assertEquals(1, count(cards));
        Wait.until(() -> shows(cards, "Card deleted"), 10000);
        // A new screen loads from the server, so the remaining card now heading the list shows
        // that the delete reached the server.
        assertEquals("MASTERCARD 5454", row(cards(), 0));
    }

    @Test
    public void aCardWhoseDeleteFailsComesBack() {
        // stale keeps both cards while one is deleted on another screen; each cards() call inside
        // the wait below opens yet another screen.
        MyCardsActivity stale = cards();
        swipeLeft(cards(), 0);
        Wait.until(() -> count(cards()) == 1, 10000);
        // The delete from the stale screen names a card the server no longer has, so it is refused
        // and the screen puts the row back: two cards, with the deleted one first again.
        swipeLeft(stale, 0);
        Wait.until(() -> shows(stale, "Failed : Card not found"), 10000);
        assertEquals(2, count(stale));
        looper().idleFor(Duration.ofMillis(100));
        assertEquals("VISA 4242", row(stale, 0));
    }

    @Test
    public void aCardListWithoutItsCardsShowsTheEmptyState() {
        // The stub's getcards handler is saved and put back in finally, so a failing assertion
        // does not leave later calls answering an empty map.
        ApiServer.Call getcards = ApiServer.get().call("getcards");
        try {
            ApiServer.get().add("getcards", r -> Map.of());
            MyCardsActivity cards = open(MyCardsActivity.class);
            // Waits for the loading title to be replaced rather than for the overlay to hide,
            // because the empty state is shown in that same overlay.
            Wait.until(() -> !text(cards, R.id.feedback_title).equals("Working"), 10000);
            assertEquals("You do not have any saved cards", text(cards, R.id.feedback_message));
        } finally {
            ApiServer.get().add("getcards", getcards);
        }
    }

    @Test
    public void eachPaymentOptionsLinkOpensThePaymentOptions() {
        // started() takes each intent off the queue, so every iteration checks the intent of its
        // own click.
        for (Class<? extends Activity> screen : List.of(
                Topup.class, SelectCardActivity.class, SelectMSISDNActivity.class, CapturePhoneNumberActivity.class)) {
            open(screen).findViewById(R.id.payment_options).performClick();
            assertEquals(PaymentOptionsActivity.class.getName(), started().getComponent().getClassName());
        }
        PaymentOptionsActivity options = open(PaymentOptionsActivity.class);
        ListView list = options.findViewById(R.id.list);
        assertEquals(3, list.getCount());
        assertEquals("Mobile money", text(list.getAdapter().getView(1, null, list), R.id.title));
    }
}
