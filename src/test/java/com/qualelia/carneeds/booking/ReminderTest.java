/*
 * Checks that LocalService posts its reminder notification 30 minutes before the logged-in user's
 * booking, and that the notification opens MyReserveActivity. The service's timer uses the real
 * clock. So the test shifts the default time zone until tomorrow 09:00 local lies 30 minutes and 2
 * seconds ahead. It then waits about 2 seconds for the notification.
 */
package com.qualelia.carneeds.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.qualelia.carneeds.AppTest;
import com.qualelia.carneeds.activity.MyReserveActivity;
import com.qualelia.carneeds.service.LocalService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** N1: LocalService reminds of each coming appointment 30 minutes before it. */
public class ReminderTest extends AppTest {

    @Test
    public void reminderComesHalfAnHourBeforeTheAppointment() {
        login("13900000000", "654321");    // booked tomorrow 09:00:00
        ShadowNotificationManager shown = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        TimeZone zone = TimeZone.getDefault();
        try {
            // The service's timer runs on the real clock: a local time in which tomorrow 09:00 is 30 min 2 s away.
            long nineUtc = LocalDate.now().plusDays(1).atTime(LocalTime.of(9, 0)).toInstant(ZoneOffset.UTC).toEpochMilli();
            long start = System.currentTimeMillis();
            // For example, if nineUtc − start is 10,000,000 ms, the offset is 10,000,000 −
            // 1,800,000 − 2,000 = 8,198,000 ms. Local 09:00 then falls at start + 1,802,000 ms and
            // the reminder at start + 2,000 ms. The gap is a few days at most, well inside int
            // range.
            TimeZone.setDefault(new SimpleTimeZone((int) (nineUtc - start - 30 * 60000 - 2000), "reminder"));
            Robolectric.buildService(LocalService.class, new Intent()).create().startCommand(0, 1);
            waitFor("reminder", () -> shown.size() == 1);
            // At least 1.9 s must pass, so the reminder waited for its time rather than firing at
            // once; the 0.1 s of slack covers clock rounding.
            assertTrue(System.currentTimeMillis() - start >= 1900);
        } finally {
            // The default zone is process-wide, so it is restored even when the wait fails.
            TimeZone.setDefault(zone);
        }
        Notification n = shown.getAllNotifications().get(0);
        assertEquals("预约提醒", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您在小熊车间预约项目时间快到啦", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MyReserveActivity.class.getName(), open.getComponent().getClassName());
    }
}
