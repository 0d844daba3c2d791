/*
 * Turns incoming FCM data messages into system notifications and re-registers the device when its
 * token changes. onMessageReceived reads the "text" and "link" entries from the data payload and
 * logs them with a parsed unread count. It then hands the text and link to showNotification, which
 * posts a high-importance notification whose tap opens MainActivity with the link as an extra.
 * onNewToken sends the new token to the backend through RegistrationIntentService, either by
 * starting that service or by calling its static update directly.
 */
package com.syrino.android.contexts.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.contexts.MainActivity;
import com.syrino.android.models.configs.Config;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.time.TimeKeeper;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.presenters.utils.RxUtil;

import java.util.Map;

import timber.log.Timber;

/**
 * Customized FirebaseMessagingService to handle the logic for listening and receiving
 * messages from FCM.
 */
public class MNFCMListenerService extends FirebaseMessagingService
{
    /**
     * Keys read from the FCM data payload; NOTIFICATION_LINK is also the extra name under which
     * the link reaches MainActivity.
     */
    public static final String NOTIFICATION_TEXT         = "text";
    public static final String NOTIFICATION_LINK         = "link";
    public static final String NOTIFICATION_UNREAD_COUNT = "unread_count";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Map<String, String> messageData = remoteMessage.getData();

        String messageText = messageData.get(NOTIFICATION_TEXT);
        String link = messageData.get(NOTIFICATION_LINK);
        Object tempUnreadCount = messageData.get(NOTIFICATION_UNREAD_COUNT);

        int unreadCount = 0;
        if (tempUnreadCount instanceof Integer)
        {
            unreadCount = (Integer) tempUnreadCount;
        }
        else if (tempUnreadCount instanceof String)
        {
            // The count stays 0 when the key is absent, and a string such as "7" becomes 7; a
            // non-numeric string makes Integer.parseInt throw NumberFormatException out of this
            // callback.
            unreadCount = Integer.parseInt(((String) tempUnreadCount));
        }

        Timber.d("From: %s", remoteMessage.getFrom());
        Timber.d("text: %s, link: %s, unreadCount: %d", messageText, link, unreadCount);

        showNotification(messageText, link);
    }

    @Override
    public void onNewToken(String token)
    {
        super.onNewToken(token);

        // The foreground path also subscribes to topics inside the service; the background path
        // sends the token with consumers that ignore both outcomes and subscribes to no topics.
        if (MBApplication.sIsForeground)
        {
            Intent installationIntent = new Intent(this, RegistrationIntentService.class);
            startService(installationIntent);
        }
        else
        {
            RegistrationIntentService.updateFCMInstallation(RxUtil.getEmptyConsumer(), RxUtil.getEmptyConsumer());
        }
    }

    private void showNotification(String messageBody, String link)
    {
        int notificationId = generateNotificationId();
        String channelId = "mighty_channel";

        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra(NOTIFICATION_LINK, link);
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already on top of the task, delivering
        // the intent through onNewIntent instead of stacking a new instance, so the link extra
        // reaches the existing activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The notification id doubles as the request code, so notifications with different ids get
        // distinct PendingIntents instead of matching each other.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.system_notif)
                .setColor(Config.getMainColor())
                .setContentTitle(StringUtil.getString(R.string.app_name))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody));
        NotificationManager notificationManager = AppUtil.getNotificationService(this);

        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Channels are required on API 26+ for the notification to appear; creating the same
            // id again on later messages keeps the existing channel, and its importance cannot be
            // changed after the first creation.
            NotificationChannel channel = new NotificationChannel(channelId, StringUtil.getString(R.string.all_notifications), importance);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    private int generateNotificationId()
    {
        // Uses the local time in seconds reduced modulo Integer.MAX_VALUE, so the cast to int
        // cannot overflow; two messages in the same second get the same id, and the second notify
        // replaces the first notification.
        return (int) (TimeKeeper.getInstance().getLocalTimeSeconds() % Integer.MAX_VALUE);
    }
}
