/*
 * Connects the monthly report screen to the backend. Each request first gets a force-refreshed
 * Firebase ID token and puts "Bearer " in front of it. It then hands the header to a Retrofit
 * service, and the asynchronous callbacks report results through MonthlyReportView. A 401 code,
 * other non-success codes, transport failures and token failures each map to a string resource
 * shown in a message dialog. showTotals and showTitle only forward to the view. The only state is
 * the view given at construction.
 */
package com.dratalor.sultantracker.ui.monthly_report;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.api.ApiClient;
import com.dratalor.sultantracker.api.ServiceGenerator;
import com.dratalor.sultantracker.models.MonthlyData;
import com.dratalor.sultantracker.models.MonthlyFileRequest;
import com.dratalor.sultantracker.models.MonthlyRequestBody;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportPresenter {
    private MonthlyReportView view;

    public ReportPresenter(MonthlyReportView view) {
        this.view = view;
    }

    /**
     * Fetches the monthly PDF with a freshly refreshed ID token, saves it through the view and
     * then opens it. Unlike requestMonthlyData, no progress dialog is shown for this download.
     */
    public void downloadFile(MonthlyFileRequest request) {
        // A signed-in user is expected here, since the result of getCurrentUser is used without a
        // check; getIdToken(true) asks Firebase for a refreshed token rather than a cached one.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        firebaseUser.getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
            @Override
            public void onSuccess(GetTokenResult result) {
                // Without a token nothing is sent and the auth_failed text is shown.
                if (result.getToken() != null) {
                    // The header value is "Bearer " followed by the raw token, so a token "abc" is
                    // sent as "Bearer abc".
                    String token = "Bearer ".concat(result.getToken());
                    // A service instance is created for each call through ServiceGenerator, and
                    // the header and request go with it.
                    Call<ResponseBody> call = ServiceGenerator.createService(ApiClient.class).getMonthlyPdf(token, request);
                    // enqueue runs the call asynchronously, so downloadFile returns before either
                    // callback fires.
                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // isSuccessful is true only for HTTP codes 200 to 299, and only then
                            // is the body read as the file.
                            if (response.isSuccessful()) {
                                // saveResponseToFile reports failure by returning null, and only a
                                // non-null path is passed to openPdf.
                                String filePath = view.saveResponseToFile(response.body());
                                if (filePath != null) {
                                    view.showToast("File Saved Successfully");
                                    view.openPdf(filePath);
                                } else {
                                    view.showToast("Failed to Save the File");
                                }
                            } else {
                                // Any non-success code other than 401, such as 404 or 500, falls
                                // through to service_stop.
                                if (response.code() == 401) {
                                    view.showMessageDialog(R.string.error, R.string.auth_failed);
                                } else {
                                    view.showMessageDialog(R.string.error, R.string.service_stop);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // Reached when no HTTP response could be had, for example on a network
                            // error, so no status code is checked.
                            view.showMessageDialog(R.string.error, R.string.server_error);
                        }
                    });
                } else {
                    view.showMessageDialog(R.string.error, R.string.auth_failed);
                }
            }
        }).addOnFailureListener(e -> view.showMessageDialog(R.string.error, R.string.auth_failed));
    }

    /**
     * Loads the monthly rows for the given body. The progress dialog shown here is hidden in both
     * the response and the Throwable callbacks, so every completed call clears it, and also when
     * no token can be had.
     */
    public void requestMonthlyData(MonthlyRequestBody body) {
        // The dialog is shown before the token request, so it covers both the token fetch and the
        // network call; each branch below hides it.
        view.showProgressDialog();
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        firebaseUser.getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
            @Override
            public void onSuccess(GetTokenResult result) {
                if (result.getToken() != null) {
                    String token = "Bearer ".concat(result.getToken());
                    Call<List<MonthlyData>> call = ServiceGenerator.createService(ApiClient.class).getMonthlyData(token, body);
                    call.enqueue(new Callback<List<MonthlyData>>() {
                        @Override
                        public void onResponse(Call<List<MonthlyData>> call, Response<List<MonthlyData>> response) {
                            view.hideProgressDialog();
                            if (response.isSuccessful()) {
                                // The parsed list goes to the view as returned, with no filtering
                                // or copying here.
                                view.onDataLoaded(response.body());
                            } else {
                                // Here 401 shows invalid_token_message, not auth_failed as in
                                // downloadFile.
                                if (response.code() == 401) {
                                    view.showMessageDialog(R.string.error, R.string.invalid_token_message);
                                } else {
                                    view.showMessageDialog(R.string.error, R.string.service_stop);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<List<MonthlyData>> call, Throwable t) {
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

    /**
     * No data is passed; the view updates its totals from whatever it already holds.
     */
    public void showTotals() {
        view.updateTotals();
    }

    /**
     * Like showTotals, this only forwards to the view.
     */
    public void showTitle() {
        view.updateTitle();
    }

}
