/*
 * Robolectric tests of the saved-locations list. With an empty database it shows an alert image,
 * and its add button opens the live map. With two rows inserted through DataBaseHandler before
 * launch, the RecyclerView shows their names and dates, and a tap opens CheckSavedLocation with
 * that row's id. Taps are sent as touch events through the root view so the row's own touch
 * handling runs.
 */
package com.zenvinex.compassmap.traffic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SavedLocationTest {

    /** A tap as a finger gives it: down, then up, at the centre of the view. */
    static void tap(View view) {
        int[] at = new int[2];
        // Window coordinates are what the root view dispatches in; a view at (0, 200) sized 400 by
        // 100 is tapped at (200, 250).
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up 50 ms after down, well inside the long-press timeout, so this reads as a tap.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A click is posted after the up event; idling runs it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void emptyListShowsTheImageAndAddOpensTheMap() {
        SavedLocation activity = Robolectric.buildActivity(SavedLocation.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgAlert).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
        activity.findViewById(R.id.add_location_btn).performClick();
        assertEquals(LiveTrafficMap.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowsShowNameAndDateAndATapOpensThatRow() {
        DataBaseHandler db = new DataBaseHandler(RuntimeEnvironment.getApplication());
        db.insertLocation("Office", "30.05", "31.24", "work", "Mon, 1 Dec 2026, 09:00");
        db.insertLocation("Park", "30.03", "31.22", "Nothing", "Tue, 2 Dec 2026, 10:00");
        SavedLocation activity = Robolectric.buildActivity(SavedLocation.class).setup().get();
        // Idling lets the list bind and lay out its rows.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(View.GONE, activity.findViewById(R.id.imgAlert).getVisibility());
        assertEquals(2, list.getChildCount());
        View park = list.getChildAt(1);
        assertEquals("Park", ((TextView) park.findViewById(R.id.locationName_txt)).getText().toString());
        assertEquals("Tue, 2 Dec 2026, 10:00", ((TextView) park.findViewById(R.id.date_txt)).getText().toString());

        tap(park);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckSavedLocation.class.getName(), opened.getComponent().getClassName());
        // The second inserted row, whose id is passed as the string "2".
        assertEquals("2", opened.getStringExtra("id"));
    }
}
