package pt.beware.buscore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import pt.beware.buscore.data.Data;

/**
 * The app started as a user starts it, against the server stand-in: the launcher activity, the
 * first CIC chosen, the tutorial skipped, the home screen.
 */
public final class App {

    public static MainActivity home() {
        StandIn.start();
        Data.init();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        // Lets the splash's posted work run before the list is tapped.
        Screen.idle(500);
        Screen.tap(splash, "Vale Claro");
        Screen.tap(splash, "Choose");
        TutorialActivity tutorial = next(splash, TutorialActivity.class);
        Screen.tap(tutorial, "Skip");
        MainActivity main = next(tutorial, MainActivity.class);
        Screen.idle(500);
        return main;
    }

    /**
     * The activity that the given one started, created as the system would.
     */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity takes the intent off the queue, so each started activity is built
        // once. setup takes it through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Drops what the given classes keep of themselves in statics (an instance or a weak reference
     * to one): what an earlier test left belongs to its activity.
     */
    public static void forget(Class<?>... types) throws IllegalAccessException {
        for (Class<?> type : types) {
            for (Field field : type.getDeclaredFields()) {
                // Any static WeakReference field is cleared, whatever it points to. A static final
                // match would make set throw IllegalAccessException.
                if (Modifier.isStatic(field.getModifiers()) && (field.getType() == type || field.getType() == WeakReference.class)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }
}
