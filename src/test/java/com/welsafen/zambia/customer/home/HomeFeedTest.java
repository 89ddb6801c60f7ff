/*
 * Drives the home feed screen against the stubbed API. The tests wait for the feed rows to load,
 * read the header's user name and balance, click the shortcut buttons and feed rows, and check
 * which screen each click starts. Each test begins with the stub server started and the Picasso
 * content provider set up. The helpers fromMenu and opened read the next started intent through
 * started(), and tests also call started() to skip intents they do not check.
 */
package com.welsafen.zambia.customer.home;

import static com.welsafen.zambia.customer.account.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.*;


import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;
import com.welsafen.zambia.apistub.HomeCalls;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.account.Login;
import com.welsafen.zambia.customer.dao.User;
import com.welsafen.zambia.customer.news.Detail;
import com.welsafen.zambia.customer.testing.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    @Before
    public void setUp() {
        Api.start();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Waits until the feed has the given number of rows (headers and footer left out). */
    static Adapter loaded(List home, int rows) {
        ListView list = home.findViewById(R.id.list);
        // The list wraps its adapter in a HeaderViewListAdapter, so the count comes from the
        // wrapped adapter to leave header and footer views out. The wait gives up after 10000 ms.
        Wait.until(() -> list.getAdapter() != null && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == rows, 10000);
        return (Adapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    public static Intent fromMenu(BaseActivity screen, String label) {
        screen.titlebar_left_button.performClick();
        ListView menu = screen.findViewById(R.id.side_menu);
        // Every item equal to the label is clicked, with its position also passed as the row id.
        // The loop does not stop at the first match.
        for (int i = 0; i < menu.getCount(); i++) {
            if (label.equals(menu.getItemAtPosition(i))) menu.performItemClick(null, i, i);
        }
        return started();
    }

    static String opened() {
        // The short class name is relative to the app package, e.g. ".helpdesk.Contact" for the
        // contact screen.
        return started().getComponent().getShortClassName();
    }

    @Test
    public void homeShowsTheUserTheFeedAndShortcutsAndARefreshShowsNewContent() throws Exception {
        signIn();
        MyApplication.CurrentUser.CurrentBalance = -25.5;
        List home = open(List.class);
        ListView list = home.findViewById(R.id.list);
        Adapter rows = loaded(home, 5);
        assertEquals("Jane", text(home.headerView, R.id.name));
        assertEquals("jane@example.com", text(home.headerView, R.id.zol_id));
        TextView balance = home.headerView.findViewById(R.id.balance);
        // A balance of -25.5 shows as "$25.50", without its sign and in green.
        assertEquals("$25.50", balance.getText().toString());
        assertEquals(Color.parseColor("#008000"), balance.getCurrentTextColor());
        assertEquals("2 hours ago", text(rows.getView(0, null, list), R.id.subtitle));
        assertEquals("Our new fibre speeds are live!", text(rows.getView(3, null, list), R.id.description));
        // Loading the home also starts the promotions screen, and this reads that intent off
        // before the shortcut clicks.
        assertEquals(".promotions.PromotionsActivity", opened());

        // buttons and screens are parallel arrays: clicking buttons[i] must start screens[i], so
        // both need the same length and order.
        int[] buttons = {R.id.my_account_button, R.id.fibroniks_button, R.id.payment_button, R.id.knowledgebase_button,
                R.id.contact_button, R.id.zolspots_button, R.id.survey_button, R.id.products_button, R.id.social_media_button};
        String[] screens = {".account.MyAccountLoggedInActivity", ".account.Devices", ".account.Payment", ".knowledgebase.Categories",
                ".helpdesk.Contact", ".locations.Map", ".survey.Introduction", ".products.List", ".socialmedia.List"};
        for (int i = 0; i < buttons.length; i++) {
            home.shortcuts_headerView.findViewById(buttons[i]).performClick();
            assertEquals(screens[i], opened());
        }

        JsonArray articles = HomeCalls.data().getAsJsonArray("articles");
        // The first article is deep-copied so retitling the copy leaves the original row
        // unchanged. Appending it to the stub data makes the next pull return six rows.
        JsonObject article = articles.get(0).getAsJsonObject().deepCopy();
        article.addProperty("title", "Shops open on Sunday");
        articles.add(article);
        pull(home);
        assertEquals("Shops open on Sunday", text(loaded(home, 6).getView(2, null, list), R.id.title));
    }

    @Test
    public void theBalanceFromSignInShowsOnTheHomeAndAgainAfterAColdStart() {
        Login login = open(Login.class);
        ((EditText) login.findViewById(R.id.email)).setText("jane@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.submit).performClick();
        // Discards the screen started by the sign-in before the home is opened.
        started();
        List home = open(List.class);
        loaded(home, 5);
        assertEquals("$850.00", text(home.headerView, R.id.balance));

        // A fresh User drops the balance held in memory, so the second home must show the $850.00
        // from sign-in by some other means.
        MyApplication.CurrentUser = new User();
        List cold = open(List.class);
        loaded(cold, 5);
        assertEquals("$850.00", text(cold.headerView, R.id.balance));
    }

    @Test
    public void anArticleRowOpensTheArticleAndATweetRowItsLink() {
        List home = open(List.class);
        ListView list = home.findViewById(R.id.list);
        Adapter rows = loaded(home, 5);
        // Skips the promotions screen that the home starts on load, so the row clicks below are
        // read next.
        started();
        rows.getView(0, null, list).performClick();
        Detail article = follow(Detail.class);
        assertEquals("Fibre reaches Borrowdale", text(article, R.id.title));
        assertEquals("2 hours ago", text(article, R.id.time_ago));
        assertEquals("Homes in Borrowdale can now order fibre.", text(article, R.id.synopsis));
        assertTrue(shadowOf((WebView) article.findViewById(R.id.story)).getLastLoadDataWithBaseURL().data
                .contains("Our fibre network now reaches Borrowdale."));

        rows.getView(3, null, list).performClick();
        assertEquals("https://twitter.com/ExampleCompany/status/401", started().getDataString());
        // In row 4 the click goes to the media view inside the row, which starts the video link.
        rows.getView(4, null, list).findViewById(R.id.media).performClick();
        assertEquals("http://www.youtube.com/watch?v=abc402", started().getDataString());
    }

    @Test
    public void aGuestIsOfferedSignInAndAnEmptyFeedSaysSo() {
        List home = open(List.class);
        loaded(home, 5);
        assertEquals("Guest", text(home.headerView, R.id.name));
        started();
        home.headerView.findViewById(R.id.login).performClick();
        assertEquals(".account.Login", opened());
        // Opening sign-in from the guest header also finishes the home screen.
        assertTrue(home.isFinishing());

        // Both feed sources are emptied in the stub data before a new home opens, so its feedback
        // message reports no content.
        HomeCalls.data().add("articles", new JsonArray());
        HomeCalls.data().add("tweets", new JsonArray());
        List empty = open(List.class);
        Wait.until(() -> text(empty, R.id.feedback_message).equals("No content found."), 10000);
    }
}
