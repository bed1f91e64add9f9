/*
 * Declares the tracker server's HTTP endpoints for Retrofit, which builds the implementation
 * through ServiceGenerator.createService, as LoginPresenter does. Each method returns a Call that
 * the caller runs with enqueue or execute. Relative paths resolve against the base URL configured
 * where the service is created. Each {id} segment is filled from the matching @Path argument, and
 * @Body models are converted by the configured converter.
 */
package com.dratalor.sultantracker.api;

import com.dratalor.sultantracker.models.Command;
import com.dratalor.sultantracker.models.DailyReportRequest;
import com.dratalor.sultantracker.models.DailyReportResponse;
import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.models.Fence;
import com.dratalor.sultantracker.models.Location;
import com.dratalor.sultantracker.models.MonthlyData;
import com.dratalor.sultantracker.models.MonthlyFileRequest;
import com.dratalor.sultantracker.models.MonthlyRequestBody;
import com.dratalor.sultantracker.models.PlaceResponse;
import com.dratalor.sultantracker.models.ShareDeviceRequest;
import com.dratalor.sultantracker.models.SharedDevice;
import com.dratalor.sultantracker.models.SharedUser;
import com.dratalor.sultantracker.models.StartEndRequest;
import com.dratalor.sultantracker.models.User;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The tracker server's REST calls. Every token argument is the "Bearer <token>" header value.
 */
public interface ApiClient {

    @POST("users/login")
    Call<User> loginUser(@Header("Authorization") String token, @Body User user);

    /**
     * Multipart PUT: image is sent as a file part, and each fields entry becomes a named text
     * part. updateDevice has the same shape.
     */
    @Multipart
    @PUT("users/{id}")
    Call<User> updateProfile(@Header("Authorization") String token, @Path("id") String id,
                             @Part MultipartBody.Part image, @PartMap Map<String, RequestBody> fields);

    @GET("users")
    Call<List<User>> getQueryUsers(@Header("Authorization") String token, @Query("email") String query);

    @Multipart
    @PUT("devices/{id}")
    Call<Device> updateDevice(@Header("Authorization") String token, @Path("id") String id,
                              @Part MultipartBody.Part image, @PartMap Map<String, RequestBody> fields);

    @POST("commands")
    Call<Command> saveCommand(@Header("Authorization") String token, @Body Command command);

    @POST("shares")
    Call<Void> sharedDevice(@Header("Authorization") String token, @Body ShareDeviceRequest request);

    /**
     * Both calls read the same shares collection from either side. By user id they return
     * SharedDevice records; by device id they return SharedUser records, whose _id is what
     * deleteSharedUser takes.
     */
    @GET("users/{id}/shares")
    Call<List<SharedDevice>> getSharedDevices(@Header("Authorization") String token, @Path("id") String userId);

    @GET("devices/{id}/shares")
    Call<List<SharedUser>> getSharedUser(@Header("Authorization") String token, @Path("id") String deviceId);

    @DELETE("shares/{id}")
    Call<Void> deleteSharedUser(@Header("Authorization") String token, @Path("id") String shareId);

    @POST("fences")
    Call<Fence> applyFence(@Header("Authorization") String token, @Body Fence fence);

    /**
     * The path id is a device id, so a fence is fetched and deleted per device rather than per
     * fence record.
     */
    @GET("fences/{id}")
    Call<Fence> getFence(@Header("Authorization") String token, @Path("id") String deviceId);

    @DELETE("fences/{id}")
    Call<Void> deleteFence(@Header("Authorization") String token, @Path("id") String deviceId);

    @POST("reports/daily")
    Call<DailyReportResponse> getDailyReport(@Header("Authorization") String token, @Body DailyReportRequest request);

    @POST("reports/monthly")
    Call<List<MonthlyData>> getMonthlyData(@Header("Authorization") String token, @Body MonthlyRequestBody body);

    @Streaming
    @POST("reports/monthly/pdf")
    Call<ResponseBody> getMonthlyPdf(@Header("Authorization") String token, @Body MonthlyFileRequest request);

    /**
     * The daily, hourly and range location queries all return Location points. The hourly query
     * uses the same DailyReportRequest with its hour set.
     */
    @POST("locations/daily")
    Call<List<Location>> getDailyLocations(@Header("Authorization") String token, @Body DailyReportRequest request);

    @POST("locations/hourly")
    Call<List<Location>> getHourlyLocations(@Header("Authorization") String token, @Body DailyReportRequest request);

    @POST("locations/range")
    Call<List<Location>> getStartEndLocations(@Header("Authorization") String token, @Body StartEndRequest request);

    @GET
    Call<PlaceResponse> getNearestPlaces(@Url String url);
}
