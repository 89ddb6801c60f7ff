package com.welsafen.zambia.customer.account;

import static com.welsafen.zambia.customer.account.Screens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;
import com.welsafen.zambia.apistub.ApiServer;
import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.account.hai.LoggedInListActivity;
import com.welsafen.zambia.customer.account.my_cards.MyCardsActivity;
import com.welsafen.zambia.customer.account.paymenthistory.PaymentHistoryListActivity;
import com.welsafen.zambia.customer.account.usagehistory.UsageHistoryActivity;
import com.welsafen.zambia.customer.testing.Api;
import com.welsafen.zambia.customer.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The screens of the account around the home: preferences, profile, My Account, services. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Before
    public void signedIn() throws Exception {
        Api.start();
        signIn();
    }

    /**
     * Reads whether the switch with the given id is on; a view that is not a SwitchCompat throws
     * ClassCastException.
     */
    static boolean on(NotificationPreferencesActivity screen, int id) {
        return ((SwitchCompat) screen.findViewById(id)).isChecked();
    }

    /**
     * Builds the row view from the adapter before the click, so that item-click handlers that read
     * the clicked view get a real row instead of null.
     */
    static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void notificationPreferencesAreLoadedAndSaved() {
        NotificationPreferencesActivity preferences = open(NotificationPreferencesActivity.class);
        loaded(preferences);
        assertTrue(on(preferences, R.id.push_notifications));
        assertTrue(on(preferences, R.id.data_remaining_sms));
        assertFalse(on(preferences, R.id.data_remaining_email));
        assertFalse(on(preferences, R.id.quota_usage_email));
        assertTrue(on(preferences, R.id.topup_purchase_email));

        ((SwitchCompat) preferences.findViewById(R.id.data_remaining_sms)).setChecked(false);
        ((SwitchCompat) preferences.findViewById(R.id.quota_usage_email)).setChecked(true);
        // Saving is asynchronous, so the test waits on the feedback title rather than asserting
        // straight after the click.
        preferences.findViewById(R.id.submit).performClick();
        Wait.until(() -> text(preferences, R.id.feedback_title).equals("Done"), 10000);
        assertEquals("Your notification preferences have been saved.", text(preferences, R.id.feedback_message));

        // A freshly opened screen reloads the preferences, which shows that the two changed
        // switches were saved and the untouched top-up SMS switch kept its value.
        NotificationPreferencesActivity again = open(NotificationPreferencesActivity.class);
        loaded(again);
        assertFalse(on(again, R.id.data_remaining_sms));
        assertTrue(on(again, R.id.quota_usage_email));
        assertTrue(on(again, R.id.topup_purchase_sms));
    }

    @Test
    public void editProfileFromTheHomeSavesTheNewName() {
        LoggedInListActivity home = open(LoggedInListActivity.class);
        // The title-bar button first asks a question, and the YES answer starts the Profile
        // screen.
        home.titlebar_right_button.performClick();
        answer(YES);
        assertEquals(Profile.class.getName(), started().getComponent().getClassName());
        // The same Profile screen is also reached from the home's edit-profile button; this is the
        // instance the test edits.
        home.findViewById(R.id.edit_profile_button).performClick();
        Profile profile = follow(Profile.class);
        loaded(profile);
        assertEquals("Jane", text(profile, R.id.firstname));
        assertEquals("260971234567", text(profile, R.id.mobile_number));

        ((EditText) profile.findViewById(R.id.firstname)).setText("Janet");
        profile.titlebar_right_button.performClick();
        Wait.until(() -> text(profile, R.id.feedback_message).equals("Your profile was updated"), 10000);
        // The app updates the current user after the feedback appears, so a second wait is needed
        // before reopening the screen.
        Wait.until(() -> MyApplication.CurrentUser.FirstName.equals("Janet"), 10000);
        Profile again = open(Profile.class);
        loaded(again);
        assertEquals("Janet", text(again, R.id.firstname));
    }

    @Test
    public void aRefusedProfileSaveCanBeTriedAgain() {
        Profile profile = open(Profile.class);
        loaded(profile);
        ((EditText) profile.findViewById(R.id.firstname)).setText("");
        profile.titlebar_right_button.performClick();
        Wait.until(() -> "Could not update profile".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // After a failed save the feedback panel is gone and the save button is shown again, so
        // the user can edit and retry.
        assertEquals(View.GONE, profile.findViewById(R.id.feedback).getVisibility());
        assertEquals(View.VISIBLE, profile.titlebar_right_button.getVisibility());
    }

    @Test
    public void myAccountShowsTheServicesAndRingsAndOpensItsScreens() {
        MyAccountLoggedInActivity account = open(MyAccountLoggedInActivity.class);
        Spinner services = account.findViewById(R.id.service);
        // The spinner fills asynchronously, and three entries mean every service has arrived
        // before the first one's details are checked.
        Wait.until(() -> services.getCount() == 3, 10000);
        assertEquals("Jane Banda", text(account, R.id.name));
        assertEquals("260211250001", services.getSelectedItem());
        assertEquals("50MBPS", text(account, R.id.speed_textview));
        assertEquals("Home Fibre", text(account, R.id.no_speed_tv));
        // The first service shows speed and plan text, and its left ring stays hidden.
        assertEquals(View.GONE, account.findViewById(R.id.left_don).getVisibility());

        // Choosing the second service loads its balance: 12.5 of data and 12 days, shown through
        // the left ring with ring values of 42 and 40.
        services.setSelection(1);
        Wait.until(() -> text(account, R.id.data_textview).equals("12.5"), 10000);
        assertEquals("12", text(account, R.id.days_textview));
        assertEquals(View.VISIBLE, account.findViewById(R.id.left_don).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.centre_don).getVisibility());
        assertEquals(42, ((DonutProgress) account.findViewById(R.id.data)).getProgress());
        assertEquals(40, ((DonutProgress) account.findViewById(R.id.days)).getProgress());

        account.findViewById(R.id.buy_a_top_up).performClick();
        // Each click on an account tile starts one activity, and started() takes its intent, so
        // the order of clicks and checks must match.
        assertEquals("260971234567", started().getStringExtra("MSISDN"));
        account.findViewById(R.id.browsing_history_layout).performClick();
        assertTrue(started().getBooleanExtra("historyMode", false));
        account.findViewById(R.id.my_cards_layout).performClick();
        assertEquals(MyCardsActivity.class.getName(), started().getComponent().getClassName());
        account.findViewById(R.id.payment_history_layout).performClick();
        PaymentHistoryListActivity history = follow(PaymentHistoryListActivity.class);
        loaded(history);
        ListView payments = history.findViewById(R.id.list);
        assertEquals(2, payments.getCount());
        // The second payment row gives the amount owing as the charge minus the payment: 850.00 -
        // 500.00 = 350.00.
        assertEquals("Charged $850.00, paid $500.00, owing $350.00", text(payments.getAdapter().getView(1, null, payments), R.id.amounts));
    }

    @Test
    public void servicesLeadToUsageHistoryAndServiceHealth() {
        // Picasso's provider, which a device starts with the app and Robolectric does not
        Robolectric.setupContentProvider(PicassoProvider.class);
        // With historyMode set, clicking a service leads to its usage history; opened without the
        // extra, as at the end of this test, the same screen leads to the service status instead.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Services.class).putExtra("historyMode", true);
        Services services = open(Services.class, intent);
        loaded(services);
        click(services.findViewById(R.id.list), 1);
        UsageHistoryActivity usage = follow(UsageHistoryActivity.class);
        ListView categories = usage.findViewById(R.id.list);
        Wait.until(() -> categories.getCount() == 2, 10000);
        ((Spinner) usage.findViewById(R.id.title_bar_filter_spinner)).setSelection(2);
        Wait.until(() -> categories.getCount() == 5, 10000);
        assertEquals("Video Streaming", text(categories.getAdapter().getView(0, null, categories), R.id.title));

        // Clicking a category row opens a second usage-history screen that lists the names within
        // that category.
        categories.getAdapter().getView(0, null, categories).performClick();
        UsageHistoryActivity detail = follow(UsageHistoryActivity.class);
        ListView names = detail.findViewById(R.id.list);
        Wait.until(() -> names.getCount() == 2, 10000);
        assertEquals("tv.example", text(names.getAdapter().getView(1, null, names), R.id.title));

        Services health = open(Services.class);
        loaded(health);
        click(health.findViewById(R.id.list), 0);
        ServiceStatus status = follow(ServiceStatus.class);
        assertEquals("You're in good shape", text(status, R.id.description));
    }

    @Test
    public void usageHistoryWithoutAUsageListShowsItEmpty() {
        ApiServer.Call usage = ApiServer.get().call("getusage");
        // An empty JSON object has no usage list, which is the case under test.
        ApiServer.get().add("getusage", r -> new JsonObject());
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), UsageHistoryActivity.class)
                    .putExtra("service_login", "260971234567").putExtra("isCategory", true);
            UsageHistoryActivity history = open(UsageHistoryActivity.class, intent);
            // The feedback icon becomes visible once the empty answer has been handled, which is
            // when the message can be checked.
            Wait.until(() -> history.findViewById(R.id.feedback_icon).getVisibility() == View.VISIBLE, 10000);
            assertEquals("No history available at the moment.", text(history, R.id.feedback_message));
        } finally {
            // Restores the original handler even when an assertion fails, so later tests get the
            // normal usage data.
            ApiServer.get().add("getusage", usage);
        }
    }
}
