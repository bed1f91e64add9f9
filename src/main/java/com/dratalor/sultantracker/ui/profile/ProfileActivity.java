/*
 * Shows and edits the signed-in user's profile. onCreate loads the stored User from UserPreference
 * and creates the ProfilePresenter. initViews then binds the widgets and asks the presenter to
 * load the user, which calls back to showUser. On update, the form fields are copied into that
 * same User object, checked by the presenter, and sent with the optional cropped image. On success
 * the presenter has this activity store the returned User. The camera button opens a square
 * cropper whose result replaces selectedImage and the shown picture.
 */
package com.dratalor.sultantracker.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.models.User;
import com.dratalor.sultantracker.utils.BaseActivity;
import com.dratalor.sultantracker.utils.UserPreference;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.IOException;

public class ProfileActivity extends BaseActivity implements ProfileView, View.OnClickListener {

    // ProfilePresenter
    private ProfilePresenter presenter;

    // Views Widgets
    private TextInputLayout nameLayout;
    private TextInputLayout contactLayout;
    private TextInputLayout organizationLayout;
    private TextInputLayout addressLayout;

    private TextInputEditText nameInput;
    private TextInputEditText contactInput;
    private TextInputEditText organizationInput;
    private TextInputEditText addressInput;

    private ImageView cameraButton;
    private ImageView profileImage;

    private Button updateButton;
    private TextView nameText;
    private TextView emailText;

    /**
     * Latest cropped picture; stays null until a crop succeeds and is turned into bytes only when
     * an update is submitted.
     */
    private Bitmap selectedImage;

    // User Object
    private User user;

    private void initViews() {
        nameText = findViewById(R.id.name);
        emailText = findViewById(R.id.email);
        nameLayout = findViewById(R.id.ti_name);
        contactLayout = findViewById(R.id.ti_contact);
        organizationLayout = findViewById(R.id.ti_organization_name);
        addressLayout = findViewById(R.id.ti_address);
        nameInput = findViewById(R.id.et_name);
        contactInput = findViewById(R.id.et_contact);
        organizationInput = findViewById(R.id.et_organization_name);
        addressInput = findViewById(R.id.et_address);
        cameraButton = findViewById(R.id.camera);
        profileImage = findViewById(R.id.image);
        updateButton = findViewById(R.id.btn_update);
        cameraButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);

        // Must follow the findViewById calls, since it leads to showUser, which writes into these
        // widgets.
        presenter.loadUser();
    }

    @Override
    public void showUser() {
        nameText.setText(user.getName());
        emailText.setText(user.getEmail());
        // The picture is loaded only for a non-null, non-empty image URL; otherwise the layout's
        // own image stays.
        if (user.getImage()!=null && !user.getImage().isEmpty()) {
            Picasso.get().load(user.getImage()).into(profileImage);
        }
        // The name is set without a null check, unlike contact, organization and address.
        nameInput.setText(user.getName());
        if(user.getContact()!=null){
            contactInput.setText(user.getContact());
        }
        if(user.getOrganization_name()!=null){
            organizationInput.setText(user.getOrganization_name());
        }
        if(user.getAddress()!=null){
            addressInput.setText(user.getAddress());
        }
    }

    @Override
    public void saveUser(User user) {
        UserPreference.getInstance(this).setUser(user);
    }

    @Override
    public void clearErrors() {
        nameLayout.setErrorEnabled(false);
        contactLayout.setErrorEnabled(false);
        organizationLayout.setErrorEnabled(false);
        addressLayout.setErrorEnabled(false);
    }

    @Override
    public void collectInput() {
        // Each value is trimmed, so a blank field becomes "" and the presenter's checks never see
        // null here.
        String name = nameInput.getText().toString().trim();
        String contact = contactInput.getText().toString().trim();
        String org_name = organizationInput.getText().toString().trim();
        String address = addressInput.getText().toString().trim();

        // Writes into the user shared with onClick, so validation and the request both see the
        // edited values; after a failed check the edits remain in this object.
        user.setName(name);
        user.setContact(contact);
        user.setOrganization_name(org_name);
        user.setAddress(address);
    }

    @Override
    public void showFieldError(int field, String message) {
        // Codes 1 to 4 match those used in ProfilePresenter.validateUser: name, contact,
        // organization, address; other codes are ignored.
        switch (field) {
            case 1:
                nameLayout.setError(message);
                nameInput.requestFocus();
                break;
            case 2:
                contactLayout.setError(message);
                contactInput.requestFocus();
                break;
            case 3:
                organizationLayout.setError(message);
                organizationInput.requestFocus();
                break;
            case 4:
                addressLayout.setError(message);
                addressInput.requestFocus();
                break;
        }
    }

    @Override
    public void openImageCropper() {
        CropImage.ActivityBuilder cropbuilder = CropImage.activity();
        cropbuilder.setGuidelines(CropImageView.Guidelines.ON);
        // A 1:1 aspect ratio forces a square crop, and start(this) returns the outcome to
        // onActivityResult below.
        cropbuilder.setAspectRatio(1, 1);
        cropbuilder.start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 203: crop activity request code
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Parsed before resultCode is checked because both result branches use it.
            CropImage.ActivityResult res = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The bitmap is read from the cropped image's URI; on IOException it is only
                    // logged and selectedImage keeps its earlier value.
                    selectedImage = MediaStore.Images.Media.getBitmap(this.getContentResolver(),res.getUri());
                    profileImage.setImageBitmap(selectedImage);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // 204: crop error result code
                showToast("Cropping failed: " + res.getError().getMessage());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == cameraButton) {
            presenter.openImagePicker();
        } else if (v == updateButton) {
            // Order matters: submitForm copies the inputs into user before validateUser reads
            // them, and the update is sent only after every check passes.
            presenter.submitForm();
            if(!presenter.validateUser(user)){
                return;
            }
            // The presenter adds an image part only when the bytes passed here are non-null.
            presenter.updateProfile(user,getByteArray(selectedImage));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews looks up widgets, and user is loaded before initViews
        // because initViews ends in showUser, which reads it.
        setContentView(R.layout.activity_profile);
        // Load the stored user
        user = UserPreference.getInstance(this).getUser();

        // initialize View presenter
        presenter = new ProfilePresenter(this);

        // View Initialization
        initViews();

    }
}
