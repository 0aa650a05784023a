/*
 * Base for the app context. It wraps the application Context and owns a BroadcastManager, a
 * handler on the constructing thread, and a started HandlerThread named CoreThread with its own
 * handler. The constructor ends by calling onInit, so subclass setup runs before the subclass
 * constructor body, and it can already post to coreHandler.
 */
package com.youku.tv.assistant.common;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.HandlerThread;

import com.youku.tv.assistant.core.broadcast.BroadcastManager;

public abstract class CoreContext extends ContextWrapper {

  protected Context appContext = null;
  private BroadcastManager broadcastManager = null;

  public HandlerThread coreThread = null;
  public Handler coreHandler = null;
  public Handler mainHandler = null;

  public CoreContext(Context appContext) {
    super(appContext);
    broadcastManager = new BroadcastManager(appContext);

    this.appContext = appContext;

    // Binds to the looper of the thread that calls this constructor, so that thread must have a
    // looper.
    this.mainHandler = new Handler();

    coreThread = new HandlerThread("CoreThread");
    coreThread.start();
    // HandlerThread.getLooper returns null until the thread is alive, which is why start comes
    // first.
    coreHandler = new Handler(coreThread.getLooper());

    onInit();
  }

  public BroadcastManager getBroadcastManager() {
    return broadcastManager;
  }

  protected abstract void onInit();
}
