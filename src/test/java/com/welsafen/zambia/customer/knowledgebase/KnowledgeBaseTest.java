/*
 * Walks the knowledge base screens against the stubbed content API. One path goes from the
 * category list to an article list and an article page. The other goes through the title bar
 * search into a result list. The helpers wait for a screen's loader to hide before counting rows,
 * open a row by a direct item click or by real touch events, and return the intent the screen
 * started so the next screen can be built from it.
 */
package com.welsafen.zambia.customer.knowledgebase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.welsafen.zambia.apistub.ContentCalls;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.testing.Api;
import com.welsafen.zambia.customer.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeBaseTest {

    @Before
    public void setUp() {
        Api.start();
    }

    /** The list once its screen's loader is gone, with the given rows (header included). */
    static ListView loaded(Activity screen, int rows) {
        ListView list = screen.findViewById(R.id.list);
        // Ready means an adapter is set and the feedback view, used here as the loader, is GONE.
        // The row count is asserted only after that, within 5000 ms.
        Wait.until(() -> list.getAdapter() != null && screen.findViewById(R.id.feedback).getVisibility() == View.GONE, 5000);
        assertEquals(rows, list.getAdapter().getCount());
        return list;
    }

    static Intent click(Activity screen, ListView list, int position) {
        // Passes the adapter's own id for the row, so the item click listener sees the same id a
        // real tap would give.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        return shadowOf(screen).getNextStartedActivity();
    }

    static Categories search(String query) {
        Categories screen = Robolectric.buildActivity(Categories.class).setup().get();
        loaded(screen, 3);
        // The right title bar button reveals the search field, and the query is submitted through
        // the editor's search action.
        screen.titlebar_right_button.performClick();
        assertEquals(View.VISIBLE, screen.titlebar_search.getVisibility());
        screen.titlebar_search.setText(query);
        screen.titlebar_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return screen;
    }

    static String feedback(Activity screen) {
        // Waits up to 5000 ms for the feedback icon to become visible before reading the message
        // text.
        Wait.until(() -> screen.findViewById(R.id.feedback_icon).getVisibility() == View.VISIBLE, 5000);
        return ((TextView) screen.findViewById(R.id.feedback_message)).getText().toString();
    }

    @Test
    public void browsesACategoryToAnArticleAndSearches() {
        Categories screen = Robolectric.buildActivity(Categories.class).setup().get();
        ListView categories = loaded(screen, 3);
        Articles billing = Robolectric.buildActivity(Articles.class, click(screen, categories, 1)).setup().get();
        ListView articles = loaded(billing, 3);
        assertEquals("Billing", billing.titlebar_title.getText().toString());

        Detail detail = Robolectric.buildActivity(Detail.class, click(billing, articles, 1)).setup().get();
        WebView page = detail.findViewById(R.id.description);
        Wait.until(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null, 5000);
        // The WebView here only records the loaded data, so the client's onPageFinished is called
        // by hand to let the screen finish its page handling.
        shadowOf(page).getWebViewClient().onPageFinished(page, null);
        assertEquals("How to read your bill", ((TextView) detail.findViewById(R.id.title)).getText().toString());

        Categories searching = search("router");
        Articles found = Robolectric.buildActivity(Articles.class, shadowOf(searching).getNextStartedActivity()).setup().get();
        ListView results = loaded(found, 1);
        Detail router = Robolectric.buildActivity(Detail.class, click(found, results, 0)).setup().get();
        WebView routerPage = router.findViewById(R.id.description);
        Wait.until(() -> shadowOf(routerPage).getLastLoadDataWithBaseURL() != null, 5000);
        String html = shadowOf(routerPage).getLastLoadDataWithBaseURL().data;
        // The article HTML must contain both its text and the path of the app's files directory.
        assertTrue(html.contains("Plug the router") && html.contains(router.getFilesDir().getPath()));
    }

    /** A finger's tap on the row at position, as the list takes it; the screen it opens, if any. */
    static Intent tap(Activity screen, ListView list, int position) {
        // Idling first runs any pending layout, so the row has its final top and height.
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts only visible rows, so the adapter position is shifted by the first
        // visible position. With nothing scrolled, position 1 is child 1.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
        // The list handles a tap through delayed messages on the main looper, so a second of
        // looper time passes before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void aTapOnTheCategoryHeaderOpensNoArticle() {
        Categories screen = Robolectric.buildActivity(Categories.class).setup().get();
        Articles billing = Robolectric.buildActivity(Articles.class, click(screen, loaded(screen, 3), 1)).setup().get();
        ListView articles = loaded(billing, 3);
        // Position 0 is the category header, so a real tap there must start nothing, while row 1
        // opens article 301.
        assertNull(tap(billing, articles, 0));
        assertEquals(301, tap(billing, articles, 1).getLongExtra("_id", 0));
    }

    @Test
    public void anEmptyQueryIsRequiredAndAMissSaysSo() {
        // An empty query sets the Required error on the field and starts no result list.
        Categories empty = search("");
        assertEquals("Required", empty.titlebar_search.getError().toString());
        assertNull(shadowOf(empty).getNextStartedActivity());

        Categories miss = search("satellite");
        Articles none = Robolectric.buildActivity(Articles.class, shadowOf(miss).getNextStartedActivity()).setup().get();
        assertEquals("Your search did not return any results", feedback(none));
    }

    @Test
    public void anEmptyKnowledgeBaseEndsTheSync() {
        ContentCalls.data().add("categories", new JsonArray());
        ContentCalls.data().add("articles", new JsonArray());
        // With no categories or articles, the list ends with only its header row and the loader
        // hidden.
        loaded(Robolectric.buildActivity(Categories.class).setup().get(), 1);
    }
}
