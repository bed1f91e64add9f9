/*
 * Parsed answer of the nearby-places URL call. getAddress turns the result list into one readable
 * line for a coordinate.
 */
package com.dratalor.sultantracker.models;

import com.dratalor.sultantracker.utils.Haversine;

import java.util.List;

/**
 * The answer of a nearby-places search.
 */
public class PlaceResponse {
    private String status;
    private List<Place> results;

    /**
     * Names the place nearest to lat/lng, e.g. "120 m from name, vicinity". Areas (types holding
     * "locality" or "political") are skipped; null when only areas came back.
     */
    public String getAddress(double lat, double lng) {
        Place nearest = null;
        // Only meaningful once nearest is set. The null check on nearest, not the value of min,
        // makes the first kept place the starting candidate.
        double min = 0;
        for (Place place : results) {
            // A place whose types list is null is never skipped; only the two area types are
            // filtered out.
            if (place.types != null
                    && (place.types.contains("locality") || place.types.contains("political")))
                continue;
            double d = Haversine.distance(lat, lng,
                    place.geometry.location.lat, place.geometry.location.lng);
            if (nearest == null || d < min) {
                nearest = place;
                min = d;
            }
        }
        if (nearest == null)
            return null;
        // For example, a nearest distance of 123.6 rounds to 124, giving "124 m from <name>,
        // <vicinity>"; the number is always labelled metres.
        return Math.round(min) + " m from " + nearest.name + ", " + nearest.vicinity;
    }

    public List<Place> getResults() {
        return results;
    }

    public String getStatus() {
        return status;
    }

    public static class Place {
        private String name, vicinity;
        private List<String> types;
        private Geometry geometry;
    }

    public static class Geometry {
        private LatLng location;
    }

    public static class LatLng {
        private double lat, lng;
    }
}
