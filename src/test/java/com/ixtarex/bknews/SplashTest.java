/*
 * Drives SplashActivity through its first start: the language dialog, the service URLs set on
 * AppConstant, the ads, categories and push token stored in preferences, the location lookup for
 * readers without a userId, and the delayed switch to HomeActivity. It also covers a denied
 * permission, a missing network and a stopped server. The tests rely on the harness's local
 * server, whose port appears in the stored image URLs. They also rely on the ShadowGeocoder and
 * ShadowSettingsClient shadows for the location steps.
 */
package com.ixtarex.bknews;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.ixtarex.bknews.activity.HomeActivity;
import com.ixtarex.bknews.activity.SplashActivity;
import com.ixtarex.bknews.pojo.Advertisment;
import com.ixtarex.bknews.util.AppConstant;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;

import host.ShadowGeocoder;
import host.ShadowSettingsClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A1-A3: language choice, start-up data, push token, permissions, location, no network / server down. */
public class SplashTest extends AppHarness {

    /**
     * The tests grant this whole set before starting the splash so that it goes straight to
     * loading data. The denial test passes the same array back as the request result.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    private SplashActivity splash() {
        // Every test starts the splash with an explicit intent for this class.
        return start(SplashActivity.class, new Intent(app, SplashActivity.class));
    }

    private Advertisment[] ads(String key) {
        // The ad lists are stored as a JSON array string under each key, so Gson parses them back
        // into Advertisment objects for field checks.
        return new Gson().fromJson(AppConstant.getPreferences(app, key), Advertisment[].class);
    }

    private String server(String path) {
        // The loopback address and port of the harness server, used to build the image URLs that
        // the stored ads must carry.
        return "http://127.0.0.1:" + server.port() + path;
    }

    /** Picks the language in the dialog a first start shows, then waits until the categories are stored. */
    private SplashActivity chooseLanguage(String item) {
        SplashActivity splash = splash();
        waitFor("language dialog", () -> shows(dialogRoot(), item));
        assertTrue(shows(dialogRoot(), "Select Language"));
        tap(dialogRoot(), item);
        // The wait covers categories, detailAdv and token together, so when it returns the
        // start-up data and the push token are both in preferences before any test asserts on
        // them.
        waitFor("categories stored", () -> !AppConstant.getPreferences(app, "categories").isEmpty()
                && !AppConstant.getPreferences(app, "detailAdv").isEmpty() && !AppConstant.getPreferences(app, "token").isEmpty());
        return splash;
    }

    @Test
    @Config(shadows = ShadowGeocoder.class)
    public void englishChoiceStoresLanguageAdsCategoriesTokenAndLocationThenOpensHome() {
        // Granting before the start keeps the splash from asking for permissions during the data
        // flow.
        shadowOf(app).grantPermissions(PERMISSIONS);
        chooseLanguage("English");

        assertEquals("eng", AppConstant.getPreferences(app, "lang"));
        // Choosing English sets the static URL_BASE and SLUG_URL to the English service paths. The
        // Gujarati test expects a gujarati path segment instead.
        assertEquals("https://www.portal.example/Webservices/", AppConstant.URL_BASE);
        assertEquals("https://www.portal.example/news/", AppConstant.SLUG_URL);
        // Index 1 requires at least two home ads. Each image URL must point at the local server's
        // /files/img path.
        assertEquals(server("/files/img/ad-home-2.png"), ads("homeAdv")[1].getImg());
        assertEquals(server("/files/img/ad-list.png"), ads("newsListAdv")[0].getImg());
        assertEquals(server("/files/img/ad-detail.png"), ads("detailAdv")[0].getImg());
        assertTrue(AppConstant.getPreferences(app, "categories").contains("\"Business\""));
        // The stored token must equal the one the Firebase instance reports, so the splash stores
        // the push token unchanged.
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), AppConstant.getPreferences(app, "token"));
        // A2: a reader without userId goes through the location check; the fix reaches LocationUpdatesReceiver.
        waitFor("location stored", () -> !AppConstant.getPreferences(app, "localHdConfig").isEmpty());
        assertEquals("Ahmedabad, Gujarat 380001, India", AppConstant.getPreferences(app, "localAddress"));
        String ip = AppConstant.getPreferences(app, "localIP");
        // The IP may be empty or a dotted quad of digits. The value is passed as the failure
        // message, so a mismatch shows what was stored.
        assertTrue(ip, ip.isEmpty() || ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
        // Advancing the main looper by 5 s lets the delayed start of HomeActivity run on this
        // path.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locationSettingsThatCannotBeChangedStillOpenHome() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // The static failure makes the shadow settings client report SETTINGS_CHANGE_UNAVAILABLE.
        // The finally block clears it because a static value would otherwise carry into later
        // tests.
        ShadowSettingsClient.failure = new com.google.android.gms.common.api.ApiException(new com.google.android.gms.common.api.Status(
                com.google.android.gms.location.LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE));
        try {
            chooseLanguage("English");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
            assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            ShadowSettingsClient.failure = null;
        }
    }

    @Test
    public void gujaratiChoiceUsesGujaratiServiceAndSkipsLocationForSignedInUser() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // A stored userId makes the splash skip the location check, which the empty localHdConfig
        // at the end confirms.
        pref("userId", "21");
        SplashActivity splash = chooseLanguage("ગુજરાતી");

        assertEquals("guj", AppConstant.getPreferences(app, "lang"));
        assertEquals("https://www.portal.example/gujarati/Webservices/", AppConstant.URL_BASE);
        assertEquals("https://www.portal.example/gujarati/news/", AppConstant.SLUG_URL);
        assertTrue(AppConstant.getPreferences(app, "categories").contains("વેપાર"));
        // Home must not start within 4 s of the data being stored, but must start once 3 s more
        // have passed. This pins the delay between those two marks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertNull("home opens only after 7 s", shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals("", AppConstant.getPreferences(app, "localHdConfig"));
    }

    @Test
    public void deniedPermissionShowsDialogWhoseButtonsCloseTheApp() {
        // With a language already stored, no dialog appears and the splash asks for permissions
        // under request code 100.
        pref("lang", "eng");
        SplashActivity splash = splash();
        waitFor("permission request", () -> shadowOf(splash).getLastRequestedPermission() != null);
        assertEquals(100, shadowOf(splash).getLastRequestedPermission().requestCode);
        // Earlier started intents are cleared, so the next one read is the one the dialog button
        // launches.
        shadowOf(app).clearNextStartedActivities();
        splash.onRequestPermissionsResult(100, PERMISSIONS, new int[PERMISSIONS.length]);
        assertTrue(shows(dialogRoot(), "Require Permission"));
        // OK must open the app-details settings page for this package and finish the splash.
        tap(dialogRoot(), "OK");
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(splash.isFinishing());

        // A second splash checks the Cancel button, which must finish the activity without
        // starting anything.
        SplashActivity again = splash();
        waitFor("permission request", () -> shadowOf(again).getLastRequestedPermission() != null);
        shadowOf(app).clearNextStartedActivities();
        again.onRequestPermissionsResult(100, PERMISSIONS, new int[PERMISSIONS.length]);
        tap(dialogRoot(), "Cancel");
        assertTrue(again.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutNetworkTheSplashToastsAndStays() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline. The toast is shown at once, and
        // after settling no categories are stored and the splash stays open.
        shadowOf(cm).setActiveNetworkInfo(null);
        pref("lang", "guj");
        SplashActivity splash = splash();
        assertEquals("Your device internet connection is off, Please switch on Internet and restart the Application", toast());
        settle();
        assertFalse(splash.isFinishing());
        assertEquals("", AppConstant.getPreferences(app, "categories"));
    }

    @Test
    public void serverDownShowsErrorAndStays() {
        // Stopping the server before the start makes the start-up request fail. The splash then
        // shows the err_wrong_message toast and starts no other activity.
        server.stop();
        pref("lang", "eng");
        SplashActivity splash = splash();
        waitForToast(app.getString(R.string.err_wrong_message));
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
