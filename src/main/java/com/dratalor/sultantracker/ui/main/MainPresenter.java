/*
 * Links the main screen to Firebase and the REST API. fetchFcmToken gets the instance-ID token,
 * stores it on the user through the view and then posts it to the profile endpoint, using a fresh
 * Firebase ID token as the bearer credential. Exit confirmation and phone calls are passed
 * straight back to the view. Every network step is asynchronous, and only failures are reported,
 * as a toast.
 */
package com.dratalor.sultantracker.ui.main;

import com.dratalor.sultantracker.api.ApiClient;
import com.dratalor.sultantracker.api.ServiceGenerator;
import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.models.User;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainPresenter {

    private MainUiActions view;

    public MainPresenter(MainUiActions view) {
        this.view = view;
    }

    private void onTokenReceived(User user, Task<InstanceIdResult> task) {
        // A failed token fetch stops here, so neither the stored user nor the server is updated.
        if (!task.isSuccessful()) {
            return;
        }
        user.setToken(task.getResult().getToken());
        view.saveUser(user);
        // The user is saved locally first, so the new token is kept even if the upload fails.
        updateProfileOnServer(user);
    }

    private void updateProfileOnServer(User user) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // Passing true forces a refreshed ID token instead of a cached one. This needs a signed-in
        // Firebase user, since getCurrentUser returns null when nobody is signed in.
        Task<GetTokenResult> taskGettToken = firebaseUser.getIdToken(true);
        taskGettToken.addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
            @Override
            public void onSuccess(GetTokenResult getTokenResult) {
                String token = getTokenResult.getToken();
                // A null ID token skips the upload without showing any toast.
                if (token != null) {
                    String bearerToken = "Bearer ".concat(token);
                    ApiClient apiClient = ServiceGenerator.createService(ApiClient.class);
                    // The token is sent as a text/plain part keyed "token", and the third
                    // updateProfile argument is passed as null.
                    RequestBody userToken = RequestBody.create(MediaType.parse("text/plain"), user.getToken());
                    HashMap<String, RequestBody> params = new HashMap<>();
                    params.put("token", userToken);
                    Call<User> updateCall = apiClient.updateProfile(bearerToken, user.get_id(), null, params);
                    updateCall.enqueue(new Callback<User>() {
                        @Override
                        public void onResponse(Call<User> call, Response<User> response) {
                            // Only a non-2xx response or a transport failure shows a toast; a
                            // successful update is silent.
                            if (!response.isSuccessful()) {
                                view.showToast("User Updated Failed");
                            }
                        }

                        @Override
                        public void onFailure(Call<User> call, Throwable t) {
                            view.showToast("User Updated Failed");
                        }
                    });
                }
            }
        });
    }

    public void callDriverPhone(Device device) {
        view.callDriverPhone(device);
    }

    public void confirmExit() {
        view.showExitDialog();
    }

    public void fetchFcmToken(User user) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> onTokenReceived(user, task));
    }
}
