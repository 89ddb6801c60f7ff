/*
 * Signs the user out as soon as the screen opens and offers a button back to Login. onCreate calls
 * logout, which resets the in-memory user and MSISDN list, blanks the stored token and profile
 * fields and unregisters the device. It then clears the version two first run flag, both in memory
 * and in preferences.
 */
package com.welsafen.zambia.customer.account;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.User;

public class SignedOutMessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "Login", R.layout.activity_signed_out_message);

        titlebar_title.setText("Signed Out");

        logout();

        findViewById(R.id.gotologin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignedOutMessageActivity.this, Login.class);
                startActivity(intent);
            }
        });
        MyApplication.version2_first_run = false;
        SharedPreferences prefs = MyApplication.prefs;
        SharedPreferences.Editor e = prefs.edit();
        // commit writes synchronously, so the cleared flag is stored before onCreate returns,
        // unlike logout's apply, which writes in the background.
        e.putBoolean("version two first run", MyApplication.version2_first_run);
        e.commit();
    }

    public void logout() {

        MyApplication.CurrentUser = new User();
        MyApplication.servicesMSISDNList.clear();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user_token", "");
        editor.putString(MyApplication.PREFS_FirstNAME, "");
        editor.putString(MyApplication.PREFS_LastNAME, "");
        editor.putString("Ticket Email Address", "");
        editor.putString("Ticket ZOL ID", "");
        editor.apply();
        unRegisterDevice();
    }
}
