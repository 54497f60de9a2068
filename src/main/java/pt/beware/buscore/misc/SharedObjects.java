package pt.beware.buscore.misc;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pt.beware.buscore.data.Data;
import pt.beware.buscore.domain.Distrito;
import pt.beware.buscore.domain.InfoCategoryContent;
import pt.beware.buscore.domain.Line;
import pt.beware.buscore.domain.OperatorZone;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.domain.StopLine;

/**
 * The network of the current CIC kept in memory (lines, stops, zones, stop-lines and distritos),
 * with the lookups the screens make on it, plus the objects handed from one screen to another.
 */
public class SharedObjects {
    private static SharedObjects instance;

    private List<Line> allLines = new ArrayList<>();
    private List<Stop> allStops = new ArrayList<>();
    private List<OperatorZone> allZones = new ArrayList<>();
    private List<Distrito> allDistritos = new ArrayList<>();
    private final Map<Integer, Line> allLinesMap = new HashMap<>();
    private final Map<Integer, Stop> allStopsMap = new HashMap<>();
    private final Map<Integer, OperatorZone> allZonesMap = new HashMap<>();
    /**
     * Keyed "lineId|isReturn", as Line.getStopLines asks; each list in path order.
     */
    private final Map<String, List<StopLine>> stopLinesByLineMap = new HashMap<>();
    private final Map<Integer, List<StopLine>> stopLinesByStopMap = new HashMap<>();

    private List<OperatorZone> filterObjects;
    private InfoCategoryContent infoCategoryContent;

    public static SharedObjects getInstance() {
        if (instance == null) {
            instance = new SharedObjects();
        }
        return instance;
    }

    /**
     * Reloads everything from the current Data instance; the caller may be any screen, or none.
     */
    public void loadAllObjects(Context context) {
        Data data = Data.getInstance();
        allLines = orEmpty(data.getAllLines());
        allStops = orEmpty(data.getAllStops());
        allZones = orEmpty(data.getAllOperatorZones());
        allDistritos = orEmpty(data.getAllDistritos());
        Collections.sort(allStops, Stop.getComparator());

        allLinesMap.clear();
        for (Line line : allLines) allLinesMap.put(line.getId(), line);
        allStopsMap.clear();
        for (Stop stop : allStops) allStopsMap.put(stop.getId(), stop);
        allZonesMap.clear();
        for (OperatorZone zone : allZones) allZonesMap.put(zone.getId(), zone);

        stopLinesByLineMap.clear();
        stopLinesByStopMap.clear();
        List<StopLine> stopLines = orEmpty(data.getAllStopLines());
        Collections.sort(stopLines, (s1, s2) -> s1.getOrderPath() - s2.getOrderPath());
        for (StopLine stopLine : stopLines) {
            String key = stopLine.getLine().getId() + "|" + stopLine.isReturn();
            if (!stopLinesByLineMap.containsKey(key)) stopLinesByLineMap.put(key, new ArrayList<>());
            stopLinesByLineMap.get(key).add(stopLine);
            int stopId = stopLine.getStop().getId();
            if (!stopLinesByStopMap.containsKey(stopId)) stopLinesByStopMap.put(stopId, new ArrayList<>());
            stopLinesByStopMap.get(stopId).add(stopLine);
        }
    }

    private static <T> List<T> orEmpty(List<T> list) {
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public List<Line> getAllLines() {
        return allLines;
    }

    public List<Stop> getAllStops() {
        return allStops;
    }

    /**
     * Sorted by name.
     */
    public List<OperatorZone> getAllZones() {
        return allZones;
    }

    public List<Distrito> getAllDistritos() {
        return allDistritos;
    }

    public Map<Integer, Line> getAllLinesMap() {
        return allLinesMap;
    }

    public Map<Integer, Stop> getAllStopsMap() {
        return allStopsMap;
    }

    public Map<Integer, OperatorZone> getAllZonesMap() {
        return allZonesMap;
    }

    public Map<String, List<StopLine>> getStopLinesByLineMap() {
        return stopLinesByLineMap;
    }

    public Map<Integer, List<StopLine>> getStopLinesByStopMap() {
        return stopLinesByStopMap;
    }

    /**
     * The count stops nearest to the location, nearest first, each with its distance set.
     */
    public List<Stop> getNearestStops(int count, Location location) {
        ArrayList<Stop> stops = sortedByDistance(allStops, location);
        return new ArrayList<>(stops.subList(0, Math.min(count, stops.size())));
    }

    /**
     * The stops within meters of the location, nearest first.
     */
    public List<Stop> getNearestStopsByDistance(int meters, Location location) {
        return withinDistance(allStops, meters, location);
    }

    /**
     * The stops of the line, in either direction, within meters of the location, nearest first.
     */
    public List<Stop> getNearestStopsFromLineByDistance(int meters, Location location, int lineId) {
        Set<Stop> lineStops = new LinkedHashSet<>();
        for (String direction : new String[]{"|false", "|true"}) {
            List<StopLine> stopLines = stopLinesByLineMap.get(lineId + direction);
            if (stopLines == null) continue;
            for (StopLine stopLine : stopLines) {
                Stop stop = allStopsMap.get(stopLine.getStop().getId());
                if (stop != null) lineStops.add(stop);
            }
        }
        return withinDistance(new ArrayList<>(lineStops), meters, location);
    }

    private static ArrayList<Stop> withinDistance(List<Stop> stops, int meters, Location location) {
        ArrayList<Stop> near = new ArrayList<>();
        for (Stop stop : sortedByDistance(stops, location)) {
            if (stop.getDistance() <= meters) near.add(stop);
        }
        return near;
    }

    private static ArrayList<Stop> sortedByDistance(List<Stop> stops, Location location) {
        ArrayList<Stop> sorted = new ArrayList<>(stops);
        for (Stop stop : sorted) stop.computeDistanceToLocation(location);
        Collections.sort(sorted, (s1, s2) -> Double.compare(s1.getDistance(), s2.getDistance()));
        return sorted;
    }

    /**
     * Zones that match the distrito, concelho and freguesia filter last applied.
     */
    public List<OperatorZone> getFilterObjects() {
        return filterObjects;
    }

    public void setFilterObjects(List<OperatorZone> filterObjects) {
        this.filterObjects = filterObjects;
    }

    /**
     * The information page chosen in the list, for the page screen to show.
     */
    public InfoCategoryContent getInfoCategoryContent() {
        return infoCategoryContent;
    }

    public void setInfoCategoryContent(InfoCategoryContent infoCategoryContent) {
        this.infoCategoryContent = infoCategoryContent;
    }
}
