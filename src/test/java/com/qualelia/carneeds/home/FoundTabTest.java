/*
 * Tests the found tab, which HomeActivity shows as its current local activity once its found
 * button is clicked. The paging test uses scrollToEnd, which steps the shadow clock and the main
 * looper frame by frame and reports whether the loading footer appeared. It checks that the
 * article count grows from 10 to 12 and stays there on an empty third page, then opens an article.
 * The error test loads the tab offline and retries by tapping the error overlay.
 */
package com.qualelia.carneeds.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelia.carneeds.AppTest;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.activity.FoundActivity;
import com.qualelia.carneeds.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** J18/J19: the found tab's articles, paged, with the error overlay, opening an article. */
public class FoundTabTest extends AppTest {

    @Test
    public void articlesPageToTheEndAndOpen() {
        Activity found = foundTab();
        ListView list = (ListView) found.findViewById(R.id.lv_tab_found);
        waitFor("page 1", () -> articles(list) == 10);
        assertEquals("冬季洗车注意事项", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_message_item_title)).getText().toString());

        ListAdapter rows = list.getAdapter();
        // The footer is the adapter's last entry, after the articles. Its loading layout is what
        // paging shows and hides.
        View footer = rows.getView(rows.getCount() - 1, null, list).findViewById(R.id.layout_footer_loading);
        assertTrue(scrollToEnd(list, footer));
        waitFor("page 2", () -> articles(list) == 12 && footer.getVisibility() != View.VISIBLE);
        // past the last page: page 3 is empty, the list stays as it is
        assertTrue(scrollToEnd(list, footer));
        waitFor("page 3 (empty)", () -> footer.getVisibility() != View.VISIBLE);
        assertEquals(12, articles(list));

        // Position 11 is the twelfth article, the one that links to article12.html.
        list.performItemClick(list.getChildAt(0), 11, 11);
        Intent intent = started(found);
        assertEquals(server.url() + "/csm/html/article12.html", intent.getStringExtra("url"));
        FoundActivity page = start(FoundActivity.class, intent);
        assertEquals("小贴士", text(page, R.id.tv_actionbar_title));
        WebView web = (WebView) page.findViewById(R.id.wv_home_message);
        assertEquals(server.url() + "/csm/html/article12.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void networkErrorShowsOverlayWhoseTapRetries() {
        HomeActivity home = start(HomeActivity.class);
        offline(() -> {
            home.findViewById(R.id.rb_found).performClick();
            waitFor("error overlay", () -> shown(home.getLocalActivityManager().getCurrentActivity(), R.id.layout_tishi_error));
        });
        Activity found = home.getLocalActivityManager().getCurrentActivity();
        // This runs after the offline block, so tapping the error image retries against the
        // server. The overlay hides at once and the first page of 10 comes back.
        found.findViewById(R.id.im_tishi_error).performClick();
        assertFalse(shown(found, R.id.layout_tishi_error));
        ListView list = (ListView) found.findViewById(R.id.lv_tab_found);
        waitFor("articles after retry", () -> articles(list) == 10);
    }

    private static Activity foundTab() {
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.rb_found).performClick();
        return home.getLocalActivityManager().getCurrentActivity();
    }

    private static int articles(ListView list) {
        // Counts only the wrapped adapter's rows, leaving out the footer that the
        // HeaderViewListAdapter adds.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** A fling to the last row, the clock running with it; true if the "loading" footer came up. */
    private static boolean scrollToEnd(ListView list, View footer) {
        int last = articles(list) - 1;
        if (list.getLastVisiblePosition() >= last) {
            list.smoothScrollBy(list.getHeight(), 200);    // the new page's rows are in sight already: a fling past them
        } else {
            // Otherwise scrolls to last + 1, the footer's position just after the last article.
            list.smoothScrollToPosition(last + 1);
        }
        boolean loading = false;
        long end = System.currentTimeMillis() + 10000;
        // Runs at least 20 frames of 16 ms, about 320 ms, and keeps going until the last article
        // is visible. The 10 s wall-clock limit fails a scroll that never arrives.
        for (int frames = 0; list.getLastVisiblePosition() < last || frames < 20; frames++) {
            assertTrue("scroll", System.currentTimeMillis() < end);
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            // task by task: the next page's answer may follow right after the footer comes up
            while (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                loading |= footer.getVisibility() == View.VISIBLE;
            }
        }
        return loading;
    }
}
