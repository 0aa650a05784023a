/*
 * ListView that hands each event reaching onInterceptTouchEvent to an optional listener, then
 * decides interception as a plain ListView would.
 */
package com.youku.tv.assistant.ui.viewsupport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class InterceptListView extends ListView {
    private OnInterceptTouchListener mOnInterceptTouchListener;

    public InterceptListView(Context context) {
        super(context);
    }

    public InterceptListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(mOnInterceptTouchListener!=null){
            // The listener only observes: it returns nothing, so the result always comes from
            // super.
            mOnInterceptTouchListener.onInterceptTouch(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Holds one listener; a later call replaces it, and null disables the callback.
     */
    public void setOnInterceptTouchEvent(OnInterceptTouchListener listener){
        mOnInterceptTouchListener = listener;
    }

    /**
     * 可以监听onInterceptTouchEvent中的事件
     */
    public interface OnInterceptTouchListener{
        void onInterceptTouch(MotionEvent ev);
    }
}
