/*
 * Creates a user for one of the customer's services, or edits an existing user. The mode comes
 * from the launch extras: a "user" JSON string means edit mode, with the fields filled in and the
 * service picker and own-login link hidden, while a "services" JSON array means add mode, with a
 * picker over those services. In add mode, each name keystroke asks the FotgSuggestUsername API
 * for a login, and pending_suggestUsername_requests keeps submit hidden until every such request
 * has answered. saveDetails checks the form and sends FotgCreateUser or FotgUpdateUser, and
 * sendResponse shows the result.
 */
package com.welsafen.zambia.customer.account.fotg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.c2.android.Utils;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.account.Devices;
import com.welsafen.zambia.customer.dao.FotgUser;
import com.welsafen.zambia.customer.dao.Service;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddUser extends BaseActivity {

    EditText name_edittext;
    TextView choose_own_login_textview;
    LinearLayout choose_your_own_login_container;
    /**
     * Launch extras; whether they hold "user" decides between edit and add mode everywhere in the
     * class.
     */
    Bundle extras;
    Button back_button;
    private JSONArray services;
    private FotgUser user = new FotgUser();
    /**
     * Service chosen in add mode. It is set from the picker's default at the end of onCreate and
     * on each picker change, and it is sent with FotgCreateUser.
     */
    private long selectedServiceKey = 0;
    private String selectedServiceLogin = "";
    private String selectedServiceType = "";
    ProgressBar suggestUsernameProgressBar;
    /**
     * Suggestion requests sent but not yet answered; raised for each keystroke and lowered for
     * each reply, whether it succeeds or fails.
     */
    int pending_suggestUsername_requests = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "Add A User", R.layout.activity_user);
        final NumberPicker service_options = (NumberPicker) findViewById(R.id.service_options);
        back_button = (Button) findViewById(R.id.back);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens Devices and finishes this screen, so it is not left beneath Devices on the
                // back stack.
                Intent intent = new Intent(getApplicationContext(), Devices.class);
                startActivity(intent);
                finish();
            }
        });

        extras = getIntent().getExtras();
        try {
            // Edit mode: a "user" extra is read first, so when it is present "services" is never
            // parsed and services stays null.
            if (extras.getString("user") != null) {
                user = new FotgUser(new JSONObject(extras.getString("user")));
                setValue(R.id.name, user.name);
                setValue(R.id.email, user.email);
                setValue(R.id.cell_number, user.mobile_no);
            } else if (extras.getString("services") != null) {
                services = new JSONArray(extras.getString("services"));
                // With a single service there is nothing to choose, so the picker and its label
                // are hidden; that service is still stored as the default further down.
                if (services.length() == 1) {
                    //hide selector
                    service_options.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.service_label)).setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
        }
        // A malformed extra leaves user at its default or services null. In add mode with no
        // services, this shows an error and returns before any listener or the submit button is
        // set up.
        if (services == null || services.length() == 0) {
            if (extras.getString("user") == null) {
                showError("Uh oh!", "You have no valid services to add a device");
                return;
            }
        }
        // Edit mode keeps the user's own service, so the picker is not offered.
        if (extras.getString("user") != null) {
            service_options.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.service_label)).setVisibility(View.GONE);
        }
        service_options.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Remember the newly picked service
                Service service = new Service(services.optJSONObject(picker.getValue()));
                selectedServiceKey = service.service_key;
                selectedServiceLogin = service.login;
                selectedServiceType = service.service_type;
            }
        });

        suggestUsernameProgressBar = (ProgressBar) findViewById(R.id.suggestUsernameProgress);
        name_edittext = (EditText) findViewById(R.id.name);
        name_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Only in add mode and only for non-empty text, so clearing the field sends
                // nothing; typing "Al" sends two requests and raises the counter to 2.
                if (s.length() > 0 && extras.getString("user") == null) {
                    pending_suggestUsername_requests++;
                    // Submit stays hidden while any suggestion is outstanding;
                    // sendResponseSuggestName shows it again.
                    titlebar_right_button.setVisibility(View.INVISIBLE);
                    suggestUsernameProgressBar.setVisibility(View.VISIBLE);
                    HashMap<String, String> args = new HashMap<>();
                    args.put("name", s.toString());
                    API("FotgSuggestUsername", args, sendResponseSuggestName);
                }
            }
        });

        choose_own_login_textview = (TextView) findViewById(R.id.choose_own_login);
        // ORs in the underline flag so the view's existing paint flags are kept.
        choose_own_login_textview.setPaintFlags(choose_own_login_textview.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        if (extras.getString("user") != null) {
            choose_own_login_textview.setVisibility(View.GONE);
        }
        choose_your_own_login_container = (LinearLayout) findViewById(R.id.choose_own_login_layout);
        choose_own_login_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the username and password fields, which saveDetails then requires to be
                // filled.
                choose_your_own_login_container.setVisibility(View.VISIBLE);
                choose_own_login_textview.setVisibility(View.GONE);
            }
        });

        if (extras.getString("user") == null) {
            // In add mode, submit starts hidden and first appears when a suggestion reply brings
            // the counter back to 0, so a name has to be typed before saving.
            titlebar_right_button.setVisibility(View.INVISIBLE);
        } else {
            titlebar_right_button.setVisibility(View.VISIBLE);
        }
        titlebar_right_button.setBackgroundResource(R.drawable.button_submit);
        titlebar_right_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveDetails();
            }
        });
        ((EditText) findViewById(R.id.password)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done saves only while submit shows, as it is hidden during requests.
                if (actionId == EditorInfo.IME_ACTION_DONE && titlebar_right_button.getVisibility() == View.VISIBLE) {
                    saveDetails();
                    return true;
                }
                return false;
            }
        });
        // Runs only in add mode with services. The loop labels the wheel and fills default_service,
        // which stays 0 unless an entry's service_key matches user.service_key.
        if (extras.getString("services") != null) {
            String[] nums = new String[services.length()];
            int default_service = 0;
            for (
                    int i = 0; i < services.length(); i++) {
                Service s = new Service(services.optJSONObject(i));
                nums[i] = s.serviceId;
                if (s.service_key == user.service_key) {
                    default_service = i;
                }
            }
            // Picker indices 0 to length - 1 map one to one onto services, and nums labels each
            // entry with its serviceId.
            service_options.setMaxValue(services.length() - 1);
            service_options.setMinValue(0);
            service_options.setDisplayedValues(nums);
            service_options.setWrapSelectorWheel(false);
            service_options.setValue(default_service);
            // Forces black text on the wheel; the boolean result of setNumberPickerTextColor is
            // not used here.
            setNumberPickerTextColor(service_options, Color.parseColor("#000000"));
            service_options.dispatchSetSelected(true);
            // The change listener fires only when the user moves the wheel, so the default entry's
            // service is stored here; with one service, this is the only place it is set.
            Service s = new Service(services.optJSONObject(default_service));
            selectedServiceKey = s.service_key;
            selectedServiceLogin = s.login;
            selectedServiceType = s.service_type;
        }
    }

    private void saveDetails() {
        // Checks run in order and stop at the first failure, marking that field and moving focus
        // to it.
        if (getValue(R.id.name).isEmpty()) {
            setError(R.id.name, "Required");
            return;
        }
        if (getValue(R.id.email).isEmpty()) {
            setError(R.id.email, "Required");
            return;
        }
        // The email check only requires an "@" somewhere in the text.
        if (!getValue(R.id.email).contains("@")) {
            setError(R.id.email, "Not a valid email address");
            return;
        }
        // Own-login fields are checked only in add mode after that section was opened; otherwise
        // whatever a suggestion wrote into them is sent.
        if (choose_your_own_login_container.getVisibility() == View.VISIBLE && extras.getString("user") == null) {
            if (getValue(R.id.username).isEmpty()) {
                setError(R.id.username, "Required");
                return;
            }
            if (getValue(R.id.password).isEmpty()) {
                setError(R.id.password, "Required");
                return;
            }
        }
        // Hidden so it can't be pressed again while the save runs; taskError shows it again.
        titlebar_right_button.setVisibility(View.GONE);
        Utils.hideKeyboard((Activity) context);
        showLoader("Working", "Saving your details...");
        HashMap<String, String> args = new HashMap<>();
        if (extras.getString("user") == null) {
            args.put("name", getValue(R.id.name));
            args.put("email", getValue(R.id.email));
            args.put("mobile", getValue(R.id.cell_number));
            // The form holds only the part before the domain; the suffix is added here and removed
            // from suggestions in sendResponseSuggestName.
            args.put("username", getValue(R.id.username) + "@wifi-users.example");
            args.put("password", getValue(R.id.password));
            // Sends the service taken from the picker, not the service held in user.
            args.put("servicekey", String.valueOf(selectedServiceKey));
            args.put("servicelogin", selectedServiceLogin);
            args.put("servicetype", selectedServiceType);
            API("FotgCreateUser", args, sendResponse);
        } else {
            args.put("userId", String.valueOf(user.id));
            args.put("name", getValue(R.id.name));
            args.put("email", getValue(R.id.email));
            args.put("mobile", getValue(R.id.cell_number));
            try {
                // Edit mode sends the login from the UserName of the first radcheck entry; if the
                // list is empty or does not parse, no username is sent.
                JSONArray old_radchecks = new JSONArray(user.radchecks);
                if (old_radchecks.length() > 0) {
                    args.put("username", old_radchecks.getJSONObject(0).optString("UserName"));
                }
            } catch (JSONException e) {
                Log.d("JSONException", e.getMessage());
            }
            // Sends the user's own service unchanged, since the picker is hidden in this mode.
            args.put("servicekey", String.valueOf(user.service_key));
            args.put("servicelogin", user.service_login);
            args.put("servicetype", user.service_type);
            API("FotgUpdateUser", args, sendResponse);
        }
    }

    private void setValue(int resource, String value) {
        EditText input = (EditText) findViewById(resource);
        input.setText(value);
    }

    private String getValue(int resource) {
        EditText input = (EditText) findViewById(resource);
        // Reading a field also removes its error mark, so marks from an earlier attempt disappear
        // as the fields are read again.
        input.setError(null);
        return input.getText().toString();
    }

    private void setError(int resource, String message) {
        EditText input = (EditText) findViewById(resource);
        input.setError(message);
        findViewById(resource).requestFocus();
    }

    AsyncResponse sendResponse = new AsyncResponse() {
        @Override
        public void taskProgress(int percentage) {

        }

        @Override
        public void taskSuccess(JSONObject result) {
            if (extras.getString("user") != null) {
                showFeedback(R.drawable.icon_complete, "Done", "User has been updated");
            } else {
                // The address is read back from the form, which still holds the text that was
                // sent.
                showFeedback(R.drawable.icon_complete, "Done", "We have sent an email to " + getValue(R.id.email) + " with connection details.");
            }
            // After a save succeeds, the back button is shown as the way on to Devices.
            back_button.setVisibility(View.VISIBLE);
        }

        @Override
        public void taskError(String errorString) {
            // Shows again the submit button that saveDetails hid, so the user can retry.
            titlebar_right_button.setVisibility(View.VISIBLE);
            hideFeedback();
            popToast(errorString);
        }
    };

    AsyncResponse sendResponseSuggestName = new AsyncResponse() {
        @Override
        public void taskProgress(int percentage) {
        }

        @Override
        public void taskSuccess(JSONObject result) {
            EditText username_edittext = (EditText) findViewById(R.id.username);
            // Each reply overwrites both fields, so the reply handled last sets the suggestion;
            // the domain suffix is removed to match what saveDetails adds back.
            username_edittext.setText(result.optString("username").replace("@wifi-users.example", ""));
            EditText password_edittext = (EditText) findViewById(R.id.password);
            password_edittext.setText(result.optString("password"));
            pending_suggestUsername_requests--;
            // Only the reply that brings the counter to 0 shows submit again, one second later;
            // with two requests out, the first reply leaves 1 and changes nothing on screen.
            if (pending_suggestUsername_requests == 0) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        titlebar_right_button.setVisibility(View.VISIBLE);
                        suggestUsernameProgressBar.setVisibility(View.GONE);
                    }
                }, 1000);
            }
        }

        @Override
        public void taskError(String errorString) {
            // A failed suggestion counts as a reply too, so submit comes back (the own login can
            // still be typed).
            pending_suggestUsername_requests--;
            if (pending_suggestUsername_requests == 0) {
                titlebar_right_button.setVisibility(View.VISIBLE);
                suggestUsernameProgressBar.setVisibility(View.GONE);
            }
        }
    };

    public static boolean setNumberPickerTextColor(NumberPicker numberPicker, int color) {
        // Scans the picker's children for its EditText, then colours both that EditText and the
        // paint read by reflection from the private mSelectorWheelPaint field on the picker's
        // runtime class.
        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    Field selectorWheelPaintField = numberPicker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText) child).setTextColor(color);
                    numberPicker.invalidate();
                    // Returns true after the first child is coloured; a reflection failure is
                    // logged and the scan moves on, so false means no child was coloured.
                    return true;
                } catch (NoSuchFieldException e) {
                    Log.w("setNumberPickerColor", e);
                } catch (IllegalAccessException e) {
                    Log.w("setNumberPickerColor", e);
                } catch (IllegalArgumentException e) {
                    Log.w("setNumberPickerColor", e);
                }
            }
        }
        return false;
    }

}
