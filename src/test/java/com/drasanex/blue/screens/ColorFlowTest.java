/*
 * Drives ScreenHome under Robolectric against a Lamp that records every write as "SERVICE value"
 * in lamp.writes, and checks what colour-flow mode sends. Each test waits for the state sync
 * (start), often also for flow mode (flowing), and notes the write count. It then acts on the
 * screen or on ColorFlowSelectActivity and compares the COLORFLOW values sent from that index,
 * gathered by flowFrom, with the list built by flow and step. A flow is expected as a CE line, one
 * line per colour, then the CB start line, so each resend is checked whole and in order.
 */
package com.drasanex.blue.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.drasanex.blue.Drive;
import com.drasanex.blue.au.R;
import com.drasanex.blue.ui.ChooseColorAdapter;
import com.drasanex.common.models.enums.BLEServiceType;
import com.drasanex.common.models.enums.ProductType;
import com.drasanex.standin.Lamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColorFlowTest {

    /**
     * CB followed by 18 commas, 20 characters in all: the last line of every expected flow, so its
     * arrival marks a complete send.
     */
    private static final String START = "CB,,,,,,,,,,,,,,,,,,";
    private Lamp lamp;
    private ScreenHome home;

    /** ScreenHome with a lamp whose state it has read. */
    private void start() throws Exception {
        lamp = new Lamp("00:11:22:33:44:01", "Drasanex BlueII");
        Drive.store(lamp, "Desk", ProductType.BLUEII);
        home = Robolectric.buildActivity(ScreenHome.class).setup().get();
        // Write indexes taken after this wait leave out the sync writes seen so far.
        Drive.until(() -> "RT".equals(lamp.last(BLEServiceType.DELAY_QUERY)));
    }

    /** Started, then in flow mode once the lamp got the default flow. */
    private void flowing() throws Exception {
        start();
        home.findViewById(R.id.menu_flow).performClick();
        Drive.until(() -> START.equals(lamp.last(BLEServiceType.COLORFLOW)));
    }

    /** The COLORFLOW writes from index from on, once the flow's start command arrived. */
    private List<String> flowFrom(final int from) throws Exception {
        // from is an index into lamp.writes taken before the action, so a CB line from an earlier
        // flow cannot satisfy this wait.
        Drive.until(() -> lamp.writes.size() > from
                && lamp.writes.subList(from, lamp.writes.size()).contains("COLORFLOW " + START));
        List<String> sent = new ArrayList<>();
        for (String w : lamp.writes.subList(from, lamp.writes.size())) {
            if (w.startsWith("COLORFLOW ")) {
                // Strips the 10-character "COLORFLOW " prefix, leaving the value in the form
                // flow() builds; writes to other services are dropped.
                sent.add(w.substring(10));
            }
        }
        return sent;
    }

    private static String step(int i, int color, int time) {
        // Brightness is fixed at 100 and time is the step's last field; for i 0, rgb(32,225,242)
        // and time 2, s is "0,32,225,242,100,2", 18 characters.
        String s = i + "," + Color.red(color) + "," + Color.green(color) + "," + Color.blue(color) + ",100," + time;
        // Pads with commas to at least 20 characters and never cuts the value: the example above
        // becomes "0,32,225,242,100,2,,", and a value of 20 or more characters is kept whole.
        return (s + ",,,,,,,,,,").substring(0, Math.max(20, s.length()));
    }

    private static List<String> flow(int time, int... colors) {
        List<String> sent = new ArrayList<>();
        // The CE line opens each expected flow, ahead of the steps numbered from 0.
        sent.add("CE,,,,,,,,,,,,,,,,,,");
        for (int i = 0; i < colors.length; i++) {
            sent.add(step(i, colors[i], time));
        }
        sent.add(START);
        return sent;
    }

    private Drawable disk() {
        // The drawable of control_view's second child, the flow dial; tests compare it by identity
        // to tell whether a new flow was drawn.
        return ((ImageView) ((ViewGroup) home.findViewById(R.id.control_view)).getChildAt(1)).getDrawable();
    }

    @Test
    public void flowModeSendsTheStepsAndTheSpeedBarResendsThem() throws Exception {
        start();
        final SeekBar speed = home.findViewById(R.id.flowing_speed);
        // Taken before the flow button, so flowFrom sees only this flow's writes.
        int from = lamp.writes.size();
        home.findViewById(R.id.menu_flow).performClick();
        Drive.until(() -> lamp.last(BLEServiceType.COLORFLOW) != null);
        // The speed bar is off while the flow goes out and comes back on afterwards, which the
        // later wait relies on.
        assertFalse(speed.isEnabled());
        // The colours flow mode sends when none were chosen; with time 2 they make the first
        // expected list.
        int[] defaults = {Color.rgb(32, 225, 242), Color.rgb(46, 223, 142), Color.rgb(73, 110, 228), Color.rgb(166, 35, 215)};
        List<String> sent = flowFrom(from);
        assertEquals(flow(2, defaults), sent);
        assertEquals("0,32,225,242,100,2,,", sent.get(1));
        Drive.until(speed::isEnabled);
        View panel = ((ViewGroup) home.findViewById(R.id.control_view)).getChildAt(1);
        // In flow mode the dial keeps turning, so after 500 ms of idle time its rotation must
        // differ.
        float angle = panel.getRotation();
        Drive.idle(500);
        assertNotEquals(angle, panel.getRotation(), 0);

        // setProgress in code fires no touch callbacks, so the test calls onStopTrackingTouch
        // itself to trigger the resend.
        SeekBar.OnSeekBarChangeListener release = shadowOf(speed).getOnSeekBarChangeListener();
        from = lamp.writes.size();
        speed.setProgress(0);
        release.onStopTrackingTouch(speed);
        // At progress 0 each step's time is 10, e.g. "0,32,225,242,100,10," at 20 characters.
        assertEquals(flow(10, defaults), flowFrom(from));
    }

    @Test
    public void chosenColoursBecomeTheFlowAndBackChangesNothing() throws Exception {
        flowing();
        home.findViewById(R.id.flowing_btn_selectcolor).performClick();
        Intent request = shadowOf(home).getNextStartedActivity();
        Activity select = Robolectric.buildActivity(ColorFlowSelectActivity.class, request).setup().get();
        ShadowLooper.idleMainLooper();
        GridView grid = select.findViewById(R.id.choose_color_list);
        ViewGroup circles = select.findViewById(R.id.selcet_circle_view);
        View ok = select.findViewById(R.id.ok);
        // OK needs at least two colours: one pick leaves it off, a second turns it on, and
        // deselecting position 0 turns it off again.
        assertFalse(ok.isEnabled());
        grid.getChildAt(0).performClick();
        assertFalse(ok.isEnabled());
        grid.getChildAt(4).performClick();
        assertTrue(ok.isEnabled());
        grid.getChildAt(0).performClick();
        assertFalse(ok.isEnabled());
        grid.getChildAt(8).performClick();
        grid.getChildAt(12).performClick();
        // Positions 4, 8 and 12 stay chosen, one circle each.
        assertEquals(3, circles.getChildCount());
        Drawable before = disk();
        int from = lamp.writes.size();
        ok.performClick();
        // The select screen's result is handed to ScreenHome here, as Robolectric doesn't deliver
        // it by itself.
        shadowOf(home).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // Grid position i carries hue 9*i at full saturation and value, so positions 4, 8 and 12
        // give hues 36, 72 and 108, sent with the default time 2.
        assertEquals(flow(2, hue(36), hue(72), hue(108)), flowFrom(from));
        // A new flow redraws the dial, so the drawable object changes.
        assertNotSame(before, disk());
        // The dial's own flow art stays usable for the next screen that loads it.
        assertFalse(((BitmapDrawable) home.getResources().getDrawable(R.drawable.panel_flowing_color)).getBitmap().isRecycled());

        home.findViewById(R.id.flowing_btn_selectcolor).performClick();
        request = shadowOf(home).getNextStartedActivity();
        select = Robolectric.buildActivity(ColorFlowSelectActivity.class, request).setup().get();
        ((GridView) select.findViewById(R.id.choose_color_list)).getChildAt(1).performClick();
        // Back leaves without the OK result, even though position 1 was clicked.
        select.onBackPressed();
        before = disk();
        shadowOf(home).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        ShadowLooper.idleMainLooper();
        // Sending a flow would have disabled the speed bar at once.
        assertTrue(home.findViewById(R.id.flowing_speed).isEnabled());
        // No flow was sent, so the dial keeps the same drawable object.
        assertSame(before, disk());
    }

    @Test
    public void aFifthColourKeepsTheCheckOfARecycledRow() throws Exception {
        flowing();
        home.findViewById(R.id.flowing_btn_selectcolor).performClick();
        Activity select = Robolectric.buildActivity(ColorFlowSelectActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        GridView grid = select.findViewById(R.id.choose_color_list);
        // The adapter is driven directly so one row view can be reused for another position, as a
        // scrolling grid would do.
        ChooseColorAdapter adapter = (ChooseColorAdapter) grid.getAdapter();
        // A row picks colour 0, then scrolls away and comes back as colour 30, which is picked too.
        View row = adapter.getView(0, null, grid);
        row.performClick();
        // getView returns the convertView it was given, now bound to position 30, hue 270.
        assertSame(row, adapter.getView(30, row, grid));
        row.performClick();
        // With positions 1 and 2 the selection holds four colours: 0, 30, 1 and 2.
        grid.getChildAt(1).performClick();
        grid.getChildAt(2).performClick();
        // A fifth colour drops colour 0, not the check of colour 30.
        grid.getChildAt(3).performClick();
        Drive.idle(100);
        assertEquals(View.VISIBLE, row.findViewById(R.id.choose_image).getVisibility());
        // Four colours at most: the oldest pick, position 0, is dropped and the rest stay in click
        // order.
        assertEquals(Arrays.asList(hue(270), hue(9), hue(18), hue(27)), adapter.getSelected());
    }

    private static int hue(float h) {
        // Full saturation and value, so hue(0) is red and hue(120) green.
        return Color.HSVToColor(new float[] {h, 1, 1});
    }

    /**
     * Native graphics mode makes Canvas draw real pixels and Bitmap.compress write a real PNG,
     * which the screen has to decode to find hues.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotosFourMostFrequentHuesBecomeTheFlow() throws Exception {
        flowing();
        home.findViewById(R.id.flowing_btn_pic).performClick();
        Intent request = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // Bands of 60, 48, 36, 24 and 12 rows: red, green, blue, yellow, cyan.
        Bitmap photo = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint();
        int[] bands = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN};
        // top moves past the band just drawn: 0, 60, 108, 144, 168, ending at 180, the bitmap's
        // height.
        for (int i = 0, top = 0; i < bands.length; top += (5 - i) * 12, i++) {
            paint.setColor(bands[i]);
            canvas.drawRect(0, top, 180, top + (5 - i) * 12, paint);
        }
        File file = new File(home.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file that isn't an image, returned first, must produce no flow.
        File text = new File(home.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not an image".getBytes());
        }
        int from = lamp.writes.size();
        // from is kept across both results, so the final comparison also covers anything the text
        // file could have sent.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        Drive.idle(100);
        assertFalse(lamp.writes.subList(from, lamp.writes.size()).toString().contains("COLORFLOW"));
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Cyan, the smallest band, is left out; the rest come in order of size, with the blue band
        // expected as hue 250.
        assertEquals(flow(2, Color.RED, Color.GREEN, hue(250), Color.YELLOW), flowFrom(from));
    }
}
