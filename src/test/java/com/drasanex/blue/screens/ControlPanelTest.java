/*
 * Exercises ScreenHome's control panel under Robolectric through touches on the DiskView, its
 * brightness wheel, the menu and notification buttons, and state reports from Lamp objects. Each
 * lamp is stored through Drive before the screen opens and records writes as "SERVICE value" in
 * lamp.writes. open() waits for the sync; tests then act and use Drive.until to wait for the
 * CONTROL value that should follow, compared through control() and lastSent(). The touch helpers
 * map points on the 720x720 disk art to view coordinates and replay them as one timed gesture.
 */
package com.drasanex.blue.screens;

import static com.drasanex.common.models.enums.BLEServiceType.CONTROL;
import static com.drasanex.common.models.enums.BLEServiceType.COLORFLOW;
import static com.drasanex.common.models.enums.BLEServiceType.DELAY_QUERY;
import static com.drasanex.common.models.enums.BLEServiceType.STATE_NOTIFICATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.drasanex.blue.Drive;
import com.drasanex.blue.au.R;
import com.drasanex.blue.ui.DiskView;
import com.drasanex.common.models.ColorAttrs;
import com.drasanex.common.models.DrasanexDevice;
import com.drasanex.common.models.SunshineAttrs;
import com.drasanex.common.models.SwitchAttrs;
import com.drasanex.common.models.enums.ProductType;
import com.drasanex.common.utils.BLECMDGenerator;
import com.drasanex.standin.Lamp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ControlPanelTest {

    private ScreenHome home;
    private DiskView disk;

    @Before
    public void switchOn() {
        // A static flag: it outlives other tests' screens.
        DiskView.switchFlag = true;
    }

    /**
     * The lamp is registered with Drive under a display name and product type before any screen is
     * built.
     */
    private static Lamp lamp(String address, String product, String name, ProductType type) {
        Lamp lamp = new Lamp(address, product);
        Drive.store(lamp, name, type);
        return lamp;
    }

    /** ScreenHome with one Blue II, after its state sync (a fresh lamp is white: sunshine). */
    private Lamp start() throws Exception {
        return open(lamp("00:11:22:33:44:01", "Drasanex BlueII", "Desk", ProductType.BLUEII));
    }

    /**
     * The screen opens only after the lamp is stored, so it starts out with that lamp.
     */
    private Lamp open(Lamp first) throws Exception {
        home = Robolectric.buildActivity(ScreenHome.class).setup().get();
        disk = (DiskView) home.findViewById(R.id.control_view);
        synced(first);
        return first;
    }

    private void synced(Lamp lamp) throws Exception {
        // Synced means the sunshine menu is checked and the lamp has received both a DELAY_QUERY
        // and a CONTROL write.
        Drive.until(() -> checked(R.id.menu_sunshine) && lamp.last(DELAY_QUERY) != null && lamp.last(CONTROL) != null);
    }

    private boolean checked(int id) {
        return ((RadioButton) home.findViewById(id)).isChecked();
    }

    private boolean shown(int id) {
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The value on CONTROL, padded with commas to 18. */
    private static String control(String value) {
        StringBuilder sb = new StringBuilder("CONTROL ").append(value);
        // 8 is the length of "CONTROL ", so the value ends up 18 characters long: "CLTMP 4700,0",
        // 12 characters, gets six commas.
        while (sb.length() < 8 + 18) {
            sb.append(',');
        }
        return sb.toString();
    }

    private static boolean lastSent(Lamp lamp, String value) {
        // Only the latest CONTROL value counts; earlier writes are ignored.
        return control(value).equals("CONTROL " + lamp.last(CONTROL));
    }

    /** A point of the 720x720 disk art (0 degrees = left, clockwise), mapped as DiskView maps touches. */
    private float[] at(double degrees, double radius) {
        double a = Math.toRadians(degrees);
        // Scales from the 720-pixel art to the view's width, so the same degrees and radius hit
        // the same spot at any size.
        float scale = disk.getWidth() / 720f;
        // At 0 degrees x runs left from the centre and at 90 y runs up, with the art shifted 30
        // down: at(0, 280) is (80, 390) and at(90, 280) is (360, 110) before scaling.
        return new float[] {(float) (360 - radius * Math.cos(a)) * scale, (float) (360 - radius * Math.sin(a) + 30) * scale};
    }

    /** Down at the first point, moves, up at the last; raw coordinates in the window. */
    private void touch(float[]... points) throws InterruptedException {
        touch(MotionEvent.ACTION_UP, points);
    }

    /** As touch, ending with the given action at the last point. */
    private void touch(int end, float[]... points) throws InterruptedException {
        int[] window = new int[2];
        disk.getLocationInWindow(window);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // The first point is DOWN, the last uses end and the rest are MOVE; with two points
            // there are no moves.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? end : MotionEvent.ACTION_MOVE;
            // Events are 20 ms apart on one down time and built at window coordinates, so getRawX
            // and getRawY carry the window position.
            MotionEvent ev = MotionEvent.obtain(t, t + 20 * i, action, window[0] + points[i][0], window[1] + points[i][1], 0);
            // offsetLocation moves only the local coordinates back into the view; the raw ones
            // stay at the window position.
            ev.offsetLocation(-window[0], -window[1]);
            disk.dispatchTouchEvent(ev);
            ev.recycle();
            if (i == 0) {
                // The disk's 200 ms reporter makes its first, empty report before the moves.
                Thread.sleep(50);
            }
        }
    }

    /** A quarter turn of the colour ring. */
    private void dragRing() throws InterruptedException {
        // A turn from 0 to 90 degrees at radius 280, on the colour ring; the end repeats 90 so the
        // up comes without further travel.
        touch(at(0, 280), at(10, 280), at(90, 280), at(90, 280));
    }

    @Test
    public void switchTapTurnsOffAndGlobalSwitchTurnsOn() throws Exception {
        Lamp lamp = start();
        // Left of the brightness wheel, on the switch disc.
        touch(at(0, 100), at(0, 100));
        // Brightness 0 at the current 4700 means off, and the panel swaps to the switch layout.
        Drive.until(() -> lastSent(lamp, "CLTMP 4700,0") && shown(R.id.switch_layout));
        assertFalse(shown(R.id.content_layout));

        home.findViewById(R.id.global_switch_on).performClick();
        // Switching on restores brightness 100 at the same temperature.
        Drive.until(() -> lastSent(lamp, "CLTMP 4700,100") && shown(R.id.content_layout) && !shown(R.id.switch_layout));
    }

    @Test
    public void draggingTheColourRingSendsTheColour() throws Exception {
        Lamp lamp = start();
        home.findViewById(R.id.menu_color).performClick();
        // Waits until the CONTROL value is no longer a colour temperature, meaning colour mode has
        // been sent.
        Drive.until(() -> !lamp.last(CONTROL).startsWith("CLTMP"));
        int before = disk.getColor();
        dragRing();
        int c = disk.getColor();
        // The quarter turn has to move the colour; that colour then goes out as r,g,b,100.
        assertNotEquals(before, c);
        Drive.until(() -> lastSent(lamp, Color.red(c) + "," + Color.green(c) + "," + Color.blue(c) + ",100"));
    }

    @Test
    public void sunshineDragSendsColourTemperatureToBlueII() throws Exception {
        Lamp lamp = start();
        // Grabbing the dial without turning it keeps about the same temperature.
        touch(at(45, 280), at(45, 280), at(45, 280), at(45, 280));
        assertEquals(4700, disk.getColorTemperature(), 100);
        Drive.until(() -> lastSent(lamp, "CLTMP " + disk.getColorTemperature() + ",100"));
        dragRing();
        int t = disk.getColorTemperature();
        // A quarter turn has to move off 4700, and the temperature now on the disk is the one
        // sent.
        assertNotEquals(4700, t);
        Drive.until(() -> lastSent(lamp, "CLTMP " + t + ",100"));
    }

    @Test
    public void aDragCancelledByTheParentStopsSending() throws Exception {
        Lamp lamp = start();
        // Ends with CANCEL instead of UP, as when a parent view takes over the gesture.
        touch(MotionEvent.ACTION_CANCEL, at(0, 280), at(10, 280), at(90, 280), at(90, 280));
        Drive.until(() -> lastSent(lamp, "CLTMP " + disk.getColorTemperature() + ",100"));
        int writes = lamp.writes.size();
        // 600 ms spans three periods of the 200 ms reporter; no write may follow the cancel.
        Thread.sleep(600);
        Drive.idle(100);
        assertEquals(writes, lamp.writes.size());
    }

    @Test
    public void sunshineDragSendsWhiteToBlue() throws Exception {
        Lamp lamp = open(lamp("00:11:22:33:44:02", "Drasanex Blue", "Shelf", ProductType.BLUE));
        // Clearing the sync writes leaves only what the drag sends.
        lamp.writes.clear();
        dragRing();
        // A Blue gets sunshine as full white at brightness 100, with no CLTMP value.
        Drive.until(() -> lastSent(lamp, "255,255,255,100"));
        assertFalse(lamp.writes.toString().contains("CLTMP"));
    }

    @Test
    public void scrollingTheBrightnessWheelSendsTheBrightness() throws Exception {
        Lamp lamp = start();
        ((AbstractWheel) disk.findViewById(R.id.numberpicker)).setCurrentItem(29, true);
        // Item 29 is brightness 30; the wheel animates there, so any write is searched, not just
        // the last.
        Drive.until(() -> lamp.writes.contains(control("CLTMP 4700,30")));
    }

    @Test
    public void stateNotificationSetsModeDiskAndLayout() throws Exception {
        Lamp lamp = start();
        assertEquals(100, disk.getBrightness());

        // A report of r,g,b,brightness switches the panel to colour mode with that colour and
        // brightness.
        lamp.notifyApp(STATE_NOTIFICATION, "0,0,255,60,,,,,,,,");
        Drive.until(() -> checked(R.id.menu_color) && disk.getColor() == Color.BLUE);
        assertEquals(60, disk.getBrightness());

        // A light that reports brightness 0 is off.
        lamp.notifyApp(STATE_NOTIFICATION, "CLTMP 3000,0,,,,,,");
        Drive.until(() -> checked(R.id.menu_sunshine) && shown(R.id.switch_layout));
        assertFalse(shown(R.id.content_layout));

        // A nonzero brightness in a colour report turns the panel back on.
        lamp.notifyApp(STATE_NOTIFICATION, "255,0,0,80,,,,,,,,");
        Drive.until(() -> checked(R.id.menu_color) && shown(R.id.content_layout));
    }

    @Test
    public void titleNamesSeveralStrips() throws Exception {
        // Both strips are stored before the screen opens; the first, Shelf, names the title until
        // all strips are chosen.
        lamp("00:11:22:33:44:03", "Light Strip", "Shelf", ProductType.BLUESTRIPS);
        lamp("00:11:22:33:44:04", "Light Strip", "Hall", ProductType.BLUESTRIPS);
        home = Robolectric.buildActivity(ScreenHome.class).setup().get();
        TextView title = (TextView) home.findViewById(R.id.lamp_name);
        Drive.until(() -> "Shelf".contentEquals(title.getText()));
        // Choosing all strips from the list makes the title the multiple_bluestrips string.
        home.findViewById(R.id.btn_list).performClick();
        home.findViewById(R.id.list_all_strips).performClick();
        Drive.until(() -> home.getString(R.string.multiple_bluestrips).contentEquals(title.getText()));
    }

    @Test
    public void notificationButtonsNeedTheScreensToken() throws Exception {
        Lamp lamp = start();
        // The screen's first notification holds its buttons in a custom view; applying it gives
        // views the test can click to send their actions.
        View buttons = shadowOf(home.getSystemService(NotificationManager.class)).getAllNotifications()
                .get(0).contentView.apply(home, null);
        buttons.findViewById(R.id.home_notify_switch).performClick();
        Drive.until(() -> lastSent(lamp, "CLTMP 4700,0") && shown(R.id.switch_layout));

        // A switch broadcast carrying another token has to be ignored: no writes, and the panel
        // stays off.
        int writes = lamp.writes.size();
        home.sendBroadcast(new Intent("intent_home_notification_switch").setPackage(home.getPackageName())
                .putExtra("notification_token", "another screen"));
        Drive.idle(1000);
        assertTrue(shown(R.id.switch_layout));
        assertEquals(writes, lamp.writes.size());

        buttons.findViewById(R.id.home_notify_switch).performClick();
        Drive.until(() -> lastSent(lamp, "CLTMP 4700,100") && shown(R.id.content_layout));
        buttons.findViewById(R.id.home_notify_flowing).performClick();
        Drive.until(() -> checked(R.id.menu_flow) && "CB,,,,,,,,,,,,,,,,,,".equals(lamp.last(COLORFLOW)));
        buttons.findViewById(R.id.home_notify_sunshine).performClick();
        Drive.until(() -> checked(R.id.menu_sunshine));
        // More starts a ScreenHome activity, checked through the application's started activities.
        buttons.findViewById(R.id.home_notify_more).performClick();
        assertEquals(ScreenHome.class.getName(),
                shadowOf(home.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void quickWritesToALightAllArrive() throws Exception {
        Lamp lamp = start();
        // With lamp.writeTime at 200 the two writes are issued back to back, and both must reach
        // the lamp.
        lamp.writeTime = 200;
        home.write(BLECMDGenerator.getSunshineCommand(new SunshineAttrs(3210, 40)));
        home.write(BLECMDGenerator.getColorCommand(new ColorAttrs(1, 2, 3, 40)));
        Drive.until(() -> lamp.writes.contains(control("CLTMP 3210,40")) && lamp.writes.contains(control("1,2,3,40")));
    }

    @Test
    public void writeSendsColourTemperatureAndSwitchOnlyToBlueII() throws Exception {
        Lamp blueII = start();
        Lamp blue = new Lamp("00:11:22:33:44:02", "Drasanex Blue");
        DrasanexDevice b = Drive.store(blue, "Shelf", ProductType.BLUE);
        // Connected, the Blue joins the selection. The list syncs again (1.5 s of wall clock after the last).
        Thread.sleep(1600);
        b.connect();
        // Two connected devices and a second RT query on the Blue II mean the list has synced
        // again with both lamps.
        Drive.until(() -> home.getConnectedDevices().size() == 2 && Collections.frequency(blueII.writes, "DELAY_QUERY RT") == 2);

        // A sunshine command goes only to the Blue II.
        home.write(BLECMDGenerator.getSunshineCommand(new SunshineAttrs(3210, 40)));
        Drive.until(() -> blueII.writes.contains(control("CLTMP 3210,40")));
        home.write(BLECMDGenerator.getSwitchCommand(new SwitchAttrs(0)));
        Drive.until(() -> blueII.writes.contains(control("SWITCH 0")));
        home.write(BLECMDGenerator.getColorCommand(new ColorAttrs(1, 2, 3, 40)));
        // A colour command goes to both lamps.
        Drive.until(() -> blueII.writes.contains(control("1,2,3,40")) && blue.writes.contains(control("1,2,3,40")));
        // Neither the temperature nor the switch command ever reached the Blue.
        assertFalse(blue.writes.toString().matches(".*(CLTMP 3210|SWITCH).*"));
    }
}
