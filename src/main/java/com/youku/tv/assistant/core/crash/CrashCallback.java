/*
 * Callback invoked with the failing thread and its uncaught throwable.
 */
package com.youku.tv.assistant.core.crash;

public interface CrashCallback {
    void onCrash(Thread thread, Throwable throwable);
}
