/*
 * One Robolectric test of the FAQ List screen against the stub API. It waits for three FAQs to
 * load and checks that no FAQs record with id 403 exists in Realm. It then checks that a
 * plain-text answer appears in a row, that position 0 opens nothing and that position 1 opens
 * FAQDetail. There the HTML answer loads into a WebView and the title is checked once the page has
 * finished.
 */
package com.welsafen.zambia.customer.faq;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.database.FAQs;
import com.welsafen.zambia.customer.testing.Api;
import com.welsafen.zambia.customer.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaqTest {

    @Before
    public void setUp() {
        Api.start();
    }

    @Test
    public void fetchesLiveFaqsAndARowOpensItsAnswer() {
        // List is this package's activity class; java.util.List is not imported here.
        List screen = Robolectric.buildActivity(List.class).setup().get();
        ListView list = screen.findViewById(R.id.list);
        // Waits until the adapter is attached and reports three rows, with a limit of 5000.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 5000);
        assertEquals(0, MyApplication.realm.where(FAQs.class).equalTo("id", 403L).findAll().size());
        TextView answer = list.getAdapter().getView(1, null, list).findViewById(R.id.answer);
        assertEquals("Open My Account; your balance is at the top.", answer.getText().toString());

        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Both clicks pass id 0, yet only position 1 starts a screen, so the choice depends on
        // position.
        list.performItemClick(null, 1, 0);
        FAQDetail detail = Robolectric.buildActivity(FAQDetail.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        WebView page = detail.findViewById(R.id.description);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<b>My Account</b>"));
        // Robolectric does not render the page, so the test calls onPageFinished itself before
        // reading the title.
        shadowOf(page).getWebViewClient().onPageFinished(page, null);
        assertEquals("How do I check my balance?", ((TextView) detail.findViewById(R.id.title)).getText().toString());
    }
}
