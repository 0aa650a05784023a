/*
 * Hides the soft keyboard for the window holding the given view, using its window token and no
 * flags, and returns quietly if no input method service is available.
 */
package com.youku.tv.assistant.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodHelper {

    public static void hideKeyboard(View view) {
        final Context con = view.getContext();
        InputMethodManager im = (InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im == null || view == null) {
            return;
        }
        im.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
