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

import n.d;
import n.f;
import n.t;

/**
 * Builds a power command for a device and saves it on the server with a freshly refreshed ID
 * token.
 */
public class CommandPresenter {
    private CommandView view;

    public CommandPresenter(CommandView view) {
        this.view = view;
    }

    public void sendCommand(int position, final Device device) {
        // Only positions 0 and 1 produce command type S20, with power ON or OFF. Any other
        // position sends empty strings for both fields.
        String command_type = position == 0 || position == 1 ? "S20" : "";
        String power = position == 0 ? "ON" : position == 1 ? "OFF" : "";
        final Command command = new Command();
        command.setDevice_id(device.getId());
        command.setCommand_type(command_type);
        command.setPower(power);
        // The device id and center number are copied from the Device, so it must not be null.
        command.setCenter_number(device.getCenter_number());

        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        // The token is refreshed on every send. No progress dialog is shown for this call.
        firebaseUser.getIdToken(true)
                .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                    @Override
                    public void onSuccess(GetTokenResult getTokenResult) {
                        if (getTokenResult.getToken() != null) {
                            String token = "Bearer " + getTokenResult.getToken();
                            ApiClient apiClient = ServiceGenerator.createService(ApiClient.class);
                            d<Command> call = apiClient.saveCommand(token, command);
                            call.D(new f<Command>() {
                                @Override
                                public void a(d<Command> call, t<Command> response) {

                                    // When d() holds, the success dialogs are shown. If b() equals
                                    // 401, auth_failed is shown.
                                    if (response.d()){
                                        Command cm=response.a();
                                        view.showMessageDialog(R.string.success, R.string.command_send_message);
                                        view.showMessageDialog("Success","");
                                    }else if (response.b() == 401) {
                                        view.showMessageDialog(R.string.error, R.string.auth_failed);
                                    }
                                }

                                @Override
                                public void b(d<Command> call, Throwable t) {
                                    Log.d("ERRROR",t.getMessage());
                                    view.showMessageDialog("Error","Server Error. Please Try Again Later");
                                }
                            });
                        }

                    }
                });
    }
}
