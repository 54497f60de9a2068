package pt.beware.buscore.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import pt.beware.buscore.App;
import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.Screen;
import pt.beware.buscore.data.Data;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.misc.SharedObjects;

/**
 * The network screen, a line's detail, next buses at a stop and near me, from the home screen
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
    /**
     * The message shown when Google Play services are missing. The host has none, so each map tab
     * and the location client end on this text.
     */
    private static final String NO_PLAY_SERVICES = "BusCore won't run without Google Play services, which are not supported by your device.";
    /**
     * Kept so that tearDown can restore the default zone for later tests if a test changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        // The screens keep themselves in statics; those of an earlier test belong to its activity.
        App.forget(NetworkFragment.class, NetworkLineList.class, NetworkStopList.class,
                NetworkMapFragment.class, LineFragment.class, LineSpine.class, LineMap.class, NextStopsFragment.class);
    }

    @After
    public void tearDown() {
        // JUnit builds a new instance for each test, so this zone is the one from before this test
        // ran.
        TimeZone.setDefault(zone);
    }

    @Test
    public void networkShowsTheLinesTheStopsAndTheMapTab() {
        MainActivity main = network();
        assertTrue(Screen.texts(main).containsAll(List.of("1", "Bairro Norte - Quinta do Sul", "2", "Moinhos - Hospital", "12", "Circular Poente")));

        Screen.tap(main, "Stops");
        // listRows reads only the rows laid out on screen, so only the head of the alphabetical
        // list is compared.
        assertEquals(List.of("Bairro Norte", "Escola Secundária", "Estação"), listRows(main).subList(0, 3));

        Screen.tap(main, "Map");
        assertTrue(Screen.texts(main).contains(NO_PLAY_SERVICES));
    }

    @Test
    public void theSearchFiltersTheLinesAndTheStopsOfThoseLinesWithABannerOnTheOtherTab() {
        MainActivity main = network();
        ((EditText) main.findViewById(R.id.search_et)).setText("Poente");
        // The filter applies after the text changes; idling lets it run before the rows are read.
        Screen.idle(500);
        assertEquals(List.of("Circular Poente"), listRows(main));

        Screen.tap(main, "Stops");
        assertTrue(Screen.texts(main).contains("Filtering by Poente in the Lines tab"));
        // Only the stops of the matching line are left, still in alphabetical order.
        assertEquals(List.of("Estação", "Fonte Nova", "Largo do Poente", "Mercado Municipal", "Moinhos", "Praça Central"), listRows(main));
    }

    @Test
    public void aLineShowsItsStopsInOrderBothWaysAndItsMapAndAStopOpensItsNextBusesOnThatLine() {
        MainActivity main = network();
        Screen.tap(main, "Bairro Norte - Quinta do Sul");
        // stopNames keeps the order the screen shows, so this checks the outbound route order.
        assertEquals(List.of("Bairro Norte", "Escola Secundária", "Mercado Municipal", "Praça Central", "Hospital", "Quinta do Sul"), stopNames(main));

        Screen.tap(main, "Return");
        // The same six stops in reverse.
        assertEquals(List.of("Quinta do Sul", "Hospital", "Praça Central", "Mercado Municipal", "Escola Secundária", "Bairro Norte"), stopNames(main));

        Screen.tap(main, "Map");
        assertTrue(Screen.texts(main).contains(NO_PLAY_SERVICES));

        Screen.tap(main, "Route");
        Screen.tap(main, "Praça Central");
        // Line 2 and line 1 outbound also leave Praça Central; only line 1 towards Bairro Norte is shown.
        assertEquals("Praça Central", header(main));
        List<String> rows = departures(main);
        assertEquals(1, rows.size());
        // A row reads as line, space, destination, then its times.
        assertTrue(rows.get(0).startsWith("1 Bairro Norte "));
    }

    @Test
    public void aSearchFromAStopOfTheNetworkShowsTheStopsAndMapOfAnAddressAndTheNetworkStillSearchesAfter() throws Exception {
        MainActivity main = network();
        Screen.tap(main, "Map");
        Screen.tap(main, "Stops");
        Screen.tap(main, "Mercado Municipal");
        // The next buses' search button, then an address as origin: its stops have list and map
        // tabs of the same kinds as the network screen, which stays on the back stack.
        main.findViewById(R.id.action_bar_icon).performClick();
        Screen.idle(500);
        main.findViewById(R.id.origin_tv).performClick();
        Screen.idle(500);
        ((EditText) main.findViewById(R.id.search_text)).setText("Rua");
        Thread.sleep(300);
        Screen.idle(500);
        Screen.tap(main, main.getString(R.string.search_list_address));
        Screen.tap(main, "Rua do Comércio 14");
        // Each stop near the address is followed by its distance from it.
        assertTrue(Screen.texts(main).containsAll(List.of("Praça Central", "158 m", "Mercado Municipal", "344 m")));
        Screen.tap(main, main.getString(R.string.tab_map_label));
        assertTrue(Screen.texts(main).contains(NO_PLAY_SERVICES));

        // Back on the network screen, its stop list still answers a search.
        for (int i = 0; i < 4; i++) {
            main.onBackPressed();
            Screen.idle(500);
        }
        ((EditText) main.findViewById(R.id.search_et)).setText("Hosp");
        Screen.idle(500);
        assertEquals(List.of("Hospital"), listRows(main));
    }

    @Test
    public void nextBusesAreGroupedByLineAndDestinationWithRealTimeRowsAndComeAgainEvery20s() {
        // The clock is set before the activity starts, so the first load of next buses sees 12:03.
        Screen.clockAt(12, 3);
        MainActivity main = network();
        Screen.tap(main, "Stops");
        Screen.tap(main, "Mercado Municipal");
        assertEquals("Mercado Municipal", header(main));
        // The 12:00 run of line 1 left Bairro Norte and is on its way: a real-time row.
        assertEquals(List.of("12 Praça Central 12:05 12:35 13:05", "1 Quinta do Sul 12:08 12:28 12:48", "1 Bairro Norte 12:23 12:43 13:03"), departures(main));
        // A real-time row shows the minutes left as one digit and two apostrophes, as 5''.
        assertTrue(row(main, "Quinta do Sul").<TextView>findViewById(R.id.time_left).getText().toString().matches("\\d''"));
        // A row with no bus on its way shows no minutes left.
        assertEquals("", row(main, "Bairro Norte").<TextView>findViewById(R.id.time_left).getText().toString());

        // A tap on a real-time row selects its bus.
        Screen.tap(main, "Quinta do Sul");
        assertTrue(selected(main, "Quinta do Sul"));

        Screen.clockAt(12, 23);
        // At 12:23 the 12:08 run has passed. Twenty seconds of looper time let the periodic
        // refresh fetch again, so the line towards Quinta do Sul now leads at 12:28.
        Screen.idle(20000);
        assertEquals(List.of("1 Quinta do Sul 12:28 12:48 13:08", "12 Praça Central 12:35 13:05 13:35", "1 Bairro Norte 12:43 13:03 13:23"), departures(main));

        // The row still shown selected after the refresh is cleared by a second tap.
        assertTrue(selected(main, "Quinta do Sul"));
        Screen.tap(main, "Quinta do Sul");
        assertFalse(selected(main, "Quinta do Sul"));

        // A destination that the stored network lacks (an older download) shows no name, and a
        // selection on the same line still draws.
        Data.getInstance().deleteStop(Data.getInstance().getStopByName("Bairro Norte"));
        // Wait for a refresh, so the rows are rebuilt from the network without the deleted stop.
        Screen.idle(20000);
        Screen.tap(main, "Quinta do Sul");
        assertTrue(selected(main, "Quinta do Sul"));
        // Two spaces: the empty destination name sits between the line and the first time.
        assertTrue(departures(main).get(2).startsWith("1  12:43 "));
    }

    @Test
    public void nextBusesMoveOnThroughTheStopsOfTheOriginUntilOneHasBusesTowardsTheDestination() {
        MainActivity main = App.home();
        // What the search form's pickers store: origin zone Poente (Largo do Poente, Moinhos, Fonte
        // Nova), destination Moinhos, which only line 12 from Fonte Nova reaches.
        main.setOrigin(SharedObjects.getInstance().getAllZonesMap().get(4));
        main.setDestination(SharedObjects.getInstance().getAllStopsMap().get(109));
        Screen.tap(main, "Search timetables");
        Screen.tap(main, "Next buses");

        // Largo do Poente and Moinhos come first in the zone but have no bus towards Moinhos, so
        // the screen moves on to Fonte Nova.
        assertEquals("Fonte Nova", header(main));
        List<String> rows = departures(main);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).startsWith("12 Praça Central "));

        // An origin zone without stops: no next buses to show.
        main.onBackPressed();
        Screen.idle(500);
        // Empties the zone's stop list in place, in the shared map the search form reads.
        SharedObjects.getInstance().getAllZonesMap().get(4).getStopList().clear();
        Screen.tap(main, "Next buses");
        // The shown texts are the failure message, so a miss shows what the screen held.
        assertTrue(Screen.texts(main).toString(), Screen.texts(main).contains("There are no upcoming departures at this stop."));
        assertTrue(departures(main).isEmpty());
    }

    @Test
    public void nearMeFromHomeOpensTheNextBusesOfTheNearestStopOnceThereIsALocation() throws Exception {
        // With the permission already granted, near me goes straight to waiting for a location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = App.home();
        Screen.tap(main, "Stops near me");
        assertTrue(Screen.texts(main).contains("Getting your location…"));

        // Left before a fix comes, the screen stops waiting for one.
        Screen.tap(main, "Search timetables");
        // Two seconds let the move to the search form finish and the wait for a fix end.
        Screen.idle(2000);
        assertFalse(Screen.texts(main).contains("Getting your location…"));
        main.onBackPressed();
        Screen.idle(500);
        Screen.tap(main, "Stops near me");

        // The fused provider never answers here: its fix is handed to the callback it would call.
        // Offline the search says so, and the button takes a tap again once online.
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // No active network, so the app sees itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Object home = main.getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT");
        // The callback is a private field; reflection reaches the very instance the location
        // request registered.
        Field callback = HomeFragment.class.getDeclaredField("locationCallback");
        callback.setAccessible(true);
        List<Location> fixes = new ArrayList<>();
        fixes.add(location(40.6075, -7.9125));
        ((LocationCallback) callback.get(home)).onLocationResult(LocationResult.create(fixes));
        Screen.idle(500);
        assertTrue(Screen.texts(main).contains("No Internet connection."));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        Screen.tap(main, "Stops near me");

        // Fonte Nova is the stop nearest to the fix handed in above.
        assertEquals("Fonte Nova", header(main));
        assertTrue(departures(main).get(0).startsWith("12 Praça Central "));
    }

    @Test
    public void nearMeOnTheNetworkScreenListsTheNearestStopsWithTheirDistanceAndOpensTheirNextBuses() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = network();
        Screen.tap(main, "Stops");
        main.findViewById(R.id.near_stops).performClick();
        // Without Play services the location client fails to connect and says so, once a thread of
        // Play services' own has given up.
        Screen.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(NO_PLAY_SERVICES, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Searching before the first fix searches every stop.
        ((EditText) main.findViewById(R.id.search_et)).setText("Hosp");
        Screen.idle(500);
        assertEquals(List.of("Hospital"), listRows(main));
        main.findViewById(R.id.search_clear).performClick();
        Screen.idle(500);

        // The fix is handed straight to the screen, as the location client would hand it.
        NetworkFragment.instance.get().getLastLocation(location(40.5942, -7.8951));
        Screen.idle(500);
        List<String> rows = listRows(main);
        // The rows now follow distance from the fix, nearest first.
        assertEquals(List.of("Hospital", "Praça Central", "Quinta do Sul"), rows.subList(0, 3));
        // The nearest stop lies under 100 m away and is shown in three digits, as 087 m.
        assertTrue(distance(main, 0).matches("0\\d\\d m"));

        Screen.tap(main, "Hospital");
        assertEquals("Hospital", header(main));
        assertFalse(departures(main).isEmpty());
    }

    /**
     * Home, then the drawer's Network item.
     */
    private static MainActivity network() {
        MainActivity main = App.home();
        main.findViewById(R.id.home_menu_icon).performClick();
        // The drawer slides in as it is drawn, which the host does not do; it is finished here.
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.nav_view).getParent();
        // Opened without animation, so the Network item is laid out and tappable at once.
        drawer.openDrawer(GravityCompat.START, false);
        Screen.idle(500);
        // Fails here if the drawer item was not found to tap.
        assertTrue(Screen.tap(main, "Network"));
        drawer.closeDrawer(GravityCompat.START, false);
        Screen.idle(500);
        return main;
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * The names of the rows of the network screen's list tab shown.
     */
    private static List<String> listRows(MainActivity main) {
        List<String> rows = new ArrayList<>();
        ListView list = main.findViewById(R.id.list);
        // Children only exist for rows laid out, not for the whole adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.row_text)).getText().toString());
        }
        return rows;
    }

    private static String distance(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.list);
        return ((TextView) list.getChildAt(position).findViewById(R.id.row_distance)).getText().toString();
    }

    /**
     * The stop names shown, in order.
     */
    private static List<String> stopNames(MainActivity main) {
        List<String> names = new ArrayList<>();
        for (Stop stop : SharedObjects.getInstance().getAllStops()) names.add(stop.getStopName());
        List<String> shown = new ArrayList<>(Screen.texts(main));
        // retainAll keeps the screen's order and drops texts that are not stop names.
        shown.retainAll(names);
        return shown;
    }

    private static String header(MainActivity main) {
        return ((TextView) nextStops(main).findViewById(R.id.stop_tv)).getText().toString();
    }

    private static View nextStops(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("NEXT_STOPS_FRAGMENT").getView();
    }

    /**
     * The next buses rows, those below the screen's edge too: line, destination and the times.
     */
    private static List<String> departures(MainActivity main) {
        List<String> rows = new ArrayList<>();
        ListView list = nextStops(main).findViewById(R.id.list);
        // A hidden list, with the empty message shown instead, counts as no rows.
        if (!list.isShown()) return rows;
        for (int i = 0; i < list.getCount(); i++) {
            // Passing no view to reuse builds each row afresh, including those off screen.
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder(((TextView) row.findViewById(R.id.line_tv)).getText());
            text.append(' ').append(((TextView) row.findViewById(R.id.destination_tv)).getText());
            ViewGroup times = row.findViewById(R.id.times_layout);
            for (int t = 0; t < times.getChildCount(); t++) {
                TextView eta = times.getChildAt(t).findViewById(R.id.time_tv_eta);
                TextView planned = times.getChildAt(t).findViewById(R.id.time_tv);
                // The real-time time is read when it is visible; otherwise the planned one is
                // read.
                text.append(' ').append((eta.getVisibility() == View.VISIBLE ? eta : planned).getText());
            }
            rows.add(text.toString());
        }
        return rows;
    }

    private static boolean selected(MainActivity main, String destination) {
        return row(main, destination).findViewById(R.id.img_selected_bus).getVisibility() == View.VISIBLE;
    }

    private static View row(MainActivity main, String destination) {
        ListView list = nextStops(main).findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows are matched on the destination text alone; the first match wins.
            if (((TextView) row.findViewById(R.id.destination_tv)).getText().toString().equals(destination)) return row;
        }
        throw new AssertionError("No row to " + destination);
    }
}
