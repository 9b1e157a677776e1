/*
 * Defines the contract for a service that holds lights, scenes, beacons and beacon-light links,
 * and keeps the registry of light-list listeners. Subclasses supply the storage and the add,
 * remove and update operations, while this class only owns the handler list and guards who joins
 * it. Handlers sit in a copy-on-write list, so a subclass can loop over it to dispatch events
 * while other threads add or remove handlers, with no locking. Registration rejects null and
 * duplicate handlers, so each registered handler is called once per dispatch.
 */
package com.drasanex.common.services.impl;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.drasanex.common.events.ILightListEventDispatcher;
import com.drasanex.common.events.ILightListEventHandler;
import com.drasanex.common.models.BeaconLightModel;
import com.drasanex.common.models.BeaconModel;
import com.drasanex.common.models.SceneModel;
import com.drasanex.common.models.DrasanexDevice;
import com.drasanex.common.services.IBaseService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbsContentService implements IBaseService, ILightListEventDispatcher {
    /**
     * Each loop over this list reads a snapshot taken when the loop starts, so a handler that
     * unregisters itself during dispatch does not disturb the running loop. Every write copies the
     * whole array, which suits a list that is read often and changed rarely.
     */
    protected final CopyOnWriteArrayList<ILightListEventHandler> lightListEventHandlers;

    public AbsContentService() {
        lightListEventHandlers = new CopyOnWriteArrayList<>();
    }

    /**
     * Add a {@link com.drasanex.common.events.ILightListEventHandler} to track
     * the light list events.
     *
     * @param handler {@link com.drasanex.common.events.ILightListEventHandler}
     * @return {@code true} if the handler was added, otherwise {@code false} (null or duplicate).
     */
    @Override
    public boolean addLightListEventHandler(ILightListEventHandler handler) {
        // Stays false for a null handler or for one already present. contains compares with
        // equals, so two distinct handlers that are equal count as duplicates.
        boolean result = false;

        if (lightListEventHandlers != null) {
            if (handler != null) {
                if (!lightListEventHandlers.contains(handler)) {
                    result = lightListEventHandlers.add(handler);
                }
            }
        }

        return result;
    }

    /**
     * Remove a {@link com.drasanex.common.events.ILightListEventHandler} in order not track
     * the light list events.
     *
     * @param handler {@link com.drasanex.common.events.ILightListEventHandler}
     * @return {@code true} if the handler was removed, otherwise {@code false} (null or not found).
     */
    @Override
    public boolean removeLightListEventHandler(ILightListEventHandler handler) {
        boolean result = false;

        if (lightListEventHandlers != null) {
            if (handler != null) {
                // remove returns false when the handler is not present, so removing the same
                // handler twice gives true and then false.
                result = lightListEventHandlers.remove(handler);
            }
        }

        return result;
    }

    /**
     * The abstract members below form the storage contract that a subclass such as ContentService
     * implements.
     */
    public abstract List<DrasanexDevice> getLightList();

    public abstract boolean addLight(DrasanexDevice device);

    public abstract boolean removeLight(String addr);

    public abstract boolean removeLight(DrasanexDevice device);

    public abstract boolean updateLight(DrasanexDevice device);

    public abstract boolean updateLight(String addr, String name);

    public abstract List<SceneModel> getSceneList();

    public abstract boolean addScene(SceneModel scene);

    public abstract boolean removeScene(SceneModel scene);

    public abstract boolean updateScene(SceneModel scene);

    public abstract BitmapUtils getBitmapUtils();

    /**
     * These are notification hooks, separate from addLight and removeLight, for passing a change
     * on to the registered handlers.
     */
    public abstract void onLightAdded(DrasanexDevice device);

    public abstract void onLightRemoved(DrasanexDevice device);

    public abstract StringBuffer getOnLineDeviceAddress();

    public abstract boolean isAllLightsOffline();

    public abstract List<BeaconModel> getBeaconList();

    public abstract boolean addBeacon(BeaconModel beacon);

    public abstract boolean removeBeacon(BeaconModel beacon);

    public abstract boolean updateBeacon(BeaconModel beacon);

    public abstract DbUtils getDBUtils();

    public abstract List<BeaconLightModel> getBeaconLightList();

    public abstract boolean addBeaconLight(BeaconLightModel beaconLight);

    public abstract boolean removeBeaconLight(BeaconLightModel beaconLight);

    public abstract boolean updateBeaconLight(BeaconLightModel beaconLight);
}
