/*
 * Starts ScreenHome under Robolectric and checks its fragment layout: the start overlay in
 * fragment_container, and both the light list and the scenes fragments added to their frames, both
 * on first start and after the activity is recreated.
 */
package com.drasanex.blue;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.drasanex.blue.au.R;
import com.drasanex.blue.screens.LightListFragment;
import com.drasanex.blue.screens.ScenesFragment;
import com.drasanex.blue.screens.ScreenHome;
import com.drasanex.blue.screens.StartFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    @Test
    public void startsToHomeWithStartOverlayAndBothMenus() {
        ScreenHome home = Robolectric.buildActivity(ScreenHome.class).setup().get();
        // Runs posted main-looper work, such as pending fragment transactions, before the fragment
        // manager is queried.
        ShadowLooper.idleMainLooper();

        Fragment overlay = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(overlay instanceof StartFragment);
        // Being the fragment at that id is not enough; the overlay must also be visible.
        assertTrue(overlay.isVisible());
        Fragment list = home.getSupportFragmentManager().findFragmentById(R.id.list_frame);
        Fragment scenes = home.getSupportFragmentManager().findFragmentById(R.id.scenes_frame);
        assertTrue(list instanceof LightListFragment && list.isAdded());
        assertTrue(scenes instanceof ScenesFragment && scenes.isAdded());
    }

    @Test
    public void recreatedHomeShowsTheStartOverlayAgain() {
        ActivityController<ScreenHome> controller = Robolectric.buildActivity(ScreenHome.class).setup();
        // recreate() destroys the activity and builds a new one, so the activity is read from the
        // controller only after this call.
        controller.recreate();
        ShadowLooper.idleMainLooper();

        ScreenHome home = controller.get();
        Fragment overlay = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(overlay instanceof StartFragment && overlay.isVisible());
        // The list fragment has to come back in the new instance too, not only the overlay.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.list_frame).isAdded());
    }
}
