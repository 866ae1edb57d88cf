/*
 * Shows the current weather for the device's position, first from values saved in the "Weather"
 * shared preferences and then from live data. onCreate fills the views from the saved values, or
 * from fixed defaults, and then starts fused location updates if fine-location permission is held;
 * otherwise it asks for that permission. Each location fix reaches mLocationCallback, which runs a
 * Geocoder lookup for the place name and a WeatherFunction.placeIdTask request for the weather.
 * Both results are written to the views and saved back to the preferences for the next launch.
 * Updates are removed in onPause and requested again in onResume.
 */
package com.zenvinex.compassmap.traffic;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class CurrentWeather extends AppCompatActivity {

    /**
     * Looked up in onCreate. img holds the weather icon as a single glyph drawn in the weather
     * font set in onCreate.
     */
    TextView city_txt, date_txt, temp_txt, img, discription_txt, humidity_txt, pressure_txt, sunrise_txt, sunset_txt;
    ImageButton back_btn;
    AdView adsBottom;
    /**
     * The "Weather" preferences are read once in onCreate and rewritten on every fix, under the
     * keys Temp, Icon, Discription, Update, City, Humidity, Pressure, SunRise and SunSet.
     */
    SharedPreferences weatherdataSaved;
    Typeface weatherFont;


    /**
     * Request code passed with every permission request made by checkLocationPermission.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    public Location mLastLocation;//Current Location
    public LocationRequest mLocationRequest;
    public FusedLocationProviderClient mFusedLocationClient;

    /**
     * These stay 0.0 until the first fix arrives in mLocationCallback.
     */
    Double latitude = 0.0, longitude = 0.0;

    /**
     * city and country come from the geocoder result, and the *_Str fields hold the values loaded
     * from preferences in onCreate.
     */
    String city = "", country = "", temp_Str = "", icon_Str = "", discription_Str = "", City_Str = "",
            weatherupdateOn_str = "", humidity_str = "", pressure_Str = "", sunRise_str = "", sunSet_Str = "";

    /**
     * Runs on the looper passed to requestLocationUpdates, which is the main looper when started
     * from onCreate or onResume. That is why it can update views directly.
     */
    LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            List<Location> locationList = locationResult.getLocations();
            // An empty result list changes nothing: no lookup and no weather request are started.
            if (locationList.size() > 0) {
                //The last location in the list is the newest
                Location location = locationList.get(locationList.size() - 1);
                Log.i("CurrentLocation", "Location: " + location.getLatitude() + " " + location.getLongitude());
                mLastLocation = location;
                latitude = mLastLocation.getLatitude();
                longitude = mLastLocation.getLongitude();

                // Locale.getDefault makes the place names come back in the device's language.
                final Geocoder geocoder = new Geocoder(CurrentWeather.this, Locale.getDefault());
                // The lookup may go over the network, so it runs off the main thread.
                new AsyncTask<Double, Void, List<Address>>() {
                    @Override
                    protected List<Address> doInBackground(Double... point) {
                        try {
                            // Asks for at most one address.
                            return geocoder.getFromLocation(point[0], point[1], 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failed lookup yields null, which onPostExecute treats the same as
                            // finding no address.
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(List<Address> addresses) {
                        if (addresses != null && addresses.size() > 0) {
                            city = addresses.get(0).getLocality();
                            country = addresses.get(0).getCountryName();
                            // A point with no locality or country (open sea, rural land) leaves that
                            // part out instead of showing "null".
                            if (city == null) city = "";
                            if (country == null) country = "";

                            // trim removes the joining space when one part is empty, so city ""
                            // and country "Spain" give "Spain".
                            String place = (city + " " + country).trim();
                            city_txt.setText(place);
                            // Saving the place lets the next onCreate show it before any fix has
                            // arrived.
                            weatherdataSaved.edit().putString("City", place).commit();
                        }
                    }
                }.execute(latitude, longitude);

                // The place argument is not read here, because city_txt is filled from the
                // geocoder result above.
                WeatherFunction.AsyncResponse asyncResponse = new WeatherFunction.AsyncResponse() {
                    @Override
                    public void processFinish(String place, String description, String temp, String humidity,
                                              String pressure, String date, String icon, String sunrise, String sunset, String updatedAt) {
                        try {
                            // "21.56" gives "21". A temp with no "." throws here, and the catch
                            // below then skips every save and view update for this result.
                            String wholeTemp = temp.substring(0, temp.indexOf("."));
                            // Takes the first space-separated token, so "06:12 AM" gives "06:12".
                            // The fixed " AM"/" PM" suffixes are added back when saving and
                            // displaying.
                            String sunriseTime = sunrise.split(" ")[0];
                            String sunsetTime = sunset.split(" ")[0];

                            // Each commit writes synchronously before the next key is saved.
                            weatherdataSaved.edit().putString("Temp", wholeTemp).commit();
                            weatherdataSaved.edit().putString("Icon", icon).commit();
                            weatherdataSaved.edit().putString("Discription", description).commit();
                            weatherdataSaved.edit().putString("Update", date).commit();
                            weatherdataSaved.edit().putString("Humidity", humidity).commit();
                            weatherdataSaved.edit().putString("Pressure", pressure).commit();
                            weatherdataSaved.edit().putString("SunRise", sunriseTime + " AM").commit();
                            weatherdataSaved.edit().putString("SunSet", sunsetTime + " PM").commit();

                            temp_txt.setText(wholeTemp + " °C");
                            // The icon string is an HTML character entity; Html.fromHtml turns it
                            // into one character, and the weather font draws that character as a
                            // symbol.
                            img.setText(Html.fromHtml(icon));
                            discription_txt.setText(description);
                            date_txt.setText(date);
                            humidity_txt.setText(humidity);
                            pressure_txt.setText(pressure);
                            sunrise_txt.setText(sunriseTime + " AM");
                            sunset_txt.setText(sunsetTime + " PM");
                        } catch (Exception e) {
                        }
                    }
                };
                // The coordinates are sent as text, so 12.5 becomes "12.5". Every fix starts a new
                // request.
                new WeatherFunction.placeIdTask(asyncResponse).execute(String.valueOf(latitude), String.valueOf(longitude));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_weather);

        city_txt = findViewById(R.id.city_txt);
        date_txt = findViewById(R.id.date_txt);
        temp_txt = findViewById(R.id.temp_txt);
        img = findViewById(R.id.cloud_txt);
        discription_txt = findViewById(R.id.discription_txt);
        humidity_txt = findViewById(R.id.humidity_txt);
        pressure_txt = findViewById(R.id.pressure_txt);
        sunrise_txt = findViewById(R.id.sunrise_txt);
        sunset_txt = findViewById(R.id.sunset_txt);

        back_btn = findViewById(R.id.back_btn);

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The icon set in img only renders as a symbol with this font, so it must be applied
        // before the icon text is shown.
        weatherFont = Typeface.createFromAsset(getAssets(), "font/weathericons-regular-webfont.ttf");
        img.setTypeface(weatherFont);

        adsBottom = findViewById(R.id.adsBottom);

        AdRequest adRequest = new AdRequest.Builder().build();
        adsBottom.loadAd(adRequest);

        // GONE removes the ad view from the layout, so a failed ad leaves no empty space.
        adsBottom.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adsBottom.setVisibility(View.GONE);
            }
        });

        weatherdataSaved = getSharedPreferences("Weather", Context.MODE_PRIVATE);

        // On first run, before anything has been saved, these fixed defaults are shown.
        temp_Str = weatherdataSaved.getString("Temp", "7");
        icon_Str = weatherdataSaved.getString("Icon", "&#xf014;");
        discription_Str = weatherdataSaved.getString("Discription", "MIST");
        weatherupdateOn_str = weatherdataSaved.getString("Update", "Date");
        City_Str = weatherdataSaved.getString("City", "Arabic sea");
        humidity_str = weatherdataSaved.getString("Humidity", "100%");
        pressure_Str = weatherdataSaved.getString("Pressure", "1020 hpa");
        sunRise_str = weatherdataSaved.getString("SunRise", "00:00");
        sunSet_Str = weatherdataSaved.getString("SunSet", "00:00");

        humidity_txt.setText(humidity_str);
        pressure_txt.setText(pressure_Str);
        sunrise_txt.setText(sunRise_str);
        sunset_txt.setText(sunSet_Str);
        temp_txt.setText(temp_Str + " °C");
        discription_txt.setText(discription_Str);
        date_txt.setText(weatherupdateOn_str);
        city_txt.setText(City_Str);
        img.setText(Html.fromHtml(icon_Str));

        // Only the priority is set on the request, so every other request setting keeps the
        // library default.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // Below Android M, location permission is granted at install time, so updates can be
        // requested without a runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(CurrentWeather.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Looper.myLooper() here is the main looper, so the callback runs on the UI
                // thread.
                mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
            } else {
                checkLocationPermission();
            }
        } else {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
        }
    }

    /**
     * Does nothing when permission is already held. It shows an explanation dialog first when the
     * system reports that one should be shown, and otherwise requests the permission at once.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(CurrentWeather.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(CurrentWeather.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                new AlertDialog.Builder(this)
                        .setTitle("Location Permission Needed")
                        .setMessage("This app needs the Location permission, please accept to use location functionality")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(CurrentWeather.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        })
                        .create()
                        .show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(CurrentWeather.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
    }

    /**
     * Starts updates again after onPause removed them, and starts them once the permission has
     * been granted from the prompt, which pauses this screen and answers before it resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(CurrentWeather.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing updates here stops fixes and weather requests while the screen is not visible.
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }
}
