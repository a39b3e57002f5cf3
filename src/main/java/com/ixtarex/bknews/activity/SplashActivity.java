/*
 * Runs the splash screen: it settles the interface language, starts the start-up web calls, checks
 * permissions and location settings, then opens HomeActivity. The language comes from preferences
 * or from a dialog, and either way it sets the shared base and slug URLs in AppConstant before any
 * request is sent. When the device is online, the version and advertisement requests start
 * together, and only the version reply moves on to continueApplication. From there the path goes
 * through the permission check, the location-settings check and location updates before a delayed
 * switch to HomeActivity. The static fields splashActivity, lang and fusedLocationProviderClient
 * are shared state, and onCreate must run before getPendingIntent or any callback uses
 * splashActivity.
 */
package com.ixtarex.bknews.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixtarex.bknews.R;
import com.ixtarex.bknews.service_receiver.LocationUpdatesReceiver;
import com.ixtarex.bknews.util.AppConstant;
import com.ixtarex.bknews.util.TypeFactory;
import com.ixtarex.bknews.web.Url;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    /**
     * Set in onCreate and used as the Context by the network callbacks, the dialogs and the static
     * getPendingIntent, so none of these may run before onCreate.
     */
    public static SplashActivity splashActivity;

    /**
     * Times in milliseconds: updates every 5000, never faster than 2500, and batched for at most
     * 15000 (5000 * 3). UPDATE_INTERVAL is also the splash delay after location updates start.
     */
    private static final long UPDATE_INTERVAL = 5000, FASTEST_UPDATE_INTERVAL = 2500, MAX_WAIT_TIME = UPDATE_INTERVAL * 3;

    /**
     * Request code for the location-settings resolution dialog; onActivityResult matches its
     * answer against this value.
     */
    private static int REQUEST_CHECK_SETTINGS = 200;

    /**
     * Assigned only in startLocationService; public static so other classes can reach the client
     * that was given the update request.
     */
    public static FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * Language code: empty when nothing is stored, otherwise "eng" or "guj". Any other stored
     * value matches no branch in onCreate, so the splash then takes no further step.
     */
    public static String lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        splashActivity = this;

        lang = AppConstant.getPreferences(splashActivity, "lang");
        // An empty value opens the language dialog, whose callback does the same URL setup and
        // start-up requests as the two branches below.
        if (lang.equals("")) {
            changeLanguage();
        } else if (lang.equals("eng")) {
            AppConstant.URL_BASE = "https://www.portal.example/Webservices/";
            AppConstant.SLUG_URL = "https://www.portal.example/news/";
            lang = "eng";
            AppConstant.savePreferences(splashActivity, "lang", "eng");
            // Both requests are sent only when a network is available. Offline, only the toast is
            // shown and nothing further happens, so the user must restart the app.
            if (AppConstant.isNetworkAvailable(this)) {
                getAppVersion();
                // The advertisement result only fills preferences; it never gates
                // continueApplication, which waits on the version reply alone.
                getAdvertisements();
            } else {
                Toast.makeText(this, "Your device internet connection is off, Please switch on Internet and restart the Application", Toast.LENGTH_LONG).show();
            }
        } else if (lang.equals("guj")) {
            AppConstant.URL_BASE = "https://www.portal.example/gujarati/Webservices/";
            AppConstant.SLUG_URL = "https://www.portal.example/gujarati/news/";
            lang = "guj";
            AppConstant.savePreferences(splashActivity, "lang", "guj");
            if (AppConstant.isNetworkAvailable(this)) {
                getAppVersion();
                getAdvertisements();
            } else {
                Toast.makeText(this, "Your device internet connection is off, Please switch on Internet and restart the Application", Toast.LENGTH_LONG).show();
            }
        }
    }

    // Get latest app version from server
    private void getAppVersion() {
        Url.getEPaperWebService().getAppVersion("1").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx reply shows the error toast and never reaches continueApplication.
                if (response.isSuccessful()) {
                    try {
                        JSONObject object = new JSONObject(response.body().string());
                        // The flow continues whether IsSuccess is true or false. When it is true,
                        // ResponseData must be an object and the package lookup must succeed.
                        // Otherwise continueApplication never runs and the splash stays up; an
                        // unreadable reply shows the error toast, as a failed request does.
                        if (object.optBoolean("IsSuccess")) {
                            object.getJSONObject("ResponseData");
                            getPackageManager().getPackageInfo(getPackageName(), 0);
                            continueApplication();
                        } else {
                            continueApplication();
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        Toast.makeText(SplashActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(SplashActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(AppConstant.TAG, "App Version Error : " + t.getMessage());
                Toast.makeText(SplashActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Get Advertisements
    private void getAdvertisements() {
        Url.getWebService().getAdvertisements().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject object = new JSONObject(response.body().string());
                        if (object.optBoolean("IsSuccess")) {
                            // ResponseData must be an array of at least three objects. Index 2 is
                            // stored as the home ad, 1 as the news-list ad and 0 as the detail ad.
                            // Because index 2 is read first, a two-element array throws at once
                            // and none of the three preferences is changed. optString stores ""
                            // when an entry has no "Adv".
                            JSONArray data = object.getJSONArray("ResponseData");
                            JSONObject adv = (JSONObject) data.get(2);
                            AppConstant.savePreferences(splashActivity, "homeAdv", adv.optString("Adv"));
                            adv = (JSONObject) data.get(1);
                            AppConstant.savePreferences(splashActivity, "newsListAdv", adv.optString("Adv"));
                            adv = (JSONObject) data.get(0);
                            AppConstant.savePreferences(splashActivity, "detailAdv", adv.optString("Adv"));
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed request is only logged, so any ad values saved on an earlier run stay
                // in preferences.
                Log.d(AppConstant.TAG, "Adv Error : " + t.getMessage());
            }
        });
    }

    /**
     * Builds a dialog that cannot be cancelled and shows the given text. The button tries the
     * store app's market link first and falls back to the web listing if no activity handles it.
     * The splash finishes in either case.
     */
    private void openUpdateDialog(String contentText) {
        TypeFactory factory = new TypeFactory(splashActivity);
        new MaterialDialog.Builder(splashActivity)
                .title("Update").titleColorRes(R.color.colorPrimaryDark)
                .typeface(factory.getBold(), factory.getRegular())
                .content(contentText).contentColorRes(R.color.colorAccent)
                .cancelable(false)
                .positiveText("Update").positiveColorRes(R.color.colorPrimaryDark)
                .onPositive((dialog, which) -> {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                    finish();
                })
                .show();
    }

    private void changeLanguage() {
        TypeFactory factory = new TypeFactory(splashActivity);
        List<String> lstItem = new ArrayList<>();
        lstItem.add("ગુજરાતી");
        lstItem.add("English");
        new MaterialDialog.Builder(splashActivity)
                .title("Select Language").titleColorRes(R.color.colorPrimaryDark)
                .typeface(factory.getBold(), factory.getRegular())
                .items(lstItem).cancelable(false)
                .itemsCallbackSingleChoice(-1, (dialog, itemView, which, text) -> {
                    if (which == 0) {
                        AppConstant.savePreferences(splashActivity, "lang", "guj");
                        lang = "guj";
                        AppConstant.URL_BASE = "https://www.portal.example/gujarati/Webservices/";
                        AppConstant.SLUG_URL = "https://www.portal.example/gujarati/news/";
                    } else {
                        AppConstant.savePreferences(splashActivity, "lang", "eng");
                        AppConstant.URL_BASE = "https://www.portal.example/Webservices/";
                        AppConstant.SLUG_URL = "https://www.portal.example/news/";
                        lang = "eng";
                    }
                    // Inside the lambda, "this" is the activity, so the network check and toast
                    // use the splash as their Context.
                    if (AppConstant.isNetworkAvailable(this)) {
                        getAppVersion();
                        getAdvertisements();
                    } else {
                        Toast.makeText(this, "Your device internet connection is off, Please switch on Internet and restart the Application", Toast.LENGTH_LONG).show();
                    }
                    return false;
                })
                .show();
    }

    /**
     * Categories and the messaging token are fire-and-forget: navigation below does not wait for
     * either result.
     */
    private void continueApplication() {
        getCategories();
        getRegistrationToken();
        // If this returns false, nothing more happens here, and the flow resumes only through
        // onRequestPermissionsResult.
        if (AppConstant.checkAndRequestPermissions(this)) {
            // With no stored userId, the path goes through the location-settings check, which
            // starts updates and then opens home after 5000 ms. With a userId, home opens after
            // 7000 ms and no location updates are started here.
            if (AppConstant.getPreferences(splashActivity, "userId").equals("")) {
                displayLocationSettingsRequest(this);
            } else {
                // The Handler binds to the calling thread's looper; Retrofit on Android runs
                // onResponse on the main thread, so the delayed start runs there too.
                new Handler().postDelayed(() -> {
                    startActivity(new Intent(this, HomeActivity.class));
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                    finish();
                }, 7000);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Ignores grantResults and re-reads each permission's current state. The first of the
        // seven found missing opens the settings dialog; only when all are granted does it move on
        // to the location-settings check. Unlike continueApplication, this path does not look at
        // userId.
        if (requestCode == 100) {
            int permission = PackageManager.PERMISSION_GRANTED;
            if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_CONTACTS) != permission) {
                showPermissionDialog();
            } else if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_PHONE_STATE) != permission) {
                showPermissionDialog();
            } else if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != permission) {
                showPermissionDialog();
            } else if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != permission) {
                showPermissionDialog();
            } else if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != permission) {
                showPermissionDialog();
            } else if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != permission) {
                showPermissionDialog();
            } else if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.CAMERA) != permission) {
                showPermissionDialog();
            } else {
                displayLocationSettingsRequest(this);
            }
        }
    }

    /**
     * Both buttons finish the splash. The positive one first opens this app's system details page
     * so the user can grant the permissions and then relaunch.
     */
    private void showPermissionDialog() {
        new MaterialDialog.Builder(this)
                .title("Require Permission").titleColorRes(R.color.colorPrimaryDark)
                .content("We requires Camera, Location, Contacts, Phone State, Storage permissions to run application.")
                .positiveText("OK").negativeText("Cancel")
                .onPositive((dialog, which) -> {
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", getPackageName(), null)));
                    finish();
                })
                .onNegative((dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .show();
    }

    private void displayLocationSettingsRequest(Context context) {
        // The client is connected only for the duration of the settings check; the complete
        // listener below disconnects it whether the check succeeded or failed.
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest mLocationRequest = LocationRequest.create();
        // These priority and interval values should match the request in startLocationService, so
        // that the settings being checked are the ones the later updates need.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);

        // On success, updates start at once. On a failure a dialog can resolve, the dialog's answer
        // comes back in onActivityResult under REQUEST_CHECK_SETTINGS (200); any other failure
        // (e.g. settings change unavailable) goes on as a success does.
        Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());

        result.addOnSuccessListener(response -> {
            Log.d(AppConstant.TAG, "Success");
            startLocationService();
        });

        result.addOnFailureListener((Exception e) -> {
            Log.d(AppConstant.TAG, "Fail");
            if (!(e instanceof ResolvableApiException)) {
                startLocationService();
                return;
            }
            try {
                ResolvableApiException resolvable = (ResolvableApiException) e;
                resolvable.startResolutionForResult(SplashActivity.this, REQUEST_CHECK_SETTINGS);
            } catch (IntentSender.SendIntentException sendEx) {
                sendEx.printStackTrace();
            }
        });
        result.addOnCompleteListener(task -> googleApiClient.disconnect());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // For request code 200, RESULT_OK starts updates and RESULT_CANCELED ends the splash. Any
        // other result code does nothing, and any other request code only shows the "Location Off"
        // toast.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    startLocationService();
                    break;
                case Activity.RESULT_CANCELED:
                    Toast.makeText(getApplicationContext(), "Please turn on your location.", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        } else {
            Toast.makeText(getApplicationContext(), "Location Off", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every path into this method comes after permissions were confirmed in continueApplication or
     * in onRequestPermissionsResult.
     */
    @SuppressLint("MissingPermission")
    private void startLocationService() {
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setMaxWaitTime(MAX_WAIT_TIME);
        // Updates are delivered as broadcasts to LocationUpdatesReceiver through a PendingIntent,
        // not to a callback on this activity.
        fusedLocationProviderClient.requestLocationUpdates(mLocationRequest, getPendingIntent());

        // HomeActivity opens UPDATE_INTERVAL (5000 ms) after updates are requested, whether or not
        // a fix has arrived.
        new Handler().postDelayed(() -> {
            startActivity(new Intent(this, HomeActivity.class));
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            finish();
        }, UPDATE_INTERVAL);
    }

    /**
     * Needs splashActivity to be set. Each call uses the same component, action and request code
     * 0, so Android matches it to the existing PendingIntent, and FLAG_UPDATE_CURRENT refreshes
     * that one instead of creating another.
     */
    public static PendingIntent getPendingIntent() {
        Intent intent = new Intent(splashActivity, LocationUpdatesReceiver.class);
        intent.setAction("com.ixtarex.bknews.LocationUpdates.ACTION_PROCESS_UPDATES");
        return PendingIntent.getBroadcast(splashActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    //Get registration token
    private void getRegistrationToken() {
        // The topic subscription result is only logged; a failure neither retries nor stops
        // start-up.
        FirebaseMessaging.getInstance().subscribeToTopic("bknews")
                .addOnCompleteListener(task -> {
                    String msg = task.isSuccessful() ? "Subscribe Complete" : "Failed";
                    Log.d(AppConstant.TAG, msg);
                });
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            // On failure, no token is saved and any token stored earlier stays in preferences.
            if (!task.isSuccessful()) {
                return;
            }
            String token = task.getResult().getToken();
            AppConstant.savePreferences(this, "token", token);
            Log.d(AppConstant.TAG, "Token : " + token);
        });
    }

    // Get Category List
    private void getCategories() {
        Url.getWebService().getCategories().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject object = new JSONObject(response.body().string());
                        if (object.optBoolean("IsSuccess")) {
                            // Stores ResponseData as raw JSON text under "categories". A missing
                            // field stores "", and a failed or unsuccessful request leaves the
                            // earlier value in place.
                            AppConstant.savePreferences(splashActivity, "categories", object.optString("ResponseData"));
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(AppConstant.TAG, "Category Error : " + t.getMessage());
            }
        });
    }
}
