package com.drasanex.blue;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drasanex.blue.au.R;
import com.drasanex.common.models.BLEDevice;
import com.drasanex.common.models.DrasanexDevice;
import com.drasanex.common.models.enums.ProductType;
import com.drasanex.common.services.impl.ServiceManager;
import com.drasanex.standin.Lamp;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Runs the app's main looper and its own threads until a condition holds. */
public final class Drive {

    /** Gives up after 30 s of the looper's time and 10 s of real time, whichever comes later. */
    public static void until(Callable<Boolean> condition) throws Exception {
        long realEnd = System.currentTimeMillis() + 10000;
        for (int i = 0; i < 300 || System.currentTimeMillis() < realEnd; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue("condition not reached", condition.call());
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The shown view, under root, whose text is the given text, or null. */
    public static TextView text(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Stores a light for the lamp, as adding it does. */
    public static DrasanexDevice store(Lamp lamp, String name, ProductType type) {
        DrasanexDevice device = new BLEDevice();
        device.setBluetoothDevice(ServiceManager.getNetworkService().getRemoteDevice(lamp.getAddress()));
        device.getDeviceModel().setAddress(lamp.getAddress());
        device.getDeviceModel().setName(name);
        device.getDeviceModel().setProductType(type.ordinal());
        ServiceManager.getContentService().addLight(device);
        return device;
    }

    /** The row of a swipe list that shows the given text, once it shows. */
    public static View row(View root, String text) throws Exception {
        until(() -> text(root, text) != null);
        View view = text(root, text);
        while (view.getId() != R.id.front) {
            view = (View) view.getParent();
        }
        return (View) view.getParent();
    }

    public static void clickRow(View root, String text) throws Exception {
        row(root, text).findViewById(R.id.front).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void ok() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ui_dialog_positive).performClick();
        ShadowLooper.idleMainLooper();
    }
}
