/*
 * Exercises ScreenHome's scenes side menu and its disco mode under Robolectric, asserting on the
 * exact strings the app writes to a Lamp. The home helper builds the activity, clears the lamp's
 * write log and waits for connection and sync, so later waits see only writes caused by the test's
 * own taps. The sent helper strips trailing commas so scene commands compare as short strings.
 * Saved scenes are checked across ServiceManager.start(), which reloads stored data. The disco
 * tests replace the microphone with a sine-wave source whose amplitude the test changes while the
 * recording thread reads it, and they count reads to know when new frames arrived.
 */
package com.drasanex.blue.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.drasanex.blue.Drive;
import com.drasanex.blue.au.R;
import com.drasanex.blue.ui.DiscoPanView;
import com.drasanex.common.models.DrasanexDevice;
import com.drasanex.common.models.SceneModel;
import com.drasanex.common.models.enums.BLEServiceType;
import com.drasanex.common.models.enums.ConnState;
import com.drasanex.common.models.enums.ProductType;
import com.drasanex.common.models.enums.SceneType;
import com.drasanex.common.models.enums.ShineMode;
import com.drasanex.common.services.impl.ServiceManager;
import com.drasanex.standin.Lamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ScenesTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own Lamp with an empty
     * write log.
     */
    private final Lamp lamp = new Lamp("00:11:22:33:44:01", "Drasanex BlueII");

    /** A new ScreenHome with its light connected and synced, and the scenes menu open. */
    private ScreenHome home(final DrasanexDevice light) throws Exception {
        ScreenHome home = Robolectric.buildActivity(ScreenHome.class).setup().get();
        // Clearing before the wait makes the DELAY_QUERY awaited below one sent for this activity,
        // not one left over from an earlier activity.
        lamp.writes.clear();
        Drive.until(() -> light.getConnState() == ConnState.CONNECTED && lamp.last(BLEServiceType.DELAY_QUERY) != null);
        Drive.idle(2000);
        home.showSecondaryMenu();
        return home;
    }

    private View scenes(ScreenHome home) {
        return home.findViewById(R.id.scenes_frame);
    }

    /** The lamp's latest write of that type, without its comma padding. */
    private String sent(BLEServiceType type) {
        String value = lamp.last(type);
        // For example "0,0,255,50,,,,,,,," becomes "0,0,255,50"; null means the lamp never got a
        // write of that type.
        return value == null ? null : value.replaceAll(",+$", "");
    }

    /** Taps the scene (applying it shows the content) and waits for the lamp to get that command. */
    private void tapThenLampGets(ScreenHome home, String scene, final String control) throws Exception {
        // The menu is reopened first because applying a scene shows the content and hides the
        // menu.
        home.showSecondaryMenu();
        Drive.clickRow(scenes(home), scene);
        Drive.until(() -> control.equals(sent(BLEServiceType.CONTROL)));
    }

    @Test
    public void defaultScenesApply() throws Exception {
        ScreenHome home = home(Drive.store(lamp, "Desk", ProductType.BLUEII));
        tapThenLampGets(home, "Nature", "0,255,0,75");
        for (SceneModel scene : ServiceManager.getContentService().getSceneList()) {
            // Exactly one scene is selected after the tap: each scene's flag must equal whether
            // its name is Nature.
            assertEquals(scene.getName().equals("Nature"), scene.isSelected());
        }
        // Reading sends a CONTROL value that starts with CLTMP rather than a plain list of
        // numbers.
        tapThenLampGets(home, "Reading", "CLTMP 3971,98");
        // The log is cleared so that the COLORFLOW lines searched below come only from the Party
        // tap.
        lamp.writes.clear();
        home.showSecondaryMenu();
        Drive.clickRow(scenes(home), "Party");
        // Party writes a series of COLORFLOW lines. The wait ends on the one whose value is CB,
        // and then the whole log is searched for steps 0, 1 and 2 with their values.
        Drive.until(() -> "CB".equals(sent(BLEServiceType.COLORFLOW)));
        String flow = lamp.writes.toString();
        assertTrue(flow, flow.contains("COLORFLOW 0,255,0,0,100,2,") && flow.contains("COLORFLOW 1,0,0,255,100,2,")
                && flow.contains("COLORFLOW 2,0,255,0,100,2,"));
    }

    private View dialogOk() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive);
    }

    @Test
    public void savesSceneThatOutlivesRestartAndDeletesIt() throws Exception {
        final DrasanexDevice light = Drive.store(lamp, "Desk", ProductType.BLUEII);
        ScreenHome home = home(light);
        tapThenLampGets(home, "Romantic", "255,171,0,75");
        home.findViewById(R.id.scenes_btn_add).performClick();
        // The short idle lets the name dialog appear; its OK button stays disabled while the name
        // is empty.
        Drive.idle(100);
        assertFalse(dialogOk().isEnabled());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_edit)).setText("Evening");
        assertTrue(dialogOk().isEnabled());
        Drive.ok();
        // A successful save closes the dialog, unlike the failing cases in saveFails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // After the restart Nature is applied first. Evening then sending Romantic's command shows
        // that the saved scene kept that value, rather than the lamp still holding the earlier
        // one.
        ServiceManager.start();
        final DrasanexDevice reloaded = ServiceManager.getContentService().getLightList().get(0);
        ScreenHome restarted = home(reloaded);
        tapThenLampGets(restarted, "Nature", "0,255,0,75");
        tapThenLampGets(restarted, "Evening", "255,171,0,75");
        restarted.showSecondaryMenu();
        View row = Drive.row(scenes(restarted), "Evening");
        // Swiping the row reveals its back layer with the delete button, and deleting removes the
        // row at once.
        swipeLeft(row);
        assertEquals(View.VISIBLE, row.findViewById(R.id.scenes_back).getVisibility());
        row.findViewById(R.id.scenes_btn_del).performClick();
        Drive.idle(100);
        assertNull(Drive.text(scenes(restarted), "Evening"));

        ServiceManager.start();
        // After another reload only the four scenes present before saving remain, so the delete
        // also reached storage.
        assertEquals(4, ServiceManager.getContentService().getSceneList().size());
    }

    @Test
    public void swipingARowOfAScrolledListOpensThatRow() throws Exception {
        // Twelve extra local scenes make the list longer than the screen, so it can scroll.
        for (int i = 0; i < 12; i++) {
            SceneModel scene = new SceneModel();
            scene.setMode(ShineMode.RGB.ordinal());
            scene.setName("Scene " + i);
            scene.setStatus(SceneType.LOCAL.ordinal());
            scene.setValue("0,0,255,50,,,,,,,,");
            ServiceManager.getContentService().addScene(scene);
        }
        ScreenHome home = home(Drive.store(lamp, "Desk", ProductType.BLUEII));
        View row = Drive.row(scenes(home), "Scene 0");
        ListView list = (ListView) row.getParent();
        list.setSelection(11);
        Drive.idle(100);
        // The list really scrolled, so Scene 11's row position differs from its unscrolled one and
        // the swipe must still land on it.
        assertTrue(list.getFirstVisiblePosition() > 0);
        View last = Drive.row(scenes(home), "Scene 11");
        swipeLeft(last);
        // The back layer of Scene 11 shows, so the gesture opened the row under the finger in the
        // scrolled list.
        assertEquals(View.VISIBLE, last.findViewById(R.id.scenes_back).getVisibility());
    }

    private void swipeLeft(View row) {
        // Events go to the list, not the row, because the list decides which row is swiped;
        // row.getTop() is already in the list's coordinates.
        View list = (View) row.getParent();
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Three points run from the right edge to the left at the row's vertical middle, sent 20
        // ms apart as DOWN, MOVE and UP. For a 480-pixel row the x values are 460, 240 and 20.
        float[] xs = {row.getWidth() - 20, row.getWidth() / 2f, 20};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, xs[i], y, 0));
        }
        Drive.idle(100);
    }

    /** Saving under that name shows the "save failed" toast and keeps the name dialog. */
    private void saveFails(ScreenHome home, String name) {
        // Resetting the toasts stops an earlier toast from satisfying the assertion below.
        ShadowToast.reset();
        home.findViewById(R.id.scenes_btn_add).performClick();
        Drive.idle(100);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_edit)).setText(name);
        Drive.ok();
        assertEquals(home.getString(R.string.scene_save_failed_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The still-open dialog is dismissed so the next save attempt starts from a fresh dialog.
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void saveFailsOnTakenNameLightOffOrNoLight() throws Exception {
        ActivityController<ScreenHome> empty = Robolectric.buildActivity(ScreenHome.class).setup();
        // The first attempt runs with no light stored at all.
        empty.get().showScene(null);
        saveFails(empty.get(), "Never");
        // The light-less activity is torn down before a light is stored and a new activity is
        // built.
        empty.pause().stop().destroy();
        final DrasanexDevice light = Drive.store(lamp, "Desk", ProductType.BLUEII);
        ScreenHome home = home(light);
        // Party is a default scene name, so saving under it fails as a duplicate.
        saveFails(home, "Party");
        // A STATE_NOTIFICATION from the lamp updates the app's view of its state; this is the
        // light-off case named in the test.
        lamp.notifyApp(BLEServiceType.STATE_NOTIFICATION, "255,0,0,0");
        Drive.idle(100);
        saveFails(home, "Dark");
        Drive.idle(1000);
        // Switching on and then tapping Desk in the list drops its connection, which gives the
        // case with no connected light.
        home.findViewById(R.id.global_switch_on).performClick();
        home.showMenu();
        Drive.clickRow(home.findViewById(R.id.list_frame), "Desk");
        Drive.until(() -> light.getConnState() == ConnState.DISCONNECTED);
        home.showSecondaryMenu();
        saveFails(home, "Nobody");
        // None of the four failed saves added a scene.
        assertEquals(4, ServiceManager.getContentService().getSceneList().size());
    }

    @Test
    public void defaultColourAsksThenSendsDF() throws Exception {
        ScreenHome home = home(Drive.store(lamp, "Desk", ProductType.BLUEII));
        // The button only asks for confirmation: no LIGHT_SETTING is written until OK is pressed.
        home.findViewById(R.id.scenes_btn_default_color).performClick();
        Drive.idle(100);
        assertNull(lamp.last(BLEServiceType.LIGHT_SETTING));
        Drive.ok();
        Drive.until(() -> "DF".equals(lamp.last(BLEServiceType.LIGHT_SETTING)));
    }

    /** The microphone: 360-sample frames of a tone at 50 * 8000 / 360 Hz, of this amplitude. */
    private volatile int amplitude;
    /**
     * Counts microphone reads, so a test can wait for fresh frames after changing the amplitude.
     */
    private final AtomicInteger reads = new AtomicInteger();

    private ScreenHome openDisco() throws Exception {
        // Sample i is amplitude times sin(2π·50·i/360), so every 360 samples hold exactly 50
        // cycles. The amplitude is read on each call, so a change takes effect on the next frame.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                reads.incrementAndGet();
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (amplitude * Math.sin(2 * Math.PI * 50 * i / 360));
                }
                return size;
            }
        });
        final ScreenHome home = home(Drive.store(lamp, "Desk", ProductType.BLUEII));
        // Nature is applied first so that closing disco can be checked to restore its command.
        tapThenLampGets(home, "Nature", "0,255,0,75");
        home.showSecondaryMenu();
        home.findViewById(R.id.disco_switch).performClick();
        // Disco counts as on once its screen shows and the lamp has received TH; the log is
        // cleared only after that.
        Drive.until(() -> home.isDiscoScreenVisible() && "TH".equals(lamp.last(BLEServiceType.LIGHT_SETTING)));
        lamp.writes.clear();
        return home;
    }

    @Test
    public void discoShowsBandsSendsColoursAndCloses() throws Exception {
        final ScreenHome home = openDisco();
        // While silent, the write timer keeps sending the opening dim white.
        Drive.until(() -> "255,255,255,5".equals(sent(BLEServiceType.CONTROL)));
        amplitude = 1000;
        // Once sound arrives, the CONTROL writes change to three numbers followed by a last value
        // from 50 to 89.
        Drive.until(() -> sent(BLEServiceType.CONTROL).matches("\\d+,\\d+,\\d+,[5-8]\\d"));
        // mValues holds the six band levels the pan view draws.
        double[] bands = ReflectionHelpers.getField(home.findViewById(R.id.disco_image_pan), "mValues");
        assertEquals(6, bands.length);
        // A full-scale band 0 maps to 180, so here 1000 / 32767 × 180 ≈ 5.49. The test expects the
        // whole tone in that band, so the other five bands sum to within 0.05 of zero.
        assertEquals(1000.0 / Short.MAX_VALUE * 180, bands[0], 0.01);
        assertEquals(0, bands[1] + bands[2] + bands[3] + bands[4] + bands[5], 0.05);

        home.findViewById(R.id.disco_btn_close).performClick();
        // Closing sends TS and restores the scene applied before disco.
        Drive.until(() -> !home.isDiscoScreenVisible() && "TS".equals(lamp.last(BLEServiceType.LIGHT_SETTING))
                && "0,255,0,75".equals(sent(BLEServiceType.CONTROL)));
        // The read count taken at close must not grow over 0.6 s of real time plus idling, which
        // shows that recording stopped.
        int stopped = reads.get();
        Thread.sleep(600);
        Drive.idle(1000);
        assertEquals(stopped, reads.get());
    }

    @Test
    public void discoRingRaisesTheLoudBandsArc() {
        final List<Float> lengths = new ArrayList<>();
        // The view draws onto a 256 by 256 bitmap through a canvas that records the length of each
        // line segment (four floats each) instead of drawing it.
        DiscoPanView pan = new DiscoPanView(RuntimeEnvironment.getApplication());
        pan.setLayoutParams(new ViewGroup.LayoutParams(256, 256));
        pan.setRenderValue(new double[] {3, 3, 3, 8, 3, 3});
        pan.draw(new Canvas(Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLines(float[] pts, Paint paint) {
                for (int i = 0; i < pts.length; i += 4) {
                    lengths.add((float) Math.hypot(pts[i + 2] - pts[i], pts[i + 3] - pts[i + 1]));
                }
            }
        });
        // With band 3 at 8 and the others at 3, segments 85 to 95 must be longer than 12 while
        // segments 5 and 175 stay below 10. The loud band lengthens only its own arc of the ring.
        for (int spoke = 85; spoke <= 95; spoke++) {
            assertTrue("spoke " + spoke + ": " + lengths.get(spoke), lengths.get(spoke) > 12);
        }
        assertTrue(lengths.get(5) < 10 && lengths.get(175) < 10);
    }

    @Test
    public void silentOrOverloudFramesSendNoColour() throws Exception {
        ScreenHome home = openDisco();
        // Levels 0 and 3000 are the silent and over-loud cases; for each one the loop waits for at
        // least three more reads and then idles.
        for (int level : new int[] {0, 3000}) {
            amplitude = level;
            final int from = reads.get();
            Drive.until(() -> reads.get() > from + 2);
            Drive.idle(100);
        }
        // Across both levels, the only CONTROL writes allowed are the opening dim white ones.
        for (String write : lamp.writes) {
            assertFalse(write, write.startsWith("CONTROL") && !write.startsWith("CONTROL 255,255,255,5,"));
        }
        // The band array still has six entries after those frames.
        assertEquals(6, ((double[]) ReflectionHelpers.getField(home.findViewById(R.id.disco_image_pan), "mValues")).length);
        home.findViewById(R.id.disco_btn_close).performClick(); // frees AsyncTask's serial executor
        Drive.idle(100);
    }
}
