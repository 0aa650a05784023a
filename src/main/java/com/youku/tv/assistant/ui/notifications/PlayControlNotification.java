/*
 * Keeps one ongoing media-control notification, id 2001, for the video playing on the connected
 * device. The constructor builds a small view and, on API 16 and up, an expanded view; each has
 * buttons that send broadcasts. show() reads the video title from VirtualControllerManager and the
 * device name from DeviceConnectionManager, fills both views, sets the play/pause icon and posts
 * the notification. The poster loads asynchronously, and a main-thread handler reposts the
 * notification once a bitmap arrives. cancel2() removes this notification, while cancelAll2()
 * clears every notification of the app.
 */
package com.youku.tv.assistant.ui.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.baseproject.utils.Profile;
import com.baseproject.volley.VolleyError;
import com.baseproject.volley.toolbox.ImageLoader;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.common.logger.FileLogger;
import com.youku.tv.assistant.manager.DeviceConnectionManager;
import com.youku.tv.assistant.manager.VirtualControllerManager;
import com.youku.tv.assistant.ui.deviceconnection.TargetDevice;

public class PlayControlNotification {
    private Context context;
    private NotificationCompat.Builder notificationBuilder;
    private Notification notification;
    private String ticker;
    /**
     * Bound to the main looper, so the repost triggered from the image callback runs on the main
     * thread. The message content is ignored; it always reposts the shared notification under id
     * 2001.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            // post to main thread
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(2001, notification);
        }
        
    };

    /**
     * Takes the context from AppContext2.getInstance(). init() must run here because every other
     * method dereferences notification and its contentView.
     */
    public PlayControlNotification() {
        super();
        context = AppContext2.getInstance();
        init();

    }

    /**
     * Every button uses request code 1. The PendingIntents stay distinct because their actions
     * differ, and FLAG_UPDATE_CURRENT lets a repeated action reuse the same one.
     */
    private void bindClickAction(int resId, String action) {
        Intent newIntent = new Intent(action);
        PendingIntent p = PendingIntent.getBroadcast(context, 1, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentView.setOnClickPendingIntent(resId, p);
    }

    /**
     * An empty title or device name leaves the previous text in place. The poster request is
     * asynchronous: a bitmap is set on both views and then reposted through handler. An error only
     * swaps in the default poster without reposting, so that change appears on the next notify.
     */
    private void updateContent(String videoTitle, String deviceName, String imageUrl) {
        if (!TextUtils.isEmpty(videoTitle)) {
            notification.contentView.setTextViewText(R.id.notification_video_title, videoTitle);
            if (null != notification.bigContentView) {
                notification.bigContentView.setTextViewText(R.id.notification_video_title_expand, videoTitle);
            }
        }

        if (!TextUtils.isEmpty(deviceName)) {
            notification.contentView.setTextViewText(R.id.notification_connection, deviceName);
            if (null != notification.bigContentView) {
                notification.bigContentView.setTextViewText(R.id.notification_connection_expand, deviceName);
            }
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            Profile.getImageLoader().get(imageUrl, new ImageLoader.ImageListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    notification.contentView.setImageViewResource(R.id.notification_video_image,
                            R.drawable.poster_default);
                    if (null != notification.bigContentView) {
                        notification.bigContentView.setImageViewResource(R.id.notification_video_image_expand,
                                R.drawable.poster_default);;
                    }
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Calls that arrive without a bitmap are ignored and the placeholder poster
                    // stays.
                    if (response != null && response.getBitmap() != null) {
                        Bitmap b = response.getBitmap();
                        FileLogger.debug("PlayControlNotification", "onResponse b " + b);
                        notification.contentView.setImageViewBitmap(R.id.notification_video_image, b);
                        if (null != notification.bigContentView) {
                            notification.bigContentView.setImageViewBitmap(R.id.notification_video_image_expand, b);
                        }
                        handler.obtainMessage(0).sendToTarget();
                    }
                }
            });
        }

    }

    /**
     * Does nothing below API 16, where there is no expanded view.
     */
    private void bindBigClickAction(int resId, String action) {
        if (null != notification.bigContentView) {
            Intent newIntent = new Intent(action);
            PendingIntent p = PendingIntent.getBroadcast(context, 1, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.bigContentView.setOnClickPendingIntent(resId, p);
        }

    }

    /**
     * Builds the base notification as ongoing and not auto-cancelled, so a tap does not dismiss
     * it. Tapping the body broadcasts ACTION_START_APP.
     */
    private void init() {
        notificationBuilder = new NotificationCompat.Builder(context);
        Intent intent = new Intent("ACTION_START_APP");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setTicker(ticker);
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notification = notificationBuilder.getNotification();

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_play_contorl_small);
        // The custom view replaces the builder's layout. It starts with the default poster until
        // an image arrives.
        notification.contentView = contentView;
        notification.contentView.setImageViewResource(R.id.notification_video_image, R.drawable.poster_default);
        bindClickAction(R.id.notification_play_control_next, "ACTION_PLAY_NEXT");
        bindClickAction(R.id.notification_play_control_play, "ACTION_PLAY_PLAY_OR_PAUSE");
        // The bigContentView and priority fields exist only from API 16, hence the guard. The
        // expanded view also gets a previous button.
        if (Build.VERSION.SDK_INT >= 16) {
            RemoteViews expandView = new RemoteViews(context.getPackageName(), R.layout.notification_play_contorl_expanded);
            notification.bigContentView = expandView;
            notification.priority = Notification.PRIORITY_MAX;
            notification.bigContentView.setImageViewResource(R.id.notification_video_image_expand,
                    R.drawable.poster_default);
            bindBigClickAction(R.id.notification_play_control_next_expand, "ACTION_PLAY_NEXT");
            bindBigClickAction(R.id.notification_play_control_play_expand, "ACTION_PLAY_PLAY_OR_PAUSE");
            bindBigClickAction(R.id.notification_play_control_pre_expand, "ACTION_PLAY_PRE");

        }

    }

    public void show() {

        String videoTitle = null;
        String deviceName = null;
        String imageUrl = null;
        FileLogger.debug("PlayControlNotification", "show ");
        VirtualControllerManager.PlayInfo playInfo = VirtualControllerManager.getInstance().getPlayInfo();
        if (null != playInfo) {
            videoTitle = playInfo.videoTitle;
        }

        TargetDevice targetDevice = DeviceConnectionManager.getInstance().getConnectedDevice();
        if (null != targetDevice) {
            deviceName = targetDevice.getDisplayName();
        }

        // Without both a title and a connected device name nothing is posted, and any notification
        // already shown keeps its old content.
        if (TextUtils.isEmpty(videoTitle) || TextUtils.isEmpty(deviceName)) {
            FileLogger.error("PlayControlNotification", "show device : " + deviceName
                    + " , videoTitle : " + videoTitle);
            return;
        }

        if (playInfo != null && playInfo.playInfoBean != null) {
            imageUrl = playInfo.playInfoBean.show_thumburl;

        }
        FileLogger.debug("PlayControlNotification", "show " + "device : " + deviceName + ", videoTitle : "
                + videoTitle + " , imageUrl : " + imageUrl);
        updateContent(videoTitle, deviceName, imageUrl);
        updatePlayPauseIcon();

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted here on the calling thread; the image callback may repost later with the poster.
        notificationManager.notify(2001, notification);
    }

    /**
     * Shows the pause image while playing and the play image otherwise, on both views. It only
     * edits the views, so show() or another notify is needed for the change to appear.
     */
    public void updatePlayPauseIcon() {
        if (VirtualControllerManager.getInstance().isPlaying()) {
            notification.contentView.setImageViewResource(R.id.notification_play_control_play,
                    R.drawable.button_virtual_controller_pause);
            if (null != notification.bigContentView) {
                notification.bigContentView.setImageViewResource(R.id.notification_play_control_play_expand,
                        R.drawable.button_virtual_controller_pause);;
            }
        } else {
            notification.contentView.setImageViewResource(R.id.notification_play_control_play,
                    R.drawable.button_virtual_controller_play);
            if (null != notification.bigContentView) {
                notification.bigContentView.setImageViewResource(R.id.notification_play_control_play_expand,
                        R.drawable.button_virtual_controller_play);;
            }
        }

    }

    /**
     * Does nothing if context is null; otherwise it removes only the notification with id 2001.
     */
    public void cancel2() {
        if (null != context) {
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(2001);
        }
    }

    /**
     * Clears every notification the app has posted, including the upgrade ones, not just the play
     * control.
     */
    public void cancelAll2() {
        if (null != context) {
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();
        }

    }

}
