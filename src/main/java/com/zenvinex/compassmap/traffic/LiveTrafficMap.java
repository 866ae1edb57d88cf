/*
 * Shows a Google map centred on the device's last known location with traffic turned on. The user
 * can long-press any point to save it with a name and description through DataBaseHandler, or show
 * all saved points as markers. onCreate wires the buttons and asks for fine location under request
 * code 786. onRequestPermissionsResult and onResume both call getMapAsync, so onMapReady may run
 * several times and must stay repeatable. onMapReady fetches the fix, sets up the map and installs
 * the long-press handler that calls Save_Location. mMap is shared by all the map code and is null
 * until the first onMapReady.
 */
package com.zenvinex.compassmap.traffic;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LiveTrafficMap extends FragmentActivity implements OnMapReadyCallback {
    TextView txtIdea;
    private ImageButton back_btn;
    private ImageButton infoBtn;
    /**
     * Null until onMapReady runs; the save handler in Save_Location and showSavedLocationOnMap
     * both draw markers on it.
     */
    private GoogleMap mMap;
    /**
     * latitude and longitude hold the last accepted fix, written in onSuccess and used to centre
     * the camera; they stay 0.0 until a fix arrives.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * Current-position marker from the latest onMapReady, kept so the next run can remove it
     * before adding a new one.
     */
    private Marker lastMarker;
    /**
     * Set once this screen has asked for location, so that onMapReady does not ask again on every
     * resume after the user answered.
     */
    private boolean locationAsked;

    Button checklocation_btn;
    DataBaseHandler dataBaseHandler;
    /**
     * Holds the dialog from the latest long-press; each Save_Location call replaces it, and its
     * button handlers dismiss whichever dialog the field holds when they run.
     */
    Dialog dialogBox;
    private SupportMapFragment mapFragment;

    AdView adsBottom;
    /**
     * Tracks whether txtIdea is showing, so infoBtn can toggle it between visible and gone.
     */
    boolean hintShown=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_traffic_map);

        back_btn=findViewById(R.id.back_btn);
        infoBtn=findViewById(R.id.infoBtn);
        txtIdea=findViewById(R.id.txtIdea);

        checklocation_btn=findViewById(R.id.checklocation_btn);

        adsBottom = findViewById(R.id.adsBottom);
        AdRequest adRequest = new AdRequest.Builder().build();
        adsBottom.loadAd(adRequest);
        // When the banner fails to load it is removed from the layout rather than leaving an empty
        // space.
        adsBottom.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adsBottom.setVisibility(View.GONE);
            }
        });

        dataBaseHandler=new DataBaseHandler(this);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

            // Without permission, the map request waits until onRequestPermissionsResult reports a
            // grant; with permission, the map is requested at once.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Marking the request here stops onMapReady, which onResume also triggers, from
                // sending a second request while this one is still open.
                locationAsked = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 786);
            }
            else {
                mapFragment.getMapAsync(this);
            }

        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hintShown==false){
                    hintShown=true;
                    txtIdea.setVisibility(View.VISIBLE);
                }else {
                    hintShown=false;
                    txtIdea.setVisibility(View.GONE);
                }


            }
        });

        txtIdea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtIdea.setVisibility(View.GONE);
            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        checklocation_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSavedLocationOnMap();
            }
        });

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        //check if permission is given
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            //get current location
            FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(LiveTrafficMap.this);
            // getLastLocation returns the cached fix and can deliver null, for example when the
            // device has no recent location.
            Task<Location> task = client.getLastLocation();
            task.addOnSuccessListener(LiveTrafficMap.this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // A null fix, or one with latitude or longitude exactly 0.0, leaves the map
                    // untouched: no controls, traffic layer, marker or long-press handler are set.
                    if (location != null && location.getLatitude() != 0.0 && location.getLongitude() != 0.0) { //current location is fetched

                        latitude = location.getLatitude();
                        longitude = location.getLongitude();

                        mMap.getUiSettings().setMyLocationButtonEnabled(true);
                        mMap.getUiSettings().setCompassEnabled(true);
                        mMap.getUiSettings().setZoomControlsEnabled(true);
                        // setMyLocationEnabled needs the location permission, which the check
                        // above guarantees on this path.
                        mMap.setMyLocationEnabled(true);
                        mMap.setTrafficEnabled(true);

                        // Example: a fix at (48.85, 2.35) gives a camera on that point at zoom 15,
                        // rotated so the top of the screen faces south (bearing 180) and tilted 70
                        // degrees.
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(new LatLng(latitude, longitude))      // Sets the center of the map to location user
                                .zoom(15)                   // Sets the zoom
                                .bearing(180)                // Sets the orientation of the camera to south
                                .tilt(70)                   // Sets the tilt of the camera to 70 degrees
                                .build();                   // Creates a CameraPosition from the builder

                        // The camera first jumps to the fix with no animation, then animates to
                        // the tilted, rotated position, then runs a 5000 ms zoom to level 15.
                        mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                        mMap.animateCamera(CameraUpdateFactory.zoomTo( 15 ), 5000, null );

                        // onMapReady runs again on each resume, so the old current-position marker
                        // is removed first and only one stays on the map.
                        if (lastMarker != null) {
                            lastMarker.remove();
                        }
                        lastMarker = mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(location.getLatitude(), location.getLongitude()))

                                .icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.locationmarker)));

                        // Saving by long-press is enabled only once a valid fix has been shown;
                        // each long-press opens a save dialog for the pressed point, not for the
                        // device's position.
                        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                            @Override public void onMapLongClick(LatLng latlng) {
                                Save_Location(latlng);
                            }
                        });
                    }
                }
            });
        } else if (!locationAsked) { //ask for permission, once
            // Asked at most once per screen instance; later runs with the permission still missing
            // do nothing, leaving the map without location.
            locationAsked = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 786);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 786 is the code used by both request sites in this class, so one case covers them.
        switch (requestCode) {
            case 786:
                // Empty results mean the request was interrupted, which counts as a cancellation.
                if (grantResults.length == 0) break;
                //If permission is given
                if (grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    // With permission now held, this map request leads onMapReady into the branch
                    // that loads the fix.
                    mapFragment.getMapAsync(this);
                }
                else { //permission is denied
                    // shouldShowRequestPermissionRationale exists only from API 23; on older
                    // versions a denial gets no message here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (shouldShowRequestPermissionRationale(permissions[0])) {
                            Toast.makeText(this, "Without this permission, you can not use view the map with your location", Toast.LENGTH_SHORT).show();
                        }else {
                            //permission is denied (and never ask again is checked)
                            //shouldShowRequestPermissionRationale will return false
                            // open dialog box
                            AlertDialog dialog = new AlertDialog.Builder(this)
                                    .setTitle("Location Permission")
                                    .setMessage("Please enable Location permission from Settings to view the map with your location")
                                    .setCancelable(true)
                                    .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //proceed to settings
                                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            // The package URI points the settings screen at this
                                            // app's own details page, where the permission can be
                                            // switched on.
                                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                                            try {
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                Toast.makeText(LiveTrafficMap.this, "Unable to open Settings", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    })
                                    .setNegativeButton("Cancel",null)
                                    .create();
                            dialog.show();

                            //change color of button programmatically
                            Button settings = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            // getButton returns the dialog's button only after show() has built
                            // its views, which is why the colour is set after showing.
                            settings.setTextColor(getResources().getColor(R.color.colorPrimary));

                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-requesting the map here lets a permission granted in Settings take effect on return.
        // onMapReady checks the permission itself and asks for it if this screen has not yet.
        mapFragment.getMapAsync(this);
    }

    /**
     * Builds and shows a dialog for saving latlng. It displays the coordinates and the current
     * time, and its save button writes a row through dataBaseHandler and, on success, adds a
     * marker at that point.
     */
    public  void Save_Location(LatLng latlng){

        dialogBox=new Dialog(this);
        dialogBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBox.setContentView(R.layout.save_location_box);

        final EditText locationName_edt=dialogBox.findViewById(R.id.name_edt);
        final EditText aboutLocation_edt=dialogBox.findViewById(R.id.aboutLocation_edt);
        TextView lati_txt=dialogBox.findViewById(R.id.lati_txt);
        TextView longi_txt=dialogBox.findViewById(R.id.longi_txt);
        TextView date_txt=dialogBox.findViewById(R.id.date_txt);
        TextView cancel_btn=dialogBox.findViewById(R.id.cancel_btn);
        TextView saved_btn=dialogBox.findViewById(R.id.saved_btn);

        lati_txt.setText(""+latlng.latitude);
        longi_txt.setText(""+latlng.longitude);
        // The time is taken when the dialog opens and formatted as abbreviated weekday, day,
        // abbreviated month, four-digit year and 24-hour time in the default locale; this same
        // string is stored on save.
        String date = new SimpleDateFormat("EEE, d MMM yyyy, HH:mm").format(Calendar.getInstance().getTime());
        date_txt.setText(date);

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBox.dismiss();
            }
        });

        saved_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty name cancels the save and leaves the dialog open.
                if(locationName_edt.getText().toString().isEmpty()){
                  locationName_edt.setFocusable(true);
                  return;
                }


                // An empty description is filled with "Nothing" and this tap saves nothing; the
                // next tap finds the field filled and takes the save path.
                if(aboutLocation_edt.getText().toString().isEmpty()){
                   aboutLocation_edt.setText("Nothing");

                }else{

                    // Coordinates are stored as text via String.valueOf, and
                    // showSavedLocationOnMap parses them back with Double.valueOf; insertLocation
                    // reports success as a boolean.
                    if(dataBaseHandler.insertLocation(locationName_edt.getText().toString(),String.valueOf(latlng.latitude),String.valueOf(latlng.longitude),aboutLocation_edt.getText().toString(),date)){
                        Toast.makeText(LiveTrafficMap.this,"Location Save",Toast.LENGTH_SHORT).show();
                        // The new marker uses the same drawable as the markers
                        // showSavedLocationOnMap draws, so freshly saved and reloaded points look
                        // the same.
                        mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(latlng.latitude, latlng.longitude))

                                .icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.normal)));

                        dialogBox.dismiss();

                    }else{
                        // On failure the dialog still closes, so a retry needs another long-press.
                        Toast.makeText(LiveTrafficMap.this,"Location Not Save",Toast.LENGTH_SHORT).show();
                        dialogBox.dismiss();
                    }

                }




            }
        });


        dialogBox.show();
    }



    /**
     * Reads every saved row and adds a titled marker for each one to mMap, which onMapReady sets.
     */
    public void showSavedLocationOnMap(){
        Cursor cursor=dataBaseHandler.All_SavedLocation();

        if(cursor.getCount() > 0 || cursor != null) {

            while (cursor.moveToNext()) {
               // Column 1 holds the name, and columns 2 and 3 hold the latitude and longitude as
               // text; text that is not a number makes Double.valueOf throw NumberFormatException.
               String name=cursor.getString(1);
               Double latitude=Double.valueOf(cursor.getString(2));
               Double longitude=Double.valueOf(cursor.getString(3));

                LatLng Mylatlng=new LatLng(latitude,longitude);
                mMap.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.normal))
                        .position(Mylatlng)
                        .title(name));

            }

        }
        cursor.close();

    }








}
