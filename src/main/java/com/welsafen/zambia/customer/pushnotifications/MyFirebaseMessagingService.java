/*
 * Turns incoming Firebase Cloud Messaging messages into local notifications. onMessageReceived
 * logs the sender, and when the data payload is non-empty it passes that payload's "message" value
 * to sendNotification; a notification payload is only logged. sendNotification builds a
 * high-priority notification that opens MyAccountLoggedInActivity and posts it under a random id.
 * On Android 8.0 and later it first registers the "Sound" channel that the builder names.
 */
package com.welsafen.zambia.customer.pushnotifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.account.MyAccountLoggedInActivity;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

  private static final String TAG = "MyFirebaseMsgService";

  /**
   * Called when message is received.
   */

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {

    Log.d(TAG, "From: " + remoteMessage.getFrom());
    // Check if message contains a data payload.
    if (remoteMessage.getData().size() > 0) {
      Log.d(TAG, "Message data payload: " + remoteMessage.getData());
      // If the data payload has no "message" key this is null, and the notification is shown with
      // no body text.
      String push_message = remoteMessage.getData().get("message");
      sendNotification(push_message);

    }
    // Check if message contains a notification payload.
    if (remoteMessage.getNotification() != null) {
      Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
    }

  }


  private void scheduleJob() {

  }

  private void handleNow() {
    Log.d(TAG, "Short lived task is done.");
  }

  /**
   * Create and show a simple notification containing the received FCM message.
   *
   * @param messageBody FCM message body received.
   */
  private void sendNotification(String messageBody) {
    Random rn = new Random();
    // Ids fall in 0 to 999, so two notifications can draw the same id, and the later one then
    // replaces the earlier one on screen.
    int notification_id = rn.nextInt(1000);

    Intent intent = new Intent(this, MyAccountLoggedInActivity.class);
    // With CLEAR_TOP, an existing MyAccountLoggedInActivity in the task is brought forward with
    // the activities above it closed, instead of a second copy being stacked. FLAG_IMMUTABLE below
    // is required for apps targeting Android 12 or later.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // The notification's ID as request code gives each notification its own one-shot PendingIntent.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, notification_id /* Request code */, intent,
            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

    String title = "myLiquid";

    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    // The channel id "Sound" must match CHANNEL_ID below. On Android 8.0 and later the channel's
    // importance, sound, vibration and light decide behaviour, and the builder's priority, sound
    // and lights only take effect on older versions.
    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Sound")
            .setSmallIcon(R.drawable.noti_logo)
            .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher))
            .setContentTitle(title)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setLights(Color.rgb(255, 140, 0), 500, 500)
            .setSound(defaultSoundUri)
            .setDefaults(Notification.DEFAULT_SOUND)
            .setContentIntent(pendingIntent);
    notificationBuilder.setCategory(Notification.CATEGORY_RECOMMENDATION);

    NotificationManager notificationManager =
            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    // Notification channels exist only from Android 8.0. Re-creating an existing channel id does
    // not change its importance or sound, so edits to these settings reach only installs where the
    // channel has not been created yet.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String CHANNEL_ID = "Sound";
      NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
              "Channel Sound",
              NotificationManager.IMPORTANCE_HIGH);


      channel.enableVibration(true);
      // Android reads the pattern as alternating off and on durations in milliseconds: wait 0,
      // buzz 300, wait 0, buzz 400, wait 0, buzz 500. With zero gaps this feels like one
      // continuous buzz of about 1200 ms.
      channel.setVibrationPattern(new long[]{0, 300,
              0, 400,
              0, 500});
      channel.setLightColor(Color.rgb(255, 140, 0));
      // This null sound is replaced by the setSound call below, which runs later and wins.
      channel.setSound(null, null);
      AudioAttributes via = new AudioAttributes.Builder()
              .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
              .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
              .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
              .build();

      channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), via);
      if (notificationManager != null) {
        notificationManager.createNotificationChannel(channel);
      }
    }

    if (notificationManager != null) {
      // Posting with an id that is already showing replaces that notification rather than adding a
      // new one.
      notificationManager.notify(notification_id /* ID of notification */, notificationBuilder.build());
    }

  }
}
