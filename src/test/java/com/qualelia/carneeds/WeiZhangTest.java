/*
 * Checks the traffic-violation screen for a user with a car, a user without one, invalid car
 * details and a lost server. Car forms are driven through helpers from MyCarTest and CarFormTest.
 * edit chains them: it opens the car row's form, changes one field and optionally the province,
 * saves back into WeiZhangActivity, and waits for the dialog that the answer produces. In
 * checksTheRegionAndNumbersBeforeAsking each edit builds on the previous save, so the sequence
 * shows which check the screen runs first.
 */
package com.qualelia.carneeds;

import static com.qualelia.carneeds.CarFormTest.province;
import static com.qualelia.carneeds.MyCarTest.confirm;
import static com.qualelia.carneeds.MyCarTest.pickModel;
import static com.qualelia.carneeds.MyCarTest.save;
import static com.qualelia.carneeds.MyCarTest.typePlate;
import static com.qualelia.carneeds.MyReserveTest.cell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.qualelia.carneeds.activity.ChooseCarDefaultListActivity;
import com.qualelia.carneeds.activity.MyCarChooseActivity;
import com.qualelia.carneeds.activity.WeiZhangActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J44 traffic violations. */
public class WeiZhangTest extends AppTest {

    @Test
    public void listsTheDefaultCarsViolations() {
        login();
        WeiZhangActivity wz = start(WeiZhangActivity.class);
        assertEquals("违章查询", text(wz, R.id.tv_actionbar_title));
        assertEquals("大众速腾2016款 1.4T 自动豪华型", text(wz, R.id.tv_cleancar_reserve_carname));
        assertEquals("云A12345", text(wz, R.id.tv_cleancar_reserve_carnum));
        assertFalse(shown(wz, R.id.layout_cleancar_reserve_nocar));
        ListView lv = (ListView) wz.findViewById(R.id.lv_weizhang);
        // The list can be filled before it is visible; waiting on both avoids reading rows from a
        // hidden list.
        waitFor("violations", () -> lv.isShown() && lv.getAdapter().getCount() == 2);
        assertEquals("机动车违反禁令标志指示", cell(lv, 0, R.id.tv_weizhang_item_act));
        assertEquals("扣3分", cell(lv, 0, R.id.tv_weizhang_item_fen));
        assertEquals("罚款200元", cell(lv, 0, R.id.tv_weizhang_item_money));

        // The action bar's extra button switches cars and leads to the default-car chooser.
        assertEquals("切换车辆", text(wz, R.id.tv_actionbar_other));
        wz.findViewById(R.id.tv_actionbar_other).performClick();
        assertEquals(ChooseCarDefaultListActivity.class.getName(), started(wz).getComponent().getClassName());
    }

    @Test
    public void noCarAddsOneThenShowsTheServersMessage() {
        // This account has no car, so the screen opens on its add-a-car row.
        login("13900000000", "654321");
        WeiZhangActivity wz = start(WeiZhangActivity.class);
        assertTrue(shown(wz, R.id.layout_cleancar_reserve_nocar));
        assertFalse(shown(wz, R.id.layout_cleancar_reserve_car));
        wz.findViewById(R.id.layout_cleancar_reserve_nocar).performClick();
        Intent add = started(wz);
        MyCarChooseActivity form = start(MyCarChooseActivity.class, add);
        pickModel(form, "大众", "朗逸", "2015款 1.6L 自动舒适版");
        typePlate(form, "A54321");
        ((EditText) form.findViewById(R.id.edit_mycar_choose_carbignum)).setText("123456");
        ((EditText) form.findViewById(R.id.edit_mycar_choose_engnum)).setText("654321");
        // save returns the form's result to wz for the add intent, after which the screen shows
        // and queries the new car.
        save(form, wz, add);
        waitFor("car shown", () -> shown(wz, R.id.layout_cleancar_reserve_car));
        assertEquals("云A54321", text(wz, R.id.tv_cleancar_reserve_carnum));
        waitFor("answer", () -> ShadowDialog.getLatestDialog() != null);
        confirm("恭喜，您的车辆暂无违章记录");
        // With no violations the answer comes as a dialog and the list stays hidden.
        assertFalse(shown(wz, R.id.lv_weizhang));
    }

    @Test
    public void checksTheRegionAndNumbersBeforeAsking() {
        login();
        WeiZhangActivity wz = start(WeiZhangActivity.class);
        // Each edit keeps the earlier saves. With both numbers empty the frame-number message
        // still wins, so the frame number is checked before the engine number.
        edit(wz, R.id.edit_mycar_choose_carbignum, "", null);
        confirm("请填写正确的车架号");
        edit(wz, R.id.edit_mycar_choose_engnum, "", null);
        confirm("请填写正确的车架号");
        edit(wz, R.id.edit_mycar_choose_carbignum, "123456", null);
        confirm("请填写正确的发动机号");
        // The region check runs only once both numbers are filled, and province 津 is rejected.
        edit(wz, R.id.edit_mycar_choose_engnum, "123456", "津");
        confirm("此城市暂未开通违章查询");
    }

    @Test
    public void serverDownStopsTheLookup() {
        login();
        // Only the first loading happens offline; settle waits for the overlay to go while the
        // server is unreachable.
        offline(() -> {
            WeiZhangActivity wz = start(WeiZhangActivity.class);
            settle("overlay gone", () -> !shown(wz, R.id.layout_wait_animation));
        });
        assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the car row's form (no delete there), changes one field and the province, saves. */
    private static void edit(WeiZhangActivity wz, int field, String value, String province) {
        // Clearing the latest dialog lets the waitFor below see only the dialog this save causes.
        ShadowDialog.reset();
        wz.findViewById(R.id.layout_cleancar_reserve_car).performClick();
        Intent request = started(wz);
        MyCarChooseActivity form = start(MyCarChooseActivity.class, request);
        // The form opened from this screen's car row hides its delete button.
        assertFalse(shown(form, R.id.btn_mycar_choose_delete));
        ((EditText) form.findViewById(field)).setText(value);
        if (province != null) province(form, province);
        save(form, wz, request);
        waitFor("check", () -> ShadowDialog.getLatestDialog() != null);
    }
}
