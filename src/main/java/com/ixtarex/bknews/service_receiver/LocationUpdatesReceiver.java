/*
 * Each update is first filtered by action. The last fix is then turned into a one-line geocoded
 * address, and the first IPv4 address is found; each is saved only when non-empty. The device
 * description is saved on every update. Errors from the geocoder or the network interfaces are
 * logged and treated as no value.
 */
package com.ixtarex.bknews.service_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.location.LocationResult;
import com.ixtarex.bknews.util.AppConstant;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Receives the fused location updates requested by SplashActivity and stores the device details
 * sent with a registration or a poll vote: localAddress (the address of the last fix), localIP and
 * localHdConfig. A value that cannot be found leaves the stored one as it is.
 */
public class LocationUpdatesReceiver extends BroadcastReceiver {

    /**
     * Must equal the action of the PendingIntent the updates arrive with, or onReceive drops every
     * update.
     */
    static final String ACTION_PROCESS_UPDATES = "com.ixtarex.bknews.LocationUpdates.ACTION_PROCESS_UPDATES";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_PROCESS_UPDATES.equals(intent.getAction()) || !LocationResult.hasResult(intent)) {
            return;
        }
        // The newest fix in the batch; it may be null, which skips the address lookup.
        Location location = LocationResult.extractResult(intent).getLastLocation();
        Log.d(AppConstant.TAG, "Location update : " + location);
        String address = location == null ? "" : getAddress(context, location);
        if (!address.isEmpty()) AppConstant.savePreferences(context, "localAddress", address);
        String ip = getIPAddress();
        if (!ip.isEmpty()) AppConstant.savePreferences(context, "localIP", ip);
        // Always overwritten, for example as "Maker Model, Android 10".
        AppConstant.savePreferences(context, "localHdConfig", Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
    }

    private String getAddress(Context context, Location location) {
        try {
            // Asks for a single result. Any failure, such as having no geocoder backend or no
            // network, lands in the catch below.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) return "";
            Address address = addresses.get(0);
            StringBuilder builder = new StringBuilder();
            // Joins every address line with ", ". For example, lines "12 Main Road" and "City"
            // give "12 Main Road, City". An address with no lines (max index -1) gives "", and
            // nothing is saved.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (builder.length() > 0) builder.append(", ");
                builder.append(address.getAddressLine(i));
            }
            return builder.toString();
        } catch (Exception e) {
            Log.d(AppConstant.TAG, "Geocoder : " + e);
            return "";
        }
    }

    private String getIPAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress inetAddress : Collections.list(networkInterface.getInetAddresses())) {
                    // Loopback and IPv6 addresses are skipped; the first remaining address in
                    // interface enumeration order is returned.
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.d(AppConstant.TAG, "IP address : " + e);
        }
        return "";
    }
}
