/*
 * Keeps lights, scenes, beacons and beacon-light links in memory and mirrors each change to an
 * xUtils SQLite database. The constructor loads every table once, and after that the lists are the
 * working copy, so reads never touch the database. Each write calls dbUtils first and then changes
 * the list. Database errors are printed and swallowed, so the list can change even when the row
 * did not. Removing a light by address cascades: its beacon-light links are removed, and then any
 * beacon left with no link is removed as well.
 */
package com.drasanex.common.services.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.drasanex.common.CommonApplication;
import com.drasanex.common.CommonLogger;
import com.drasanex.common.events.ILightListEventHandler;
import com.drasanex.common.models.BLEDevice;
import com.drasanex.common.models.BeaconLightModel;
import com.drasanex.common.models.BeaconModel;
import com.drasanex.common.models.DeviceModel;
import com.drasanex.common.models.SceneModel;
import com.drasanex.common.models.DrasanexDevice;
import com.drasanex.common.models.enums.ConnState;

import java.util.ArrayList;
import java.util.List;

public class ContentService extends AbsContentService {

    private static final String TAG = ContentService.class.getSimpleName();

    /**
     * This is the working list of devices, each wrapping a DeviceModel row and the platform
     * BluetoothDevice for it. getLightList returns this same list, so callers can see and change
     * it.
     */
    private List<DrasanexDevice> lightList;
    private List<DeviceModel> deviceModelList;
    private List<SceneModel> sceneModelList;
    private List<BeaconModel> beaconModelList;
    private List<BeaconLightModel> beaconLightModelList;
    /**
     * Each call returns the same mutable buffer, and nothing in this class writes to it.
     */
    private StringBuffer onLineDeviceAddress = new StringBuffer();
    private DbUtils dbUtils;
    private BitmapUtils bitmapUtils;
    private Context mContext;

    /**
     * The constructor is package-private, so only this package can create an instance. DbUtils
     * must exist before loading starts. initLightList calls ServiceManager.getNetworkService(), so
     * the network service must be available by the time this runs.
     */
    ContentService() {
        mContext = CommonApplication.getContext();
        dbUtils = DbUtils.create(mContext);
        bitmapUtils = new BitmapUtils(mContext);

        //load from database
        initLightList();
        initSceneModelList();
        initBeaconModelList();
        initBeaconLightModelList();
    }

    private void initLightList() {
        try {
            // If findAll throws, deviceModelList stays null. Both the null case and the empty case
            // fall to the else branch, so both lists end up empty and non-null.
            deviceModelList = dbUtils.findAll(DeviceModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (deviceModelList != null && !deviceModelList.isEmpty()) {
            lightList = new ArrayList<DrasanexDevice>();
            for (DeviceModel dm : deviceModelList) {
                // Each stored row becomes a new BLEDevice, and it is given whatever
                // BluetoothDevice the network service returns for the stored address.
                DrasanexDevice device = new BLEDevice();
                device.setDeviceModel(dm);
                device.setBluetoothDevice(ServiceManager.getNetworkService().getRemoteDevice(dm.getAddress()));
                lightList.add(device);
            }
        } else {
            deviceModelList = new ArrayList<DeviceModel>();
            lightList = new ArrayList<DrasanexDevice>();
        }
    }

    private void initSceneModelList() {
        try {
            sceneModelList = dbUtils.findAll(SceneModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // A null left by a DbException, or an empty result, is replaced with a fresh ArrayList, so
        // the later add and remove calls never meet null. The two beacon loaders below follow the
        // same rule.
        if (sceneModelList == null || sceneModelList.isEmpty()) {
            sceneModelList = new ArrayList<SceneModel>();
        }
    }

    private void initBeaconModelList() {
        try {
            beaconModelList = dbUtils.findAll(BeaconModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (beaconModelList == null || beaconModelList.isEmpty()) {
            beaconModelList = new ArrayList<BeaconModel>();
        }
    }

    private void initBeaconLightModelList() {
        try {
            beaconLightModelList = dbUtils.findAll(BeaconLightModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (beaconLightModelList == null || beaconLightModelList.isEmpty()) {
            beaconLightModelList = new ArrayList<BeaconLightModel>();
        }
    }

    /**
     * Both lifecycle methods do nothing and return false, because the data is already loaded in
     * the constructor.
     */
    @Override
    public boolean start() {
        return false;
    }

    @Override
    public boolean stop() {
        return false;
    }

    @Override
    public List<DrasanexDevice> getLightList() {
        // Every call logs each id at debug level, so the cost grows with the size of the list. The
        // live list is returned, not a copy.
        for (DrasanexDevice device : lightList) {
            CommonLogger.d(TAG, "lightList Id is " + device.getDeviceModel().getId());
        }

        return lightList;
    }

    @Override
    public boolean addLight(DrasanexDevice device) {
        try {
            // saveOrUpdate writes one row, but the add to memory always happens. Adding the same
            // device twice therefore leaves two list entries for one row.
            dbUtils.saveOrUpdate(device.getDeviceModel());
        } catch (DbException e) {
            e.printStackTrace();
        }
        return lightList.add(device);
    }

    @Override
    public boolean removeLight(final DrasanexDevice device) {
        try {
            // A failed delete is only printed. The device is still removed from memory, handlers
            // are still notified, and the method returns true in every case.
            dbUtils.delete(device.getDeviceModel());
        } catch (DbException e) {
            e.printStackTrace();
        }

        // Only the states with an open or opening link are disconnected. The disconnect runs on the
        // main thread 66 ms later, so when this is called on the main thread it runs after this
        // method returns.
        if ((device.getConnState() == ConnState.CONNECTED) || (device.getConnState() == ConnState.CONNECTING)) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    device.disconnect();
                }
            }, 66);
        }

        // The notification goes through ServiceManager's content service rather than through this
        // instance directly.
        lightList.remove(device);
        ServiceManager.getContentService().onLightRemoved(device);
        return true;
    }

    @Override
    public boolean removeLight(final String addr) {
        try {
            // The row is deleted by an exact match on the address column, while the search in
            // memory below ignores case. For example, with "AA:BB" stored and "aa:bb" passed in,
            // the list entry matches, but whether the row is deleted depends on how the database
            // compares the two strings.
            dbUtils.delete(DeviceModel.class, WhereBuilder.b("address", "=", addr));
        } catch (DbException e) {
            e.printStackTrace();
        }
        DrasanexDevice drasanexDevice = null;
        // The loop stops at the first address match, so only one device is removed from memory
        // even if two share an address.
        for (final DrasanexDevice yd : lightList) {
            if (yd.getDeviceModel().getAddress().equalsIgnoreCase(addr)) {
                // This uses the same delayed disconnect as removeLight(DrasanexDevice): only a
                // CONNECTED or CONNECTING device is disconnected, 66 ms later on the main thread.
                if ((yd.getConnState() == ConnState.CONNECTED) || (yd.getConnState() == ConnState.CONNECTING)) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            yd.disconnect();
                        }
                    }, 66);
                }

                drasanexDevice = yd;
                break;
            }
        }

        // The method returns true whether or not any device matched the address.
        if (drasanexDevice != null) {
            // The id is read before the device leaves the list, because the links are matched
            // against it afterwards.
            int deviceModelId = drasanexDevice.getDeviceModel().getId();
            lightList.remove(drasanexDevice);
            ServiceManager.getContentService().onLightRemoved(drasanexDevice);
            // Links are first collected and then removed in a second loop. removeBeaconLight
            // removes from the very list being scanned, and removing inside the scan would break
            // the iteration.
            List<BeaconLightModel> deleteBlmList = new ArrayList<BeaconLightModel>();
            for (BeaconLightModel blm : getBeaconLightList()) {
                if (blm.getDeviceModelId() == deviceModelId) {
                    deleteBlmList.add(blm);
                }
            }
            for (BeaconLightModel blm : deleteBlmList) {
                removeBeaconLight(blm);
            }
            // This sweep drops every beacon that no remaining link points to, including beacons
            // that were already without links before this call. For example, with beacons 1 and 2
            // and only a link to 1 left, beacon 2 is removed.
            List<BeaconModel> deleteBmList = new ArrayList<BeaconModel>();
            for (BeaconModel bm : getBeaconList()) {
                boolean beaconModelIsNull = true;
                for (BeaconLightModel blm : getBeaconLightList()) {
                    if (blm.getBeaconModelId() == bm.getId()) {
                        beaconModelIsNull = false;
                        break;
                    }
                }
                if (beaconModelIsNull) {
                    deleteBmList.add(bm);
                }
            }
            for (BeaconModel bm : deleteBmList) {
                removeBeacon(bm);
            }
            return true;
        }
        return true;
    }

    @Override
    public boolean updateLight(DrasanexDevice device) {
        try {
            // Only the name column is written, so other DeviceModel fields changed in memory are
            // not saved here. The method returns true even when the update throws.
            dbUtils.update(device.getDeviceModel(), "name");
        } catch (DbException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean updateLight(String addr, String name) {
        // Returns false when no address matches, ignoring case, or when the update throws. In the
        // failure case the name in memory has already been changed.
        boolean result = false;
        for (DrasanexDevice yd : lightList) {
            if (yd.getDeviceModel().getAddress().equalsIgnoreCase(addr)) {
                yd.getDeviceModel().setName(name);
                result = true;
                try {
                    dbUtils.update(yd.getDeviceModel(), "name");
                } catch (DbException e) {
                    e.printStackTrace();
                    result = false;
                }
                return result;
            }
        }
        return result;
    }

    @Override
    public List<SceneModel> getSceneList() {
        return sceneModelList;
    }

    @Override
    public boolean addScene(SceneModel scene) {
        try {
            dbUtils.saveOrUpdate(scene);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return sceneModelList.add(scene);
    }

    @Override
    public boolean removeScene(SceneModel scene) {
        try {
            dbUtils.delete(scene);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // remove compares with equals, so the scene leaves the list only if the argument equals an
        // instance the list holds.
        return sceneModelList.remove(scene);
    }

    @Override
    public boolean updateScene(SceneModel scene) {
        try {
            // The five columns are written one at a time in this order. If one write throws, the
            // later columns are skipped and true is still returned. The list is not touched, so it
            // holds whatever instance the caller changed.
            dbUtils.update(scene, "name");
            dbUtils.update(scene, "status");
            dbUtils.update(scene, "mode");
            dbUtils.update(scene, "value");
            dbUtils.update(scene, "syncId");
        } catch (DbException e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public BitmapUtils getBitmapUtils() {
        // The field is rebuilt only if it is null; the constructor already sets it.
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(mContext);
        }

        return bitmapUtils;
    }

    @Override
    public void onLightAdded(DrasanexDevice device) {
        // The loop reads a snapshot of the handlers, so a handler may register or unregister
        // during dispatch.
        for (ILightListEventHandler handler : lightListEventHandlers) {
            handler.onLightAdded(device);
        }
    }

    @Override
    public void onLightRemoved(DrasanexDevice device) {
        for (ILightListEventHandler handler : lightListEventHandlers) {
            handler.onLightRemoved(device);
        }
    }

    @Override
    public StringBuffer getOnLineDeviceAddress() {
        return onLineDeviceAddress;
    }

    @Override
    public boolean isAllLightsOffline() {
        // An empty list gives true. Any state other than OFFLINE, DISCONNECTED included, counts as
        // not offline: one OFFLINE device and one DISCONNECTED device give false.
        boolean b = true;

        for (DrasanexDevice yd : lightList) {
            if (yd.getConnState() != ConnState.OFFLINE) {
                b = false;
                break;
            }
        }

        return b;
    }

    @Override
    public List<BeaconModel> getBeaconList() {
        return beaconModelList;
    }

    @Override
    public boolean addBeacon(BeaconModel beacon) {
        try {
            dbUtils.saveOrUpdate(beacon);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return beaconModelList.add(beacon);
    }

    @Override
    public boolean removeBeacon(BeaconModel beacon) {
        try {
            dbUtils.delete(beacon);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return beaconModelList.remove(beacon);
    }

    @Override
    public boolean updateBeacon(BeaconModel beacon) {
        try {
            // As in updateScene, these are three separate column writes. A failure skips the rest,
            // and true is returned anyway.
            dbUtils.update(beacon, "name");
            dbUtils.update(beacon, "address");
            dbUtils.update(beacon, "details");
        } catch (DbException e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public DbUtils getDBUtils() {
        // All callers share this single DbUtils instance.
        return this.dbUtils;
    }

    @Override
    public List<BeaconLightModel> getBeaconLightList() {
        return beaconLightModelList;
    }

    @Override
    public boolean addBeaconLight(BeaconLightModel beaconLight) {
        try {
            dbUtils.saveOrUpdate(beaconLight);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return beaconLightModelList.add(beaconLight);
    }

    @Override
    public boolean removeBeaconLight(BeaconLightModel beaconLight) {
        // A failed delete still goes on to clean up memory, and every path returns true.
        try {
            dbUtils.delete(beaconLight);
        } catch (DbException e) {
            e.printStackTrace();
        }
        BeaconLightModel mBeaconLightModel = null;
        int beaconModelId = 0;
        // Looked up by id, because the argument may be a different instance than the one held in
        // the list. If nothing matches, beaconModelId stays 0 and the orphan check below looks for
        // beacon id 0.
        for (BeaconLightModel blm : getBeaconLightList()) {
            if (blm.getId() == beaconLight.getId()) {
                mBeaconLightModel = blm;
                beaconModelId = blm.getBeaconModelId();
                break;
            }
        }
        if (mBeaconLightModel != null) {
            beaconLightModelList.remove(mBeaconLightModel);
        }
        // Checks whether any remaining link still uses the same beacon. For example, with links A
        // and B both on beacon 5, removing A keeps beacon 5, and removing B afterwards also
        // removes beacon 5.
        boolean beaconModelIsNull = true;
        for (BeaconLightModel blm : getBeaconLightList()) {
            if (blm.getBeaconModelId() == beaconModelId) {
                beaconModelIsNull = false;
                break;
            }
        }

        if (beaconModelIsNull) {
            BeaconModel beaconModel = null;
            for (BeaconModel bm : getBeaconList()) {
                if (bm.getId() == beaconModelId) {
                    beaconModel = bm;
                    break;
                }
            }
            if (beaconModel != null) {
                removeBeacon(beaconModel);
            }
            return true;
        }
        return true;
    }

    @Override
    public boolean updateBeaconLight(BeaconLightModel beaconLight) {
        try {
            // Seven columns are written one by one. If a write throws, the later columns are
            // skipped in the database, but the block below still copies all seven values into the
            // list entry.
            dbUtils.update(beaconLight, "beaconModelId");
            dbUtils.update(beaconLight, "deviceModelId");
            dbUtils.update(beaconLight, "event");
            dbUtils.update(beaconLight, "clickMode");
            dbUtils.update(beaconLight, "clickProp");
            dbUtils.update(beaconLight, "longPressMode");
            dbUtils.update(beaconLight, "longPressProp");
        } catch (DbException e) {
            e.printStackTrace();
        }
        BeaconLightModel mBeaconLightModel = null;
        for (BeaconLightModel blm : getBeaconLightList()) {
            if (blm.getId() == beaconLight.getId()) {
                mBeaconLightModel = blm;
                break;
            }
        }
        // The list entry with the same id gets the new values, so memory matches the row. If no
        // entry has that id, only the database changes.
        if (mBeaconLightModel != null) {
            mBeaconLightModel.setBeaconModelId(beaconLight.getBeaconModelId());
            mBeaconLightModel.setDeviceModelId(beaconLight.getDeviceModelId());
            mBeaconLightModel.setEvent(beaconLight.getEvent());
            mBeaconLightModel.setClickMode(beaconLight.getClickMode());
            mBeaconLightModel.setClickProp(beaconLight.getClickProp());
            mBeaconLightModel.setLongPressMode(beaconLight.getLongPressMode());
            mBeaconLightModel.setLongPressProp(beaconLight.getLongPressProp());
        }
        return true;
    }
}
