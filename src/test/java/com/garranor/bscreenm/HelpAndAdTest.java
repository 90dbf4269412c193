/*
 * Checks two small screens: the help screen, which shows a toast for each touched element, and the
 * ad screen, which ends the whole app by calling System.exit while it starts. Exits.status keeps
 * that exit from stopping the test JVM and reports its status.
 */
package com.garranor.bscreenm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpAndAdTest {

    @Test
    public void helpExplainsEachTouchedElement() {
        helpviewapp help = Robolectric.buildActivity(helpviewapp.class).setup().get();
        // The greeting toast appears on setup, before any element is touched.
        assertEquals("Touch Elements for Information.", ShadowToast.getTextOfLatestToast());
        help.findViewById(R.id.help_rec).performClick();
        assertEquals("Record Composite", ShadowToast.getTextOfLatestToast());
        help.findViewById(R.id.help_swc).performClick();
        assertEquals("Switch Camera", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adScreenShowsTheAdThenEndsTheApp() {
        Intent started = new Intent(RuntimeEnvironment.getApplication(), CKBAds.class);
        ActivityController<CKBAds> screen = Robolectric.buildActivity(CKBAds.class, started);
        // The ad loads, shows and closes while the screen comes up: the app ends.
        assertEquals(0, Exits.status(screen::setup));
        assertEquals("Video Saved....incoming Ad.", ShadowToast.getTextOfLatestToast());
        // Because the exit was intercepted, the screen survives to be inspected, and it has asked
        // to finish.
        assertTrue(screen.get().isFinishing());
        // The options menu is inflated by hand into a RoboMenu to check that it holds the settings
        // item.
        RoboMenu menu = new RoboMenu(screen.get());
        screen.get().onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_settings) != null);
    }
}
