/*
 * A callback receiving an integer event code together with the task it concerns.
 */
package com.youku.base.Listener;

import com.youku.base.Task;

public interface ITaskEventListener {
	void notifyEvent(int eventCode, Task task);
}
