/*
 * Loads and deletes shared-device entries for SharedVehicleView. Both methods follow the same
 * path. They show the progress dialog, fetch a fresh Firebase ID token for the current user, and
 * send it as a "Bearer " header on an asynchronous Retrofit call. Each outcome hides the progress
 * dialog before reporting back to the view. A missing token or a failed token request leads to the
 * invalid-token message.
 */
package com.dratalor.sultantracker.ui.shared_vehicle;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.api.ApiClient;
import com.dratalor.sultantracker.api.ServiceGenerator;
import com.dratalor.sultantracker.models.SharedDevice;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SharedVehiclePresenter {
    private SharedVehicleView view;

    public SharedVehiclePresenter(SharedVehicleView view) {
        this.view = view;
    }

    /**
     * The request uses the SharedDevice's own id, not the id of its Device.
     */
    public void deleteSharedUser(final SharedDevice device) {
        view.showProgressDialog();
        // Passing true forces a token refresh instead of reusing a cached token.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
            @Override
            public void onSuccess(GetTokenResult getTokenResult) {
                String token = getTokenResult.getToken();
                // A null token is handled like a failed token request.
                if (token != null) {
                    token = "Bearer ".concat(token);
                    ApiClient apiClient = ServiceGenerator.createService(ApiClient.class);
                    Call<Void> call = apiClient.deleteSharedUser(token, device.get_id());

                    call.enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            view.hideProgressDialog();
                            // When response.isSuccessful() is false, the row stays and no message is shown.
                            if (response.isSuccessful()) {
                                // The row is removed from the list only after the server accepts
                                // the delete.
                                view.onDeviceDeleted(device);
                            }
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            view.hideProgressDialog();
                            // onFailure covers calls that got no usable response, such as network
                            // errors.
                            view.showMessageDialog(R.string.error, R.string.server_error);
                        }
                    });
                } else {
                    view.hideProgressDialog();
                    view.showMessageDialog(R.string.error, R.string.invalid_token_message);
                }
            }
        }).addOnFailureListener(e -> {
            view.hideProgressDialog();
            view.showMessageDialog(R.string.error, R.string.invalid_token_message);
        });
    }

    /**
     * id is the user id that the activity reads from UserPreference.
     */
    public void loadSharedDevices(final String id) {
        view.showProgressDialog();
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
            @Override
            public void onSuccess(GetTokenResult getTokenResult) {
                String token = getTokenResult.getToken();
                if (token != null) {
                    token = "Bearer ".concat(token);
                    ApiClient apiClient = ServiceGenerator.createService(ApiClient.class);
                    Call<List<SharedDevice>> call = apiClient.getSharedDevices(token, id);

                    call.enqueue(new Callback<List<SharedDevice>>() {
                        @Override
                        public void onResponse(Call<List<SharedDevice>> call, Response<List<SharedDevice>> response) {
                            view.hideProgressDialog();
                            if (response.isSuccessful()) {
                                // The body goes to the view as it is, and the adapter then drops
                                // entries that have no Device.
                                view.showSharedDevices(response.body());
                            }
                        }

                        @Override
                        public void onFailure(Call<List<SharedDevice>> call, Throwable t) {
                            // A failed load only hides the progress dialog and shows no message,
                            // unlike a failed delete.
                            view.hideProgressDialog();
                        }
                    });
                } else {
                    view.hideProgressDialog();
                    view.showMessageDialog(R.string.error, R.string.invalid_token_message);
                }
            }
        }).addOnFailureListener(e -> {
            view.hideProgressDialog();
            view.showMessageDialog(R.string.error, R.string.invalid_token_message);
        });
    }


}
