/*
 * Builds the ongoing-download notification for an app upgrade: a title with the version in front,
 * plus a progress bar out of 100 and a percentage label. create() runs once from the superclass
 * constructor, when progress is 0. Later, setProgress() edits the same RemoteViews, and the caller
 * must call show() again to repost it.
 */
package com.youku.tv.assistant.ui.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.models.AppUpgradeInfo;
import com.youku.tv.assistant.models.BaseModel;

public class DownloadingNotification extends SubNotification {
	private RemoteViews remoteViews;

	public DownloadingNotification(Context context, int notificationId,BaseModel info) {
		super(context, notificationId, info);
	}
	
	/**
	 * Progress out of 100. It is still 0 when create() runs from the superclass constructor.
	 */
	private int mProgress;
	private RemoteViews getRemoteViews() {
		if (remoteViews == null) {
			remoteViews = new RemoteViews(context.getPackageName(),R.layout.notification_task_layout);
		}
		return remoteViews;
	}

	@Override
	public void create() {
		//为了将版本号放入到通知栏中
		String text = null;
		AppUpgradeInfo inf = (AppUpgradeInfo) baseModel;
		if(inf != null && inf.getData() != null) {
			text = inf.getData().getVersion();
		}		
		String title = context.getString(R.string.upgrade_apk_downloading);
		if(!TextUtils.isEmpty(text)){
			if(!text.toUpperCase().contains("V")){
				text = "V"+text;
			}
			title = text + title;
		}
		
		RemoteViews remoteViews = getRemoteViews();
		remoteViews.setTextViewText(R.id.task_notification_title, title);
		remoteViews.setTextViewText(R.id.task_notification_content, title);
		// The progress area is shown and the content row hidden, so the title appears only once
		// even though the content text is also set to it.
		remoteViews.setViewVisibility(R.id.task_progress_area, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.task_notification_content, View.GONE);
		
		// The maximum is fixed at 100, so mProgress acts as a percentage; for example, 42 fills
		// the bar to 42% and the label reads "42%".
		remoteViews.setProgressBar(R.id.task_progressBar, 100, mProgress, false);
		remoteViews.setTextViewText(R.id.task_size_text, String.valueOf(mProgress) + "%");
		
		Intent intent = new Intent();
		PendingIntent pendingIntent = PendingIntent.getActivity(context,(int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		this.icon = R.drawable.ic_launcher;
		this.flags = Notification.FLAG_AUTO_CANCEL;
		this.when = System.currentTimeMillis();
		this.contentView = remoteViews;
		this.contentIntent = pendingIntent;
		this.tickerText = title;
	}
	
	/**
	 * Relies on remoteViews having been created by create() during construction. It only edits the
	 * views, so nothing changes on screen until show() posts the notification again.
	 */
	public void setProgress(int progress){
		this.mProgress = progress;
		remoteViews.setTextViewText(R.id.task_size_text, String.valueOf(mProgress) + "%");
		remoteViews.setProgressBar(R.id.task_progressBar, 100,mProgress, false);
	}
}
