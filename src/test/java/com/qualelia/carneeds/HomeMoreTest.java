/*
 * Checks the convenience-services grid. Three tiles start their own screens, two start the shared
 * web-view screen with a title and a page URL, and the repair tile opens a no-service placeholder.
 * The placeholder's back button finishes it, and so does the grid's.
 */
package com.qualelia.carneeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.qualelia.carneeds.activity.DaiJiaActivity;
import com.qualelia.carneeds.activity.HomeMoreActivity;
import com.qualelia.carneeds.activity.InsuranceActivity;
import com.qualelia.carneeds.activity.MeiRongActivity;
import com.qualelia.carneeds.activity.NoServiceActivity;
import com.qualelia.carneeds.activity.OtherWebViewActivity;

import org.junit.Test;

/** J49 the "便利服务" grid and J48 the repair placeholder it opens. */
public class HomeMoreTest extends AppTest {

    @Test
    public void tilesOpenTheirScreens() {
        HomeMoreActivity more = start(HomeMoreActivity.class);
        assertEquals("便利服务", text(more, R.id.tv_actionbar_title));
        // click returns the intent the tile started, and only its target class is compared here.
        assertEquals(MeiRongActivity.class.getName(), click(more, R.id.layout_home_more_meirong).getComponent().getClassName());
        assertEquals(DaiJiaActivity.class.getName(), click(more, R.id.layout_home_more_daijia).getComponent().getClassName());
        assertEquals(InsuranceActivity.class.getName(), click(more, R.id.layout_home_more_baoxian).getComponent().getClassName());
        // The page helper checks that this is the web-view screen and that its title and url
        // extras hold exactly these strings.
        page(click(more, R.id.layout_home_more_jinrong), "金融", "http://203.0.113.10/csm/html/finance.html");
        page(click(more, R.id.layout_home_more_daijian), "代检", "http://203.0.113.10/csm/html/inspect.html");

        Intent weixiu = click(more, R.id.layout_home_more_weixiu);
        // The placeholder is started with the tile's own intent, so it reads its title from that
        // intent's extras.
        NoServiceActivity none = start(NoServiceActivity.class, weixiu);
        assertEquals("维修", text(none, R.id.tv_actionbar_title));
        none.findViewById(R.id.btn_actionbar_return).performClick();
        assertTrue(none.isFinishing());

        more.findViewById(R.id.btn_actionbar_return).performClick();
        assertTrue(more.isFinishing());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each click reads only the intent
     * that click started.
     */
    private static Intent click(HomeMoreActivity more, int id) {
        more.findViewById(id).performClick();
        return started(more);
    }

    private static void page(Intent intent, String title, String url) {
        assertEquals(OtherWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("title"));
        assertEquals(url, intent.getStringExtra("url"));
    }
}
