package com.sk.sms.customcomponents;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.ViewPager;

import java.util.Timer;
import java.util.TimerTask;

public class AdvertiseBannerScroller {

    private Timer timer;
    private Activity context;
    private int page = 0;
    private int seconds = 5;
    private ViewPager pager;
    private Handler mHandler;
    Runnable mRunnable;
    private int childCount = 0;

    public AdvertiseBannerScroller(Activity context) {

        this.context = context;
    }

    /**
     * Cycles pages 0 to childCount-1, one every 3 seconds, on a Handler bound to the calling
     * thread. Nothing is scheduled for one page or fewer. A new start ends the earlier loop, and
     * the loop ends once the activity is finishing.
     */
    public void startTimer(final ViewPager pager, final int childCount) {

        this.pager = pager;
        page = 0;
        this.childCount = childCount;

        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        mHandler = new Handler();
        if (childCount > 1) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if (context.isFinishing()) {
                        return;
                    }
                    // Re-posts itself before moving the pager, so the cycle keeps going.
                    mHandler.postDelayed(mRunnable, 3000);
                    // Wraps around, e.g. childCount 3 shows 0, 1, 2, 0, and so on.
                    if (page == childCount) {
                        page = 0;
                    }

                    pager.setCurrentItem(page, true);
                    page = page + 1;

                }
            };
            mHandler.post(mRunnable);
        }

    }

    class RemindTask extends TimerTask {

        @Override
        public void run() {

            //As the TimerTask run on a seprate thread from UI thread we have
            //to call runOnUiThread to do work on UI thread.
            context.runOnUiThread(new Runnable() {
                public void run() {

                    if (page == childCount) {
                        page = 0;
                    }

                    pager.setCurrentItem(page++, true);
                }
            });
        }
    }
}
