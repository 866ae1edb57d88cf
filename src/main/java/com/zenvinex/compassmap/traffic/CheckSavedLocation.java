/*
 * Fills the form with one row from DataBaseHandler, chosen by the intent's "id" extra. The update
 * button writes the edited name and note back together with the shown coordinates and time, which
 * cannot be edited. Delete and back both finish the activity and return to the screen that started
 * it.
 */
package com.zenvinex.compassmap.traffic;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Shows the saved location whose id SavedLocation passes as the String extra "id". Its name and
 * note can be changed and saved, or the row deleted.
 */
public class CheckSavedLocation extends AppCompatActivity {
    EditText name_edt, aboutLocation_edt;
    TextView lati_txt, longi_txt, date_txt;
    Button update_btn, delete_btn;
    ImageButton back_btn;
    AdView adsBottom;
    /**
     * The handler is opened once in onCreate and shared by both button handlers.
     */
    DataBaseHandler dataBaseHandler;
    /**
     * The id is read once from the intent and passed unchanged to every DataBaseHandler call; a
     * missing extra leaves it null.
     */
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_saved_location);

        name_edt = findViewById(R.id.name_edt);
        aboutLocation_edt = findViewById(R.id.aboutLocation_edt);
        lati_txt = findViewById(R.id.lati_txt);
        longi_txt = findViewById(R.id.longi_txt);
        date_txt = findViewById(R.id.date_txt);
        update_btn = findViewById(R.id.update_btn);
        delete_btn = findViewById(R.id.delete_btn);
        back_btn = findViewById(R.id.back_btn);

        adsBottom = findViewById(R.id.adsBottom);
        // The ad loads asynchronously; if loading fails, the listener hides the banner so it takes
        // no space.
        adsBottom.loadAd(new AdRequest.Builder().build());
        adsBottom.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adsBottom.setVisibility(View.GONE);
            }
        });

        dataBaseHandler = new DataBaseHandler(this);
        id = getIntent().getStringExtra("id");

        // Column order: 0 id, 1 name, 2 latitude, 3 longitude, 4 note, 5 time.
        Cursor cursor = dataBaseHandler.Single_SaveLocation(id);
        // When no row matches the id, the fields keep the layout's values; the cursor is closed
        // either way.
        if (cursor.moveToFirst()) {
            name_edt.setText(cursor.getString(1));
            lati_txt.setText(cursor.getString(2));
            longi_txt.setText(cursor.getString(3));
            aboutLocation_edt.setText(cursor.getString(4));
            date_txt.setText(cursor.getString(5));
        }
        cursor.close();

        update_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coordinates and the time are carried over as they were saved.
                dataBaseHandler.UpdateData(id, name_edt.getText().toString(), lati_txt.getText().toString(),
                        longi_txt.getText().toString(), aboutLocation_edt.getText().toString(), date_txt.getText().toString());
                // The toast is shown after every update call, whatever the database did.
                Toast.makeText(CheckSavedLocation.this, "Location Updated", Toast.LENGTH_SHORT).show();
            }
        });

        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish runs right after the delete, with no confirmation.
                dataBaseHandler.Delete_SaveLocation(id, CheckSavedLocation.this);
                finish();
            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
