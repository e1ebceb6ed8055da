/*
 * Checks the launch path: the splash screen is set up and shot, and the main looper is run 1600 ms
 * ahead so its delayed handover can happen. The intent it started must name the home screen, and
 * the splash must be finishing. That same intent is then used to build the home screen, whose
 * boost tab must exist after 500 ms more of looper time.
 */
package com.vellelix.cleanmyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The start: the launcher splash hands over to the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void splashOpensHome() throws Exception {
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
        Screens.shoot(splash.get(), "splash");
        // Robolectric's clock moves only when idled, so this 1600 ms step is what lets the
        // splash's delayed work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainCleanActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // The home screen is built from the splash's own intent, so any extras it carries reach
        // home as in a real launch.
        MainCleanActivity home = Robolectric.buildActivity(MainCleanActivity.class, next).setup().get();
        // Another 500 ms of main looper time runs posted work before the tab lookup and the shot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull(home.findViewById(R.id.tab_boost));
        Screens.shoot(home, "home");
    }
}
