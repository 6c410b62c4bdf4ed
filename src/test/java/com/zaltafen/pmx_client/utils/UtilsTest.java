/*
 * Runs three Robolectric checks of the app's helpers. The first covers the permission flow of
 * PermissionHelper against a shadowed activity. The second covers the cached last fix and the live
 * updates of GoogleLocationHelper against a shadowed LocationManager. The third covers the CDN URL
 * builders and bitmap tools of ImageUtils. Listener callbacks from the first two checks are
 * appended to mHeard in call order, so one list assertion checks both which callbacks came and
 * their sequence.
 */
package com.zaltafen.pmx_client.utils;

import static android.content.pm.PackageManager.*;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.graphics.*;
import android.location.*;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.zaltafen.pmx_client.PMXApplication;
import com.zaltafen.pmx_client.R;
import com.zaltafen.pmx_client.exceptions.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    static final String P = "android.permission.ACCESS_FINE_LOCATION";
    Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Callback log; JUnit makes a new test instance for each test method, so the list starts empty
     * in every test.
     */
    List<Object> mHeard = new ArrayList<>();

    @Test
    public void permissionGrantedOrRequestedOrExplainedFirst() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionHelper h = new PermissionHelper.Builder(a).setExplanationDialogTitleResId(R.string.alert_dialog_gps_permission_title)
                .setExplanationDialogMessageResId(R.string.alert_dialog_gps_permission_message).build();
        PermissionHelper.Listener l = new PermissionHelper.Listener() {
            public void onPermissionGranted() { mHeard.add(true); }
            public void onPermissionDenied() { mHeard.add(false); }
        };
        shadowOf(mApp).grantPermissions(P);
        h.checkPermission(P, l);
        // A permission that is already held is reported through the listener without any system
        // request being made.
        assertNull(shadowOf(a).getLastRequestedPermission());
        shadowOf(mApp).denyPermissions(P);
        h.checkPermission(P, l);
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[] {P}, r.requestedPermissions);
        // A result carrying a request code other than the one issued is ignored: had it been
        // passed on, mHeard would end with four entries instead of three.
        h.onRequestPermissionsResult(r.requestCode + 1, r.requestedPermissions, new int[] {PERMISSION_GRANTED});
        h.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[] {PERMISSION_DENIED});
        h.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[] {PERMISSION_GRANTED});
        // The first true is the already-granted check; the mismatched code added nothing; the
        // denial and then the grant were each passed on.
        assertEquals(List.of(true, false, true), mHeard);
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(P, true);
        // With a rationale due, checking shows the explanation dialog built from the builder's
        // string resources instead of asking the system, so the last request is still r.
        h.checkPermission(P, l);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location access", shadowOf(d).getTitle());
        assertSame(r, shadowOf(a).getLastRequestedPermission());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs any work the click posted to the main looper before the new request is
        // looked for.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(r, shadowOf(a).getLastRequestedPermission());
    }

    /**
     * A network-provider fix stamped with the given time in milliseconds; only the time differs
     * between the fixes used below.
     */
    Location fix(long time) {
        Location l = new Location(NETWORK_PROVIDER);
        l.setTime(time);
        return l;
    }

    @Test
    public void locationLastFixRefreshedOnceOlderThanTheInterval() throws Exception {
        shadowOf(mApp).grantPermissions(P);
        ShadowLocationManager lm = shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE));
        GoogleLocationHelper h = new GoogleLocationHelper();
        h.init(mApp, new LocationHelper.Listener() {
            public void onConnected(boolean available) { mHeard.add(available); }
            public void onConnectionFailed(String message) { mHeard.add(message); }
        });
        // In this setup, init reports onConnected(false) at once and nothing else.
        assertEquals(List.of(false), mHeard);
        // With no last known fix, the helper throws instead of returning null.
        assertThrows(LocationNotFoundException.class, h::getLastLocation);
        long now = System.currentTimeMillis();
        lm.setLastKnownLocation(NETWORK_PROVIDER, fix(now - 400000));
        assertEquals(now - 400000, h.getLastLocation().getTime());
        lm.setLastKnownLocation(NETWORK_PROVIDER, fix(now - 1000));
        // The cached fix is 400 s old, past the refresh interval, so the helper reads the provider
        // again and gets the newer fix.
        assertEquals(now - 1000, h.getLastLocation().getTime());
        lm.setLastKnownLocation(NETWORK_PROVIDER, fix(now));
        // Now the cached fix is only about 1 s old, within the interval, so the newer provider fix
        // is not read; the interval thus lies between about 1 s and 400 s.
        assertEquals(now - 1000, h.getLastLocation().getTime());
        lm.simulateLocation(fix(now + 5));
        shadowOf(Looper.getMainLooper()).idle();
        // A pushed update reaches the helper once the main looper delivers it, and it then
        // replaces the cached fix without waiting for the interval.
        assertEquals(now + 5, h.getLastLocation().getTime());
        h.stopLocationUpdates();
    }

    /**
     * NATIVE graphics give bitmaps real pixels, so the colour of a pixel can be read back at the
     * end.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageUrlsOnTheProfilesCdnAndBitmaps() throws Exception {
        // The CDN base comes from the stored profile JSON; each built URL is that base with the
        // source URL percent-encoded in the url parameter.
        PreferencesHelper.setProfileJson("{\"cdn\":\"https://cdn.test/i\"}");
        DisplayMetrics m = PMXApplication.getDisplayMetrics();
        float density = m.density;
        // Sizes are scaled by density: with density 2, width 100 becomes 200, height 30 becomes
        // 60, and the 10 x 20 topic becomes 20 x 40.
        m.density = 2;
        String s = "https://cdn.test/i?url=http%3A%2F%2Fs%2Fa.jpg";
        try {
            assertEquals(s + "&width=200&aspect=limit&quality=100", ImageUtils.getSizedImageUrlByWidth("http://s/a.jpg", 100));
            // Quality is 100 when none is passed; here 80 is passed through unchanged.
            assertEquals(s + "&height=60&aspect=limit&quality=80", ImageUtils.getSizedImageUrlByHeight("http://s/a.jpg", 30, 80));
            assertEquals(s + "&width=20&height=40&aspect=topic&quality=100&gravity=north",
                    ImageUtils.getImageUrlForTopic("http://s/a.jpg", 10, 20, "north"));
            // An empty source URL fails rather than producing a URL.
            assertThrows(Exception.class, () -> ImageUtils.getSizedImageUrlByWidth("", 100));
        } finally {
            // The metrics object is changed in place, so the density is put back even when an
            // assertion fails.
            m.density = density;
        }
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap shot = ImageUtils.getScreenshotBitmap(a);
        assertEquals(a.getWindow().getDecorView().getWidth(), shot.getWidth());
        // A null activity raises the app's own exception type.
        assertThrows(ScreenViewIsNullException.class, () -> ImageUtils.getScreenshotBitmap((Activity) null));
        Bitmap b = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        // The bitmap is recoloured in place and returned: a white pixel turns opaque red,
        // 0xFFFF0000.
        assertSame(b, ImageUtils.createColoredBitmap(b, Color.RED));
        assertEquals(0xFFFF0000, b.getPixel(1, 1));
    }
}
