/*
 * Connects the search screen to the backend. Each request first gets a freshly refreshed Firebase
 * ID token, builds a Bearer header from it, and then calls ApiClient through Retrofit, reporting
 * back through SearchUserView. Every request opens the progress dialog first. Each exit path hides
 * it before showing users or a message: token failure, null token, HTTP error, network failure or
 * success. filterUsers does no network work; it passes the query straight back to the view for
 * local filtering. The presenter keeps only the view reference and creates a new ApiClient service
 * per call.
 */
package com.dratalor.sultantracker.ui.search_user;

import com.dratalor.sultantracker.api.ApiClient;
import com.dratalor.sultantracker.api.ServiceGenerator;
import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.models.ShareDeviceRequest;
import com.dratalor.sultantracker.models.User;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchUserPresenter {
    private SearchUserView view;

    public SearchUserPresenter(SearchUserView view) {
        this.view = view;
    }


    public void filterUsers(String query) {
        view.filterUsers(query);
    }

    public void searchUsers(String query) {
        view.showProgressDialog();
        // getIdToken(true) forces a token refresh on each search instead of reusing a cached one.
        // The Task listeners run on the main thread, so the view calls inside them happen on the
        // UI thread.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
            @Override
            public void onSuccess(GetTokenResult getTokenResult) {
                if (getTokenResult.getToken() != null) {
                    // The header value is the raw ID token after a Bearer prefix; for example,
                    // token abc becomes Bearer abc.
                    String token = "Bearer " + getTokenResult.getToken();
                    ApiClient apiClient = ServiceGenerator.createService(ApiClient.class);
                    Call<List<User>> call = apiClient.getQueryUsers(token, query);
                    call.enqueue(new Callback<List<User>>() {
                        @Override
                        public void onResponse(Call<List<User>> call, Response<List<User>> response) {
                            // The dialog is hidden before the branch, so neither a success nor an
                            // error status leaves it on screen.
                            view.hideProgressDialog();
                            if (response.isSuccessful()) {
                                // The body goes straight to the adapter, which appends it to the
                                // rows already shown.
                                view.showUsers(response.body());
                            } else view.showMessageDialog("Error", "Something Happen Wrong");
                        }

                        @Override
                        public void onFailure(Call<List<User>> call, Throwable t) {
                            view.hideProgressDialog();
                            view.showMessageDialog("Error", "Server Error, Please Try again Later");
                        }
                    });
                } else {
                    view.hideProgressDialog();
                    view.showMessageDialog("Error", "Invalid Auth Token!!");
                }
            }
        }).addOnFailureListener(e -> {
            view.hideProgressDialog();
            view.showMessageDialog("Error", "Invalid Auth Token!!");
        });
    }

    public void shareDevice(User user, Device device) {
        view.showProgressDialog();
        // This uses the same token step as searchUsers. The request pairs the device's id with the
        // chosen user's _id.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
            @Override
            public void onSuccess(GetTokenResult getTokenResult) {
                if (getTokenResult.getToken() != null) {
                    String token = "Bearer " + getTokenResult.getToken();
                    ShareDeviceRequest shareDeviceRequest = new ShareDeviceRequest(device.getId(), user.get_id());
                    ApiClient apiClient = ServiceGenerator.createService(ApiClient.class);
                    apiClient.sharedDevice(token, shareDeviceRequest).enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            view.hideProgressDialog();
                            if (response.isSuccessful()) {
                                view.showMessageDialog("Success", "Shared vehicle Successfully!!");
                            } else if (response.code() == 402) {
                                view.showMessageDialog("Error", "Auth Token Missing!!");
                            } else if (response.code() == 401) {
                                view.showMessageDialog("Error", "Invalid Auth Token!!");
                            } else view.showMessageDialog("Error", "Already Shared this Vehicle to this User!!");
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            // onFailure covers network errors and failures to read the response.
                            // HTTP error codes arrive in onResponse instead.
                            view.hideProgressDialog();
                            view.showMessageDialog("Error", "Server Error!!");
                        }
                    });
                } else {
                    view.hideProgressDialog();
                    view.showMessageDialog("Error", "Invalid Auth Token!!");
                }
            }
        }).addOnFailureListener(e -> {
            view.hideProgressDialog();
            view.showMessageDialog("Error", "Invalid Auth Token!!");
        });
    }
}
