/*
 * Starts each top-level activity class compiled into the app's activity package, one after another
 * and logged in, and checks that each shows content and has not finished itself. Every start gets
 * a copy of one Intent that holds the union of the extras these screens read. Class names come
 * from the build output directory. Names with a dollar sign are skipped because they are inner or
 * anonymous classes.
 */
package com.qualelia.carneeds;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.qualelia.carneeds.model.javabean.MyReserve;
import com.qualelia.carneeds.model.javabean.ShopPicListData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Every activity of the app comes up, logged in, with the extras its senders give (issue 3). */
public class AllActivitiesTest extends AppTest {

    @Test
    public void everyActivityComesUp() throws Exception {
        // The login comes first so that screens reading the login state find it held. It also
        // fills the car cache that some screens list.
        login();
        Gson gson = new Gson();
        // Every start copies this Intent with new Intent(extras), so setClass changes only the
        // copy and the shared extras stay as built here.
        Intent extras = new Intent()
                .putExtra("shopId", "1").putExtra("type", "1").putExtra("km", "5000").putExtra("city", "昆明市")
                .putExtra("title", "关于我们").putExtra("url", server.url() + "/csm/html/aboutus.html")
                .putExtra("lalo", "25.0429,102.7123").putExtra("isNewCar", true).putExtra("stateFR", "state_regist")
                .putExtra("serviceId", "101").putExtra("serviceName", "普通洗车").putExtra("shopName", "洗车预约")
                .putExtra("price", "27").putExtra("goodsId", "0").putExtra("goodsName", "0").putExtra("position", 0)
                .putStringArrayListExtra("distance", new ArrayList<>(Arrays.asList("5000", "10000")))
                .putParcelableArrayListExtra("picList", new ArrayList<>(Arrays.asList(
                        gson.fromJson("{\"pic\":\"shop1.png\"}", ShopPicListData.class))))
                .putExtra("reserve", gson.fromJson("{\"bookingId\":\"1\",\"shopId\":\"1\",\"shopName\":\"春城洗车行\",\"date\":\"2016-09-09\","
                        + "\"time\":\"09:00:00\",\"serviceName\":\"普通洗车\",\"serviceType\":\"1\",\"price\":\"27\",\"goodsName\":\"0\"}", MyReserve.class));
        // The path is relative to the working directory. If the directory is absent, list()
        // returns null and the sort below throws.
        String[] names = new File("target/classes/com/qualelia/carneeds/activity").list();
        // Sorting fixes the order of starts from run to run, so a failure always names the same
        // first screen.
        Arrays.sort(names);
        int count = 0;
        for (String name : names) {
            // Match4sPrice compares tables that the maintenance screens load first (J33): not opened alone
            if (name.contains("$") || name.startsWith("Match4sPrice")) {
                continue;
            }
            Class<? extends Activity> type = Class.forName("com.qualelia.carneeds.activity." + name.replace(".class", ""))
                    .asSubclass(Activity.class);
            // setup() runs the activity through create, start and resume, as a launch would.
            Activity activity = start(type, new Intent(extras).setClass(RuntimeEnvironment.getApplication(), type));
            // Ten rounds of a 20 ms sleep followed by a looper idle give background answers about
            // 200 ms to be posted and delivered before the checks.
            for (int i = 0; i < 10; i++) { // let the first answers arrive
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            // the splash leads on by itself
            assertTrue(name, content.getChildCount() > 0 && (!activity.isFinishing() || name.equals("MainActivity.class")));
            count++;
        }
        // An empty or misplaced class directory starts nothing, so this floor fails the test
        // instead of letting it pass with no checks.
        assertTrue(count >= 46);
    }
}
