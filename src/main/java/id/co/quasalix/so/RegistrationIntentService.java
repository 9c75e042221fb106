/*
 * Fetches a GCM registration token for ConstApplication.GCM_SENDER_ID on the IntentService worker
 * thread, stores it under MobilePreferences.GCM_TOKEN, and then tells this app that registration
 * is complete.
 */
package id.co.quasalix.so;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import id.co.quasalix.so.util.LogHelper;

/**
 * GCM 등록 토큰을 받아 MobilePreferences 에 저장한다.
 */
public class RegistrationIntentService extends IntentService {

	private static final String TAG = "RegIntentService";

	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			InstanceID instanceID = InstanceID.getInstance(this);
			String token = instanceID.getToken(ConstApplication.GCM_SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
			LogHelper.i(TAG, "GCM Registration Token: " + token);
			MobilePreferences.putString(this, MobilePreferences.GCM_TOKEN, token);
		} catch (Exception e) {
			LogHelper.e(TAG, "Failed to complete token refresh", e);
		}
		// The broadcast goes out after a failure too, so a listener must read the stored token to
		// tell the two apart; setPackage keeps it inside this app.
		sendBroadcast(new Intent(ConstApplication.REGISTRATION_COMPLETE).setPackage(getPackageName()));
	}
}
