// Stand-in for the operator's API server, serving the invented bus network of network.xml: every
// answer is computed from that data and the clock. JDK only; run from the repository root with
// `java stubs/server/BusServer.java [port] [data file]` (port 8089, stubs/server/network.xml).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class BusServer {

    record Cic(int id, int operator, Element element, Map<String, Integer> versions) {}

    /** A distrito, concelho or freguesia; parent is the id of the level above (0 for a distrito). */
    record Place(int id, String name, int parent, int cic) {}

    record Zone(int id, String name, int cic) {}

    record Stop(int id, String code, String name, int zone, int freguesia, int concelho, int distrito,
                double lat, double lon, String observation, int cic) {}

    record Price(String name, int amount) {}

    record Combination(int from, int to, List<Price> prices) {}

    /** Prices between two zones (either way) on some lines: plain, or per origin-destination stop pair. */
    record Tariff(int zoneA, int zoneB, Set<Integer> lines, List<Price> prices, List<Combination> combinations) {}

    static class Line {
        int id, operator, cic;
        String code, name, returnName, version;
        boolean circular;
        final List<Route> routes = new ArrayList<>();
    }

    /** One direction of a line: its stops, each one's minutes after the first, and when its runs leave. */
    record Route(Line line, boolean isReturn, int[] stops, int[] offsets, int first, int last, int every) {
        int runs() {
            return (last - first) / every + 1;
        }

        String name() {
            return isReturn && line.returnName != null ? line.returnName : line.name;
        }

        /** One StopLine per stop and direction: line id, 500 for the return, order in the route. */
        int stopLineId(int pos) {
            return line.id * 1000 + (isReturn ? 500 : 0) + pos + 1;
        }

        LocalDateTime time(LocalDate day, int run, int pos) {
            return day.atStartOfDay().plusMinutes(first + (long) run * every + offsets[pos]);
        }
    }

    /** A stretch of one run, from stop position `from` to position `to`, on a service day. */
    record Leg(Route route, LocalDate day, int run, int from, int to) {
        LocalDateTime start() {
            return route.time(day, run, from);
        }

        LocalDateTime end() {
            return route.time(day, run, to);
        }

        String key() {
            return route.line.id + "/" + route.isReturn + "/" + day + "/" + run;
        }
    }

    private final Element data;
    private final Map<Integer, Cic> cics = new LinkedHashMap<>();
    private final Map<Integer, Place> distritos = new LinkedHashMap<>();
    private final Map<Integer, Place> concelhos = new LinkedHashMap<>();
    private final Map<Integer, Place> freguesias = new LinkedHashMap<>();
    private final Map<Integer, Zone> zones = new LinkedHashMap<>();
    private final Map<Integer, Stop> stops = new LinkedHashMap<>();
    private final Map<Integer, Line> lines = new LinkedHashMap<>();
    private final List<Tariff> tariffs = new ArrayList<>();
    private final List<String> registrations = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        java.nio.file.Path dataFile = java.nio.file.Path.of(args.length > 1 ? args[1] : "stubs/server/network.xml");
        start(port, dataFile);
        System.out.println("Server stand-in on http://localhost:" + port + "/ serving " + dataFile);
    }

    /**
     * Loads the data file and serves it on the port until stop() is called.
     */
    public static BusServer start(int port, java.nio.file.Path dataFile) {
        try {
            BusServer busServer = new BusServer(dataFile);
            busServer.server = HttpServer.create(new InetSocketAddress(port), 0);
            busServer.server.createContext("/", busServer::handle);
            busServer.server.start();
            return busServer;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot start the server stand-in on port " + port, e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The push tokens the register endpoint received, most recent last.
     */
    public List<String> registrations() {
        return new ArrayList<>(registrations);
    }

    // ---- Data file

    private BusServer(java.nio.file.Path dataFile) throws Exception {
        data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile.toFile()).getDocumentElement();
        for (Element operator : children(data, "operator")) {
            for (Element c : children(operator, "cic")) {
                int cic = intAttr(c, "id");
                Map<String, Integer> versions = new LinkedHashMap<>();
                for (String version : c.getAttribute("versions").split(" ")) {
                    versions.put(version.split(":")[0], Integer.parseInt(version.split(":")[1]));
                }
                cics.put(cic, new Cic(cic, intAttr(operator, "id"), c, versions));
                for (Element d : children(c, "distrito")) {
                    distritos.put(intAttr(d, "id"), new Place(intAttr(d, "id"), d.getAttribute("name"), 0, cic));
                    for (Element co : children(d, "concelho")) {
                        concelhos.put(intAttr(co, "id"), new Place(intAttr(co, "id"), co.getAttribute("name"), intAttr(d, "id"), cic));
                        for (Element f : children(co, "freguesia")) {
                            freguesias.put(intAttr(f, "id"), new Place(intAttr(f, "id"), f.getAttribute("name"), intAttr(co, "id"), cic));
                        }
                    }
                }
                for (Element z : children(c, "zone")) zones.put(intAttr(z, "id"), new Zone(intAttr(z, "id"), z.getAttribute("name"), cic));
                for (Element s : children(c, "stop")) {
                    Place freguesia = freguesias.get(intAttr(s, "freguesia"));
                    Place concelho = concelhos.get(freguesia.parent());
                    stops.put(intAttr(s, "id"), new Stop(intAttr(s, "id"), s.getAttribute("code"), s.getAttribute("name"), intAttr(s, "zone"),
                            freguesia.id(), concelho.id(), concelho.parent(), Double.parseDouble(s.getAttribute("lat")),
                            Double.parseDouble(s.getAttribute("lon")), attr(s, "observation"), cic));
                }
                for (Element l : children(c, "line")) {
                    Line line = new Line();
                    line.id = intAttr(l, "id");
                    line.operator = intAttr(operator, "id");
                    line.cic = cic;
                    line.code = l.getAttribute("code");
                    line.name = l.getAttribute("name");
                    line.returnName = attr(l, "return");
                    line.version = l.getAttribute("version");
                    line.circular = Boolean.parseBoolean(l.getAttribute("circular"));
                    for (Element r : children(l, null)) {
                        String[] entries = r.getAttribute("stops").split(" ");
                        int[] routeStops = new int[entries.length], offsets = new int[entries.length];
                        for (int i = 0; i < entries.length; i++) {
                            routeStops[i] = Integer.parseInt(entries[i].split(":")[0]);
                            offsets[i] = Integer.parseInt(entries[i].split(":")[1]);
                        }
                        line.routes.add(new Route(line, r.getTagName().equals("back"), routeStops, offsets,
                                minutes(r.getAttribute("first")), minutes(r.getAttribute("last")), intAttr(r, "every")));
                    }
                    lines.put(line.id, line);
                }
                for (Element t : children(c, "tariff")) {
                    String[] pair = t.getAttribute("zones").split(" ");
                    List<Combination> combinations = new ArrayList<>();
                    for (Element combination : children(t, "combination")) {
                        combinations.add(new Combination(intAttr(combination, "from"), intAttr(combination, "to"), prices(combination)));
                    }
                    tariffs.add(new Tariff(Integer.parseInt(pair[0]), Integer.parseInt(pair[1]),
                            Arrays.stream(t.getAttribute("lines").split(" ")).map(Integer::valueOf).collect(Collectors.toSet()),
                            prices(t), combinations));
                }
            }
        }
    }

    private static List<Price> prices(Element parent) {
        List<Price> prices = new ArrayList<>();
        for (Element p : children(parent, "price")) prices.add(new Price(p.getAttribute("name"), intAttr(p, "amount")));
        return prices;
    }

    /** "05:10" or "24:40" (after midnight) as minutes after the start of the day. */
    private static int minutes(String hour) {
        return Integer.parseInt(hour.split(":")[0]) * 60 + Integer.parseInt(hour.split(":")[1]);
    }

    /** Child elements with the tag name, or all of them when name is null. */
    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e && (name == null || e.getTagName().equals(name))) list.add(e);
        }
        return list;
    }

    private static int intAttr(Element e, String name) {
        return Integer.parseInt(e.getAttribute(name));
    }

    private static String attr(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    // ---- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> q = params(exchange.getRequestURI().getRawQuery());
        if (exchange.getRequestMethod().equals("POST")) {
            q.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        int status = 200;
        String type = "application/json; charset=UTF-8";
        byte[] body;
        try {
            Object answer = switch (path) {
                case "cics" -> cics(intParam(q, "operatorId"));
                case "versions" -> versions(intParam(q, "operatorId"));
                case "network" -> network(intParam(q, "id"));
                case "contacts" -> contacts(intParam(q, "id"));
                case "information" -> information(intParam(q, "id"));
                case "nextstoptimes" -> nextStopTimes(q);
                case "trips" -> trips(q);
                case "destinations" -> destinations(q);
                case "pricesxml" -> pricesXml(q);
                case "prices" -> prices(q);
                case "notifications" -> notifications(q);
                case "notifications/register" -> register(q);
                default -> throw new NoSuchElementException("no endpoint " + path);
            };
            if (answer instanceof Document doc) {
                type = "application/xml; charset=UTF-8";
                body = xml(doc);
            } else {
                body = json(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (NoSuchElementException e) {
            status = 404;
            body = json(map("error", e.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            body = json(map("error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        System.out.println(LocalTime.now().withNano(0) + " " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) return params;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            params.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    /** An integer parameter, -1 when absent. */
    private static int intParam(Map<String, String> q, String name) {
        String value = q.get(name);
        return value == null || value.isEmpty() ? -1 : Integer.parseInt(value);
    }

    // ---- Network, versions, contacts, information

    /** The CIC with the id, or else every CIC of the operator with the id. */
    private List<Cic> scope(int id) {
        if (cics.containsKey(id)) return List.of(cics.get(id));
        return cics.values().stream().filter(c -> c.operator() == id).toList();
    }

    private Document cics(int operatorId) {
        Document doc = newDocument();
        Element list = add(add(doc, "response"), "CICs");
        for (Cic cic : cics.values()) {
            if (cic.operator() != operatorId) continue;
            Element e = cic.element();
            Element item = add(list, "CIC", "Id", cic.id(), "Code", e.getAttribute("code"), "Name", e.getAttribute("name"),
                    "Description", e.getAttribute("description"), "DescriptionEN", e.getAttribute("descriptionEN"),
                    "IdOperatorCastor", cic.operator());
            Element versions = add(item, "Versions");
            int n = 0;
            for (Map.Entry<String, Integer> v : cic.versions().entrySet()) {
                add(versions, "Version", "Id", cic.id() * 10 + ++n, "Entity", v.getKey(), "VersionNumber", v.getValue());
            }
        }
        return doc;
    }

    /** The operators, and the operator's versions: per entity the highest among its CICs. */
    private Document versions(int operatorId) {
        Document doc = newDocument();
        Element response = add(doc, "response");
        Element operators = add(response, "Operators");
        for (Element o : children(data, "operator")) add(operators, "Operator", "Id", o.getAttribute("id"), "Name", o.getAttribute("name"));
        Map<String, Integer> highest = new LinkedHashMap<>();
        for (Cic cic : cics.values()) {
            if (cic.operator() == operatorId) cic.versions().forEach((entity, number) -> highest.merge(entity, number, Math::max));
        }
        Element versions = add(response, "Versions");
        int n = 0;
        for (Map.Entry<String, Integer> v : highest.entrySet()) {
            Element version = add(versions, "Version", "Id", operatorId * 10 + ++n, "Entity", v.getKey(), "VersionNumber", v.getValue());
            add(version, "IdOperatorCastor").setTextContent(String.valueOf(operatorId));
        }
        return doc;
    }

    /** The network of a CIC, or of all the operator's CICs; for an unknown id, a response without a network. */
    private Document network(int id) {
        Document doc = newDocument();
        Element response = add(doc, "response");
        List<Cic> scope = scope(id);
        if (scope.isEmpty()) return doc;
        Set<Integer> ids = scope.stream().map(Cic::id).collect(Collectors.toSet());
        List<Place> inDistritos = distritos.values().stream().filter(p -> ids.contains(p.cic())).toList();
        List<Zone> inZones = zones.values().stream().filter(z -> ids.contains(z.cic())).toList();
        List<Stop> inStops = stops.values().stream().filter(s -> ids.contains(s.cic())).toList();
        List<Line> inLines = lines.values().stream().filter(l -> ids.contains(l.cic)).toList();
        List<Element> groups = new ArrayList<>();
        for (Cic cic : scope) groups.addAll(children(cic.element(), "contactGroup"));

        Element network = add(response, "Network", "CountiesNumber", inDistritos.size(), "ContactsNumber", groups.size(),
                "LinesNumber", inLines.size(), "StopsNumber", inStops.size(), "ZonesNumber", inZones.size());
        Element counties = add(network, "Counties");
        for (Place d : inDistritos) {
            Element county = addPlace(counties, "County", d, s -> s.distrito() == d.id());
            for (Place c : concelhos.values()) {
                if (c.parent() != d.id()) continue;
                Element district = addPlace(county, "Districts", c, s -> s.concelho() == c.id());
                for (Place f : freguesias.values()) {
                    if (f.parent() == c.id()) addPlace(district, "Parishes", f, s -> s.freguesia() == f.id());
                }
            }
        }
        Element zoneList = add(network, "Zones");
        for (Zone z : inZones) add(zoneList, "OperatorZone", "Id", z.id(), "Name", z.name());
        Element stopList = add(network, "Stops");
        for (Stop s : inStops) addStop(stopList, s);
        Element lineList = add(network, "Lines");
        for (Line l : inLines) {
            Element line = add(lineList, "LinePrice", "Id", l.id, "LineName", l.name, "IdOperator", l.operator,
                    "ReturnLineName", l.returnName, "CompanyId", l.code, "Version", l.version, "IsCircular", l.circular);
            Element stopLines = add(line, "StopLines");
            for (Route r : l.routes) {
                for (int pos = 0; pos < r.stops().length; pos++) {
                    add(stopLines, "StopLine", "Id", r.stopLineId(pos), "IdStop", r.stops()[pos],
                            "OrderPath_I", r.isReturn() ? 0 : pos + 1, "OrderPath_V", r.isReturn() ? pos + 1 : 0,
                            "ZoneId", stops.get(r.stops()[pos]).zone());
                }
            }
        }
        addContactGroups(add(network, "ContactGroups"), scope, false);
        return doc;
    }

    /** A distrito, concelho or freguesia placed at the centre of its stops. */
    private Element addPlace(Element parent, String tag, Place place, Predicate<Stop> inside) {
        List<Stop> in = stops.values().stream().filter(inside).toList();
        return add(parent, tag, "Id", place.id(), "Name", place.name(),
                "Latitude", in.stream().mapToDouble(Stop::lat).average().orElse(0),
                "Longitude", in.stream().mapToDouble(Stop::lon).average().orElse(0));
    }

    private static void addStop(Element parent, Stop s) {
        add(parent, "Stop", "Id", s.id(), "Name", s.name(), "CodName", s.code(), "IdZona", s.zone(), "IdCounty", s.distrito(),
                "IdDistrict", s.concelho(), "IdParish", s.freguesia(), "Observation", s.observation(),
                "CoordYY", s.lat(), "CoordXX", s.lon());
    }

    private static void addContactGroups(Element parent, List<Cic> scope, boolean withOperator) {
        for (Cic cic : scope) {
            for (Element g : children(cic.element(), "contactGroup")) {
                Element group = add(parent, "ContactGroup", "IdCIC", cic.id(), "IdOperatorCastor", withOperator ? cic.operator() : null,
                        "Name", g.getAttribute("name"), "Id", g.getAttribute("id"));
                for (Element c : children(g, "contact")) {
                    add(group, "Contacts", "Id", c.getAttribute("id"), "Type", c.getAttribute("type"),
                            "Description", c.getAttribute("value"), "Alias", c.getAttribute("alias"), "IdContactGroup", g.getAttribute("id"));
                }
            }
        }
    }

    private Document contacts(int id) {
        Document doc = newDocument();
        addContactGroups(add(add(doc, "response"), "ContactGroups"), scope(id), true);
        return doc;
    }

    private Document information(int id) {
        Document doc = newDocument();
        Element list = add(add(doc, "response"), "AppInfoCategories");
        for (Cic cic : scope(id)) {
            for (Element c : children(cic.element(), "category")) {
                Element category = add(list, "AppInfoCategory", "IdCic", cic.id(), "Id", c.getAttribute("id"),
                        "Name", c.getAttribute("name"), "IdOperatorCastor", cic.operator());
                Element contents = add(category, "CategoriesContents");
                for (Element p : children(c, "page")) {
                    add(contents, "CategoryContent", "Id", p.getAttribute("id"), "Language", p.getAttribute("lang"),
                            "Title", p.getAttribute("title"), "HTMLContent", p.getTextContent().trim());
                }
            }
        }
        return doc;
    }

    // ---- Timetable

    private List<Route> routes() {
        return lines.values().stream().flatMap(l -> l.routes.stream()).toList();
    }

    /** The stop, or else the stops of the zone. */
    private Set<Integer> stopSet(int stopId, int zoneId) {
        if (stopId != -1) return Set.of(stopId);
        return stops.values().stream().filter(s -> s.zone() == zoneId).map(Stop::id).collect(Collectors.toSet());
    }

    /**
     * The shortest stretch of the route from a stop of `from` to a later stop of `to`, as positions
     * {from, to}; null when the route does not go from one to the other.
     */
    private static int[] span(Route r, Set<Integer> from, Set<Integer> to) {
        int origin = -1;
        for (int pos = 0; pos < r.stops().length; pos++) {
            if (origin >= 0 && to.contains(r.stops()[pos])) return new int[] {origin, pos};
            if (from.contains(r.stops()[pos])) origin = pos;
        }
        return null;
    }

    private static String hour(LocalDateTime time) {
        return String.format("%02d:%02d", time.getHour(), time.getMinute());
    }

    private Element addStopTime(Element parent, Route r, int run, int pos, LocalDateTime time) {
        return add(parent, "Stoptimes", "Id", r.stopLineId(pos) * 1000 + run, "IdStopLine", r.stopLineId(pos), "IdLine", r.line().id,
                "IdStop", r.stops()[pos], "Hour", hour(time), "PlannedHour", hour(time), "PositionHour", pos + 1,
                "IsGoing", !r.isReturn(), "IsReturning", r.isReturn(), "StopDestination", r.stops()[r.stops().length - 1]);
    }

    /**
     * The next three departures of each line and direction at the stop after now (the last stop of
     * a run is no departure), optionally of one line, one direction, or towards a stop or zone.
     * Runs already on the road carry an estimate with the bus placed between the stops it is at.
     */
    private Document nextStopTimes(Map<String, String> q) {
        int stopId = intParam(q, "stopId");
        String lineCode = q.get("lineCode");
        String isGoing = q.get("isGoing");
        int destination = intParam(q, "destinationId");
        boolean destinationIsZone = Boolean.parseBoolean(q.get("destinationIsZone"));
        Set<Integer> towards = stopSet(destinationIsZone ? -1 : destination, destination);
        LocalDateTime now = LocalDateTime.now();
        List<Leg> departures = new ArrayList<>();
        for (Route r : routes()) {
            if (lineCode != null && !lineCode.equals(r.line().code)) continue;
            if (isGoing != null && Boolean.parseBoolean(isGoing) == r.isReturn()) continue;
            for (int pos = 0; pos < r.stops().length - 1; pos++) {
                if (r.stops()[pos] != stopId) continue;
                if (destination != -1 && span(r, Set.of(stopId), towards) == null) continue;
                List<Leg> next = new ArrayList<>();
                for (int day = -1; day <= 1; day++) {
                    for (int run = 0; run < r.runs(); run++) {
                        Leg leg = new Leg(r, now.toLocalDate().plusDays(day), run, 0, pos);
                        if (leg.end().isAfter(now)) next.add(leg);
                    }
                }
                next.sort(Comparator.comparing(Leg::end));
                departures.addAll(next.subList(0, Math.min(3, next.size())));
            }
        }
        departures.sort(Comparator.comparing(Leg::end));

        Document doc = newDocument();
        Element list = add(add(doc, "response"), "StopTimes");
        for (Leg d : departures) {
            Route r = d.route();
            Element stopTime = addStopTime(list, r, d.run(), d.to(), d.end());
            if (d.start().isAfter(now)) continue;
            int at = 0;
            while (!r.time(d.day(), d.run(), at + 1).isAfter(now)) at++;
            Stop a = stops.get(r.stops()[at]), b = stops.get(r.stops()[at + 1]);
            LocalDateTime left = r.time(d.day(), d.run(), at);
            double part = (double) Duration.between(left, now).getSeconds()
                    / Duration.between(left, r.time(d.day(), d.run(), at + 1)).getSeconds();
            String vehicle = r.line().code + "-" + (r.isReturn() ? "V" : "I") + (d.run() + 1);
            set(stopTime, "IsETA", true, "VehicleCode", vehicle, "VehicleName", "Autocarro " + vehicle,
                    "VehicleLatitude", a.lat() + (b.lat() - a.lat()) * part, "VehicleLongitude", a.lon() + (b.lon() - a.lon()) * part,
                    "VehicleStopCode", a.code());
        }
        return doc;
    }

    /**
     * Trips on the date from the origin stop (or zone) to the destination stop (or zone): each run
     * of a line that passes both, and with connections, a change at a stop shared by two lines for
     * the runs that do not reach the destination themselves (one trip per run of the second line,
     * the latest first run that makes it).
     */
    private Document trips(Map<String, String> q) {
        LocalDate day = q.containsKey("date") ? LocalDate.parse(q.get("date")) : LocalDate.now();
        Set<Integer> from = stopSet(intParam(q, "originStopId"), intParam(q, "originZoneId"));
        Set<Integer> to = stopSet(intParam(q, "destinationStopId"), intParam(q, "destinationZoneId"));
        String lineCode = q.get("lineCode");
        List<List<Leg>> trips = new ArrayList<>();
        for (Route r : routes()) {
            int[] span = span(r, from, to);
            if (span == null || lineCode != null && !lineCode.equals(r.line().code)) continue;
            for (int run = 0; run < r.runs(); run++) trips.add(List.of(new Leg(r, day, run, span[0], span[1])));
        }
        if (Boolean.parseBoolean(q.get("connections")) && lineCode == null) {
            Map<String, List<Leg>> byFirstRun = new LinkedHashMap<>();
            for (Route r1 : routes()) {
                if (span(r1, from, to) != null) continue;
                for (int change : r1.stops()) {
                    int[] first = span(r1, from, Set.of(change));
                    if (first == null || from.contains(change) || to.contains(change)) continue;
                    for (Route r2 : routes()) {
                        int[] second = span(r2, Set.of(change), to);
                        if (second == null || r2.line() == r1.line()) continue;
                        for (int run1 = 0; run1 < r1.runs(); run1++) {
                            Leg leg1 = new Leg(r1, day, run1, first[0], first[1]);
                            for (int run2 = 0; run2 < r2.runs(); run2++) {
                                Leg leg2 = new Leg(r2, day, run2, second[0], second[1]);
                                if (leg2.start().isBefore(leg1.end())) continue;
                                byFirstRun.merge(leg1.key(), List.of(leg1, leg2), (old, candidate) ->
                                        candidate.get(1).end().isBefore(old.get(1).end()) ? candidate : old);
                                break;
                            }
                        }
                    }
                }
            }
            Map<String, List<Leg>> bySecondRun = new LinkedHashMap<>();
            for (List<Leg> trip : byFirstRun.values()) {
                bySecondRun.merge(trip.get(1).key(), trip, (old, candidate) ->
                        candidate.get(0).start().isAfter(old.get(0).start()) ? candidate : old);
            }
            trips.addAll(bySecondRun.values());
        }
        trips.sort(Comparator.comparing(trip -> trip.get(0).start()));

        Document doc = newDocument();
        Element list = add(add(doc, "response"), "Trips");
        for (List<Leg> trip : trips) {
            Leg first = trip.get(0), last = trip.get(trip.size() - 1);
            Route r = first.route();
            long minutes = Duration.between(first.start(), last.end()).toMinutes();
            Element item = add(list, "Trip", "Name", trip.stream().map(leg -> leg.route().name()).collect(Collectors.joining(" + ")),
                    "StartTime", hour(first.start()), "EndTime", hour(last.end()),
                    "StartPlace", stops.get(r.stops()[first.from()]).name(), "EndPlace", stops.get(last.route().stops()[last.to()]).name(),
                    "Duration", String.format("%02d:%02d", minutes / 60, minutes % 60), "FirstLineId", r.line().id,
                    "FirstLineName", r.name(), "FirstLineCompanyId", r.line().code, "FirstLineOperatorId", r.line().operator,
                    "HasOverflow", trip.size() > 1);
            if (trip.size() == 1) {
                add(add(item, "SingleLine", "Id", r.line().id, "LineName", r.name(), "CompanyId", r.line().code,
                        "IdOperator", r.line().operator, "Depart", stops.get(r.stops()[0]).name(),
                        "Arrival", stops.get(r.stops()[r.stops().length - 1]).name(), "IsCircular", r.line().circular,
                        "Version", r.line().version), "StopLines");
                for (int pos = first.from(); pos <= first.to(); pos++) addStopTime(item, r, first.run(), pos, r.time(day, first.run(), pos));
            } else {
                Route r2 = last.route();
                set(item, "SecondLineId", r2.line().id, "SecondLineName", r2.name(), "SecondLineCompanyId", r2.line().code,
                        "SecondLineOperatorId", r2.line().operator, "OverflowPosition", first.to() - first.from() + 1);
                for (Leg leg : trip) {
                    for (int pos = leg.from(); pos <= leg.to(); pos++) {
                        add(item, "Stophours", "IdStop", leg.route().stops()[pos], "Stop", stops.get(leg.route().stops()[pos]).name(),
                                "Hour", hour(leg.route().time(day, leg.run(), pos)));
                    }
                }
            }
        }
        return doc;
    }

    /** Stops after any of the given stops on some route. */
    private Set<Integer> reachable(Set<Integer> from) {
        Set<Integer> reached = new HashSet<>();
        for (Route r : routes()) {
            boolean passed = false;
            for (int stop : r.stops()) {
                if (passed) reached.add(stop);
                if (from.contains(stop)) passed = true;
            }
        }
        return reached;
    }

    /**
     * Zones with the stops reachable from the origin stop (or zone); with direct=false also after
     * one change. The timetable is the same every day, so the date changes nothing.
     */
    private Document destinations(Map<String, String> q) {
        Set<Integer> from = stopSet(intParam(q, "stopId"), intParam(q, "zoneId"));
        Set<Integer> reached = reachable(from);
        if (!Boolean.parseBoolean(q.getOrDefault("direct", "true"))) {
            Set<Integer> changed = new HashSet<>();
            for (int stop : reached) changed.addAll(reachable(Set.of(stop)));
            reached.addAll(changed);
        }
        reached.removeAll(from);
        Document doc = newDocument();
        Element list = add(add(doc, "response"), "Zones");
        for (Zone z : zones.values()) {
            List<Stop> in = stops.values().stream().filter(s -> s.zone() == z.id() && reached.contains(s.id())).toList();
            if (in.isEmpty()) continue;
            Element stopList = add(add(list, "OperatorZone", "Id", z.id(), "Name", z.name()), "Stops");
            for (Stop s : in) addStop(stopList, s);
        }
        return doc;
    }

    // ---- Prices

    private Tariff tariff(int originZone, int destinationZone, int lineId) {
        for (Tariff t : tariffs) {
            boolean pair = t.zoneA() == originZone && t.zoneB() == destinationZone || t.zoneA() == destinationZone && t.zoneB() == originZone;
            if (pair && t.lines().contains(lineId)) return t;
        }
        throw new NoSuchElementException("no tariff from zone " + originZone + " to zone " + destinationZone + " on line " + lineId);
    }

    /** The tariff's combinations with origin and destination as asked (swapped when asked the other way). */
    private static List<Combination> combinations(Tariff t, int originZone) {
        return t.combinations().stream()
                .map(c -> t.zoneA() == originZone ? c : new Combination(c.to(), c.from(), c.prices())).toList();
    }

    private static String euros(int cents) {
        return String.format("%d,%02d €", cents / 100, cents % 100);
    }

    private Document pricesXml(Map<String, String> q) {
        int origin = intParam(q, "originZoneId"), destination = intParam(q, "destinationZoneId"), lineId = intParam(q, "lineId");
        Tariff t = tariff(origin, destination, lineId);
        Document doc = newDocument();
        Element tariff = add(add(add(doc, "response"), "XML"), "TariffList", "orig_ref", origin, "dest_ref", destination,
                "has_combinations", !t.combinations().isEmpty());
        if (t.combinations().isEmpty()) addPrices(add(tariff, "Line", "ref", lines.get(lineId).code), t.prices());
        for (Combination c : combinations(t, origin)) {
            Element combination = add(tariff, "Combinations");
            Element od = add(combination, "OriginDestination");
            add(od, "Origin", "id", c.from(), "name", stops.get(c.from()).name());
            add(od, "Destination", "id", c.to(), "name", stops.get(c.to()).name());
            addPrices(add(combination, "Line", "ref", lines.get(lineId).code), c.prices());
        }
        return doc;
    }

    private static void addPrices(Element line, List<Price> prices) {
        for (Price p : prices) add(line, "Price", "amount", p.amount(), "name", p.name(), "alt_amount", euros(p.amount()));
    }

    /**
     * JSON prices of a trip: a direct one from firstZoneIdOrigin to secondZoneIdOrigin on the first
     * line, or two legs split at the change zone (for a pair priced per stop pair, the combination
     * of the leg's stops).
     */
    private Map<String, Object> prices(Map<String, String> q) {
        int origin = intParam(q, "firstZoneIdOrigin"), destination = intParam(q, "secondZoneIdOrigin");
        int firstLine = intParam(q, "firstLineId"), secondLine = intParam(q, "secondLineId");
        Map<String, Object> answer = map("orig_ref", origin, "dest_ref", destination);
        if (secondLine == -1) {
            Tariff t = tariff(origin, destination, firstLine);
            answer.put("has_combinations", !t.combinations().isEmpty());
            if (t.combinations().isEmpty()) {
                answer.put("LinePrice", List.of(linePrice(firstLine, 0, t.prices())));
            } else {
                answer.put("Combinations", combinations(t, origin).stream().map(c -> map(
                        "OriginDestination", List.of(map("Origin", map("ref", String.valueOf(c.from()), "name", stops.get(c.from()).name()),
                                "Destination", map("ref", String.valueOf(c.to()), "name", stops.get(c.to()).name()))),
                        "LinePrice", List.of(linePrice(firstLine, 0, c.prices())))).toList());
            }
        } else {
            int change = intParam(q, "firstZoneIdDestination"), changeStop = intParam(q, "overflowStopId");
            answer.put("has_combinations", false);
            answer.put("LinePrice", List.of(
                    linePrice(firstLine, 0, legPrices(origin, change, firstLine, intParam(q, "firstStopId"), changeStop)),
                    linePrice(secondLine, 1, legPrices(change, destination, secondLine, changeStop, intParam(q, "secondStopId")))));
        }
        return answer;
    }

    private List<Price> legPrices(int originZone, int destinationZone, int lineId, int originStop, int destinationStop) {
        Tariff t = tariff(originZone, destinationZone, lineId);
        if (t.combinations().isEmpty()) return t.prices();
        return combinations(t, originZone).stream().filter(c -> c.from() == originStop && c.to() == destinationStop)
                .findFirst().orElseThrow(() -> new NoSuchElementException("no price from stop " + originStop + " to stop " + destinationStop))
                .prices();
    }

    private Map<String, Object> linePrice(int lineId, int order, List<Price> prices) {
        return map("ref", lines.get(lineId).code, "display_order", order, "Price", prices.stream()
                .map(p -> map("amount", p.amount(), "name", p.name(), "alt_amount", euros(p.amount()))).toList());
    }

    // ---- Notifications

    private Map<String, Object> notifications(Map<String, String> q) {
        List<Object> list = new ArrayList<>();
        for (Element group : children(data, "notifications")) {
            if (intAttr(group, "appId") != intParam(q, "appId") || intAttr(group, "customerId") != intParam(q, "customerId")) continue;
            for (Element n : children(group, "notification")) {
                list.add(map("id", intAttr(n, "id"), "notification", n.getTextContent().trim(), "date", n.getAttribute("date")));
            }
        }
        return map("notifications", list);
    }

    private Map<String, Object> register(Map<String, String> q) {
        String token = q.get("token");
        registrations.add(token);
        return map("success", true, "token", token);
    }

    // ---- XML and JSON writing

    private static Document newDocument() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Appends an element with the attributes given as name, value pairs (null values left out). */
    private static Element add(Node parent, String tag, Object... attributes) {
        Document doc = parent instanceof Document d ? d : parent.getOwnerDocument();
        Element e = doc.createElement(tag);
        parent.appendChild(e);
        return set(e, attributes);
    }

    private static Element set(Element e, Object... attributes) {
        for (int i = 0; i < attributes.length; i += 2) {
            if (attributes[i + 1] != null) e.setAttribute((String) attributes[i], String.valueOf(attributes[i + 1]));
        }
        return e;
    }

    private static byte[] xml(Document doc) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(new DOMSource(doc), new StreamResult(out));
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static String json(Object value) {
        if (value instanceof Map<?, ?> m) {
            return m.entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue())).collect(Collectors.joining(",", "{", "}"));
        }
        if (value instanceof List<?> l) return l.stream().map(BusServer::json).collect(Collectors.joining(",", "[", "]"));
        if (value instanceof String s) {
            return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
        }
        return String.valueOf(value);
    }
}
