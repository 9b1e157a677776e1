/*
 * Drives the feedback screen under Robolectric against a local UpdateServer and checks what
 * tapping send does in three cases: nothing is posted when the info text is empty, a form post is
 * followed by a dialog whose OK button finishes the screen, and a failure toast appears when the
 * server is down. setUp gives each test a fresh server and activity, and points HTTP traffic at
 * that server through the JVM proxy properties. tearDown stops the server and clears those
 * properties.
 */
package com.drasanex.blue.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.drasanex.blue.Drive;
import com.drasanex.blue.au.R;
import com.drasanex.standin.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingFeedbackActivityTest {

    private UpdateServer server;
    private SettingFeedbackActivity feedback;

    @Before
    public void setUp() throws Exception {
        server = new UpdateServer(0, "", null);
        // Java's HTTP client sends plain http requests through the proxy named by these
        // properties, so the screen's post lands on the local server at whatever port it reports.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        feedback = Robolectric.buildActivity(SettingFeedbackActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        // Both properties are cleared so later tests in the same JVM don't send their requests
        // through a proxy that is gone.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** A finger's tap: only a clickable view answers it. */
    private static void tap(View v) {
        // Down then up at (1,1) goes through the view's own touch handling, so a view that is not
        // clickable ignores it, unlike performClick. Android posts the resulting click on
        // ACTION_UP, and idling the main looper runs it.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sendWithEmptyTextDoesNothing() throws Exception {
        ((EditText) feedback.findViewById(R.id.setting_feedback_contact)).setText("me@example.org");
        tap(feedback.findViewById(R.id.setting_feedback_send));
        // The sleep gives any background send time to reach the server. With the info text empty,
        // no dialog or post may appear, even though a contact is filled in.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(server.getFeedback().isEmpty());
    }

    @Test
    public void sendPostsFormAndOkClosesScreen() throws Exception {
        ((EditText) feedback.findViewById(R.id.setting_feedback_contact)).setText("me@example.org");
        ((EditText) feedback.findViewById(R.id.setting_feedback_info)).setText("lamp blinks");
        tap(feedback.findViewById(R.id.setting_feedback_send));
        // The post arrives off the main thread, so this polls up to 500 times at 10 ms, about 5 s
        // in all.
        for (int i = 0; i < 500 && server.getFeedback().isEmpty(); i++) {
            Thread.sleep(10);
        }
        // The body is form encoded: the space becomes + and @ becomes %40, and content is sent
        // before contact.
        assertEquals("token=YOUR_FEEDBACK_TOKEN&client=android&app=1.0&firmware=3.8.3"
                + "&content=lamp+blinks&contact=me%40example.org", server.getFeedback().get(0));

        Drive.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog sent = ShadowDialog.getLatestDialog();
        assertTrue(sent.isShowing());
        sent.findViewById(R.id.ui_dialog_positive).performClick();
        // Advancing 300 ms of main-looper time runs whatever the OK click posted, delayed work
        // included, before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void sendWithNoServerSaysItFailedAndStays() throws Exception {
        // With the server stopped before the tap, nothing listens on the proxy port, so the post
        // cannot connect.
        server.stop();
        ((EditText) feedback.findViewById(R.id.setting_feedback_info)).setText("lamp blinks");
        tap(feedback.findViewById(R.id.setting_feedback_send));
        String failed = feedback.getString(R.string.feedback_send_failed);
        Drive.until(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // A failed send shows no success dialog and leaves the screen open.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(feedback.isFinishing());
    }
}
