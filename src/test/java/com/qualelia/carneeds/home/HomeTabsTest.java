/*
 * Tests HomeActivity's tab host. Starting it runs one update check, the radio buttons switch the
 * current local activity, and a home_point broadcast shows or hides the red dot. The first back
 * press only shows a toast. current() reads the hosted tab, and back() sends a full key press.
 */
package com.qualelia.carneeds.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.qualelia.carneeds.AppTest;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.activity.HomeActivity;
import com.qualelia.carneeds.activity.TabFoundActivity;
import com.qualelia.carneeds.activity.TabHomeActivity;
import com.qualelia.carneeds.activity.TabMyActivity;
import com.umeng.update.UmengUpdateAgent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J4: the four tabs, the red dot, the update check and leaving with back. */
public class HomeTabsTest extends AppTest {

    @Test
    public void radioButtonsSwitchTabsAndDotFollowsBroadcast() {
        // The count is taken before start, so the update check must add exactly one.
        int checks = UmengUpdateAgent.getCheckCount();
        HomeActivity home = start(HomeActivity.class);
        assertEquals(checks + 1, UmengUpdateAgent.getCheckCount());
        assertEquals(TabHomeActivity.class, current(home).getClass());

        int[] buttons = {R.id.rb_found, R.id.rb_shop, R.id.rb_my, R.id.rb_home};
        // rb_found and rb_shop both lead to TabFoundActivity.
        Class<?>[] tabs = {TabFoundActivity.class, TabFoundActivity.class, TabMyActivity.class, TabHomeActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(tabs[i], current(home).getClass());
        }

        assertFalse(shown(home, R.id.im_home_point));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("home_point").putExtra("isShow", true));
        // Idling the main looper delivers the broadcast before the dot is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home, R.id.im_home_point));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("home_point").putExtra("isShow", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown(home, R.id.im_home_point));
    }

    @Test
    public void firstBackToastsAndArmsTwoSeconds() throws Exception {
        HomeActivity home = start(HomeActivity.class);
        back(home);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        // the code reads the wall clock: after 2 s the next press is a first press again (a second
        // press within 2 s calls System.exit, which would end the test run)
        Thread.sleep(2100);
        back(home);
        // A second toast and a tab that is not finishing show that this press counted as a first
        // one again.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(current(home).isFinishing());
    }

    private static void back(HomeActivity home) {
        // Sends both the down and the up event, so the screen gets a complete key press.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static android.app.Activity current(HomeActivity home) {
        return home.getLocalActivityManager().getCurrentActivity();
    }
}
