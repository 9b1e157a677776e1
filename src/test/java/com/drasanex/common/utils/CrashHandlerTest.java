/*
 * Checks the app's uncaught-exception handling. App installs a recording handler as the default
 * before BlueApplication.onCreate runs, so whatever handler the app sets up finds the recorder as
 * the handler already in place. A thread that throws must then finish the running ScreenHome and
 * pass that same exception on to the recorder exactly once.
 */
package com.drasanex.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drasanex.blue.BlueApplication;
import com.drasanex.blue.screens.ScreenHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = CrashHandlerTest.App.class)
public class CrashHandlerTest {

    /**
     * These are static because Robolectric creates App itself, so the test can reach the recording
     * only through the class.
     */
    static final List<Throwable> handedOn = new ArrayList<Throwable>();
    static Thread.UncaughtExceptionHandler before;

    /** The app, started with a recording handler as the default before it. */
    public static class App extends BlueApplication {
        @Override
        public void onCreate() {
            // The previous default is kept so the test can restore it afterwards.
            before = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    handedOn.add(e);
                }
            });
            // super.onCreate runs after the recorder is set, so the app's handler sees the
            // recorder as the earlier default.
            super.onCreate();
        }
    }

    @Test
    public void uncaughtExceptionFinishesHomeAndHandsOn() throws Exception {
        ScreenHome home = Robolectric.buildActivity(ScreenHome.class).setup().get();
        ShadowLooper.idleMainLooper();
        final RuntimeException crash = new RuntimeException("crash");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                throw crash;
            }
        });
        try {
            thread.start();
            // The uncaught exception is handled on the throwing thread before it ends, so join
            // returns only after that handling has run.
            thread.join();
        } finally {
            // The previous default is restored even if join is interrupted, so later tests don't
            // run with the app's handler.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(home.isFinishing());
        assertEquals(1, handedOn.size());
        assertEquals(crash, handedOn.get(0));
    }
}
