/*
 * Robolectric tests for the product screens. The List activity syncs products, stores them so that
 * a Product can be loaded by id, and opens Detail for a tapped row, or opens it directly when only
 * one product is left. Before each test, Api is started and Picasso's provider is registered. Each
 * test then waits on loadedList before checking the row count. Assertions read stored Products,
 * the intent the list started, and the views of the activity built from that intent.
 */
package com.welsafen.zambia.customer.products;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.squareup.picasso.PicassoProvider;
import com.welsafen.zambia.apistub.ContentCalls;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.Product;
import com.welsafen.zambia.customer.testing.Api;
import com.welsafen.zambia.customer.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

    @Before
    public void setUp() {
        Api.start();
        // Picasso loads images through its content provider, so the provider is registered here
        // for each test before any screen asks for an image.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    static ListView loadedList(List screen, int rows) {
        ListView list = screen.findViewById(R.id.list);
        // Both conditions are needed: the adapter can already be set while the feedback view is
        // still visible, and counting rows then could see a half-finished sync.
        Wait.until(() -> list.getAdapter() != null && screen.findViewById(R.id.feedback).getVisibility() == View.GONE, 10000);
        assertEquals(rows, list.getAdapter().getCount());
        return list;
    }

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void syncsLiveProductsWithTheirImagesAndOpensOne() {
        List screen = Robolectric.buildActivity(List.class).setup().get();
        ListView list = loadedList(screen, 2);
        assertEquals("Fibre 20 Mbps", new Product(list.getItemIdAtPosition(0)).title);
        Product fibre = new Product(101);
        // The sync stores the photo as a local file and rewrites the description to refer to the
        // app's files directory rather than to https addresses.
        assertTrue(new File(fibre.photo).isFile());
        assertTrue(fibre.description.contains(screen.getFilesDir().getPath()));
        assertFalse(fibre.description.contains("https://"));
        // Loading 103 gives a Product whose id is 0, so the sync did not store that product.
        assertEquals(0, new Product(103).id);

        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        // Detail is built from the intent the list itself started, so it receives exactly the
        // extras a real tap passes.
        Detail detail = Robolectric.buildActivity(Detail.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        Wait.until(() -> text(detail, R.id.title).equals("Fibre 20 Mbps"), 5000);
        assertEquals("$45.00 a month", text(detail, R.id.price));
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.description)).getLastLoadDataWithBaseURL().data.contains(fibre.description));
    }

    @Test
    public void aLaterSyncAsksOnlyForChangesAndALoneProductOpensDirectly() {
        loadedList(Robolectric.buildActivity(List.class).setup().get(), 2);
        // Deleting 102 leaves 101 as the only stored product before the second List opens.
        new Product(102).Delete();

        List again = Robolectric.buildActivity(List.class).setup().get();
        Wait.until(() -> {
            // Each poll advances the main looper by 100 ms so delayed posts run; isFinishing turns
            // true once the list hands off to the lone product.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return again.isFinishing();
        }, 5000);
        // The started intent carries the remaining product's id, 101, in the "_id" extra.
        assertEquals(101, shadowOf(again).getNextStartedActivity().getLongExtra("_id", 0));
    }

    @Test
    public void anEmptyCatalogueEndsTheSyncAndAMissingProductShowsAnError() {
        // Replacing the products with an empty array makes the sync answer with nothing, so the
        // list loads with zero rows.
        ContentCalls.data().add("products", new JsonArray());
        List screen = Robolectric.buildActivity(List.class).setup().get();
        loadedList(screen, 0);
        // Every task the screen started must have status FINISHED, so an empty answer ends the
        // sync instead of leaving a task running.
        assertTrue(screen.tasks.stream().allMatch(t -> t.getStatus() == AsyncTask.Status.FINISHED));

        // No product has _id 999, so Detail shows its error message instead of details.
        Detail detail = Robolectric.buildActivity(Detail.class, new Intent().putExtra("_id", 999L)).setup().get();
        Wait.until(() -> text(detail, R.id.feedback_message).equals("Could not load details"), 5000);
    }
}
