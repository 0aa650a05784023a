package com.youku.multiscreen.mobile.gesture;

import android.app.Activity;

/**
 * The base of the library's own screens (the gesture remote and its help page).
 */
public class BaseActivity extends Activity {
}
