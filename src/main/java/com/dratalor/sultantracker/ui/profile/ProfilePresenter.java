/*
 * Mediates the profile screen. loadUser, openImagePicker and submitForm only forward to
 * ProfileView. validateUser checks the collected fields in order and stops at the first error.
 * updateProfile sends a multipart update authorised with a refreshed Firebase ID token. Its
 * callbacks hide the progress dialog on every outcome and, on success, have the view store the
 * User returned by the server.
 */
package com.dratalor.sultantracker.ui.profile;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.api.ApiClient;
import com.dratalor.sultantracker.api.ServiceGenerator;
import com.dratalor.sultantracker.models.User;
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

public class ProfilePresenter {
    private final ProfileView view;

    public ProfilePresenter(ProfileView view) {
        this.view = view;
    }

    public void loadUser() {
        view.showUser();
    }

    public void openImagePicker() {
        view.openImageCropper();
    }

    public void updateProfile(User user, byte[] imageByteArray ){
        view.showProgressDialog();
        // A signed-in user is expected, since getCurrentUser's result is used directly;
        // getIdToken(true) forces a refreshed token.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        firebaseUser.getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
            @Override
            public void onSuccess(GetTokenResult result) {
                if (result.getToken() != null) {
                    String token = "Bearer ".concat(result.getToken());

                    // Stays null when no image bytes were given, so the update is sent without an
                    // image part.
                    MultipartBody.Part imageFileRequest = null;
                    if(imageByteArray != null) {
                        RequestBody imageBody = RequestBody.create(MediaType.parse("image/jpeg"),imageByteArray);
                        // Sent as form field "image" with file name "image.jpg" and type
                        // image/jpeg.
                        imageFileRequest = MultipartBody.Part.createFormData("image", "image.jpg" ,imageBody);
                    }

                    // Each text value becomes a text/plain body; this relies on the fields having
                    // been filled by collectInput before the call.
                    RequestBody nameBody = RequestBody.create(MediaType.parse("text/plain"),user.getName());
                    RequestBody contactBody = RequestBody.create(MediaType.parse("text/plain"),user.getContact());
                    RequestBody addressBody = RequestBody.create(MediaType.parse("text/plain"),user.getAddress());
                    RequestBody orgNameBody = RequestBody.create(MediaType.parse("text/plain"),user.getOrganization_name());

                    // The keys are the multipart part names that carry the four text fields.
                    HashMap<String, RequestBody> keyValue = new HashMap<>();
                    keyValue.put("name", nameBody);
                    keyValue.put("contact", contactBody);
                    keyValue.put("organization_name", orgNameBody);
                    keyValue.put("address", addressBody);

                    // The user's _id picks the profile to update, alongside the token, the
                    // optional image part and the text parts.
                    Call<User> call = ServiceGenerator.createService(ApiClient.class).updateProfile(token, user.get_id(),imageFileRequest, keyValue);
                    call.enqueue(new Callback<User>() {
                        @Override
                        public void onResponse(Call<User> call, Response<User> response) {
                            view.hideProgressDialog();
                            if (response.isSuccessful()) {
                                // Stores the server's copy of the user, not the locally edited
                                // object.
                                view.saveUser(response.body());
                                view.showMessageDialog(R.string.success, R.string.user_update_success_message);
                            } else {
                                view.showMessageDialog(R.string.error, R.string.service_stop);
                            }
                        }

                        @Override
                        public void onFailure(Call<User> call, Throwable t) {
                            view.hideProgressDialog();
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

    public void submitForm() {
        view.collectInput();
    }

    /**
     * Fields are checked in the order name, contact, organization, address, and the first failure
     * returns false; an empty name with a bad phone shows only the name error. Non-null fields are
     * expected, as after submitForm.
     */
    public boolean validateUser(User user) {
        view.clearErrors();
        if (user.getName().equals("")) {
            view.showFieldError(1,"Empty Field Not Allowed");
            return false;
        }
        // An empty contact is caught before isValidPhone runs and gets the same phone message.
        if (user.getContact().equals("") || !MyUtil.isValidPhone(user.getContact())) {
            view.showFieldError(2,"Not a Valid Phone Number");
            return false;
        }
        if (user.getOrganization_name().equals("")) {
            view.showFieldError(3,"Empty Field Not Allowed");
            return false;
        }
        if (user.getAddress().equals("")) {
            view.showFieldError(4,"Empty Field Not Allowed");
            return false;
        }
        return true;
    }
}
