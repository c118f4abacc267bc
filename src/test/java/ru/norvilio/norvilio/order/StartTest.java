/*
 * Robolectric test of a first launch of MainActivity. It checks that the stored user settings
 * carry a 36-character body equal to the activity's in-memory one and that the map is shown. It
 * then checks that the location asked for under request code 2 is read only once the permission
 * result comes back.
 */
package ru.norvilio.norvilio.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartWritesSettingsWithNewBodyShowsMapAndReadsTheLocationOnceGranted() {
        MainActivity activity = Host.start();

        User stored = new User().getFromBase(activity);
        assertNotNull(stored.getBody());
        assertEquals(36, stored.getBody().length());
        assertEquals(activity.userInfo.getBody(), stored.getBody());
        assertTrue(Host.shows(activity, "map"));

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, asked.requestCode);
        // Nothing has been read yet, so the fix checked at the end can only come from the
        // permission callback below.
        assertNull(activity.bestLocation);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        shadowOf(activity.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Only the first result is granted and the second is denied; the assertion below expects
        // that to be enough for the activity to pick up the last known GPS fix set above.
        activity.onRequestPermissionsResult(2, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(here, activity.bestLocation);
    }
}
