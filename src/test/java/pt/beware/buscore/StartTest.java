/*
 * Drives the first launch as the manifest's launch intent starts it: the splash screen lists the
 * server's CICs, tapping one and then Choose downloads its network and starts the tutorial, and
 * Skip leads to the home screen, which shows the chosen CIC's name. Robolectric only records the
 * intent of each started activity, so each next screen is built by hand from the intent the
 * previous one started.
 */
package pt.beware.buscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.beware.buscore.data.Data;
import pt.beware.buscore.misc.SharedObjects;

/**
 * The start as the manifest launches it, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // StandIn.start runs Rx's io and main schedulers on the calling thread and starts the
        // server once per JVM, so each download has answered before its call returns.
        StandIn.start();
        Data.init();
    }

    @Test
    public void firstStartOffersTheCicsDownloadsTheChosenOneAndGoesThroughTheTutorialToHome() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Guards the launch path: if the manifest's launcher activity changes, this test fails
        // here rather than on a missing text.
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        // Moves the main looper's clock on by 500 ms so work the splash screen posted runs before
        // its texts are read.
        Screen.idle(500);
        assertTrue(Screen.texts(splash).containsAll(java.util.List.of("Vale Claro", "Costa Serena")));

        // Screen.tap returns false when the text is not shown, so a missing step fails at its own
        // assert.
        assertTrue(Screen.tap(splash, "Vale Claro"));
        assertTrue(Screen.tap(splash, "Choose"));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        // Ten stops are already stored right after Choose because Rx runs on the calling thread.
        assertEquals(10, SharedObjects.getInstance().getAllStops().size());

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, next).setup().get();
        assertTrue(Screen.tap(tutorial, "Skip"));
        next = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Screen.idle(500);
        assertTrue(Screen.texts(main).contains("Vale Claro"));
    }
}
