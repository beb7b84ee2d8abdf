/*
 * Replacement for com.hss01248.notifyutil: builds, updates and cancels real notifications
 * through NotificationManager, keyed by id. Callable from any thread.
 */
package com.hss01248.notifyutil;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class NotifyUtil {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /** A notification with a progress bar of progress out of max. */
    public static Builder buildProgress(int id, int smallIcon, CharSequence title, int progress, int max) {
        Builder b = new Builder(id, smallIcon, title);
        b.mBuilder.setProgress(max, progress, false).setOngoing(progress < max).setOnlyAlertOnce(true);
        return b;
    }

    public static Builder buildSimple(int id, int smallIcon, CharSequence title, CharSequence text, PendingIntent contentIntent) {
        Builder b = new Builder(id, smallIcon, title);
        b.mBuilder.setContentText(text).setContentIntent(contentIntent).setAutoCancel(true);
        return b;
    }

    public static void cancel(int id) {
        manager().cancel(id);
    }

    private static NotificationManager manager() {
        return (NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Creates (or keeps) the channel that API 26+ needs and returns its id. */
    private static String channel(String id, int importance) {
        manager().createNotificationChannel(new NotificationChannel(id,
                sContext.getApplicationInfo().loadLabel(sContext.getPackageManager()), importance));
        return id;
    }

    public static class Builder {
        private final int mId;
        private final Notification.Builder mBuilder;

        @SuppressWarnings("deprecation")
        Builder(int id, int smallIcon, CharSequence title) {
            mId = id;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder = new Notification.Builder(sContext, channel("notifyutil", NotificationManager.IMPORTANCE_DEFAULT));
            } else {
                mBuilder = new Notification.Builder(sContext);
            }
            mBuilder.setSmallIcon(smallIcon).setContentTitle(title).setWhen(System.currentTimeMillis());
        }

        public Builder setContentIntent(PendingIntent intent) {
            mBuilder.setContentIntent(intent).setAutoCancel(true);
            return this;
        }

        /** Heads-up: high priority with sound and vibration. */
        @SuppressWarnings("deprecation")
        public Builder setHeadup() {
            mBuilder.setPriority(Notification.PRIORITY_HIGH).setDefaults(Notification.DEFAULT_ALL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder.setChannelId(channel("notifyutil_headup", NotificationManager.IMPORTANCE_HIGH));
            }
            return this;
        }

        /** Posts the notification, or updates the one already shown with this id. */
        public void show() {
            manager().notify(mId, mBuilder.build());
        }
    }
}
