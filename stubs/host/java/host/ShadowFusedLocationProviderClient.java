/*
 * Each request ignores the LocationRequest and yields exactly one fixed fix, posted to the main
 * looper, whereas Play services keeps sending updates at the requested interval until they are
 * removed.
 */
package host;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;

/**
 * Stands in for the device's Google Play services behind play-services-location 16's
 * FusedLocationProviderClient, which a Robolectric device lacks: a request for updates through a
 * PendingIntent is accepted at once and a fix (Ahmedabad, provider "fused") is then sent to that
 * PendingIntent the way Play services sends one: a fill-in Intent carrying the LocationResult
 * under the extra LocationResult.extractResult reads.
 */
@Implements(FusedLocationProviderClient.class)
public class ShadowFusedLocationProviderClient {

    static final String EXTRA_LOCATION_RESULT = "com.google.android.gms.location.EXTRA_LOCATION_RESULT";

    @Implementation
    protected Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent callbackIntent) {
        Location fix = new Location("fused");
        fix.setLatitude(23.0225);
        fix.setLongitude(72.5714);
        fix.setAccuracy(20f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Intent fillIn = new Intent().putExtra(EXTRA_LOCATION_RESULT, LocationResult.create(Collections.singletonList(fix)));
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                callbackIntent.send(RuntimeEnvironment.getApplication(), 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                System.out.println("location fix not delivered: " + e);
            }
        });
        return Tasks.forResult(null);
    }
}
