// Stand-in for the Places SDK client: answers autocomplete and place look-ups from the address list below.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Answers come from the fixed address list below, not from the Places service, and a request's
 * session token, origin and type filter have no effect.
 */
public class LocalPlacesClient implements PlacesClient {
    private static final String COUNTRY = "PT";

    /**
     * The known addresses (invented): place id, street line, locality line, latitude, longitude.
     */
    private static final Object[][] ADDRESSES = {
            {"addr-1", "Rua do Comércio 14", "6300-101 Vila Clara", 40.6012, -7.9010},
            {"addr-2", "Avenida da Liberdade 210", "6300-205 Vila Clara", 40.6140, -7.8990},
            {"addr-3", "Praça da República 3", "6300-110 Vila Clara", 40.6002, -7.8985},
            {"addr-4", "Rua de São João 57", "6300-320 Moinhos", 40.6050, -7.9210},
            {"addr-5", "Largo do Chafariz 8", "6300-330 Moinhos", 40.6060, -7.9240},
            {"addr-6", "Travessa das Oliveiras 21", "6305-022 Quinta da Ponte", 40.6500, -7.8400},
            {"addr-7", "Rua Dr. António Simões 102", "6305-040 Quinta da Ponte", 40.6520, -7.8420},
    };

    @Override
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        String query = normalize(request.getQuery());
        // With no countries set nothing is filtered out; with any set, every address is dropped
        // unless "PT" is among them.
        if (request.getCountries() == null || request.getCountries().contains(COUNTRY)) {
            for (Object[] address : ADDRESSES) {
                String street = (String) address[1];
                String locality = (String) address[2];
                // Normalizing keeps the length of these texts, so the match offset fits the street.
                if (normalize(street + ", " + locality).contains(query)) {
                    int matchStart = normalize(street).indexOf(query);
                    predictions.add(new AutocompletePrediction((String) address[0], street, locality, matchStart, query.length()));
                }
            }
        }
        // The task already holds its result when returned, whereas SDK tasks finish after a
        // network reply.
        return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
    }

    @Override
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        for (Object[] address : ADDRESSES) {
            if (address[0].equals(request.getPlaceId())) {
                List<Place.Field> fields = request.getPlaceFields();
                // Only the fields asked for are filled in.
                Place place = new Place(
                        fields.contains(Place.Field.NAME) ? (String) address[1] : null,
                        fields.contains(Place.Field.LAT_LNG) ? new LatLng((double) address[3], (double) address[4]) : null);
                return Tasks.forResult(new FetchPlaceResponse(place));
            }
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "Place not found: " + request.getPlaceId())));
    }

    private static String normalize(String text) {
        if (text == null) return "";
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }
}
