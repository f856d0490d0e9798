/*
 * Robolectric tests for the appointment list, appointment details and cancel, and the orders
 * pager, run against the server the tests log in to. Deletes are tried offline first to check that
 * a failed request leaves the row. They are then repeated online, and each delete is confirmed on
 * a freshly started screen and by LocalService being started. The static helpers menu, rows and
 * cell are shared with MyCollectTest. Because lists fill asynchronously, rows is polled through
 * waitFor, and cell waits itself, before any row text is read.
 */
package com.qualelia.carneeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelia.carneeds.activity.MyDingDanActivity;
import com.qualelia.carneeds.activity.MyReserveActivity;
import com.qualelia.carneeds.activity.ReserveInfoActivity;
import com.qualelia.carneeds.service.LocalService;
import com.qualelia.carneeds.widget.listview.SwipeMenuListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** J36 my appointments, J37 appointment details and cancel, J38 my orders. */
public class MyReserveTest extends AppTest {

    @Test
    public void listsDeletesAndOpensAppointments() {
        login();
        MyReserveActivity list = start(MyReserveActivity.class);
        SwipeMenuListView lv = (SwipeMenuListView) list.findViewById(R.id.lv_reserve);
        // The default login account has two appointments, listed with the later time first.
        waitFor("appointments", () -> rows(lv) == 2);
        assertEquals("2016-10-12 11:00", cell(lv, 0, R.id.tv_dingdan_item_tiem));
        assertEquals("2016-09-09 09:00", cell(lv, 1, R.id.tv_dingdan_item_tiem));

        // no server: the row stays, the loading overlay goes and a toast tells why
        offline(() -> {
            menu(lv, 1, 0, "删除预约");
            settle("overlay gone", () -> !shown(list, R.id.layout_wait_animation));
        });
        // The offline delete left the adapter untouched, so both rows remain and the toast gives
        // the network failure.
        assertEquals(2, rows(lv));
        assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());

        // The same row is deleted online; besides removing it from the list, the delete starts
        // LocalService, checked as the application's next started service.
        menu(lv, 1, 0, "删除预约");
        waitFor("row removed", () -> rows(lv) == 1);
        assertEquals(LocalService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // A new screen reloads from the server, so one row here shows that the delete reached the
        // server and not just the local adapter.
        MyReserveActivity again = start(MyReserveActivity.class);
        ListView lv2 = (ListView) again.findViewById(R.id.lv_reserve);
        waitFor("server holds one", () -> rows(lv2) == 1);

        // Row 0 is now the 2016-10-12 appointment; its click intent is then used to start the
        // details screen.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent open = started(list);
        assertEquals(ReserveInfoActivity.class.getName(), open.getComponent().getClassName());
        ReserveInfoActivity info = start(ReserveInfoActivity.class, open);
        // The details show the time with seconds and the date as stored, while the cancel button
        // stays hidden for this appointment.
        assertEquals("2016-10-12 11:00:00", text(info, R.id.tv_reserve_info_time));
        assertEquals("保养", text(info, R.id.tv_reserve_info_project));
        assertEquals("546元", text(info, R.id.tv_reserve_info_price));
        ListView items = (ListView) info.findViewById(R.id.lv_reserve_info);
        // The appointment's details list three service items.
        assertEquals(3, items.getAdapter().getCount());
        assertFalse(shown(info, R.id.btn_cancel_reserve));
    }

    @Test
    public void cancelFromDetailsDeletesTheRowAndLeavesTheHint() {
        // A second account whose single appointment is tomorrow at 09:00, so the expected date is
        // computed from LocalDate.now().plusDays(1) rather than fixed.
        login("13900000000", "654321");
        MyReserveActivity list = start(MyReserveActivity.class);
        SwipeMenuListView lv = (SwipeMenuListView) list.findViewById(R.id.lv_reserve);
        waitFor("appointment", () -> rows(lv) == 1);
        assertEquals(LocalDate.now().plusDays(1) + " 09:00", cell(lv, 0, R.id.tv_dingdan_item_tiem));
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        ReserveInfoActivity info = start(ReserveInfoActivity.class, started(list));
        // one comparison with now decides both: a time not yet passed reads "今天" and may be cancelled
        assertEquals("今天 09:00:00", text(info, R.id.tv_reserve_info_time));
        assertEquals("普通洗车", text(info, R.id.tv_reserve_info_project));
        assertEquals("27元", text(info, R.id.tv_reserve_info_price));

        // Cancel first asks for confirmation; the positive button must delete the row on the
        // still-open list screen, finish the details screen and start LocalService.
        info.findViewById(R.id.btn_cancel_reserve).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您确定取消此次预约吗?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("row deleted", () -> rows(lv) == 0);
        assertTrue(info.isFinishing());
        assertEquals(LocalService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // With its last row gone, the list screen shows its empty-list hint.
        assertTrue(shown(list, R.id.im_tishi));
    }

    @Test
    public void ordersListAppointmentsOthersShowTheHint() {
        login();
        MyDingDanActivity orders = start(MyDingDanActivity.class);
        assertEquals("我的订单", text(orders, R.id.tv_actionbar_title));
        ViewPager pager = (ViewPager) orders.findViewById(R.id.vp_mydingdan);
        // Page 0 of the pager holds the all-orders list, which shows the login account's two
        // appointments as orders with their prices.
        ListView all = (ListView) pager.getChildAt(0).findViewById(R.id.lv_dd_all);
        waitFor("orders", () -> rows(all) == 2);
        assertEquals("保养", cell(all, 0, R.id.tv_dingdan_item_service));
        assertEquals("546元", cell(all, 0, R.id.tv_dingdan_item_price));
        assertEquals("27元", cell(all, 1, R.id.tv_dingdan_item_price));

        // The tab buttons select pages by index: yifukuan selects page 2 and daipingjia page 3.
        orders.findViewById(R.id.rb_mydingdan_yifukuan).performClick();
        assertEquals(2, pager.getCurrentItem());
        orders.findViewById(R.id.rb_mydingdan_daipingjia).performClick();
        assertEquals(3, pager.getCurrentItem());
        // Once at least three pages are attached, any page without the lv_dd_all list counts as an
        // empty page and must show a hint image.
        waitFor("empty pages", () -> pager.getChildCount() >= 3);
        int hints = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.lv_dd_all) == null) {
                assertTrue(pager.getChildAt(i).findViewById(R.id.im_dd_tishi).getBackground() != null);
                hints++;
            }
        }
        assertEquals("待付款, 已付款 and 待评价 hold no orders", 3, hints);
    }

    /** Opens the row's swipe menu and clicks its button index (which must read label). */
    static void menu(SwipeMenuListView lv, int row, int index, String label) {
        // Opens the given row's menu before its buttons are looked up.
        lv.smoothOpenMenu(row);
        // Each row view is a group whose child 1 holds the menu buttons in order; index picks the
        // button, and the row is taken as a child index, which equals the position only while the
        // list is scrolled to the top.
        TextView button = (TextView) ((ViewGroup) ((ViewGroup) lv.getChildAt(row)).getChildAt(1)).getChildAt(index);
        assertEquals(label, button.getText().toString());
        button.performClick();
    }

    public static int rows(ListView lv) {
        // The adapter count includes footer views, so they are subtracted; for example 2 rows plus
        // 1 footer gives 3 minus 1 = 2. A list with no adapter yet counts as 0, so waitFor can
        // poll before the first load.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
    }

    public static String cell(ListView lv, int row, int id) {
        // Child views exist only for laid-out rows, so this waits until the child at that index
        // exists before reading the text view by id.
        waitFor("row " + row, () -> lv.getChildCount() > row);
        return ((TextView) lv.getChildAt(row).findViewById(id)).getText().toString();
    }
}
