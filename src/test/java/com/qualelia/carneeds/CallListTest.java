/*
 * Checks the two list screens that load name, phone and icon entries from the server. The first
 * test checks the rows, then checks that a row's call button first asks in a dialog and starts a
 * call intent only when confirmed. The second test checks the rows of the other screen. The third
 * test runs with the server unreachable: the lists get no adapter, the loading overlay goes and a
 * failure toast shows. Every wait drives the main looper, which is where Volley delivers its
 * answers.
 */
package com.qualelia.carneeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.NetworkImageView;
import com.qualelia.carneeds.activity.DaiJiaActivity;
import com.qualelia.carneeds.activity.InsuranceActivity;
import com.qualelia.carneeds.util.MVolley;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/** J45 designated drivers and J46 insurance: the server's list in rows, each row's call. */
public class CallListTest extends AppTest {

    @Test
    public void driversShowWithPictureAndCall() {
        DaiJiaActivity daijia = start(DaiJiaActivity.class);
        assertEquals("代驾", text(daijia, R.id.tv_actionbar_title));
        ListView list = (ListView) daijia.findViewById(R.id.lv_daijia);
        // The server's list for this screen holds two entries. waitFor keeps idling the looper
        // until the ListView has laid out both rows.
        waitFor("drivers", () -> list.getChildCount() == 2);
        View row = list.getChildAt(0);
        assertEquals("春城代驾", ((TextView) row.findViewById(R.id.tv_name_other_item)).getText().toString());
        assertEquals("0871-65550101", ((TextView) row.findViewById(R.id.tv_phone_other_item)).getText().toString());
        assertEquals("滇池代驾", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name_other_item)).getText().toString());
        NetworkImageView icon = (NetworkImageView) row.findViewById(R.id.nim_icon_other_item);
        // The icon URL is compared exactly as the row set it, so this check does not need the
        // image to load.
        assertEquals("http://203.0.113.1:80/csm/Public/Images/drive1.png", icon.getImageURL());
        // The icon starts as the default head resource. Once the loaded bitmap replaces it, the
        // created-from id no longer matches, and that shows the picture arrived.
        waitFor("picture", () -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.mipmap.icon_default_head);
        waitFor("overlay gone", () -> !shown(daijia, R.id.layout_wait_animation));

        row.findViewById(R.id.btn_call_other_item).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("呼叫", ((TextView) ask.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("0871-65550101", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Before the dialog is confirmed the button has started nothing, so the dialog is its only
        // effect.
        assertNull(started(daijia));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the positive click posted, before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = started(daijia);
        // The confirmed action places the call with ACTION_CALL rather than opening the dialer,
        // and the number goes in a tel: URI.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0871-65550101", call.getDataString());
    }

    @Test
    public void insurersShow() {
        InsuranceActivity insurance = start(InsuranceActivity.class);
        assertEquals("保险", text(insurance, R.id.tv_actionbar_title));
        ListView list = (ListView) insurance.findViewById(R.id.lv_daijia);
        waitFor("insurers", () -> list.getChildCount() == 2);
        // This checks the second row, so the rows must keep the order of the server's answer.
        View row = list.getChildAt(1);
        assertEquals("彩云保险", ((TextView) row.findViewById(R.id.tv_name_other_item)).getText().toString());
        assertEquals("0871-65550202", ((TextView) row.findViewById(R.id.tv_phone_other_item)).getText().toString());
        assertEquals("http://203.0.113.1:80/csm/Public/Images/insurance2.png",
                ((NetworkImageView) row.findViewById(R.id.nim_icon_other_item)).getImageURL());
    }

    /** No server: no rows, the loading overlay goes and a toast tells the request failed. */
    @Test
    public void serverDownLeavesNoRows() {
        // For the length of the lambda, offline points the server setting at a closed port, so
        // every request fails to connect.
        offline(() -> {
            AtomicInteger failed = new AtomicInteger();
            // The finished-listener also sees failed requests. Image loads are excluded by their
            // URL, and the body pattern keeps the two list calls, so the counter reaches 2 only
            // when both screens' requests are done.
            MVolley.getRequestQueue().addRequestFinishedListener(r -> {
                if (!r.getUrl().contains("Images") && new String(body(r)).matches(".*(Drive|Insurance)\\.get.*")) {
                    failed.incrementAndGet();
                }
            });
            Activity[] screens = {start(DaiJiaActivity.class), start(InsuranceActivity.class)};
            // The test waits on the count instead of a fixed delay, so the checks below always run
            // after each failure handler.
            waitFor("both requests", () -> failed.get() == 2);
            for (Activity screen : screens) {
                // A null adapter shows that the failure path never set one.
                assertNull(((ListView) screen.findViewById(R.id.lv_daijia)).getAdapter());
                // settle is used because the overlay may hide through clock-driven steps, which
                // need the clock to advance as tasks run.
                settle("overlay gone", () -> !shown(screen, R.id.layout_wait_animation));
            }
            // Only the latest toast is read. Both screens report the same text, so either screen's
            // toast satisfies the check.
            assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());
        });
    }

    /**
     * getBody declares the checked AuthFailureError. Rethrowing it as an AssertionError lets the
     * listener lambda call this helper.
     */
    private static byte[] body(Request<?> request) {
        try {
            return request.getBody();
        } catch (AuthFailureError e) {
            throw new AssertionError(e);
        }
    }
}
