package com.cylanor.client;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.cylanor.client.activities.MainActivity;
import com.cylanor.client.utils.Storage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    static Object field(Object o, String name) throws Exception {
        Field f = MainActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void explore() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Host.loggedIn();
        System.out.println("MODE=" + field(main, "MODE") + " A=" + field(main, "pointLocationA"));
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(50.1109); l.setLongitude(8.6821); l.setAccuracy(5); l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
        Backend.idle(3000);
        Backend.waitFor("A", () -> { try { return field(main, "pointLocationA") != null; } catch (Exception e) { return false; } });
        Backend.idle(3000);
        System.out.println("MODE=" + field(main, "MODE") + " A=" + field(main, "pointLocationA") + " orders=" + Storage.userOrders.size());
        System.out.println("opt=" + field(main, "optionTerm") + " dr=" + com.cylanor.client.utils.Config.getDestinationRequired() + " map=" + field(main, "map"));
        java.lang.reflect.Field cf = com.cylanor.client.services.SocketManager.class.getDeclaredField("context"); cf.setAccessible(true);
        System.out.println("ctx same=" + (cf.get(com.cylanor.client.services.SocketManager.getInstance(null)) == main));
        Host.click(main, "btnOrderTaxi");
        System.out.println("next=" + shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        Backend.idle(3000);
        System.out.println("MODE=" + field(main, "MODE") + " cars=" + Storage.proposedCars.size());
    }
}
