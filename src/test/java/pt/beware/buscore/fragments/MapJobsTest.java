package pt.beware.buscore.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.test.platform.app.InstrumentationRegistry;

import com.budiyev.android.codescanner.DecodeCallback;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import pt.beware.buscore.App;
import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.Screen;
import pt.beware.buscore.misc.GooglePlay;

/**
 * The map screens without Google Play services, the QR stop scan and the address search, from the
 * home screen against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    private MainActivity main;
    /** What a MapView shows when Google Play services are missing. */
    private String noMap;

    @Before
    public void setUp() throws Exception {
        // The screens' shared instances outlive the activity of an earlier test in this JVM.
        App.forget(MapFragment.class, QRCodeScannerFragment.class, SearchResultsFragment.class, NetworkFragment.class,
                NetworkMapFragment.class, NetworkLineList.class, NetworkStopList.class, LineFragment.class, LineSpine.class,
                LineMap.class, NextStopsFragment.class);
        main = App.home();
        // The unsupported text takes the app name as its argument.
        noMap = main.getString(R.string.common_google_play_services_unsupported_text, main.getString(R.string.app_name));
    }

    @After
    public void tearDown() {
        // A trip detail left shown would keep relayouting once the screen is shorter again.
        main.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Test
    public void mapScreensStandWithoutGooglePlayServices() throws Exception {
        // Every map check below relies on Play services being absent.
        assertFalse(GooglePlay.isAvailable(main));
        // The network map's stop loading runs at once, so that a failure in it shows here.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // Picker from the search form's near button: every stop while no location is known
        tap(R.id.home_btn_search);
        tap(R.id.near_origin_bt);
        assertTrue(Screen.texts(main).containsAll(List.of(main.getString(R.string.title_search_map), noMap)));
        // With no location, all 10 stops are shown.
        assertEquals(10, main.getStopsToShowInMap().size());
        tap(R.id.action_bar_back);

        // Picker from the origin list's near-me, with a fix at Moinhos as the fused provider gives it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A granted permission and an enabled GPS make near-me wait for a fix.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Before a fix it waits for one, until the list is left
        tap(R.id.origin_tv);
        tap(R.id.fab_near_me);
        // Back leaves the list while it still waits for a fix; the 3 s idle runs whatever it had
        // posted after the list is gone.
        main.onBackPressed();
        Screen.idle(3000);
        tap(R.id.origin_tv);
        // The fix is handed straight to the fragment's locationCallback field, read by reflection,
        // so that field name must stay.
        Location moinhos = new Location(LocationManager.GPS_PROVIDER);
        moinhos.setLatitude(40.6046);
        moinhos.setLongitude(-7.9224);
        ((LocationCallback) field(top(), "locationCallback")).onLocationResult(LocationResult.create(Collections.singletonList(moinhos)));
        // Offline it says so, and takes a tap again once online
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored below.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // No active network reads as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(R.id.fab_near_me);
        assertTrue(Screen.texts(main).contains(main.getString(R.string.main_search_no_internet)));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The button takes taps again after the offline message.
        assertTrue(main.findViewById(R.id.fab_near_me).isClickable());
        tap(R.id.fab_near_me);
        assertTrue(top() instanceof MapFragment);
        assertTrue(Screen.texts(main).contains(noMap));
        // Seven of the 10 stops are shown near Moinhos.
        assertEquals(7, main.getStopsToShowInMap().size());

        // Network map tab, searched
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_network, 0);
        Screen.idle(500);
        Screen.tap(main, main.getString(R.string.network_tab_map));
        type(R.id.search_et, "Mercado");
        assertTrue(Screen.texts(main).contains(noMap));
        // Clearing the search leaves the full list for the steps that follow.
        type(R.id.search_et, "");

        // A line's map tab, switched to the return direction, then next buses at a stop
        Screen.tap(main, main.getString(R.string.network_tab_lines));
        Screen.tap(main, "Bairro Norte - Quinta do Sul");
        Screen.tap(main, main.getString(R.string.tab_map_label));
        Screen.tap(main, main.getString(R.string.tab_return_label));
        assertTrue(Screen.texts(main).contains(noMap));
        Screen.tap(main, main.getString(R.string.tab_spine_label));
        Screen.tap(main, "Hospital");
        assertTrue(top() instanceof NextStopsFragment);
        assertTrue(top().getChildFragmentManager().findFragmentById(R.id.fragment_container) instanceof FindBusMapFragment);
        tap(R.id.container_stop);
        // A long idle lets timed work posted by the stop screen run before the check.
        Screen.idle(20000);
        assertTrue(Screen.texts(main).containsAll(List.of(noMap, "Hospital")));
    }

    @Test
    @Config(qualifiers = "h1000dp") // on a shorter screen the trip detail's layout listener keeps relayouting here
    public void aScannedStopCodeFromTheTripMapBecomesTheOrigin() throws Exception {
        // The camera permission is granted before the scanner opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(R.id.home_btn_search);
        tap(R.id.origin_tv);
        Screen.tap(main, "Praça Central");
        tap(R.id.destination_tv);
        Screen.tap(main, "Bairro Norte");
        tap(R.id.search_bt);
        ((ListView) main.findViewById(R.id.listview_search_results)).getChildAt(0).performClick();
        Screen.idle(500);
        tap(R.id.fab_route);
        assertTrue(Screen.texts(main).contains(noMap));
        // The scanner's fields mCodeScanner, decodeCallback and previewActive are read by
        // reflection below, so their names must stay.
        tap(R.id.action_bar_icon);

        // The decoder's callback, kept by the code-scanner stand-in
        Object scanner = field(top(), "mCodeScanner");
        DecodeCallback decoder = (DecodeCallback) field(scanner, "decodeCallback");
        // A code that is not all digits gives the code error and stops the preview; 2 s later it
        // runs again.
        decode(decoder, "VC105");
        assertTrue(Screen.texts(main).contains(main.getString(R.string.toast_qrcode_error)));
        assertFalse((Boolean) field(scanner, "previewActive"));
        Screen.idle(2000);
        assertTrue((Boolean) field(scanner, "previewActive"));
        // A number that is no known stop gives the stop error instead.
        decode(decoder, "205");
        assertTrue(Screen.texts(main).contains(main.getString(R.string.toast_qrcode_stop_error)));
        Screen.idle(2000);
        // More digits than an int holds; this counts as a bad code, not as a stop.
        decode(decoder, "99999999999");
        assertTrue(Screen.texts(main).contains(main.getString(R.string.toast_qrcode_error)));
        Screen.idle(2000);

        // The app paused (sent to the background) and resumed: the camera runs again
        FragmentManager fragments = main.getSupportFragmentManager();
        // At most STARTED, the fragment is paused, as in the background.
        fragments.beginTransaction().setMaxLifecycle(top(), Lifecycle.State.STARTED).commitNow();
        assertFalse((Boolean) field(scanner, "previewActive"));
        fragments.beginTransaction().setMaxLifecycle(top(), Lifecycle.State.RESUMED).commitNow();
        assertTrue((Boolean) field(scanner, "previewActive"));

        // 105 is Hospital's code; it becomes the origin, and the trip spine is shown again.
        decode(decoder, "105");
        assertEquals("Hospital", main.getOriginText());
        assertTrue(top() instanceof TripSpineFragment);
        // The scanner, closed, is no longer kept, nor the activity and views it holds.
        Field shared = QRCodeScannerFragment.class.getDeclaredField("fragment");
        shared.setAccessible(true);
        // The shared static is cleared once the scanner closes.
        assertNull(shared.get(null));
    }

    @Test
    public void anAddressOffersTheStopsNearItAsOrigin() throws Exception {
        tap(R.id.home_btn_search);
        tap(R.id.origin_tv);
        type(R.id.search_text, "Rua");
        assertTrue(Screen.tap(main, main.getString(R.string.search_list_address)));
        assertTrue(Screen.texts(main).containsAll(List.of("Rua do Comércio 14", "Rua de São João 57", "Rua Dr. António Simões 102")));

        // An address with no stop near it.
        Screen.tap(main, "Rua Dr. António Simões 102");
        assertTrue(Screen.texts(main).contains(main.getString(R.string.stops_not_near_address)));
        Screen.tap(main, "Rua do Comércio 14");
        assertTrue(top() instanceof PlaceStopFragment);
        // Stops near the address are listed with their distances: 158 m and 344 m.
        assertTrue(Screen.texts(main).containsAll(List.of("Rua do Comércio 14", "Praça Central", "158 m", "Mercado Municipal", "344 m")));

        // The screen as the system recreates it from its saved state in a new process
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, state);
        // Forgetting the shared instances makes the new activity rebuild them from the saved state
        // instead of reusing them.
        App.forget(NetworkStopList.class, NetworkMapFragment.class);
        // setup(state) passes the bundle as a recreated activity would receive it.
        main = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        Screen.idle(500);
        assertTrue(Screen.texts(main).containsAll(List.of("Rua do Comércio 14", "Praça Central", "Mercado Municipal")));
        Screen.tap(main, main.getString(R.string.tab_map_label));
        tap(R.id.container_place);
        assertTrue(Screen.texts(main).contains(noMap));

        Screen.tap(main, main.getString(R.string.tab_list_label));
        Screen.tap(main, "Mercado Municipal");
        assertTrue(top() instanceof SearchFragment);
        assertEquals("Mercado Municipal", main.getOriginText());
    }

    private Fragment top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    /**
     * Clicks by id even when the view shows no text.
     */
    private void tap(int id) {
        main.findViewById(id).performClick();
        Screen.idle(500);
    }

    /**
     * Types into a search field; the lists filter on their own thread.
     */
    private void type(int id, String text) throws InterruptedException {
        ((EditText) main.findViewById(id)).setText(text);
        // Gives the filter thread time to publish before the looper runs its result.
        Thread.sleep(300);
        Screen.idle(500);
    }

    /**
     * A decoded code, handed over from the decoder's own thread as the camera's would.
     */
    private static void decode(DecodeCallback decoder, String text) throws InterruptedException {
        // The callback runs on a thread other than main, as the camera's does. join, then idle,
        // runs whatever it posted to the main looper.
        Thread camera = new Thread(() -> decoder.onDecoded(new Result(text, null, null, BarcodeFormat.QR_CODE)));
        camera.start();
        camera.join();
        Screen.idle(500);
    }

    /**
     * getDeclaredField sees only the object's own class, so inherited fields are not found.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
