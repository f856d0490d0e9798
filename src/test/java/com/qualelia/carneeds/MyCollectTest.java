/*
 * Robolectric tests that drive the favourites screen and the first-visit guide overlays through
 * running activities, reading lists with the rows, cell and menu helpers from MyReserveTest. The
 * first test follows one shop through listing, opening, unfavouriting and favouriting again. Along
 * the way it checks that a second open copy of the list keeps its old row until the "updat_list"
 * broadcast reaches it. The second test runs the same start, start, dismiss, start sequence on
 * three screens to show that the guide stays until its button is pressed.
 */
package com.qualelia.carneeds;

import static com.qualelia.carneeds.MyReserveTest.cell;
import static com.qualelia.carneeds.MyReserveTest.menu;
import static com.qualelia.carneeds.MyReserveTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.qualelia.carneeds.activity.MyCarActivity;
import com.qualelia.carneeds.activity.MyCollectActivity;
import com.qualelia.carneeds.activity.MyReserveActivity;
import com.qualelia.carneeds.activity.ShopInfoActivity;
import com.qualelia.carneeds.widget.listview.SwipeMenuListView;

import org.junit.Test;

import java.util.Arrays;

/** J39 my favourites; J3 the first-visit hints. */
public class MyCollectTest extends AppTest {

    @Test
    public void listsOpensAndUnfavouritesShops() {
        login();
        // Started first and then left alone; it still holds its loaded row after the unfavourite
        // below, until the broadcast reaches it.
        MyCollectActivity other = start(MyCollectActivity.class);
        MyCollectActivity collect = start(MyCollectActivity.class);
        assertEquals("我的收藏", text(collect, R.id.tv_actionbar_title));
        SwipeMenuListView lv = (SwipeMenuListView) collect.findViewById(R.id.lv_collect_list);
        // The list fills from a server reply, so waitFor polls; rows ignores footer views, so 1
        // means exactly one shop row.
        waitFor("favourites", () -> rows(lv) == 1);
        assertEquals("翠湖汽车美容", cell(lv, 0, R.id.tv_collect_item_name));
        // The empty-list hint stays hidden while any row exists; it must reappear once the row is
        // removed.
        assertFalse(shown(collect, R.id.im_tishi));

        // The click on row 0 must start ShopInfoActivity with the shop's id passed as the string
        // extra "shopId", here "2".
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent open = started(collect);
        assertEquals(ShopInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("shopId"));

        // Button 0 in row 0's swipe menu has to read "取消收藏"; menu fails the test if the label
        // differs.
        menu(lv, 0, 0, "取消收藏");
        waitFor("row removed", () -> rows(lv) == 0);
        assertTrue(shown(collect, R.id.im_tishi));
        // another open list reloads on "updat_list" and finds the server's list empty too
        SwipeMenuListView otherLv = (SwipeMenuListView) other.findViewById(R.id.lv_collect_list);
        // Checked with no wait: right after the removal the other screen still counts 1, so it
        // does not reload by itself.
        assertEquals(1, rows(otherLv));
        other.sendBroadcast(new Intent("updat_list"));
        waitFor("reloaded", () -> rows(otherLv) == 0 && shown(other, R.id.im_tishi));
        // favourited again from its page: the list reloads its row and the hint goes
        ShopInfoActivity shop = start(ShopInfoActivity.class, new Intent().putExtra("shopId", "2"));
        waitFor("header", () -> "翠湖汽车美容".equals(text(shop, R.id.tv_shop_shopname)));
        // Only the favourite checkbox is clicked here, and the test sends no broadcast, yet the
        // first list must regain its row and drop the hint.
        shop.findViewById(R.id.cb_shop_collect).performClick();
        waitFor("favourite again", () -> rows(lv) == 1 && !shown(collect, R.id.im_tishi));
    }

    @Test
    public void hintsShowOnceUntilDismissed() {
        login();
        // Each screen gets the same sequence; its simple class name is the failure message of the
        // first assertion.
        for (Class<? extends Activity> type : Arrays.asList(MyReserveActivity.class, MyCollectActivity.class, MyCarActivity.class)) {
            Activity first = start(type);
            assertTrue(type.getSimpleName(), shown(first, R.id.layout_guide));
            // The guide image must carry a background drawable, not only a visible container.
            assertTrue(first.findViewById(R.id.im_guide).getBackground() != null);
            Activity second = start(type);
            assertTrue(shown(second, R.id.layout_guide));
            // A second start still showed the guide; only the btn_guide click hides it, and the
            // next fresh start must not show it.
            second.findViewById(R.id.btn_guide).performClick();
            assertFalse(shown(second, R.id.layout_guide));
            assertFalse(shown(start(type), R.id.layout_guide));
        }
    }
}
