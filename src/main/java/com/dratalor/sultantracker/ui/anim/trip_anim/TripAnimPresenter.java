/*
 * Fetches a device's locations between a start and an end time for the trip playback screen.
 * fetchTripLocations gets a refreshed Firebase ID token and sends it as a Bearer header with the
 * StartEndRequest through the Retrofit ApiClient. It then passes the list or an error message to
 * the view, hiding the progress dialog on each outcome. showDateRange only forwards the dates to
 * the view.
 */
package com.dratalor.sultantracker.ui.anim.trip_anim;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.api.ApiClient;
import com.dratalor.sultantracker.api.ServiceGenerator;
import com.dratalor.sultantracker.models.Location;
import com.dratalor.sultantracker.models.StartEndRequest;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TripAnimPresenter {
    private TripAnimView view;

    public TripAnimPresenter(TripAnimView view) {
        this.view = view;
    }

    public void fetchTripLocations(final StartEndRequest request) {
        // Progress is shown first, and the response, call failure, null-token and token-failure
        // paths each hide it before any message.
        view.showProgressDialog();
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        // True forces a fresh token instead of a cached one.
        firebaseUser.getIdToken(true)
                .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                    @Override
                    public void onSuccess(GetTokenResult getTokenResult) {
                        if (getTokenResult.getToken() != null) {
                            String token = "Bearer " + getTokenResult.getToken();
                            ApiClient apiClient = ServiceGenerator.createService(ApiClient.class);
                            Call<List<Location>> call = apiClient.getStartEndLocations(token, request);
                            call.enqueue(new Callback<List<Location>>() {
                                @Override
                                public void onResponse(Call<List<Location>> call, Response<List<Location>> response) {
                                    view.hideProgressDialog();

                                    // When isSuccessful() holds, the list from body() goes to the view, which
                                    // draws it with the activity's device. If code() equals 401,
                                    // invalid_token_message is shown.
                                    if (response.isSuccessful()) {
                                        view.onLocationsLoaded(response.body());
                                    } else if (response.code() == 401) {
                                        view.showMessageDialog(R.string.error, R.string.invalid_token_message);

                                    } else {
                                        // Any status that is neither successful nor 401 ends here.
                                        view.showMessageDialog(R.string.error, R.string.service_stop);
                                        view.showMessageDialog(R.string.error, R.string.server_error);
                                    }
                                }

                                @Override
                                public void onFailure(Call<List<Location>> call, Throwable t) {
                                    // Reached when no HTTP response came back at all; the dialog
                                    // is hidden and server_error is shown.
                                    view.hideProgressDialog();
                                    view.showMessageDialog(R.string.error, R.string.server_error);
                                }
                            });
                        } else {
                            // A null token stops the fetch before any request is made and is
                            // reported as invalid_token_message.
                            view.hideProgressDialog();
                            view.showMessageDialog(R.string.error, R.string.invalid_token_message);
                        }
                    }
                })
                .addOnFailureListener(e -> {
                    // A failure of the token task itself gives the same invalid-token message.
                    view.hideProgressDialog();
                    view.showMessageDialog(R.string.error, R.string.invalid_token_message);
                });
    }

    /**
     * Passes the start and end straight to the view, which decides how to show them.
     */
    public void showDateRange(Date start, Date end) {
        view.showDateRange(start,end);
    }
}
