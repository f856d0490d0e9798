/*
 * Starts LocationMapActivity with a cached location, waits for the shop markers it adds, then
 * fires the listeners it registered on the map and checks which screen it starts. In wash mode
 * (type 1) a marker click only shows the info window, and the window click opens
 * ShopCleanActivity; in maintenance mode (type 2) the marker click itself opens ShopHealthActivity
 * and passes km through.
 */
package com.qualelia.carneeds.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.qualelia.carneeds.AppTest;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.activity.LocationMapActivity;
import com.qualelia.carneeds.activity.ShopCleanActivity;
import com.qualelia.carneeds.activity.ShopHealthActivity;
import com.qualelia.carneeds.util.CacheTools;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/** J25: the shops around the map's centre as markers; a tap opens the shop. */
public class ShopMapTest extends AppTest {

    @Before
    public void located() {
        // Runs before each test, so the map centres on this point; the wash test expects the first
        // marker at this latitude.
        CacheTools.setLocation(RuntimeEnvironment.getApplication(), "25.0389,102.7183");
    }

    @Test
    public void washMapInfoWindowOpensShop() throws Exception {
        LocationMapActivity a = start(LocationMapActivity.class, new Intent().putExtra("type", "1"));
        assertEquals("商家地图", text(a, R.id.tv_actionbar_title));
        AMap map = ((MapView) a.findViewById(R.id.map)).getMap();
        // This is the map's own marker list rather than a copy, so waitFor also sees markers that
        // are added after start returns.
        List<Marker> markers = map.getMapScreenMarkers();
        // my place, then the 12 wash shops of 昆明市 around it
        waitFor("markers", () -> markers.size() == 13);
        assertEquals(25.0389, markers.get(0).getPosition().latitude, 1e-6);
        // get() throws NoSuchElementException if no marker has this title, which fails the test.
        Marker shop = markers.stream().filter(m -> "南屏洗车".equals(m.getTitle())).findFirst().get();
        assertEquals("24元", shop.getSnippet());

        ((AMap.OnMarkerClickListener) listener(map, "mMarkerClickListener")).onMarkerClick(shop);
        assertTrue(shop.isInfoWindowShown());
        assertNull(started(a));
        ((AMap.OnInfoWindowClickListener) listener(map, "mInfoWindowClickListener")).onInfoWindowClick(shop);
        Intent intent = started(a);
        assertEquals(ShopCleanActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("12", intent.getStringExtra("shopId"));
    }

    @Test
    public void maintenanceMapMarkerOpensShop() throws Exception {
        login();
        LocationMapActivity a = start(LocationMapActivity.class, new Intent().putExtra("type", "2").putExtra("km", "10000"));
        AMap map = ((MapView) a.findViewById(R.id.map)).getMap();
        List<Marker> markers = map.getMapScreenMarkers();
        waitFor("markers", () -> markers.size() == 5);
        // Maintenance shops are matched on the object stored on the marker, so it must be the shop
        // id as a String; an Integer 14 would not match.
        Marker shop = markers.stream().filter(m -> "14".equals(m.getObject())).findFirst().get();
        assertEquals(25.0109, shop.getPosition().latitude, 1e-6);

        ((AMap.OnMarkerClickListener) listener(map, "mMarkerClickListener")).onMarkerClick(shop);
        Intent intent = started(a);
        assertEquals(ShopHealthActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("14", intent.getStringExtra("shopId"));
        assertEquals("10000", intent.getStringExtra("km"));
    }

    /** The listener the app registered on the map (the stand-in keeps it as the SDK does, unexposed). */
    private static Object listener(AMap map, String field) throws Exception {
        // getDeclaredField looks only at AMap itself, so the name must equal the private field; a
        // wrong name throws NoSuchFieldException.
        Field f = AMap.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(map);
    }
}
