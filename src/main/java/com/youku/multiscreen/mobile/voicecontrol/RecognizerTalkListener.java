package com.youku.multiscreen.mobile.voicecontrol;

import cn.yunzhisheng.vui.recognizer.IRecognizerTalkListener;

/**
 * The screens' listener of the speech recogniser: each one overrides what it needs.
 */
public abstract class RecognizerTalkListener implements IRecognizerTalkListener {
}
