/*
 * Keeps the current Firebase push token and registers it with the backend. When Firebase reports a
 * new token, onTokenRefresh caches it in a static field and, if the user is logged in, passes it
 * to sendRegistrationToServer, which posts it asynchronously through the Retrofit service.
 */
package com.obdevan.android.library.utilities.firebase;

import android.content.Context;

import com.obdevan.android.library.model.alerts.RegisterDeviceForPushNotificationsResponse;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.retrofit.ObdeVanService;
import com.obdevan.android.library.utilities.retrofit.ServiceGenerator;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FcmFirebaseInstanceIdService extends FirebaseInstanceIdService {

	/**
	 * Last token received by onTokenRefresh, kept static and public so code outside this service
	 * can read it; null until something assigns it.
	 */
	public static String firebaseToken;

	@Override
	public void onTokenRefresh() {
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		firebaseToken = refreshedToken;
		// For a logged-out user the token is only cached in firebaseToken and is not sent.
		if (Globals.isLoggedIn) {
			sendRegistrationToServer(getApplicationContext(), refreshedToken);
		}
	}

	public static void sendRegistrationToServer(Context context, String token) {
		ObdeVanService service = ServiceGenerator.getObdeVanService(context);
		JsonObject body = new JsonObject();
		// The request body is {"token": <token>, "platform": "android"}.
		body.addProperty("token", token);
		body.addProperty("platform", "android");
		Call<RegisterDeviceForPushNotificationsResponse> registerDevice = service.registerForPushNotifications(body);
		// enqueue runs the call asynchronously, so this method returns before the server answers.
		registerDevice.enqueue(new Callback<RegisterDeviceForPushNotificationsResponse>() {
			@Override
			public void onResponse(Call<RegisterDeviceForPushNotificationsResponse> call, Response<RegisterDeviceForPushNotificationsResponse> response) {
			}

			@Override
			public void onFailure(Call<RegisterDeviceForPushNotificationsResponse> call, Throwable t) {
			}
		});
	}
}
