/*
 * Robolectric tests of adding a light: a Lamp found by the scan is named in a dialog and saved to
 * both the database and the in-memory list; a scan that finds nothing ends on an error with a
 * retry; and pausing drops the pending scan start and end.
 */
package com.drasanex.blue.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drasanex.blue.Drive;
import com.drasanex.blue.au.R;
import com.drasanex.common.models.DeviceModel;
import com.drasanex.common.services.impl.ServiceManager;
import com.drasanex.standin.Lamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddLightTest {

    @Test
    public void scansNamesAndSavesALight() throws Exception {
        ActivityController<ScreenHome> controller = Robolectric.buildActivity(ScreenHome.class).setup();
        ScreenHome home = controller.get();
        // The Lamp appears after home is set up but before the search button opens the add screen.
        new Lamp("00:11:22:33:44:01", "Drasanex BlueII");
        home.findViewById(R.id.btn_search).performClick();
        // Home is paused and stopped as leaving it for the add screen would do, and the captured
        // intent builds that screen.
        controller.pause().stop();
        Intent intent = shadowOf(home).getNextStartedActivity();
        final AddLightActivity add = Robolectric.buildActivity(AddLightActivity.class, intent).setup().get();

        // The label shows ProductType BLUEII's name "Drasanex Blue II", not the advertised
        // "Drasanex BlueII".
        Drive.until(() -> Drive.text(add.findViewById(R.id.scan_radar_view), "Drasanex Blue II") != null);
        Drive.text(add.findViewById(R.id.scan_radar_view), "Drasanex Blue II").performClick();
        EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_edit);
        assertEquals("Drasanex Blue II", name.getText().toString());
        name.setText("");
        // An empty name leaves OK disabled.
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).isEnabled());
        name.setText("Desk lamp with a very long name");
        // Setting 31 characters leaves 20, so the field holds at most 20.
        assertEquals(20, name.getText().length());
        Drive.ok();
        Drive.until(add::isFinishing);
        // Home comes back to the front, as after the add screen finishes.
        controller.restart().start().resume();

        List<DeviceModel> rows = ServiceManager.getContentService().getDBUtils().findAll(DeviceModel.class);
        assertEquals(1, rows.size());
        // The 20 kept characters are saved as they are: "Desk lamp with a ver".
        assertEquals("Desk lamp with a ver", rows.get(0).getName());
        // The in-memory light carries the id the database gave its row.
        assertEquals(rows.get(0).getId(), ServiceManager.getContentService().getLightList().get(0).getDeviceModel().getId());
        // With a light stored, the start overlay must go; either removing it or hiding it passes.
        Drive.until(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null
                || !home.getSupportFragmentManager().findFragmentById(R.id.fragment_container).isVisible());
        home.findViewById(R.id.btn_list).performClick();
        Drive.until(() -> Drive.text(home.findViewById(R.id.list_frame), "Desk lamp with a ver") != null);
    }

    @Test
    public void noLampEndsOnTryAgainWhichScansAnew() throws Exception {
        // The home screen is built first, as on the app's normal path, though the object is not
        // kept.
        Robolectric.buildActivity(ScreenHome.class).setup();
        final AddLightActivity add = Robolectric.buildActivity(AddLightActivity.class).setup().get();
        // 21 s of looper time with no Lamp has to end in the error view.
        Drive.idle(21000);
        assertTrue(add.findViewById(R.id.add_light_error).isShown());
        // Both Lamps appear only after the error, so the retry has to start a new scan to find
        // them.
        new Lamp("00:11:22:33:44:02", "Light Strip");
        new Lamp("00:11:22:33:44:03", "Drasanex Blue");
        add.findViewById(R.id.add_light_try_again).performClick();
        View radar = add.findViewById(R.id.scan_radar_view);
        // Drive.text compares whole texts, so the spaces around " LightStrips " matter, and
        // "Drasanex Blue" does not match "Drasanex Blue II".
        Drive.until(() -> Drive.text(radar, " LightStrips ") != null && Drive.text(radar, "Drasanex Blue") != null);
        // No BLUEII Lamp exists, so no label has that product's name.
        assertNull(Drive.text(radar, "Drasanex Blue II"));
        // Each product type has its own icon on the radar.
        assertEquals(R.drawable.circle_strips, icon(Drive.text(radar, " LightStrips ")));
        assertEquals(R.drawable.circle_blue, icon(Drive.text(radar, "Drasanex Blue")));
    }

    @Test
    public void pauseDropsThePendingStartAndEnd() throws Exception {
        ActivityController<AddLightActivity> controller = Robolectric.buildActivity(AddLightActivity.class).setup().pause();
        Drive.idle(1000);
        // One second after pausing straight after setup, no LE scan callback is registered.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        controller.resume();
        Drive.idle(10000);
        // The pause and resume come 10 s after the first resume, and the error stays hidden 11 s
        // later, though 21 s have passed in all; so a pause cancels the pending end and a resume
        // starts it over.
        controller.pause().resume();
        Drive.idle(11000);
        assertFalse(controller.get().findViewById(R.id.add_light_error).isShown());
    }

    /** The resource the radar label's icon was loaded from. */
    private static int icon(TextView label) {
        // getCompoundDrawables gives left, top, right and bottom, so index 1 is the icon above the
        // label.
        return shadowOf(label.getCompoundDrawables()[1]).getCreatedFromResId();
    }
}
