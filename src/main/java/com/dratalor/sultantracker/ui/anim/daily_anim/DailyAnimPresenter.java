/*
 * Presenter for the daily and hourly playback screen. It gets a refreshed Firebase ID token, sends
 * it as a Bearer header with the request through the Retrofit ApiClient, and reports the outcome
 * to the view. fetchDailyLocations and fetchHourlyLocations follow the same path and differ only
 * in the endpoint they call. Every path that ends a fetch hides the progress dialog, then either
 * delivers the list or shows an error dialog. showReportHeader picks the header from the same hour
 * sentinel the activity uses.
 */
package com.dratalor.sultantracker.ui.anim.daily_anim;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.api.ApiClient;
import com.dratalor.sultantracker.api.ServiceGenerator;
import com.dratalor.sultantracker.models.DailyReportRequest;
import com.dratalor.sultantracker.models.Location;
import com.dratalor.sultantracker.utils.MyUtil;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DailyAnimPresenter {
    /**
     * All results reach the view from asynchronous callbacks that run after the token task or the
     * network call completes.
     */
    private final DailyAnimView view;

    public DailyAnimPresenter(DailyAnimView view) {
        this.view = view;
    }

    /**
     * Sends a loaded list back to drawLocations; the activity calls this from onLocationsLoaded,
     * so loading and drawing stay separate view calls.
     */
    public void passLocationsToView(List<Location> locations) {
        view.drawLocations(locations);
    }

    /**
     * Loads all locations for the request's device and day. The progress dialog is shown at once,
     * and each outcome (success, HTTP error, call failure, null token, token task failure) hides
     * it again.
     */
    public void fetchDailyLocations(final DailyReportRequest request) {
        view.showProgressDialog();
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        // Passing true forces a token refresh rather than reusing a cached token.
        firebaseUser.getIdToken(true)
                .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                    @Override
                    public void onSuccess(GetTokenResult getTokenResult) {
                        // A null token counts as an auth failure: the dialog is hidden, the
                        // invalid-token message is shown, and no request is sent.
                        if (getTokenResult.getToken() != null) {
                            // For example, a token value t becomes the header text "Bearer t".
                            String token = "Bearer " + getTokenResult.getToken();
                            ApiClient apiClient = ServiceGenerator.createService(ApiClient.class);
                            Call<List<Location>> call = apiClient.getDailyLocations(token, request);
                            call.enqueue(new Callback<List<Location>>() {
                                @Override
                                public void onResponse(Call<List<Location>> call, Response<List<Location>> response) {
                                    view.hideProgressDialog();

                                    // When isSuccessful() holds, the list from body() goes to the view. If code()
                                    // equals 401, the invalid-token message is shown; any other
                                    // case shows service_stop.
                                    if (response.isSuccessful()) {
                                        view.onLocationsLoaded(response.body());
                                    } else if (response.code() == 401) {
                                        view.showMessageDialog(R.string.error, R.string.invalid_token_message);

                                    } else {
                                        view.showMessageDialog(R.string.error, R.string.service_stop);
                                    }
                                }

                                @Override
                                public void onFailure(Call<List<Location>> call, Throwable t) {
                                    view.hideProgressDialog();
                                    view.showMessageDialog(R.string.error, R.string.server_error);
                                }
                            });
                        } else {
                            view.hideProgressDialog();
                            view.showMessageDialog(R.string.error, R.string.invalid_token_message);
                        }
                    }
                })
                .addOnFailureListener(e -> {
                    // The token task itself failed; this reports the same invalid-token message as
                    // a null token.
                    view.hideProgressDialog();
                    view.showMessageDialog(R.string.error, R.string.invalid_token_message);
                });
    }

    /**
     * Same flow as fetchDailyLocations, but it calls getHourlyLocations with the request built by
     * buildHourlyRequest.
     */
    public void fetchHourlyLocations(final DailyReportRequest request) {
        view.showProgressDialog();
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        firebaseUser.getIdToken(true)
                .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                    @Override
                    public void onSuccess(GetTokenResult getTokenResult) {
                        if (getTokenResult.getToken() != null) {
                            String token = "Bearer " + getTokenResult.getToken();
                            ApiClient apiClient = ServiceGenerator.createService(ApiClient.class);
                            Call<List<Location>> call = apiClient.getHourlyLocations(token, request);
                            call.enqueue(new Callback<List<Location>>() {
                                @Override
                                public void onResponse(Call<List<Location>> call, Response<List<Location>> response) {
                                    view.hideProgressDialog();

                                    // Same three-way status split as the daily fetch: success
                                    // delivers body(), 401 shows invalid_token_message, and any
                                    // other status shows service_stop.
                                    if (response.isSuccessful()) {
                                        view.onLocationsLoaded(response.body());
                                    } else if (response.code() == 401) {
                                        view.showMessageDialog(R.string.error, R.string.invalid_token_message);

                                    } else {
                                        view.showMessageDialog(R.string.error, R.string.service_stop);
                                    }
                                }

                                @Override
                                public void onFailure(Call<List<Location>> call, Throwable t) {
                                    view.hideProgressDialog();
                                    view.showMessageDialog(R.string.error, R.string.server_error);
                                }
                            });
                        } else {
                            view.hideProgressDialog();
                            view.showMessageDialog(R.string.error, R.string.invalid_token_message);
                        }
                    }
                })
                .addOnFailureListener(e -> {
                    view.hideProgressDialog();
                    view.showMessageDialog(R.string.error, R.string.invalid_token_message);
                });
    }


    /**
     * Hour -1 gives the date-only header through showReportOn; hour 14, for example, gives
     * showReportOnHour with the formatted date and 14. Both format the date with
     * MyUtil.getStringDate.
     */
    public void showReportHeader(int hour, Date date) {
        if (hour == -1){
            view.showReportOn(MyUtil.getStringDate(date));
        }else {
            view.showReportOnHour(MyUtil.getStringDate(date),hour);
        }
    }
}
