package com.zenvinex.compassmap.traffic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Menu that MainActivity opens once location is granted: one button each for the live traffic
 * map, the saved locations and the current weather.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        open(R.id.liveTraffic_btn, LiveTrafficMap.class);
        open(R.id.savedLocation_btn, SavedLocation.class);
        open(R.id.weather_btn, CurrentWeather.class);
    }

    private void open(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, screen));
            }
        });
    }
}
