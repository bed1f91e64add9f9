/*
 * Shows one device's monthly report, for the device passed in the intent under "DEVICE". A 0-based
 * month and a year are kept; the prev and next buttons shift them, and each shift sends a new
 * MonthlyRequestBody to ReportPresenter. Loaded rows go into ReportAdapter, after which the
 * presenter is asked to show the title and totals, and the totals are summed by the adapter. The
 * download button checks storage permissions through EasyPermissions before asking the presenter
 * for the PDF. saveResponseToFile writes that PDF under Downloads, and openPdf hands it to a
 * viewer through FileProvider. openDailyReport opens the report for one day of the month.
 */
package com.dratalor.sultantracker.ui.monthly_report;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.models.MonthlyData;
import com.dratalor.sultantracker.models.MonthlyFileRequest;
import com.dratalor.sultantracker.models.MonthlyRequestBody;
import com.dratalor.sultantracker.utils.BaseActivity;
import com.dratalor.sultantracker.utils.MyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;

import okhttp3.ResponseBody;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MonthlyReportActivity extends BaseActivity implements MonthlyReportView, View.OnClickListener,
        EasyPermissions.PermissionCallbacks {

    /**
     * Read from the intent in onCreate; it must be non-null because both request builders read it.
     */
    private Device device;

    private ImageView downloadButton;
    private TextView prevButton, nextButton, subTitleText, monthText, fuelText, distanceText;

    /**
     * month is 0-based like Calendar.MONTH (0 = January), kept within 0..11 by incrementMonth and
     * decrementMonth.
     */
    private int year, month;
    private ReportPresenter reportPresenter;
    private ReportAdapter reportAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthly_report);

        reportPresenter = new ReportPresenter(this);
        device = (Device) getIntent().getSerializableExtra("DEVICE");
        reportAdapter = new ReportAdapter(device, this);
        // Starts on the current month; initViews then requests its data.
        month = Calendar.getInstance().get(Calendar.MONTH);
        year = Calendar.getInstance().get(Calendar.YEAR);
        initViews();
    }

    private void initViews() {
        subTitleText = findViewById(R.id.sub_title);
        monthText = findViewById(R.id.month);
        fuelText = findViewById(R.id.fuel);
        distanceText = findViewById(R.id.distance);
        downloadButton = findViewById(R.id.download);

        nextButton = findViewById(R.id.next);
        prevButton = findViewById(R.id.prev);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(reportAdapter);

        // The first load is requested only after the adapter is attached to the list.
        reportPresenter.requestMonthlyData(createRequestBody());
    }


    /**
     * Example: month 0 becomes -1, so year drops by one and month becomes 11, December of the year
     * before.
     */
    private void decrementMonth() {
        month--;
        if (month < 0) {
            year--;
            month += 12;
        }
    }

    /**
     * EasyPermissions calls this method again once every permission requested under code 3000 is
     * granted.
     */
    @AfterPermissionGranted(3000)
    private void requestFileAfterPermission() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(getApplicationContext(), perms)) {
            reportPresenter.downloadFile(createFileRequest());
        } else {
            // Asks for both storage permissions under the same code 3000 that the annotation
            // listens for.
            EasyPermissions.requestPermissions(this, "App need to Permission for Location", 3000, perms);
        }
    }

    private MonthlyFileRequest createFileRequest() {
        return new MonthlyFileRequest(device, month, year);
    }

    private MonthlyRequestBody createRequestBody() {
        return new MonthlyRequestBody(device.getId(), device.getVehicle_type(), month, year);
    }

    /**
     * Example: month 11 becomes 12, so year rises by one and 12 % 12 gives 0, January.
     */
    private void incrementMonth() {
        month++;
        if (month > 11) {
            year++;
            month = month % 12;
        }
    }

    /**
     * Streams the body in 4096-byte chunks into a folder named after the app inside Downloads. The
     * file is named from MyUtil.getMonthYear plus ".pdf" and replaces any file of that name. The
     * method returns the file's path, or null if a read or write throws IOException.
     */
    @Override
    public String saveResponseToFile(ResponseBody response) {
        final String downloadDirectoryPath = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getPath() + File.separator + getString(R.string.app_name);

        File downloadDirectory = new File(downloadDirectoryPath);

        // mkdir creates only this last folder level, not missing parents.
        if (!downloadDirectory.exists()) {
            downloadDirectory.mkdir();
        }
        String fileName = MyUtil.getMonthYear(year, month).concat(".pdf");
        File pdfFile = new File(downloadDirectoryPath, fileName);
        Log.d("HHHHH", fileName);
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] fileReader = new byte[4096];
            response.contentLength();
            inputStream = response.byteStream();
            outputStream = new FileOutputStream(pdfFile);
            // read returns -1 at end of stream; only the bytes actually read are written, since
            // the last chunk is usually shorter than the buffer.
            while (true) {
                int read = inputStream.read(fileReader);
                if (read == -1) {
                    break;
                }
                outputStream.write(fileReader, 0, read);
            }

            outputStream.flush();
            return pdfFile.getPath();
        } catch (IOException e) {
            Log.d("HHHHH", e.getMessage() + "");
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPermissionsGranted(int i, List<String> list) {
        reportPresenter.downloadFile(createFileRequest());
    }

    @Override
    public void onPermissionsDenied(int i, List<String> list) {

    }

    @Override
    public void updateTitle() {
        // Both texts come from the same year and month, so they change together after prev or
        // next.
        subTitleText.setText(getString(R.string.report_on).concat(" ").concat(MyUtil.getMonthYear(year, month)));
        monthText.setText(MyUtil.getMonthYear(year, month));
    }

    @Override
    public void updateTotals() {
        // Totals come from the adapter, so they reflect the last list passed to setItems; each
        // number gets two decimals followed by its unit string.
        fuelText.setText(MyUtil.getTwoDecimalFormat(reportAdapter.getTotalFuel()).concat(getString(R.string.fuel_unit)));
        distanceText.setText(MyUtil.getTwoDecimalFormat(reportAdapter.getTotalDistance()).concat(getString(R.string.distance_unit)));
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the stored references.
        if (v == prevButton) {
            decrementMonth();
            reportPresenter.requestMonthlyData(createRequestBody());
        } else if (v == nextButton) {
            incrementMonth();
            reportPresenter.requestMonthlyData(createRequestBody());
        } else if (v == downloadButton) {
            requestFileAfterPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions call onPermissionsGranted or onPermissionsDenied and
        // re-run the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onDataLoaded(List<MonthlyData> dataList) {
        // Items are set first because updateTotals reads its sums from the adapter.
        reportAdapter.setItems(dataList);
        reportPresenter.showTitle();
        reportPresenter.showTotals();
    }

    @Override
    public void openPdf(String filePath) {
        File pdfFile = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Gives the chosen viewer read access to the content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority must match a FileProvider the app declares; otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, "com.dratalor.sultantracker.fileprovider", pdfFile);
        intent.setDataAndType(uri, "application/pdf");
        Intent target = Intent.createChooser(intent, "Open File");
        try {
            // If no app can handle the chooser, nothing starts; the toast shows only when
            // startActivity throws ActivityNotFoundException.
            if (target.resolveActivity(getPackageManager()) != null)
                startActivity(target);
        } catch (ActivityNotFoundException e) {
            showToast("Please Download a PDF Reader");
        }
    }

    @Override
    public void openDailyReport(MonthlyData.ID id) {
        // getInstance starts at the current moment, so only year, month and day are replaced, and
        // the current time of day is kept.
        Calendar calendar = Calendar.getInstance();
        calendar.set(id.getYear(), id.getMonth(), id.getDay());
        startDailyReportActivity(device, calendar.getTime());
    }
}
