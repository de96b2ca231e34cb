package cn.galridor.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for where the phone is under Robolectric: the network location provider (Robolectric's
 * LocationManager shadow) and the geocoder that names the place (a shadow of android.location.Geocoder;
 * use it with {@code @Config(shadows = StandInLocation.class)}). {@link #place} grants the location
 * permission, turns the network provider on and sets the place; {@link #fix} then hands the app's
 * pending location requests a fix there.
 */
@Implements(Geocoder.class)
public class StandInLocation {

    private static volatile Address address;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address a = address;
        return a == null ? Collections.<Address>emptyList() : Collections.singletonList(a);
    }

    /** The phone is in this district of this city and province, and may use its location. */
    public static void place(String province, String city, String district) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Address a = new Address(Locale.getDefault());
        a.setAdminArea(province);
        a.setLocality(city);
        a.setSubLocality(district);
        address = a;
    }

    /** The network provider gets a fix, delivered to the requests the app made. */
    public static void fix() {
        Application app = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(31.23);
        location.setLongitude(121.47);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }
}
