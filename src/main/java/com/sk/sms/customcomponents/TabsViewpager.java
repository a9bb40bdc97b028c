/*
 * Makes a ViewPager's touch handling depend on one flag: while paging is disabled it neither
 * intercepts nor consumes touches, so swipes cannot change pages, while code can still change the
 * page.
 */
package com.sk.sms.customcomponents;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off, so the tab stays put once a distributor is picked.
 */
public class TabsViewpager extends ViewPager {

    private boolean isPagingEnabled = true;

    public TabsViewpager(Context context) {
        super(context);
    }

    public TabsViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With paging off the super call is skipped and false is returned, leaving the touch to
        // other views.
        return isPagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isPagingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setPagingEnabled(boolean isPagingEnabled) {
        this.isPagingEnabled = isPagingEnabled;
    }
}
