/*
 * Checks the timer flow from the home screen to the lamp and back. ScreenHome talks to the test's
 * Lamp object, which records what the app writes and can notify the app. A long press on the
 * control disk's switch sends a delay query and starts TimerActivity with the answer. The wheels,
 * the tips text and Save, Delete or back then decide what delay gets written. The helpers run in a
 * fixed order: start stores the lamp and waits for its first query, longPress returns the request,
 * at sets the wall clock through the default time zone, timer builds the screen, and leave passes
 * its result back to home.
 */
package com.drasanex.blue.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.drasanex.blue.Drive;
import com.drasanex.blue.au.R;
import com.drasanex.common.models.enums.BLEServiceType;
import com.drasanex.common.models.enums.ProductType;
import com.drasanex.standin.Lamp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.TimeZone;

/** The disk's switch is found by its picture's pixels, so the pictures are decoded for real. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimerTest {

    /**
     * The default zone is captured when the test instance is built, before at() changes it, so
     * restoreZone can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Lamp lamp;
    private ScreenHome home;

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Makes the local clock read hour:minute, at least 5 s before the minute turns. */
    private static void at(int hour, int minute) throws InterruptedException {
        long now = new Date().getTime();
        // Example: at 12:34:57.000, now % 60000 is 57000, so the sleep is 3100 ms and ends at
        // 12:35:00.100.
        if (now % 60000 > 55000) {
            Thread.sleep(60000 - now % 60000 + 100);
            now = new Date().getTime();
        }
        // Epoch milliseconds are UTC, so now / 60000 % 1440 is the UTC minute of the day. The
        // offset is the target minute minus that minute, folded into -720..719. Example: at 23:00
        // UTC (1380) with 22:50 wanted, the difference is 1370 - 1380 = -10, and (-10 + 1440 +
        // 720) % 1440 - 720 = -10, giving GMT-00:10. The inner % 1440 plus 1440 keeps the sum
        // positive before the outer %.
        int offset = ((hour * 60 + minute - (int) (now / 60000 % 1440)) % 1440 + 1440 + 720) % 1440 - 720;
        // TimeZone.getTimeZone accepts custom GMT±hh:mm IDs, so any offset in that range works,
        // even one that no named zone uses.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    private void start() throws Exception {
        // The test's scan test classifies this name as BLUEII.
        lamp = new Lamp("00:11:22:33:44:01", "Drasanex BlueII");
        Drive.store(lamp, "Desk", ProductType.BLUEII);
        home = Robolectric.buildActivity(ScreenHome.class).setup().get();
        // start returns only after the home screen has sent its "RT" delay query, so the later
        // long presses find the home screen already talking to the lamp.
        Drive.until(() -> "RT".equals(lamp.last(BLEServiceType.DELAY_QUERY)));
    }

    /** Long-presses the disk's switch; once the lamp answered "RT", the request ScreenHome started. */
    private Intent longPress() throws Exception {
        // The fifth child of control_view is pressed as the switch, and the touch lands at its
        // centre.
        View knob = ((ViewGroup) home.findViewById(R.id.control_view)).getChildAt(4);
        // Only writes after this index count, so the query sent during start, or one from an
        // earlier press, cannot satisfy the wait below.
        final int writes = lamp == null ? 0 : lamp.writes.size();
        long t = SystemClock.uptimeMillis();
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, knob.getWidth() / 2f, knob.getHeight() / 2f, 0));
        // The long press fires at 400 ms, the query goes at 688 ms and the timer opens at 988 ms.
        Drive.idle(900);
        if (lamp != null) {
            // The query reaches the lamp off the main thread. This waits up to 400 × 5 ms, about 2
            // s, for it, then sleeps 50 ms so the lamp's answer is in before the looper runs on.
            for (int i = 0; i < 400 && !lamp.writes.subList(writes, lamp.writes.size()).contains("DELAY_QUERY RT"); i++) {
                Thread.sleep(5);
            }
            assertTrue(lamp.writes.subList(writes, lamp.writes.size()).contains("DELAY_QUERY RT"));
            Thread.sleep(50);
        }
        // Another 300 ms brings looper time to 1200 ms, past the point where the timer is started.
        // The UP event is stamped t + 1200 to match.
        Drive.idle(300);
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, knob.getWidth() / 2f, knob.getHeight() / 2f, 0));
        // This is null when home started nothing, as happens with no lamp stored.
        return shadowOf(home).getNextStartedActivity();
    }

    private static TimerActivity timer(Intent request) {
        return Robolectric.buildActivity(TimerActivity.class, request).setup().get();
    }

    private static String tips(Activity timer) {
        return ((TextView) timer.findViewById(R.id.timer_tips)).getText().toString();
    }

    private static void wheels(Activity timer, int hour, int minute) {
        ((AbstractWheel) timer.findViewById(R.id.timer_hour)).setCurrentItem(hour);
        ((AbstractWheel) timer.findViewById(R.id.timer_minute)).setCurrentItem(minute);
    }

    /** Leaves the timer by the button with the given text, or by the back key for null. */
    private void leave(Activity timer, Intent request, String button) {
        if (button == null) {
            timer.onBackPressed();
        } else {
            Drive.text(timer.getWindow().getDecorView(), button).performClick();
        }
        // Building TimerActivity alone doesn't route its result back. So the result is handed to
        // home by hand, with the intent home started, which Robolectric maps back to home's
        // request code.
        shadowOf(home).receiveResult(request, shadowOf(timer).getResultCode(), shadowOf(timer).getResultIntent());
    }

    @Test
    public void saveWritesTheTargetAndTheLampsTimeZeroFollows() throws Exception {
        start();
        Intent request = longPress();
        // The clock is set after longPress and its sleeps, right before the timer is built, so the
        // tips are computed at 22:50.
        at(22, 50);
        TimerActivity timer = timer(request);
        assertEquals("No timer set", tips(timer));
        wheels(timer, 1, 10);
        // The wheels pick a clock time, 01:10. From 22:50 that is 2 h 20 min past midnight, the
        // 140 minutes written below.
        assertEquals("2 h 20 min left", tips(timer));
        timer.findViewById(R.id.timer_off).performClick();
        leave(timer, request, "Save");
        // The lamp receives minutes left, then 0 with timer_off checked, padded with commas to 8
        // characters.
        Drive.until(() -> "140,0,,,".equals(lamp.last(BLEServiceType.DELAY)));

        request = longPress();
        // The next request carries 140 again, read back from the lamp. So the reopened timer
        // starts with timer_off checked and the same time left.
        assertEquals(140, request.getIntExtra(ScreenHome.DELAY_TIME_INTENT_EXTRA, -1));
        at(22, 50);
        timer = timer(request);
        assertTrue(((RadioButton) timer.findViewById(R.id.timer_off)).isChecked());
        assertEquals("2 h 20 min left", tips(timer));

        // A time-0 notification while a delay is pending switches home to switch_layout and hides
        // content_layout.
        lamp.notifyApp(BLEServiceType.DELAY_NOTIFICATION, "RTB 0,0");
        Drive.until(() -> home.findViewById(R.id.switch_layout).isShown());
        assertEquals(View.GONE, home.findViewById(R.id.content_layout).getVisibility());
    }

    @Test
    public void backWritesNothingAndDeleteWritesTimeZero() throws Exception {
        start();
        Intent request = longPress();
        at(22, 50);
        TimerActivity timer = timer(request);
        wheels(timer, 1, 10);
        leave(timer, request, null);
        request = longPress();
        // Leaving by back writes nothing of the DELAY type.
        assertNull(lamp.last(BLEServiceType.DELAY));

        timer = timer(request);
        wheels(timer, 1, 10);
        timer.findViewById(R.id.timer_off).performClick();
        leave(timer, request, "Delete");
        // Delete sends time 0 and 0, padded to the same 8 characters as the saved "140,0,,,".
        Drive.until(() -> "0,0,,,,,".equals(lamp.last(BLEServiceType.DELAY)));
        // No delay is pending any more: the lamp's time 0 leaves the layout as it is.
        lamp.notifyApp(BLEServiceType.DELAY_NOTIFICATION, "RTB 0,0");
        Drive.idle(100);
        assertTrue(home.findViewById(R.id.content_layout).isShown());
    }

    @Test
    public void withoutALightALongPressShowsATip() throws Exception {
        home = Robolectric.buildActivity(ScreenHome.class).setup().get();
        ShadowLooper.idleMainLooper();
        // With no lamp stored, longPress skips its wait and starts nothing. Home shows a dialog
        // with the add-timer tip instead.
        assertNull(longPress());
        assertNotNull(Drive.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                home.getString(R.string.home_add_timer_tip)));
    }

    @Test
    public void timeLeftCountsPastMidnight() throws Exception {
        // At 23:40, a delay of 90 minutes ends at 01:10, which the first tips check reads back.
        at(23, 40);
        Intent request = new Intent().putExtra(ScreenHome.DELAY_TIME_INTENT_EXTRA, 90).putExtra(ScreenHome.DELAY_STATUS_INTENT_EXTRA, 1);
        TimerActivity timer = timer(request);
        Drive.idle(300);
        assertEquals("1 h 30 min left", tips(timer));
        // A target of 23:20 is 20 minutes before now, so it counts forward to the next day: 23 h
        // 40 min.
        wheels(timer, 23, 20);
        assertEquals("23 h 40 min left", tips(timer));
        wheels(timer, 23, 40);
        // A target equal to now counts as 1 minute left, not 0 or 24 h, and onSave returns that
        // same 1 minute as the delay.
        assertEquals("0 h 1 min left", tips(timer));
        timer.onSave(null);
        assertEquals(1, shadowOf(timer).getResultIntent().getIntExtra(ScreenHome.DELAY_TIME_INTENT_EXTRA, -1));
    }
}
