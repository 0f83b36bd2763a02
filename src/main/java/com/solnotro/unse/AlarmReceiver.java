/*
 * Turns each alarm broadcast into a status-bar notification that opens punse when tapped.
 * onReceive passes a fixed title and message to showNotification. That method builds the
 * PendingIntent, creates a notification channel on Android 8.0 and later, and posts the
 * notification under one fixed id, so a newer alarm replaces the previous notification.
 */
package com.solnotro.unse;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

//알람 시간에 상태바 알림을 띄운다
@SuppressLint("NewApi")
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Notification identifier
     */
    private final static int NOTICATION_ID = 5518;
    public static final String ACTION_RESTART = "com.actionRestart";
    Intent intent;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AlarmReceiver", "onReceive");

        showNotification(context, "운세방", "오늘의 운세를 확인하세요!");
    }

    //Pop up
    private void showNotification(Context context, CharSequence title, CharSequence message) {
        // The manager may be null, and each use below is guarded, so without it no channel is
        // created and nothing is posted.
        NotificationManager mNoticeManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        intent = new Intent(context, punse.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent for punse, which
        // every alarm reuses.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, context.getString(R.string.notification_channel_id));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setSmallIcon(R.drawable.ic_launcher_foreground);

            CharSequence name = "운세방";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // On Android 8.0 and later a notification needs a channel, and IMPORTANCE_HIGH lets
            // this one appear as a heads-up.
            NotificationChannel mChannel = new NotificationChannel("UnseBangNotification", name, importance);
            mChannel.setDescription(message.toString());
            if (null != mNoticeManager) mNoticeManager.createNotificationChannel(mChannel);
        } else {
            //  작은 아이콘
            mBuilder.setSmallIcon(R.mipmap.icon);
        }

        //LargeIcon
        Bitmap bp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon);
        // setPriority matters only before Android 8.0, because from 8.0 on the channel importance
        // decides.
        mBuilder.setContentIntent(contentIntent)
                .setLargeIcon(bp)
                .setContentTitle(title.toString())
                .setContentText(message.toString())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true); // Clicked the notification, and notification should be removed

        // Show notification
        if (null != mNoticeManager) mNoticeManager.notify(NOTICATION_ID, mBuilder.build());
    }
}
