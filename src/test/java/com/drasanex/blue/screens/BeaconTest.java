/*
 * Robolectric tests of binding a wristband to lights. Lights are stored through Drive.store,
 * screens are chained by starting each activity from the intent its predecessor started, and the
 * tests check the exact BEACON writes each Lamp receives, the stored BeaconModel and
 * BeaconLightModel rows, and the details string each intent carries. In the tests, a write's tail
 * after the wristband id is three two-digit fields and six zeros.
 */
package com.drasanex.blue.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drasanex.blue.Drive;
import com.drasanex.blue.au.R;
import com.drasanex.common.models.BeaconLightModel;
import com.drasanex.common.models.BeaconModel;
import com.drasanex.common.models.DrasanexDevice;
import com.drasanex.common.models.enums.BLEServiceType;
import com.drasanex.common.models.enums.ConnState;
import com.drasanex.common.models.enums.ProductType;
import com.drasanex.common.services.impl.AbsContentService;
import com.drasanex.common.services.impl.ServiceManager;
import com.drasanex.common.utils.BLECMDGenerator;
import com.drasanex.standin.Lamp;
import com.drasanex.standin.Wristband;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

    /**
     * The first of the writes the tests expect for a light the wristband is being saved to.
     */
    private static final String ENABLE = "BEACON 000100000000000000000000000000000000";
    /** The wristband's MAC reversed plus zeros, as the lights know it. */
    private static final String BAND_ID = "C6C5C4C3C2C100000000";
    /**
     * Another wristband's id, in the same 20-digit form; the desk lamp is given it first, so
     * saving a new wristband must remove it.
     */
    private static final String OLD_ID = "AABBCCDDEEFF00000000";

    /** Starts the activity that a starts next. */
    private static <T extends Activity> T next(Activity a, Class<T> cls) throws Exception {
        // The start can follow posted work, so it is awaited; peek leaves the intent queued, and
        // the next line takes it.
        Drive.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        // Fails here if the screen started is not the expected one.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void pick(Activity a, int listId, int position) {
        ((ListView) a.findViewById(listId)).performItemClick(null, position, position);
    }

    private static String lastWrites(Lamp lamp, int n) {
        // The last n writes joined by "|"; n larger than the number of writes makes subList throw.
        return String.join("|", lamp.writes.subList(lamp.writes.size() - n, lamp.writes.size()));
    }

    /** Stores a wristband whose click turns the light on and long press turns it off. */
    private static BeaconLightModel bind(DrasanexDevice light) {
        AbsContentService content = ServiceManager.getContentService();
        BeaconModel beacon = new BeaconModel();
        beacon.setName("Bong");
        beacon.setAddress("C1:C2:C3:C4:C5:C6");
        // The link below takes the beacon's id, so the beacon must be added first for addBeacon to
        // give it one.
        content.addBeacon(beacon);
        BeaconLightModel link = new BeaconLightModel();
        link.setBeaconModelId(beacon.getId());
        link.setDeviceModelId(light.getDeviceModel().getId());
        // "01" is turn on and "00" is turn off, as the event screen shows them in
        // editsStoredBinding.
        link.setClickProp("01");
        link.setLongPressProp("00");
        content.addBeaconLight(link);
        return link;
    }

    /** The light list's settings button → settings → beacon. */
    private static BeaconListActivity beacons(Activity home) throws Exception {
        home.findViewById(R.id.list_btn_setting).performClick();
        SettingActivity setting = next(home, SettingActivity.class);
        setting.findViewById(R.id.setting_beacon).performClick();
        return next(setting, BeaconListActivity.class);
    }

    /** Stores the lamp as "Desk" bound to the wristband, starts ScreenHome, opens its link's event screen. */
    private BeaconEventSelectActivity openBoundLink(Lamp lamp) throws Exception {
        final DrasanexDevice a = Drive.store(lamp, "Desk", ProductType.BLUEII);
        bind(a);
        ScreenHome home = Robolectric.buildActivity(ScreenHome.class).setup().get();
        // Waits for the connection so the writes made later reach the Lamp.
        Drive.until(() -> a.getConnState() == ConnState.CONNECTED);
        return openLink(home);
    }

    /** The beacon list → the stored beacon → its light's event screen. */
    private static BeaconEventSelectActivity openLink(Activity home) throws Exception {
        BeaconListActivity list = beacons(home);
        // The stored wristband is the list's only row.
        list.getListView().performItemClick(null, 0, 0);
        BeaconLightConfActivity conf = next(list, BeaconLightConfActivity.class);
        // Row 0 of the BLUEII list is the light stored as "Desk".
        pick(conf, R.id.beacon_light_conf_blueII, 0);
        return next(conf, BeaconEventSelectActivity.class);
    }

    @Test
    public void addsWristbandToLights() throws Exception {
        final Lamp blue = new Lamp("00:11:22:33:44:01", "Drasanex BlueII");
        final Lamp strip = new Lamp("00:11:22:33:44:02", "Light Strip");
        final DrasanexDevice a = Drive.store(blue, "Desk", ProductType.BLUEII);
        // Three product types are stored, but only the BLUEII and strip lists show a light below;
        // the BLUE light "Hall" appears in neither.
        Drive.store(strip, "Shelf", ProductType.BLUESTRIPS);
        Drive.store(new Lamp("00:11:22:33:44:03", "Drasanex Blue"), "Hall", ProductType.BLUE);
        new Wristband("C1:C2:C3:C4:C5:C6");
        ScreenHome home = Robolectric.buildActivity(ScreenHome.class).setup().get();
        Drive.until(() -> a.getConnState() == ConnState.CONNECTED);
        // The desk lamp already answers another wristband.
        a.write(BLECMDGenerator.getBeaconAddCommand("B0", OLD_ID, "01", "01", "01"));
        // Waits until the lamp has received that write before the screens start.
        Drive.until(() -> blue.last(BLEServiceType.BEACON) != null);

        BeaconListActivity list = beacons(home);
        // No wristband is stored yet.
        assertEquals(0, list.getListAdapter().getCount());
        list.findViewById(R.id.beacon_list_add).performClick();
        BeaconLightSelectActivity select = next(list, BeaconLightSelectActivity.class);
        assertEquals(1, ((ListView) select.findViewById(R.id.beacon_light_select_blueII)).getCount());
        assertEquals(1, ((ListView) select.findViewById(R.id.beacon_light_select_strips)).getCount());
        select.findViewById(R.id.beacon_light_select_next).performClick();
        // Next with no light picked starts nothing.
        assertNull(shadowOf(select).getNextStartedActivity());
        pick(select, R.id.beacon_light_select_blueII, 0);
        pick(select, R.id.beacon_light_select_strips, 0);
        select.findViewById(R.id.beacon_light_select_next).performClick();
        BeaconBrandActivity brand = next(select, BeaconBrandActivity.class);
        brand.findViewById(R.id.beacon_brand_bong).performClick();
        // Built from the brand screen's intent; the controller is kept so the search screen can be
        // paused once the event screen covers it.
        ActivityController<BeaconSearchActivity> search = Robolectric.buildActivity(BeaconSearchActivity.class,
                shadowOf(brand).getNextStartedActivity()).setup();
        BeaconEventSelectActivity event = next(search.get(), BeaconEventSelectActivity.class);
        search.pause();
        event.findViewById(R.id.beacon_event_click).performClick();
        BeaconActionSelectActivity action = next(event, BeaconActionSelectActivity.class);
        View save = action.findViewById(R.id.beacon_action_save);
        // Save stays unclickable until an action is chosen.
        assertFalse(save.isClickable());
        // The 04 write for this wristband reaches the strip before an action is chosen, and the
        // idle lets the work behind it settle.
        Drive.until(() -> strip.writes.contains("BEACON 04B0" + BAND_ID + "000000000000"));
        Drive.idle(500);
        action.findViewById(R.id.beacon_action_turnon).performClick();
        assertTrue(save.isClickable());
        save.performClick();
        Drive.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // The 01 write with event 01 from the click row and two more fields of 01, padded with six
        // zeros.
        String add = "BEACON 01B0" + BAND_ID + "010101000000";
        // The desk lamp gets the first write, then the removal of the old wristband, then the add;
        // the strip had no wristband, so it gets only the first write and the add.
        assertEquals(ENABLE + "|BEACON 02B0" + OLD_ID + "000000000000|" + add, lastWrites(blue, 3));
        assertEquals(ENABLE + "|" + add, lastWrites(strip, 2));
        AbsContentService content = ServiceManager.getContentService();
        BeaconModel beacon = content.getDBUtils().findAll(BeaconModel.class).get(0);
        assertEquals("C1:C2:C3:C4:C5:C6", beacon.getAddress());
        List<BeaconLightModel> links = content.getDBUtils().findAll(BeaconLightModel.class);
        // One link per picked light, each with a database id, this beacon's id and click prop
        // "01".
        assertEquals(2, links.size());
        for (BeaconLightModel link : links) {
            assertTrue(link.getId() > 0);
            assertEquals(beacon.getId(), link.getBeaconModelId());
            assertEquals("01", link.getClickProp());
        }
        // The negative button leads on to SettingActivity and finishes the action screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_negative).performClick();
        next(action, SettingActivity.class);
        assertTrue(action.isFinishing());

        // A fresh beacon list now shows the new wristband by name.
        assertNotNull(Drive.text(beacons(home).getListView(), "Bong"));
    }

    @Test
    public void editsStoredBinding() throws Exception {
        final Lamp blue = new Lamp("00:11:22:33:44:01", "Drasanex BlueII");
        BeaconEventSelectActivity event = openBoundLink(blue);
        // The title is the light's stored name, and props "01" and "00" read as Turn on and Turn
        // off.
        assertEquals("Desk", ((TextView) event.findViewById(R.id.beacon_event_title)).getText().toString());
        assertEquals("Turn on", ((TextView) event.findViewById(R.id.beacon_event_click_text)).getText().toString());
        assertEquals("Turn off", ((TextView) event.findViewById(R.id.beacon_event_longpress_text)).getText().toString());

        event.findViewById(R.id.beacon_event_longpress).performClick();
        BeaconActionSelectActivity action = next(event, BeaconActionSelectActivity.class);
        // The 04 write again precedes choosing an action.
        Drive.until(() -> blue.writes.contains("BEACON 04B0" + BAND_ID + "000000000000"));
        action.findViewById(R.id.beacon_action_turnon).performClick();
        action.findViewById(R.id.beacon_action_save).performClick();
        // Event 03 for long press, then 01 and 01; the stored row reads event, long-press prop and
        // click prop as "03 01 01", the same digits.
        final String add = "BEACON 01B0" + BAND_ID + "030101000000";
        Drive.until(() -> blue.writes.contains(add));
        // Only two new writes: nothing is removed first.
        assertEquals(ENABLE + "|" + add, lastWrites(blue, 2));
        AbsContentService content = ServiceManager.getContentService();
        BeaconLightModel stored = content.getDBUtils().findAll(BeaconLightModel.class).get(0);
        assertEquals("03 01 01", stored.getEvent() + " " + stored.getLongPressProp() + " " + stored.getClickProp());
        // The in-memory link is updated as well as the database row.
        assertEquals("01", content.getBeaconLightList().get(0).getLongPressProp());
    }

    @Test
    public void unbindDeletesLinkAndBeacon() throws Exception {
        final Lamp blue = new Lamp("00:11:22:33:44:01", "Drasanex BlueII");
        BeaconEventSelectActivity event = openBoundLink(blue);

        event.findViewById(R.id.beacon_event_unbind).performClick();
        // The 02 write for this wristband unbinds it from the lamp.
        Drive.until(() -> blue.writes.contains("BEACON 02B0" + BAND_ID + "000000000000"));
        AbsContentService content = ServiceManager.getContentService();
        // The beacon goes too, since this was its only link.
        assertTrue(content.getBeaconLightList().isEmpty() && content.getBeaconList().isEmpty());
        assertEquals(0, content.getDBUtils().findAll(BeaconLightModel.class).size());
        assertEquals(0, content.getDBUtils().findAll(BeaconModel.class).size());
        Drive.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // OK on the dialog then opens SettingActivity.
        Drive.ok();
        next(event, SettingActivity.class);
    }

    @Test
    public void unbindOfALightNotYetConnectedLeavesTheScreenFree() throws Exception {
        final Lamp blue = new Lamp("00:11:22:33:44:01", "Drasanex BlueII");
        BeaconLightModel link = bind(Drive.store(blue, "Desk", ProductType.BLUEII));
        // The event screen is built straight from the link, with no ScreenHome, so the light has
        // not connected yet.
        BeaconEventSelectActivity event = Robolectric.buildActivity(BeaconEventSelectActivity.class,
                new Intent().putExtra("beacon_light_intent_key", link)).setup().get();
        event.findViewById(R.id.beacon_event_unbind).performClick();
        long start = System.currentTimeMillis();
        ShadowLooper.idleMainLooper();
        // The click's main-looper work has to finish within 1.5 s of real time, so the screen does
        // not wait for the connection.
        assertTrue(System.currentTimeMillis() - start < 1500);
        // The unbind write and the removal still come later, once the light is reached.
        Drive.until(() -> blue.writes.contains("BEACON 02B0" + BAND_ID + "000000000000")
                && ServiceManager.getContentService().getBeaconLightList().isEmpty());
    }

    @Test
    public void searchShowsConnectingThenOpensOneEventScreen() throws Exception {
        new Wristband("C1:C2:C3:C4:C5:C6");
        BeaconModel beacon = new BeaconModel();
        beacon.setName("Bong");
        // Details for one light, with id 1.
        beacon.setDetails("1!#");
        BeaconSearchActivity search = Robolectric.buildActivity(BeaconSearchActivity.class,
                new Intent().putExtra("beacon_intent_key", beacon)).setup().get();
        TextView text = search.findViewById(R.id.beacon_search_connect_text);
        String connecting = search.getString(R.string.beacon_bong_connecting);
        Drive.until(() -> connecting.contentEquals(text.getText()));
        // Showing the connecting text opens no screen yet.
        assertNull(shadowOf(search).peekNextStartedActivity());
        next(search, BeaconEventSelectActivity.class);
        // Three more adverts, and the 2 s that each would wait before opening a screen.
        Drive.idle(3000);
        // Real time passes too, since the 2 s waits run on real time as well; afterwards no second
        // event screen has started.
        Thread.sleep(2500);
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void beaconStaysUntilItsLastLinkIsRemoved() throws Exception {
        DrasanexDevice a = Drive.store(new Lamp("00:11:22:33:44:01", "Drasanex BlueII"), "Desk", ProductType.BLUEII);
        DrasanexDevice s = Drive.store(new Lamp("00:11:22:33:44:02", "Light Strip"), "Shelf", ProductType.BLUESTRIPS);
        BeaconLightModel first = bind(a);
        // A second link to the same beacon, for the strip.
        BeaconLightModel second = new BeaconLightModel();
        second.setBeaconModelId(first.getBeaconModelId());
        second.setDeviceModelId(s.getDeviceModel().getId());
        AbsContentService content = ServiceManager.getContentService();
        content.addBeaconLight(second);

        // A copy read back from the database, as the screens pass one on.
        content.removeBeaconLight(content.getDBUtils().findAll(BeaconLightModel.class).get(0));
        assertEquals(1, content.getBeaconLightList().size());
        // One link is left, so the beacon row stays.
        assertEquals(1, content.getDBUtils().findAll(BeaconModel.class).size());
        // Removing the last link deletes the beacon from both the list and the database.
        content.removeBeaconLight(second);
        assertTrue(content.getBeaconLightList().isEmpty() && content.getBeaconList().isEmpty());
        assertEquals(0, content.getDBUtils().findAll(BeaconModel.class).size());
    }

    @Test
    public void detailsCarryPickedLightsThenTheEvent() throws Exception {
        Drive.store(new Lamp("00:11:22:33:44:03", "Drasanex Blue"), "Hall", ProductType.BLUE);
        BeaconLightSelectActivity none = Robolectric.buildActivity(BeaconLightSelectActivity.class).setup().get();
        // Only a BLUE light is stored, and the empty-list hint shows, so BLUE lights do not count
        // for wristbands.
        assertEquals(View.VISIBLE, none.findViewById(R.id.beacon_light_select_no_beacon_light).getVisibility());
        DrasanexDevice a = Drive.store(new Lamp("00:11:22:33:44:01", "Drasanex BlueII"), "Desk", ProductType.BLUEII);
        DrasanexDevice s = Drive.store(new Lamp("00:11:22:33:44:02", "Light Strip"), "Shelf", ProductType.BLUESTRIPS);
        BeaconLightSelectActivity select = Robolectric.buildActivity(BeaconLightSelectActivity.class).setup().get();
        assertEquals(View.GONE, select.findViewById(R.id.beacon_light_select_no_beacon_light).getVisibility());

        // Picked in this order; a second tap takes a light out again.
        pick(select, R.id.beacon_light_select_blueII, 0);
        pick(select, R.id.beacon_light_select_strips, 0);
        pick(select, R.id.beacon_light_select_blueII, 0);
        pick(select, R.id.beacon_light_select_blueII, 0);
        select.findViewById(R.id.beacon_light_select_next).performClick();
        // The picks trace as [Desk], then [Desk, Shelf], then [Shelf] when Desk is taken out, then
        // [Shelf, Desk], giving "shelfId!#deskId!#".
        String details = s.getDeviceModel().getId() + "!#" + a.getDeviceModel().getId() + "!#";
        Intent intent = shadowOf(select).getNextStartedActivity();
        assertEquals(details, intent.getStringExtra("beacon_intent_key_details"));

        BeaconBrandActivity brand = Robolectric.buildActivity(BeaconBrandActivity.class, intent).setup().get();
        brand.findViewById(R.id.beacon_brand_bong).performClick();
        intent = shadowOf(brand).getNextStartedActivity();
        // The brand screen puts the details into the BeaconModel unchanged.
        assertEquals(details, ((BeaconModel) intent.getSerializableExtra("beacon_intent_key")).getDetails());
        BeaconEventSelectActivity event = Robolectric.buildActivity(BeaconEventSelectActivity.class, intent).setup().get();
        event.findViewById(R.id.beacon_event_longpress).performClick();
        intent = shadowOf(event).getNextStartedActivity();
        // Long press adds "%&03" after each light id.
        assertEquals(s.getDeviceModel().getId() + "%&03!#" + a.getDeviceModel().getId() + "%&03!#",
                ((BeaconModel) intent.getSerializableExtra("beacon_intent_key")).getDetails());
        // Back on this screen, the click row replaces the event rather than adding to it.
        event.findViewById(R.id.beacon_event_click).performClick();
        intent = shadowOf(event).getNextStartedActivity();
        // The click row gives "%&01" in place of "%&03".
        assertEquals(s.getDeviceModel().getId() + "%&01!#" + a.getDeviceModel().getId() + "%&01!#",
                ((BeaconModel) intent.getSerializableExtra("beacon_intent_key")).getDetails());
    }
}
