/*
 * Holds one application Context in a lazily created singleton; the first init call wins, later
 * calls are ignored, and getContext needs init to have run.
 */
package com.youku.base.util;

import android.content.Context;

public class AppContext {

	private static final String TAG = "AppContext";
	private Context _sContext;
	private static AppContext _sInstance;
	
	public static synchronized void init(Context context){
		if(_sInstance == null){
			_sInstance = new AppContext();
			_sInstance._sContext = context;
		}
	}
	
	public static AppContext getInstance(){
		return _sInstance;
	}
	
	public static Context getContext(){
		return _sInstance._sContext;
	}
}
