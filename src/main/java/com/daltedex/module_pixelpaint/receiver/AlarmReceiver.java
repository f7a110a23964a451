/*
 * Turns alarm broadcasts into local notifications, with the "from" extra choosing between a
 * reminder to play and an unfinished-reward prompt; any other value posts nothing. Each branch
 * picks one of four title and text pairs at random and makes sure the notification channel exists
 * on Android O and later. It then posts a notification that opens WelcomeActivity when tapped and
 * is removed after the tap. The two kinds use ids 1 and 2, so a new notification replaces an
 * earlier one of its own kind but leaves the other kind showing.
 */
package com.daltedex.module_pixelpaint.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.activity.WelcomeActivity;
import com.daltedex.module_pixelpaint.common.BroadcastConst;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "touchpal";
    @Override
    public void onReceive(Context context, Intent intent) {

        switch (intent.getExtras().getInt("from")) {
            case BroadcastConst.FROM_ID_ALARM_PLAY_ME:
                //从定时推送来的
                int index = (int) (Math.random() * 4);
                final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // From Android O a notification posted to a channel id that was never created is
                // not shown. Creating an existing channel again keeps that channel, so repeating
                // this on every alarm is harmless.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel("pixel_draw_channel_01", "PixelDraw", NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(mChannel);
                }
                // Both branches use request code 0 and the same target Intent, so they resolve to
                // one PendingIntent. FLAG_UPDATE_CURRENT reuses it and updates its extras instead
                // of creating a second one.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, WelcomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

                String[] push_texts = {context.getResources().getString(R.string.timing_push_text_1),
                        context.getResources().getString(R.string.timing_push_text_2),
                        context.getResources().getString(R.string.timing_push_text_3),
                        context.getResources().getString(R.string.timing_push_text_4)};

                String[] push_titles = {context.getResources().getString(R.string.timing_push_title_1),
                        context.getResources().getString(R.string.timing_push_title_2),
                        context.getResources().getString(R.string.timing_push_title_3),
                        context.getResources().getString(R.string.timing_push_title_4)};

                // Titles and texts are read at the same index, so title N always appears with text
                // N.
                String title = push_titles[index];
                String content = push_texts[index];

                intent.putExtra("from", BroadcastConst.NOTIFICATION_CLICK_7_CLOCK);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "pixel_draw_channel_01")
                        .setSmallIcon(R.drawable.white_small_icon)
                        .setTicker(title)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                        .setContentIntent(pendingIntent);
                // Auto-cancel removes the notification once the user taps it.
                mBuilder.setAutoCancel(true);
                // Id 1 belongs to this kind only, so a later alarm of the same kind replaces the
                // earlier notification rather than stacking.
                notificationManager.notify(1, mBuilder.build());

                break;
            case BroadcastConst.FROM_ID_ALARM_NOT_FINISHED:
                //从发放奖励提醒来的
                final NotificationManager notificationManager1 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel("pixel_draw_channel_01", "PixelDraw", NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager1.createNotificationChannel(mChannel);
                }
                PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 0, new Intent(context, WelcomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

                // Uses the same 0 to 3 pick as the other branch, drawn independently.
                int index2 = (int) (Math.random() * 4);
                String[] prompt_texts = {context.getResources().getString(R.string.prompt_push_text_1),
                        context.getResources().getString(R.string.prompt_push_text_2),
                        context.getResources().getString(R.string.prompt_push_text_3),
                        context.getResources().getString(R.string.prompt_push_text_4)};

                String[] prompt_titles = {context.getResources().getString(R.string.prompt_push_title_1),
                        context.getResources().getString(R.string.prompt_push_title_2),
                        context.getResources().getString(R.string.prompt_push_title_3),
                        context.getResources().getString(R.string.prompt_push_title_4)};

                String prompt_title = prompt_titles[index2];
                String prompt_content = prompt_texts[index2];

                intent.putExtra("from", BroadcastConst.NOTIFICATION_CLICK_NOT_FINISHED);
                NotificationCompat.Builder mBuilder2 = new NotificationCompat.Builder(context, "pixel_draw_channel_01")
                        .setSmallIcon(R.drawable.white_small_icon)
                        .setTicker(prompt_title)
                        .setContentTitle(prompt_title)
                        .setContentText(prompt_content)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                        .setContentIntent(pendingIntent2);
                mBuilder2.setAutoCancel(true);
                // Id 2 keeps this prompt apart from the id 1 play reminder.
                notificationManager1.notify(2, mBuilder2.build());
                break;
        }

    }
}
