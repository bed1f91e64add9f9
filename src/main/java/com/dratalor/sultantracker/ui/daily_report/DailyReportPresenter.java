/*
 * Fetches a day's report for the daily report screen and sends every outcome back through
 * DailyReportScreen. It also relays date picking between the screen's picker and its
 * onDateSelected. loadReport first gets a fresh Firebase ID token and then sends the request with
 * Retrofit. Each path, success or failure, hides the progress dialog it opened.
 */
package com.dratalor.sultantracker.ui.daily_report;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.api.ApiClient;
import com.dratalor.sultantracker.api.ServiceGenerator;
import com.dratalor.sultantracker.models.DailyReportRequest;
import com.dratalor.sultantracker.models.DailyReportResponse;
import com.google.firebase.auth.FirebaseAuth;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DailyReportPresenter {
    private DailyReportScreen view;
    public DailyReportPresenter(DailyReportScreen view){
        this.view = view;
    }

    public void loadReport(DailyReportRequest request){
        view.showProgressDialog();
        // A signed-in Firebase user is required, and getIdToken(true) forces a token refresh
        // before each load.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnSuccessListener(getTokenResult -> {
            if(getTokenResult.getToken()!=null){
                // The token is sent in Bearer form. An empty token result makes no request and shows
                // the invalid-token message.
                String token = "Bearer ".concat(getTokenResult.getToken());
                ApiClient client = ServiceGenerator.createService(ApiClient.class);
                Call<DailyReportResponse> call = client.getDailyReport(token,request);
                call.enqueue(new Callback<DailyReportResponse>() {
                    @Override
                    public void onResponse(Call<DailyReportResponse> call, Response<DailyReportResponse> response) {
                        view.hideProgressDialog();
                        // A successful status hands the body to the screen. Status 401 shows the
                        // invalid-token message, and any other status shows the service message.
                        if(response.isSuccessful()){
                            view.showReport(response.body());
                        }else if(response.code()==401){
                            view.showMessageDialog(R.string.error,R.string.invalid_token_message);
                        }else {
                            view.showMessageDialog(R.string.error,R.string.service_stop);
                        }
                    }

                    @Override
                    public void onFailure(Call<DailyReportResponse> call, Throwable t) {
                        view.hideProgressDialog();
                        view.showMessageDialog(R.string.error,R.string.server_error);
                    }
                });

            }else {
                view.hideProgressDialog();
                view.showMessageDialog(R.string.error,R.string.invalid_token_message);
            }
        }).addOnFailureListener(e -> {
            view.hideProgressDialog();
            view.showMessageDialog(R.string.error,R.string.invalid_token_message);
        });
    }

    /**
     * Only relays the picker's selection to the screen, which changes the date and reloads.
     */
    public void onDateChanged(Long date){
        view.onDateSelected(date);
    }
    public void onPickDateRequested(){
        view.showDatePicker();
    }
}
