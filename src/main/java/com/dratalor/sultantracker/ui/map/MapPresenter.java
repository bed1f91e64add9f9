/*
 * Moves data between the map screen and its backends. A Firebase child listener on one device's
 * node turns the "geo" child into initial and changed positions for the view. listenToDevice picks
 * that node and attaches the listener; stopListening and startListening detach and reattach it as
 * the screen stops and starts. The fence load, apply and remove calls each fetch a refreshed
 * Firebase ID token, send it as a Bearer header through Retrofit, and report the outcome to the
 * view. Nearby-place lookups build a Places URL from the device's position and hand results
 * without an address back to the view for a wider retry.
 */
package com.dratalor.sultantracker.ui.map;

import android.util.Log;

import com.dratalor.sultantracker.api.ApiClient;
import com.dratalor.sultantracker.api.ServiceGenerator;
import com.dratalor.sultantracker.firebase.FirebaseDeviceRepository;
import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.models.Fence;
import com.dratalor.sultantracker.models.Geo;
import com.dratalor.sultantracker.models.PlaceResponse;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MapPresenter {

    private DatabaseReference deviceReference;
    private MapView view;

    /**
     * Only the "geo" child is used; other children of the device node are ignored. Firebase calls
     * onChildAdded for each existing child when the listener attaches, so every attach delivers
     * the current geo as an initial position, and later writes arrive as changes.
     */
    private ChildEventListener geoListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot data, String previousChildKey) {
            if(data.getValue() != null){
                String key = data.getKey();
                if(key.equals("geo")){
                    Geo geo = data.getValue(Geo.class);
                    view.onInitialGeo(geo);
                }
            }
        }

        @Override
        public void onChildChanged(DataSnapshot data, String previousChildKey) {
            String key = data.getKey();
            if(key.equals("geo")){
                Geo geo = data.getValue(Geo.class);
                view.onGeoUpdate(geo);
            }
        }

        // Removals, moves and cancellation are ignored.
        @Override
        public void onChildRemoved(DataSnapshot data) {

        }

        @Override
        public void onChildMoved(DataSnapshot data, String previousChildKey) {

        }

        @Override
        public void onCancelled(DatabaseError error) {

        }
    };
    public MapPresenter(MapView view){
        this.view = view;
    }

    /**
     * Forces a token refresh with getIdToken(true) and then sends the fence. On a successful
     * status it draws the fence it was given, not the response body. Other HTTP statuses show
     * nothing, network failures show a generic toast, and a null or failed token shows Invalid
     * Token.
     */
    public void applyFence(final Fence fence) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        firebaseUser.getIdToken(true)
                .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                    @Override
                    public void onSuccess(GetTokenResult getTokenResult) {
                        if(getTokenResult.getToken() != null){
                            String idToken = "Bearer ".concat(getTokenResult.getToken());
                            ApiClient apiClient = ServiceGenerator.createService(ApiClient.class);
                            Call<Fence> call = apiClient.applyFence(idToken, fence);
                            call.enqueue(new Callback<Fence>() {
                                @Override
                                public void onResponse(Call<Fence> call, Response<Fence> response) {
                                    if(response.isSuccessful()){
                                        view.drawFence(fence);
                                    }
                                }

                                @Override
                                public void onFailure(Call<Fence> call, Throwable t) {
                                    view.showToast("Something Happen Wrong");
                                }
                            });
                        } else {
                            view.showToast("Invalid Token");
                        }
                    }
                })
                .addOnFailureListener(e -> view.showToast("Invalid Token"));
    }

    public void callDriverPhone(Device device) {
        view.callDriverPhone(device);
    }

    /**
     * Starts the view's own setup; MapActivity calls it at the end of onCreate.
     */
    public void init() {
        view.initViews();
    }

    /**
     * Uses the same token flow as applyFence, and on success the view clears its circle. 401 and
     * 402 get their own toasts, while any other failing status shows nothing.
     */
    public void removeFence(final String id) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        firebaseUser.getIdToken(true)
                .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                    @Override
                    public void onSuccess(GetTokenResult getTokenResult) {
                        if(getTokenResult.getToken() != null){
                            String idToken = "Bearer ".concat(getTokenResult.getToken());
                            ApiClient apiClient = ServiceGenerator.createService(ApiClient.class);
                            Call<Void> call = apiClient.deleteFence(idToken,id);
                            call.enqueue(new Callback<Void>() {
                                @Override
                                public void onResponse(Call<Void> call, Response<Void> response) {
                                    if(response.isSuccessful()){
                                        view.clearFence();
                                    }else if(response.code() == 401){
                                        view.showToast("Invalid Token");
                                    }
                                    else if(response.code() == 402){
                                        view.showToast("Token Missing");
                                    }
                                }

                                @Override
                                public void onFailure(Call<Void> call, Throwable t) {
                                    view.showToast("Something Happen Wrong");
                                }
                            });
                        } else {
                            view.showToast("Invalid Token");
                        }
                    }
                })
                .addOnFailureListener(e -> view.showToast("Invalid Token"));
    }

    /**
     * Shows a progress dialog that both callbacks hide. The request goes to the Places
     * nearby-search endpoint; its host can be overridden through the system property
     * tracker.places.url. The latitude and longitude are joined by an encoded comma. The device
     * must carry a geo.
     */
    public void searchNearestPlace(final Device device, final int radius) {
        view.showProgressDialog();
        String API_KEY = "YOUR_PLACES_API_KEY";
        String url = System.getProperty("tracker.places.url", "https://maps.googleapis.com") + "/maps/api/place/nearbysearch/json?location="
                + device.getGeo().getLat()
                + "%2C"
                + device.getGeo().getLng()
                + "&radius=" + radius
                + "&rankBy=distance"
                + "&key=" + API_KEY;
        ApiClient apiClient = ServiceGenerator.createService(ApiClient.class);
        Call<PlaceResponse> call = apiClient.getNearestPlaces(url);
        call.enqueue(new Callback<PlaceResponse>() {
            @Override
            public void onResponse(Call<PlaceResponse> call, Response<PlaceResponse> response) {
                view.hideProgressDialog();
                if (response.isSuccessful()) {
                    PlaceResponse res = response.body();
                    // Only an OK status with at least one result goes further. An address from
                    // PlaceResponse.getAddress is shown, while a null one sends the radius back to
                    // the view, which retries at twice the size. Zero results and statuses other
                    // than OK show nothing beyond the hidden dialog.
                    if (res.getStatus().equals("OK")) {
                        if (res.getResults().size() > 0) {
                            String address = res.getAddress(device.getGeo().getLat(), device.getGeo().getLng());
                            if (address != null) {
                                view.showAddress(address);
                            } else {
                                view.retryNearestSearch(radius);
                            }
                        }
                    } else {
                        Log.d("XXXXX", "NOT OK");
                    }
                }
            }

            @Override
            public void onFailure(Call<PlaceResponse> call, Throwable t) {
                view.hideProgressDialog();
                Log.d("XXXXX", "NOT OK ERROR CALLED " + t.getMessage());
            }
        });
    }

    /**
     * Called once the vehicle marker is first placed. It draws the stored fence only when the
     * reply has a body, so an empty successful reply leaves no circle; 402 and 401 map to their
     * own toasts.
     */
    public void loadFence(final String id) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        firebaseUser.getIdToken(true)
                .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                    @Override
                    public void onSuccess(GetTokenResult getTokenResult) {
                         if(getTokenResult.getToken() != null){
                             String authToken = "Bearer ".concat(getTokenResult.getToken());
                             ApiClient apiClient = ServiceGenerator.createService(ApiClient.class);
                             Call<Fence> call = apiClient.getFence(authToken, id);
                             call.enqueue(new Callback<Fence>() {
                                 @Override
                                 public void onResponse(Call<Fence> call, Response<Fence> response) {
                                     if(response.isSuccessful()){
                                         if(response.body() != null){
                                             view.drawFence(response.body());
                                         }
                                     }else if(response.code() == 402){
                                         view.showToast("Auth Token Missing");
                                     }else if(response.code() == 401){
                                         view.showToast("Invalid Auth Token");
                                     }
                                 }

                                 @Override
                                 public void onFailure(Call<Fence> call, Throwable t) {
                                     view.showToast("Something Happen Wrong");
                                 }
                             });
                         } else {
                             view.showToast("Invalid Auth Token");
                         }
                    }
                })
                .addOnFailureListener(e -> view.showToast("Invalid Auth Token"));
    }

    /**
     * Does nothing until listenToDevice has set deviceReference, so a start before the map loads
     * attaches nothing.
     */
    public void startListening() {
        if (deviceReference != null) {
            deviceReference.addChildEventListener(geoListener);
        }
    }

    /**
     * Points at the device's child under the devices reference and attaches geoListener; the
     * reference is kept so that stop and start can detach and reattach the same listener.
     */
    public void listenToDevice(String id) {
        deviceReference = FirebaseDeviceRepository.getInstance().getDevicesReference().child(id);
        deviceReference.addChildEventListener(geoListener);
    }

    /**
     * Detaching stops geo callbacks from reaching the view while it is stopped.
     */
    public void stopListening() {
        if (deviceReference != null) {
            deviceReference.removeEventListener(geoListener);
        }
    }

    /**
     * Fills the view's detail panel from the device passed in.
     */
    public void showDevice(Device device) {
        view.bindDevice(device);
    }
}
