/*
 * Sends a power command for a device to the server. sendCommand builds a Command from the row
 * position and the device, then gets a refreshed Firebase ID token. It posts the command through
 * the Retrofit ApiClient with a Bearer header and reports success or the kind of failure to the
 * view in message dialogs. Unlike the playback presenters, it shows no progress dialog.
 */
package com.dratalor.sultantracker.ui.command;

import android.util.Log;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.api.ApiClient;
import com.dratalor.sultantracker.api.ServiceGenerator;
import com.dratalor.sultantracker.models.Command;
import com.dratalor.sultantracker.models.Device;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommandPresenter {
    private CommandView view;

    public CommandPresenter(CommandView view) {
        this.view = view;
    }

    public void sendCommand(int position, final Device device) {
        // Rows 0 and 1 share the command type S20, and any other position leaves both type and
        // power empty.
        String command_type = position == 0 || position == 1 ? "S20" : "";
        // For example, position 0 gives ON and position 1 gives OFF.
        String power = position == 0 ? "ON" : position == 1 ? "OFF" : "";
        final Command command = new Command();
        command.setDevice_id(device.getId());
        command.setCommand_type(command_type);
        command.setPower(power);
        // The device id and center number come from the Device passed in, so the command targets
        // that device.
        command.setCenter_number(device.getCenter_number());

        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        // True forces a refreshed token rather than a cached one.
        firebaseUser.getIdToken(true)
                .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                    @Override
                    public void onSuccess(GetTokenResult getTokenResult) {
                        if (getTokenResult.getToken() != null) {
                            String token = "Bearer " + getTokenResult.getToken();
                            ApiClient apiClient = ServiceGenerator.createService(ApiClient.class);
                            Call<Command> call = apiClient.saveCommand(token, command);
                            call.enqueue(new Callback<Command>() {
                                @Override
                                public void onResponse(Call<Command> call, Response<Command> response) {

                                    // When isSuccessful() holds, the success dialogs are shown. If code() equals
                                    // 401, auth_failed is shown, and any other status service_stop.
                                    if (response.isSuccessful()){
                                        view.showMessageDialog(R.string.success, R.string.command_send_message);
                                        view.showMessageDialog("Success","");
                                    }else if (response.code() == 401) {
                                        view.showMessageDialog(R.string.error, R.string.auth_failed);
                                    } else {
                                        view.showMessageDialog(R.string.error, R.string.service_stop);
                                    }
                                }

                                @Override
                                public void onFailure(Call<Command> call, Throwable t) {
                                    // String.valueOf turns a null message into the text "null", so
                                    // the log call still gets a string.
                                    Log.d("ERRROR",String.valueOf(t.getMessage()));
                                    view.showMessageDialog("Error","Server Error. Please Try Again Later");
                                }
                            });
                        } else {
                            // A null token stops here with auth_failed, and no request is sent.
                            view.showMessageDialog(R.string.error, R.string.auth_failed);
                        }

                    }
                })
                .addOnFailureListener(e -> view.showMessageDialog(R.string.error, R.string.auth_failed));
    }
}
