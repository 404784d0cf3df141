/*
 * Receives Firebase Cloud Messaging pushes and turns each message that carries a data payload into
 * a system notification. onMessageReceived reads the icon, body and title keys from that payload.
 * It loads a large icon either from the icon URL or from a bundled placeholder, then hands it to
 * showNotification, which builds the notification on channel "100" and posts it. The
 * Notificationid field is set once per message and shared by both methods as the notification id
 * and the PendingIntent request code.
 */
package com.telrebex.loveeze.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telrebex.loveeze.MainActivity;
import com.telrebex.loveeze.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class MessagingService extends FirebaseMessagingService {
    /**
     * Set at the start of every onMessageReceived and read in showNotification, so it holds the id
     * of the latest message.
     */
    int Notificationid;

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        // The refreshed registration token is only logged; nothing in this class passes it on.
        Log.d("TOKEN", "Refreshed token: " + s);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Bitmap bitImage = null;

        // Casting the millisecond clock to int keeps its low 32 bits, so messages received in
        // different milliseconds get different ids and their notifications stack instead of
        // replacing each other.
        Notificationid = (int) System.currentTimeMillis();
        // Messages without a data payload produce nothing here.
        if (!remoteMessage.getData().isEmpty()) {
            String icon = remoteMessage.getData().get("icon");
            String body = remoteMessage.getData().get("body");
            String title = remoteMessage.getData().get("title");

            // The literal "none" selects the bundled placeholder image; any other value is opened
            // as a URL.
            if (!icon.equals("none")) {
                // download the large icon from the given URL
                try (InputStream input = new URL(icon).openConnection().getInputStream()) {
                    bitImage = BitmapFactory.decodeStream(input);
                } catch (IOException e) {
                    System.out.println(e);
                }
            } else {
                bitImage = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.blankprofile);
            }

            showNotification(bitImage, body, title);


        }

    }

    private void showNotification(Bitmap bitImage, String body, String title) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // Marks the launch intent as coming from a notification tap.
        intent.putExtra("notification",true);
        // Using the per-message id as request code keeps one PendingIntent per notification;
        // FLAG_UPDATE_CURRENT replaces the extras if a matching one already exists.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Notificationid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 100 is id of channel
        NotificationCompat.Builder mybuilder = new NotificationCompat.Builder(getApplicationContext(), "100").setSmallIcon(R.drawable.icon1).setLargeIcon(bitImage).setContentTitle(title).setContentText(body).setStyle(new NotificationCompat.BigTextStyle().bigText(body)).setPriority(NotificationCompat.PRIORITY_DEFAULT);
        mybuilder.setContentIntent(pendingIntent);
        NotificationManagerCompat Nmanager = NotificationManagerCompat.from(getApplicationContext());

        // notification channels are required from Android 8.0 (API 26)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "Main";
            String channelDescription = "Main Notification";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The id must match the "100" given to the builder above; creating an existing channel
            // again only updates its name and description.
            NotificationChannel notificationChannel = new NotificationChannel("100", channelName, importance);
            notificationChannel.setDescription(channelDescription);
            Nmanager.createNotificationChannel(notificationChannel);
        }

        Nmanager.notify(Notificationid, mybuilder.build());
    }
}
