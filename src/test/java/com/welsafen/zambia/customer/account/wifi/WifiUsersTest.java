/*
 * Robolectric tests drive the signed-out My Account screen, the registration form and the
 * account's Devices, AddUser and ViewDevice screens against the stub API. The helpers find views
 * by id. They click side-menu entries, fill and read form fields, wait for the feedback panel and
 * read the rows of the Devices user list. devices() signs in, opens Devices and waits for its
 * list, so the tests built on it begin on a loaded, signed-in screen. Each test moves between
 * screens by checking the intent that was started and then following it.
 */
package com.welsafen.zambia.customer.account.wifi;

import static com.welsafen.zambia.customer.account.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.account.Devices;
import com.welsafen.zambia.customer.account.Login;
import com.welsafen.zambia.customer.account.MyAccountLoggedOutActivity;
import com.welsafen.zambia.customer.account.Register;
import com.welsafen.zambia.customer.account.fotg.AddUser;
import com.welsafen.zambia.customer.account.fotg.FOTGDevicesAdapter;
import com.welsafen.zambia.customer.account.fotg.ViewDevice;
import com.welsafen.zambia.customer.account.hai.LoggedInListActivity;
import com.welsafen.zambia.customer.testing.Api;
import com.welsafen.zambia.customer.testing.Wait;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Signed-out My Account, registration, and the Wi-Fi users and devices of the account. */
@RunWith(RobolectricTestRunner.class)
public class WifiUsersTest {

    /**
     * Starts the stub API before each test, so screens that load or submit data get answers from
     * it.
     */
    @Before
    public void server() {
        Api.start();
    }

    /**
     * Compares each side-menu adapter item to the label with equals, so only items equal to that
     * string can match. It clicks the first match with a null view and fails the test when nothing
     * matches.
     */
    static void menu(Activity screen, String label) {
        ListView menu = screen.findViewById(R.id.side_menu);
        for (int i = 0; i < menu.getCount(); i++) {
            if (label.equals(menu.getItemAtPosition(i))) {
                // Passes the position as the item id as well.
                menu.performItemClick(null, i, i);
                return;
            }
        }
        fail("No menu entry " + label);
    }

    /**
     * Sets the whole value with one setText call, so any text watcher on the field sees the
     * complete text at once. The id must name an EditText or the cast throws.
     */
    static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    /**
     * Null when the field carries no error, so callers that call toString on the result need an
     * error to be present.
     */
    static CharSequence error(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getError();
    }

    /**
     * Visibility and title are tested together, so a visible panel that still shows a different
     * title keeps the wait going until the limit of 10000 passed to Wait.until.
     */
    static void feedback(Activity screen, String title) {
        Wait.until(() -> screen.findViewById(R.id.feedback).getVisibility() == View.VISIBLE
                && text(screen, R.id.feedback_title).equals(title), 10000);
    }

    /** The texts of one view id in the rows of the Devices list. */
    static List<String> shown(Devices devices, int id) {
        // Rows that lack a view with the given id are skipped. Reading R.id.name gives two entries
        // and R.id.device gives three from the same layout, so each row carries either a user name
        // or a device.
        LinearLayout users = devices.findViewById(R.id.users);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < users.getChildCount(); i++) {
            TextView view = users.getChildAt(i).findViewById(id);
            if (view != null) texts.add(view.getText().toString());
        }
        return texts;
    }

    /**
     * Returns the first row whose view with that id has exactly the given text. Throwing
     * AssertionError makes a missing row fail the test like any other assertion.
     */
    static View row(Devices devices, int id, String text) {
        LinearLayout users = devices.findViewById(R.id.users);
        for (int i = 0; i < users.getChildCount(); i++) {
            TextView view = users.getChildAt(i).findViewById(id);
            if (view != null && view.getText().toString().equals(text)) return users.getChildAt(i);
        }
        throw new AssertionError("No row " + text);
    }

    /**
     * The order matters: sign in first, then open Devices, then wait for it to load, so callers
     * can read the rows at once.
     */
    static Devices devices() throws Exception {
        signIn();
        Devices devices = open(Devices.class);
        loaded(devices);
        return devices;
    }

    @Test
    public void myAccountOpensTheSignedOutScreenUntilSomeoneSignsIn() throws Exception {
        MyAccountLoggedOutActivity screen = open(MyAccountLoggedOutActivity.class);
        menu(screen, "My Account");
        // While signed out, the My Account entry starts the same signed-out screen again.
        assertEquals(MyAccountLoggedOutActivity.class.getName(), started().getComponent().getClassName());
        // Tapping the intro area shows the side menu.
        screen.findViewById(R.id.intro_layout).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.side_menu).getVisibility());
        screen.findViewById(R.id.register_layout).performClick();
        assertEquals(Register.class.getName(), started().getComponent().getClassName());
        screen.findViewById(R.id.login_layout).performClick();
        assertEquals(Login.class.getName(), started().getComponent().getClassName());

        // The screen opened before signing in now starts LoggedInListActivity, so the destination
        // is chosen when the entry is clicked, not when the screen was created.
        signIn();
        menu(screen, "My Account");
        assertEquals(LoggedInListActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void registerShowsTheServersFeedback() {
        Register register = open(Register.class);
        type(register, R.id.registration_id, "ZM200451");
        type(register, R.id.telephone, "966123456");
        register.findViewById(R.id.submit).performClick();
        // The expected message shows the nine typed digits with 260 in front: 966123456 is
        // reported as 260966123456.
        feedback(register, "Done");
        assertEquals("Your account is registered. We have sent your sign-in details by SMS to 260966123456.",
                text(register, R.id.feedback_message));
    }

    @Test
    public void registerChecksItsFieldsAndShowsARefusal() {
        Register register = open(Register.class);
        // An empty submit marks both fields as required.
        register.findViewById(R.id.submit).performClick();
        assertEquals("This field is required", error(register, R.id.registration_id).toString());
        assertEquals("This field is required", error(register, R.id.telephone).toString());

        type(register, R.id.registration_id, "ZM100234");
        // Eight digits, ten digits, and nine characters with a letter all get the same error, so
        // only exactly nine digits pass.
        for (String phone : new String[]{"97123456", "9712345678", "97123456a"}) {
            type(register, R.id.telephone, phone);
            register.findViewById(R.id.submit).performClick();
            assertEquals("Enter a 9 digit phone number", error(register, R.id.telephone).toString());
        }
        // The feedback panel is still hidden after all the refused submits.
        assertEquals(View.GONE, register.findViewById(R.id.feedback).getVisibility());

        // With this registration id and a valid nine-digit phone, the stub answers with the
        // already-registered refusal shown under the title Whoops.
        type(register, R.id.telephone, "971234567");
        register.findViewById(R.id.submit).performClick();
        feedback(register, "Whoops");
        assertEquals("This account is already registered. Sign in with your email address and password.",
                text(register, R.id.feedback_message));
    }

    @Test
    public void devicesListsUsersWithTheirDevicesAndOpensAddUser() throws Exception {
        Devices devices = devices();
        assertEquals(Arrays.asList("Jane Banda", "Peter Mwale"), shown(devices, R.id.name));
        assertEquals(Arrays.asList("Jane's laptop", "Jane's phone", "Peter's tablet"), shown(devices, R.id.device));
        // Until hidePending, the slot after the devices is the pending row.
        FOTGDevicesAdapter adapter = new FOTGDevicesAdapter(devices, new JSONArray().put(new JSONObject().put("Nickname", "Tab")), 0);
        assertNull(adapter.getView(1, null, null).findViewById(R.id.device));

        // The Add User intent carries the account's three services as a JSON string in the
        // "services" extra. These are the three options that AddUser later offers in its picker.
        devices.findViewById(R.id.add_user).performClick();
        assertEquals(3, new JSONArray(started().getStringExtra("services")).length());
        // Tapping a user row also opens AddUser, with that user's JSON in the "user" extra, so the
        // same screen serves for editing.
        row(devices, R.id.name, "Peter Mwale").performClick();
        Intent edit = started();
        assertEquals(AddUser.class.getName(), edit.getComponent().getClassName());
        assertEquals("peter@example.com", new JSONObject(edit.getStringExtra("user")).getString("Email"));
    }

    @Test
    public void addUserTakesTheSuggestedLoginAndIsListedAfterwards() throws Exception {
        devices().findViewById(R.id.add_user).performClick();
        AddUser add = follow(AddUser.class);
        // Services appear as the picker's displayed values, in the order given.
        assertArrayEquals(new String[]{"GPON-100234-01", "LTE-260971234567", "WIBB-260977654321"},
                ((NumberPicker) add.findViewById(R.id.service_options)).getDisplayedValues());
        // Saving is hidden until a username suggestion has been handled.
        assertEquals(View.INVISIBLE, add.titlebar_right_button.getVisibility());

        type(add, R.id.name, "Mary Phiri");
        // Typing a name fills the username field with a suggestion, for example Mary Phiri becomes
        // mary.phiri.
        Wait.until(() -> text(add, R.id.username).equals("mary.phiri"), 10000);
        // Advances the main looper by one second of simulated time, so posted work after the
        // suggestion runs before the button is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, add.titlebar_right_button.getVisibility());
        type(add, R.id.email, "mary@example.com");
        add.titlebar_right_button.performClick();
        feedback(add, "Done");
        assertEquals("We have sent an email to mary@example.com with connection details.", text(add, R.id.feedback_message));

        // Going back reloads Devices, and the new user is listed third.
        add.findViewById(R.id.back).performClick();
        Devices devices = follow(Devices.class);
        loaded(devices);
        assertEquals(Arrays.asList("Jane Banda", "Peter Mwale", "Mary Phiri"), shown(devices, R.id.name));
    }

    @Test
    public void addUserRefusesABadEmailAndSurvivesAFailedSuggestion() throws Exception {
        devices().findViewById(R.id.add_user).performClick();
        AddUser add = follow(AddUser.class);
        // A name of "!" still ends with the progress view gone and the save button shown, so the
        // screen stays usable when the suggestion fails.
        type(add, R.id.name, "!");
        Wait.until(() -> add.findViewById(R.id.suggestUsernameProgress).getVisibility() == View.GONE, 10000);
        assertEquals(View.VISIBLE, add.titlebar_right_button.getVisibility());

        // An address without @ is refused on the form, and no feedback is shown.
        type(add, R.id.email, "mary.example.com");
        add.titlebar_right_button.performClick();
        assertEquals("Not a valid email address", error(add, R.id.email).toString());
        assertEquals(View.GONE, add.findViewById(R.id.feedback).getVisibility());
    }

    @Test
    public void editUserChangesIt() throws Exception {
        row(devices(), R.id.name, "Peter Mwale").performClick();
        AddUser edit = follow(AddUser.class);
        // The form is prefilled from the "user" extra.
        assertEquals("peter@example.com", text(edit, R.id.email));
        type(edit, R.id.name, "Peter K. Mwale");
        type(edit, R.id.cell_number, "0965550999");
        edit.titlebar_right_button.performClick();
        feedback(edit, "Done");
        assertEquals("User has been updated", text(edit, R.id.feedback_message));

        edit.findViewById(R.id.back).performClick();
        Devices devices = follow(Devices.class);
        loaded(devices);
        // The renamed user replaces the old name and the list still has two entries.
        assertEquals(Arrays.asList("Jane Banda", "Peter K. Mwale"), shown(devices, R.id.name));
    }

    @Test
    public void aDeviceShowsItsFields() throws Exception {
        row(devices(), R.id.device, "Jane's laptop").performClick();
        ViewDevice device = follow(ViewDevice.class);
        // The title bar shows the device nickname.
        assertEquals("Jane's laptop", device.titlebar_title.getText().toString());
        assertEquals("3C:22:FB:10:AA:01", text(device, R.id.mac_address));
        assertEquals("jane.banda@wifi-users.example", text(device, R.id.username));
        assertEquals("Connected", text(device, R.id.status));
        // Last seen is compared in its formatted form, so a change to the display format breaks
        // this assertion.
        assertEquals("20 May 2024 at 3:42 pm", text(device, R.id.last_seen));
    }
}
