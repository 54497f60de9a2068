package pt.beware.buscore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * What a user sees and taps: the texts shown on a screen, and a tap on a shown text.
 */
public final class Screen {

    /**
     * Runs what the app posted, with the clock moved on by the time given.
     */
    public static void idle(long millis) {
        // Only the paused main looper moves; work on other threads is not waited for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets the app run (list filters and Play services work on threads of their own) until the
     * condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 100 rounds, about 2 s of looper clock and 2 s of real time.
        for (int i = 0; i < 100; i++) {
            idle(20);
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("Not seen on the screen: " + condition);
    }

    /**
     * Sets the wall clock of the app and of the stand-in (one JVM) to this time today, by the
     * time zone.
     */
    public static void clockAt(int hour, int minute) {
        // Minutes since midnight UTC, 0 to 1439.
        int utc = (int) (System.currentTimeMillis() / 60000 % 1440);
        // The offset is the shortest shift, in -720..719 minutes. For example, at 23:00 UTC with
        // 01:00 wanted: 60 - 1380 + 720 = -600, floorMod gives 840, minus 720 gives 120, so
        // GMT+02:00.
        int offset = Math.floorMod(hour * 60 + minute - utc + 720, 1440) - 720;
        // This sets the JVM's default zone, which every later test in the same JVM also sees.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString().replace('\n', ' ');
            // Clickable texts are bracketed, so the printed screen shows what can be tapped.
            texts.add(view.isClickable() ? "[" + text + "]" : text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * Taps a shown text through the first view that takes the click: itself, a parent, or the row
     * of a list. False when the text is not on the screen.
     */
    public static boolean tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // The walk ends at the view root, whose parent is not a View.
        for (View target = view; target != null; target = target.getParent() instanceof View ? (View) target.getParent() : null) {
            if (target.isClickable()) {
                target.performClick();
                idle(500);
                return true;
            }
            // A list row takes its click through its AdapterView, not through a click listener of
            // its own.
            if (target.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                idle(500);
                return true;
            }
        }
        return false;
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        // The match ignores case and surrounding spaces, and the first hit in depth-first order
        // wins. A text shown twice can only be tapped through its first view.
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
