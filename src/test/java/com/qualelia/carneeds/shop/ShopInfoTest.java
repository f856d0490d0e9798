/*
 * Opens shop screens by id and checks which service entries each shows, the technician list, and
 * where each entry leads. shopInfo waits for the repair entry as the sign that the shop has
 * loaded. assertOpens clicks a view and checks the class of the next started intent, returning
 * that intent for checks on its extras. Shop 5 offers the bookable services and two technicians,
 * while shop 13 offers only repair and has no staff.
 */
package com.qualelia.carneeds.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelia.carneeds.AppTest;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.activity.HealthItemActivity;
import com.qualelia.carneeds.activity.LoginActivity;
import com.qualelia.carneeds.activity.NoServiceActivity;
import com.qualelia.carneeds.activity.ShopInfoActivity;
import com.qualelia.carneeds.activity.ShopInfoCleanActivity;
import com.qualelia.carneeds.activity.ShopInfoMeiRongActivity;
import com.qualelia.carneeds.widget.WorkTypeTextView;

import org.junit.Test;

/** J26 shop details, J48 the repair placeholder, and a shop that offers none of the bookable services. */
public class ShopInfoTest extends AppTest {

    static ShopInfoActivity shopInfo(String shopId) {
        ShopInfoActivity a = start(ShopInfoActivity.class, new Intent().putExtra("shopId", shopId));
        // The repair entry serves as the loaded signal because both shops used here show it,
        // unlike the other entries.
        waitFor("shop", () -> shown(a, R.id.tv_shopitem_weixiu));
        return a;
    }

    @Test
    public void servicesAndTechnicians() {
        ShopInfoActivity a = shopInfo("5");
        for (int id : new int[] {R.id.tv_shopitem_xiche, R.id.tv_shopitem_baoyang, R.id.tv_shopitem_meirong}) {
            assertTrue(shown(a, id));
        }
        ListView staff = (ListView) a.findViewById(R.id.lv_shop_service);
        assertEquals(2, staff.getCount());
        // The staff list must not share a LayoutParams object with layout_shop_down, so changing
        // the size of one cannot resize the other.
        assertNotSame(staff.getLayoutParams(), a.findViewById(R.id.layout_shop_down).getLayoutParams());
        // The row view is built straight from the adapter, so its contents can be read without the
        // list laying it out.
        View first = staff.getAdapter().getView(0, null, staff);
        assertEquals("李师傅", ((TextView) first.findViewById(R.id.tv_shopinfo_item_name)).getText().toString());
        assertEquals("十年美容经验", ((TextView) first.findViewById(R.id.tv_shopinfo_item_intro)).getText().toString());
        assertEquals("10年工龄", ((TextView) first.findViewById(R.id.tv_shopinfo_item_years)).getText().toString());
        LinearLayout tags = (LinearLayout) first.findViewById(R.id.layout_shopinfo_item_worktype);
        // The row holds three work-type tags, read as WorkTypeTextView children, and index 1 is
        // the second tag.
        assertEquals(3, tags.getChildCount());
        assertEquals("镀膜", ((WorkTypeTextView) tags.getChildAt(1)).getText().toString());
        ImageView photo = (ImageView) first.findViewById(R.id.cim_shopinfo_item_icon);
        // The technician photo loads asynchronously. The wait ends only once a BitmapDrawable 96
        // pixels wide is set.
        waitFor("photo", () -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 96);

        assertEquals("5", assertOpens(a, R.id.tv_shopitem_xiche, ShopInfoCleanActivity.class).getStringExtra("shopId"));
        assertEquals("5", assertOpens(a, R.id.tv_shopitem_meirong, ShopInfoMeiRongActivity.class).getStringExtra("shopId"));
        // Maintenance needs a login. Logged out, the entry opens LoginActivity. After login() the
        // same click opens HealthItemActivity with the shop id.
        assertOpens(a, R.id.tv_shopitem_baoyang, LoginActivity.class);
        login();
        assertEquals("5", assertOpens(a, R.id.tv_shopitem_baoyang, HealthItemActivity.class).getStringExtra("shopId"));

        Intent repair = assertOpens(a, R.id.tv_shopitem_weixiu, NoServiceActivity.class);
        NoServiceActivity placeholder = start(NoServiceActivity.class, repair);
        assertEquals("维修", text(placeholder, R.id.tv_actionbar_title));
        placeholder.findViewById(R.id.btn_actionbar_return).performClick();
        assertTrue(placeholder.isFinishing());
    }

    @Test
    public void repairOnlyShopWithoutStaff() {
        ShopInfoActivity a = shopInfo("13");
        for (int id : new int[] {R.id.tv_shopitem_xiche, R.id.tv_shopitem_baoyang, R.id.tv_shopitem_meirong}) {
            assertFalse(shown(a, id));
        }
        assertEquals(0, ((ListView) a.findViewById(R.id.lv_shop_service)).getCount());
        // With no staff the technician heading is hidden as well, not just the list left empty.
        assertFalse(shown(a, R.id.tv_shopinfo_jishijieshao));
    }

    static Intent assertOpens(Activity a, int id, Class<?> type) {
        a.findViewById(id).performClick();
        Intent intent = started(a);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
