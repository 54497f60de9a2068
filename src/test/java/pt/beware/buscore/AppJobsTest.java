package pt.beware.buscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import pt.beware.buscore.data.Data;
import pt.beware.buscore.data.NetworkManager;
import pt.beware.buscore.data.SPManager;
import pt.beware.buscore.domain.BNotification;
import pt.beware.buscore.domain.Favorite;
import pt.beware.buscore.fragments.CICListFragment;
import pt.beware.buscore.fragments.ContactsFragment;
import pt.beware.buscore.fragments.InfoFragment;
import pt.beware.buscore.fragments.InfoItemFragment;
import pt.beware.buscore.fragments.NextStopsFragment;
import pt.beware.buscore.fragments.NotificationsFragment;
import pt.beware.buscore.misc.SharedObjects;

/**
 * The home, drawer and app-wide jobs, started as a user starts the app, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /**
     * Runs before each test, so no test starts with the static fragment or network-manager
     * instances of an earlier one.
     */
    @Before
    public void setUp() throws Exception {
        // The app's static fragments and network manager outlive the activities of an earlier test.
        App.forget(CICListFragment.class, ContactsFragment.class, InfoFragment.class,
                InfoItemFragment.class, NotificationsFragment.class, NextStopsFragment.class, NetworkManager.class);
    }

    private static SplashScreen start(Intent intent) {
        // setup() takes the activity through create, start and resume. Screen.idle then lets the
        // splash's scheduled startup work run before the caller looks at it.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        Screen.idle(500);
        return splash;
    }

    private static Intent launcher() {
        Context context = RuntimeEnvironment.getApplication();
        // The same intent the launcher sends, so the manifest decides which activity starts.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    private static void drawer(MainActivity main, String item) {
        openDrawer(main);
        // The assertion message carries every text on screen, so a failure shows what was visible
        // instead.
        assertTrue(item + Screen.texts(main), Screen.tap(main, item));
    }

    private static void openDrawer(MainActivity main) {
        main.findViewById(R.id.home_menu_icon).performClick();
        Screen.idle(500);
        // The drawer slides on each frame drawn, and the host draws none by itself.
        View screen = main.getWindow().getDecorView();
        // Drawing the whole window once onto a throwaway bitmap gives the drawer the frame it
        // needs to slide open. The idle after it lets the slide finish.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        Screen.idle(500);
    }

    private static String latestDialogText(int id) {
        // Reads a TextView of the most recent dialog by id, for example the message view of an
        // alert.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void tutorialShowsThreeSlidesEndsAtHomeAndIsNotShownAgain() {
        StandIn.start();
        Data.init();
        SplashScreen splash = start(launcher());
        Screen.tap(splash, "Vale Claro");
        Screen.tap(splash, "Choose");
        TutorialActivity tutorial = App.next(splash, TutorialActivity.class);
        ViewPager slides = tutorial.findViewById(R.id.viewPager);
        assertEquals(3, slides.getAdapter().getCount());
        assertTrue(Screen.texts(tutorial).contains("[Skip]"));

        // Jumps straight to the last slide without smooth scrolling, so no page animation has to
        // run.
        slides.setCurrentItem(2, false);
        Screen.idle(500);
        assertTrue(Screen.tap(tutorial, "Finish"));
        App.next(tutorial, MainActivity.class);

        // A second launch skips both the region choice and the tutorial and starts MainActivity
        // directly. This shows the finished tutorial was stored, not only held by the activity.
        Intent next = shadowOf(start(launcher())).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void choosingAnotherCicFromHomeDownloadsItAndChecksOnlyItsFavourites() {
        MainActivity main = App.home();
        // Created while the first region is current. The last assertion shows it belongs to region
        // 1.
        Data.getInstance().createFavorite(2, 3, -1, -1, "1");
        Favorite gone = new Favorite();
        // A favourite of region 2 whose line the region 2 network lacks, as the removal message
        // asserted below shows.
        gone.setCicID(2);
        gone.setIdCompanyLine("99");
        List<Favorite> favourites = Data.getInstance().getAllFavorites();
        favourites.add(gone);
        // Saved as the whole list, which now holds both favourites.
        Data.getInstance().saveFavorites(favourites);

        // Tapping the current region's name on the home screen opens the region chooser.
        assertTrue(Screen.tap(main, "Vale Claro"));
        assertTrue(Screen.texts(main).containsAll(List.of("Region", "Costa Serena", "Vale Claro")));
        assertTrue(Screen.tap(main, "Costa Serena"));
        assertTrue(Screen.tap(main, "Choose"));
        // Gives the download of the newly chosen region time to finish.
        Screen.idle(1000);

        assertEquals(2, SPManager.getCurrentCIC().getId());
        assertEquals(4, SharedObjects.getInstance().getAllStops().size());
        assertTrue(Screen.texts(main).toString(), Screen.texts(main).contains("Costa Serena"));
        assertTrue(Screen.texts(main).contains("Some favourites were removed because they no longer exist in the network."));
        // Only region 2's favourite was checked and removed. Region 1's favourite stays although
        // it is not in region 2's network.
        assertEquals(1, Data.getInstance().getAllFavorites().size());
        assertEquals(1, Data.getInstance().getAllFavorites().get(0).getCicID());
    }

    @Test
    public void anUpdateMovesTheFavouritesOfTheOldDatabaseToTheListAndDropsTheirTable() {
        App.home();
        // The database of an older version of the app, which kept the favourites in a table.
        String file = RuntimeEnvironment.getApplication().getDatabasePath("db_cic_1").getPath();
        // The database file of region 1, which App.home has already created.
        SQLiteDatabase old = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.OPEN_READWRITE);
        old.execSQL("CREATE TABLE Favorite (id INTEGER, idCompanyLine VARCHAR, idOrig INTEGER, idDest INTEGER, stopOrigId INTEGER, stopDestId INTEGER)");
        old.execSQL("INSERT INTO Favorite VALUES (?, ?, ?, ?, ?, ?)", new Object[]{7, "1", 2, 3, -1, -1});
        // An older schema version makes the app's next open of this file run its upgrade.
        old.setVersion(30);
        old.close();
        // Data is initialised again so it opens the altered file.
        Data.init(SPManager.getCurrentCIC());

        // The favourite is asserted as moved once the splash has run.
        start(launcher());

        List<Favorite> favourites = Data.getInstance().getAllFavorites();
        assertEquals(1, favourites.size());
        assertEquals("1", favourites.get(0).getIdCompanyLine());
        assertEquals(1, favourites.get(0).getCicID());
        old = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.OPEN_READONLY);
        // sqlite_master lists the file's tables, so zero rows means the old table was dropped.
        assertEquals(0, DatabaseUtils.queryNumEntries(old, "sqlite_master", "name = ?", new String[]{"Favorite"}));
    }

    @Test
    public void homeMenuIconIsTintedWithTheMenuIconColour() {
        MainActivity main = App.home();
        ImageView menu = main.findViewById(R.id.home_menu_icon);
        int colour = ContextCompat.getColor(main, R.color.menuIcon);
        // The filter must be a PorterDuff SRC_ATOP filter with exactly the menu icon colour.
        assertEquals(new PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_ATOP), menu.getColorFilter());
    }

    @Test
    public void contactsShowTheDownloadedGroupsAndStartTheirIntents() {
        MainActivity main = App.home();
        drawer(main, "Contacts");
        assertTrue(Screen.texts(main).toString(), Screen.texts(main).containsAll(List.of("Apoio ao cliente", "Phone", "[Linha de apoio]",
                "Email", "[Correio]", "[Horários na internet]", "Loja da Estação", "Address", "Largo da Estação 3, Vila Clara",
                "Coordinates", "[Ver no mapa]", "[Loja]")));

        // With the call permission granted, tapping the phone row goes through a confirmation
        // dialog instead of a permission request.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Screen.tap(main, "Linha de apoio");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Screen.idle(500);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number reaches the call intent with its spaces kept.
        assertEquals("tel:+351 210 000 101", call.getDataString());

        Screen.tap(main, "Correio");
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The address must be the first recipient of the send intent.
        assertEquals("apoio@valeclaro.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        Screen.tap(main, "Ver no mapa");
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map link is a geo URI that queries the coordinates, not directions.
        assertEquals("geo:0,0?q=40.5987,-7.9083", map.getDataString());

        Screen.tap(main, "Horários na internet");
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://valeclaro.example/horarios", link.getDataString());

        // On a device with no app for calls, mail nor Google Maps the screen says so and stays.
        shadowOf(main.getApplication()).checkActivities(true);
        // checkActivities(true) makes starting an intent that no activity resolves throw, as on a
        // real device, for each of the three taps.
        Screen.tap(main, "Linha de apoio");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Screen.idle(500);
        Screen.tap(main, "Correio");
        Screen.tap(main, "Ver no mapa");
        // Only the error text is asserted. The screen has not closed, since its text is still
        // found.
        assertTrue(Screen.texts(main).contains("The link could not be opened."));
    }

    @Test
    public void informationListsThePagesOfTheCurrentLanguageAndShowsOneInTheWebView() {
        MainActivity main = App.home();
        drawer(main, "Information");
        List<String> texts = Screen.texts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("[Fares]", "[Lost and found]")));
        // Pages of the other language must not be listed.
        assertFalse(texts.contains("[Tarifas]"));

        Screen.tap(main, "Fares");
        WebView page = findWebView(main.getWindow().getDecorView());
        // The page body is handed to the WebView as data, and its heading names the page.
        assertTrue(shadowOf(page).getLastLoadData().data.startsWith("<h1>Fares</h1>"));
        assertTrue(Screen.texts(main).contains("Fares"));
    }

    private static WebView findWebView(View view) {
        // Depth-first search that returns the first WebView in child order, or null when the tree
        // has none.
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void notificationsAreSyncedListedMarkedSeenAndASwipeHidesOne() {
        MainActivity main = App.home();
        drawer(main, "Notifications");
        String first = "A linha 21 passa a servir o Miradouro.";
        assertTrue(Screen.texts(main).toString(), Screen.texts(main).containsAll(List.of(first,
                "Obras na Praça Central: paragem provisória em frente ao n.º 12.", "Novo horário da linha 1 a partir de 1 de março.")));
        // Showing the list marks every listed notification as seen.
        assertTrue(Data.getInstance().getUnseenNotifications().isEmpty());

        RecyclerView list = main.findViewById(R.id.recycler_view);
        swipeLeft(list, list.getChildAt(0));
        assertFalse(Screen.texts(main).contains(first));
        // The swiped notification is made inactive, which leaves two active ones.
        assertEquals(2, Data.getInstance().getAllActiveNotifications().size());

        // Offline the screen lists the stored ones: older ones not seen yet are drawn unseen in
        // the rows that showed seen ones, as the list scrolls. The drawer slides shut as it is
        // drawn, which the host does not do; it is shut here.
        ((DrawerLayout) main.findViewById(R.id.nav_view).getParent()).closeDrawer(GravityCompat.START, false);
        // Back to the home screen, so the drawer entry can be opened again below.
        main.findViewById(R.id.action_bar_back).performClick();
        Screen.idle(500);
        // Twelve more notifications, one per day with ids 101 to 112. "Aviso 1" is the oldest, so
        // it only appears after scrolling.
        for (int day = 1; day <= 12; day++) {
            BNotification older = new BNotification();
            older.setId(100 + day);
            older.setNotification("Aviso " + day);
            older.setDate(String.format("2026-02-%02d 08:00:00", day));
            older.setActive(true);
            Data.getInstance().createNotification(older);
        }
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network is what Utils.isInternetAvailable reads as offline, so the list comes
        // from storage only.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        drawer(main, "Notifications");
        list = main.findViewById(R.id.recycler_view);
        // Scrolling past the end makes the list reuse rows that first showed seen notifications.
        list.scrollBy(0, 10000);
        Screen.idle(500);
        assertTrue(Screen.texts(main).toString(), Screen.texts(main).contains("Aviso 1"));
        for (int i = 0; i < list.getChildCount(); i++) {
            // A reused row must not keep the selected state of the notification it showed before.
            assertFalse(list.getChildAt(i).findViewById(R.id.view_foreground).isSelected());
        }
    }

    private static void swipeLeft(RecyclerView list, View row) {
        long time = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        // The swipe starts at 90% of the row width, so it has room to travel left.
        float x = row.getWidth() * 0.9f;
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, each 8% of the row width further left, 10 ms apart, so the swipe helper
            // sees a steady drag.
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x - i * row.getWidth() * 0.08f, y, 0));
        }
        // Released at 10% of the width, 80% of the row to the left of where it started.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, x - row.getWidth() * 0.8f, y, 0));
        // Time for the swipe-away animation and the hiding that follows it.
        Screen.idle(2000);
    }

    @Test
    public void languageSwitchesTheStringsAndTheFlag() {
        MainActivity main = App.home();
        drawer(main, "Language");
        // Choosing a language starts a new MainActivity in the other language.
        MainActivity pt = App.next(main, MainActivity.class);
        Screen.idle(500);
        // The switched-from activity goes after the new one has started
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        // Destroying the old activity after the new one started must leave the new one as the
        // static instance.
        assertSame(pt, MainActivity.getInstance());
        openDrawer(pt);
        assertTrue(Screen.texts(pt).toString(), Screen.texts(pt).containsAll(List.of("Contactos", "Idioma")));
        assertEquals(R.drawable.menu_flag_pt, flag(pt));

        // The same entry, now under its Portuguese name, switches back to English.
        assertTrue(Screen.tap(pt, "Idioma"));
        MainActivity en = App.next(pt, MainActivity.class);
        Screen.idle(500);
        openDrawer(en);
        assertTrue(Screen.texts(en).containsAll(List.of("Contacts", "Language")));
        assertEquals(R.drawable.menu_flag_en, flag(en));
    }

    private static int flag(MainActivity main) {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        ImageView icon = drawer.getMenu().findItem(R.id.nav_language).getActionView().findViewById(R.id.nav_item_icon);
        // The resource id the flag drawable was created from, which names the flag shown.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aDynamicLinkToAStopOpensItsNextBuses() {
        App.home();
        Intent link = dynamicLink("https://buscore.example/paragem?id=105");
        // The manifest must route the link to the splash.
        assertEquals(SplashScreen.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);

        MainActivity main = App.next(start(link), MainActivity.class);
        Screen.idle(1000);
        // The stop id in the link opens the next-stops screen, which shows the stop's name.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("NEXT_STOPS_FRAGMENT").isVisible());
        assertTrue(Screen.texts(main).toString(), Screen.texts(main).contains("Hospital"));

        // A link that names no stop leaves the home screen as it is
        main = App.next(start(dynamicLink("https://buscore.example/paragem?id=hospital")), MainActivity.class);
        // A non-numeric id opens home without the next-stops fragment.
        Screen.idle(1000);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("NEXT_STOPS_FRAGMENT"));
        assertTrue(Screen.texts(main).contains("Search timetables"));
    }

    /**
     * What Play services puts in the intent of a dynamic link it has resolved.
     */
    private static Intent dynamicLink(String url) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The resolved link data is stored under the extra key the dynamic links library reads, so
        // the app sees it as Play services would deliver it.
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData(null, url, 0, 0, null, null),
                link, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        return link;
    }

    @Test
    public void theSplashRegistersTheStoredPushToken() {
        // The token is stored before the app starts, so the splash sends it during startup.
        SPManager.setStoreRegistrationID("token-of-this-device");
        App.home();
        assertTrue(StandIn.start().registrations().contains("token-of-this-device"));
    }

    @Test
    public void offlineTheAppStartsWithStoredDataAndOtherwiseSaysWhy() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline steps.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        StandIn.stop();
        Data.init();
        start(launcher());
        assertEquals("The data could not be downloaded. Please try again later.", latestDialogText(android.R.id.message));

        shadowOf(connectivity).setActiveNetworkInfo(null);
        start(launcher());
        // Without a network the splash gives the no-connection reason instead of the download
        // error.
        assertEquals("No Internet connection. Connect to download the network data.", latestDialogText(android.R.id.message));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        App.home();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Once a full start has stored the data, an offline launch goes straight to MainActivity.
        Intent next = shadowOf(start(launcher())).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
