/*
 * Drives a wash shop's slot grid through booking, cancelling, a second booking on one day, a
 * rejected session, and answers that arrive after the grid is gone. grid opens ReserveActivity
 * from the shop's reserve button. cell polls the ViewPager's page fragments until the wanted row
 * exists, and state reads a cell's background resource to tell free, own and unbookable apart.
 * tapAndConfirm, confirm, nextDialog and message handle the confirm dialog and the answer dialog
 * that follows it. Successful bookings and cancels show up at the test server as pushes, which the
 * tests check. Each test depends on which user is logged in and what that user already booked.
 */
package com.qualelia.carneeds.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.qualelia.carneeds.AppTest;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.activity.LoginActivity;
import com.qualelia.carneeds.activity.ReserveActivity;
import com.qualelia.carneeds.activity.ShopCleanActivity;
import com.qualelia.carneeds.adapter.ViewpagerAdapter;
import com.qualelia.carneeds.service.LocalService;
import com.qualelia.carneeds.util.CacheTools;
import com.qualelia.carneeds.util.MVolley;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/** J34, J35, N11: the slot grid of a shop, booking a free slot and cancelling an own one. */
public class ReserveTest extends AppTest {
    /**
     * The ISO date with its hyphens removed, yyyyMMdd; it is the date field in the slot positions
     * pushed to the server.
     */
    private static final String TOMORROW = LocalDate.now().plusDays(1).toString().replace("-", "");

    /** The wash shop's service screen, and its 预约 to the slot grid (first service). */
    static ReserveActivity grid(ShopCleanActivity shop) {
        shop.findViewById(R.id.btn_cleancar_shop_down_reserve).performClick();
        return start(ReserveActivity.class, started(shop));
    }

    /** The cell of page (date), slot (time row) and position; "yes" free, "user" own, "no" not bookable. */
    static TextView cell(ReserveActivity a, int page, int slot, int pos) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.vp_reserve);
        // A one-element array returns the cell from inside the polling lambda.
        TextView[] cell = new TextView[1];
        waitFor("slot grid", () -> {
            // Pages are fragments whose views exist only after the adapter is set and the page is
            // created, so each step may still be null and the poll retries.
            View root = pager.getAdapter() == null ? null : ((ViewpagerAdapter) pager.getAdapter()).getItem(page).getView();
            ViewGroup rows = root == null ? null : (ViewGroup) root.findViewById(R.id.layout_cleancar_reserve_add);
            // Rows arrive with the server's answer; fewer rows than slot means the answer has not
            // been bound yet.
            if (rows == null || rows.getChildCount() <= slot) {
                return false;
            }
            ViewGroup cells = (ViewGroup) rows.getChildAt(slot).findViewById(R.id.layout_reserve_item_add);
            cell[0] = (TextView) cells.getChildAt(pos).findViewById(R.id.tv_reserve_item_item);
            return true;
        });
        return cell[0];
    }

    static String state(TextView cell) {
        int id = shadowOf(cell.getBackground()).getCreatedFromResId();
        // Any background other than the two mipmaps counts as no, so a cell with another drawable
        // reads as not bookable.
        return id == R.mipmap.icon_resever_yes ? "yes" : id == R.mipmap.icon_resever_user ? "user" : "no";
    }

    /** Taps the cell, answers the dialog it opens with its positive button and returns that dialog. */
    static AlertDialog tapAndConfirm(TextView cell) {
        Dialog before = ShadowDialog.getLatestDialog();
        cell.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Comparing with the dialog from before the tap proves the tap opened a new dialog, rather
        // than the check finding an old one.
        assertTrue(dialog != before);
        confirm(dialog);
        return dialog;
    }

    static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the button posted, such as sending the request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog shown after the given one. */
    static AlertDialog nextDialog(Dialog after) {
        // Polls until a dialog other than after is the latest, which catches the answer dialog
        // that follows a request.
        waitFor("dialog", () -> ShadowDialog.getLatestDialog() != after);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void freeSlotIsBookedAndTheShopScreensClose() {
        login();
        ShopCleanActivity shop = ShopServiceTest.services(ShopCleanActivity.class, "1", 3);
        ReserveActivity a = grid(shop);
        assertEquals("洗车预约", text(a, R.id.tv_actionbar_title));
        TextView taken = cell(a, 0, 0, 0);    // user 2's booking
        // Page 0 is tomorrow, and the radio group offers three dates.
        assertEquals(3, ((RadioGroup) a.findViewById(R.id.rg_reserve)).getChildCount());
        assertEquals("no", state(taken));
        assertFalse(taken.isEnabled());
        assertEquals("no", state(cell(a, 0, 1, 2)));    // position off
        TextView free = cell(a, 0, 0, 1);
        assertEquals("yes", state(free));

        AlertDialog ask = tapAndConfirm(free);
        // The confirm dialog names the shop title and the first service; the success dialog
        // repeats it with 成功 in front.
        assertEquals("预约商家:洗车预约\n服务项:普通洗车", message(ask));
        AlertDialog done = nextDialog(ask);
        assertEquals("成功预约商家:洗车预约\n服务项:普通洗车", message(done));
        confirm(done);

        assertTrue(shop.isFinishing());
        assertTrue(a.isFinishing());
        // Each broadcast becomes action + isShow + myPoint; for example, home_point with isShow
        // true and no myPoint gives home_pointtruenull. The whole list is the assert message, so a
        // failure shows them all.
        List<String> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .map(i -> i.getAction() + i.getBooleanExtra("isShow", false) + i.getStringExtra("myPoint")).collect(Collectors.toList());
        assertTrue(sent.toString(), sent.contains("home_pointtruenull") && sent.contains("my_pointfalsereservePoint"));
        // A successful booking also starts LocalService, the reminder service.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocalService.class.getName(), service.getComponent().getClassName());
        // The last two fields match the booked cell's slot and position, 0 and 1; the cancel of
        // cell (0,0,0) below pushes -0-0 instead.
        String position = "1-1-" + TOMORROW + "-0-1";
        waitFor("push to the shop", () -> server.pushes().contains(position + " 1"));

        // A fresh grid reloads from the server, so the booked cell now shows as the user's own.
        ReserveActivity again = grid(ShopServiceTest.services(ShopCleanActivity.class, "1", 3));
        assertEquals("user", state(cell(again, 0, 0, 1)));
    }

    @Test
    public void ownSlotIsCancelledFromTheGrid() {
        login("13900000000", "654321");
        ReserveActivity a = grid(ShopServiceTest.services(ShopCleanActivity.class, "1", 3));
        TextView own = cell(a, 0, 0, 0);
        assertEquals("user", state(own));
        assertEquals("取消预约商家:洗车预约\n服务项:普通洗车", message(tapAndConfirm(own)));
        // After the cancel the grid reloads, and the same cell turns free.
        waitFor("grid reloaded", () -> "yes".equals(state(cell(a, 0, 0, 0))));
        waitFor("push to the shop", () -> server.pushes().contains("1-1-" + TOMORROW + "-0-0 2"));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocalService.class.getName(), service.getComponent().getClassName());
    }

    /**
     * No server: the grid's loading overlay goes. Answers that come after the user left the grid
     * (a cancel, then a booking) are dropped instead of reaching a screen that is gone.
     */
    @Test
    public void serverDownAndAnswersAfterLeaving() {
        login("13900000000", "654321");
        ShopCleanActivity shop = ShopServiceTest.services(ShopCleanActivity.class, "1", 3);
        shop.findViewById(R.id.btn_cleancar_shop_down_reserve).performClick();
        Intent reserve = started(shop);
        offline(() -> {
            // Only the grid's start is offline; settle waits for the overlay to go while the
            // server is unreachable.
            ReserveActivity a = start(ReserveActivity.class, reserve);
            settle("overlay gone", () -> !shown(a, R.id.layout_wait_animation));
        });

        // Counts every finished request on the shared Volley queue, whether or not any screen
        // handles the answer.
        AtomicInteger answers = new AtomicInteger();
        RequestQueue.RequestFinishedListener<Object> counter = r -> answers.incrementAndGet();
        MVolley.getRequestQueue().addRequestFinishedListener(counter);
        // The first pass cancels this user's own booking at cell (0,0,0). That cancel reaches the
        // server, so the second pass finds the cell free and books it.
        for (String before : new String[] {"user", "yes"}) {
            ActivityController<ReserveActivity> grid = Robolectric.buildActivity(ReserveActivity.class, reserve).setup();
            TextView slot = cell(grid.get(), 0, 0, 0);
            assertEquals(before, state(slot));
            slot.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Read before the confirm, so any later rise comes from this request's answer.
            int sent = answers.get();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Only the click listener's task runs, so the request is sent but its answer is not
            // yet handled when the grid is destroyed on the next line.
            shadowOf(Looper.getMainLooper()).runOneTask();    // the button's listener sends the request
            grid.pause().stop().destroy();
            waitFor("answer", () -> answers.get() > sent);
        }
        // The queue is shared, so the listener is removed to stop it counting requests elsewhere.
        MVolley.getRequestQueue().removeRequestFinishedListener(counter);
    }

    @Test
    public void secondBookingOnADayAndARejectedSession() {
        login("13900000000", "654321");    // has a booking tomorrow
        ReserveActivity a = grid(ShopServiceTest.services(ShopCleanActivity.class, "2", 3));
        // This user already has a booking tomorrow, so booking slot 2 on page 0 of shop 2 gets the
        // once-a-day answer.
        assertEquals("今天已经预约过了", message(nextDialog(tapAndConfirm(cell(a, 0, 2, 0)))));

        server.reset();    // the server forgets the session
        ((RadioGroup) a.findViewById(R.id.rg_reserve)).getChildAt(2).performClick();
        // The third radio button moves the pager to page 2, the third date.
        assertEquals(2, ((ViewPager) a.findViewById(R.id.vp_reserve)).getCurrentItem());
        tapAndConfirm(cell(a, 2, 2, 0));
        // The rejected session clears the login state, shows the toast and opens LoginActivity.
        waitFor("login asked", () -> !CacheTools.getLoginState(a));
        assertEquals("身份验证失败请重新登陆", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());
        // Neither attempt reached the shop as a push.
        assertTrue(server.pushes().isEmpty());
    }
}
