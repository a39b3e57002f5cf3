/*
 * isPresent is always true and any point gets up to maxResults listed cities by degree distance;
 * Geocoder instead throws IllegalArgumentException for an out-of-range latitude or longitude.
 */
package host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for the geocoding service behind the phone's Geocoder, which a Robolectric device
 * lacks (its own answers nothing): a point is named after the nearest of a few Gujarat cities,
 * nearest first, as one address line "City, Gujarat PIN, India".
 */
@Implements(Geocoder.class)
public class ShadowGeocoder {

    private static final Object[][] CITIES = {
            {"Ahmedabad", "380001", 23.0225, 72.5714}, {"Gandhinagar", "382010", 23.2156, 72.6369},
            {"Surat", "395003", 21.1702, 72.8311}, {"Vadodara", "390001", 22.3072, 73.1812},
            {"Rajkot", "360001", 22.3039, 70.8022}};

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Object[]> cities = new ArrayList<>(Arrays.asList(CITIES));
        cities.sort(Comparator.comparingDouble(c -> Math.hypot((double) c[2] - latitude, (double) c[3] - longitude)));
        List<Address> addresses = new ArrayList<>();
        for (Object[] city : cities.subList(0, Math.min(maxResults, cities.size()))) {
            Address address = new Address(Locale.getDefault());
            address.setLocality((String) city[0]);
            address.setAdminArea("Gujarat");
            address.setPostalCode((String) city[1]);
            address.setCountryName("India");
            address.setCountryCode("IN");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setAddressLine(0, city[0] + ", Gujarat " + city[1] + ", India");
            addresses.add(address);
        }
        return addresses;
    }
}
