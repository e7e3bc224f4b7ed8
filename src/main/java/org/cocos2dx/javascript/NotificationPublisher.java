/*
 * Receives a broadcast whose extras hold a prebuilt Notification and an int id, and posts that
 * notification through the system NotificationManager under that id.
 */
package org.cocos2dx.javascript;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationPublisher extends BroadcastReceiver {
    private static String TAG = "NetworkConnector";
    public static String NOTIFICATION_ID = "dailyGift";
    /**
     * Key of the Parcelable extra that holds the Notification to post.
     */
    public static String NOTIFICATION = "notification";
    public static int ID_DAILYGIFT = 1;

    private NotificationManager m_notifyManager;
    private Context m_context;

    @Override
    public void onReceive(Context context, Intent intent ) {
        m_notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        m_context = context;

        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // A missing id extra falls back to 0; posting again with the same id replaces the earlier
        // notification.
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        m_notifyManager.notify(id, notification);
    }
}
