/*
 * Drives the car form through its own pickers and checks, then the three-level model list. The
 * first test fills the model, plate, province, frame and engine numbers, distance, date, gearbox
 * and city, checking each prompt and hint on the way, and reads back the Parcelable car the form
 * returns. The second test checks the model list's result extras and that a reopened list fills
 * from the brand cache. The third checks that of two quickly tapped brands the later one wins.
 * Picking, typing and confirming go through MyCarTest's shared helpers.
 */
package com.qualelia.carneeds;

import static com.qualelia.carneeds.MyCarTest.confirm;
import static com.qualelia.carneeds.MyCarTest.pick;
import static com.qualelia.carneeds.MyCarTest.pickModel;
import static com.qualelia.carneeds.MyCarTest.typePlate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qualelia.carneeds.activity.CarModelListActivity;
import com.qualelia.carneeds.activity.CityListActivity;
import com.qualelia.carneeds.activity.MyCarChooseActivity;
import com.qualelia.carneeds.model.javabean.MyCarInfoBean;
import com.qualelia.carneeds.util.CacheTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** J41 the car form, J42 choosing the car model. */
public class CarFormTest extends AppTest {

    @Test
    public void fillsTheFormWithItsPickersAndChecksIt() {
        login();
        MyCarChooseActivity form = start(MyCarChooseActivity.class, new Intent().putExtra("isNewCar", true));
        assertEquals("车辆信息", text(form, R.id.tv_actionbar_title));
        assertEquals("保存", text(form, R.id.tv_actionbar_other));
        // Saving with nothing filled shows a dialog about the empty model or plate, and confirm
        // clicks it away.
        form.findViewById(R.id.tv_actionbar_other).performClick();
        confirm("车型或车牌不能为空");

        pickModel(form, "丰田", "卡罗拉", "2016款 1.2T 自动GL");
        assertEquals("卡罗拉 2016款 1.2T 自动GL", text(form, R.id.tv_mycar_choose_carmodel));
        // Four plate characters are too few, so the save below is refused with the plate-format
        // prompt.
        typePlate(form, "C123");
        form.findViewById(R.id.tv_actionbar_other).performClick();
        confirm("请输入正确车牌号");
        // typePlate appends at the cursor, which it sets to the end, so this makes the
        // six-character plate that the save accepts.
        typePlate(form, "45");
        // The hint under the plate depends on the province and the plate's first letter. This
        // province with a C plate asks for the whole frame number.
        assertEquals("请输入完整车架号", hint(form));  // 云C: the whole frame number
        // A province without violation lookup shows the not-available message instead. Picking the
        // first province again brings its hint back.
        province(form, "京");
        assertEquals("此城市暂时未开通违章查询", hint(form));
        province(form, "云");
        assertEquals("请输入完整车架号", hint(form));
        ((EditText) form.findViewById(R.id.edit_mycar_choose_carnum)).setText("D12345");
        province(form, "云");
        assertEquals("请输入车架号后6位", hint(form));
        ((EditText) form.findViewById(R.id.edit_mycar_choose_carnum)).setText("A12345");
        province(form, "云");
        assertEquals("请输入发动机号后6位", hint(form));
        ((EditText) form.findViewById(R.id.edit_mycar_choose_carnum)).setText("G12345");
        province(form, "云");
        assertEquals("请输入完整发动机号", hint(form));

        ((EditText) form.findViewById(R.id.edit_mycar_choose_carbignum)).setText("LFV00000000000001");
        ((EditText) form.findViewById(R.id.edit_mycar_choose_engnum)).setText("E765432");
        ((EditText) form.findViewById(R.id.edit_mycar_choose_cardistance)).setText("8000");
        form.findViewById(R.id.tv_mycar_choose_cartime).performClick();
        ((DatePicker) popup().getContentView().findViewById(R.id.dp_persional_popup_date)).updateDate(2015, 5, 1);
        assertEquals("2015-6-1", text(form, R.id.tv_mycar_choose_cartime));
        // The date popup stays open after a change, so it is dismissed here. The gearbox click
        // then opens a new popup that popup() returns.
        popup().dismiss();
        form.findViewById(R.id.tv_mycar_choose_carwhat).performClick();
        // A dimming layer covers the form while the gearbox popup is open, and choosing an option
        // hides it again.
        assertTrue(shown(form, R.id.layout_mycar_halfcolor));
        popup().getContentView().findViewById(R.id.btn_mycar_popup_no_auto).performClick();
        // This manual choice is what appears as transmission "0" in the saved car below.
        assertEquals("手动档", text(form, R.id.tv_mycar_choose_carwhat));
        assertFalse(shown(form, R.id.layout_mycar_halfcolor));

        form.findViewById(R.id.tv_mycar_choose_city).performClick();
        Intent request = started(form);
        // The city list is started with the exact intent the form sent, so the result handed back
        // below matches the form's request.
        CityListActivity cities = start(CityListActivity.class, request);
        StickyListHeadersListView lv = (StickyListHeadersListView) cities.findViewById(R.id.lv_citylist_main);
        // The first row shows a locating placeholder until a location resolves, so the wait ends
        // only when that row holds a real city.
        waitFor("located", () -> lv.getWrappedList().getChildCount() > 0
                && !"正在定位".equals(((TextView) lv.getWrappedList().getChildAt(0).findViewById(R.id.tv_main_list_item)).getText().toString()));
        lv.getWrappedList().performItemClick(lv.getWrappedList().getChildAt(0), 0, 0);
        // receiveResult delivers the city list's result to the form, as Android would once the
        // list finishes.
        shadowOf(form).receiveResult(request, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("昆明市", text(form, R.id.tv_mycar_choose_city));

        form.findViewById(R.id.tv_actionbar_other).performClick();
        // After a valid save the form finishes with result code 110. The car inside the result
        // carries every value entered above.
        assertEquals(110, shadowOf(form).getResultCode());
        MyCarInfoBean car = shadowOf(form).getResultIntent().getParcelableExtra("carInfo");
        // The plate is the province plus the last text set on the field, and the province name and
        // city below come from the province and city pickers.
        assertEquals("云G12345", car.getCarNum());
        // The model, brand and picture values come from the server's seeded model list, through
        // the answer that pickModel chose from.
        assertEquals("5001", car.getModelId());
        assertEquals("5", car.getBrandId());
        assertEquals("丰田", car.getBrandName());
        assertEquals("卡罗拉", car.getChildBrandName());
        assertEquals("brand5.png", car.getPic());
        assertEquals("LFV00000000000001", car.getRoomNum());
        assertEquals("E765432", car.getEngineNum());
        assertEquals("8000", car.getRoadDistance());
        assertEquals("2015-6-1", car.getRoadTime());
        assertEquals("0", car.getTransmission());
        assertEquals("云南省", car.getProvince());
        assertEquals("昆明市", car.getCity());
    }

    @Test
    public void listsBrandsSeriesAndModelsAndCachesTheBrands() {
        login();
        CarModelListActivity list = start(CarModelListActivity.class);
        assertEquals("选择车辆", text(list, R.id.tv_actionbar_title));
        pick(list, R.id.lv_carlist_main_listview, "大众");
        pick(list, R.id.lv_carlist_child, "朗逸");
        pick(list, R.id.lv_carlist_child_child, "2015款 1.6L 自动舒适版");
        // The model list finishes with code 118 and puts the three chosen names, the brand id, its
        // icon and the model id in the extras.
        assertEquals(118, shadowOf(list).getResultCode());
        Intent result = shadowOf(list).getResultIntent();
        assertEquals("大众", result.getStringExtra("carModel1"));
        assertEquals("brand4.png", result.getStringExtra("carModelIcon"));
        assertEquals("4", result.getStringExtra("brandId"));
        assertEquals("朗逸", result.getStringExtra("carModel2"));
        assertEquals("2015款 1.6L 自动舒适版", result.getStringExtra("carModel"));
        assertEquals("4003", result.getStringExtra("carModelId"));

        // This flag, as stored once the brands have loaded and a model has been picked, must read
        // false.
        assertFalse(CacheTools.getCarListMainState(RuntimeEnvironment.getApplication()));
        // the next visit lists the cached brands in onCreate, before any answer could arrive
        CarModelListActivity again = Robolectric.buildActivity(CarModelListActivity.class).create().get();
        StickyListHeadersListView brands = (StickyListHeadersListView) again.findViewById(R.id.lv_carlist_main_listview);
        assertEquals(5, brands.getAdapter().getCount());
    }

    /** No server: the brands' spinner goes; then two brands tapped quickly list the second one's series alone. */
    @Test
    public void secondBrandTappedReplacesTheFirst() {
        offline(() -> {
            CarModelListActivity list = start(CarModelListActivity.class);
            // With a closed port the brand request fails, which hides the spinner and shows the
            // failure toast.
            waitFor("spinner gone", () -> !shown(list, R.id.pb_carlist_main));
            assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());
        });
        // The server setting is restored here, so this fresh screen loads its brands from the
        // server.
        CarModelListActivity list = start(CarModelListActivity.class);
        StickyListHeadersListView brands = (StickyListHeadersListView) list.findViewById(R.id.lv_carlist_main_listview);
        waitFor("brands", () -> MyCarTest.position(brands, "丰田") >= 0);
        // Both taps happen before either series answer is delivered. The listener gets only the
        // position, so a null view is enough.
        brands.getWrappedList().performItemClick(null, MyCarTest.position(brands, "大众"), 0);
        brands.getWrappedList().performItemClick(null, MyCarTest.position(brands, "丰田"), 0);
        StickyListHeadersListView series = (StickyListHeadersListView) list.findViewById(R.id.lv_carlist_child);
        waitFor("丰田's series", () -> MyCarTest.position(series, "卡罗拉") >= 0);
        // The extra half second lets any late answer to the first tap arrive, so the missing
        // first-brand series shows that the answer was ignored.
        long later = System.currentTimeMillis() + 500;
        waitFor("any later answer", () -> System.currentTimeMillis() > later);
        assertEquals(-1, MyCarTest.position(series, "朗逸"));
    }

    /**
     * The hint is the text view under the plate, where the form writes what the frame or engine
     * number must hold.
     */
    static String hint(Activity form) {
        return text(form, R.id.tv_mycar_choose_show);
    }

    /**
     * This returns the application's most recent popup. After another popup opens, the same call
     * refers to the new one.
     */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Picks the plate's province in the province popup. */
    static void province(Activity form, String name) {
        // Each call opens the province popup again, because a pick closes it.
        form.findViewById(R.id.tv_mycar_choose_carnum_province).performClick();
        assertTrue(popup().isShowing());
        // The popup's content is rows of cells. The nested loops click the first TextView cell
        // whose text equals the name and check that the form now shows it.
        ViewGroup rows = (ViewGroup) popup().getContentView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                if (row.getChildAt(j) instanceof TextView && name.equals(((TextView) row.getChildAt(j)).getText().toString())) {
                    row.getChildAt(j).performClick();
                    assertEquals(name, text(form, R.id.tv_mycar_choose_carnum_province));
                    return;
                }
            }
        }
        // The loops fall through only when no cell matches, and then the test fails with this
        // name.
        throw new AssertionError("no province " + name);
    }
}
