/*
 * Shows one bus stop on a Google map. onCreateView takes the stop from the fragment arguments,
 * using the first entry of "stop_list" or else the single "stop" parcelable, then requests the map
 * asynchronously. When the map is ready and Google Play services are available, the fragment keeps
 * the map, adds a titled marker at the stop and animates the camera onto it; otherwise it shows an
 * install dialog instead.
 */
package pt.beware.buscore.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.misc.GooglePlay;

/**
 * Displays a static Stop in a map.
 */
public class StopMapFragment extends SupportMapFragment implements OnMapReadyCallback {

    /**
     * Assigned only in onMapReady after the Play services check, so centerCamera may run only
     * after that assignment.
     */
    private GoogleMap          map;
    private MarkerOptions      marker;
    private Stop               stop;

    private static float       density   = 1;

    public View onCreateView( LayoutInflater inflater , ViewGroup container ,
            Bundle savedInstanceState ) {
        View view = super.onCreateView( inflater , container , savedInstanceState );

        if ( getArguments() != null ) {
            List<Stop> stopList = getArguments().getParcelableArrayList( "stop_list" );
            if ( stopList != null ) {
                // An empty or missing list leaves stop null, which falls through to the single
                // "stop" argument below.
                if ( stopList.size() > 0 ) {
                    stop = stopList.get( 0 );
                }
            }

            if ( stop == null ) {
                stop = getArguments().getParcelable( "stop" );
            }
        }

        // Called after stop is read so that onMapReady can already use it.
        getMapAsync( this );
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void centerCamera() {
        if ( stop != null && GooglePlay.isAvailable( getActivity() ) ) {
            // Zoom sits three levels below the map's maximum, e.g. a maximum of 21 gives 18.
            float preferred = map.getMaxZoomLevel() - 3;
            CameraPosition cameraPosition =
                    new CameraPosition.Builder().target( new com.google.android.gms.maps.model.LatLng(
                            stop.getLatitude() , stop.getLongitude() ) ).zoom( preferred ).tilt(
                                    30 ).build();
            map.animateCamera( CameraUpdateFactory.newCameraPosition( cameraPosition ) );
        }
    }

    @Override
    public void onMapReady( GoogleMap googleMap ) {
        if ( GooglePlay.isAvailable( getActivity() ) ) {
            this.map = googleMap;
            map.getUiSettings().setMapToolbarEnabled( false );
            // Without a stop the map shows no marker, and centerCamera leaves the camera where it
            // is.
            if ( stop != null ) {
                marker = new MarkerOptions()
                        .position(
                                new com.google.android.gms.maps.model.LatLng( stop.getLatitude() ,
                                        stop.getLongitude() ) ).title( stop.getStopName() );
                map.addMarker( marker );
            }
            centerCamera();
        } else {
            GooglePlay.displayGooglePlayInstallerDialog( getActivity() );
        }
    }
}
