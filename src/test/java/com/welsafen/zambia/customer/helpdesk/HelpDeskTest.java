/*
 * Robolectric tests of the help-desk screens against the stub API. Contact asks for the call
 * permission before dialling, and after it is granted each button starts a fixed target.
 * SubmitTicket prefills from a signed-in user, rejects empty fields and a bad email without
 * sending, and attaches a known service number for a guest. About opens from the side menu with
 * the version string. send and error work the form, and tickets reads what the stub recorded, so
 * assertions can inspect the ticket the server received.
 */
package com.welsafen.zambia.customer.helpdesk;

import static com.welsafen.zambia.customer.account.Screens.*;
import static com.welsafen.zambia.customer.home.HomeFeedTest.fromMenu;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welsafen.zambia.apistub.HomeCalls;
import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.testing.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class HelpDeskTest {

    @Before
    public void setUp() {
        Api.start();
    }

    /**
     * Fills name, email, subject and message in that order, then submits. At least four values
     * must be given, or indexing fields throws.
     */
    static void send(SubmitTicket form, String... fields) {
        int[] ids = {R.id.name, R.id.email_address, R.id.subject, R.id.message};
        for (int i = 0; i < ids.length; i++) ((EditText) form.findViewById(ids[i])).setText(fields[i]);
        form.findViewById(R.id.submit).performClick();
    }

    static CharSequence error(SubmitTicket form, int id) {
        return ((EditText) form.findViewById(id)).getError();
    }

    /**
     * Reads the ticket array the stub keeps in HomeCalls' data.
     */
    static JsonArray tickets() {
        return HomeCalls.data().getAsJsonArray("tickets");
    }

    @Test
    public void contactCallsWritesAndLinksToTheHelpDesk() {
        Contact contact = open(Contact.class);
        // The first tap, without the CALL_PHONE permission, requests it and does not start a call.
        contact.findViewById(R.id.sales_call_button).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(contact).getLastRequestedPermission().requestedPermissions[0]);
        assertNotEquals(Intent.ACTION_CALL, started().getAction());
        // Grants the permission so the tap on the call button inside the loop starts its call
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);

        int[] buttons = {R.id.sales_call_button, R.id.billing_call_button, R.id.support_email_button, R.id.website_button,
                R.id.facebook_button, R.id.twitter_button, R.id.map_button, R.id.submit_ticket_button, R.id.chat_button};
        // Paired by index with buttons: the entry is a URI for buttons whose intent has data, and
        // otherwise the short class name of the started activity, relative to the app package.
        String[] targets = {"tel:08600000001", "tel:08600000002", "mailto:support%40company.example", "https://www.company.example/",
                "https://www.facebook.com/ExampleCompany", "https://twitter.com/ExampleCompany", ".helpdesk.Locations", ".helpdesk.SubmitTicket",
                ".helpdesk.LiveChat"};
        for (int i = 0; i < buttons.length; i++) {
            contact.findViewById(buttons[i]).performClick();
            Intent intent = started();
            // Some targets are wrapped in a chooser. The inner intent is unwrapped and must carry
            // the app's subject line before its target is compared.
            if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
                intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals("Contact from My Example app", intent.getStringExtra(Intent.EXTRA_SUBJECT));
            }
            assertEquals(targets[i], intent.getData() != null ? intent.getDataString() : intent.getComponent().getShortClassName());
        }
    }

    @Test
    public void aSignedInUsersTicketIsSent() throws Exception {
        signIn();
        SubmitTicket form = open(SubmitTicket.class);
        assertEquals("Jane Banda", text(form, R.id.name));
        assertEquals("jane@example.com", text(form, R.id.email_address));
        // A signed-in user gets no account picker, and the ticket sent has no "account" field.
        assertEquals(View.GONE, form.findViewById(R.id.account_number_spinner).getVisibility());
        send(form, "Jane Banda", "jane@example.com", "Slow line", "Pages load slowly at night.");
        Wait.until(() -> text(form, R.id.feedback_message).equals("Ticket submitted."), 10000);
        JsonObject ticket = tickets().get(0).getAsJsonObject();
        assertEquals("Pages load slowly at night.", ticket.get("msg").getAsString());
        // 1001 is the stub's id for the signed-in user.
        assertEquals(1001, ticket.get("user").getAsInt());
        assertFalse(ticket.has("account"));
    }

    @Test
    public void emptyFieldsOrABadEmailStopTheTicketAndAServiceGoesWithIt() {
        // Adds a service number to the shared static list before the form opens, so a guest ticket
        // can carry it.
        MyApplication.servicesMSISDNList.add("260971234567");
        SubmitTicket form = open(SubmitTicket.class);
        assertEquals("Guest User", text(form, R.id.name));
        String required = form.getString(R.string.error_field_required);
        send(form, "", "", "", "");
        // All four fields get the required-field error.
        for (int id : new int[] {R.id.name, R.id.email_address, R.id.subject, R.id.message}) assertEquals(required, error(form, id));
        send(form, "Guest", "guest.example.com", "Hello", "Hi");
        assertEquals(form.getString(R.string.error_invalid_email), error(form, R.id.email_address));
        // The name error from the previous submit is cleared, so errors are reset on each submit
        // and only the bad email is flagged.
        assertNull(error(form, R.id.name));
        assertEquals(View.GONE, form.findViewById(R.id.feedback).getVisibility());

        send(form, "Guest", "guest@example.com", "Hello", "Hi");
        // Waits until the stub has recorded exactly one ticket.
        Wait.until(() -> tickets().size() == 1, 10000);
        assertEquals("260971234567", tickets().get(0).getAsJsonObject().get("account").getAsString());
    }

    @Test
    public void theSideMenuOpensAboutWithTheVersion() {
        // About is reached through the Contact screen's side menu, using the helper from
        // HomeFeedTest.
        NewAbout about = open(NewAbout.class, fromMenu(open(Contact.class), "About"));
        assertEquals("myExample App v2.0 Build #20", text(about, R.id.version));
    }
}
