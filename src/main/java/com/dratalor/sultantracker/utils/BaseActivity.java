/*
 * Base activity that other screens extend for shared behaviour: locale setup, Google and Firebase
 * sign-out, progress and message dialogs, vehicle map icons, and navigation to the device screens.
 * onCreate must run first, because it reads the marker size, applies the saved language and builds
 * the Google sign-in client that getSignInIntent and signOut use. The icon helpers pick a drawable
 * from the device's vehicle type and from its geo's acc value: green for "ON", red for anything
 * else, and the car image for any type outside 2 to 8. Each start method puts the Device under
 * "DEVICE", and dates, hours and requests under their own keys, so target activities must read the
 * same keys.
 */
package com.dratalor.sultantracker.utils;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.models.StartEndRequest;
import com.dratalor.sultantracker.ui.anim.daily_anim.DailyAnimActivity;
import com.dratalor.sultantracker.ui.anim.trip_anim.TripAnimActivity;
import com.dratalor.sultantracker.ui.command.CommandActivity;
import com.dratalor.sultantracker.ui.daily_report.DailyReportActivity;
import com.dratalor.sultantracker.ui.editdevice.EditDeviceActivity;
import com.dratalor.sultantracker.ui.map.MapActivity;
import com.dratalor.sultantracker.ui.monthly_report.MonthlyReportActivity;
import com.dratalor.sultantracker.ui.search_user.SearchUserActivity;
import com.dratalor.sultantracker.ui.shared_users.SharedUsersActivity;
import com.dratalor.sultantracker.ui.street_view.StreetViewActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;
import com.google.maps.android.ui.IconGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    /**
     * A single shared transparent drawable that getIcon uses as the marker background, so no
     * bubble shows behind the marker view.
     */
    private static final Drawable TRANSPARENT_DRAWABLE = new ColorDrawable(Color.TRANSPARENT);
    private GoogleSignInClient mGoogleSignInClient;
    private Toolbar toolbar;
    /**
     * Side length in pixels for getCarBitmap's output, set in onCreate from R.dimen.car_icon_size;
     * it is zero until then.
     */
    private int carIconSize;
    /**
     * Created lazily by showProgressDialog and then reused for every later show.
     */
    public ProgressDialog mProgressDialog;

    /**
     * Used by getCarBitmap when a device has no geo. It always picks the ignition-off (red) image.
     */
    private Bitmap getAnimateBitmap(int vehicle_type) {
        Bitmap icon;
        switch (vehicle_type) {
            case 2:
                icon = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.bike_red);
                break;
            case 3:
                icon = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.micro_red);
                break;
            case 4:
                icon = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.bus_red);
                break;
            case 5:
                icon = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.truck_red);
                break;
            case 6:
                icon = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.cng_red);
                break;
            case 7:
                icon = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.ship_red);
                break;
            case 8:
                icon = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.tractor_red);
                break;
            // Any type outside 2 to 8 falls back to the car image.
            default:
                icon = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.car_red);
                break;
        }
        return icon;
    }

    /**
     * Gives the drawable id for getIcon's marker: the green image when the geo's acc is exactly
     * "ON", and red for any other value. Both geo and acc are dereferenced, so they must be
     * non-null.
     */
    private int getVehicleResource(Device device) {
        int resource;
        switch (device.getVehicle_type()) {
            case 2:
                if (device.getGeo().getAcc().equals("ON")) {
                    resource = R.drawable.bike_green;
                } else {
                    resource = R.drawable.bike_red;
                }
                break;
            case 3:
                if (device.getGeo().getAcc().equals("ON")) {
                    resource = R.drawable.micro_green;
                } else {
                    resource = R.drawable.micro_red;
                }
                break;
            case 4:
                if (device.getGeo().getAcc().equals("ON")) {
                    resource = R.drawable.bus_green;
                } else {
                    resource = R.drawable.bus_red;
                }
                break;
            case 5:
                if (device.getGeo().getAcc().equals("ON")) {
                    resource = R.drawable.truck_green;
                } else {
                    resource = R.drawable.truck_red;
                }
                break;
            case 6:
                if (device.getGeo().getAcc().equals("ON")) {
                    resource = R.drawable.cng_green;
                } else {
                    resource = R.drawable.cng_red;
                }
                break;
            case 7:
                if (device.getGeo().getAcc().equals("ON")) {
                    resource = R.drawable.ship_green;
                } else {
                    resource = R.drawable.ship_red;
                }
                break;
            case 8:
                if (device.getGeo().getAcc().equals("ON")) {
                    resource = R.drawable.tractor_green;
                } else {
                    resource = R.drawable.tractor_red;
                }
                break;
            // Types outside 2 to 8 use the car images.
            default:
                if (device.getGeo().getAcc().equals("ON")) {
                    resource = R.drawable.car_green;
                } else {
                    resource = R.drawable.car_red;
                }
        }
        return resource;
    }

    /**
     * Dials only when a non-empty phone number is set; otherwise it does nothing.
     */
    public void callDriverPhone(Device device) {
        if (device.getDriver_phone() != null && !device.getDriver_phone().equals("")) {
            callDriverPhone(device.getDriver_phone());
        }
    }

    protected Drawable changeDrawableColor(int id, int newColor) {
        // mutate() gives this drawable its own state, so the colour filter does not tint other
        // drawables loaded from the same resource.
        Drawable mDrawable = ContextCompat.getDrawable(this, id).mutate();
        // SRC_IN keeps the icon's alpha shape and fills it with the resolved colour; newColor is a
        // colour resource id, not a colour value.
        mDrawable.setColorFilter(ContextCompat.getColor(this, newColor), PorterDuff.Mode.SRC_IN);
        return mDrawable;
    }

    /**
     * Reverse-geocodes a point and returns the first address line. It returns "Undefined" when
     * there is no match, and null when the geocoder throws an IOException.
     */
    public String getAddress(LatLng latLng) {
        String address = null;
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            // Asks for at most one result; this call is synchronous and can block on a network
            // lookup.
            List<Address> addressList = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addressList.size() > 0) {
                Address addressObj = addressList.get(0);
                address = addressObj.getAddressLine(0);
            } else {
                address = "Undefined";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Returns null for a null bitmap. Otherwise it returns PNG bytes of the image stretched to 200
     * by 200 pixels, with the original aspect ratio ignored.
     */
    public byte[] getByteArray(Bitmap bitmap) {
        byte[] byteArray = null;
        if (bitmap != null) {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, false);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 60 does not change the output.
            scaledBitmap.compress(Bitmap.CompressFormat.PNG, 60, outputStream);
            byteArray = outputStream.toByteArray();
        }
        return byteArray;
    }

    /**
     * Decodes the vehicle image for the device and scales it to a carIconSize square. With no geo
     * it takes getAnimateBitmap's red image; otherwise it uses green for acc "ON" and red for any
     * other value.
     */
    public Bitmap getCarBitmap(Device device) {
        Bitmap icon;
        if (device.getGeo() == null) {
            icon=getAnimateBitmap(device.getVehicle_type());
        }
        else
            switch (device.getVehicle_type()) {
                case 2:
                    if (device.getGeo().getAcc().equals("ON"))
                        icon = BitmapFactory.decodeResource(this.getResources(),
                                R.drawable.bike_green);
                    else
                        icon = BitmapFactory.decodeResource(this.getResources(),
                                R.drawable.bike_red);
                    break;
                case 3:
                    if (device.getGeo().getAcc().equals("ON"))
                        icon = BitmapFactory.decodeResource(this.getResources(),
                                R.drawable.micro_green);
                    else
                        icon = BitmapFactory.decodeResource(this.getResources(),
                                R.drawable.micro_red);
                    break;
                case 4:
                    if (device.getGeo().getAcc().equals("ON"))
                        icon = BitmapFactory.decodeResource(this.getResources(),
                                R.drawable.bus_green);
                    else
                        icon = BitmapFactory.decodeResource(this.getResources(),
                                R.drawable.bus_red);
                    break;
                case 5:
                    if (device.getGeo().getAcc().equals("ON"))
                        icon = BitmapFactory.decodeResource(this.getResources(),
                                R.drawable.truck_green);
                    else
                        icon = BitmapFactory.decodeResource(this.getResources(),
                                R.drawable.truck_red);
                    break;
                case 6:
                    if (device.getGeo().getAcc().equals("ON"))
                        icon = BitmapFactory.decodeResource(this.getResources(),
                                R.drawable.cng_green);
                    else
                        icon = BitmapFactory.decodeResource(this.getResources(),
                                R.drawable.cng_red);
                    break;
                case 7:
                    if (device.getGeo().getAcc().equals("ON"))
                        icon = BitmapFactory.decodeResource(this.getResources(),
                                R.drawable.ship_green);
                    else
                        icon = BitmapFactory.decodeResource(this.getResources(),
                                R.drawable.ship_red);
                    break;
                case 8:
                    if (device.getGeo().getAcc().equals("ON"))
                        icon = BitmapFactory.decodeResource(this.getResources(),
                                R.drawable.tractor_green);
                    else
                        icon = BitmapFactory.decodeResource(this.getResources(),
                                R.drawable.tractor_red);
                    break;
                default:
                    if (device.getGeo().getAcc().equals("ON"))
                        icon = BitmapFactory.decodeResource(this.getResources(),
                                R.drawable.car_green);
                    else
                        icon = BitmapFactory.decodeResource(this.getResources(),
                                R.drawable.car_red);
            }
        int width = icon.getWidth();
        int height = icon.getHeight();

        // Scale it to the output size.
        int size = this.carIconSize;

        Matrix scaleMatrix = new Matrix();
        // Separate x and y factors make the result exactly size by size. For example, a 128 by 64
        // image with size 48 scales by 0.375 and 0.75.
        scaleMatrix.postScale((float) size / width, (float) size / height);
        Bitmap scaledBitmap = Bitmap.createBitmap(icon, 0, 0, width, height, scaleMatrix, false);
        icon.recycle();

        // Return it.
        return scaledBitmap;
    }

    /**
     * Maps the vehicle type to a front-view drawable; any type outside 2 to 8 gets the car image.
     */
    public int getFrontImageResource(Device device) {
        int resourceId = 0;
        switch (device.getVehicle_type()) {
            case 2:
                resourceId = R.drawable.bike_front;
                break;
            case 3:
                resourceId = R.drawable.microbus_front;
                break;
            case 4:
                resourceId = R.drawable.bus_front;
                break;
            case 5:
                resourceId = R.drawable.truck_front;
                break;
            case 6:
                resourceId = R.drawable.cng_front;
                break;
            case 7:
                resourceId = R.drawable.ship_front;
                break;
            case 8:
                resourceId = R.drawable.excavator_front;
                break;
            default:
                resourceId = R.drawable.car_front;
                break;
        }
        return resourceId;
    }

    /**
     * Null until onCreate has run.
     */
    public GoogleSignInClient getGoogleSignInClient() {
        return mGoogleSignInClient;
    }

    /**
     * Builds a map-marker bitmap. It inflates list_marker, fills in the registration number and
     * the vehicle image coloured by acc, and lets IconGenerator render that view. The generator's
     * colour and background are both cleared, so only the inflated view shows.
     */
    public Bitmap getIcon(Device device) {
        IconGenerator iconFactory = new IconGenerator(this);
        iconFactory.setColor(getResources().getColor(android.R.color.transparent));
        iconFactory.setBackground(TRANSPARENT_DRAWABLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, because IconGenerator takes the view as its own content below.
        View markViw = inflater.inflate(R.layout.list_marker, null);
        TextView tv_registration_no = markViw.findViewById(R.id.tv_registration_number);
        tv_registration_no.setText(device.getRegistration_number());
        ImageView carIcon = markViw.findViewById(R.id.image);
        carIcon.setImageResource(getVehicleResource(device));
        iconFactory.setContentView(markViw);
        return iconFactory.makeIcon(device.getRegistration_number());
    }

    public Intent getSignInIntent() {
        return mGoogleSignInClient.getSignInIntent();
    }

    /**
     * Returns a string resource id naming the vehicle type; types outside 2 to 8 get the car
     * string.
     */
    public int getVehicleTypeResource(Device device) {
        int string;
        switch (device.getVehicle_type()) {
            case 2:
                string = R.string.bike;
                break;
            case 3:
                string = R.string.microbus;
                break;
            case 4:
                string = R.string.bus;
                break;
            case 5:
                string = R.string.truck;
                break;
            case 6:
                string = R.string.cng;
                break;
            case 7:
                string = R.string.ship;
                break;
            case 8:
                string = R.string.excavator;
                break;
            default:
                string = R.string.car;
                break;
        }
        return string;
    }

    /**
     * Does nothing when no dialog has been created yet or when it is not showing.
     */
    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void loadLocale() {
        String language = AppPreference.getInstance(this).getLanguage();
        if (language.equals("EN")) {
            setLocale("en");
        } else {
            setLocale("bn");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getDimension returns pixels for the current density, and the int cast truncates any
        // fraction.
        carIconSize = (int) getResources().getDimension(R.dimen.car_icon_size);
        // Applied inside onCreate, so resources read after this point follow the saved language.
        loadLocale();
        // Asks for an ID token for default_web_client_id and for the account email, so a sign-in
        // result carries both.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Makes the toolbar's up arrow behave like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Changes the locale of this activity's resources in place. Configuration.setLocale exists
     * only from API 17, so on older devices the configuration is written back unchanged.
     */
    public void setLocale(String langCode) {
        Locale locale = new Locale(langCode);
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        }
        resources.updateConfiguration(configuration,
                resources.getDisplayMetrics());
    }

    /**
     * Needs a layout with a Toolbar of id R.id.toolbar already set through setContentView. It
     * turns on the title and the up arrow that onOptionsItemSelected handles.
     */
    public void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Both buttons only close the dialog: the positive one dismisses it in its listener, and the
     * negative one, with a null listener, dismisses by default.
     */
    public void showMessageDialog(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .setIcon(changeDrawableColor(android.R.drawable.ic_dialog_alert, R.color.colorPrimary))
                .show();
    }

    /**
     * The dialog is built once and cannot be cancelled by the user, so only hideProgressDialog
     * closes it.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this, R.style.MyTheme);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Large_Inverse);
            mProgressDialog.setIndeterminate(true);
        }
        mProgressDialog.show();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Signs out of both Google and Firebase, then calls clear on UserPreference.
     */
    public void signOut() {
        mGoogleSignInClient.signOut();
        FirebaseAuth.getInstance().signOut();
        UserPreference.getInstance(this).clear();
    }

    public void startCommandActivity(Device device) {
        Intent intent = new Intent(this, CommandActivity.class);
        // The device travels as an extra under "DEVICE"; StreetViewActivity reads it back with
        // getSerializableExtra.
        intent.putExtra("DEVICE", device);
        startActivity(intent);
    }

    public void startDailyAnimActivity(Device device, Date date) {
        Intent intent = new Intent(this, DailyAnimActivity.class);
        intent.putExtra("DEVICE", device);
        // The Date travels as a Serializable extra under "DATE".
        intent.putExtra("DATE", date);
        startActivity(intent);
    }

    public void startDailyReportActivity(Device device) {
        Intent intent = new Intent(this, DailyReportActivity.class);
        intent.putExtra("DEVICE", device);
        startActivity(intent);
    }

    public void startDirectionActivity(Device device) {
        // getLocation always returns a Location, so the check below always passes. When nothing
        // has been saved, the start point becomes -1,-1.
        Location location = AppPreference.getInstance(this).getLocation();
        if (location != null) {
            String url = "http://maps.google.com/maps?saddr=" + location.getLatitude() + "," + location.getLongitude() +
                    "&daddr=" + device.getGeo().getLat() + "," + device.getGeo().getLng();
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            // Pinning the intent to the Google Maps package makes startActivity throw
            // ActivityNotFoundException when that app is not installed.
            intent.setPackage("com.google.android.apps.maps");
            startActivity(intent);
        }
    }

    public void startEditDeviceActivity(Device device) {
        Intent intent = new Intent(this, EditDeviceActivity.class);
        intent.putExtra("DEVICE", device);
        startActivity(intent);
    }

    public void startMapActivity(Device device) {
        Intent intent = new Intent(this, MapActivity.class);
        intent.putExtra("DEVICE", device);
        startActivity(intent);
    }

    public void startMonthlyReportActivity(Device device) {
        Intent intent = new Intent(this, MonthlyReportActivity.class);
        intent.putExtra("DEVICE", device);
        startActivity(intent);
    }

    public void startMoreServices() {
        // Opens the store listing in whichever app handles the link.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer&hl=en"));
        startActivity(i);
    }

    public void startSearchUserActivity(Device device){
        Intent intent=new Intent(this, SearchUserActivity.class);
        intent.putExtra("DEVICE",device);
        startActivity(intent);
    }

    public void startSharedUserActivity(Device device) {
        Intent intent = new Intent(this, SharedUsersActivity.class);
        intent.putExtra("DEVICE", device);
        startActivity(intent);
    }

    public void startStreetViewActivity(Device device) {
        // Built with the application context, but started from this activity, so no NEW_TASK flag
        // is needed.
        Intent intent = new Intent(getApplicationContext(), StreetViewActivity.class);
        intent.putExtra("DEVICE", device);
        startActivity(intent);
    }

    public void startTripAnimActivity(StartEndRequest startEndRequest, Device device) {
        Intent intent = new Intent(this, TripAnimActivity.class);
        // The trip request goes under "REQUEST" next to the device.
        intent.putExtra("REQUEST", startEndRequest);
        intent.putExtra("DEVICE", device);
        startActivity(intent);
    }

    public void callDriverPhone(String driverPhone) {
        // ACTION_CALL places the call directly instead of opening the dialer, so it needs the
        // CALL_PHONE permission; without it, startActivity throws a SecurityException.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + driverPhone));
        startActivity(callIntent);
    }

    /**
     * Same as the one-argument version, but also passes the report date under "DATE".
     */
    public void startDailyReportActivity(Device device, Date date) {
        Intent intent = new Intent(this, DailyReportActivity.class);
        intent.putExtra("DEVICE", device);
        intent.putExtra("DATE", date);
        startActivity(intent);
    }

    /**
     * Adds the chosen position under "HOUR" on top of the device and date.
     */
    public void startDailyAnimActivity(Device device, Date date, int position) {
        Intent intent = new Intent(this, DailyAnimActivity.class);
        intent.putExtra("DEVICE", device);
        intent.putExtra("DATE", date);
        intent.putExtra("HOUR", position);
        startActivity(intent);
    }

    /**
     * Same dialog as the String version, but takes string resource ids for the title and message.
     */
    public void showMessageDialog(int _title, int _msg) {
        new AlertDialog.Builder(this)
                .setTitle(_title)
                .setMessage(_msg)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .setIcon(changeDrawableColor(android.R.drawable.ic_dialog_alert, R.color.colorPrimary))
                .show();
    }

}
