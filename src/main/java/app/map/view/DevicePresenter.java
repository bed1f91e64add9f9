/*
 * Connects the map screen to two data sources: a Firebase query of the user's devices and the
 * Places nearby-search endpoint. startListening builds the query once, on the "uid" child equal to
 * the user's id. It attaches deviceListener, which turns each changed child into a Device and
 * passes it to the view. stopListening detaches that same listener. searchNearbyAddress shows
 * progress and enqueues a Retrofit call, and hides progress whatever the outcome. It either shows
 * the matched address or asks the view to search again. The remaining methods pass marker, bounds
 * and info-panel requests straight to the view.
 */
package app.map.view;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dratalor.sultantracker.api.ApiClient;
import com.dratalor.sultantracker.api.ServiceGenerator;
import com.dratalor.sultantracker.firebase.FirebaseDeviceRepository;
import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.models.PlaceResponse;
import com.dratalor.sultantracker.models.User;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DevicePresenter {


    private MapView view;
    private FirebaseDeviceRepository deviceRepository;
    /**
     * Built lazily by the first startListening and kept, so stopListening can remove the listener
     * from the same query object.
     */
    private Query query;

    public void resetView() {
        view.resetInfoPanel();
    }


    public DevicePresenter(MapView view) {

        this.view = view;
        deviceRepository = FirebaseDeviceRepository.getInstance();


    }

    public void addDeviceMarker(Device device) {
        view.addMarker(device);
    }

    /**
     * The query is filtered by the user given on the first call only; later calls reuse it
     * whatever user they pass.
     */
    public void startListening(User user) {
        if(query==null)
        query = deviceRepository.getDevicesReference()
                .orderByChild("uid")
                .equalTo(user.get_id());
        query.addChildEventListener(deviceListener);
    }

    /**
     * Base host comes from the "tracker.places.url" system property when set, so the endpoint can
     * be redirected. Location is "lat%2Clng", %2C being a URL-encoded comma; e.g. lat 12.5, lng
     * 77.6, radius 100 gives "location=12.5%2C77.6&radius=100&rankBy=distance&key=...".
     */
    public void searchNearbyAddress(final Device device, final int radius) {
        view.showProgressDialog();
        String url = System.getProperty("tracker.places.url", "https://maps.googleapis.com") + "/maps/api/place/nearbysearch/json?location="
                + device.getGeo().getLat() + "%2C" +
                device.getGeo().getLng() + "&radius=" +
                radius +
                "&rankBy=distance&key=YOUR_PLACES_API_KEY";

        // A fresh service is created per lookup; nothing is cached between searches.
        ApiClient apiClient = ServiceGenerator.createService(ApiClient.class);

        Call<PlaceResponse> call = apiClient.getNearestPlaces(url);

        // Asynchronous; this method returns at once and the view hears back only through the
        // callbacks below.
        call.enqueue(new Callback<PlaceResponse>() {
            @Override
            public void onResponse(Call<PlaceResponse> call, Response<PlaceResponse> response) {
                view.hideProgressDialog();
                // A non-2xx reply only hides the progress dialog; nothing is shown.
                if (response.isSuccessful()) {
                    PlaceResponse resp = response.body();
                    if (resp.getStatus().equals("OK")) {
                        // A status of "OK" with an empty result list ends silently as well.
                        if (resp.getResults().size() > 0) {
                            String address = resp.getAddress(device.getGeo().getLat(), device.getGeo().getLng());
                            if (address != null)
                                view.showAddress(address);
                            else {
                                // No matching address at this radius: the fragment's searchNearby
                                // calls back here with double the radius, e.g. 100, then 200, then
                                // 400, until an address turns up or the status stops being "OK".
                                view.searchNearby(radius);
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


    public void stopListening() {
        // No-op when startListening was never called.
        if(query!=null)
        query.removeEventListener(deviceListener);
    }

    public void showDeviceInfo(Device device) {
        view.showDeviceInfo(device);
    }

    public void showAllDevices(List<Device> devices) {

        view.fitBounds(devices);
    }

    /**
     * Only changes are acted on; added, removed or moved children and cancellation are ignored, so
     * new devices do not get markers from here.
     */
    private ChildEventListener deviceListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            // Firebase maps the snapshot's fields onto Device; the view then refreshes its copy,
            // info panel and marker.
            Device device = dataSnapshot.getValue(Device.class);
            view.updateDevice(device);

        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {

        }
    };


}
