/*
 * Robolectric tests of the ExtraMarks screen against the stub API. The first opens it from the
 * Topup screen's side menu and checks that list rows start ServiceStatus or Topup with the
 * service's JSON. The second swaps the stub's GetServices handler for an empty reply, checks the
 * error and that pull-to-refresh stops spinning, and restores the saved handler in finally so
 * later tests get normal answers.
 */
package com.welsafen.zambia.customer.extramarks;

import static com.welsafen.zambia.customer.account.Screens.*;
import static com.welsafen.zambia.customer.account.wallet.WalletTest.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.welsafen.zambia.apistub.ApiServer;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.account.ServiceStatus;
import com.welsafen.zambia.customer.account.Topup;
import com.welsafen.zambia.customer.testing.Api;
import com.welsafen.zambia.customer.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ExtraMarks from the side menu: the services, each leading to its health or its top-up. */
@RunWith(RobolectricTestRunner.class)
public class ExtraMarksTest {

    @Test
    public void extraMarksListsTheServicesWithHealthOrTopUp() throws Exception {
        Api.start();
        signIn();
        ExtraMarks marks = open(ExtraMarks.class, menu(open(Topup.class), "ExtraMarks"));
        loaded(marks);
        ListView list = marks.findViewById(R.id.list);
        // Four rows in total. Position 1 leads to the service's health screen and position 2 to
        // its top-up.
        assertEquals(4, list.getCount());
        assertEquals(ServiceStatus.class.getName(), tap(list, 1).getComponent().getClassName());
        Intent topup = tap(list, 2);
        assertEquals(Topup.class.getName(), topup.getComponent().getClassName());
        // The top-up intent carries the service as JSON text in the "data" extra.
        assertTrue(topup.getStringExtra("data").contains("\"ServiceId\":\"LTE-260971234567\""));
    }

    @Test
    public void aReplyWithoutServicesShowsAnErrorAndStopsTheSpinner() throws Exception {
        Api.start();
        signIn();
        // Keeps the current handler so the finally block can put it back.
        ApiServer.Call services = ApiServer.get().call("GetServices");
        // An empty object reply holds no services at all.
        ApiServer.get().add("GetServices", r -> new JsonObject());
        try {
            ExtraMarks marks = open(ExtraMarks.class);
            Wait.until(() -> text(marks, R.id.feedback_message).equals("Could not load list"), 10000);
            // Pulling to refresh asks again for the same empty reply, and the spinner must still
            // stop.
            SwipeRefreshLayout refresher = pull(marks);
            Wait.until(() -> !refresher.isRefreshing(), 10000);
        } finally {
            ApiServer.get().add("GetServices", services);
        }
    }
}
