/*
 * Holds process-wide app state: user info, playback settings, a shared database handle and the
 * network type, on top of CoreContext's handlers and broadcast manager. Construction runs onInit,
 * which loads settings and user info at once and posts the heavier setup to the core thread 200 ms
 * later. That deferred work ends by setting initialized and sending
 * ACTION_APP_INITIALIZE_COMPLETE. Code that needs the database, GUID or profile should wait for
 * that flag or broadcast.
 */
package com.youku.tv.assistant.application;

import android.content.Context;
import android.content.Intent;

import com.baseproject.db.DbUtils;
import com.baseproject.utils.Profile;
import com.youku.YKAnTracker.tool.CommonUnitil;
import com.youku.multiscreensdk.client.api.MultiScreenClientService;
import com.youku.multiscreensdk.common.config.Constants;
import com.youku.multiscreensdk.common.utils.log.LogManager;
import com.youku.tv.assistant.common.AppInfo2;
import com.youku.tv.assistant.common.CoreContext;
import com.youku.tv.assistant.common.NetworkUtil2;
import com.youku.tv.assistant.common.logger.FileLogger;
import com.youku.tv.assistant.models.UserInfo;
import com.youku.tv.assistant.services.AssistantService;
import com.youku.tv.assistant.setting.PlaybackSettings;

/**
 * Process-wide singleton, built once by init from the Application. getInstance returns null until
 * then.
 */
public class AppContext2 extends CoreContext {

  private static AppContext2 instance = null;

  public static DbUtils database = null;

  public static NetworkUtil2 networkState = new NetworkUtil2();

  public UserInfo userInfo;

  /**
   * Set true on the core thread only after all deferred setup has run; volatile so other threads
   * see the change without locking.
   */
  public volatile boolean initialized;

  public volatile PlaybackSettings settings;

  private AppContext2(Context appContext) {
    super(appContext);
  }

  public static AppContext2 getInstance() {
    return instance;
  }

  /**
   * Double-checked under the class lock so a second call from any thread keeps the first instance;
   * the Context passed on later calls is ignored.
   */
  protected static void init(Context appContext) {
    if (instance == null) synchronized (AppContext2.class) {
      if (instance == null) instance = new AppContext2(appContext);
    }
  }

  private void initProfile(Context context) {
    Profile.CacheConfig.setExternalCache(true);
    Profile.CacheConfig.setImageCacheFileNum(300);
    Profile.CacheConfig.setStringCacheFileNum(100);
    // 7 * 24 * 60 * 60 * 1000 is 604,800,000 ms, seven days, and still fits in an int.
    Profile.CacheConfig.setImageExpire(7 * 24 * 60 * 60 * 1000);
    Profile.initProfile("TVAssistantApplication", AppInfo2.getUserAgent(), context,
        "strCache", "imageCache", 5 * 1024 * 1024, 50 * 1024 * 1024);
  }

  private void initDatabase() {
    // database is static and checked for null, so it is opened once per process even if this runs
    // again.
    if (database == null) {
      database = DbUtils.create(this, "AssistantDB");
      database.configAllowTransaction(true);
      database.configDebug(true);
    }
  }

  private void startAssistantService() {
    startService(new Intent(this, AssistantService.class));
  }

  @Override
  protected void onInit() {
    // onInit runs inside CoreContext's constructor, before init has stored instance, so this code
    // must use its own fields rather than getInstance.
    settings = new PlaybackSettings(appContext, "common_setting");
    userInfo = settings.getUserInfo();
    FileLogger.configure("TV_Assistant", false);
    Constants.RELEASE = true;
    Constants.DEBUG = false;
    // Posted to coreHandler, so this block runs on the background CoreThread 200 ms later, not on
    // the thread that built the context.
    coreHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        AppInfo2.guid = CommonUnitil.getGUID(appContext);
        MultiScreenClientService.getInstance().init(appContext);
        MultiScreenClientService.getInstance().initThirdPartyAppInfo(null, null, null, null,
            "YOUR_APP_KEY");
        AppInfo2.loadPackageInfo(appContext);
        initProfile(appContext);
        initDatabase();
        LogManager.d("TVAssistantApplication", "AppContext INIT " + networkState);
        networkState.setType(NetworkUtil2.getNetworkType(appContext));
        startAssistantService();
        // initialized is set before the completion broadcast is sent, so anyone receiving it
        // already sees the flag as true.
        initialized = true;
        getBroadcastManager().send("ACTION_APP_INITIALIZE_COMPLETE", 1048576);
      }
    }, 200);
  }

  /**
   * Clears the in-memory user and the stored cookie and user info in settings. It reads instance
   * and settings, so init and onInit must already have run.
   */
  public void logout() {
    instance.userInfo = null;
    instance.settings.setUserCookie(null);
    instance.settings.setUserInfo(null);
  }
}
