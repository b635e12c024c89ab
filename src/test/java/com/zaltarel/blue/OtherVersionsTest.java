/*
 * Robolectric tests for screens that no other screen starts, so each test launches its screen
 * directly through the inherited start helper. screensOpen checks that three screens show their
 * window and that the agreement screen has its web view. The remaining tests each check one
 * behaviour of one screen: the edge swipe that finishes a screen, the nickname filled in from an
 * extra, the toast test's dialog and toast, and the pager test's pages. Only the drag helper is
 * shared, and it builds its touch events from a single start time.
 */
package com.zaltarel.blue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Screens of other versions that nothing starts: each opens from its own start. */
public class OtherVersionsTest extends BaseTest {

    @Test
    public void screensOpen() {
        // These three are only checked for a shown decor view; the agreement screen below is
        // checked for its web view instead.
        Class<?>[] screens = {TestActivity.class, ActivitySample.class, ActivityExchangeRecord.class};
        for (Class<?> c : screens) {
            @SuppressWarnings("unchecked")
            Activity a = start((Class<Activity>) c, null);
            assertTrue(c.getSimpleName(), a.getWindow().getDecorView().isShown());
        }
        assertNotNull(start(ActivityUserAgreeMent.class, null).findViewById(R.id.useragreement_webview));
    }

    /** BaseActivity's swipe back: a drag from the left edge past a third of the width closes the screen. */
    @Test
    public void swipeFromTheLeftEdgeClosesTheScreen() {
        ActivitySample a = start(ActivitySample.class, null);
        View decor = a.getWindow().getDecorView();
        float w = decor.getWidth();
        // This drag starts in the middle of the view and runs almost to the right edge. For a
        // width of 1080 it goes from 540 to 1079. That is farther than a third of the width, but
        // the drag does not start at the left edge, so the screen must stay open.
        drag(decor, w / 2, w / 2 + w / 2 - 1);
        assertFalse(a.isFinishing());
        // This drag starts two pixels from the left edge and moves w/2 - 2. For a width of 1080
        // that is 538, which is more than a third (360), so the screen finishes.
        drag(decor, 2, w / 2);
        assertTrue(a.isFinishing());
    }

    /**
     * Sends down, a move to the midpoint, a move to the end point, then up. All four events are at
     * y 200, 50 ms apart, and share the down time t, so the view reads them as one gesture.
     */
    private static void drag(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, to, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, to, 200, 0));
    }

    @Test
    public void thirdLoginFillsTheNickname() {
        // The nickname passed as an intent extra must appear in the nickname field.
        ActivityThirdLogin a = start(ActivityThirdLogin.class, new Intent().putExtra("nickname", "小蓝"));
        assertEquals("小蓝", ((EditText) a.findViewById(R.id.et_nick)).getText().toString());
    }

    @Test
    public void toastTestShowsEachPopup() {
        ToastTestActivity a = start(ToastTestActivity.class, null);
        a.findViewById(R.id.btn_tk).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        a.findViewById(R.id.btn_toast).performClick();
        assertTrue(ShadowToast.shownToastCount() > 0);
    }

    @Test
    public void pagerTestHasAPagePerFragment() {
        ActivityPagerTest a = start(ActivityPagerTest.class, null);
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        // Six pages, and the last one (index 5) is titled "N/A".
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("N/A", pager.getAdapter().getPageTitle(5));
    }

    /** Another screen replaces the pager fragment, then back: its new pager shows its pages again. */
    @Test
    public void pagerTestShowsItsPagesAfterBack() {
        ActivityPagerTest a = start(ActivityPagerTest.class, null);
        FragmentManager fm = a.getSupportFragmentManager();
        // Replacing the pager fragment with a blank one on the back stack and popping it at once
        // makes the pager fragment build its view again. The child count then shows whether the
        // new pager got its pages.
        fm.beginTransaction().replace(R.id.fragment_container, new Fragment()).addToBackStack(null).commit();
        fm.executePendingTransactions();
        fm.popBackStackImmediate();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        assertTrue(pager.getChildCount() > 0);
    }
}
