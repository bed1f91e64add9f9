/*
 * Mediates the edit-device screen: it tells the view what to show, checks the edited Device, and
 * uploads it. Saving needs the calls in the order readInputs, validateInput, then updateDevice,
 * because validation reads the fields that collectInput has just written. updateDevice runs
 * asynchronously. It gets a fresh Firebase ID token, builds a multipart request with an optional
 * JPEG image and six text parts, and sends it through the Retrofit ApiClient. The results handled
 * here are reported with showMessageDialog.
 */
package com.dratalor.sultantracker.ui.editdevice;

import com.dratalor.sultantracker.api.ApiClient;
import com.dratalor.sultantracker.api.ServiceGenerator;
import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.utils.MyUtil;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditDevicePresenter {
    /**
     * The screen this presenter drives; it is set once and used for every callback.
     */
    private EditDeviceView view;
    public EditDevicePresenter(EditDeviceView view) {
        this.view=view;
    }

    public void loadDevice(Device device) {
        view.showDevice(device);
    }

    public void pickImage() {
        view.openImagePicker();
    }


    public void updateDevice(final Device device, final byte[] imageBytes) {

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Passing true forces a token refresh. A failed token request or a null token shows an
        // error message.
        user.getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
            @Override
            public void onSuccess(GetTokenResult getTokenResult) {
                if(getTokenResult.getToken()!=null){
                    // The token is sent as a bearer credential in the header; a token t becomes
                    // "Bearer t".
                    String authHeader = "Bearer ".concat(getTokenResult.getToken());
                    MultipartBody.Part photoBody=null;
                    // With null bytes no image part is built, and photoBody stays null for the
                    // call.
                    if(imageBytes!=null)photoBody = MultipartBody.Part.createFormData("image", "image.jpg",
                            RequestBody.create(MediaType.parse("image/jpeg"),
                                    imageBytes));
                    RequestBody driverName =
                            RequestBody.create(MediaType.parse("text/plain"), device.getDriver_name());
                    RequestBody driverPhone =
                            RequestBody.create(MediaType.parse("text/plain"),
                                    device.getDriver_phone());
                    RequestBody simNumber =
                            RequestBody.create(MediaType.parse("text/plain"),
                                    device.getDevice_sim_number());
                    RequestBody registration =
                            RequestBody.create(MediaType.parse("text/plain"),
                                    device.getRegistration_number());
                    RequestBody mileage =
                            RequestBody.create(MediaType.parse("text/plain"),
                                    String.valueOf(device.getMileage()));
                    RequestBody consumption =
                            RequestBody.create(MediaType.parse("text/plain"),
                                    String.valueOf(device.getCongestion_consumption()));
                    // The map keys are sent as the names of the text parts. The device id is
                    // passed to the call as a separate argument.
                    HashMap<String, RequestBody> params = new HashMap<>();
                    params.put("driver_name",driverName);
                    params.put("driver_phone",driverPhone);
                    params.put("device_sim_number",simNumber);
                    params.put("registration_number",registration);
                    params.put("mileage",mileage);
                    params.put("congestion_consumption",consumption);
                    // A new service instance is created for each update.
                    ApiClient client = ServiceGenerator.createService(ApiClient.class);

                    client.updateDevice(
                            authHeader,
                            device.getId(),
                            photoBody,
                            params)
                            .enqueue(new Callback<Device>() {
                                @Override
                                public void onResponse(Call<Device> call, Response<Device> response) {
                                    // Any 2xx status counts as success; the returned Device body
                                    // is not used.
                                    if (response.isSuccessful()){
                                        view.showMessageDialog("Success","Vehicle Information Updated Successfully");
                                    }
                                    else {
                                        // Status 402 gets its own failure message, and every other
                                        // non-success status shows the generic server error.
                                        if(response.code()==402){
                                            view.showMessageDialog("Error", "Failed to update vehicle information");
                                        } else {
                                            view.showMessageDialog("Error", "Server Error Please Try Again Later");
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<Device> call, Throwable t) {
                                    // Network and conversion failures arrive here and share the
                                    // generic server error message.
                                    view.showMessageDialog("Error", "Server Error Please Try Again Later");
                                }
                            });
                } else {
                    // A successful token request that returns a null token is treated like an
                    // expired session.
                    view.showMessageDialog("Error", "Your session has expired. Please sign in again.");
                }
            }
        }).addOnFailureListener(e -> view.showMessageDialog("Error", "Your session has expired. Please sign in again."));


    }

    public void readInputs() {
        view.collectInput();
    }

    public boolean validateInput(Device device) {
        // Errors are cleared first so that only the error from this run is shown.
        view.clearErrors();
        // Checks stop at the first failure, in field order 1 to 5, so at most one error shows at a
        // time.
        if(device.getDriver_name().equals("")){
            view.showFieldError(1,"Empty Field Not Allowed");
            return false;
        }
        // The empty check runs first, so MyUtil.isValidPhone is only reached for a non-empty
        // number.
        if(device.getDriver_phone().equals("") || !MyUtil.isValidPhone(device.getDriver_phone())){
            view.showFieldError(2,"Not a Valid Phone Number");
            return false;
        }else if(device.getRegistration_number().equals("")){
            view.showFieldError(3,"Please Set a Numeric Value");
            return false;
        }else if(device.getMileage()<=0){
            view.showFieldError(4,"Mileage Should Greater than 0");
            return false;
        }else if(device.getCongestion_consumption()<=0){
            view.showFieldError(5,"Congestion Consumption Should Greater than 0");
            return false;
        }
        return true;
    }
}
