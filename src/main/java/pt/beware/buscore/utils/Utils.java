/*
 * Static helpers for the screens and the data layer: text matching and formatting, reading and
 * formatting dates and clock times, network state, screen sizes and window insets, runtime
 * permissions, analytics, map directions, map marker snippets and bitmaps, and animated opening
 * and closing of views. The class keeps no state of its own, only constants. The helpers that call
 * BusCore.getInstance() need the application object to exist before they run.
 */
package pt.beware.buscore.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import pt.beware.buscore.BusCore;

/**
 * Static helpers shared by the screens and the data layer.
 */
public class Utils {
    private static final String TAG = "BusCore";
    private static final String NOTIFICATION_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * Lines listed in a map info window before the rest are left to the popup.
     */
    private static final int MAX_LINES_IN_MARKER = 6;

    /**
     * String.valueOf turns a null message into the text "null", so the log call always gets a
     * string.
     */
    public static void print(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static boolean stringIsNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * "linha azul" gives "Linha azul"; null stays null.
     */
    public static String capitalizeFirstLetter(String value) {
        // Returning early also keeps substring(0, 1) from throwing on "". Null goes back as null,
        // unlike getNormalizedString, which gives "".
        if (stringIsNullOrEmpty(value)) return value;
        // toUpperCase uses the device's default locale.
        return value.substring(0, 1).toUpperCase() + value.substring(1);
    }

    /**
     * Lower case without accents, for matching typed text: "Alcântara" gives "alcantara".
     */
    public static String getNormalizedString(String value) {
        // Null gives "", so callers can compare or search without a null check.
        if (value == null) return "";
        // NFD splits an accented letter into its base letter and a combining mark, and \p{M}
        // removes the marks. Lower-casing runs last, on text that no longer has accents.
        return Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
    }

    public static String getStringByResId(int resId) {
        // Resolved against the application instance, so the text follows the application's current
        // resources.
        return BusCore.getInstance().getString(resId);
    }

    public static String dateToString(Date date, String pattern) {
        // A new formatter on each call keeps formatters from being shared between threads. Month
        // and day names follow the device locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Reads a notification date, "yyyy-MM-dd HH:mm:ss"; null when it cannot be read.
     */
    public static Date stringToDate(String value) {
        try {
            // Locale.US keeps the digits and separators readable whatever the device locale is.
            // parse(String) reads from the start of the text and ignores anything after a match.
            return new SimpleDateFormat(NOTIFICATION_DATE_PATTERN, Locale.US).parse(value);
        } catch (ParseException | NullPointerException e) {
            // A null value throws NullPointerException inside parse, and it is caught here, so
            // null also gives null.
            return null;
        }
    }

    /**
     * "1h05" for 1 hour and 5 minutes, "25 min" under an hour.
     */
    public static String getFormatedHourMinute(int hours, int minutes) {
        // Minutes are padded to two digits: hours 1, minutes 5 gives "1h05". Minutes are never
        // carried into hours, so hours 0, minutes 75 gives "75 min". Hours of zero or less take
        // the next line.
        if (hours > 0) return String.format(Locale.US, "%dh%02d", hours, minutes);
        return minutes + " min";
    }

    /**
     * Seconds since midnight of a time such as "14:05" or "14:05:30"; -1 when it cannot be read.
     */
    public static int getTimeInSeconds(String time) {
        try {
            // Surrounding spaces are trimmed first, so " 14:05 " reads like "14:05". Null, or text
            // without a minute part ("14"), throws, and the catch turns that into -1.
            String[] parts = time.trim().split(":");
            // "14:05" gives 14*3600 + 5*60 = 50700. Parts are not range-checked, so "25:99" gives
            // 90000 + 5940 = 95940.
            int seconds = Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60;
            // Seconds are optional: "14:05:30" gives 50730. Anything after a third colon is
            // ignored.
            if (parts.length > 2) seconds += Integer.parseInt(parts[2]);
            return seconds;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static int getCurrentTimeInSeconds() {
        // Uses the same scale as getTimeInSeconds, so the two values compare directly. The clock
        // follows the default time zone.
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
    }

    public static boolean isInternetAvailable() {
        ConnectivityManager manager = (ConnectivityManager) BusCore.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing system service is treated the same as having no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not connected counts as offline.
        return info != null && info.isConnected();
    }

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which becomes 5. The density is
        // the system display's, not the density of any one context.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static float convertDpToPixel(float dp) {
        // Same conversion as dpToPx but unrounded, for drawing code that takes floats.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Lets the layout run under a transparent status bar.
     */
    public static void adjustLayoutWindow(Window window) {
        // LAYOUT_FULLSCREEN lets content run under the status bar. LAYOUT_STABLE keeps the insets
        // reported to the layout the same whether or not the bar is shown.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // The window must draw the system bar backgrounds itself, or the colour set on the next
        // line is not used.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static int getStatusBarHeight(Window window) {
        Resources resources = window.getContext().getResources();
        // Looks up the platform's own dimension by name. When it is missing the id is 0 and the
        // height is reported as 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * The screen cutout, or null when there is none or before Android 9.
     */
    public static DisplayCutout getDisplayCutout(Window window) {
        // getDisplayCutout exists only from Android 9.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return null;
        // Root insets are null until the decor view is attached, so calling this before the window
        // is shown also gives null.
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view's token still identifies the window whose keyboard
        // should close.
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean hasLocationPermission(Context context) {
        // Either precision is enough for the location features.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer reaches the fragment's onRequestPermissionsResult.
     */
    public static void requestLocationPermission(Fragment fragment, int requestCode) {
        // Both permissions are asked for in one request, so the user sees a single prompt.
        fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
    }

    public static boolean hasCallPhonePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCallPhonePermission(Fragment fragment, int requestCode) {
        fragment.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, requestCode);
    }

    public static void logEvent(Context context, String name, Bundle params) {
        // Looks up the analytics instance on each call. The name and params are passed through
        // unchanged.
        FirebaseAnalytics.getInstance(context).logEvent(name, params);
    }

    /**
     * Opens a maps application with directions to the position.
     */
    public static void showMapDirections(Activity activity, LatLng position) {
        // The coordinates are appended with their default double text, as "latitude,longitude".
        Uri uri = Uri.parse("https://www.google.com/maps/dir/?api=1&destination=" + position.latitude + "," + position.longitude);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // When no application can open the link, the error is only logged and the caller
            // carries on.
            e.printStackTrace();
        }
    }

    /**
     * A marker snippet of line codes ("1, 2, 3") is too long for the info window when it lists
     * more than MAX_LINES_IN_MARKER lines.
     */
    public static boolean hasTooManyLines(String snippet) {
        // The split needs exactly ", " between codes. With a limit of 6, seven codes give true and
        // six give false. Null gives false.
        return snippet != null && snippet.split(", ").length > MAX_LINES_IN_MARKER;
    }

    /**
     * The snippet as the info window shows it: the first lines and an ellipsis when there are too
     * many.
     */
    public static CharSequence getStopLinesTextForMarker(String snippet) {
        // Short snippets, and null, come back unchanged.
        if (!hasTooManyLines(snippet)) return snippet;
        String[] lines = snippet.split(", ");
        StringBuilder text = new StringBuilder();
        // Eight codes "1, 2, …, 8" become "1, 2, 3, 4, 5, 6, …". The loop is safe because
        // hasTooManyLines guaranteed more than MAX_LINES_IN_MARKER parts.
        for (int i = 0; i < MAX_LINES_IN_MARKER; i++) {
            text.append(i == 0 ? "" : ", ").append(lines[i]);
        }
        return text.append(", …").toString();
    }

    /**
     * The drawable with the number written in its middle; no number when it is 0 or less.
     */
    public static Bitmap drawBitmapMarker(Context context, int drawableRes, int number) {
        // The resource must decode to a bitmap. The copy is a mutable ARGB_8888 bitmap, which a
        // Canvas can draw on.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableRes).copy(Bitmap.Config.ARGB_8888, true);
        if (number > 0) {
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            // The text is half as tall as the marker image.
            paint.setTextSize(bitmap.getHeight() / 2f);
            // Ascent is negative and descent positive, so this centres the glyphs vertically. For
            // height 100, ascent -40 and descent 10, y = 50 - (-30)/2 = 65.
            float y = bitmap.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(String.valueOf(number), bitmap.getWidth() / 2f, y, paint);
        }
        return bitmap;
    }

    /**
     * Opens a view to its full height, animated.
     */
    public static void expand(final View view) {
        // The view is measured at its parent's current width with unbounded height to learn its
        // natural height. The parent must be a View that has already been laid out.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();
        // The view starts at one pixel high before it is made visible, so it grows from almost
        // nothing instead of flashing at full size.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame switches to WRAP_CONTENT, so later changes to the content resize
                // the view instead of leaving it fixed at the measured height.
                view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }
        };
        // Both expand and collapse last 200 ms.
        animation.setDuration(200);
        view.startAnimation(animation);
    }

    /**
     * Closes a view to nothing, animated, and then hides it.
     */
    public static void collapse(final View view) {
        // Uses the height from the last measure pass, so the view must have been laid out before
        // this call.
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame hides the view instead of setting its height to 0. Its layout
                // height stays at the last partial value, and expand sets the height again before
                // it shows the view.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }
        };
        animation.setDuration(200);
        view.startAnimation(animation);
    }
}
