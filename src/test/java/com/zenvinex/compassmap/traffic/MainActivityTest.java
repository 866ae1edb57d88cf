/*
 * Robolectric tests of the start screen's location permission flow. The start button asks for fine
 * location, and HomeActivity opens once it is granted, either through the request's result or
 * because it was already held. Denials are replayed by calling onRequestPermissionsResult
 * directly, with the package manager's rationale flag choosing between a toast and a dialog
 * leading to the app's settings page. Started intents are drained one at a time through
 * getNextStartedActivity, so each assertion sees the next intent.
 */
package com.zenvinex.compassmap.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every entry is denied, so the result reads as a denial whichever entry the screen checks.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    private MainActivity startAndAsk() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.startApp_btn).performClick();
        // Drained here so later getNextStartedActivity calls see only what the screen itself
        // starts.
        shadowOf(activity).getNextStartedActivity(); // the system's permission prompt
        return activity;
    }

    @Test
    public void startOpensHomeOnceLocationIsGranted() {
        MainActivity activity = startAndAsk();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(activity.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // Asking starts nothing on its own; Home opens only after a grant.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A second tap while the prompt is pending is answered at once with empty results.
        activity.findViewById(R.id.startApp_btn).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onRequestPermissionsResult(activity.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With the permission already held, a tap opens Home directly.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.findViewById(R.id.startApp_btn).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.privacyPolicyTxt).performClick();
        // The privacy policy text opens a view intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // Back does not finish this screen; once the looper runs the failed ad load, the bottom ad
        // area is expected to be gone.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.adsBottom).getVisibility());
    }

    @Test
    public void denialToastsOrOffersSettings() {
        MainActivity activity = startAndAsk();
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // A rationale still due means a toast and no dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], true);
        activity.onRequestPermissionsResult(activity.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION, permissions, DENIED);
        assertEquals("Without this permission, you can not use view the map with your location", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // "Don't ask again": no rationale is due any more.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], false);
        activity.onRequestPermissionsResult(activity.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION, permissions, DENIED);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button opens this package's app details settings, and nothing else is
        // started.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.zenvinex.compassmap.traffic", settings.getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
