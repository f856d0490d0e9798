package com.qualelia.carneeds.booking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.qualelia.carneeds.AppTest;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.activity.HealthItemActivity;
import com.qualelia.carneeds.activity.Match4sPriceActivity;
import com.qualelia.carneeds.activity.ReserveActivity;
import com.qualelia.carneeds.activity.ShopHealthActivity;
import com.qualelia.carneeds.activity.ShopInfoHealthActivity;

import org.junit.Test;

/** J32, J33: maintenance items at a shop, their total, booking them, and the 4S price comparison. */
public class ShopHealthTest extends AppTest {

    static ListView items(Activity a, int rows) {
        ListView list = (ListView) a.findViewById(R.id.lv_shop_service);
        waitFor("items", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void checkedItemsMakeTheTotalAndTheBooking() {
        login();
        ShopHealthActivity a = start(ShopHealthActivity.class, new Intent().putExtra("shopId", "5").putExtra("km", "10000"));
        ListView list = items(a, 4);
        assertEquals("90", text(a, R.id.tv_healthcar_item_workprice));
        // work 90 + 机油 378 + 机油滤清器 54 + 空气滤清器 72 + 空调滤清器 81, all checked at the start
        assertEquals("675", text(a, R.id.tv_cleancar_shop_down_price));
        shadowOf(list).performItemClick(0);
        assertEquals("297", text(a, R.id.tv_cleancar_shop_down_price));
        ((Spinner) list.getChildAt(1).findViewById(R.id.sp_healthcar_item)).setSelection(1);
        waitFor("other goods", () -> "292".equals(text(a, R.id.tv_cleancar_shop_down_price)));

        a.findViewById(R.id.btn_cleancar_shop_down_reserve).performClick();
        Intent reserve = started(a);
        assertEquals(ReserveActivity.class.getName(), reserve.getComponent().getClassName());
        assertEquals("5|2#3#4#42|机油滤清器#空气滤清器#空调滤清器#工时费|保养预约|2|49#72#81#7|141#132#142#0"
                + "|曼牌-机油滤清器#博世-空气滤清器#曼牌-空调滤清器#0", ShopServiceTest.extras(reserve));
    }

    @Test
    public void planAtAShopComparesWith4s() {
        login();
        HealthItemActivity plan = start(HealthItemActivity.class, new Intent().putExtra("shopId", "5"));
        HealthPlanTest.pickKm(plan, 1);
        plan.findViewById(R.id.tv_actionbar_other).performClick();
        ShopInfoHealthActivity a = start(ShopInfoHealthActivity.class, started(plan));
        items(a, 4);
        assertEquals("保养", text(a, R.id.tv_actionbar_title));
        assertEquals("675", text(a, R.id.tv_cleancar_shop_down_price));

        a.findViewById(R.id.tv_health_match).performClick();
        Match4sPriceActivity m = start(Match4sPriceActivity.class, started(a));
        ListView rows = (ListView) m.findViewById(R.id.lv_match_price);
        shadowOf(rows).populateItems();
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            for (int id : new int[] {R.id.tv_match_price_name, R.id.tv_match_price_4s, R.id.tv_match_price_shop}) {
                seen.append(((TextView) rows.getChildAt(i).findViewById(id)).getText()).append(id == R.id.tv_match_price_shop ? ";" : " ");
            }
        }
        assertEquals("机油 480元 378元;机油滤清器 90元 54元;空气滤清器 150元 72元;空调滤清器 160元 81元;工时费 300元 90元;总计 1180元 675元;",
                seen.toString());
    }
}
