/*
 * Runs a screen with two views, switched by bottom navigation: a list of cricket entries and a
 * grid of other apps. onCreate fills both views from JSON fetched with AsyncHttpClient. Tapping a
 * list entry copies its fields into appSettings and loads an interstitial ad. It then opens the
 * screen for that entry once the ad closes or fails to load. onCreate also sets up a banner ad,
 * subscribes to a Firebase topic, and after a delay reports the push token, device id and
 * notification state to a server. The static mainContext and appSettings hold null until onCreate
 * assigns them.
 */
package com.peldafen.livecricscore;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Assigned in onCreate and passed to every DialogHelper call in this class, so it is null
     * before the first onCreate.
     */
    static Context mainContext;
    AdView bannerAd;
    /**
     * Created with its unit id in setupAds but loaded only on each list tap, always with the same
     * adRequest.
     */
    InterstitialAd interstitialAd;
    /**
     * Built once in setupAds and reused for the banner load and every interstitial load.
     */
    AdRequest adRequest;
    GridView allAppsGrid;
    /**
     * A list tap writes the chosen entry's id, icon, title and detail here before the ad is
     * loaded.
     */
    static AppSettings appSettings;
    TextView noItemsText;
    AppAdapter allAppsAdapter;
    ListView cricketVideosList;
    VideoAdapter cricketAdapter;
    /**
     * Filled by loadCricketVideos and handed to the list adapter. Tap positions index straight
     * into it, so it must keep the same order as the adapter's data.
     */
    ArrayList<VideoItem> videoItems = new ArrayList<>();
    /**
     * Holds only apps whose package is not installed on the device. Its size decides whether the
     * "No More Applications" text is shown.
     */
    ArrayList<AppItem> appItems = new ArrayList<>();
    String logTag = "MainActivity";
    /**
     * Replaced in subscribeAndRegister by the Firebase token, which may come back null.
     */
    String fcmToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Must be set before DialogHelper.prepare and before loadCricketVideos, whose onStart
        // shows the progress dialog with this context.
        mainContext = this;
        appSettings = new AppSettings(this);
        DialogHelper.prepare(mainContext);
        // Has to run before any list tap, because the tap handler uses interstitialAd and
        // adRequest, which are created here.
        setupAds();
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        cricketVideosList = findViewById(R.id.list_cricket_videos);
        allAppsGrid = findViewById(R.id.list_all_apps);
        noItemsText = findViewById(R.id.txt_no_items);
        // Only starts the request. The list has no adapter until onSuccess builds one, so no tap
        // can reach videoItems before it holds data.
        loadCricketVideos();
        cricketVideosList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if(view != null){
                    // The selection is stored before the ad is requested, so it is already in
                    // place whichever ad callback later starts the next screen.
                    appSettings.setId(videoItems.get(position).getId());
                    appSettings.setIcon(videoItems.get(position).getIcon());
                    appSettings.setTitle(videoItems.get(position).getTitle());
                    appSettings.setDetail(videoItems.get(position).getDetail());
                    // The dialog stays up while the interstitial loads. onAdLoaded and
                    // onAdFailedToLoad both dismiss it.
                    DialogHelper.showProgress(MainActivity.mainContext);
                    interstitialAd.loadAd(adRequest);
                    // Each tap installs a fresh listener that replaces the last one. Only the most
                    // recent tap's position decides where navigation goes.
                    interstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            Intent intent = null;
                            // Chooses the screen from the entry's type. "url" opens
                            // SingleLinkDetailsActivity with no extras, and "video" opens
                            // VideoPlayerActivity with the entry's vid as "video_id". Any other
                            // type returns without navigating. For example, an entry with type
                            // "video" and vid "abc" starts VideoPlayerActivity carrying video_id
                            // "abc".
                            if (videoItems.get(position).type.equals("url")) {
                                intent = new Intent(MainActivity.this, SingleLinkDetailsActivity.class);
                            } else if(videoItems.get(position).type.equals("video")){
                                intent = new Intent(MainActivity.this, VideoPlayerActivity.class);
                                intent.putExtra("video_id",videoItems.get(position).getVid());
                            } else {
                                return;
                            }
                            startActivity(intent);
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            // A failed ad still leads to the same navigation as a closed one, so a
                            // missing ad never blocks the entry. The dialog is dismissed here
                            // because onAdLoaded will not run.
                            dismissProgress();
                            Intent intent = null;
                            if (videoItems.get(position).type.equals("url")) {
                                intent = new Intent(MainActivity.this, SingleLinkDetailsActivity.class);
                            } else if(videoItems.get(position).type.equals("video")){
                                intent = new Intent(MainActivity.this, VideoPlayerActivity.class);
                                intent.putExtra("video_id",videoItems.get(position).getVid());
                            } else {
                                return;
                            }
                            startActivity(intent);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // The dialog is dismissed before the ad shows. Navigation waits until
                            // onAdClosed.
                            dismissProgress();
                            interstitialAd.show();
                        }
                    });

                }
            }
        });
        // Runs in parallel with the video request. Each callback writes only its own list and
        // view.
        loadAppList();
        getSupportActionBar().setTitle("More Apps");
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Each tab makes one view visible and hides the other. The cricket tab always
                // hides the empty text. The apps tab shows it only while appItems is empty.
                switch (item.getItemId()){
                    case R.id.action_cricket:
                        cricketVideosList.setVisibility(View.VISIBLE);
                        allAppsGrid.setVisibility(View.GONE);
                        noItemsText.setVisibility(View.GONE);
                        getSupportActionBar().setTitle("Live Cricket");
                        return true;
                    case R.id.action_schedules:
                        cricketVideosList.setVisibility(View.GONE);
                        allAppsGrid.setVisibility(View.VISIBLE);
                        if(appItems.size() > 0) {
                            noItemsText.setVisibility(View.GONE);
                        } else {
                            noItemsText.setText("No More Applications");
                            noItemsText.setVisibility(View.VISIBLE);
                        }
                        getSupportActionBar().setTitle("More Apps");
                        return true;
                }
                // Unknown item ids return false, so BottomNavigationView does not mark them as
                // selected.
                return false;
            }
        });
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().getString(key);

            }
        }
        // Comes last in onCreate, after mainContext is set, because the delayed task reads
        // notification state through it.
        subscribeAndRegister();
    }

    /**
     * Checks for both null and showing, so it is harmless when no dialog was created or the dialog
     * is already gone.
     */
    private void dismissProgress(){
        if (DialogHelper.progressDialog != null && DialogHelper.progressDialog.isShowing()){
            DialogHelper.progressDialog.dismiss();
        }
    }

    /**
     * Sends the token, device id, package name and a status of "1" or "0" as a GET with tag "add".
     * The reply only reaches the log; nothing in the activity changes on success or failure.
     */
    private void sendUserStatus(String token, String android_id, String status) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag","add");
        params.put("token", token);
        params.put("deviceID", android_id);
        params.put("package", getPackageName());
        params.put("account", "sampleapps");
        params.put("status",status);
        Log.e(logTag, "URL:https://api.sample-apps.example/android_app/ads/user.php?" + params);
        client.get(this, "https://api.sample-apps.example/android_app/ads/user.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.e(logTag, throwable.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.e(logTag, "onSuccess--====>" + response);
                    // Re-parses the response from its string form. A missing "status" key throws a
                    // JSONException, which the catch below logs.
                    JSONObject res = new JSONObject("" + response);
                    String status = res.getString("status");
                    if (status.equals("200")) {

                    } else {

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(logTag, "Exception error : " + e.getMessage());
                }
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Returns true when the package manager has info for the name and false on
     * NameNotFoundException. loadAppList uses it to leave out apps already on the device.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Fetches the cricket entries with empty params. onStart shows the progress dialog and
     * onFinish dismisses it. onFailure and the parse-error path also dismiss it, so each exit
     * clears the dialog.
     */
    private void loadCricketVideos(){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        Log.e(logTag, "URL:http://api.sample-apps.example/android_app/cric/app.php?" + params);
        client.get(this, "http://api.sample-apps.example/android_app/cric/app.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogHelper.showProgress(mainContext);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.e(logTag, throwable.getMessage());
                if (DialogHelper.progressDialog != null && DialogHelper.progressDialog.isShowing()){
                    DialogHelper.progressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.e(logTag, "onSuccess--====>" + response);
                    JSONObject res = new JSONObject("" + response);
                    // Expects a "channelslinks" array whose objects all carry the string keys
                    // title, icon, id, detail, vid and type. A missing key throws mid-loop: the
                    // entries added so far stay in videoItems, but no adapter is set.
                    JSONArray jsonArray = res.getJSONArray("channelslinks");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        // Entries are appended without clearing the list first, so each call adds
                        // to what is already there.
                        videoItems.add(new VideoItem(
                                item.getString("title"),
                                item.getString("icon"),
                                item.getString("id"),
                                item.getString("detail"),
                                item.getString("vid"),
                                item.getString("type")
                        ));
                    }
                    // The adapter is built only after the whole array has parsed, so the list
                    // shows all entries at once.
                    cricketAdapter = new VideoAdapter(MainActivity.this,videoItems);
                    cricketVideosList.setAdapter(cricketAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(logTag, "Exception error : " + e.getMessage());
                    if (DialogHelper.progressDialog != null && DialogHelper.progressDialog.isShowing()){
                        DialogHelper.progressDialog.dismiss();
                    }
                }
            }
            @Override
            public void onFinish() {
                super.onFinish();
                if (DialogHelper.progressDialog != null && DialogHelper.progressDialog.isShowing()){
                    DialogHelper.progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Subscribes to the "news" topic and then reads the current token. With a non-empty token, it
     * schedules the status report. With a null or empty token, it starts
     * MyFirebaseInstanceIDService instead.
     */
    private void subscribeAndRegister(){
        FirebaseMessaging.getInstance().subscribeToTopic("news");
        Log.d("AndroidBash", "Subscribed");
        fcmToken = FirebaseInstanceId.getInstance().getToken();
        if (fcmToken != null && !fcmToken.equals("")){
            // The Handler is created on the thread running onCreate, the main thread, so run
            // executes there 2000 ms later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    // Connectivity is checked when the delay ends, not when the task is scheduled.
                    // Without an active network, nothing is sent and no retry is scheduled.
                    if (isNetworkAvailable()) {
                        Log.e("AndroidBash", "token : " + fcmToken);
                        // read device UID
                        String android_id = Settings.Secure.getString(MainActivity.this.getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        Log.e("AndroidBash", "android_id : " + android_id);
                        // Reports "1" when the app may post notifications and "0" when the user
                        // has blocked them.
                        if (NotificationManagerCompat.from(mainContext).areNotificationsEnabled()) {
                            sendUserStatus(fcmToken, android_id, "1");
                        } else {
                            sendUserStatus(fcmToken, android_id, "0");
                        }
                    }
                }
            }, 2000);

        } else {
            startService(new Intent(this, MyFirebaseInstanceIDService.class));
        }
    }

    /**
     * Initializes Mobile Ads with the app id and starts the banner load. The banner is hidden when
     * loading fails and shown when it succeeds. The interstitial gets its unit id here but is
     * loaded only on list taps.
     */
    private void setupAds(){
        MobileAds.initialize(this, getResources().getString(R.string.app_id));
        bannerAd = findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        bannerAd.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                bannerAd.setVisibility(View.GONE);
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerAd.setVisibility(View.VISIBLE);
            }
        });
        bannerAd.loadAd(adRequest);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
    }

    /**
     * Treats any non-null active NetworkInfo as available. A null ConnectivityManager would throw
     * here.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * The query parameters are part of the URL string itself; the RequestParams object stays
     * empty.
     */
    private void loadAppList(){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        Log.e(logTag, "URL:http://api.sample-apps.example/android_app/all/app.php?tag=sampleapps&pid=com.sampleapps.livecricscore?" + params);
        client.get(this, "http://api.sample-apps.example/android_app/all/app.php?tag=sampleapps&pid=com.sampleapps.livecricscore", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.e(logTag, throwable.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.e(logTag, "onSuccess--====>" + response);
                    JSONObject res = new JSONObject("" + response);
                    String status = res.getString("status");
                    // Only a status of "200" clears and rebuilds appItems; any other status keeps
                    // the previous contents. For example, a "data" array of three apps where one
                    // package_name is installed leaves two entries.
                    if (status.equals("200")){
                        appItems.clear();
                        JSONArray jsonArray = res.getJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0){
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                if(!isPackageInstalled(item.getString("package_name"))) {
                                    appItems.add(new AppItem(
                                            item.getString("id"),
                                            item.getString("name"),
                                            item.getString("package_name"),
                                            item.getString("link"),
                                            item.getString("image"),
                                            item.getString("live")
                                    ));
                                }
                            }
                        }
                    }
                    // With no apps to show, the empty text appears and both the list and the grid
                    // are hidden, even if the cricket tab is active.
                    if(appItems != null && appItems.size() > 0) {
                        noItemsText.setVisibility(View.GONE);
                    } else {
                        noItemsText.setText("No More Applications");
                        noItemsText.setVisibility(View.VISIBLE);
                        cricketVideosList.setVisibility(View.GONE);
                        allAppsGrid.setVisibility(View.GONE);
                    }
                    // The adapter is set in both cases, so the grid matches appItems even when it
                    // is empty.
                    allAppsAdapter = new AppAdapter(MainActivity.this,appItems);
                    allAppsGrid.setAdapter(allAppsAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(logTag, "Exception error : " + e.getMessage());
                    // On a parse error no new adapter is set. The empty text follows whatever
                    // appItems holds at that moment, which may be a partly rebuilt list.
                    if(appItems != null && appItems.size() > 0) {
                        noItemsText.setVisibility(View.GONE);
                    } else {
                        noItemsText.setText("No More Applications");
                        noItemsText.setVisibility(View.VISIBLE);
                    }
                }
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back does not call super, so the activity never finishes here directly. DialogHelper's
        // exit dialog decides what happens.
        DialogHelper.showExitDialog(MainActivity.mainContext);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu,menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Rate opens this package's store listing through ACTION_VIEW. Share sends a
            // plain-text message with the same listing through a chooser. Both return true to mark
            // the item as handled.
            case R.id.rate_app:
                Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + mainContext.getPackageName()));
                mainContext.startActivity(rateIntent);
                break;
            case R.id.share_app:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "Check - Enjoy Live Cricket with \nhttps://play.google.com/store/apps/details?id=" + getPackageName();
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "share_using"));
                break;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
