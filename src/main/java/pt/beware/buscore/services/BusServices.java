/*
 * Wraps the operator's API server in two Retrofit clients, one reading XML answers and one reading
 * JSON, each call returned as an RxJava Single or Completable. Each public method issues one
 * request and does its mapping inside map or doOnSuccess, so parsing and any storing run only when
 * a caller subscribes, on the thread the answer arrives on. The network and contacts downloads
 * delete the stored rows through Data before saving the new ones in bulk; the CIC and version
 * checks merge server version numbers with stored ones. A null list anywhere in an answer is read
 * as empty, and dates go out as yyyy-MM-dd text.
 */
package pt.beware.buscore.services;

import android.content.Context;
import android.util.SparseArray;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import io.reactivex.Completable;
import io.reactivex.Single;
import pt.beware.buscore.R;
import pt.beware.buscore.data.Data;
import pt.beware.buscore.data.VersionsManager;
import pt.beware.buscore.domain.CIC;
import pt.beware.buscore.domain.Concelho;
import pt.beware.buscore.domain.Distrito;
import pt.beware.buscore.domain.Freguesia;
import pt.beware.buscore.domain.InfoCategory;
import pt.beware.buscore.domain.InfoCategoryContent;
import pt.beware.buscore.domain.Line;
import pt.beware.buscore.domain.MyINFOContact;
import pt.beware.buscore.domain.MyINFOContactItem;
import pt.beware.buscore.domain.Operator;
import pt.beware.buscore.domain.OperatorZone;
import pt.beware.buscore.domain.SingleLine;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.domain.StopHour;
import pt.beware.buscore.domain.StopLine;
import pt.beware.buscore.domain.StopTime;
import pt.beware.buscore.domain.Tariff;
import pt.beware.buscore.domain.Trip;
import pt.beware.buscore.domain.VersionsUpdate;
import pt.beware.buscore.services.serverresponse.AppInformationResponse;
import pt.beware.buscore.services.serverresponse.CICsResponse;
import pt.beware.buscore.services.serverresponse.ContactsResponse;
import pt.beware.buscore.services.serverresponse.DestinationsByOriginResponse;
import pt.beware.buscore.services.serverresponse.NetworkResponse;
import pt.beware.buscore.services.serverresponse.NextStopTimesResponse;
import pt.beware.buscore.services.serverresponse.PricesResponse;
import pt.beware.buscore.services.serverresponse.PricesResponseXML;
import pt.beware.buscore.services.serverresponse.ResponseObjects;
import pt.beware.buscore.services.serverresponse.TripsResponse;
import pt.beware.buscore.services.serverresponse.VersionsResponse;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Calls to the operator's API server, whose address is the server_url setting. Each answer is
 * turned into the domain objects the screens use; network, contacts and information are stored
 * through Data.
 */
public class BusServices {
    /**
     * Used both for the date query parameter and for parsing line versions, always with Locale.US
     * so the digits and separators do not follow the device locale.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    /**
     * Entity names as the server writes them in version entries; the switch statements match them
     * exactly and case-sensitively, so any other spelling is ignored.
     */
    private static final String ENTITY_STOPS = "Stops";
    private static final String ENTITY_SCHEDULES = "Schedules";
    private static final String ENTITY_CATEGORIES = "Categories";
    private static final String ENTITY_CONTACTS = "Contacts";
    private static final String ENTITY_CICS = "CICs";

    /**
     * Answers for these endpoints are parsed by the SimpleXML converter; each Single is cold and
     * sends its request only when subscribed.
     */
    interface XmlApi {
        @GET("cics")
        Single<CICsResponse> getCICs(@Query("operatorId") int operatorId);

        @GET("versions")
        Single<VersionsResponse> getVersions(@Query("operatorId") int operatorId);

        @GET("network")
        Single<NetworkResponse> getNetwork(@Query("id") int id);

        @GET("contacts")
        Single<ContactsResponse> getContacts(@Query("id") int id);

        @GET("information")
        Single<AppInformationResponse> getAppInformation(@Query("id") int id);

        /**
         * The boolean goes into the query as true or false, and the date arrives already formatted
         * by formatDate.
         */
        @GET("destinations")
        Single<DestinationsByOriginResponse> getDestinationsByOrigin(@Query("zoneId") int zoneId, @Query("stopId") int stopId,
                                                                     @Query("direct") boolean isDirectTrip, @Query("date") String date);

        @GET("trips")
        Single<TripsResponse> getTrips(@Query("originZoneId") int originZoneId, @Query("destinationZoneId") int destinationZoneId,
                                       @Query("connections") boolean isConnection, @Query("lineCode") String lineCode, @Query("date") String date,
                                       @Query("originStopId") int originStopId, @Query("destinationStopId") int destinationStopId);

        /**
         * Boxed parameters allow null, and Retrofit leaves a query parameter with a null value out
         * of the URL, so each getNextStopTimes overload sends only the filters it sets.
         */
        @GET("nextstoptimes")
        Single<NextStopTimesResponse> getNextStopTimes(@Query("stopId") int stopId, @Query("lineCode") String lineCode,
                                                       @Query("isGoing") Boolean isGoing, @Query("destinationId") Integer destinationId,
                                                       @Query("destinationIsZone") Boolean destinationIsZone);

        @GET("pricesxml")
        Single<PricesResponseXML> getPricesXML(@Query("originZoneId") int originZoneId, @Query("destinationZoneId") int destinationZoneId,
                                               @Query("lineId") int lineId);
    }

    /**
     * The one endpoint read with Gson; each Retrofit instance here is built with a single
     * converter, so JSON needs its own interface and client.
     */
    interface JsonApi {
        @GET("prices")
        Single<PricesResponse> getPrices(@Query("firstZoneIdOrigin") int firstZoneIdOrigin, @Query("firstStopId") int firstStopId,
                                         @Query("secondZoneIdOrigin") int secondZoneIdOrigin, @Query("secondStopId") int secondStopId,
                                         @Query("firstLineId") int firstLineID, @Query("secondLineId") int secondLineID,
                                         @Query("firstZoneIdDestination") int firstZoneIdDestination, @Query("overflowStopId") int overflowStopId);
    }

    /**
     * Both are created once in the constructor and reused by every call.
     */
    private final XmlApi xmlApi;
    private final JsonApi jsonApi;

    /**
     * Both clients share the base URL from the server_url string resource; Retrofit rejects a base
     * URL that does not end with a slash.
     */
    public BusServices(Context context) {
        String baseUrl = context.getString(R.string.server_url);
        // The non-strict converter skips elements and attributes that the response classes do not
        // declare instead of failing the parse.
        xmlApi = new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(SimpleXmlConverterFactory.createNonStrict())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(XmlApi.class);
        jsonApi = new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(JsonApi.class);
    }

    /**
     * A null date means now, so callers can pass null for today; the text is produced in the
     * device's default time zone whatever zone the Calendar carries, and a new SimpleDateFormat is
     * made per call because that class is not thread-safe.
     */
    private static String formatDate(Calendar date) {
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).format((date == null ? Calendar.getInstance() : date).getTime());
    }

    /**
     * Lets every loop treat a missing list in an answer as empty; a non-null list is returned as
     * is, not copied.
     */
    private static <T> List<T> orEmpty(List<T> list) {
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * The operator's CICs with the versions the server has; the local versions are those already
     * stored for each CIC (0 for a CIC not seen before).
     */
    public Single<List<CIC>> getCICs(int operatorId) {
        // One CIC per item: the stored version numbers are copied in first and the server numbers
        // set beside them, so a caller can compare both sides on the same object.
        return xmlApi.getCICs(operatorId).map(response -> {
            List<CIC> cics = new ArrayList<>();
            for (CICsResponse.CIC item : orEmpty(response.getCicList())) {
                CIC cic = new CIC(item.getId(), item.getOperatorId(), item.getName(), item.getCode(),
                        item.getLogoURL(), item.getDescriptionPT(), item.getDescriptionEN());
                // Looked up by CIC id; when nothing is stored, the CIC keeps the values its
                // constructor gives.
                CIC stored = VersionsManager.getCIC(item.getId());
                if (stored != null) {
                    cic.setStopsVersion(stored.getStopsVersion());
                    cic.setSchedulesVersion(stored.getSchedulesVersion());
                    cic.setCategoriesVersion(stored.getCategoriesVersion());
                    cic.setContactsVersion(stored.getContactsVersion());
                    cic.setCICsVersion(stored.getCICsVersion());
                }
                // Each entry names one entity; e.g. entity Schedules with number 7 sets the server
                // schedules version to 7, and if an entity repeats, the later number wins.
                // String.valueOf turns a null entity into the text null, which matches no case, so
                // such entries are skipped without an exception.
                for (CICsResponse.Version version : orEmpty(item.getVersionList())) {
                    int number = version.getVersionNumber();
                    switch (String.valueOf(version.getEntity())) {
                        case ENTITY_STOPS: cic.setServerStopsVersion(number); break;
                        case ENTITY_SCHEDULES: cic.setServerSchedulesVersion(number); break;
                        case ENTITY_CATEGORIES: cic.setServerCategoriesVersion(number); break;
                        case ENTITY_CONTACTS: cic.setServerContactsVersion(number); break;
                        case ENTITY_CICS: cic.setServerCICsVersion(number); break;
                    }
                }
                cics.add(cic);
            }
            return cics;
        });
    }

    /**
     * The stored versions with the server's ones set beside them; the operators are stored.
     */
    public Single<VersionsUpdate> getVersions(int operatorId) {
        // Every operator in the answer is saved, whichever operatorId was asked for; only the
        // versions below are filtered by it.
        return xmlApi.getVersions(operatorId).map(response -> {
            for (VersionsResponse.Operator item : orEmpty(response.getOperatorList())) {
                Operator operator = new Operator(item.getId(), item.getName());
                operator.setOperatorLogoURL(item.getLogoUrl());
                operator.save();
            }
            // Starting from the stored object keeps the local versions; a new one is made when
            // none is stored, and this method does not save the result.
            VersionsUpdate versionsUpdate = Data.getInstance().getVersionsUpdate();
            if (versionsUpdate == null) versionsUpdate = new VersionsUpdate();
            for (VersionsResponse.Version version : orEmpty(response.getVersionList())) {
                // The answer can carry versions of other operators; those are skipped.
                if (version.getOperatorId() != operatorId) continue;
                int number = version.getVersionNumber();
                // Only four entities are read here; any other name, CICs included, leaves the
                // object unchanged.
                switch (String.valueOf(version.getEntity())) {
                    case ENTITY_STOPS: versionsUpdate.setServerStopsVersion(number); break;
                    case ENTITY_SCHEDULES: versionsUpdate.setServerSchedulesVersion(number); break;
                    case ENTITY_CATEGORIES: versionsUpdate.setServerCategoriesVersion(number); break;
                    case ENTITY_CONTACTS: versionsUpdate.setServerContactsVersion(number); break;
                }
            }
            return versionsUpdate;
        });
    }

    /**
     * Downloads the network of a CIC (or of the operator) and stores it in place of the old one.
     */
    public Completable getNetwork(int id) {
        // The save runs inside doOnSuccess, so the Completable completes only after saveNetwork
        // returns and fails if it throws; ignoreElement drops the response itself.
        return xmlApi.getNetwork(id).doOnSuccess(response -> saveNetwork(response.getNetwork())).ignoreElement();
    }

    /**
     * Rebuilds the whole network in memory, then saves it in bulk. Order matters: Distrito,
     * Concelho, Freguesia and zone objects are built first so each stop can be linked to them by
     * id, and stops are indexed before lines so each stop-line can find its stop. An exception
     * after the delete leaves the old network already gone.
     */
    private void saveNetwork(NetworkResponse.Network network) {
        // Thrown before anything is deleted, so an answer without a network body leaves the stored
        // data as it was.
        if (network == null) throw new IllegalStateException("No network in the answer");
        Data data = Data.getInstance();
        // Nothing old is merged; everything below comes from this answer.
        data.deleteAllNetworkData();

        List<Distrito> distritos = new ArrayList<>();
        List<Concelho> concelhos = new ArrayList<>();
        List<Freguesia> freguesias = new ArrayList<>();
        // Id maps let stops find their Distrito, Concelho and Freguesia; with a duplicate id the
        // map keeps the last object while the list keeps both.
        Map<Integer, Distrito> distritoMap = new HashMap<>();
        Map<Integer, Concelho> concelhoMap = new HashMap<>();
        Map<Integer, Freguesia> freguesiaMap = new HashMap<>();
        // Parent links come from the nesting of the answer: each Concelho is built with the
        // Distrito it sits in and each Freguesia with its Concelho.
        for (NetworkResponse.Distrito item : orEmpty(network.getDistritoList())) {
            Distrito distrito = new Distrito(item);
            distritos.add(distrito);
            distritoMap.put(distrito.getId(), distrito);
            for (NetworkResponse.Concelho concelhoItem : orEmpty(item.getConcelhoList())) {
                Concelho concelho = new Concelho(concelhoItem, distrito);
                concelhos.add(concelho);
                concelhoMap.put(concelho.getId(), concelho);
                for (NetworkResponse.Freguesia freguesiaItem : orEmpty(concelhoItem.getFreguesiaList())) {
                    Freguesia freguesia = new Freguesia(freguesiaItem, concelho);
                    freguesias.add(freguesia);
                    freguesiaMap.put(freguesia.getId(), freguesia);
                }
            }
        }

        List<OperatorZone> zones = new ArrayList<>();
        Map<Integer, OperatorZone> zoneMap = new HashMap<>();
        for (ResponseObjects.OperatorZone item : orEmpty(network.getOperatorZoneList())) {
            OperatorZone zone = new OperatorZone(item);
            zones.add(zone);
            zoneMap.put(zone.getId(), zone);
        }

        List<Stop> stops = new ArrayList<>();
        Map<Integer, Stop> stopMap = new HashMap<>();
        for (ResponseObjects.Stop item : orEmpty(network.getStopList())) {
            // An id missing from a map gives a null link; the stop is still kept.
            Stop stop = new Stop(item, zoneMap.get(item.getOperatorZoneId()), distritoMap.get(item.getDistritoId()),
                    concelhoMap.get(item.getConcelhoId()), freguesiaMap.get(item.getFreguesiaId()));
            // The display name is set here without saving because all stops are saved later in one
            // bulk call.
            stop.configureDisplayNameWithoutSaving();
            stops.add(stop);
            stopMap.put(stop.getId(), stop);
        }

        List<Line> lines = new ArrayList<>();
        List<StopLine> stopLines = new ArrayList<>();
        // Per stop id, the company ids of the lines serving it, in first-seen order with
        // duplicates dropped by the LinkedHashSet.
        Map<Integer, Set<String>> lineCodesByStop = new HashMap<>();
        for (NetworkResponse.Line item : orEmpty(network.getLineList())) {
            Line line = new Line(item.getOperatorId(), item.getCompanyId(), item.getId(), item.getName(),
                    parseVersion(item.getVersion()), item.getReturnName());
            lines.add(line);
            for (NetworkResponse.StopLine stopLineItem : orEmpty(item.getStopLineList())) {
                // A stop-line whose stop is not in this answer is dropped.
                Stop stop = stopMap.get(stopLineItem.getStopId());
                if (stop == null) continue;
                // One entry per direction: the return path order is set only on return entries.
                boolean isReturn = stopLineItem.getOrderPathReturn() > 0;
                // e.g. orderPathReturn 3 gives a return entry with order 3; orderPathReturn 0
                // gives a going entry ordered by pathOrderGoing.
                int orderPath = isReturn ? stopLineItem.getOrderPathReturn() : stopLineItem.getPathOrderGoing();
                // One return entry is enough to mark the line as having a return.
                if (isReturn) line.setHasReturn(true);
                stopLines.add(new StopLine(stopLineItem.getId(), stop, line, isReturn, orderPath));
                if (!lineCodesByStop.containsKey(stop.getId())) lineCodesByStop.put(stop.getId(), new LinkedHashSet<>());
                // The line's company id is stored, not its id; a line serving the stop in both
                // directions adds it once.
                lineCodesByStop.get(stop.getId()).add(item.getCompanyId());
            }
        }
        // Each stop gets a list, empty when no line serves it, and its string form is refreshed
        // before the bulk save.
        for (Stop stop : stops) {
            Set<String> codes = lineCodesByStop.get(stop.getId());
            stop.setUniqueLineCompanyIdList(codes == null ? new ArrayList<>() : new ArrayList<>(codes));
            stop.updateUniqueLineCompanyIdListString();
        }

        // Parents are saved before the rows that refer to them: Distrito, Concelho, Freguesia,
        // zones, stops, lines, then stop-lines, which point at both stops and lines.
        data.saveBulkDistritos(distritos);
        data.saveBulkConcelhos(concelhos);
        data.saveBulkFreguesias(freguesias);
        data.saveBulkOperatorZones(zones);
        data.saveBulkStops(stops);
        data.saveBulkLines(lines);
        data.saveBulkStopLines(stopLines);

        // Contact groups carried in the network answer are saved as well, each item linked to its
        // group, groups before items.
        List<MyINFOContact> contacts = new ArrayList<>();
        List<MyINFOContactItem> contactItems = new ArrayList<>();
        for (NetworkResponse.ContactGroup group : orEmpty(network.getContactGroupList())) {
            MyINFOContact contact = new MyINFOContact(group);
            contacts.add(contact);
            contactItems.addAll(contactItems(group.getContactList(), contact));
        }
        data.saveBulkContacts(contacts);
        data.saveBulkContactItems(contactItems);
    }

    /**
     * Line versions come as dates, "2026-03-01".
     */
    private static long parseVersion(String version) {
        try {
            // The result is the milliseconds of midnight on that day in the device's default time
            // zone.
            return new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(version).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * The type text is upper-cased with Locale.US, so the result does not depend on locale case
     * rules, and looked up in CONTACT_TYPE; e.g. phone is looked up as PHONE. A name with no
     * matching constant falls back to OTHER, and a null type is looked up as NULL.
     */
    private static List<MyINFOContactItem> contactItems(List<ResponseObjects.Contact> contacts, MyINFOContact parent) {
        List<MyINFOContactItem> items = new ArrayList<>();
        for (ResponseObjects.Contact contact : orEmpty(contacts)) {
            MyINFOContactItem.CONTACT_TYPE type;
            try {
                type = MyINFOContactItem.CONTACT_TYPE.valueOf(String.valueOf(contact.getType()).toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                type = MyINFOContactItem.CONTACT_TYPE.OTHER;
            }
            MyINFOContactItem item = new MyINFOContactItem(contact.getId(), type, contact.getDescription(), contact.getAlias());
            item.setParent(parent);
            items.add(item);
        }
        return items;
    }

    /**
     * Downloads the contacts and stores them in place of the old ones.
     */
    public Completable getContacts(int id) {
        // Stored contacts are deleted first, then groups and items are saved in two bulk calls,
        // groups before the items that point to them.
        return xmlApi.getContacts(id).doOnSuccess(response -> {
            Data data = Data.getInstance();
            data.deleteAllContacts();
            List<MyINFOContact> contacts = new ArrayList<>();
            List<MyINFOContactItem> contactItems = new ArrayList<>();
            for (ContactsResponse.ContactGroup group : orEmpty(response.getContactGroupList())) {
                MyINFOContact contact = new MyINFOContact(group.getId(), group.getName());
                contacts.add(contact);
                contactItems.addAll(contactItems(group.getContactList(), contact));
            }
            data.saveBulkContacts(contacts);
            data.saveBulkContactItems(contactItems);
        }).ignoreElement();
    }

    /**
     * Downloads the information categories and their pages, in each language.
     */
    public Completable getAppInformation(int id) {
        // Nothing is deleted first here; each category is saved before its contents are created so
        // they can refer to it.
        return xmlApi.getAppInformation(id).doOnSuccess(response -> {
            for (AppInformationResponse.AppInfoCategory item : orEmpty(response.getAppInfoCategoryList())) {
                InfoCategory category = new InfoCategory();
                category.setId(item.getId());
                category.setTitle(item.getName());
                category.save();
                for (AppInformationResponse.CategoryContent content : orEmpty(item.getCategoryContentList())) {
                    // A null language is stored as the text NULL after String.valueOf and
                    // upper-casing.
                    Data.getInstance().createInfoCategoryContent(new InfoCategoryContent(content.getId(),
                            String.valueOf(content.getLanguage()).toUpperCase(Locale.US), content.getTitle(), content.getHtmlContent(), category));
                }
            }
        }).ignoreElement();
    }

    /**
     * Zones that can be reached from the origin zone (or stop, when it is not -1) on the date, each
     * with its stops.
     */
    public Single<List<OperatorZone>> getDestinationsByOrigin(int zoneId, int stopId, boolean isDirectTrip, Calendar date) {
        // Stops are taken from the stored network by id, not built from the answer; ids not stored
        // locally are left out, so a zone can end with an empty list.
        return xmlApi.getDestinationsByOrigin(zoneId, stopId, isDirectTrip, formatDate(date)).map(response -> {
            List<OperatorZone> zones = new ArrayList<>();
            for (ResponseObjects.OperatorZone item : orEmpty(response.getOperatorZoneList())) {
                OperatorZone zone = new OperatorZone(item);
                // A fresh list is set before addStop so each zone starts empty.
                zone.setStopList(new ArrayList<>());
                for (ResponseObjects.Stop stopItem : orEmpty(item.getStopList())) {
                    Stop stop = Data.getInstance().getStop(stopItem.getId());
                    if (stop != null) zone.addStop(stop);
                }
                zones.add(zone);
            }
            return zones;
        });
    }

    /**
     * Trips between the zones (or stops, when not -1) on the date; with connections, trips with
     * one change are included.
     */
    public Single<List<Trip>> getTrips(int originZoneId, int destinationZoneId, boolean isConnection, String lineCode, Calendar date,
                                       int originStopId, int destinationStopId) {
        // A null lineCode is left out of the query, and a null date asks for today.
        return xmlApi.getTrips(originZoneId, destinationZoneId, isConnection, lineCode, formatDate(date), originStopId, destinationStopId)
                .map(response -> {
                    List<Trip> trips = new ArrayList<>();
                    for (TripsResponse.Trip item : orEmpty(response.getTripList())) {
                        Trip trip = new Trip(item);
                        // The single-line part is optional; stop times and stop hours are appended
                        // in answer order.
                        if (item.getSingleLine() != null) trip.setSingleLine(new SingleLine(item.getSingleLine()));
                        for (ResponseObjects.StopTime stopTime : orEmpty(item.getStopTimeList())) trip.addStopTime(new StopTime(stopTime));
                        for (TripsResponse.StopHour stopHour : orEmpty(item.getStopHourList())) trip.addStopHour(new StopHour(stopHour));
                        trips.add(trip);
                    }
                    return trips;
                });
    }

    /**
     * Next departures of a line at the stop; in one direction only when filterOrientation is set.
     */
    public Single<List<StopTime>> getNextStopTimes(int stopId, String lineCode, boolean filterOrientation, boolean isGoing) {
        // Null for isGoing drops it from the query, so without filterOrientation both directions
        // come back; with filterOrientation true and isGoing false, isGoing=false is sent.
        return nextStopTimes(xmlApi.getNextStopTimes(stopId, lineCode, filterOrientation ? isGoing : null, null, null));
    }

    /**
     * Next departures at the stop towards a stop, or towards a zone.
     */
    public Single<List<StopTime>> getNextStopTimes(int stopId, int destinationId, boolean destinationIsOperatorZone) {
        // No line code, so departures of every line at the stop towards the destination.
        return nextStopTimes(xmlApi.getNextStopTimes(stopId, null, null, destinationId, destinationIsOperatorZone));
    }

    /**
     * Same as the overload above but limited to one line; a null lineCode makes the two identical.
     */
    public Single<List<StopTime>> getNextStopTimes(int stopId, int destinationId, String lineCode, boolean destinationIsOperatorZone) {
        return nextStopTimes(xmlApi.getNextStopTimes(stopId, lineCode, null, destinationId, destinationIsOperatorZone));
    }

    /**
     * Only the stop id is sent; every other filter is null and left out.
     */
    public Single<List<StopTime>> getNextStopTimes(int stopId) {
        return nextStopTimes(xmlApi.getNextStopTimes(stopId, null, null, null, null));
    }

    /**
     * Shared by the overloads: one StopTime per entry, in answer order, and an empty list when the
     * answer has none.
     */
    private static Single<List<StopTime>> nextStopTimes(Single<NextStopTimesResponse> call) {
        return call.map(response -> {
            List<StopTime> stopTimes = new ArrayList<>();
            for (ResponseObjects.StopTime item : orEmpty(response.getStopTimeList())) stopTimes.add(new StopTime(item));
            return stopTimes;
        });
    }

    /**
     * Prices of one line between two zones: per origin-destination combination, or the line's
     * prices under key 0.
     */
    public Single<Tariff> getPricesXML(int originZoneId, int destinationZoneId, int lineId) {
        // hasCombinations is copied as sent; the combinations and the line price are both read
        // whatever its value.
        return xmlApi.getPricesXML(originZoneId, destinationZoneId, lineId).map(response -> {
            PricesResponseXML.Tariff item = response.getTariff();
            // A missing tariff element makes the Single fail with this exception rather than emit
            // an empty tariff.
            if (item == null) throw new IllegalStateException("No tariff in the answer");
            Tariff tariff = new Tariff(item.hasCombinations());
            List<Tariff.Combination> combinations = new ArrayList<>();
            for (PricesResponseXML.Combination combinationItem : orEmpty(item.getCombinationList())) {
                Tariff.Combination combination = new Tariff.Combination(combinationItem);
                // Each combination takes its prices from its own Line element; a missing Line
                // gives an empty list through xmlPrices.
                combination.setPriceList(xmlPrices(combinationItem.getLine()));
                combinations.add(combination);
            }
            tariff.setCombinationList(combinations);
            SparseArray<Tariff.LinePrice> linePrices = new SparseArray<>();
            if (item.getLine() != null) {
                Tariff.LinePrice linePrice = new Tariff.LinePrice(item.getLine());
                linePrice.setPriceList(xmlPrices(item.getLine()));
                // The XML answer carries at most one line, so it always sits under key 0, and the
                // array stays empty when the line is absent.
                linePrices.put(0, linePrice);
            }
            tariff.setLinePriceSparseArray(linePrices);
            return tariff;
        });
    }

    private static List<Tariff.Price> xmlPrices(PricesResponseXML.Line line) {
        List<Tariff.Price> prices = new ArrayList<>();
        if (line != null) for (PricesResponseXML.Price price : orEmpty(line.getPriceList())) prices.add(new Tariff.Price(price));
        return prices;
    }

    /**
     * Prices of a trip, both legs in one request (-1 for the second leg of a direct trip); the line
     * prices are keyed 0, 1, ... in their display order.
     */
    public Single<Tariff> getPrices(int firstZoneIdOrigin, int firstStopId, int secondZoneIdOrigin, int secondStopId,
                                    int firstLineID, int secondLineID, int firstZoneIdDestination, int overflowStopId) {
        // Builds the same Tariff shape as getPricesXML, but from JSON, where a combination can
        // hold several line prices.
        return jsonApi.getPrices(firstZoneIdOrigin, firstStopId, secondZoneIdOrigin, secondStopId, firstLineID, secondLineID,
                firstZoneIdDestination, overflowStopId).map(response -> {
            Tariff tariff = new Tariff(response.hasCombinations());
            List<Tariff.Combination> combinations = new ArrayList<>();
            for (PricesResponse.Combination combinationItem : orEmpty(response.getCombinationList())) {
                Tariff.Combination combination = new Tariff.Combination(combinationItem);
                List<Tariff.Price> prices = new ArrayList<>();
                // The prices of all line prices in a combination are flattened into one list, in
                // answer order.
                for (PricesResponse.LinePrice linePrice : orEmpty(combinationItem.getLinePriceList())) prices.addAll(jsonPrices(linePrice));
                combination.setPriceList(prices);
                combinations.add(combination);
            }
            tariff.setCombinationList(combinations);
            // Copied before sorting so the answer's own list is left in place.
            List<PricesResponse.LinePrice> linePriceItems = new ArrayList<>(orEmpty(response.getLinePriceList()));
            // Ascending by order; List.sort is stable, so entries with equal order keep their
            // answer order.
            linePriceItems.sort((l1, l2) -> l1.getOrder() - l2.getOrder());
            SparseArray<Tariff.LinePrice> linePrices = new SparseArray<>();
            for (PricesResponse.LinePrice item : linePriceItems) {
                Tariff.LinePrice linePrice = new Tariff.LinePrice(item);
                linePrice.setPriceList(jsonPrices(item));
                // Keys are positions after sorting, dense from 0: e.g. orders 5, 2, 9 give key 0
                // to order 2, key 1 to order 5 and key 2 to order 9.
                linePrices.put(linePrices.size(), linePrice);
            }
            tariff.setLinePriceSparseArray(linePrices);
            return tariff;
        });
    }

    /**
     * A line price with no price list gives an empty list.
     */
    private static List<Tariff.Price> jsonPrices(PricesResponse.LinePrice linePrice) {
        List<Tariff.Price> prices = new ArrayList<>();
        for (PricesResponse.Price price : orEmpty(linePrice.getPriceList())) prices.add(new Tariff.Price(price));
        return prices;
    }
}
