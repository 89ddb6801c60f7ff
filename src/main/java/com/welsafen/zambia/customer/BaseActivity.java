package com.welsafen.zambia.customer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.c2.android.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The base of the app's screens: a title bar, the screen's layout, a feedback overlay (loader,
 * messages, retry button) and a side menu, with the server call and the helpers the screens share.
 */
public class BaseActivity extends AppCompatActivity implements Keys {

    /** One side-menu line: its label and the screen it starts. */
    static class MenuEntry {
        /**
         * A string resource id, resolved with getString when the menu is built.
         */
        final int label;
        final Class<?> screen;

        MenuEntry(int label, Class<?> screen) {
            this.label = label;
            this.screen = screen;
        }
    }

    /**
     * The side menu. A section joins it with one line here and its label in strings.xml, e.g.
     * new MenuEntry(R.string.menu_home, com.welsafen.zambia.customer.home.List.class),
     */
    static final MenuEntry[] MENU = {
            new MenuEntry(R.string.menu_home, com.welsafen.zambia.customer.home.List.class),
            new MenuEntry(R.string.menu_my_account, com.welsafen.zambia.customer.account.hai.LoggedInListActivity.class),
            new MenuEntry(R.string.menu_buy_top_up, com.welsafen.zambia.customer.account.topup.SelectMSISDNActivity.class),
            new MenuEntry(R.string.menu_purchase_zesa, com.welsafen.zambia.customer.purchasezesa.PurchaseZesa.class),
            new MenuEntry(R.string.menu_extramarks, com.welsafen.zambia.customer.extramarks.ExtraMarks.class),
            new MenuEntry(R.string.menu_promotions, com.welsafen.zambia.customer.swipepromotions.SwipePromotionsActivity.class),
            new MenuEntry(R.string.menu_restaurant_week, com.welsafen.zambia.customer.restaurantweek.List.class),
            new MenuEntry(R.string.menu_twitter, com.welsafen.zambia.customer.socialmedia.Detail.class),
            new MenuEntry(R.string.menu_faqs, com.welsafen.zambia.customer.faq.List.class),
            new MenuEntry(R.string.menu_speed_test, com.welsafen.zambia.customer.speedtest.SpeedTest.class),
            new MenuEntry(R.string.menu_stores, com.welsafen.zambia.customer.locations.Map.class),
            new MenuEntry(R.string.menu_network_coverage, com.welsafen.zambia.customer.networkcoveragemap.NetworkCoverageMap.class),
            new MenuEntry(R.string.menu_about, com.welsafen.zambia.customer.helpdesk.NewAbout.class),
    };

    public Context context;
    public SharedPreferences sharedPreferences;
    /** Background tasks of the screen, cancelled when it is destroyed. */
    public ArrayList<AsyncTask<?, ?, ?>> tasks = new ArrayList<>();
    /** Set before super.onCreate by screens that need a signed-in user. */
    public boolean authentication_required = false;

    public Button titlebar_left_button;
    public Button titlebar_right_button;
    public TextView titlebar_title;
    public EditText titlebar_search;
    private ListView side_menu;

    /**
     * Replies to device subscribe and unsubscribe calls are only logged, and success needs no
     * action.
     */
    AsyncResponse deviceResponse = new AsyncResponse() {
        @Override
        public void taskSuccess(JSONObject result) {
        }

        @Override
        public void taskError(String error) {
            Log("Device registration: " + error);
        }

        @Override
        public void taskProgress(int percentage) {
        }
    };

    /**
     * Builds the shell around the screen's layout; screenName is the title until the screen sets
     * its own.
     */
    protected void onCreate(Bundle savedInstanceState, String screenName, int layout) {
        super.onCreate(savedInstanceState);
        context = this;
        sharedPreferences = getSharedPreferences("user_prefs", MODE_PRIVATE);

        // The shell goes in first. The screen's layout is then inflated into its base_content and
        // attached.
        setContentView(R.layout.activity_base);
        getLayoutInflater().inflate(layout, (ViewGroup) findViewById(R.id.base_content), true);
        // A view of the screen tagged above_feedback (a payment page, a button after the feedback) is
        // moved over the feedback overlay.
        View above = findViewById(R.id.base_content).findViewWithTag("above_feedback");
        // Later children draw over earlier ones, so index 2 in the overlay's parent decides what
        // this view covers.
        if (above != null) {
            ((ViewGroup) above.getParent()).removeView(above);
            ((ViewGroup) findViewById(R.id.feedback).getParent()).addView(above, 2);
        }
        titlebar_left_button = (Button) findViewById(R.id.titlebar_left_button);
        titlebar_right_button = (Button) findViewById(R.id.titlebar_right_button);
        titlebar_title = (TextView) findViewById(R.id.titlebar_title);
        titlebar_search = (EditText) findViewById(R.id.titlebar_search);
        side_menu = (ListView) findViewById(R.id.side_menu);

        titlebar_title.setText(screenName);
        titlebar_left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the menu when it is hidden and closes it when it shows.
                toggleMenuState(side_menu.getVisibility() != View.VISIBLE);
            }
        });

        // Labels keep MENU's order, so a clicked row's position indexes MENU directly.
        String[] labels = new String[MENU.length];
        for (int i = 0; i < MENU.length; i++) {
            labels[i] = getString(MENU[i].label);
        }
        side_menu.setAdapter(new ArrayAdapter<String>(this, R.layout.row_side_menu, labels));
        side_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu closes before the next screen starts, so it is shut when the user comes
                // back.
                toggleMenuState(false);
                Class<?> screen = MENU[position].screen;
                // My Account is the signed-in home for a signed-in user, else the signed-out account screen.
                if (screen == com.welsafen.zambia.customer.account.hai.LoggedInListActivity.class && sharedPreferences.getString("user_token", "").isEmpty()) {
                    screen = com.welsafen.zambia.customer.account.MyAccountLoggedOutActivity.class;
                }
                startActivity(new Intent(context, screen));
            }
        });

        // The check runs after the shell is built. finish only ends the screen later, so the
        // subclass's onCreate code after this call still runs.
        if (authentication_required && sharedPreferences.getString("user_token", "").isEmpty()) {
            startActivity(new Intent(this, com.welsafen.zambia.customer.account.Login.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        for (AsyncTask<?, ?, ?> task : tasks) {
            // cancel(true) interrupts a task that is running. AsyncTask then calls onCancelled
            // instead of onPostExecute.
            task.cancel(true);
        }
        super.onDestroy();
    }

    public void toggleMenuState(boolean open) {
        side_menu.setVisibility(open ? View.VISIBLE : View.GONE);
    }

    /** The left title-bar button closes the screen instead of opening the menu. */
    public void setBackButton() {
        setLeftButtonToFinish(R.drawable.button_back);
    }

    public void setCloseButton() {
        setLeftButtonToFinish(R.drawable.button_close);
    }

    /**
     * Replaces the menu-toggle listener set in onCreate.
     */
    private void setLeftButtonToFinish(int background) {
        titlebar_left_button.setBackgroundResource(background);
        titlebar_left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** The search field takes the title's place and the keyboard opens on it. */
    public void showSearch() {
        titlebar_title.setVisibility(View.GONE);
        titlebar_search.setVisibility(View.VISIBLE);
        // The field takes focus before showSoftInput, which works on the focused view.
        titlebar_search.requestFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(titlebar_search, InputMethodManager.SHOW_IMPLICIT);
    }

    /** The title and the right button (the screens' search button) come back; the query stays. */
    public void hideSearch() {
        // The keyboard closes while the field still shows, since hideKeyboard works from the
        // currently focused view.
        closeKeypad();
        titlebar_search.setVisibility(View.GONE);
        titlebar_title.setVisibility(View.VISIBLE);
        titlebar_right_button.setVisibility(View.VISIBLE);
    }

    public void showLoader() {
        // With an empty title and message, only the spinner shows.
        showLoader("", "");
    }

    public void showLoader(String title, String message) {
        // One overlay serves both the loader and feedback. The spinner and icon swap places, and
        // retry stays hidden.
        findViewById(R.id.feedback).setVisibility(View.VISIBLE);
        findViewById(R.id.feedback_activity).setVisibility(View.VISIBLE);
        findViewById(R.id.feedback_icon).setVisibility(View.GONE);
        findViewById(R.id.feedback_retry).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.feedback_title)).setText(title);
        ((TextView) findViewById(R.id.feedback_message)).setText(message);
    }

    public void hideLoader() {
        // The loader lives in the feedback overlay, so this hides any feedback too.
        hideFeedback();
    }

    public void showFeedback(int icon, String title, String message) {
        findViewById(R.id.feedback).setVisibility(View.VISIBLE);
        findViewById(R.id.feedback_activity).setVisibility(View.GONE);
        findViewById(R.id.feedback_icon).setVisibility(View.VISIBLE);
        findViewById(R.id.feedback_retry).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.feedback_icon)).setImageResource(icon);
        ((TextView) findViewById(R.id.feedback_title)).setText(title);
        ((TextView) findViewById(R.id.feedback_message)).setText(message);
    }

    /** Feedback with the retry button showing; the screen sets what the button does. */
    public void showFeedbackWithButton(int icon, String title, String message) {
        // showFeedback hides the retry button, so it has to be shown after that call.
        showFeedback(icon, title, message);
        Button retry = (Button) findViewById(R.id.feedback_retry);
        retry.setText(R.string.feedback_retry);
        retry.setVisibility(View.VISIBLE);
    }

    public void showError(String title, String message) {
        showFeedback(R.drawable.icon_empty, title, message);
    }

    public void showEmpty(String title, String message) {
        showFeedback(R.drawable.icon_empty, title, message);
    }

    /** Hides the overlay, whether it shows feedback or the loader. */
    public void hideFeedback() {
        findViewById(R.id.feedback).setVisibility(View.GONE);
    }

    public void popToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void Log(String message) {
        // Nothing is logged unless MyApplication.DEBUG_MODE is set.
        if (MyApplication.DEBUG_MODE) {
            Log.d("BWS", message);
        }
    }

    public void closeKeypad() {
        Utils.hideKeyboard(this);
    }

    public Point getWindowSize() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /** True when lastUpdate (yyyy-MM-dd'T'HH:mm:ss) is at least 7 days old, missing or unreadable. */
    public boolean aWeekPassed(String lastUpdate) {
        if (TextUtils.isEmpty(lastUpdate)) return true;
        Date last = Utils.formatStringAsDate(lastUpdate);
        // Seven days is 604,800,000 ms. A date in the future gives a negative gap and counts as
        // recent.
        return last == null || new Date().getTime() - last.getTime() >= 7L * 24 * 60 * 60 * 1000;
    }

    /**
     * Asynchronous server call with the user's token added to params; the reply reaches response on
     * the UI thread.
     */
    public void API(String method, Map<String, String> params, AsyncResponse response) {
        Log("API: " + method);
        APIRequest.send(method, params, response);
    }

    /** Blocking server call, for background threads: the whole envelope, or null on failure. */
    public JSONObject API(String method, Map<String, String> params) {
        Log("API: " + method);
        // Runs on the caller's thread.
        return APIRequest.get(method, params);
    }

    /**
     * Blocking: downloads url into the app's files and gives the file's absolute path, or the url
     * itself when the download fails.
     */
    public String DownloadFile(String url) {
        try {
            // The name joins the URL's hash with its last path segment. For example, a
            // .../menu.pdf URL hashing to 0x1a2b gives 1a2b_menu.pdf. A file of that name already
            // there is overwritten.
            File file = new File(getFilesDir(), Integer.toHexString(url.hashCode()) + "_" + Uri.parse(url).getLastPathSegment());
            InputStream in = new URL(url).openStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log("Download failed: " + url);
            // Callers get back either a local path or the URL, so they must handle both.
            return url;
        }
    }

    /** Subscribes this device to pushes when both the device token and the user's token are known. */
    public void registerDevice() {
        // getToken gives null until Firebase has issued a token, and then nothing is sent.
        String deviceToken = FirebaseInstanceId.getInstance().getToken();
        // The user's token is required because APIRequest.url adds it to every call.
        if (!TextUtils.isEmpty(deviceToken) && !TextUtils.isEmpty(MyApplication.CurrentUser.Token)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("devicetoken", deviceToken);
            params.put("platform", "2");
            API("subscribedevice", params, deviceResponse);
        }
    }

    /** Unsubscribes this device and has the home register it again after the next sign-in. */
    public void unRegisterDevice() {
        // The flag is set in memory and in preferences before the call, so it holds even when the
        // call fails or the app restarts.
        MyApplication.reregister_device = true;
        // commit writes to disk at once on this thread.
        MyApplication.prefs.edit().putBoolean("re-register device notifications", true).commit();
        String deviceToken = FirebaseInstanceId.getInstance().getToken();
        if (!TextUtils.isEmpty(deviceToken)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("devicetoken", deviceToken);
            params.put("platform", "2");
            API("UnsubscribeDevice", params, deviceResponse);
        }
    }
}
