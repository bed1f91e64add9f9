// Stand-in for Google Maps (drawn by the Google Play services app, absent here).
package com.google.android.gms.maps.model;

public class JointType {
    public static final int ROUND = 2;
}
