/*
 * Base for upgrade notifications that are Notification objects themselves. The constructor stores
 * the context, id and model, then calls the subclass's create() to fill in the icon, text, views
 * and intent. show() and cancel() then post or remove the notification under the stored id.
 */
package com.youku.tv.assistant.ui.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.youku.tv.assistant.common.logger.FileLogger;
import com.youku.tv.assistant.models.BaseModel;

public abstract class SubNotification extends Notification{
	protected String TAG;
	protected Context context;
	protected BaseModel baseModel;
	private int notificationId;
	NotificationManager notificationManager;
	
    public SubNotification(Context context,int notificationId,BaseModel info){
    	super();
    	this.context = context;
    	this.notificationId = notificationId;
    	// Uses the runtime subclass name, so logs read as, for example, DownloadingNotification.
    	this.TAG = SubNotification.this.getClass().getSimpleName();
    	this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
    	this.baseModel = info;
    	// Called last so that context, baseModel and notificationManager are already set when
    	// create() runs. Subclass field initializers have not run yet at this point.
    	this.create();
    }
    public void show(){
    	FileLogger.debug(TAG, "show");
    	notificationManager.notify(notificationId, this);
    }
    
    public void cancel(){
    	FileLogger.debug(TAG, "cancel");
    	notificationManager.cancel(notificationId);
    }
    
    /**
     * Cancels every notification of the app, not only this one.
     */
    public void cancelALL(){
    	FileLogger.debug(TAG, "cancelALL");
    	notificationManager.cancelAll();
    }
	
    public abstract void create();

}
