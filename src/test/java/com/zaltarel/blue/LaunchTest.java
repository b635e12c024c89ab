/*
 * Drives the app's launch path under Robolectric: the splash's four-page intro on a first run, its
 * timed hand-off on a later run, the lock-code gate between splash and main screen, the main
 * screen's tabs and back-key exit, and the client upgrade check. Each test builds or starts
 * activities and advances the main looper's clock so delayed work fires. It then reads the next
 * started intent, the shown dialogs or the backend's recorded requests to see where control went.
 * The second splash in startsTheApp runs after the first has gone through the intro, and it
 * expects only the timed path.
 */
package com.zaltarel.blue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.zaltarel.blue.framework.AppUtils;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BottomTabBar;
import com.zaltarel.blue.framework.PreferenceApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch and shell: splash, intro, lock screen, the main screen's tabs, the upgrade check. */
public class LaunchTest extends BaseTest {

    /**
     * The README's start: first launch (four intro pages, the indicator following the page, the last one's
     * button to the main screen), then a later one (the splash waits 3 s, then the main screen).
     */
    @Test
    public void startsTheApp() throws Exception {
        // Every screenshot path below is under target, so the directory must exist before the
        // first save.
        new File("target").mkdirs();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        ViewPager pager = splash.findViewById(R.id.viewpager);
        // Four intro pages, and the dots array pairs page i with its radio button, so showing page
        // i must check dots[i].
        assertEquals(4, pager.getAdapter().getCount());
        int[] dots = {R.id.rb_0, R.id.rb_1, R.id.rb_2, R.id.rb_3};
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i);
            // the page and its dot finish drawing before the picture
            settle(splash);
            save(splash, "target/start-intro" + (i + 1) + ".png");
            assertEquals(dots[i], ((RadioGroup) splash.findViewById(R.id.indicator_container)).getCheckedRadioButtonId());
        }
        // The second page's title is read through the adapter's fragment, and its start button
        // must not be shown, since leaving the intro is done from the last page.
        SplashFragment second = (SplashFragment) ((ActivitySplash.Adapter) pager.getAdapter()).getItem(1);
        assertEquals("分享你的生活", ((TextView) second.getView().findViewById(R.id.tv_title)).getText().toString());
        assertFalse(second.getView().findViewById(R.id.btn_start).isShown());
        // Leaving the intro finishes the splash, and the next started intent must target the main
        // screen, which main() checks before building it.
        clickStart(splash);
        assertTrue(splash.isFinishing());
        save(main(nextStarted()), "target/start.png");

        // A second launch, where nothing is clicked: the splash itself is expected to forward to
        // the main screen after a delay.
        ActivitySplash again = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        save(again, "target/start-splash.png");
        // After 2 seconds nothing has started yet, and one more second releases the main intent,
        // so the delay lies between 2 and 3 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        save(main(nextStarted()), "target/start-returning.png");
    }

    @Test
    public void lockedAppAsksForTheCodeBeforeMain() throws Exception {
        // the user sets the code 1234 in the lock setting
        ActivityLockSetting setting = start(ActivityLockSetting.class, null);
        // The same four digits are entered twice, as entry and confirmation, and that sets the
        // code and closes the setting screen.
        typeCode(setting, "1234");
        typeCode(setting, "1234");
        assertTrue(setting.isFinishing());

        // The app's own version code is stored under version_code before the splash is built, and
        // the splash then takes its timed path; after 3 s it must open the lock screen rather than
        // main.
        PreferenceApp.setParam("version_code", AppUtils.getAppVersionCode(Application.getInstance()));
        Activity splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = nextStarted();
        assertEquals(ActivityLock.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        ActivityLock lock = start(ActivityLock.class, next);
        // A wrong code starts nothing, shows the error hint and empties the first field, so the
        // next attempt types from the start. The right code then opens main and finishes the lock
        // screen.
        typeInOneGo(lock, "4321");
        assertNull(nextStarted());
        assertTrue(lock.findViewById(R.id.lock_error_hint).isShown());
        assertEquals("", ((EditText) lock.findViewById(R.id.lock_edt1)).getText().toString());
        typeInOneGo(lock, "1234");
        assertEquals(ActivityMain.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void startRegistersTheDeviceWithItsPushId() throws Exception {
        // The id comes from the push library and must appear verbatim in the body of the device
        // registration request recorded by the backend.
        String id = JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication());
        waitFor(() -> backend.requests.contains("POST /device {\"registration_id\":\"" + id + "\"}"));
    }

    @Test
    public void mainScreenTabsUserCheckAndBackTwice() throws Exception {
        ActivityMain main = start(ActivityMain.class, null);
        // Tab positions index the fragment list: tab4 selects position 4, holding FragmentTab3,
        // and the first tab's fragment is hidden, not removed.
        assertTrue(BottomTabBar.sInstance.mFragments.get(0) instanceof FragmentTab0);
        main.findViewById(R.id.tab4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, BottomTabBar.sInstance.mCurrentPosition);
        assertTrue(BottomTabBar.sInstance.mFragments.get(4) instanceof FragmentTab3);
        assertTrue(BottomTabBar.sInstance.mFragments.get(0).isHidden());
        main.findViewById(R.id.tab2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BottomTabBar.sInstance.mFragments.get(2) instanceof FragmentToy);

        // Only requests recorded after this count are searched, so an earlier user check cannot
        // satisfy the wait; the 5 s idle lets the delayed check fire.
        int before = backend.requests.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> requestsSince(before).contains("POST /user/check"));

        // The first back press must leave the activity running, and only the second one right
        // after it finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainScreenLeavesVolumeKeysToTheSystem() throws Exception {
        ActivityMain main = start(ActivityMain.class, null);
        // onKeyDown returning false for volume up leaves the key to the system.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void newerClientOffersTheUpgradeAndInstallsTheDownload() throws Exception {
        ((ObjectNode) backend.store.list("clients").get(0)).put("code", 17).put("version", "3.2");
        start(ActivityMain.class, null);
        Dialog d = waitFor(() -> upgradeDialog());
        assertEquals("V3.2版本详情：", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
        // Confirming starts an ACTION_VIEW intent for an Android package, and its file must hold
        // the full 64 KiB download.
        d.findViewById(R.id.tv_ok).performClick();
        Intent install = waitFor(() -> nextStarted());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(64 * 1024, new File(install.getData().getPath()).length());
    }

    @Test
    public void sameClientVersionOffersNoUpgrade() throws Exception {
        start(ActivityMain.class, null);
        // The client request is awaited and the looper drained, so its reply has been handled
        // before the test asserts that no dialog appeared.
        waitFor(() -> backend.requests.toString().contains("GET /client"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(upgradeDialog());
    }

    /**
     * The upgrade dialog is told apart from other shown dialogs by its tv_detail view; null means
     * none is showing.
     */
    private Dialog upgradeDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.tv_detail) != null) return d;
        return null;
    }

    /** Types the code key by key into the field that has the focus, as the keyboard does. */
    private static void typeInOneGo(Activity a, String code) {
        // Each character goes to whichever of the four fields has focus at that moment, so the
        // screen must move focus after each digit. Draining the looper between keys lets that move
        // happen before the next key.
        int[] ids = {R.id.lock_edt1, R.id.lock_edt2, R.id.lock_edt3, R.id.lock_edt4};
        for (char c : code.toCharArray()) {
            for (int id : ids) {
                EditText e = a.findViewById(id);
                if (e.isFocused()) { e.append(String.valueOf(c)); break; }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The start button used is the last page's, so the pager moves there and idles before the
     * click.
     */
    private void clickStart(ActivitySplash splash) {
        ViewPager pager = splash.findViewById(R.id.viewpager);
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        SplashFragment last = (SplashFragment) ((ActivitySplash.Adapter) pager.getAdapter()).getItem(3);
        last.getView().findViewById(R.id.btn_start).performClick();
    }

    /**
     * The intent must target the main screen, which is then built from it. The helper waits for
     * the client request, then idles 500 ms more so the reply is handled before a screenshot.
     */
    private ActivityMain main(Intent intent) throws Exception {
        assertEquals(ActivityMain.class.getName(), intent.getComponent().getClassName());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
        waitFor(() -> backend.requests.toString().contains("GET /client"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return main;
    }

    /**
     * The absolute path is printed so the picture can be found after the run.
     */
    private void save(Activity a, String path) throws Exception {
        screenshot(a, path);
        System.out.println("screenshot: " + new File(path).getAbsolutePath());
    }
}
