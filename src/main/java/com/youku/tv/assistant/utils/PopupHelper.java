/*
 * Builds wrap-content PopupWindows that close on a touch outside them, and places one centered
 * above an anchor view. Both createPopupWindow overloads configure the window the same way; the
 * second uses ActionPopupWindow so a listener hears each dismissal. showAboveAnchor measures the
 * content and computes window coordinates from the anchor's position.
 */
package com.youku.tv.assistant.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class PopupHelper {

    /**
     * Calls the listener after the normal dismiss, whatever caused it; a null listener is skipped.
     */
    public static class ActionPopupWindow extends PopupWindow {

        private DismissListener listener;

        public ActionPopupWindow(Context context) {

        }

        public ActionPopupWindow(Context context, DismissListener listener) {
            this.listener = listener;
        }

        @Override
        public void dismiss() {
            super.dismiss();
            if (listener != null) {
                listener.onDismiss();
            }
        }

        public static interface DismissListener {
            void onDismiss();
        }
    }

    /**
     * 创建一个PopupWindow，点击其外部区域时会dismiss
     */
    public static PopupWindow createPopupWindow(Context context, View view) {
        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setContentView(view);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;
                int what = event.getAction();
                // ACTION_OUTSIDE arrives only because the window is touchable and
                // outside-touchable; it is consumed after dismissing, and other events pass on.
                if (what == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    ret = true;
                }
                return ret;
            }
        });
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        // Not focusable, so the window beneath keeps focus and key input.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        // On older Android versions PopupWindow handles outside touches only when it has a
        // background drawable.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        return popupWindow;
    }

    public static PopupWindow createPopupWindow(Context context, View view, ActionPopupWindow.DismissListener dismissListener) {
        PopupWindow popupWindow = new ActionPopupWindow(context, dismissListener);
        popupWindow.setContentView(view);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;
                int what = event.getAction();
                if (what == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    ret = true;
                }
                return ret;
            }
        });
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        return popupWindow;
    }

    public static void showAboveAnchor(PopupWindow popupWindow, View contentView, View anchor, int offSetX, int offSetY) {
        int location[] = new int[2];
        anchor.getLocationInWindow(location);
        int measuredWidth = anchor.getWidth();
        int measuredHeight = anchor.getHeight();
        Rect anchorRect = new Rect(location[0], location[1], location[0]
                + measuredWidth, location[1] + measuredHeight);
        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int contentWidth = contentView.getMeasuredWidth();
        int contentHeight = contentView.getMeasuredHeight();
        // x centers the content on the anchor, y puts its bottom edge on the anchor's top; e.g.
        // anchor at (100, 500), 200 wide, content 120x60, zero offsets: x = 100 + 40 = 140, y =
        // 440.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                location[0] + (measuredWidth - contentWidth) / 2 + offSetX,
                anchorRect.top - contentHeight + offSetY);
    }

}
