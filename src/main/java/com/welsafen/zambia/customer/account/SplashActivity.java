/*
 * Shows a full-screen splash for three seconds, then routes the user to the signed-out screen or
 * the logged-in list. onCreate creates the default notification channel on Android 8 and later,
 * where notifications need a channel. It then schedules a one-shot timer. The timer runs on its
 * own thread, so it posts proceed to a Handler made on the main thread, where activities are
 * started.
 */
package com.welsafen.zambia.customer.account;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.account.hai.LoggedInListActivity;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, as it does here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }

        final Handler handler = new Handler();
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Cancelling after the single run lets the timer's thread end.
                timer.cancel();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        proceed();
                    }
                });
            }
        };
        timer.schedule(task, 3000);
    }

    public void proceed() {
        SharedPreferences prefs = this.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
        // A missing or empty user_token sends the user to the signed-out screen even when the
        // first-run flag is already false; either case also stores the flag as false.
        if (MyApplication.version2_first_run == true || prefs.getString("user_token", "").isEmpty()) {
            MyApplication.version2_first_run = false;
            SharedPreferences.Editor e = MyApplication.prefs.edit();
            e.putBoolean("version two first run", MyApplication.version2_first_run );
            e.commit();
            startActivity(new Intent(SplashActivity.this, SignedOutMessageActivity.class));
        }else{
            startActivity(new Intent(SplashActivity.this, LoggedInListActivity.class));
        }
        // Finishing takes the splash off the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
