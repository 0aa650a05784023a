/*
 * Checks whether a delay, 2000 by default, has been reached by adding a caller-supplied step to a
 * stored tag, as long as an active flag is set.
 */
package com.youku.base.util;

public class Timer {

    private long delay;

    private long currentTag;

    private boolean isActive = true;

    private long lastReadTime;

    public Timer(long delay) {
        this.lastReadTime = System.currentTimeMillis();
        this.delay = delay;
    }

    public Timer() {
        this(2000);
    }

    /**
     * This only compares and never advances currentTag. For example, with delay 2000 and tag 500,
     * a step of 1500 gives true and 1499 gives false; an inactive timer always gives false.
     */
    public boolean action(long step) {
        if (isActive && this.currentTag + step >= this.delay) {
            return true;
        } else {
            return false;
        }
    }

    public void refresh() {
        this.currentTag = 0;
    }

    public boolean isActive() {
        return isActive;
    }

    public void start() {
        isActive = true;
    }

    public void stop() {
        isActive = false;
    }

    /**
     * Unlike start and stop, this also resets the tag to 0, as setDelay does.
     */
    public void setActive(boolean active) {
        isActive = active;
        refresh();
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
        refresh();
    }

    public long getCurrentTag() {
        return currentTag;
    }

    public void setCurrentTag(long currentTag) {
        this.currentTag = currentTag;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }
}
