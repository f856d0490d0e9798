/*
 * Checks the maintenance-plan screen for the default user's car and for a user who adds a car.
 * pickKm opens the mileage list, taps the given index, and hands the list's result back to
 * HealthItemActivity through receiveResult. It then waits for the action-bar button that appears
 * once the plan table is loaded. The first test reads the table, goes on to the shops, and resets
 * through the health_item_mesg broadcast. The second returns a car by hand and expects no plan for
 * it.
 */
package com.qualelia.carneeds.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelia.carneeds.AppTest;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.activity.HealthCarActivity;
import com.qualelia.carneeds.activity.HealthDistanceListActivity;
import com.qualelia.carneeds.activity.HealthItemActivity;
import com.qualelia.carneeds.activity.MyCarChooseActivity;
import com.qualelia.carneeds.model.javabean.MyCarInfoBean;
import com.qualelia.carneeds.util.CacheTools;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J23: the maintenance plan for the default car and a mileage, recommended items against the 4S table. */
public class HealthPlanTest extends AppTest {

    /** The next activity a started, once it has. */
    static Intent next(Activity a) {
        // A one-element array carries the intent out of the lambda. Each poll stores its value
        // through the assignment in the condition, and waiting ends on the first non-null one.
        Intent[] i = new Intent[1];
        waitFor("a started activity", () -> (i[0] = started(a)) != null);
        return i[0];
    }

    /** Picks the km row's option at index km in the plan screen and waits for the table. */
    static void pickKm(HealthItemActivity a, int km) {
        a.findViewById(R.id.layout_healthcar_item_distance_click).performClick();
        Intent request = next(a);
        assertEquals(HealthDistanceListActivity.class.getName(), request.getComponent().getClassName());
        HealthDistanceListActivity d = start(HealthDistanceListActivity.class, request);
        ListView kms = (ListView) d.findViewById(R.id.lv_health_distance);
        // The ListView has no children until it is populated, and performItemClick by position
        // needs them.
        shadowOf(kms).populateItems();
        shadowOf(kms).performItemClick(km);
        assertTrue(d.isFinishing());
        // The distance list has finished itself; the test passes its result code and intent to the
        // plan screen here.
        shadowOf(a).receiveResult(request, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        waitFor("plan table", () -> shown(a, R.id.tv_actionbar_other));
    }

    @Test
    public void kmShowsPlanAndGoesToShops() {
        login();
        HealthItemActivity a = start(HealthItemActivity.class);
        assertEquals("大众速腾2016款 1.4T 自动豪华型", text(a, R.id.tv_healthcar_item_carname));
        assertEquals("云A12345", text(a, R.id.tv_healthcar_item_carnum));
        // Index 1 of the mileage list is 10000 km, as the next check shows.
        pickKm(a, 1);
        assertEquals("10000", text(a, R.id.tv_healthcar_item_distance));
        ListView table = (ListView) a.findViewById(R.id.lv_health_item);
        shadowOf(table).populateItems();
        // The table and its container must not share one LayoutParams object.
        assertNotSame(table.getLayoutParams(), a.findViewById(R.id.layout_healthcar_item_item).getLayoutParams());
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < table.getChildCount(); i++) {
            rows.append(((TextView) table.getChildAt(i).findViewById(R.id.tv_healthtable_namebear)).getText()).append('|')
                    .append(((TextView) table.getChildAt(i).findViewById(R.id.tv_healthtable_name4s)).getText()).append(';');
        }
        // Each row renders as recommended-name|4S-name. The last two rows have an empty first
        // column, so only the oil and the oil filter are recommended at this mileage.
        assertEquals("机油|机油;机油滤清器|机油滤清器;|空气滤清器;|空调滤清器;", rows.toString());
        assertTrue(CacheTools.getHealthTable(a).contains("\"workPrice\":\"300\""));

        a.findViewById(R.id.tv_actionbar_other).performClick();
        Intent shops = started(a);
        assertEquals(HealthCarActivity.class.getName(), shops.getComponent().getClassName());
        assertEquals("10000", shops.getStringExtra("km"));

        // The broadcast resets the screen: the mileage label goes back to 公里数, and the table and
        // the button are hidden.
        a.sendBroadcast(new Intent("health_item_mesg"));
        waitFor("km reset", () -> "公里数".equals(text(a, R.id.tv_healthcar_item_distance)));
        assertFalse(shown(a, R.id.layout_healthcar_item_item));
        assertFalse(shown(a, R.id.tv_actionbar_other));
    }

    @Test
    public void newCarWithoutKmDataIsNotListed() {
        login("13900000000", "654321");
        HealthItemActivity a = start(HealthItemActivity.class);
        assertTrue(shown(a, R.id.layout_healthcar_item_addcar));
        a.findViewById(R.id.layout_healthcar_item_addcar).performClick();
        Intent add = started(a);
        assertEquals(MyCarChooseActivity.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getBooleanExtra("isNewCar", false));

        // what the car form returns for a new car (result 110, "carInfo")
        MyCarInfoBean car = new MyCarInfoBean();
        car.setCarNum("云B54321");
        car.setBrandId("3");
        car.setBrandName("比亚迪");
        car.setChildBrandId("301");
        car.setChildBrandName("秦");
        car.setModelId("3001");
        car.setModelName("2015款 1.5T 双冠旗舰版");
        car.setTransmission("1");
        car.setPic("brand3.png");
        // After this result the screen caches the car, and the check below shows it cached with
        // carId 2.
        shadowOf(a).receiveResult(add, 110, new Intent().putExtra("carInfo", car));
        waitFor("car shown", () -> shown(a, R.id.layout_healthcar_item_carinfo));
        assertEquals("云B54321", text(a, R.id.tv_healthcar_item_carnum));
        assertTrue(CacheTools.getMyCarInfo(a).contains("\"carId\":\"2\""));

        a.findViewById(R.id.layout_healthcar_item_distance_click).performClick();
        waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("暂未收录", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No activity was started, because the missing mileage data stops at the dialog.
        assertEquals(null, started(a));
    }
}
