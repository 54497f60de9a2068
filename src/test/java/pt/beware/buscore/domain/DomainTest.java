/*
 * Checks domain objects on their own: equality by id inside a HashSet, a Stop written to a Parcel
 * and read back, copying a Line with its stop lines, and the id file read when it is malformed.
 */
package pt.beware.buscore.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import pt.beware.buscore.profiles.Config;

/**
 * The rules of the domain objects that the screens and the data layer rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DomainTest {

    @Test
    public void stopsStopTimesAndZonesEqualByIdAreOneInAHashSet() {
        Stop stop = new Stop(), sameStop = new Stop();
        stop.setId(100);
        sameStop.setId(100);
        StopTime time = new StopTime(), sameTime = new StopTime();
        time.setId(7);
        sameTime.setId(7);

        // Objects with only the same id set count once, so equals and hashCode agree on that id.
        assertEquals(1, new HashSet<>(Arrays.asList(stop, sameStop)).size());
        assertEquals(1, new HashSet<>(Arrays.asList(time, sameTime)).size());
        assertEquals(1, new HashSet<>(Arrays.asList(new OperatorZone(10, "Centro"), new OperatorZone(10, "Centro"))).size());
    }

    @Test
    public void aStopThroughAParcelKeepsItsDisplayName() {
        Stop stop = new Stop(100, 10, "Mercado", 40.0, -8.0, "S100", null, new OperatorZone(10, "Centro"), null, null, null);
        stop.setDisplayName("Mercado Municipal");
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(stop, 0);
        // Rewinds the parcel; without it the read would start after the written data.
        parcel.setDataPosition(0);

        Stop read = parcel.readParcelable(Stop.class.getClassLoader());
        assertEquals("Mercado Municipal", read.getDisplayName());
        assertEquals("Centro", read.getZone().getName());
    }

    @Test
    public void aCopiedLineHoldsEachStopLineOnceAndAMissingDirectionHasNoStops() {
        Line line = new Line(1, "99", 99, "Norte - Sul", 0, "Sul - Norte");
        Stop stop = new Stop();
        stop.setId(100);
        // Two stop lines, ordered 1 and 2, on the same stop and line, both made with false.
        line.setStopLineCollection(Arrays.asList(new StopLine(1, stop, line, false, 1), new StopLine(2, stop, line, false, 2)));

        assertEquals(2, new Line(line).getStopLineCollection().size());
        // With both stop lines made with false, getStops(true) must give an empty list.
        assertTrue(line.getStops(true).isEmpty());
    }

    @Test
    public void aMalformedIdFileGivesANewIdThatIsKept() throws IOException {
        // The id file lives in the app's private "utils" directory, named by the current profile.
        File file = new File(RuntimeEnvironment.getApplication().getDir("utils", Context.MODE_PRIVATE), Config.getProfile().getIDFilename());
        try (FileWriter writer = new FileWriter(file)) {
            // Truncated JSON: the id string and the object are never closed.
            writer.write("{\"id\":\"4f0c");
        }

        String id = UniqueID.getUniqueID().getId();
        assertNotNull(id);
        // A second call returns the same id, so the new id was kept rather than made again.
        assertEquals(id, UniqueID.getUniqueID().getId());
    }
}
