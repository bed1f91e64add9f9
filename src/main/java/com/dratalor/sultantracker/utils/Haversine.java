/*
 * Computes the great-circle distance in metres between two points given in degrees, using the
 * haversine formula on a sphere of radius 6371 km.
 */
package com.dratalor.sultantracker.utils;

public class Haversine {

    private static final int EARTH_RADIUS = 6371;

    public static double distance(double startLat, double startLong,
                                  double endLat, double endLong) {

        double dLat = Math.toRadians((endLat - startLat));
        double dLong = Math.toRadians((endLong - startLong));

        startLat = Math.toRadians(startLat);
        endLat = Math.toRadians(endLat);

        double a = haversin(dLat) + Math.cos(startLat) * Math.cos(endLat) * haversin(dLong);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // Multiplying by 1000 turns kilometres into metres; for example, one degree of latitude
        // gives about 111195 m.
        return EARTH_RADIUS * c * 1000;
    }

    public static double haversin(double val) {
        return Math.pow(Math.sin(val / 2), 2);
    }
}
