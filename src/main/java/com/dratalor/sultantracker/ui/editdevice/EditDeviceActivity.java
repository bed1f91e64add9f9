/*
 * Screen for editing a device's driver and vehicle details, driven by EditDevicePresenter. The
 * device arrives as the serializable "DEVICE" intent extra and is shown through
 * presenter.loadDevice. On update, the presenter has this activity copy the form into that same
 * Device object, validates it, and sends it together with the last cropped photo. Field errors
 * come back through showFieldError by numeric field id, and result messages come back through
 * showMessageDialog.
 */
package com.dratalor.sultantracker.ui.editdevice;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.utils.BaseActivity;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.IOException;

public class EditDeviceActivity extends BaseActivity implements EditDeviceView, View.OnClickListener {
    private ImageView driverImage;
    private TextInputLayout driverNameLayout;
    private TextInputLayout driverPhoneLayout;
    private TextInputLayout registrationLayout;
    private TextInputLayout mileageLayout;
    private TextInputLayout consumptionLayout;
    private TextInputEditText idEdit;
    private TextInputEditText driverNameEdit;
    private TextInputEditText driverPhoneEdit;
    private TextInputEditText simNumberEdit;
    private TextInputEditText registrationEdit;
    private TextInputEditText mileageEdit;
    private TextInputEditText consumptionEdit;
    private Button updateButton;
    private Button backButton;
    private ImageView cameraView;
    /**
     * The device being edited. collectInput writes the form into this instance, and that same
     * object is then validated and sent.
     */
    private Device device;
    private EditDevicePresenter presenter;
    /**
     * The last successfully cropped driver photo. It stays null until a crop succeeds, and an
     * update sends whatever it holds.
     */
    private Bitmap photo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_device);
        this.device= (Device) getIntent().getSerializableExtra("DEVICE");
        this.presenter=new EditDevicePresenter(this);
        bindViews();
    }


    private void bindViews() {
        driverImage=findViewById(R.id.image);
        idEdit=findViewById(R.id.et_id);
        driverNameLayout=findViewById(R.id.ti_driver_name);
        driverPhoneLayout=findViewById(R.id.ti_driver_phone);
        // The SIM number layout is only looked up as a local here; clearErrors and showFieldError
        // never touch it.
        TextInputLayout simNumberLayout=findViewById(R.id.ti_device_sim_number);
        registrationLayout=findViewById(R.id.ti_registration_number);
        mileageLayout=findViewById(R.id.ti_mileage);
        consumptionLayout=findViewById(R.id.ti_congestion_consumption);
        driverNameEdit=findViewById(R.id.et_driver_name);
        driverPhoneEdit=findViewById(R.id.et_driver_phone);
        simNumberEdit=findViewById(R.id.et_device_sim_number);
        registrationEdit=findViewById(R.id.et_registration_number);
        mileageEdit =findViewById(R.id.et_mileage);
        consumptionEdit=findViewById(R.id.et_congestion_consumption);
        cameraView=findViewById(R.id.camera);
        updateButton=findViewById(R.id.btn_update);
        backButton=findViewById(R.id.btn_back);
        cameraView.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Runs last so that every field view has been found before showDevice writes to it.
        presenter.loadDevice(this.device);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 203: result of the image crop activity
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                try {
                    // Decodes the cropped image's URI into a bitmap and shows it at once. If
                    // decoding throws, photo keeps its earlier value.
                    photo = MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri());
                    driverImage.setImageBitmap(photo);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // 204: cropping failed
                result.getError();
            }
        }
    }

    @Override
    public void clearErrors() {
        // Turning error display off removes the messages set by showFieldError, so each validation
        // run starts with no stale errors.
        driverNameLayout.setErrorEnabled(false);
        driverPhoneLayout.setErrorEnabled(false);
        registrationLayout.setErrorEnabled(false);
        mileageLayout.setErrorEnabled(false);
        consumptionLayout.setErrorEnabled(false);
    }

    @Override
    public void showFieldError(int id, String message) {
        // Ids follow the presenter's validation order: 1 is driver name, 2 phone, 3 registration,
        // 4 mileage and 5 consumption. Any other id is ignored.
        switch (id){
            case 1:
                driverNameLayout.setError(message);
                driverNameEdit.requestFocus();
                break;
            case 2:
                driverPhoneLayout.setError(message);
                driverPhoneEdit.requestFocus();
                break;
            case 3:
                registrationLayout.setError(message);
                registrationEdit.requestFocus();
                break;
            case 4:
                mileageLayout.setError(message);
                mileageEdit.requestFocus();
                break;
            case 5:
                consumptionLayout.setError(message);
                consumptionEdit.requestFocus();
                break;
        }
    }

    @Override
    public void openImagePicker() {
        CropImage.ActivityBuilder builder = CropImage.activity();
        builder.setGuidelines(CropImageView.Guidelines.ON);
        // The 1:1 ratio keeps the driver photo square. The result returns to onActivityResult
        // under the crop request code.
        builder.setAspectRatio(1, 1);
        builder.start(EditDeviceActivity.this);
    }

    @Override
    public void showDevice(Device device) {
        driverNameEdit.setText(device.getDriver_name());
        driverPhoneEdit.setText(device.getDriver_phone());
        simNumberEdit.setText(device.getDevice_sim_number());
        registrationEdit.setText(device.getRegistration_number());
        idEdit.setText(device.getId());
        // Appending an empty string turns the numeric value into text for the field.
        mileageEdit.setText(device.getMileage()+"");
        consumptionEdit.setText(device.getCongestion_consumption()+"");
        // Picasso loads only a non-null, non-empty photo address; otherwise the image view keeps
        // what the layout gave it.
        if(device.getDriver_photo()!=null && !device.getDriver_photo().equals(""))
        Picasso.get().load(device.getDriver_photo()).into(driverImage);
    }

    @Override
    public void collectInput() {
        // Each value is trimmed, so a field holding only spaces becomes empty and fails
        // validation.
        String driverName=driverNameEdit.getText().toString().trim();
        String driverPhone=driverPhoneEdit.getText().toString().trim();
        String registration=registrationEdit.getText().toString().trim();
        String mileage=mileageEdit.getText().toString().trim();
        String consumption=consumptionEdit.getText().toString().trim();
        // Only the name, phone, registration, mileage and consumption are written. The SIM number
        // and id keep the values the device arrived with.
        device.setDriver_name(driverName);
        device.setDriver_phone(driverPhone);
        device.setRegistration_number(registration);
        try {
            device.setMileage(Double.parseDouble(mileage));
        } catch (Exception e) {
            device.setMileage(0);
        }
        try {
            device.setCongestion_consumption(Double.parseDouble(consumption));
        } catch (Exception e) {
            device.setCongestion_consumption(0);
        }
    }


    @Override
    public void onClick(View v) {
        if(v == cameraView){
            presenter.pickImage();

        }else if(v==updateButton){
            // The order matters. readInputs fills the device from the form before validateInput
            // reads it, and a failed check returns before any upload starts.
            presenter.readInputs();
            if(!presenter.validateInput(this.device)){
                return;
            }
            presenter.updateDevice(this.device,getByteArray(photo));
        }else if(v==backButton)onBackPressed();
    }

}
