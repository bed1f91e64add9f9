// Stand-in for Google Maps (drawn by the Google Play services app, absent here): a square line end.
package com.google.android.gms.maps.model;

public class SquareCap {
}
