/*
 * Talks to the notification endpoints of the server named by server_url through one Retrofit
 * client that reads JSON. One call fetches the notifications for an app and customer; the other
 * registers a push token as a form POST. Both return cold Singles, so nothing is sent until a
 * caller subscribes.
 */
package pt.beware.buscore.services;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import okhttp3.ResponseBody;
import pt.beware.buscore.BusCore;
import pt.beware.buscore.R;
import pt.beware.buscore.domain.BNotification;
import pt.beware.buscore.services.serverresponse.NotificationResponse;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Calls to the notifications part of the operator's API server (the server_url setting).
 */
public class NotificationServices {

    /**
     * getNotifications sends its ids as query text; register sends its four values as form fields
     * in the request body.
     */
    interface Api {
        @GET("notifications")
        Single<NotificationResponse> getNotifications(@Query("appId") int appId, @Query("customerId") int customerId);

        @FormUrlEncoded
        @POST("notifications/register")
        Single<ResponseBody> register(@Field("token") String token, @Field("customerId") int customerId,
                                      @Field("appId") int appId, @Field("versionCode") int versionCode);
    }

    private final Api api;

    /**
     * The base URL is read through BusCore.getInstance(), so that instance must exist before this
     * constructor runs.
     */
    public NotificationServices() {
        api = new Retrofit.Builder().baseUrl(BusCore.getInstance().getString(R.string.server_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(Api.class);
    }

    /**
     * The notifications the server has for the app and customer.
     */
    public Single<List<BNotification>> getNotifications(int appId, int customerId) {
        // A missing list becomes a new empty one; otherwise the answer's own list is returned as
        // is.
        return api.getNotifications(appId, customerId).map(response ->
                response.getNotificationList() == null ? new ArrayList<>() : response.getNotificationList());
    }

    /**
     * Registers the device's push token with the server.
     */
    public Single<ResponseBody> registerNotificationsService(String token, int customerId, int appId, int versionCode) {
        // The raw body is passed on unread and unparsed.
        return api.register(token, customerId, appId, versionCode);
    }
}
