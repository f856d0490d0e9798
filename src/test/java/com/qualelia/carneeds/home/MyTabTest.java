/*
 * Drives the home screen's my tab under Robolectric and checks where each of its seven rows leads,
 * both logged out and logged in, and how the "my_point" and "home_point" broadcasts show and hide
 * its dots. Each test reaches the tab through myTab, which starts HomeActivity, clicks the my
 * button and takes the embedded activity from the local activity manager. Row clicks are checked
 * through the inherited started helper, read once after each click. ROWS and each test's
 * expected-class array are parallel and must keep the same order.
 */
package com.qualelia.carneeds.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.qualelia.carneeds.AppTest;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.activity.HomeActivity;
import com.qualelia.carneeds.activity.LoginActivity;
import com.qualelia.carneeds.activity.MoreActivity;
import com.qualelia.carneeds.activity.MyCarActivity;
import com.qualelia.carneeds.activity.MyCollectActivity;
import com.qualelia.carneeds.activity.MyDingDanActivity;
import com.qualelia.carneeds.activity.MyReserveActivity;
import com.qualelia.carneeds.activity.PersonalActivity;
import com.qualelia.carneeds.activity.RegistOrForgetActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J11 and the my tab's rows: logged out and logged in, and the "my_point" dots. */
public class MyTabTest extends AppTest {
    /**
     * Row ids in click order. Index i pairs with out[i] in both row tests, so index 5 is the
     * password row, which the logged-in test checks for extras, and index 6 is the more row, which
     * opens MoreActivity whether or not anyone is logged in.
     */
    private static final int[] ROWS = {R.id.layout_tab_my_personal, R.id.layout_tab_my_mycar, R.id.layout_tab_my_myreserve,
            R.id.layout_tab_my_mycollect, R.id.layout_tab_my_dingdan, R.id.layout_tab_my_editpassword, R.id.tv_tab_my_more};

    @Test
    public void loggedOutShowsDefaultHeadAndRowsAskLogin() {
        Activity my = myTab();
        // With no user the icon keeps the default head, so the check compares the resource id the
        // drawable was created from.
        assertEquals(R.mipmap.icon_default_head, shadowOf(((ImageView) my.findViewById(R.id.im_tab_my_icon)).getDrawable()).getCreatedFromResId());
        assertEquals("点击登录", text(my, R.id.tv_tab_my_phone));
        assertFalse(shown(my, R.id.layout_tab_my_logout));
        Class<?>[] out = {LoginActivity.class, LoginActivity.class, LoginActivity.class, LoginActivity.class,
                LoginActivity.class, LoginActivity.class, MoreActivity.class};
        for (int i = 0; i < ROWS.length; i++) {
            // started is read right after each click, so every check runs against the intent of
            // that row alone.
            my.findViewById(ROWS[i]).performClick();
            assertEquals(out[i].getName(), started(my).getComponent().getClassName());
        }
    }

    @Test
    public void loggedInShowsAvatarPhoneAndLogoutAndRowsOpenScreens() {
        // user 2's photo is head2.png among the server's images
        login("13900000000", "654321");

        Activity my = myTab();
        // The avatar comes from the server asynchronously, so the test waits for a picture before
        // checking the other header fields.
        HomeScreenTest.waitForPicture((ImageView) my.findViewById(R.id.im_tab_my_icon));
        assertEquals("13900000000", text(my, R.id.tv_tab_my_phone));
        assertTrue(shown(my, R.id.layout_tab_my_logout));
        Class<?>[] out = {PersonalActivity.class, MyCarActivity.class, MyReserveActivity.class, MyCollectActivity.class,
                MyDingDanActivity.class, RegistOrForgetActivity.class, MoreActivity.class};
        for (int i = 0; i < ROWS.length; i++) {
            my.findViewById(ROWS[i]).performClick();
            Intent intent = started(my);
            assertEquals(out[i].getName(), intent.getComponent().getClassName());
            // Row 5, the password row, opens RegistOrForgetActivity in forget mode with isLogin
            // false rather than sending the user to login.
            if (i == 5) {
                assertEquals("state_forget", intent.getStringExtra("stateFR"));
                assertFalse(intent.getBooleanExtra("isLogin", true));
            }
        }
    }

    @Test
    public void myPointShowsDotsAndOpeningTheRowClearsThem() {
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.rb_my).performClick();
        Activity my = home.getLocalActivityManager().getCurrentActivity();
        broadcast(new Intent("home_point").putExtra("isShow", true));
        // This reservePoint intent carries no isShow extra, yet the test still expects its dot to
        // be shown.
        broadcast(new Intent("my_point").putExtra("myPoint", "reservePoint"));
        broadcast(new Intent("my_point").putExtra("myPoint", "collectPoint").putExtra("isShow", true));
        assertTrue(shown(my, R.id.im_my_reserve_point));
        assertTrue(shown(my, R.id.im_my_collect_point));
        assertTrue(shown(home, R.id.im_home_point));

        // Hiding the collect dot by broadcast leaves the reserve dot alone. Only opening the
        // reserve row clears that dot and the home tab's dot, and the looper is idled first so any
        // work posted by the click has run.
        broadcast(new Intent("my_point").putExtra("myPoint", "collectPoint").putExtra("isShow", false));
        assertFalse(shown(my, R.id.im_my_collect_point));
        my.findViewById(R.id.layout_tab_my_myreserve).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown(my, R.id.im_my_reserve_point));
        assertFalse(shown(home, R.id.im_home_point));
    }

    /**
     * Every call starts a fresh HomeActivity. The local manager's current activity is the my tab
     * only after rb_my has been clicked.
     */
    private static Activity myTab() {
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.rb_my).performClick();
        return home.getLocalActivityManager().getCurrentActivity();
    }

    private static void broadcast(Intent intent) {
        // Sends through the application context, then drains the main looper so registered
        // receivers have handled the intent before this returns.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
