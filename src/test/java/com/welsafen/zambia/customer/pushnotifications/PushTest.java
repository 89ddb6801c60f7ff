/*
 * Robolectric tests for push messaging. The deliver helper looks up the app's service for a
 * Firebase intent action and runs its start command; token refreshes and incoming messages reach
 * the app this way here. Token tests check SessionCalls for the device registered under user 1001
 * after sign-in, after sign-out and after signing in again. They also check that a refresh with no
 * user or an empty token sends nothing. Message tests read the NotificationManager shadow to check
 * the channel, text and target of a posted notification, and that a notification-only payload
 * posts none.
 */
package com.welsafen.zambia.customer.pushnotifications;

import static com.welsafen.zambia.customer.account.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.iid.FirebaseInstanceId;
import com.welsafen.zambia.apistub.SessionCalls;
import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.account.MyAccountLoggedInActivity;
import com.welsafen.zambia.customer.account.hai.LoggedInListActivity;
import com.welsafen.zambia.customer.testing.Api;
import com.welsafen.zambia.customer.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Push messages: registering the device with the server, and data messages shown as notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Shared by every helper; it is the Robolectric application of the running test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() {
        Api.start();
    }

    /** Hands the intent to the app's service that the manifest gives its action to, as Firebase would. */
    private void deliver(Intent intent) throws Exception {
        // Setting the package restricts resolution to this app, so the service comes from the
        // app's own manifest entry for the action.
        ResolveInfo info = app.getPackageManager().resolveService(intent.setPackage(app.getPackageName()), 0);
        // The manifest's class name is loaded by reflection and narrowed to Service; create and
        // then one startCommand run it as a started service would.
        Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class), intent)
                .create().startCommand(0, 1);
    }

    private void refreshToken() throws Exception {
        deliver(new Intent("com.google.firebase.INSTANCE_ID_EVENT"));
    }

    private List<Notification> posted() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void aTokenRefreshRegistersTheDeviceForTheSignedInUser() throws Exception {
        signIn();
        refreshToken();
        // The token read after the refresh must show up among user 1001's devices; the wait covers
        // the asynchronous registration call.
        String device = FirebaseInstanceId.getInstance().getToken();
        Wait.until(() -> SessionCalls.devicesOf(1001).contains(device), 10000);
    }

    @Test
    public void signOutUnregistersTheDeviceAndTheNextSignInRegistersItAgain() throws Exception {
        signIn();
        LoggedInListActivity home = open(LoggedInListActivity.class);
        String device = FirebaseInstanceId.getInstance().getToken();
        // Opening the signed-in home registers the device without any token refresh.
        Wait.until(() -> SessionCalls.devicesOf(1001).contains(device), 10000);
        home.findViewById(R.id.logout_button).performClick();
        // Sign-out removes every device of user 1001.
        Wait.until(() -> SessionCalls.devicesOf(1001).isEmpty(), 10000);
        // Sign-out also sets this preference flag, which the next sign-in checks so that it
        // registers the device again.
        assertTrue(MyApplication.prefs.getBoolean("re-register device notifications", false));

        signIn();
        open(LoggedInListActivity.class);
        Wait.until(() -> SessionCalls.devicesOf(1001).contains(device), 10000);
        Wait.forReloadTimers();
    }

    @Test
    public void withoutAUserOrADeviceTokenATokenRefreshSendsNothing() throws Exception {
        // This first refresh runs before sign-in, so there is no user yet.
        refreshToken();
        signIn();
        // The Firebase stand-in keeps its token here; an empty one stands for "no token yet".
        app.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE).edit().putString("token", "").commit();
        // With a user but an empty token, this second refresh must also send nothing.
        refreshToken();
        // The service logs every call it sends under "API".
        assertTrue(ShadowLog.getLogsForTag("API").isEmpty());
    }

    @Test
    public void aDataMessageIsShownOnTheSoundChannelAndOpensMyAccount() throws Exception {
        // A data message carries its text in the "message" extra alongside the sender in "from".
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "12345")
                .putExtra("message", "Your bundle is ready"));
        Notification notification = posted().get(0);
        assertEquals("Sound", notification.getChannelId());
        // The Sound channel must exist on the manager, not only be named by the notification.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("Sound"));
        assertEquals("Your bundle is ready", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Firing the content intent starts MyAccountLoggedInActivity.
        notification.contentIntent.send();
        assertEquals(MyAccountLoggedInActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aMessageWithOnlyANotificationPayloadPostsNothing() throws Exception {
        // Only a gcm.notification body is given, with no "message" extra, so the app posts no
        // notification of its own.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "12345")
                .putExtra("gcm.notification.body", "Your bundle is ready"));
        assertTrue(posted().isEmpty());
    }
}
