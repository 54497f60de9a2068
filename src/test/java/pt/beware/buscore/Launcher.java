package pt.beware.buscore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The host's part of the start command (README): Robolectric launches the manifest's launcher
 * activity, each activity the app starts is followed and let run, and its screen is printed and saved
 * as a PNG in app/target/screens. The texts in -Dtaps="A,B" are tapped in turn, as a user would.
 * Not part of the tests: it talks to the server stand-in that the start command runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launcher {
    /**
     * Counts saved screens so the files sort in the order shown: 01-SplashScreen.png, 02-..., and
     * so on.
     */
    private int screens;

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = follow(start(launch));
        String taps = System.getProperty("taps", "");
        // An empty property means no taps, because "".split(",") would give one empty text to tap.
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
            boolean tapped = Screen.tap(activity, tap.trim());
            System.out.println("\n>>> tap \"" + tap.trim() + "\"" + (tapped ? "" : ": not on the screen"));
            // A missed tap ends the run, since every later tap would look at the same screen.
            if (!tapped) break;
            activity = follow(activity);
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Lets the app run, then moves on to each activity it starts, and shows the last one.
     */
    private Activity follow(Activity activity) throws Exception {
        settle();
        Intent next;
        // Each activity passed through is shown before the next one starts, so every screen gets a
        // screenshot, not only the last.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            show(activity);
            activity = start(next);
            settle();
        }
        show(activity);
        return activity;
    }

    /**
     * Runs the main looper while the server answers on other threads.
     */
    private static void settle() throws InterruptedException {
        // Twenty rounds give about 2 s of looper clock and 2 s of real time, so server answers
        // from other threads can be posted and then run.
        for (int i = 0; i < 20; i++) {
            Screen.idle(100);
            Thread.sleep(100);
        }
    }

    private void show(Activity activity) throws IOException {
        System.out.println("\n=== " + activity.getClass().getSimpleName() + " ===");
        for (String text : Screen.texts(activity)) System.out.println("  " + text);

        View root = activity.getWindow().getDecorView();
        // A view that was never laid out has zero width or height, which createBitmap rejects, so
        // the bitmap is at least 1x1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a run from app/ writes to
        // app/target/screens.
        File file = new File("target/screens", String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (screenshot " + file.getPath() + ")");
    }
}
