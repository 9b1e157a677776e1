/*
 * Tests the settings screens: navigation from ScreenHome into SettingActivity and
 * SettingAboutActivity, the firmware-update tip with no light, and the software-update check
 * against a local UpdateServer. The serve helper starts that server with a given version body and
 * optional download file, then points the JVM's http.proxyHost and http.proxyPort at it so the
 * app's update requests reach it. tearDown stops the server and clears both properties. The update
 * answer arrives on another thread, so waitForToast and updateDialog sleep and idle the main
 * looper in a bounded loop until the expected toast or dialog appears.
 */
package com.drasanex.blue.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drasanex.blue.au.R;
import com.drasanex.standin.UpdateServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private UpdateServer server;

    @After
    public void tearDown() {
        // Clearing the proxy properties keeps later tests from sending HTTP requests to a stopped
        // server.
        if (server != null) server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Runs the stand-in with this version body and points the JVM's HTTP proxy at it. */
    private void serve(String versionBody, File download) throws Exception {
        // Any earlier server is stopped, so one test can serve several bodies in turn.
        if (server != null) server.stop();
        // The port is read back from the server, so the proxy points at whatever port it is
        // listening on.
        server = new UpdateServer(0, versionBody, download);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    /** Idles the main looper until the latest toast reads text (the answer comes from a thread). */
    private static void waitForToast(String text) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds. If the text never matches, the final
        // assertEquals reports the last toast.
        for (int i = 0; i < 500 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Taps software update and idles the main looper until the update dialog shows. */
    private static Dialog updateDialog(SettingActivity setting) throws InterruptedException {
        setting.findViewById(R.id.setting_sw_update).performClick();
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void settingsButtonOpensSettingsAndAboutGoesBack() {
        ScreenHome home = Robolectric.buildActivity(ScreenHome.class).setup().get();
        // Idling lets pending startup work run before the settings button is tapped.
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.list_btn_setting).performClick();
        // Robolectric only records the started intent, so the next activity is built by hand from
        // it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        setting.findViewById(R.id.setting_about).performClick();
        intent = shadowOf(setting).getNextStartedActivity();
        assertEquals(SettingAboutActivity.class.getName(), intent.getComponent().getClassName());

        SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class, intent).setup().get();
        ViewGroup content = (ViewGroup) about.findViewById(android.R.id.content);
        ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void firmwareUpdateWithNoLightShowsTip() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With no light connected, the firmware button shows a tip dialog with this exact message
        // instead of starting an update.
        setting.findViewById(R.id.setting_fw_update).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals("没有连接设备，请先连接设备",
                ((TextView) tip.findViewById(R.id.ui_dialog_message)).getText().toString());
    }

    @Test
    public void newerVersionDownloadsButUnsignedFileFails() throws Exception {
        File apk = File.createTempFile("blue", ".apk");
        // The file holds plain text, so the download succeeds but the install step fails.
        byte[] bytes = "not an apk signed like the app".getBytes("UTF-8");
        Files.write(apk.toPath(), bytes);
        serve("{\"versionCode\":2,\"version\":\"2.0\"}", apk);
        // Mounted external storage lets the download be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();

        Dialog update = updateDialog(setting);
        // The checking toast shows first; versionCode 2 is then treated as newer, so the dialog
        // offers the update.
        assertEquals(setting.getString(R.string.sw_update_check_for_new), ShadowToast.getTextOfLatestToast());
        assertEquals(setting.getString(R.string.sw_update_new_sw),
                ((TextView) update.findViewById(R.id.ui_dialog_message)).getText().toString());

        // Confirming closes the dialog and posts exactly one notification for the download.
        update.findViewById(R.id.ui_dialog_positive).performClick();
        assertFalse(update.isShowing());
        NotificationManager nm = (NotificationManager) setting.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        waitForToast(setting.getString(R.string.sw_update_download_failed));
        // The saved file name takes the version string 2.0 from the answer. The bytes must match
        // the served file even though the install fails.
        File saved = new File(Environment.getExternalStorageDirectory(), "Drasanex/drasanex-blue-2.0.apk");
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void equalVersionBadAnswerOrNoServerMeansNoNewVersion() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        String noNew = setting.getString(R.string.sw_update_no_new_sw);
        // A same-version answer and an unparsable one must both end in the no-new-version toast;
        // serve replaces the server before each tap.
        String[] bodies = { "{\"versionCode\":1,\"version\":\"1.0\"}", "<html>not json</html>" };
        for (String body : bodies) {
            serve(body, null);
            setting.findViewById(R.id.setting_sw_update).performClick();
            waitForToast(noNew);
        }
        // With the server stopped the request fails, which gives the same toast. No update dialog
        // appears in any of the three tries.
        server.stop();
        setting.findViewById(R.id.setting_sw_update).performClick();
        waitForToast(noNew);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void updateWithoutExternalStorageFailsWithoutCrashing() throws Exception {
        serve("{\"versionCode\":2,\"version\":\"2.0\"}", null);
        // With unmounted storage the download fails with a toast rather than an exception.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        updateDialog(setting).findViewById(R.id.ui_dialog_positive).performClick();
        waitForToast(setting.getString(R.string.sw_update_download_failed));
    }

    @Test
    public void answerAfterLeavingShowsNoDialog() throws Exception {
        serve("{\"versionCode\":2,\"version\":\"2.0\"}", null);
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        controller.get().findViewById(R.id.setting_sw_update).performClick();
        // The activity is finished and destroyed right after the tap, before the answer can
        // arrive.
        controller.get().finish();
        controller.pause().stop().destroy();
        // The answer comes from a thread, well within 2 s.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Even though the answer reports a newer version, no dialog is shown for the destroyed
        // activity.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
