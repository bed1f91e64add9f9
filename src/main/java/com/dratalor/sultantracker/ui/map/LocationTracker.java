/*
 * Wraps Google Play Services location for a hosting activity. The constructor checks that Play
 * Services is available and, if so, builds a client. A later connect triggers onConnected, which
 * checks the location settings against locationRequest. When the settings already satisfy it,
 * updates start; when the user must change them, the system resolution dialog is launched. Each
 * fix reaches onLocationChanged and is forwarded to the callback installed by attachCallback, so
 * the callback must be attached before fixes are wanted. The client and callback fields are shared
 * by all of these steps.
 */
package com.dratalor.sultantracker.ui.map;

import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class LocationTracker implements GoogleApiClient.OnConnectionFailedListener,
        LocationListener, GoogleApiClient.ConnectionCallbacks {


    //Variables
    private LocationRequest locationRequest;
    private GoogleApiClient client;
    private AppCompatActivity activity;

    /**
     * Request codes for the Play Services error dialog and the settings resolution dialog, so the
     * activity can tell those two results apart in onActivityResult.
     */
    private int errorRequestCode, resolutionRequestCode;

    public LocationTracker(AppCompatActivity activity, int errorRequestCode, int resolutionRequestCode) {
        this.activity = activity;
        this.errorRequestCode = errorRequestCode;
        this.resolutionRequestCode = resolutionRequestCode;
        // The request is built first so it exists before any connection. The client stays null
        // when Play Services is unavailable, which connect, connectClient and stopAndDisconnect
        // check for.
        createLocationRequest();
        if (checkPlayServices())
            buildGoogleApiClient();
    }

    /**
     * Returns true only when isGooglePlayServicesAvailable reports SUCCESS; for any other code it
     * shows the error dialog (tagged errorRequestCode) when the user can resolve the error, and
     * returns false either way.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode))
                apiAvailability.getErrorDialog(activity, resultCode, errorRequestCode).show();
            return false;
        }
        return true;
    }

    private LocationCallback callback;

    private void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    /**
     * The settings answer arrives asynchronously in onResult; a built client is required, which is
     * why this runs from onConnected.
     */
    private void checkLocationSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);

        PendingResult<LocationSettingsResult> resultPendingResult = LocationServices.SettingsApi.checkLocationSettings(
                client, builder.build());
        resultPendingResult.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {

                Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    // The settings fall short but the user can change them, so the system dialog
                    // opens and its result goes to the activity under resolutionRequestCode;
                    // updates are not started here.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(activity, resolutionRequestCode);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                    // Any status other than these two leaves updates off.
                    case LocationSettingsStatusCodes.SUCCESS:
                        startLocationUpdates();
                        break;
                }
            }
        });
    }

    protected synchronized void buildGoogleApiClient() {
        client = new GoogleApiClient.Builder(activity).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    /**
     * Intervals are in milliseconds: an update about every 30 s, accepted as often as every 3 s,
     * at high-accuracy priority.
     */
    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(30000);
        locationRequest.setFastestInterval(3000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Connects only when a client exists and is neither connecting nor connected, so repeated
     * calls don't restart it; connect() below skips these state checks.
     */
    public void connectClient() {
        if (client != null && !client.isConnecting() && !client.isConnected())
            client.connect();
    }

    /**
     * Shows a short toast, then closes the hosting activity.
     */
    public void showPlayServicesRequired() {
        Toast.makeText(activity, "Google Play Services must be installed.",
                Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    /**
     * Stops updates but keeps the client connected, so startLocationUpdates can resume without
     * reconnecting.
     */
    public void pauseLocationUpdates() {
        removeLocationUpdates();
    }

    /**
     * Registers this object as the fused location listener; requires a connected client.
     */
    public void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(client, locationRequest, this);
    }

    /**
     * Sets the callback only once; the activity must implement LocationCallback or the cast throws
     * ClassCastException.
     */
    public void attachCallback() {
        if (callback == null)
            setCallback((LocationCallback) activity);
    }

    public void connect() {
        if (client != null)
            client.connect();
    }

    public void stop() {
        stopAndDisconnect();
    }

    protected void stopAndDisconnect() {
        if (client != null) {
            // Updates are removed before disconnecting because removal goes through the client,
            // which only a connected client allows.
            removeLocationUpdates();
            client.disconnect();
        }
    }

    /**
     * Skipped unless the client is connected, so it may be called before connecting or after
     * disconnecting.
     */
    protected void removeLocationUpdates() {
        if (client != null && client.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(client, this);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Each connection, including a reconnect, rechecks the settings, and that check is what
        // starts updates.
        checkLocationSettings();
    }

    @Override
    public void onConnectionSuspended(int i) {
        client.connect();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null fixes and fixes arriving before attachCallback are dropped.
        if (location != null && callback != null)
            callback.onLocationUpdated(location);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Implemented by the hosting activity, which attachCallback casts to this type.
     */
    public interface LocationCallback {
        void onLocationUpdated(Location location);
    }
}
