/*
 * Holds shared state and helpers used across screens. These include one private SharedPreferences
 * file where a missing key reads as "", and the shared favourite, bookmark and news-detail lists.
 * It also has the permission check, input validators, date and thumbnail formatting, and a
 * background file download. All members are static. The favourite and bookmark lists are single
 * instances that callers change in place, while newsDetails is replaced by a copy on each set.
 */
package com.ixtarex.bknews.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import com.ixtarex.bknews.pojo.News;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shared constants, preferences and small helpers. URL_BASE and SLUG_URL start at the English
 * values and are reassigned by the screens that pick a language.
 */
public class AppConstant {

    public static final String TAG = "BKNews";
    public static final String PREFERENCES = "BKNewsPreferences";
    /**
     * Action of the broadcast HomeActivity listens for; its "type" extra names which list changed.
     */
    public static final String NEWS_ACTION = "com.ixtarex.bknews.NEWS_ACTION";
    // Placeholder: no YouTube API key exists for this build.
    public static final String YOUTUBE_API_KEY = "NO_YOUTUBE_API_KEY";

    public static String URL_BASE = "https://www.portal.example/Webservices/";
    public static String SLUG_URL = "https://www.portal.example/news/";

    /**
     * Computed once when the class loads, directly under the root of external storage.
     */
    public static File appFolder = new File(Environment.getExternalStorageDirectory(), "BK News");

    /**
     * checkAndRequestPermissions asks for each of these that is not yet granted.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    private static List<News> newsDetails = new ArrayList<>();
    // Filled by HomeActivity with the user's favourites and bookmarks; never null.
    private static final List<News> favouriteList = new ArrayList<>(), bookMarkList = new ArrayList<>();

    /** A missing key reads as "". */
    public static String getPreferences(Context context, String key) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void savePreferences(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // getPreferences right after sees the new value.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void removePreferences(Context context, String key) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when all seven permissions are held. Otherwise the missing ones are requested with code
     * 100 and the activity's onRequestPermissionsResult continues.
     */
    public static boolean checkAndRequestPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // With nothing missing no dialog is shown. With only CAMERA missing, the request carries
        // just that one permission.
        if (missing.isEmpty()) return true;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 100);
        return false;
    }

    public static boolean checkEmailPattern(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean checkMobilePattern(String mobile) {
        // The whole string must be exactly ten digits: "9876543210" passes, while "+919876543210"
        // and "98765 43210" fail.
        return mobile.matches("\\d{10}");
    }

    /** "yyyy-MM-dd HH:mm:ss" from the server becomes e.g. "05 Mar 2020, 02:30 PM". Anything else is returned unchanged. */
    public static String changeDateFormat(String date) {
        try {
            // Locale.ENGLISH fixes month names and AM/PM whatever the device language. A null date
            // makes parse throw, so null comes back.
            return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(date));
        } catch (Exception e) {
            return date;
        }
    }

    /** Thumbnail of a YouTube embed URL. A URL without "embed/" is returned unchanged. */
    public static String getImageURLfromVideoURL(String videoUrl) {
        int index = videoUrl == null ? -1 : videoUrl.indexOf("embed/");
        if (index < 0) return videoUrl;
        // index + 6 skips "embed/", and the split drops any query. For example,
        // ".../embed/abc123?rel=0" gives id "abc123". A null URL is returned as null.
        String id = videoUrl.substring(index + 6).split("\\?")[0];
        return "https://img.youtube.com/vi/" + id + "/0.jpg";
    }

    /** Fetches url into appFolder/fileName on a background thread and toasts the outcome. */
    public static void downloadFile(Context context, String url, String fileName) {
        // Shown on the calling thread, which must have a Looper, such as the main thread.
        Toast.makeText(context, "Downloading " + fileName, Toast.LENGTH_SHORT).show();
        new Thread(() -> {
            File file = new File(appFolder, fileName);
            String message;
            try {
                // The mkdirs result is ignored. An existing folder is fine, and a folder that
                // cannot be made shows up as an IOException when the file is opened.
                appFolder.mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Both streams close before connection.disconnect runs in finally, even when the
                // copy fails.
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    copy(in, out);
                } finally {
                    connection.disconnect();
                }
                message = "Downloaded to " + file.getAbsolutePath();
            } catch (IOException e) {
                Log.d(TAG, "downloadFile " + url + " : " + e);
                // Removes any partly written file, so a failed download leaves nothing behind.
                file.delete();
                message = "Download failed: " + fileName;
            }
            // message is assigned on two paths, so it is not effectively final; the lambda
            // captures this copy instead.
            String text = message;
            // Toasts need a Looper thread, so the result is posted to the main thread instead of
            // being shown from the worker.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_LONG).show());
        }).start();
    }

    /** Reads the stream to its end, however many reads that takes. */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The caller keeps ownership of in; it is not closed here.
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Writes only count bytes, so a short final read adds no stale buffer contents. The loop
        // stops when read returns -1 at end of stream.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) out.write(buffer, 0, count);
    }

    public static void setNewsDetails(List<News> newsList) {
        // Stores a copy, so later changes to the caller's list do not reach it; a null list
        // throws.
        newsDetails = new ArrayList<>(newsList);
    }

    public static List<News> getNewsDetails() {
        // Returns the stored list itself, not a copy.
        return newsDetails;
    }

    public static List<News> getFavouriteList() {
        // Always the same instance, which HomeActivity clears and refills, so a reference kept by
        // a screen stays current.
        return favouriteList;
    }

    public static List<News> getBookMarkList() {
        return bookMarkList;
    }
}
