/*
 * Builds the notification shown when an upgrade package download fails. The panel shows only a
 * title, with the upgrade version put in front of it when one is known. SubNotification's
 * constructor calls create(), so every field is filled before show() posts it.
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

public class DownloadErrNotification extends SubNotification {
	private RemoteViews remoteViews;

	public DownloadErrNotification(Context context, int notificationId,BaseModel info) {
		super(context, notificationId,info);
	}

	/**
	 * Inflates the task layout once and reuses it. The field has no initializer, so the value set
	 * during the superclass constructor's create() call survives.
	 */
	private RemoteViews getRemoteViews() {
		if (remoteViews == null) {
			remoteViews = new RemoteViews(context.getPackageName(),R.layout.notification_task_layout);
		}
		return remoteViews;
	}

	@Override
	public void create()  {
		String text = null;
		AppUpgradeInfo inf = (AppUpgradeInfo) baseModel;
		if(inf != null && inf.getData() != null) {
			text = inf.getData().getVersion();
		}		
		String title = context.getString(R.string.upgrade_apk_error);
		// Example: version "2.3" becomes "V2.3" and is put in front of the error string; "v2.3"
		// already contains a V after upper-casing and is left as is.
		if(!TextUtils.isEmpty(text)){
			if(!text.toUpperCase().contains("V")){
				text = "V"+text;
			}
			title = text + title;
		}
		RemoteViews remoteViews = getRemoteViews();
		remoteViews.setTextViewText(R.id.task_notification_title, title);
		remoteViews.setTextViewText(R.id.task_notification_content, tickerText);
		remoteViews.setViewVisibility(R.id.task_progress_area, View.GONE);
		// The content row and the progress area are both hidden, so only the title line is
		// visible.
		remoteViews.setViewVisibility(R.id.task_notification_content, View.GONE);
		Intent intent = new Intent();
		PendingIntent pendingIntent = PendingIntent.getActivity(context,(int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		this.icon = R.drawable.ic_launcher;
		this.flags = Notification.FLAG_AUTO_CANCEL;
		this.when = System.currentTimeMillis();		
		this.tickerText = title;
		this.contentView = remoteViews;
		this.contentIntent = pendingIntent;
	}
}
