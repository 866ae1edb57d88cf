/*
 * Follows one saved row through the detail screen in Robolectric. The test inserts the row, opens
 * the list, taps the row, and builds CheckSavedLocation from the intent that the tap started. It
 * then checks that every column is shown and that an edit writes back the new name and note with
 * the coordinates and time unchanged. Finally it checks that delete empties the table, finishes
 * the screen, and shows the list's empty-state image once the list resumes.
 */
package com.zenvinex.compassmap.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckSavedLocationTest {

    @Test
    public void savedRowIsShownEditedAndDeleted() {
        DataBaseHandler db = new DataBaseHandler(RuntimeEnvironment.getApplication());
        // The later lookup by "1" relies on this being the first row of a fresh database.
        db.insertLocation("Office", "30.05", "31.24", "work", "Mon, 1 Dec 2026, 09:00");
        ActivityController<SavedLocation> list = Robolectric.buildActivity(SavedLocation.class).setup();
        // The tap on row 0 makes the list start CheckSavedLocation, and the started intent is
        // reused to build it.
        SavedLocationTest.tap(((RecyclerView) list.get().findViewById(R.id.recyclerView)).getChildAt(0));
        CheckSavedLocation activity = Robolectric.buildActivity(CheckSavedLocation.class,
                shadowOf(list.get()).getNextStartedActivity()).setup().get();

        assertEquals("Office", text(activity, R.id.name_edt));
        assertEquals("30.05", text(activity, R.id.lati_txt));
        assertEquals("31.24", text(activity, R.id.longi_txt));
        assertEquals("work", text(activity, R.id.aboutLocation_edt));
        assertEquals("Mon, 1 Dec 2026, 09:00", text(activity, R.id.date_txt));

        ((EditText) activity.findViewById(R.id.name_edt)).setText("New office");
        ((EditText) activity.findViewById(R.id.aboutLocation_edt)).setText("third floor");
        // performClick runs the listener at once, so the database and the toast can be checked
        // right away.
        activity.findViewById(R.id.update_btn).performClick();
        assertEquals("Location Updated", ShadowToast.getTextOfLatestToast());
        try (Cursor row = db.Single_SaveLocation("1")) {
            assertTrue(row.moveToFirst());
            assertEquals("New office|30.05|31.24|third floor|Mon, 1 Dec 2026, 09:00",
                    row.getString(1) + "|" + row.getString(2) + "|" + row.getString(3) + "|" + row.getString(4) + "|" + row.getString(5));
        }

        activity.findViewById(R.id.delete_btn).performClick();
        assertTrue(activity.isFinishing());
        try (Cursor rows = db.All_SavedLocation()) {
            assertEquals(0, rows.getCount());
        }
        // The list notices the deletion only when it resumes, so pausing and resuming it mimics
        // returning to it.
        list.pause().resume();
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.imgAlert).getVisibility());
    }

    private static String text(CheckSavedLocation activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
