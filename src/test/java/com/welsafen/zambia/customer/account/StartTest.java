/*
 * Robolectric tests of app start-up: the splash's choice between the signed-out notice and home,
 * what the notice clears, sign-in with its form checks and the server's refusal, and rebuilding
 * the user from a saved token. Only the stub API starts before each test, and tests that need a
 * session call signIn themselves. homeLoaded also serves other test classes as the sign that home
 * shows its three services and recent usage.
 */
package com.welsafen.zambia.customer.account;

import static com.welsafen.zambia.customer.account.Screens.*;
import static org.junit.Assert.*;

import android.app.NotificationManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.iid.FirebaseInstanceId;
import com.welsafen.zambia.apistub.SessionCalls;
import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.account.hai.LoggedInListActivity;
import com.welsafen.zambia.customer.dao.User;
import com.welsafen.zambia.customer.testing.Api;
import com.welsafen.zambia.customer.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starting the app: the splash, the signed-out notice, sign-in and the restored session. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Starts the stub API only, so a test that does not call signIn runs signed out.
     */
    @Before
    public void server() {
        Api.start();
    }

    /** Waits until the home shows the services of the signed-in user. */
    static void homeLoaded(LoggedInListActivity home) {
        // Three spinner entries and a usage header starting with RECENT together mark home as
        // loaded; the wait allows 10 s.
        Spinner services = home.findViewById(R.id.service);
        Wait.until(() -> services.getCount() == 3 && text(home, R.id.usage_header_tv).startsWith("RECENT"), 10000);
    }

    @Test
    public void splashOpensTheHomeForASavedTokenButSignsOutOnVersionTwosFirstRun() throws Exception {
        signIn();
        // The first splash run with a saved token still goes to the signed-out notice, and it
        // creates the default notification channel.
        open(SplashActivity.class);
        assertEquals(SignedOutMessageActivity.class.getName(), started().getComponent().getClassName());
        assertNotNull(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)
                .getNotificationChannel(RuntimeEnvironment.getApplication().getString(R.string.default_notification_channel_id)));

        // That first run is then over, so a second splash with the same token goes to home.
        open(SplashActivity.class);
        assertEquals(LoggedInListActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void withoutATokenTheSplashShowsTheSignedOutNoticeAndScreensAskForSignIn() {
        // Turning off the first-run flag makes the notice come from the missing token alone.
        MyApplication.version2_first_run = false;
        open(SplashActivity.class);
        assertEquals(SignedOutMessageActivity.class.getName(), started().getComponent().getClassName());
        // A screen that needs a session finishes at once and starts Login.
        assertTrue(open(Services.class).isFinishing());
        assertEquals(Login.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void signedOutNoticeClearsTheSessionAndOpensLogin() throws Exception {
        signIn();
        // Seeds the name and ticket id prefs so the test can see the notice blank them.
        userPrefs().edit().putString(MyApplication.PREFS_FirstNAME, "Jane").putString("Ticket ZOL ID", "jane@example.com").commit();
        open(LoggedInListActivity.class);
        // Opening home registers this device's token with the server for user 1001, and the wait
        // proves that before the notice removes it.
        String device = FirebaseInstanceId.getInstance().getToken();
        Wait.until(() -> SessionCalls.devicesOf(1001).contains(device), 10000);

        SignedOutMessageActivity notice = open(SignedOutMessageActivity.class);
        // The notice resets the user to Guest and writes empty strings rather than removing the
        // prefs, so reads with a null default get empty text; the device is then unregistered on
        // the server.
        assertEquals("Guest", MyApplication.CurrentUser.FirstName);
        assertEquals("", userPrefs().getString("user_token", null));
        assertEquals("", userPrefs().getString(MyApplication.PREFS_FirstNAME, null));
        assertEquals("", userPrefs().getString("Ticket ZOL ID", null));
        Wait.until(() -> SessionCalls.devicesOf(1001).isEmpty(), 10000);

        notice.findViewById(R.id.gotologin).performClick();
        follow(Login.class);
    }

    @Test
    public void signInOpensTheHomeWithTheUsersServices() {
        Login login = open(Login.class);
        ((EditText) login.findViewById(R.id.email)).setText("jane@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.submit).performClick();

        Intent intent = started();
        // Home is opened with FLAG_ACTIVITY_CLEAR_TASK, so Login does not stay in the task behind
        // it.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("Jane", MyApplication.CurrentUser.FirstName);
        assertEquals(MyApplication.CurrentUser.Token, userPrefs().getString("user_token", ""));
        // A User built from the token reads the row saved at sign-in, which shows the user was
        // stored.
        assertEquals("Banda", new User(MyApplication.CurrentUser.Token).LastName);
        LoggedInListActivity home = open(LoggedInListActivity.class, intent);
        homeLoaded(home);
        assertEquals("Jane", text(home, R.id.name));
    }

    @Test
    public void signInNeedsBothFieldsAndShowsTheServersRefusal() {
        Login login = open(Login.class);
        EditText email = login.findViewById(R.id.email);
        EditText password = login.findViewById(R.id.password);
        login.findViewById(R.id.submit).performClick();
        assertEquals("This field is required", String.valueOf(email.getError()));

        email.setText("jane@example.com");
        login.findViewById(R.id.submit).performClick();
        // Once the email is filled, its error clears on the next submit and the check moves on to
        // the password.
        assertNull(email.getError());
        assertEquals("This field is required", String.valueOf(password.getError()));

        password.setText("wrong");
        login.findViewById(R.id.submit).performClick();
        Wait.until(() -> "Incorrect email or password".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // Waits for the overlay to go after the refusal, then checks that no token was kept in
        // memory or in the prefs.
        loaded(login);
        assertEquals("", MyApplication.CurrentUser.Token);
        assertEquals("", userPrefs().getString("user_token", ""));
    }

    @Test
    public void aFreshProcessRebuildsTheUserFromTheSavedTokenAndLoadsTheServices() throws Exception {
        signIn();
        // A blank User stands for a new process that has only the saved token, so home must
        // rebuild the user from that token.
        MyApplication.CurrentUser = new User();
        LoggedInListActivity home = open(LoggedInListActivity.class);
        homeLoaded(home);
        assertEquals("Jane", text(home, R.id.name));
        assertEquals("jane@example.com", text(home, R.id.subtitle));
        assertEquals(Api.TOKEN, MyApplication.CurrentUser.Token);
    }
}
