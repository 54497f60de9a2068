package pt.beware.buscore.utils;

import com.google.android.gms.maps.model.LatLng;

/**
 * Type evaluator that returns interpolated LatLng for current fraction
 */
public interface LatLngInterpolator{
    /**
     * The fraction is expected to run from 0, which gives a, to 1, which gives b.
     */
    public LatLng interpolate(float fraction, LatLng a, LatLng b);

    /**
     * Plain linear interpolation of latitude and longitude. THIS ONLY WORKS ON SHORT DISTANCES
     */
    public class Linear implements LatLngInterpolator{
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b){
            // Longitude is not wrapped, so for points on either side of the 180th meridian this
            // path goes the long way round.
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lng = (b.longitude - a.longitude) * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }

    /**
     * Linear interpolation for LatLng pairs crossing the 180 meridian
     */
    public class LinearFixed implements LatLngInterpolator{

        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b){
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lngDelta = b.longitude - a.longitude;
            // Take the shortest path across the 180th meridian.
            if(Math.abs(lngDelta) > 180){
                // For example, going from 170 to -170 gives a delta of -340, which becomes +20, so
                // the path crosses 180 instead of circling the globe.
                lngDelta -= Math.signum(lngDelta) * 360;
            }
            // The result can pass 180, for example 170 + 20 * 0.5 = 180; LatLng is left to
            // normalise the longitude.
            double lng = lngDelta * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }

    /**
     * Uses spherical linear interpolation
     * The latitudes and longitudes are provided in degrees.
     */
    public class Spherical implements LatLngInterpolator{

        @Override
        public LatLng interpolate(float fraction, LatLng from, LatLng to){
            // lat/lon from degrees to radians
            double fromLat = Math.toRadians(from.latitude);
            double fromLng = Math.toRadians(from.longitude);
            double toLat = Math.toRadians(to.latitude);
            double toLng = Math.toRadians(to.longitude);

            double cosFromLat = Math.cos(fromLat);
            double cosToLat = Math.cos(toLat);

            // Computes Spherical interpolation coefficients.
            double angle = computeAngleBetween(fromLat,fromLng,toLat,toLng);
            double sinAngle = Math.sin(angle);
            // When the points coincide or are antipodal the sine is near 0, and dividing by it
            // would blow up, so the start point is returned. Antipodal pairs therefore never move.
            if (sinAngle < 1E-6){
                return from;
            }

            // weights of the two end points.
            double a = Math.sin((1 - fraction) * angle) / sinAngle;
            double b = Math.sin(fraction * angle) / sinAngle;

            // Converts from polar to vector and interpolate.
            // 3D fractional positions on the unit sphere.
            double x = a * cosFromLat * Math.cos(fromLng) + b * cosToLat * Math.cos(toLng);
            double y = a * cosFromLat * Math.sin(fromLng) + b * cosToLat * Math.sin(toLng);
            double z = a * Math.sin(fromLat) + b * Math.sin(toLat);

            // Converts interpolated vector back to polar.
            // converted to latitude/longitude in degrees
            double lat = Math.atan2(z, Math.sqrt(x * x + y * y));
            // atan2 returns values between -180 and 180 degrees, so the result is already wrapped.
            double lng = Math.atan2(y, x);

            return new LatLng(Math.toDegrees(lat), Math.toDegrees(lng));
        }

        private double computeAngleBetween(double fromLat, double fromLng, double toLat, double toLng){
            // Haversine's formula
            double deltaFromLat = fromLat - toLat;
            double deltaFromLon = fromLng - toLng;

            double a = Math.pow(Math.sin(deltaFromLat / 2), 2) + Math.cos(fromLat) * Math.cos(toLat) * Math.pow(Math.sin(deltaFromLon / 2), 2);
            // Central angle in radians between the two points on the unit sphere.
            return 2 * Math.asin(Math.sqrt(a));
        }
    }
}
