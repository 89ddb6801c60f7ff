package com.welsafen.zambia.customer.account;

import static com.welsafen.zambia.customer.account.Screens.*;
import static com.welsafen.zambia.customer.account.StartTest.homeLoaded;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welsafen.zambia.apistub.AccountCalls;
import com.welsafen.zambia.apistub.ApiServer;
import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.account.hai.LoggedInListActivity;
import com.welsafen.zambia.customer.account.hai.NewBillsActivity;
import com.welsafen.zambia.customer.database.NewUserServices;
import com.welsafen.zambia.customer.testing.Api;
import com.welsafen.zambia.customer.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The signed-in home: its services, renaming one, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void signedIn() throws Exception {
        Api.start();
        signIn();
    }

    /**
     * String.valueOf turns each spinner item into its shown text, and a null item becomes the
     * string "null" rather than throwing.
     */
    static List<String> labels(Spinner spinner) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) labels.add(String.valueOf(spinner.getItemAtPosition(i)));
        return labels;
    }

    /**
     * The days-left text changes only once the picked service's balance has loaded, so waiting on
     * it keeps later asserts from reading the previous service.
     */
    static void pick(LoggedInListActivity home, int position, String daysLeft) {
        ((Spinner) home.findViewById(R.id.service)).setSelection(position);
        Wait.until(() -> text(home, R.id.days_textview).equals(daysLeft), 10000);
    }

    @Test
    public void homeShowsThePickedServiceWithItsUsageAndPaymentAction() {
        LoggedInListActivity home = open(LoggedInListActivity.class);
        homeLoaded(home);
        // A service with an alias is labelled as the alias followed by the id in brackets; the
        // other two show their bare ids.
        assertEquals(List.of("GPON-100234-01", "LTE-260971234567", "Office (WIBB-260977654321)"), labels(home.findViewById(R.id.service)));
        // The services are also stored in Realm, one row for each spinner entry.
        assertEquals(3, MyApplication.realm.where(NewUserServices.class).findAll().size());
        assertEquals("Unlimited Data", text(home, R.id.no_data_tv));
        assertEquals("18", text(home, R.id.days_textview));
        assertEquals("ZM100234", text(home, R.id.account_number));
        assertEquals(3, ((LinearLayout) home.findViewById(R.id.list)).getChildCount());
        // The first service offers a bill payment, while the second offers a top-up and the third
        // a service-id action.
        assertEquals("PAY BILL", text(home, R.id.payment_button));
        home.findViewById(R.id.payment_button).performClick();
        NewBillsActivity bills = follow(NewBillsActivity.class);
        loaded(bills);
        ListView list = bills.findViewById(R.id.list);
        assertEquals("UNPAID", text(list.getAdapter().getView(1, null, list), R.id.status));
        home.findViewById(R.id.view_bills_button).performClick();
        // The view-bills button passes the current service's id in the SERVICE_ID extra.
        assertEquals("GPON-100234-01", follow(NewBillsActivity.class).getIntent().getStringExtra("SERVICE_ID"));

        pick(home, 1, "12");
        // The home shows two decimals, 12.50, where My Account shows the same balance as 12.5.
        assertEquals("12.50", text(home, R.id.data_textview));
        assertEquals("GB", text(home, R.id.no_data_tv));
        assertEquals("PURCHASE TOP UP", text(home, R.id.payment_button));
        home.findViewById(R.id.payment_button).performClick();
        // A top-up first asks a question; answering YES starts the top-up with the number in
        // MSISDN.
        answer(YES);
        assertEquals("260971234567", started().getStringExtra("MSISDN"));

        // A service with 0 days left shows both the no-data and the no-days texts.
        pick(home, 2, "0");
        assertEquals("No data left", text(home, R.id.no_data_tv));
        assertEquals("No days left", text(home, R.id.no_days_tv));
        home.findViewById(R.id.payment_button).performClick();
        assertEquals("WIBB-260977654321", started().getStringExtra("SERVICE_ID"));
    }

    @Test
    public void homeOpenedForANumberPicksItsServiceAndShowsItsBalance() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoggedInListActivity.class).putExtra("msisdn", "LTE-260971234567");
        LoggedInListActivity home;
        // The test tops the number up after the stand-in has given the services and before it
        // gives the balance; it holds the stand-in (its calls wait for ApiServer's lock) meanwhile.
        synchronized (ApiServer.class) {
            home = open(LoggedInListActivity.class, intent);
        }
        // Outside the lock, the services are fetched and stored, and three rows mean the list is
        // complete.
        Wait.until(() -> MyApplication.realm.where(NewUserServices.class).findAll().size() == 3, 10000);
        Spinner services = home.findViewById(R.id.service);
        synchronized (ApiServer.class) {
            // Back under the lock, the number is topped up before its balance can be fetched, so
            // the home must show the topped-up figure.
            AccountCalls.addData(1001, "260971234567", 2000000000);
            // Robolectric's spinner reports a selection twice, at once and when laid out; the
            // balance is let through after the layout, as on a device.
            Wait.until(() -> services.getSelectedView() != null
                    && ((TextView) services.getSelectedView()).getText().toString().equals("LTE-260971234567"), 10000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The balance rises from the 12.50 shown without the top-up to 14.50, which shows that the
        // balance request came after the top-up.
        Wait.until(() -> text(home, R.id.data_textview).equals("14.50"), 10000);
        // The msisdn extra picked the second spinner entry.
        assertEquals(1, ((Spinner) home.findViewById(R.id.service)).getSelectedItemPosition());
    }

    @Test
    public void renamingAServiceShowsTheNewNameOnTheHome() {
        // Keeps the controller so the home can be paused and resumed once the rename is done.
        ActivityController<LoggedInListActivity> controller = Robolectric.buildActivity(LoggedInListActivity.class).setup();
        LoggedInListActivity home = controller.get();
        homeLoaded(home);
        home.findViewById(R.id.edit_alias_button).performClick();
        EditAliasActivity rename = follow(EditAliasActivity.class);
        assertEquals("GPON-100234-01", text(rename, R.id.service));
        ((EditText) rename.findViewById(R.id.alias)).setText("Home");
        rename.findViewById(R.id.submit).performClick();
        // The rename screen finishes once the save succeeds; the new alias is then read back from
        // Realm.
        Wait.until(rename::isFinishing, 10000);
        assertEquals("Home", MyApplication.realm.where(NewUserServices.class).equalTo("id", "GPON-100234-01").findFirst().getAlias());

        // The home shows the new label only after this pause and resume; without it the wait below
        // would time out.
        controller.pause().resume();
        Spinner services = home.findViewById(R.id.service);
        // The label joins the new alias and the id in brackets.
        Wait.until(() -> labels(services).contains("Home (GPON-100234-01)"), 10000);
    }

    @Test
    public void renamingNeedsAName() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditAliasActivity.class)
                .putExtra("alias", "Office").putExtra("serviceId", "WIBB-260977654321");
        EditAliasActivity rename = open(EditAliasActivity.class, intent);
        EditText alias = rename.findViewById(R.id.alias);
        assertEquals("Office", alias.getText().toString());
        alias.setText("");
        // An empty alias puts an error on the field and keeps the screen open, without saving.
        rename.findViewById(R.id.submit).performClick();
        assertEquals("This field is required", String.valueOf(alias.getError()));
        assertFalse(rename.isFinishing());
    }

    @Test
    public void logOutFromTheHomeAndFromMyAccount() throws Exception {
        // Stored so that logging out can be seen to clear these values.
        userPrefs().edit().putString(MyApplication.PREFS_FirstNAME, "Jane").putString("Ticket Email Address", "jane@example.com").commit();
        LoggedInListActivity home = open(LoggedInListActivity.class);
        home.findViewById(R.id.logout_button).performClick();
        Intent login = started();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // CLEAR_TASK on the Login intent removes the signed-in screens from the back stack.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(home.isFinishing());
        assertEquals("Guest", MyApplication.CurrentUser.FirstName);
        // The value is "" rather than the null default, so logging out writes empty strings and
        // does not remove the keys.
        assertEquals("", userPrefs().getString("user_token", null));
        assertEquals("", userPrefs().getString(MyApplication.PREFS_FirstNAME, null));
        assertEquals("", userPrefs().getString("Ticket Email Address", null));

        // Signs in again so the second logout path, from My Account, can be checked.
        signIn();
        MyAccountLoggedInActivity account = open(MyAccountLoggedInActivity.class);
        account.titlebar_right_button.performClick();
        // Answering NO to the title-bar question still starts Login and clears the token and the
        // stored user.
        answer(NO);
        assertEquals(Login.class.getName(), started().getComponent().getClassName());
        assertEquals("", userPrefs().getString("user_token", null));
        assertEquals("", MyApplication.CurrentUser.Token);
    }

    @Test
    public void aFailedRefreshOfTheBillsStopsTheSpinner() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewBillsActivity.class).putExtra("SERVICE_ID", "GPON-100234-01");
        NewBillsActivity bills = open(NewBillsActivity.class, intent);
        loaded(bills);
        ApiServer.Call original = ApiServer.get().call("GetServiceBills");
        // Every bills request now fails with this message, which the screen must show.
        ApiServer.get().add("GetServiceBills", r -> { throw new ApiServer.ApiError("Bills are unavailable"); });
        try {
            SwipeRefreshLayout refresher = pull(bills);
            Wait.until(() -> text(bills, R.id.feedback_message).equals("Bills are unavailable"), 10000);
            // After the failure the refresh spinner is stopped, so the user can pull again.
            assertFalse(refresher.isRefreshing());
        } finally {
            // Restores the normal bills handler even when an assertion has failed.
            ApiServer.get().add("GetServiceBills", original);
        }
    }
}
