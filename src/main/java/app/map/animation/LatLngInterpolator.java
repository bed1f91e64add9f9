/*
 * Computes positions between two map coordinates for animation. The nested implementation converts
 * both points to radians and measures their central angle with the haversine formula. It then
 * blends the two points' unit vectors with sine weights, so the path follows the sphere's surface
 * rather than a straight line on the map.
 */
package app.map.animation;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point between from (fraction 0) and to (fraction 1).
 */
public interface LatLngInterpolator {
    LatLng interpolate(float fraction, LatLng from, LatLng to);

    /**
     * Moves along the great circle through both points (spherical linear interpolation).
     */
    class SphericalLatLngInterpolator implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng from, LatLng to) {
            double fromLat = Math.toRadians(from.latitude);
            double fromLng = Math.toRadians(from.longitude);
            double toLat = Math.toRadians(to.latitude);
            double toLng = Math.toRadians(to.longitude);
            // Central angle between the points (haversine).
            double sinHalfLat = Math.sin((toLat - fromLat) / 2);
            double sinHalfLng = Math.sin((toLng - fromLng) / 2);
            double angle = 2 * Math.asin(Math.sqrt(sinHalfLat * sinHalfLat
                    + Math.cos(fromLat) * Math.cos(toLat) * sinHalfLng * sinHalfLng));
            double sinAngle = Math.sin(angle);
            // Points too close (or opposite) for a defined great circle: move in a straight line.
            if (sinAngle < 1E-6) {
                return new LatLng(from.latitude + fraction * (to.latitude - from.latitude),
                        from.longitude + fraction * (to.longitude - from.longitude));
            }
            // These are the slerp weights. At fraction 0 they are 1 and 0, which returns from; at
            // fraction 1 they are 0 and 1, which returns to. At fraction 0.5 both equal
            // sin(angle/2)/sin(angle), which gives the midpoint of the arc.
            double a = Math.sin((1 - fraction) * angle) / sinAngle;
            double b = Math.sin(fraction * angle) / sinAngle;
            // Weighted sum of the two unit vectors, turned back into latitude and longitude.
            double x = a * Math.cos(fromLat) * Math.cos(fromLng) + b * Math.cos(toLat) * Math.cos(toLng);
            double y = a * Math.cos(fromLat) * Math.sin(fromLng) + b * Math.cos(toLat) * Math.sin(toLng);
            double z = a * Math.sin(fromLat) + b * Math.sin(toLat);
            // The blended vector is not unit length, but atan2 depends only on the ratio of its
            // arguments, so no normalizing is needed. The result is in degrees, with longitude in
            // -180..180.
            return new LatLng(Math.toDegrees(Math.atan2(z, Math.sqrt(x * x + y * y))),
                    Math.toDegrees(Math.atan2(y, x)));
        }
    }
}
