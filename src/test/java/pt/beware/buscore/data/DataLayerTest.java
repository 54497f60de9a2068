/*
 * Checks the data layer without the server: Data.init(cic) points Data.getInstance() at that CIC's
 * store, VersionsManager keeps the CIC list and SPManager the chosen CIC. The helpers build CICs
 * and stops with fixed ids, and centre() makes North the saved, current and initialised CIC with
 * zone 10 "Centro" for the two tests that need stored stops.
 */
package pt.beware.buscore.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pt.beware.buscore.domain.CIC;
import pt.beware.buscore.domain.Favorite;
import pt.beware.buscore.domain.Line;
import pt.beware.buscore.domain.OperatorZone;
import pt.beware.buscore.domain.Stop;

/**
 * The rules of the data layer that the start-up and the favourites rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * The second argument is always 12, and the descriptions are "PT " and "EN " plus the name;
     * the versions test reads the PT one back through getDescription.
     */
    private static CIC cic(int id, String name) {
        return new CIC(id, 12, name, "C" + id, null, "PT " + name, "EN " + name);
    }

    private static Stop stop(int id, OperatorZone zone, String name) {
        Stop stop = new Stop(id, zone.getId(), name, 40.0, -8.0, "S" + id, null, zone, null, null, null);
        stop.configureDisplayNameWithoutSaving();
        return stop;
    }

    /**
     * The chosen CIC North, whose network has the zone Centro.
     */
    private static OperatorZone centre() {
        CIC north = cic(1, "North");
        VersionsManager.saveCICs(Collections.singletonList(north));
        SPManager.saveCurrentCIC(north);
        // The zone is saved only after Data.init(north), so it goes into North's store, as the
        // first test shows.
        Data.init(north);
        OperatorZone zone = new OperatorZone(10, "Centro");
        Data.getInstance().saveBulkOperatorZones(Collections.singletonList(zone));
        return zone;
    }

    @Test
    public void eachCicKeepsItsNetworkInItsOwnDatabase() {
        CIC north = cic(1, "North"), south = cic(2, "South");
        VersionsManager.saveCICs(Arrays.asList(north, south));
        SPManager.saveCurrentCIC(north);

        Data.init(north);
        Data.getInstance().saveBulkOperatorZones(Collections.singletonList(new OperatorZone(10, "Centro")));
        Data.init(south);
        // A zone saved while North was initialised is not found once South is: South's store has 0
        // zones.
        assertEquals(0, Data.getInstance().getAllOperatorZones().size());

        Data.init(north);
        assertEquals("Centro", Data.getInstance().getOperatorZoneByID(10).getName());
        // With North current, the remaining CICs are the saved ones other than it: here only
        // South, id 2.
        List<CIC> others = Data.getInstance().getRemainingCICsForFavorites();
        assertEquals(1, others.size());
        assertEquals(2, others.get(0).getId());
    }

    @Test
    public void theLinesOfAnOperatorAreItsOwn() {
        Data.init(cic(1, "North"));
        Data.getInstance().createLine(new Line(12, "1", 1, "Norte - Sul", 0, "Sul - Norte"));
        Data.getInstance().createLine(new Line(13, "2", 2, "Poente", 0, "Poente"));

        // The first constructor argument is the operator and the third the line id: asking for
        // operator 13 gives the one line whose id is 2.
        List<Line> lines = Data.getInstance().getLinesOfOperatorID(13);
        assertEquals(1, lines.size());
        assertEquals(2, lines.get(0).getId());
    }

    @Test
    public void cicListIsKeptWithItsVersionsAndTheChosenCicByItsId() {
        CIC north = cic(1, "North");
        north.setServerStopsVersion(3);
        north.setServerSchedulesVersion(2);
        VersionsManager.saveCICs(Arrays.asList(north, cic(2, "South")));
        // No current CIC exists until one is saved, even with the CIC list stored.
        assertNull(SPManager.getCurrentCIC());

        CIC updated = CIC.setUpdated(north);
        // CIC.setUpdated is what turns the server versions 3 and 2 into the stops and schedules
        // versions read back below.
        SPManager.saveCurrentCIC(updated);

        CIC current = SPManager.getCurrentCIC();
        assertEquals("North", current.getName());
        assertEquals(3, current.getStopsVersion());
        assertEquals(2, current.getSchedulesVersion());
        assertEquals("PT North", current.getDescription());
        // South, saved without setUpdated, keeps a stops version of 0.
        assertEquals(0, VersionsManager.getCIC(2).getStopsVersion());
    }

    @Test
    public void favouritesAreKeptPerCicWithoutDuplicatesAndDroppedWhenTheirStopsGo() throws Exception {
        OperatorZone zone = centre();
        Stop market = stop(100, zone, "Mercado"), station = stop(101, zone, "Estação");
        Data.getInstance().saveBulkStops(Arrays.asList(market, station));

        Data.getInstance().createFavorite(10, 10, 100, 101, null);
        // The same favourite created twice is stored once, as the size of 1 below shows.
        Data.getInstance().createFavorite(10, 10, 100, 101, null);

        // Read first in a new process, before any other preference
        Field prefs = SPManager.class.getDeclaredField("APP_PREFS");
        prefs.setAccessible(true);
        // With APP_PREFS set to null, the favourite reads below are the first to load the
        // preferences again, and they must still find CIC 1 as current.
        prefs.set(null, null);
        List<Favorite> favorites = Data.getInstance().getAllFavorites();
        assertEquals(1, favorites.size());
        assertEquals(1, favorites.get(0).getCicID());
        assertEquals("Mercado", favorites.get(0).getOriginDescr());
        assertTrue(Data.getInstance().isFavorite(10, 10, 100, 101, null, 1));
        // The last argument is the CIC id: the favourite counts under CIC 1 only, not under CIC 2.
        assertFalse(Data.getInstance().isFavorite(10, 10, 100, 101, null, 2));

        Data.getInstance().deleteStop(station);
        // With destination stop 101 deleted, checkAndDeleteFavorites(1) returns the one favourite
        // that used it and removes it.
        assertEquals(1, Data.getInstance().checkAndDeleteFavorites(1).size());
        assertTrue(Data.getInstance().getAllFavorites().isEmpty());
    }

    @Test
    public void aCopyOfAStopUpdatesItsRowKeepingItsZoneAndLines() {
        OperatorZone zone = centre();
        Stop market = stop(100, zone, "Mercado");
        // Given as "12" and "2", the list is read back below as "2, 12".
        market.setUniqueLineCompanyIdList(Arrays.asList("12", "2"));
        market.updateUniqueLineCompanyIdListString();
        Data.getInstance().saveBulkStops(Collections.singletonList(market));

        Stop copy = new Stop(Data.getInstance().getStop(100));
        copy.setObservation("Abrigo");
        // update on a copy made from the stored stop writes to row 100, keeping the zone and the
        // line string the copy did not change.
        copy.update();

        Stop saved = Data.getInstance().getStop(100);
        assertEquals("Abrigo", saved.getObservation());
        assertEquals(zone, saved.getZone());
        assertEquals("2, 12", saved.getUniqueLineCompanyIdListString());
    }
}
