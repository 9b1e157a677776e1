/*
 * Drives ScreenHome's light list under Robolectric against Lamp objects that log each write the
 * app sends. The tests check which light is connected and selected as rows and category headers
 * are tapped. They check that renames and deletions persist across a restart of ServiceManager,
 * and how an out-of-range lamp moves between DISCONNECTED, OFFLINE and back. Each test stores its
 * lights with Drive.store before building the activity, and polls connection states with
 * Drive.until because connecting and scanning finish asynchronously. ServiceManager.start()
 * reloads stored data mid-test, so checks after it read the reloaded light list rather than
 * objects created earlier.
 */
package com.drasanex.blue.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.drasanex.blue.Drive;
import com.drasanex.blue.au.R;
import com.drasanex.common.models.BeaconLightModel;
import com.drasanex.common.models.BeaconModel;
import com.drasanex.common.models.DeviceModel;
import com.drasanex.common.models.DrasanexDevice;
import com.drasanex.common.models.enums.BLEServiceType;
import com.drasanex.common.models.enums.ConnState;
import com.drasanex.common.models.enums.ProductType;
import com.drasanex.common.services.impl.AbsContentService;
import com.drasanex.common.services.impl.ServiceManager;
import com.drasanex.standin.Lamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LightListTest {

    @Test
    public void selectsConnectsAndSwitchesCategory() throws Exception {
        Lamp lampA = new Lamp("00:11:22:33:44:01", "Drasanex BlueII");
        Lamp strip = new Lamp("00:11:22:33:44:02", "Light Strip");
        // The two lights have different product types, so tapping one row must switch category and
        // drop the other light's connection.
        final DrasanexDevice a = Drive.store(lampA, "Desk", ProductType.BLUEII);
        final DrasanexDevice s = Drive.store(strip, "Shelf", ProductType.BLUESTRIPS);
        final ScreenHome home = Robolectric.buildActivity(ScreenHome.class).setup().get();
        // On launch the first stored light connects without any tap; the test waits for that
        // before opening the list.
        Drive.until(() -> a.getConnState() == ConnState.CONNECTED);
        home.findViewById(R.id.btn_list).performClick();

        Drive.clickRow(home.findViewById(R.id.list_frame), "Shelf");
        // Switching to Shelf must connect it, disconnect Desk, send the strip a STATE_QUERY of "S"
        // and close the sliding menu. All four are polled together because they settle in no fixed
        // order.
        Drive.until(() -> s.getConnState() == ConnState.CONNECTED && a.getConnState() == ConnState.DISCONNECTED
                && "S".equals(strip.last(BLEServiceType.STATE_QUERY)) && !home.getSlidingMenu().isMenuShowing());
        // Desk stays stored but is no longer selected, and the header now shows the chosen light's
        // name.
        assertFalse(a.getDeviceModel().isSelected());
        assertEquals("Shelf", ((TextView) home.findViewById(R.id.lamp_name)).getText().toString());

        // Going back to Desk reverses the switch; the header text is polled separately because it
        // can update after the connection states.
        home.findViewById(R.id.btn_list).performClick();
        Drive.clickRow(home.findViewById(R.id.list_frame), "Desk");
        Drive.until(() -> a.getConnState() == ConnState.CONNECTED && s.getConnState() == ConnState.DISCONNECTED);
        Drive.until(() -> "Desk".contentEquals(((TextView) home.findViewById(R.id.lamp_name)).getText()));
    }

    @Test
    public void categoryHeaderSelectsAllItsLights() throws Exception {
        final DrasanexDevice a = Drive.store(new Lamp("00:11:22:33:44:01", "Drasanex BlueII"), "Desk", ProductType.BLUEII);
        final DrasanexDevice b = Drive.store(new Lamp("00:11:22:33:44:03", "Drasanex BlueII"), "Hall", ProductType.BLUEII);
        final ScreenHome home = Robolectric.buildActivity(ScreenHome.class).setup().get();
        home.findViewById(R.id.btn_list).performClick();
        // Tapping the BlueII category header selects every light of that type at once, so both
        // connect and the header shows the shared multiple-lights string instead of one name.
        home.findViewById(R.id.list_all_blueII).performClick();
        Drive.until(() -> a.getConnState() == ConnState.CONNECTED && b.getConnState() == ConnState.CONNECTED);
        Drive.until(() -> home.getString(R.string.multiple_blueII).contentEquals(((TextView) home.findViewById(R.id.lamp_name)).getText()));
    }

    @Test
    public void renamesAndDeletesLights() throws Exception {
        Lamp lamp = new Lamp("00:11:22:33:44:01", "Drasanex BlueII");
        final DrasanexDevice a = Drive.store(lamp, "Desk", ProductType.BLUEII);
        AbsContentService content = ServiceManager.getContentService();
        // A beacon is linked to Desk through a BeaconLightModel holding both ids, so deleting the
        // light can be checked to remove the link and the beacon rows too.
        BeaconModel beacon = new BeaconModel();
        beacon.setAddress("AA:BB:CC:DD:EE:FF");
        content.addBeacon(beacon);
        BeaconLightModel link = new BeaconLightModel();
        link.setBeaconModelId(beacon.getId());
        link.setDeviceModelId(a.getDeviceModel().getId());
        content.addBeaconLight(link);
        final ScreenHome home = Robolectric.buildActivity(ScreenHome.class).setup().get();
        Drive.until(() -> a.getConnState() == ConnState.CONNECTED);
        home.findViewById(R.id.btn_list).performClick();

        // The row's edit button opens a name dialog; confirming it with Drive.ok stores Kitchen as
        // the new name.
        Drive.row(home.findViewById(R.id.list_frame), "Desk").findViewById(R.id.list_btn_edit).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_edit)).setText("Kitchen");
        Drive.ok();
        // Restarting ServiceManager reloads lights from storage, so the rename and the hardware
        // address are checked on the reloaded DrasanexDevice, not on the original object.
        ServiceManager.start();
        final DrasanexDevice reloadedLight = ServiceManager.getContentService().getLightList().get(0);
        assertEquals("Kitchen", reloadedLight.getDeviceModel().getName());
        assertEquals(lamp.getAddress(), reloadedLight.getBluetoothDevice().getAddress());

        final ScreenHome restarted = Robolectric.buildActivity(ScreenHome.class).setup().get();
        Drive.until(() -> reloadedLight.getConnState() == ConnState.CONNECTED);
        restarted.findViewById(R.id.btn_list).performClick();
        // Deleting the only light must disconnect it and fall back to the start screen, since no
        // lights remain.
        Drive.row(restarted.findViewById(R.id.list_frame), "Kitchen").findViewById(R.id.list_btn_del).performClick();
        Drive.until(() -> reloadedLight.getConnState() == ConnState.DISCONNECTED && restarted.isStartScreenVisible());
        AbsContentService reloaded = ServiceManager.getContentService();
        // All three tables must end empty: the device, its beacon link and the beacon that was
        // linked only to it.
        assertEquals(0, reloaded.getDBUtils().findAll(DeviceModel.class).size());
        assertEquals(0, reloaded.getDBUtils().findAll(BeaconLightModel.class).size());
        assertEquals(0, reloaded.getDBUtils().findAll(BeaconModel.class).size());
        assertNull(Drive.text(restarted.findViewById(R.id.list_frame), "Kitchen"));
    }

    @Test
    public void removingAConnectingLightDropsItsLink() throws Exception {
        final DrasanexDevice a = Drive.store(new Lamp("00:11:22:33:44:01", "Drasanex BlueII"), "Desk", ProductType.BLUEII);
        final DrasanexDevice b = Drive.store(new Lamp("00:11:22:33:44:03", "Drasanex BlueII"), "Hall", ProductType.BLUEII);
        // Both lights are removed while their connections are still in progress. One is removed by
        // its DrasanexDevice and the other by its address string, covering both removeLight forms.
        a.connect();
        b.connect();
        ServiceManager.getContentService().removeLight(a);
        ServiceManager.getContentService().removeLight(b.getDeviceModel().getAddress());
        Drive.until(() -> a.getConnState() == ConnState.DISCONNECTED && b.getConnState() == ConnState.DISCONNECTED);
    }

    @Test
    public void refreshRunsAgainAfterTheServiceIsDestroyed() throws Exception {
        Lamp lamp = new Lamp("00:11:22:33:44:01", "Drasanex BlueII");
        Drive.store(lamp, "Desk", ProductType.BLUEII);
        // With the lamp out of range, a refresh run after the service is created, destroyed and
        // started again must still mark the light OFFLINE.
        lamp.setInRange(false);
        Robolectric.buildService(ServiceManager.class).create().destroy();
        ServiceManager.start();
        final DrasanexDevice a = ServiceManager.getContentService().getLightList().get(0);
        Drive.until(() -> a.getConnState() == ConnState.OFFLINE);
    }

    @Test
    public void unseenLampGoesOfflineAndComesBack() throws Exception {
        Lamp lamp = new Lamp("00:11:22:33:44:01", "Drasanex BlueII");
        final DrasanexDevice a = Drive.store(lamp, "Desk", ProductType.BLUEII);
        // The lamp is unreachable from the start, so Desk ends disconnected and unselected, and
        // the GATT client opened for it is closed.
        lamp.setInRange(false);
        ActivityController<ScreenHome> controller = Robolectric.buildActivity(ScreenHome.class).setup();
        final ScreenHome home = controller.get();
        Drive.until(() -> a.getConnState() == ConnState.DISCONNECTED && !a.getDeviceModel().isSelected());
        assertTrue(shadowOf(shadowOf(a.getBluetoothDevice()).getBluetoothGatts().get(0)).isClosed());
        // After a pause and resume, the unseen lamp is marked OFFLINE and the offline screen
        // shows.
        controller.pause().resume();
        Drive.until(() -> a.getConnState() == ConnState.OFFLINE && home.isOfflineScreenVisible());

        lamp.setInRange(true);
        // Once the lamp is back in range, the next resume returns it to DISCONNECTED, not
        // CONNECTED. It connects and is selected again only when the user picks it in the list.
        controller.pause().resume();
        Drive.until(() -> a.getConnState() == ConnState.DISCONNECTED && !home.isOfflineScreenVisible());
        home.findViewById(R.id.btn_list).performClick();
        Drive.clickRow(home.findViewById(R.id.list_frame), "Desk");
        Drive.until(() -> a.getConnState() == ConnState.CONNECTED);
        assertTrue(a.getDeviceModel().isSelected());
    }
}
