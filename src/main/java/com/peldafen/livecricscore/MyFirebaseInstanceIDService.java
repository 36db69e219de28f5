/*
 * Reacts to a Firebase token refresh by collecting the new token, the device's ANDROID_ID and
 * whether notifications are enabled. It then posts a call to the main looper that reports them to
 * a server with tag "update". The request has the same parameters as MainActivity.sendUserStatus
 * apart from the tag. The reply is parsed and logged but changes nothing.
 */
package com.peldafen.livecricscore;

import cz.msebera.android.httpclient.Header;

import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService{
    /**
     * status is "1" or "0", chosen by onTokenRefresh from the notification setting.
     */
    private void sendTokenUpdate(String token, String android_id, String status){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag","update");
        params.put("token", token);
        params.put("deviceID", android_id);
        params.put("package", getPackageName());
        params.put("account", "sampleapps");
        params.put("status",status);
        Log.e("MyFirebaseIIDService", "URL:https://api.sample-apps.example/android_app/ads/user.php?" + params);
        client.get(this, "https://api.sample-apps.example/android_app/ads/user.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.e("MyFirebaseIIDService", throwable.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.e("MyFirebaseIIDService", "onSuccess--====>" + response);
                    JSONObject res = new JSONObject("" + response);
                    // A missing "status" key throws a JSONException, which the catch below logs.
                    String status = res.getString("status");
                    if (status.equals("200")) {

                    } else {

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("MyFirebaseIIDService", "Exception error : " + e.getMessage());
                }
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        final String token = FirebaseInstanceId.getInstance().getToken();
        Log.e("MyFirebaseIIDService", "Refreshed token: " + token);
        final String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.e("AndroidBash", "android_id : "+android_id);
        // Read once and captured as a final, so the posted task sends the notification setting as
        // it was when the token refreshed.
        final boolean notificationsEnabled = NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled();
        // Send the Instance ID token to the app server.
        Handler h = new Handler(Looper.getMainLooper());
        // Posting to the main looper means the HTTP client is created and its callbacks run on the
        // main thread, not on the thread that called onTokenRefresh.
        h.post(new Runnable() {
            public void run() {
                if (notificationsEnabled){
                    sendTokenUpdate(token, android_id, "1");
                }else{
                    sendTokenUpdate(token, android_id, "0");
                }
            }
        });
    }
}
