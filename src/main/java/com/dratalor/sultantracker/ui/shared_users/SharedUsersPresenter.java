/*
 * Talks to the backend for the shared-users screen and reports every outcome through
 * SharedUsersView. Loading and deleting follow the same chain: show the progress dialog, get a
 * fresh Firebase ID token for the signed-in user and send it as a Bearer header through a Retrofit
 * ApiClient. The dialog is then hidden on every outcome, and the view either gets the result or
 * shows an error. Search keeps no state here and just hands the query back to the view.
 */
package com.dratalor.sultantracker.ui.shared_users;

import androidx.annotation.NonNull;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.api.ApiClient;
import com.dratalor.sultantracker.api.ServiceGenerator;
import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.models.SharedUser;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SharedUsersPresenter {
    private SharedUsersView view;

    public SharedUsersPresenter(SharedUsersView view) {
        this.view = view;
    }

    public void deleteSharedUser(final SharedUser sharedUser) {
        // Each success, error and failure branch below hides this dialog again.
        view.showProgressDialog();
        // getCurrentUser must not be null, so a user has to be signed in; passing true forces a
        // token refresh instead of reusing a cached one.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                    @Override
                    public void onSuccess(GetTokenResult getTokenResult) {
                        String token = getTokenResult.getToken();
                        if (token!=null) {
                            token = "Bearer " + token;
                            ApiClient client = ServiceGenerator.createService(ApiClient.class);
                            client.deleteSharedUser(token, sharedUser.get_id()).enqueue(new Callback<Void>() {

                                @Override
                                public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                                    view.hideProgressDialog();
                                    // On a 2xx reply the view drops the row; any other status
                                    // shows the service_stop message.
                                    if (response.isSuccessful()) {
                                        view.onSharedUserDeleted(sharedUser);
                                    } else {
                                        view.showMessageDialog(R.string.error, R.string.service_stop);
                                    }
                                }

                                // Reached when no HTTP reply arrives, such as on a network error,
                                // and shows server_error instead.
                                @Override
                                public void onFailure(@NonNull Call<Void> call, @NonNull Throwable throwable) {
                                    view.hideProgressDialog();
                                    view.showMessageDialog(R.string.error,R.string.server_error);
                                }
                            });
                        } else {
                            // A token task that succeeds without a token is treated like a token
                            // failure.
                            view.hideProgressDialog();
                            view.showMessageDialog(R.string.error, R.string.invalid_token_message);
                        }
                    }
                })
                .addOnFailureListener(e -> {
                    // Token fetch failures also end in invalid_token_message, so token problems
                    // and server problems show different messages.
                    view.hideProgressDialog();
                    view.showMessageDialog(R.string.error, R.string.invalid_token_message);
                });
    }


    /**
     * Keeps no list or query; the view filters its adapter.
     */
    public void searchUsers(String query) {
        view.filterUsers(query);
    }

    public void loadSharedUsers(final Device device) {
        view.showProgressDialog();
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                    @Override
                    public void onSuccess(GetTokenResult getTokenResult) {
                        String token = getTokenResult.getToken();
                        if (token!=null) {
                            token = "Bearer " + token;
                            ApiClient client = ServiceGenerator.createService(ApiClient.class);
                            // The device id selects whose shared users are fetched; device must
                            // not be null.
                            client.getSharedUser(token, device.getId()).enqueue(new Callback<List<SharedUser>>() {
                                @Override
                                public void onResponse(@NonNull Call<List<SharedUser>> call, @NonNull Response<List<SharedUser>> response) {
                                    view.hideProgressDialog();
                                    if (response.isSuccessful()) {
                                        // The body is appended to the adapter, not swapped in, so
                                        // calling this twice lists the users twice.
                                        view.showUsers(response.body());
                                    } else if (response.code()==402){
                                        view.showMessageDialog(R.string.error,R.string.auth_failed);
                                    } else {
                                        view.showMessageDialog(R.string.error, R.string.service_stop);
                                    }
                                }

                                @Override
                                public void onFailure(@NonNull Call<List<SharedUser>> call, @NonNull Throwable throwable) {
                                    view.hideProgressDialog();
                                    view.showMessageDialog(R.string.error,R.string.server_error);
                                }
                            });
                        } else {
                            view.hideProgressDialog();
                            view.showMessageDialog(R.string.error, R.string.invalid_token_message);
                        }
                    }
                })
                .addOnFailureListener(e -> {
                    view.hideProgressDialog();
                    view.showMessageDialog(R.string.error, R.string.invalid_token_message);
                });
    }
}
