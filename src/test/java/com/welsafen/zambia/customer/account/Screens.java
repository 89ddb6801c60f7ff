package com.welsafen.zambia.customer.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.User;
import com.welsafen.zambia.customer.testing.Api;
import com.welsafen.zambia.customer.testing.Wait;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Test support for the account screens: the seeded user signed in, and moving between screens. */
public class Screens {

    /**
     * The file name must match the one the app reads its token from.
     */
    public static SharedPreferences userPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
    }

    /** Jane signed in as Login leaves the app: her row in SQLite, the current user, the saved token. */
    public static void signIn() throws Exception {
        User user = new User(new JSONObject("{\"user\": {\"Id\": 1001, \"first_name\": \"Jane\", \"last_name\": \"Banda\","
                + " \"email\": \"jane@example.com\", \"telephone\": \"260971234567\"}, \"token\": \"" + Api.TOKEN + "\"}"));
        user.Save();
        MyApplication.CurrentUser = user;
        // commit() writes synchronously, so the token is saved before any screen reads it.
        userPrefs().edit().putString("user_token", Api.TOKEN).commit();
    }

    /** The screen, created and resumed. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() creates, starts and resumes the screen and makes it visible.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Waits for the next screen the app starts and gives its intent. */
    public static Intent started() {
        Application app = RuntimeEnvironment.getApplication();
        // Peeking waits without taking the intent; getNextStartedActivity then takes it, so each
        // started screen is handed out only once.
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits for the next screen the app starts, checks which it is and opens it as Android would. */
    public static <T extends Activity> T follow(Class<T> screen) {
        Intent intent = started();
        // Compares class names and throws AssertionError, so a wrong screen fails the test like an
        // assert.
        if (!screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("Started " + intent.getComponent().getClassName() + ", not " + screen.getName());
        }
        // Opened with the app's own intent, so its extras reach the new screen.
        return open(screen, intent);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Waits until the screen's loader or feedback overlay is gone. */
    public static void loaded(Activity screen) {
        // Only GONE counts as loaded; an INVISIBLE overlay still counts as loading.
        Wait.until(() -> screen.findViewById(R.id.feedback).getVisibility() == View.GONE, 10000);
    }

    /** Clicks a button of the dialog that shows now. */
    public static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    public static final int YES = DialogInterface.BUTTON_POSITIVE;
    public static final int NO = DialogInterface.BUTTON_NEGATIVE;

    /** A pull on the screen's list, as the swipe gesture does it. */
    public static SwipeRefreshLayout pull(Activity a) {
        // setRefreshing comes first, as the gesture shows the spinner before calling the listener.
        SwipeRefreshLayout swipe = a.findViewById(R.id.refresher);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        return swipe;
    }
}
