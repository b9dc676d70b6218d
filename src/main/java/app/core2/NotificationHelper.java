/*
 * Posts a single notification that summarises the latest push messages. show() pushes the message
 * onto a static list of up to five, newest first, and lists them in an inbox-style notification.
 * Tapping it opens ActivityMainActivity with the payload in the "pushNotification" extra. The
 * static list and counter persist across calls, and every call reposts under the same id,
 * replacing the previous notification.
 */
package app.core2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.os.Build;

import com.pelvilor.manythingviewer.Activities.ActivityMainActivity;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import androidx.core.app.NotificationCompat;

import config.AppConfig;

import java.util.ArrayList;
import java.util.Iterator;

public final class NotificationHelper {
    /**
     * Static and unsynchronised; it holds messages for as long as the process lives.
     */
    public static final ArrayList<String> recentMessages = new ArrayList<>();
    public static int notificationId = 0;
    public static final String channelName = AppConfig.getInstance().getAppName();

    public static void show(Context context, String message, String payload) {
        ArrayList<String> messages = recentMessages;
        // keep at most five recent messages, newest first
        if (messages.size() == 5) {
            // For example, on a sixth call index 4 (the oldest) is removed before the insert, so
            // the list holds messages six through two.
            messages.remove(4);
        }
        messages.add(0, message);
        Intent intent = new Intent(context, ActivityMainActivity.class).putExtra("pushNotification", payload).addFlags(268468224);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
        PendingIntent activity = PendingIntent.getActivity(context, 0, intent, 201326592);
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(channelName);
        Iterator<String> iterator = messages.iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            // Null messages take up a slot in the list but are skipped here.
            if (next != null) {
                inboxStyle.addLine(next);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, null);
        builder.setSmallIcon(R.drawable.ic_stat_notification);
        Resources resources = PelvilorApplication.appContext.getResources();
        AppConfig.getInstance().getClass();
        builder.setColor(resources.getColor(R.color.pelvilor_grey));
        builder.setContentTitle(channelName);
        builder.setAutoCancel(true);
        builder.setContentText(message);
        // Grows by one on every call and is shown as the notification's number. Nothing here
        // resets it.
        int number = notificationId + 1;
        notificationId = number;
        builder.setNumber(number);
        builder.setGroup("group_key_notifications");
        builder.setSound(RingtoneManager.getDefaultUri(2));
        builder.setPriority(2);
        // Notification channels exist only from API 26. The channel is created on every call under
        // the same fixed id.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel("notification_channel", channelName, 4);
            notificationChannel.setDescription("");
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId("notification_channel");
        }
        builder.setStyle(inboxStyle);
        builder.setContentIntent(activity);
        // Fixed id 1, so each call replaces the earlier notification instead of adding one.
        notificationManager.notify(1, builder.build());
    }
}
