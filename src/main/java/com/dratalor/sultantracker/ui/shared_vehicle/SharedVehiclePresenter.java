package com.dratalor.sultantracker.ui.shared_vehicle;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.api.ApiClient;
import com.dratalor.sultantracker.api.ServiceGenerator;
import com.dratalor.sultantracker.models.SharedDevice;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;

import java.util.List;

import n.d;
import n.f;
import n.t;

/**
 * Every call fetches a Firebase ID token and sends it as "Bearer <token>".
 */
public class SharedVehiclePresenter {
    private SharedVehicleView view;

    public SharedVehiclePresenter(SharedVehicleView view) {
        this.view = view;
    }

    public void deleteSharedUser(final SharedDevice device) {
        view.showProgressDialog();
        // getIdToken(true) forces a refresh instead of using a cached token. It needs a signed-in
        // user.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
            @Override
            public void onSuccess(GetTokenResult getTokenResult) {
                String token = getTokenResult.getToken();
                if (token != null) {
                    token = "Bearer ".concat(token);
                    ApiClient apiClient = ServiceGenerator.createService(ApiClient.class);
                    // Sends the share record's _id, not the vehicle's id.
                    d<Void> call = apiClient.deleteSharedUser(token, device.get_id());

                    call.D(new f<Void>() {
                        @Override
                        public void a(d<Void> call, t<Void> response) {
                            view.hideProgressDialog();
                            // When response.d() is false, the row stays and no message is shown.
                            if (response.d()) {
                                view.onDeviceDeleted(device);
                            }
                        }

                        @Override
                        public void b(d<Void> call, Throwable t) {
                            view.hideProgressDialog();
                            // Only calls that fail to complete reach here and show the server
                            // error.
                            view.showMessageDialog(R.string.error, R.string.server_error);
                        }
                    });
                }
            }
        });
    }

    public void loadSharedDevices(final String id) {
        view.showProgressDialog();
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
            @Override
            public void onSuccess(GetTokenResult getTokenResult) {
                String token = getTokenResult.getToken();
                if (token != null) {
                    token = "Bearer ".concat(token);
                    ApiClient apiClient = ServiceGenerator.createService(ApiClient.class);
                    d<List<SharedDevice>> call = apiClient.getSharedDevices(token, id);

                    call.D(new f<List<SharedDevice>>() {
                        @Override
                        public void a(d<List<SharedDevice>> call, t<List<SharedDevice>> response) {
                            view.hideProgressDialog();
                            if (response.d()) {
                                // The list goes to the adapter, which drops entries without a
                                // device.
                                view.showSharedDevices(response.a());
                            }
                        }

                        @Override
                        public void b(d<List<SharedDevice>> call, Throwable t) {
                            // On failure the progress dialog is hidden and the list is left as it
                            // was.
                            view.hideProgressDialog();
                        }
                    });
                }
            }
        });
    }


}
