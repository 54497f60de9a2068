/*
 * Drives NetworkManager's start-up against StandIn: startServices reports either the CIC list to
 * choose from, networkComplete or fatalError, and selectedCIC downloads the chosen CIC. Recorder
 * keeps the callbacks in order so each test asserts the exact sequence, and a BusServices subclass
 * counts getNetwork calls to tell a download from a start on stored data. Rx runs on the calling
 * thread, so all callbacks have arrived when a call returns.
 */
package pt.beware.buscore.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import pt.beware.buscore.StandIn;
import pt.beware.buscore.domain.CIC;
import pt.beware.buscore.services.BusServices;

/**
 * The start-up download through NetworkManager and BusServices, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    /**
     * Keeps the name of each callback in order; showCICList also keeps the list so a test can
     * choose from it.
     */
    static class Recorder implements NetworkInterface {
        final List<String> calls = new ArrayList<>();
        List<CIC> cics;

        public void willUpdate() { calls.add("willUpdate"); }
        public void networkComplete() { calls.add("networkComplete"); }
        public void fatalError() { calls.add("fatalError"); }
        public void showCICList(List<CIC> cics) { calls.add("showCICList"); this.cics = cics; }
        public void noNetworkData() { calls.add("noNetworkData"); }
    }

    private int networkDownloads;
    private NetworkManager manager;

    @Before
    public void setUp() {
        StandIn.start();
        Data.init();
        // Counts each network download, then delegates, so the download still takes place.
        manager = new NetworkManager(new BusServices(RuntimeEnvironment.getApplication()) {
            @Override
            public Completable getNetwork(int id) {
                networkDownloads++;
                return super.getNetwork(id);
            }
        });
    }

    /**
     * The start's list supplies the first CIC; the returned Recorder holds only the callbacks of
     * the choice.
     */
    private Recorder chooseFirstCic() {
        Recorder start = new Recorder();
        manager.startServices(start);
        Recorder choice = new Recorder();
        manager.selectedCIC(start.cics.get(0), choice);
        return choice;
    }

    @Test
    public void firstStartOffersTheServersCics() {
        Recorder recorder = new Recorder();
        manager.startServices(recorder);

        // A first start gives only the list: no willUpdate or networkComplete before a CIC is
        // chosen.
        assertEquals(List.of("showCICList"), recorder.calls);
        assertEquals("Vale Claro", recorder.cics.get(0).getName());
        assertEquals("Costa Serena", recorder.cics.get(1).getName());
        assertEquals(3, recorder.cics.get(0).getServerStopsVersion());
        // The server offers stops version 3 while the local version is still 0, as nothing is
        // downloaded yet.
        assertEquals(0, recorder.cics.get(0).getStopsVersion());
    }

    @Test
    public void choosingACicDownloadsItsNetworkContactsAndInformation() {
        assertEquals(List.of("networkComplete"), chooseFirstCic().calls);

        CIC current = SPManager.getCurrentCIC();
        assertEquals(1, current.getId());
        assertEquals(3, current.getStopsVersion());
        Data data = Data.getInstance();
        assertEquals(10, data.getAllStops().size());
        assertEquals(4, data.getAllOperatorZones().size());
        assertEquals(3, data.getAllLines().size());
        // Stop 101 comes back with its zone resolved to the zone named Centro.
        assertEquals("Centro", data.getStop(101).getZone().getName());
        assertEquals(2, data.getAllContacts().size());
        assertEquals(2, data.getInfoCategories().size());
        assertEquals(2, data.getAllDistritos().size());
    }

    @Test
    public void anUnchangedCicStartsWithoutDownloadingAgain() {
        chooseFirstCic();
        assertEquals(1, networkDownloads);

        Recorder restart = new Recorder();
        manager.startServices(restart);

        assertEquals(List.of("networkComplete"), restart.calls);
        // Still 1: a restart with unchanged versions completes without downloading the network
        // again.
        assertEquals(1, networkDownloads);
    }

    @Test
    public void withTheServerDownOnlyAStartWithStoredDataCompletes() {
        try {
            StandIn.stop();
            Recorder noData = new Recorder();
            manager.startServices(noData);
            // With the server down and nothing stored, the start ends in fatalError.
            assertEquals(List.of("fatalError"), noData.calls);

            StandIn.start();
            chooseFirstCic();
            StandIn.stop();
            Recorder stored = new Recorder();
            manager.startServices(stored);
            // With the server down but a network stored, the start completes on stored data.
            assertEquals(List.of("networkComplete"), stored.calls);
            assertTrue(Data.getInstance().getAllStops().size() > 0);

            // Another CIC, never downloaded, is not taken on the stops of the current one
            Recorder other = new Recorder();
            manager.selectedCIC(VersionsManager.getCIC(2), other);
            // CIC 2 was never downloaded, so choosing it offline fails, and the current CIC and
            // its 10 stops stay as they were.
            assertEquals(List.of("fatalError"), other.calls);
            assertEquals(1, SPManager.getCurrentCIC().getId());
            assertEquals(10, Data.getInstance().getAllStops().size());
        } finally {
            // StandIn keeps its server in a static field, so it is started again for later tests
            // in this JVM even when an assert fails.
            StandIn.start();
        }
    }
}
