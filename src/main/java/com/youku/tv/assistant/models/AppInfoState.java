/*
 * Lifecycle states of an app entry; AppInfo stores them by name.
 */
package com.youku.tv.assistant.models;

public enum AppInfoState {
	INSTALL, DOWNLOADING, INSTALLING, INSTALLED, UNINSTALL, UNINSTALLING, UPDATE, UPDATE_DOWNLOADING, UPDATE_INSTALLING;
}
