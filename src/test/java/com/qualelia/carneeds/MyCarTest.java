/*
 * Drives the my-cars list and the default-car chooser against the test server. The tests check the
 * rows, the cached car list JSON and the broadcasts sent. This class also holds the form helpers
 * that CarFormTest imports. A car is added or edited by starting the form with the list's own
 * intent, filling it in and handing the result back through receiveResult, as Android would. The
 * last test saves and deletes first against a port that never answers, then against a closed one,
 * to check that the list and cache keep their cars.
 */
package com.qualelia.carneeds;

import static com.qualelia.carneeds.MyReserveTest.cell;
import static com.qualelia.carneeds.MyReserveTest.menu;
import static com.qualelia.carneeds.MyReserveTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.qualelia.carneeds.activity.CarModelListActivity;
import com.qualelia.carneeds.activity.ChooseCarDefaultListActivity;
import com.qualelia.carneeds.activity.MyCarActivity;
import com.qualelia.carneeds.activity.MyCarChooseActivity;
import com.qualelia.carneeds.model.javabean.CarListBean;
import com.qualelia.carneeds.util.CacheTools;
import com.qualelia.carneeds.widget.listview.SwipeMenuListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** J40 my cars, J43 the default car; the car-form helpers the other car tests share. */
public class MyCarTest extends AppTest {

    @Test
    public void addsSetsDefaultEditsAndDeletesCars() {
        // The seeded user's single car fills the list, and its row carries the default mark.
        login();
        MyCarActivity cars = start(MyCarActivity.class);
        SwipeMenuListView lv = (SwipeMenuListView) cars.findViewById(R.id.lv_mycar_list);
        assertEquals(1, rows(lv));
        assertEquals("云A12345", cell(lv, 0, R.id.tv_mycar_item_num));
        assertTrue(lv.getChildAt(0).findViewById(R.id.tv_mycar_item_default).isShown());

        assertEquals("添加车辆", text(cars, R.id.tv_actionbar_other));
        cars.findViewById(R.id.tv_actionbar_other).performClick();
        Intent add = started(cars);
        MyCarChooseActivity form = start(MyCarChooseActivity.class, add);
        pickModel(form, "丰田", "卡罗拉", "2016款 1.2T 自动GL");
        typePlate(form, "K88888");
        // Once it gets the form's result, the list sends the car to the server. The cache gains
        // the car under the id the server returns.
        save(form, cars, add);
        waitFor("new car cached", () -> cached().size() == 2);
        // The seeded car has id 1, so the server gives the new one id 2 and it is cached second.
        assertEquals("2", cached().get(1).getAsJsonObject().get("carId").getAsString());
        assertEquals("云K88888", cell(lv, 1, R.id.tv_mycar_item_num));

        // Swipe menu item 0 on row 1 makes that car the default. It then moves to the first place
        // in both the cache and the list.
        menu(lv, 1, 0, "设为默认");
        assertEquals("2", cached().get(0).getAsJsonObject().get("carId").getAsString());
        assertEquals("云K88888", cell(lv, 0, R.id.tv_mycar_item_num));
        // broadcast looks through every broadcast sent since the test began, not just the most
        // recent one.
        assertTrue(broadcast("health_item_mesg"));

        // A row click opens the form for editing and passes the row's index in the position extra.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Intent edit = started(cars);
        assertEquals(1, edit.getIntExtra("position", -1));
        form = start(MyCarChooseActivity.class, edit);
        assertEquals("速腾 2016款 1.4T 自动豪华型", text(form, R.id.tv_mycar_choose_carmodel));
        ((EditText) form.findViewById(R.id.edit_mycar_choose_cardistance)).setText("15000");
        // The edited car stays at index 1, and the new distance there shows that the edit replaced
        // it.
        save(form, cars, edit);
        waitFor("edit cached", () -> "15000".equals(cached().get(1).getAsJsonObject().get("roadDistance").getAsString()));

        // Menu item 1 deletes. After the row at index 0 is deleted, one row remains.
        menu(lv, 0, 1, "删除车辆");
        waitFor("row removed", () -> rows(lv) == 1);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        form = start(MyCarChooseActivity.class, started(cars));
        form.findViewById(R.id.btn_mycar_choose_delete).performClick();
        confirm("确定删除车辆?");
        assertTrue(form.isFinishing());
        // With no cars left, the list shows its hint image instead of rows.
        waitFor("last car deleted", () -> rows(lv) == 0 && shown(cars, R.id.im_tishi));

        // Logging in again reloads the cache from the server, so an empty cache shows that both
        // deletes reached the server.
        login();  // the server's car list comes back with the login
        assertEquals(0, cached().size());
    }

    @Test
    public void choosingTheDefaultCar() {
        login();
        MyCarActivity cars = start(MyCarActivity.class);
        cars.findViewById(R.id.tv_actionbar_other).performClick();
        Intent add = started(cars);
        MyCarChooseActivity form = start(MyCarChooseActivity.class, add);
        pickModel(form, "本田", "雅阁", "2016款 2.0L 舒适版");
        typePlate(form, "B55555");
        save(form, cars, add);
        waitFor("second car", () -> cached().size() == 2);

        // The chooser lists the cached cars in their cached order, so the car added above is its
        // second row.
        ChooseCarDefaultListActivity choose = start(ChooseCarDefaultListActivity.class);
        assertEquals("选择默认车辆", text(choose, R.id.tv_actionbar_title));
        ListView lv = (ListView) choose.findViewById(R.id.lv_choosecar_default);
        assertEquals("云B55555", cell(lv, 1, R.id.tv_mycar_item_num));
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        // Choosing a row moves that car to the head of the cache, sends both broadcasts and
        // finishes the chooser.
        assertEquals("云B55555", cached().get(0).getAsJsonObject().get("carNum").getAsString());
        assertTrue(broadcast("updata_car") && broadcast("health_item_mesg"));
        assertTrue(choose.isFinishing());
    }

    /**
     * A car is the server's first: while it is saved the rows wait under an overlay; with no server
     * the new car goes from the list again, and a delete keeps the car.
     */
    @Test
    public void withoutTheServerNothingChanges() {
        login();
        MyCarActivity cars = start(MyCarActivity.class);
        SwipeMenuListView lv = (SwipeMenuListView) cars.findViewById(R.id.lv_mycar_list);
        cars.findViewById(R.id.tv_actionbar_other).performClick();
        Intent add = started(cars);
        MyCarChooseActivity form = start(MyCarChooseActivity.class, add);
        pickModel(form, "丰田", "卡罗拉", "2016款 1.2T 自动GL");
        typePlate(form, "K88888");
        // unanswered is nested inside offline. During the save, requests go to a port that accepts
        // them but never answers, so the save stays pending. When that socket closes, the save
        // fails, and later requests find the closed port.
        offline(() -> {
            unanswered(() -> {
                save(form, cars, add);
                shadowOf(Looper.getMainLooper()).idle();
                // While the save is pending, the new row already shows, and the add action stays
                // disabled until an answer arrives.
                assertEquals(2, rows(lv));
                assertFalse(cars.findViewById(R.id.tv_actionbar_other).isEnabled());
                // tap sends real touch events through the window. A click on the unsaved row must
                // not open the form.
                tap(cars, lv.getChildAt(1));
                assertNull("the unsaved car's row opens nothing", started(cars));
            });
            // The failed save hides the overlay, removes the row and leaves the cache at its
            // single car.
            waitFor("save failed", () -> !shown(cars, R.id.layout_mycar_wait));
            assertEquals(1, rows(lv));
            assertEquals(1, cached().size());
            assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());

            // Both failures show the same toast text, so the wait counts toasts to see the
            // delete's own failure.
            int toasts = ShadowToast.shownToastCount();
            menu(lv, 0, 1, "删除车辆");
            waitFor("delete failed", () -> ShadowToast.shownToastCount() > toasts && !shown(cars, R.id.layout_mycar_wait));
            assertTrue(cars.findViewById(R.id.tv_actionbar_other).isEnabled());
            assertEquals(1, rows(lv));
            assertEquals(1, cached().size());
        });
    }

    /**
     * The cache holds the car list as a JSON string, and reading it as an array throws if it holds
     * anything else.
     */
    static JsonArray cached() {
        return JsonParser.parseString(CacheTools.getMyCarInfo(RuntimeEnvironment.getApplication())).getAsJsonArray();
    }

    static boolean broadcast(String action) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) return true;
        }
        return false;
    }

    /** Clicks the positive button of the latest dialog, which must say message. */
    static void confirm(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the positive click posted before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks brand, series and model in CarModelListActivity, as the form starts it, and hands the result back. */
    static void pickModel(Activity form, String brand, String series, String model) {
        // The model list is started with the intent the form sent, and receiveResult hands back
        // that same intent so the result matches the form's request.
        form.findViewById(R.id.tv_mycar_choose_carmodel).performClick();
        Intent request = started(form);
        CarModelListActivity list = start(CarModelListActivity.class, request);
        pick(list, R.id.lv_carlist_main_listview, brand);
        pick(list, R.id.lv_carlist_child, series);
        pick(list, R.id.lv_carlist_child_child, model);
        assertTrue(list.isFinishing());
        shadowOf(form).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /**
     * pick waits until the name is in the adapter, then clicks its position. The listener needs
     * only the position, so the view is null.
     */
    static void pick(Activity list, int id, String name) {
        StickyListHeadersListView lv = (StickyListHeadersListView) list.findViewById(id);
        waitFor(name, () -> position(lv, name) >= 0);
        lv.getWrappedList().performItemClick(null, position(lv, name), 0);
    }

    static int position(StickyListHeadersListView lv, String name) {
        // The adapter is null until the first answer arrives, so the loop checks for it before
        // each step. It returns the first index whose model name matches, or -1 when none does.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            if (name.equals(((CarListBean) lv.getAdapter().getItem(i)).getCarModel())) return i;
        }
        return -1;
    }

    /** Types the plate on the form's own plate keyboard. */
    static void typePlate(Activity form, String plate) {
        EditText edit = (EditText) form.findViewById(R.id.edit_mycar_choose_carnum);
        // A touch on the plate field opens the form's own plate keyboard instead of the system
        // one.
        edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        KeyboardView keyboard = (KeyboardView) form.findViewById(R.id.keyboard_view);
        assertTrue(keyboard.isShown());
        // KeyboardView's getter for its listener is protected, so it is reached by reflection. The
        // keys are then sent to that listener directly.
        KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(keyboard, "getOnKeyboardActionListener");
        // The cursor goes to the end, so the typed characters append to the text already there.
        edit.setSelection(edit.length());
        for (char c : plate.toCharArray()) keys.onKey(c, null);
        // DONE closes the plate keyboard, and the check after it shows that it did.
        keys.onKey(Keyboard.KEYCODE_DONE, null);
        assertFalse(keyboard.isShown());
    }

    /** Taps 保存 and hands the form's result to the screen that started it. */
    static void save(Activity form, Activity host, Intent request) {
        // A valid save finishes the form. Its result code and intent then go to the host with the
        // request that started the form.
        form.findViewById(R.id.tv_actionbar_other).performClick();
        assertTrue(form.isFinishing());
        shadowOf(host).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }
}
