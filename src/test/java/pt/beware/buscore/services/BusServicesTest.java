/*
 * Exercises BusServices and NotificationServices against the network that StandIn.start brings up,
 * checking departures, trips, destination zones, prices, operator versions and notifications.
 * setUp has to keep its order: StandIn and Data are started before the services are built, and
 * NetworkManager.startServices must deliver the offered CICs through showCICList before it
 * returns, because the first one is read straight after and passed to selectedCIC. Each test
 * blocks on the returned result with blockingGet and compares the answer with known stop, line,
 * zone and operator ids.
 */
package pt.beware.buscore.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pt.beware.buscore.StandIn;
import pt.beware.buscore.data.Data;
import pt.beware.buscore.data.NetworkInterface;
import pt.beware.buscore.data.NetworkManager;
import pt.beware.buscore.domain.BNotification;
import pt.beware.buscore.domain.CIC;
import pt.beware.buscore.domain.OperatorZone;
import pt.beware.buscore.domain.StopTime;
import pt.beware.buscore.domain.Tariff;
import pt.beware.buscore.domain.Trip;
import pt.beware.buscore.domain.VersionsUpdate;

/**
 * Each server call answers what the stand-in's network says for the inputs given.
 */
@RunWith(RobolectricTestRunner.class)
public class BusServicesTest {
    /**
     * Rebuilt in setUp before every test, so no test sees another's services.
     */
    private BusServices services;

    @Before
    public void setUp() {
        StandIn.start();
        Data.init();
        services = new BusServices(RuntimeEnvironment.getApplication());
        NetworkManager manager = new NetworkManager(services);
        List<CIC> offered = new ArrayList<>();
        // Only showCICList does anything; if startServices calls fatalError or noNetworkData
        // instead, nothing fails here, offered stays empty and the get(0) below throws.
        NetworkInterface choose = new NetworkInterface() {
            public void willUpdate() { }
            public void networkComplete() { }
            public void fatalError() { }
            public void showCICList(List<CIC> cics) { offered.addAll(cics); }
            public void noNetworkData() { }
        };
        manager.startServices(choose);
        // The ids checked in every test assume the first offered CIC is the one selected.
        manager.selectedCIC(offered.get(0), choose);
    }

    private static List<Integer> lineIds(List<StopTime> times) {
        List<Integer> ids = new ArrayList<>();
        for (StopTime time : times) if (!ids.contains(time.getLineId())) ids.add(time.getLineId());
        return ids;
    }

    @Test
    public void nextDeparturesAtAStopForAllLinesOneLineOrADestination() {
        List<StopTime> all = services.getNextStopTimes(101).blockingGet();
        assertTrue(lineIds(all).containsAll(List.of(1, 2)));
        for (StopTime time : all) {
            assertEquals(101, time.getStopId());
            // An ETA time must carry a vehicle position, and a latitude of exactly 0 counts as
            // missing.
            if (time.isETA()) assertTrue(time.getVehicleLatitude() != 0);
        }

        List<StopTime> lineOneGoing = services.getNextStopTimes(101, "1", true, true).blockingGet();
        assertEquals(List.of(1), lineIds(lineOneGoing));
        for (StopTime time : lineOneGoing) assertTrue(time.isGoing());

        // Stop 105 is reached from 101 by line 1 outbound and by line 2; zone 4 by neither.
        assertEquals(List.of(1, 2), sorted(lineIds(services.getNextStopTimes(101, 105, false).blockingGet())));
        // Adding line "2" to the stop-to-stop query narrows the answer to that line.
        assertEquals(List.of(2), lineIds(services.getNextStopTimes(101, 105, "2", false).blockingGet()));
        // Only a non-empty answer is required for this call.
        assertTrue(services.getNextStopTimes(101, 3, true).blockingGet().size() > 0);
    }

    /**
     * Sorts the given list in place and returns that same list, so the caller's list is reordered
     * too.
     */
    private static List<Integer> sorted(List<Integer> list) {
        list.sort(Integer::compare);
        return list;
    }

    @Test
    public void tripsBetweenZonesAreDirectOrWithOneChange() {
        // The -1 arguments and the null are passed unchanged in every trip call; only the boolean
        // varies between calls.
        List<Trip> direct = services.getTrips(2, 3, false, null, Calendar.getInstance(), -1, -1).blockingGet();
        assertTrue(direct.size() > 0);
        Trip trip = direct.get(0);
        // A direct trip has no change point and runs from stop 103 to stop 105 on company "1".
        assertFalse(trip.hasOverflow());
        assertEquals("1", trip.getFirstCompanyID());
        assertEquals(103, trip.getStopTimes().get(0).getStopId());
        assertEquals(105, trip.getStopTimes().get(trip.getStopTimes().size() - 1).getStopId());

        // From zone 2 to zone 4 there is nothing with the flag false, but with it true the first
        // trip has a change: getOverflowPosition indexes getStopHours at stop 102, and the second
        // leg belongs to company "12".
        assertTrue(services.getTrips(2, 4, false, null, Calendar.getInstance(), -1, -1).blockingGet().isEmpty());
        Trip change = services.getTrips(2, 4, true, null, Calendar.getInstance(), -1, -1).blockingGet().get(0);
        assertTrue(change.hasOverflow());
        assertEquals(102, change.getStopHours().get(change.getOverflowPosition()).getStopId());
        assertEquals("12", change.getSecondCompanyID());
    }

    @Test
    public void destinationsFromAnOriginComeWithTheirStops() {
        // As with trips, the false flag below widens the answer: zone 4 is absent here but must
        // appear there.
        List<OperatorZone> direct = services.getDestinationsByOrigin(2, -1, true, Calendar.getInstance()).blockingGet();
        List<Integer> zoneIds = new ArrayList<>();
        for (OperatorZone zone : direct) zoneIds.add(zone.getId());
        assertTrue(zoneIds.containsAll(List.of(1, 3)));
        assertFalse(zoneIds.contains(4));
        assertTrue(direct.get(0).getStopList().size() > 0);

        // The |= keeps the flag true once any zone 4 turns up in the list.
        boolean reachesPoente = false;
        for (OperatorZone zone : services.getDestinationsByOrigin(2, -1, false, Calendar.getInstance()).blockingGet())
            reachesPoente |= zone.getId() == 4;
        assertTrue(reachesPoente);
    }

    @Test
    public void pricesPerLineOrPerOriginDestinationCombination() {
        // Line-based tariff: the first price of the first line is 150 and there are no
        // combinations; origin 2 instead of 1 yields four combinations.
        Tariff plain = services.getPricesXML(1, 3, 1).blockingGet();
        assertFalse(plain.hasCombinations());
        assertEquals(150, plain.getLinePriceSparseArray().get(0).getPriceList().get(0).getAmount());

        Tariff combinations = services.getPricesXML(2, 3, 1).blockingGet();
        assertTrue(combinations.hasCombinations());
        assertEquals(4, combinations.getCombinationList().size());

        // The legs are read with get(0) and get(1), so the two leg prices must sit under keys 0
        // and 1.
        Tariff twoLegs = services.getPrices(2, 103, 4, 110, 1, 3, 1, 102).blockingGet();
        assertEquals(2, twoLegs.getLinePriceSparseArray().size());
        assertEquals("12", twoLegs.getLinePriceSparseArray().get(1).getLineRef());
    }

    @Test
    public void operatorVersionsNotificationsAndTokenRegistration() {
        // The operator's name is read back from Data after this call.
        VersionsUpdate versions = services.getVersions(12).blockingGet();
        assertEquals(3, versions.getServerStopsVersion());
        assertEquals("Transportes do Vale Claro", Data.getInstance().getOperatorByID(12).getOperatorName());

        NotificationServices notifications = new NotificationServices();
        List<BNotification> list = notifications.getNotifications(7, 3).blockingGet();
        assertEquals(3, list.size());
        // The registration is checked through the last entry StandIn recorded, so any earlier
        // registrations do not matter.
        notifications.registerNotificationsService("token-1", 3, 7, 114).blockingGet();
        assertEquals("token-1", StandIn.start().registrations().get(StandIn.start().registrations().size() - 1));
    }
}
