/*
 * Action names, appended by name into statistics URLs by StatisManager2.
 */
package com.youku.tv.assistant.statis;

public enum ActionType {
    play, realPlay, click, crash
}
