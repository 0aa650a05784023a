/*
 * Builds the notification shown once the upgrade package has downloaded. Both the title and the
 * tip line get the version prefix. Tapping it starts AppUpgradeService with action code 2 and the
 * upgrade model as extras.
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
import com.youku.tv.assistant.services.AppUpgradeService;

public class DownloadFinishNotification extends SubNotification {
	private RemoteViews remoteViews;

	public DownloadFinishNotification(Context context, int notificationId,BaseModel info) {
		super(context, notificationId,info);
	}

	private RemoteViews getRemoteViews() {
		if (remoteViews == null) {
			remoteViews = new RemoteViews(context.getPackageName(),R.layout.notification_task_layout);
		}
		return remoteViews;
	}

	@Override
	public void create() {
		String text = null;
		// The cast assumes the model is an AppUpgradeInfo. A null model, or one without data,
		// skips the version prefix and the plain strings are used.
		AppUpgradeInfo inf = (AppUpgradeInfo) baseModel;
		if(inf != null && inf.getData() != null) {
			text = inf.getData().getVersion();
		}		
		String title = context.getString(R.string.upgrade_apk_downloaded);
		String tips = context.getString(R.string.upgrade_apk_setup_text);
		if(!TextUtils.isEmpty(text)){
			if(!text.toUpperCase().contains("V")){
				text = "V"+text;
			}
			title = text + title;
			// The same "V" rule applies to both strings, so version "1.5" yields "V1.5" in front
			// of each.
			tips = text + tips;
		}
		RemoteViews remoteViews = getRemoteViews();
		remoteViews.setTextViewText(R.id.task_notification_title, title);
		remoteViews.setTextViewText(R.id.task_notification_content, tips);
		remoteViews.setViewVisibility(R.id.task_progress_area, View.GONE);
		remoteViews.setViewVisibility(R.id.task_notification_content,View.VISIBLE);
		Intent intent = new Intent(context, AppUpgradeService.class);
		intent.putExtra("ACTION", 2);
		intent.putExtra("UPDATE_APP_INFO", this.baseModel);
		// The request code is the current time cut down to an int. Successive notifications
		// therefore get separate PendingIntents instead of overwriting each other's extras through
		// FLAG_UPDATE_CURRENT.
		PendingIntent pendingIntent = PendingIntent.getService(context,(int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		this.icon = R.drawable.ic_launcher;
		// FLAG_AUTO_CANCEL removes the notification when it is tapped.
		this.flags = Notification.FLAG_AUTO_CANCEL;
		this.when = System.currentTimeMillis();		
		this.tickerText = title;
		this.contentView = remoteViews;
		this.contentIntent = pendingIntent;
	}
}
