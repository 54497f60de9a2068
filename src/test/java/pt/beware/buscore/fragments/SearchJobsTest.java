package pt.beware.buscore.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import pt.beware.buscore.App;
import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.Screen;
import pt.beware.buscore.data.Data;
import pt.beware.buscore.domain.Favorite;
import pt.beware.buscore.domain.Trip;

/**
 * The schedule search from the home screen's search button, against the server stand-in: the
 * line, origin and destination lists, the district filter, the search and its results, the
 * results' filter, a trip's detail and prices, and the favourites.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class SearchJobsTest {

    /**
     * Kept so that tearDown can restore the default zone for later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        // Screens kept in statics would still belong to the previous test's activity, and the
        // results' tab would still be the one it left.
        SearchResultsFragment.activeTab = "";
        App.forget(SearchResultsFragment.class, PricesListFragment.class, PricesMultipleODFragment.class, FavoriteListFragment.class);
        // Frames at the pace of the clock, as on a device: the trip detail lays itself out again on
        // every frame, which the host's default of a frame per request turns into an endless loop.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void aLineNarrowsTheOriginAndDestinationListsToItsStops() {
        MainActivity main = App.home();
        tap(main, "Search timetables");

        open(main, R.id.line_tv);
        type(main, R.id.search_text, "zzz");
        // The list filters as text is typed; waitFor polls until it has caught up.
        Screen.waitFor(() -> Screen.texts(main).contains("No results"));
        type(main, R.id.search_text, "Moinhos");
        Screen.waitFor(() -> rows(main).equals(List.of("2", "Moinhos - Hospital")));
        tap(main, "Moinhos - Hospital");
        // The line is set on a thread of its own, which then goes back to the form.
        Screen.waitFor(() -> Screen.texts(main).contains("[2]"));

        assertEquals(List.of("Moinhos", "Largo do Poente", "Estação", "Praça Central"), listOf(main, R.id.origin_tv));
        tap(main, "Estação");
        assertEquals(List.of("Praça Central", "Hospital"), listOf(main, R.id.destination_tv));
        main.onBackPressed();
        idle(1000);
        // Another origin has the first one's zone whole again among its destinations
        listOf(main, R.id.origin_tv);
        tap(main, "Moinhos");
        assertEquals(List.of("Largo do Poente", "Estação", "Praça Central", "Hospital"), listOf(main, R.id.destination_tv));
        main.onBackPressed();
        idle(1000);

        // Without an origin, a destination leaves the stops before it, in its zone too, as origins
        main.findViewById(R.id.erase_origin).performClick();
        listOf(main, R.id.destination_tv);
        tap(main, "Praça Central");
        assertEquals(List.of("Moinhos", "Largo do Poente", "Estação"), listOf(main, R.id.origin_tv));
        main.onBackPressed();
        idle(1000);
        // Choosing the same destination again changes nothing
        listOf(main, R.id.destination_tv);
        tap(main, "Praça Central");
        assertEquals(List.of("Moinhos", "Largo do Poente", "Estação"), listOf(main, R.id.origin_tv));
        main.onBackPressed();
        idle(1000);
        // Another destination has the first one's zone whole again among its origins
        listOf(main, R.id.destination_tv);
        tap(main, "Hospital");
        assertEquals(List.of("Moinhos", "Largo do Poente", "Estação", "Praça Central"), listOf(main, R.id.origin_tv));
    }

    @Test
    public void theDefaultDepartureIsFiveMinutesOnIntoTheNextHourAndDay() {
        // At 23:58, five minutes on is 00:03, so the form's default date is tomorrow.
        Screen.clockAt(23, 58);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        MainActivity main = App.home();
        tap(main, "Search timetables");
        // The pattern and the default locale match the date as the form shows it.
        assertTrue(Screen.texts(main).contains(new SimpleDateFormat("EEE dd MMM, yyyy", Locale.getDefault()).format(tomorrow.getTime())));
    }

    @Test
    public void anOriginWithoutALineNarrowsTheDestinationsToThoseTheServerGives() {
        MainActivity main = App.home();
        tap(main, "Search timetables");
        open(main, R.id.origin_tv);
        type(main, R.id.search_text, "quinta");
        Screen.waitFor(() -> rows(main).equals(List.of("Quinta do Sul")));
        tap(main, "Quinta do Sul");

        // Direct trips only: the stops after Quinta do Sul on line 1's return, by zone
        assertEquals(List.of("Centro", "Praça Central", "Mercado Municipal", "Norte", "Escola Secundária", "Bairro Norte", "Sul"),
                listOf(main, R.id.destination_tv));
    }

    @Test
    public void theDistrictFiltersNarrowTheOriginAndDestinationLists() {
        MainActivity main = App.home();
        tap(main, "Search timetables");

        listOf(main, R.id.destination_tv);
        tap(main, "Filters");
        choose(main, R.id.container_distrito, R.id.search_distrito, R.id.list_distrito, "rib", "Ribeira Funda");
        tap(main, "Apply filters");
        assertEquals(List.of("Sul", "Hospital", "Quinta do Sul"), rows(main));
        // One chosen filter shows as a count on the button.
        assertTrue(Screen.texts(main).contains("[Filters (1)]"));
        main.onBackPressed();
        idle(1000);

        listOf(main, R.id.origin_tv);
        tap(main, "Filters");
        // An empty text taps the row without narrowing the list first.
        choose(main, R.id.container_distrito, R.id.search_distrito, R.id.list_distrito, "", "Serra Alta");
        choose(main, R.id.container_concelho, R.id.search_concelho, R.id.list_concelho, "pedra", "Pedra Moura");
        tap(main, "Apply filters");
        // Each zone comes before its stops.
        assertEquals(List.of("Poente", "Largo do Poente", "Moinhos", "Fonte Nova"), rows(main));
        main.onBackPressed();
        idle(1000);

        // The filter opens again with its choices, and a parish narrows further
        listOf(main, R.id.origin_tv);
        // The button now counts two choices: the district and the municipality.
        tap(main, "Filters (2)");
        choose(main, R.id.container_concelho, R.id.search_concelho, R.id.list_concelho, "", "Vila Clara");
        choose(main, R.id.container_freguesia, R.id.search_freguesia, R.id.list_freguesia, "baixo", "Clara de Baixo");
        tap(main, "Apply filters");
        assertEquals(List.of("Centro", "Praça Central", "Mercado Municipal", "Estação"), rows(main));

        // Back from the filter screen, its button opens it again; clearing the district there
        // clears its municipality and parish too, so another district stands alone
        String filters = ((TextView) main.findViewById(R.id.btn_filter)).getText().toString();
        tap(main, filters);
        main.onBackPressed();
        idle(1000);
        tap(main, filters);
        main.findViewById(R.id.search_distrito_clear).performClick();
        choose(main, R.id.container_distrito, R.id.search_distrito, R.id.list_distrito, "rib", "Ribeira Funda");
        tap(main, "Apply filters");
        assertEquals(List.of("Sul", "Hospital", "Quinta do Sul"), rows(main));
    }

    @Test
    public void aSearchWithDatesShowsOutboundAndReturnTripsAndTheResultsFilterSearchesAgain() {
        // Direct trips are switched off, so destinations after a change are offered.
        MainActivity main = form(false, "moin", "Moinhos");
        // updateDate takes a zero-based month: 2027, 2, 15 is 15 March 2027.
        date(main, R.id.container_departure_date, 2027, 2, 15);
        date(main, R.id.container_return_date, 2027, 2, 20);
        assertTrue(Screen.texts(main).containsAll(List.of("Mon 15 Mar, 2027", "Sat 20 Mar, 2027")));

        tap(main, "Search schedules");
        List<String> shown = Screen.texts(main);
        assertEquals(List.of("Bairro Norte", "To:", "Moinhos", "Mon 15 Mar, 2027"), after(shown, "From:", 4));
        // The first trip changes from line 1 to line 12
        assertEquals(List.of("05:20", "05:48", "28 min", "Lines", "1, 12"), after(shown, "Duration", 5));
        tap(main, "Return");
        shown = Screen.texts(main);
        assertEquals(List.of("Moinhos", "To:", "Bairro Norte", "Sat 20 Mar, 2027"), after(shown, "From:", 4));
        assertEquals(List.of("05:18", "05:51", "33 min", "Lines", "12, 1"), after(shown, "Duration", 5));

        // Direct trips only, from the results: searched again, there are none
        tap(main, "Outbound");
        tap(main, "Filters");
        tap(main, "Direct trips only");
        // Leaving the filter screen runs the search again with direct trips only.
        main.onBackPressed();
        idle(1000);
        assertTrue(Screen.texts(main).containsAll(List.of("[Filters (1)]", "No trips were found.")));
        tap(main, "Return");
        assertTrue(Screen.texts(main).contains("No trips were found."));
    }

    @Test
    public void aTripShowsItsStopsTimesAndZonesAndItsPrices() {
        MainActivity main = form(true, "quinta", "Quinta do Sul");
        date(main, R.id.container_departure_date, 2027, 2, 15);
        tap(main, "Search schedules");

        // The last run but one arrives after midnight
        tapTrip(main, "23:40");
        List<String> shown = Screen.texts(main);
        assertEquals(List.of("Bairro Norte", "Norte", "23h40", "Mon 15 Mar, 2027"), after(shown, "See prices", 4));
        assertEquals(List.of("23h44", "Escola Secundária", "Norte", "23h48", "Mercado Municipal", "Centro", "23h52", "Praça Central", "Centro",
                "23h57", "Hospital", "Sul", "Quinta do Sul", "Sul", "00h01", "Tue 16 Mar, 2027"), after(shown, "Mon 15 Mar, 2027", 16));
        main.onBackPressed();
        idle(1000);
        // The search's own date stays
        assertTrue(Screen.texts(main).contains("Mon 15 Mar, 2027"));

        // From zone 2 to zone 3 the price depends on the stops
        tapTrip(main, "23:40");
        tap(main, "See prices");
        assertEquals(List.of("From:", "Escola Secundária", "To:", "Hospital", "From:", "Escola Secundária", "To:", "Quinta do Sul",
                "From:", "Bairro Norte", "To:", "Hospital", "From:", "Bairro Norte", "To:", "Quinta do Sul"), rows(main));
        tap(main, "Hospital");
        // The student fare is half the normal one: 1.80€ against 0.90€.
        assertEquals(List.of("Normal", "1.80€", "Estudante", "0.90€"), rows(main));
    }

    @Test
    public void aTripWithAChangeShowsTheChangeAndThePricesOfBothLines() {
        MainActivity main = form(false, "moin", "Moinhos");
        tap(main, "Search schedules");

        tapTrip(main, "05:20");
        // The first text after 05h20 is skipped. The 17 that follow run from the first stop after
        // the origin to the arrival.
        assertEquals(List.of("05h24", "Escola Secundária", "Norte", "05h28", "Mercado Municipal", "Centro", "Transfer to line", "12",
                "05h35", "Mercado Municipal", "Centro", "05h39", "Estação", "Centro", "05h44", "Fonte Nova", "Poente"),
                after(Screen.texts(main), "05h20", 18).subList(1, 18));
        tap(main, "See prices");
        // Each line of the change has its own prices, with the change between them unpriced.
        assertEquals(List.of("Normal", "1.50€", "Estudante", "0.75€", "Transfer: price not available", "Normal", "1.50€", "Estudante", "0.75€"),
                rows(main));
    }

    @Test
    public void favouritesAreAddedFromTheResultsListedFilteredReorderedDeletedAndLoaded() {
        MainActivity main = form(true, "quinta", "Quinta do Sul");
        tap(main, "Search schedules");
        View favourite = main.findViewById(R.id.img_favorite);
        favourite.performClick();
        idle(500);
        // The first tap selects the star, and the confirmation toast is shown.
        assertTrue(favourite.isSelected() && Screen.texts(main).contains("Added to favourites"));
        favourite.performClick();
        idle(500);
        assertFalse(favourite.isSelected());
        // A second tap removes the favourite from the store as well.
        assertTrue(Data.getInstance().getAllFavorites().isEmpty());
        favourite.performClick();
        tap(main, "Return");
        // The return search gets its own favourite, so two are stored.
        main.findViewById(R.id.img_favorite).performClick();
        // Leave every screen on the back stack to get back to home.
        while (main.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            main.onBackPressed();
            idle(500);
        }

        tap(main, "Favourites");
        // Two favourites, each as origin then destination: outbound and return.
        Screen.waitFor(() -> favourites(main).equals(List.of("Bairro Norte", "Quinta do Sul", "Quinta do Sul", "Bairro Norte")));
        // The filter matches the text "origin - destination", so only the return is left.
        type(main, R.id.search_text, "quinta do sul - b");
        Screen.waitFor(() -> favourites(main).equals(List.of("Quinta do Sul", "Bairro Norte")));
        main.findViewById(R.id.search_clear).performClick();
        Screen.waitFor(() -> favourites(main).size() == 4);

        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Dropping row 0 onto row 1 swaps the two favourites.
        drag(list, 0, 1);
        assertEquals(List.of("Quinta do Sul", "Bairro Norte", "Bairro Norte", "Quinta do Sul"), favourites(main));
        // Swiping away the top row deletes it from the store too, leaving one favourite.
        swipe(list, 0);
        assertEquals(List.of("Bairro Norte", "Quinta do Sul"), favourites(main));
        assertEquals(1, Data.getInstance().getAllFavorites().size());

        tap(main, "Bairro Norte");
        Screen.waitFor(() -> Screen.texts(main).contains("[Search schedules]"));
        // The loaded favourite fills the origin and destination of the form.
        assertEquals(List.of("[Bairro Norte]", "Destination", "[Quinta do Sul]"), after(Screen.texts(main), "Origin", 3));
    }

    @Test
    public void aFavouriteThatCannotBeLoadedLeavesTheListUpToDateAndUsable() {
        MainActivity main = App.home();
        // Saved earlier: a favourite on a line the network no longer has, one of a network no
        // longer offered, and one that still holds
        Data.getInstance().createFavorite(2, 3, 104, 106, "99");
        Data.getInstance().createFavorite(4, 1, 109, 101, null);
        Data.getInstance().createFavorite(1, 3, 101, 105, null);
        List<Favorite> saved = Data.getInstance().getAllFavorites();
        // Only the second favourite changes before all are saved back.
        saved.get(1).setCicID(99);
        Data.getInstance().saveFavorites(saved);
        tap(main, "Favourites");
        // Six texts: three favourites, each as origin and destination.
        Screen.waitFor(() -> favourites(main).size() == 6);

        tap(main, "Moinhos");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        tap(main, "Bairro Norte");
        assertTrue(Screen.texts(main).contains(main.getString(R.string.warning_favorite_was_removed)));
        // The favourite that could not be loaded is gone, and the other two stay.
        assertEquals(List.of("Moinhos", "Praça Central", "Praça Central", "Hospital"), favourites(main));
    }

    // ---- Helpers: what the user taps and reads

    /**
     * From home, the search form from Bairro Norte to the destination typed and chosen, with or
     * without connections (which offer the destinations after a change too).
     */
    private static MainActivity form(boolean direct, String typed, String destination) {
        MainActivity main = App.home();
        tap(main, "Search timetables");
        if (!direct) tap(main, "Direct trips only");
        pick(main, R.id.origin_tv, "bairro", "Bairro Norte");
        pick(main, R.id.destination_tv, typed, destination);
        return main;
    }

    /**
     * Runs the app for the time given, frame by frame.
     */
    private static void idle(long millis) {
        // Steps of 16 ms, about one frame each, let the paused Choreographer's frames run between
        // tasks. idle(500) runs 32 steps, which is 512 ms.
        for (long at = 0; at < millis; at += 16) Screen.idle(16);
    }

    private static void tap(MainActivity main, String text) {
        // The text is the failure message when nothing with it could be tapped.
        assertTrue(text, Screen.tap(main, text));
        idle(500);
    }

    private static void open(MainActivity main, int field) {
        main.findViewById(field).performClick();
        idle(1000);
    }

    /**
     * The rows of the list a form field opens.
     */
    private static List<String> listOf(MainActivity main, int field) {
        open(main, field);
        return rows(main);
    }

    private static void pick(MainActivity main, int field, String typed, String row) {
        open(main, field);
        type(main, R.id.search_text, typed);
        // waitFor retries until the row shows and the tap on it succeeds.
        Screen.waitFor(() -> rows(main).contains(row) && Screen.tap(main, row));
        idle(1000);
    }

    private static void type(MainActivity main, int field, String text) {
        ((EditText) main.findViewById(field)).setText(text);
    }

    /**
     * Opens a filter list, types in its field and taps the row once the list shows it alone (or at
     * once, when nothing is typed).
     */
    private static void choose(MainActivity main, int container, int field, int list, String typed, String row) {
        main.findViewById(container).performClick();
        if (!typed.isEmpty()) {
            type(main, field, typed);
            // Taps only once the typed text has left the wanted row alone in the list.
            Screen.waitFor(() -> ((ListView) main.findViewById(list)).getCount() == 1);
        }
        idle(100);
        tap(main, row);
    }

    private static void date(MainActivity main, int container, int year, int month, int day) {
        open(main, container);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
    }

    private static void tapTrip(MainActivity main, String departure) {
        ListView list = main.findViewById(R.id.listview_search_results);
        for (int i = 0; i < list.getCount(); i++) {
            // setSelection scrolls the trip's row into view so the tap can find its text. With
            // equal times, the last match wins.
            if (((Trip) list.getItemAtPosition(i)).getStartTime().equals(departure)) list.setSelection(i);
        }
        idle(100);
        tap(main, departure);
    }

    /**
     * The texts shown in the rows of the screen's list.
     */
    private static List<String> rows(MainActivity main) {
        // The first of these lists that is shown is the one read.
        for (int id : new int[] {R.id.listview_search, R.id.listview_prices, R.id.listview_od}) {
            View list = main.findViewById(id);
            if (list != null && list.isShown()) return texts(list, new ArrayList<>());
        }
        return List.of();
    }

    /**
     * Origin and destination of each favourite shown.
     */
    private static List<String> favourites(MainActivity main) {
        List<String> shown = new ArrayList<>();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition returns null for a row that is not laid out, so
            // every favourite must fit on screen.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            shown.add(((TextView) row.findViewById(R.id.row_origin)).getText().toString());
            shown.add(((TextView) row.findViewById(R.id.row_destination)).getText().toString());
        }
        return shown;
    }

    private static List<String> texts(View view, List<String> texts) {
        if (!view.isShown()) return texts;
        // Empty texts are left out, and children are visited depth-first in layout order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), texts);
        }
        return texts;
    }

    /**
     * The count texts that follow the first one equal to the given text.
     */
    private static List<String> after(List<String> texts, String text, int count) {
        int at = texts.indexOf(text);
        // A text that is missing gives -1, so the list's first count texts come back instead.
        return texts.subList(at + 1, Math.min(texts.size(), at + 1 + count));
    }

    /**
     * Long-presses a row and moves it down onto another.
     */
    private static void drag(RecyclerView list, int from, int to) {
        View row = list.findViewHolderForAdapterPosition(from).itemView;
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        // Held a second so the long press starts the drag.
        idle(1000);
        // One pixel above the target row's bottom keeps the drop inside that row.
        float target = list.findViewHolderForAdapterPosition(to).itemView.getBottom() - 1;
        // Moves in 10 px steps with a pause between each, so the drag follows the finger.
        for (float at = y; at <= target; at += 10) {
            touch(list, down, MotionEvent.ACTION_MOVE, x, at);
            idle(20);
        }
        touch(list, down, MotionEvent.ACTION_UP, x, target);
        idle(1000);
        // The host draws no frames; a device's next frame lets the dropped row go
        list.draw(new Canvas());
    }

    /**
     * Swipes a row out to the left.
     */
    private static void swipe(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Starts 10 px inside the right edge and moves left in 20 px steps.
        touch(list, down, MotionEvent.ACTION_DOWN, row.getWidth() - 10, y);
        for (float x = row.getWidth() - 10; x > 0; x -= 20) {
            touch(list, down, MotionEvent.ACTION_MOVE, x, y);
            idle(10);
        }
        // Released at x = 1, past the swipe threshold at the left edge.
        touch(list, down, MotionEvent.ACTION_UP, 1, y);
        idle(1000);
    }

    private static void touch(View view, long down, int action, float x, float y) {
        // Every event of a gesture shares its down time; the meta state is 0.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returned to the pool once dispatched; the event is not used afterwards.
        event.recycle();
    }
}
