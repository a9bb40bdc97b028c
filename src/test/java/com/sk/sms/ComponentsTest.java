/*
 * Checks two custom components on a bare Activity. One check covers the TabsViewpager switch that
 * turns paging off. The other covers how RequestPermissionHandler routes permission results to its
 * listener. The listener writes into the shared outcome field, which each check reads back after a
 * call.
 */
package com.sk.sms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;

import com.sk.sms.customcomponents.TabsViewpager;
import com.sk.sms.handler.RequestPermissionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    @Test
    public void tabsViewpagerWithPagingOffIgnoresSwipe() {
        // A plain Activity is enough to give the pager a context; no app screen is needed.
        TabsViewpager pager = new TabsViewpager(Robolectric.buildActivity(Activity.class).setup().get());
        // One ACTION_DOWN at (100, 10) is reused for every call below.
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 100, 10, 0);
        // The two-page adapter gives the pager pages to move between, so that a touch can be taken
        // as the start of a swipe.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return true;
            }
        });
        // With paging on, the pager consumes the down event.
        assertTrue(pager.onTouchEvent(down));
        pager.setPagingEnabled(false);
        // With paging off, both intercept and touch return false, so the pager neither takes
        // events from its children nor consumes its own.
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));
    }

    /**
     * Null until a listener callback runs; it then holds whichever callback ran last.
     */
    private String outcome;

    private RequestPermissionHandler.RequestPermissionListener listener() {
        return new RequestPermissionHandler.RequestPermissionListener() {
            @Override
            public void onSuccess() {
                outcome = "success";
            }

            @Override
            public void onFailed() {
                outcome = "failed";
            }
        };
    }

    @Test
    public void permissionHandlerReportsTheResultForItsRequestCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE};
        RequestPermissionHandler handler = new RequestPermissionHandler();
        handler.requestPermission(activity, permissions, 123, listener());
        // The handler passes the same permission array on to the activity's request.
        assertArrayEquals(permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Request code 7 does not match the 123 that was requested, so the listener is not called.
        handler.onRequestPermissionsResult(7, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(null, outcome);
        // A single denial among the results is enough to report failure.
        handler.onRequestPermissionsResult(123, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("failed", outcome);
        handler.onRequestPermissionsResult(123, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("success", outcome);

        // Reset, so the next assertion can only pass if the new handler calls onSuccess itself.
        outcome = null;
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        // All permissions are already granted, so success is reported at once, without any
        // onRequestPermissionsResult call.
        new RequestPermissionHandler().requestPermission(activity, permissions, 123, listener());
        assertTrue("success".equals(outcome));
    }
}
