/*
 * Application entry point that wires process-wide services in onCreate. It installs a crash
 * handler first, then sets up the app and base-library contexts, then registers two broadcast
 * receivers on the application, where they stay for the process lifetime.
 */
package com.youku.tv.assistant.application;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.youku.tv.assistant.core.crash.CrashHandler;
import com.youku.tv.assistant.receivers.NetWorkChangeReceiver;
import com.youku.tv.assistant.receivers.QuickControlBroadcastReceiver;

public class TVAssistantApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler.install();
		// Builds the AppContext2 singleton on the thread running onCreate, which is the thread
		// CoreContext's mainHandler binds to.
		AppContext2.init(this);
		// The base library's context, which its LogManager reads on every call.
		com.youku.base.util.AppContext.init(this);
		registerQuickControlReceiver();
		registerReceiver(new NetWorkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	private void registerQuickControlReceiver() {
		// One receiver handles screen on and off, the three playback actions and ACTION_START_APP;
		// senders must use exactly these action strings.
		BroadcastReceiver receiver = new QuickControlBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		
		intentFilter.addAction("ACTION_PLAY_NEXT");
		intentFilter.addAction("ACTION_PLAY_PRE");
		intentFilter.addAction("ACTION_PLAY_PLAY_OR_PAUSE");
		
		intentFilter.addAction("ACTION_START_APP");
		
		registerReceiver(receiver, intentFilter);
	}
}
