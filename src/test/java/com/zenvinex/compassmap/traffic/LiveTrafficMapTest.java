/*
 * Robolectric tests of the live traffic map screen, read through the map fragment's view, a
 * TextView holding the map's description of camera, traffic flag and markers. Location is granted
 * and a fix is simulated through the shadow LocationManager before the activity is built, so the
 * screen opens on that point. The main looper is idled after each step so posted map-ready
 * callbacks and location deliveries run. Saved points are counted by reading DataBaseHandler
 * directly. The last test starts without the permission to check that it is requested once and not
 * again after a denial.
 */
package com.zenvinex.compassmap.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveTrafficMapTest {

    /** The device reports a fix there through Android's LocationManager. */
    static void fixAt(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // A current time keeps this fix the newest, since the last known location is chosen by
        // comparing fix times across providers.
        fix.setTime(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Runs the delivery to listeners that were registered on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the map with location granted and a last known fix in Cairo. */
    private LiveTrafficMap openAtFix() {
        // Granted before the activity is built, so the screen has no reason to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The fix must exist before setup so a last known location is there when the screen opens.
        fixAt(30.0444, 31.2357);
        LiveTrafficMap map = Robolectric.buildActivity(LiveTrafficMap.class).setup().get();
        // getMapAsync posts onMapReady to the main looper; without idling, the description would
        // still show the initial camera at 0.0, 0.0, zoom 2.0.
        shadowOf(Looper.getMainLooper()).idle();
        return map;
    }

    private static String mapText(LiveTrafficMap activity) {
        return ((TextView) activity.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getText().toString();
    }

    private static int count(String text, String part) {
        // Counts non-overlapping occurrences by the length removed: for "ab ab" and "ab", (5 - 1)
        // / 2 = 2. An empty part would divide by zero.
        return (text.length() - text.replace(part, "").length()) / part.length();
    }

    @Test
    public void mapShowsTrafficAndThePositionAndTheHint() {
        LiveTrafficMap activity = openAtFix();
        String map = mapText(activity);
        assertTrue(map, map.contains("Map at 30.0444, 31.2357, zoom 15.0"));
        assertTrue(map, map.contains("Traffic: on"));
        // onResume asks for the map again: still one marker for the current position.
        assertEquals(map, 1, count(map, "Marker at 30.0444, 31.2357"));

        View hint = activity.findViewById(R.id.txtIdea);
        // Each click flips the hint: the first shows it, the second hides it again.
        activity.findViewById(R.id.infoBtn).performClick();
        assertEquals(View.VISIBLE, hint.getVisibility());
        activity.findViewById(R.id.infoBtn).performClick();
        assertEquals(View.GONE, hint.getVisibility());

        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressSavesThePointAfterTheDescriptionIsFilled() {
        LiveTrafficMap activity = openAtFix();
        View mapView = activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        long now = SystemClock.uptimeMillis();
        // The fragment's touch listener records this down point; at the centre the long press maps
        // to offset zero, which is the camera target at the Cairo fix.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, mapView.getWidth() / 2f, mapView.getHeight() / 2f, 0));
        assertTrue(mapView.performLongClick());

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is prefilled with the pressed point; only the first seven characters of its
        // latitude are compared.
        assertEquals("30.0444", ((TextView) dialog.findViewById(R.id.lati_txt)).getText().toString().substring(0, 7));
        ((EditText) dialog.findViewById(R.id.name_edt)).setText("Home");
        // A save with the description empty fills it with "Nothing", writes no row and leaves the
        // dialog open.
        dialog.findViewById(R.id.saved_btn).performClick();
        assertEquals("Nothing", ((EditText) dialog.findViewById(R.id.aboutLocation_edt)).getText().toString());
        assertEquals(0, rows(activity));
        assertTrue(dialog.isShowing());

        // The second click, with the description now filled, stores the row, confirms with a toast
        // and closes the dialog.
        dialog.findViewById(R.id.saved_btn).performClick();
        assertEquals(1, rows(activity));
        assertEquals("Location Save", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // One marker for the current position plus one for the saved point.
        assertEquals(2, count(mapText(activity), "Marker at"));

        assertTrue(mapView.performLongClick());
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.cancel_btn).performClick();
        assertFalse(second.isShowing());
        assertEquals(1, rows(activity));
    }

    private static int rows(LiveTrafficMap activity) {
        // try-with-resources closes the cursor after it is counted.
        try (Cursor cursor = new DataBaseHandler(activity).All_SavedLocation()) {
            return cursor.getCount();
        }
    }

    @Test
    public void checkButtonMarksEverySavedPoint() {
        // Rows go in before the screen opens, so the check button finds them.
        DataBaseHandler db = new DataBaseHandler(RuntimeEnvironment.getApplication());
        db.insertLocation("Office", "30.05", "31.24", "work", "Mon, 1 Dec 2026, 09:00");
        db.insertLocation("Park", "30.03", "31.22", "Nothing", "Mon, 1 Dec 2026, 10:00");
        LiveTrafficMap activity = openAtFix();
        activity.findViewById(R.id.checklocation_btn).performClick();
        String map = mapText(activity);
        assertTrue(map, map.contains("Marker Office at 30.05, 31.24"));
        assertTrue(map, map.contains("Marker Park at 30.03, 31.22"));
    }

    @Test
    public void missingPermissionIsAskedForOnce() {
        // Nothing is granted here, so setup makes the screen ask for the permission.
        ActivityController<LiveTrafficMap> controller = Robolectric.buildActivity(LiveTrafficMap.class).setup();
        LiveTrafficMap activity = controller.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(786, asked.requestCode);
        // Without the permission the map is left with traffic off.
        assertTrue(mapText(activity).contains("Traffic: off"));

        // An interrupted prompt answers with empty results; a denial comes back to the resumed
        // screen, which does not ask again.
        activity.onRequestPermissionsResult(786, new String[0], new int[0]);
        controller.pause();
        activity.onRequestPermissionsResult(786, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }
}
