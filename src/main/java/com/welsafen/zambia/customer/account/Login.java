/*
 * Signs the user in. checkFields clears old errors, stops at the first empty field with an error
 * and focus there, and otherwise posts the email and password as Login. A successful response
 * becomes a User that is saved, set as MyApplication.CurrentUser, and whose token is stored under
 * "user_token". The signed-in list then opens with the back stack cleared.
 */
package com.welsafen.zambia.customer.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.account.hai.LoggedInListActivity;
import com.welsafen.zambia.customer.dao.User;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sign-in: sends the email and password to the server, keeps the user and token it returns and
 * opens the signed-in home as a new task.
 */
public class Login extends BaseActivity {

    private EditText email, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "Login", R.layout.activity_login);

        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkFields();
            }
        });
    }

    private void checkFields() {
        closeKeypad();
        // Errors are cleared first, so a field fixed since the last attempt loses its old message.
        email.setError(null);
        password.setError(null);
        // Email is checked before password, so when both are empty only the email shows an error.
        if (TextUtils.isEmpty(email.getText())) {
            email.setError(getString(R.string.error_field_required));
            email.requestFocus();
        } else if (TextUtils.isEmpty(password.getText())) {
            password.setError(getString(R.string.error_field_required));
            password.requestFocus();
        } else {
            showLoader("Working", "Signing in...");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("email", email.getText().toString());
            params.put("password", password.getText().toString());
            API("Login", params, loginResponse);
        }
    }

    AsyncResponse loginResponse = new AsyncResponse() {
        @Override
        public void taskSuccess(JSONObject result) {
            User user = new User(result);
            user.Save();
            MyApplication.CurrentUser = user;
            // apply writes the token to disk in the background, while CurrentUser already holds it
            // in memory.
            sharedPreferences.edit().putString("user_token", user.Token).apply();
            Intent intent = new Intent(Login.this, LoggedInListActivity.class);
            // NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back from
            // the signed-in list cannot return to this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }

        @Override
        public void taskError(String error) {
            // Hiding the loader lets the user correct the fields and try again.
            hideLoader();
            popToast(error);
        }

        @Override
        public void taskProgress(int progress) {
        }
    };
}
