/*
 * The request is ignored; the check returns fixed states or the test-set failure rather than the
 * device's real settings.
 */
package host;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's Google Play services behind play-services-location 16's
 * SettingsClient, which a Robolectric device lacks: the location settings check succeeds, as on a
 * phone with location switched on (GPS and network location present and usable), unless a test
 * has set failure, with which the check then fails.
 */
@Implements(SettingsClient.class)
public class ShadowSettingsClient {

    public static Exception failure;

    @Implementation
    protected Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        if (failure != null) {
            return Tasks.forException(failure);
        }
        LocationSettingsResponse response = new LocationSettingsResponse();
        response.setResult(new LocationSettingsResult(Status.RESULT_SUCCESS,
                new LocationSettingsStates(true, true, false, true, true, false)));
        return Tasks.forResult(response);
    }
}
