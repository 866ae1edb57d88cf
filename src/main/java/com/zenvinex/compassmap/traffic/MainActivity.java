/*
 * Entry screen that shows a banner ad and a privacy-policy link, and opens HomeActivity from its
 * start button once fine location permission is held. Without that permission the button asks for
 * location permissions. onRequestPermissionsResult then opens HomeActivity on a grant. On a denial
 * it either explains the need in a toast or, when asking again is blocked, offers the app's
 * settings page.
 */
package com.zenvinex.compassmap.traffic;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends AppCompatActivity {
    /**
     * Ties the request sent by permissions() to its case in onRequestPermissionsResult.
     */
    public final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 12345;
    Button startApp_btn;
    TextView privacyPolicyTxt;
    AdView adsBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        startApp_btn=findViewById(R.id.startApp_btn);
        privacyPolicyTxt=findViewById(R.id.privacyPolicyTxt);

        adsBottom = findViewById(R.id.adsBottom);
        AdRequest adRequest = new AdRequest.Builder().build();
        adsBottom.loadAd(adRequest);
        adsBottom.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A banner that fails to load is hidden instead of leaving an empty strip.
                adsBottom.setVisibility(View.GONE);
            }
        });
        privacyPolicyTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no app can open the link, startActivity throws and the catch drops the error,
                // so the tap does nothing.
                try {
                    Uri uri = Uri.parse("https://policy.example/privacy");
                    Intent intentPrivacy = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intentPrivacy);
                }
                catch(Exception e){

                }
            }
        });
        startApp_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With fine location already granted, HomeActivity opens straight away with no
                // prompt.
                if (ContextCompat.checkSelfPermission(MainActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED){
                    // Permission is not granted

                    if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        permissions();
                        Toast.makeText(MainActivity.this, "Location Permission is required to use this app.", Toast.LENGTH_SHORT).show();

                    } else {
                        permissions();

                    }
                } else {

                    startActivity(new Intent(MainActivity.this,HomeActivity.class));
                }
            }
        });



    }


    /**
     * Asks for fine location, coarse location and internet in one request. INTERNET is a normal
     * permission granted at install, so the prompt concerns location. Results arrive in this
     * array's order, which makes grantResults[0] the fine location result.
     */
    public void permissions(){
        ActivityCompat.requestPermissions(MainActivity.this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.INTERNET},
                MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
                // Empty results mean the request was interrupted (a second tap asked while the
                // first request was pending), which counts as a cancellation.
                if (grantResults.length == 0) break;
                //If permission is given
                if (grantResults[0]==PackageManager.PERMISSION_GRANTED){
                   // Only the fine location result decides here; the coarse result at index 1 is
                   // not checked.
                   startActivity(new Intent(MainActivity.this,HomeActivity.class));
                }
                else { //permission is denied
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // permissions[0] is fine location, the first entry in the request.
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
                                            // The package URI opens this app's details page in
                                            // system settings.
                                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                                            try {
                                                // If no activity handles the intent, startActivity
                                                // throws and a toast reports it instead.
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                Toast.makeText(MainActivity.this, "Unable to open Settings", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    })
                                    .setNegativeButton("Cancel",null)
                                    .create();
                            dialog.show();

                            //change color of button programmatically
                            Button settings = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            // The positive button exists only after show(), so its colour is
                            // applied afterwards.
                            settings.setTextColor(getResources().getColor(R.color.colorPrimary));

                        }
                    }
                }
                break;
        }
    }
    // Back navigation is disabled on this screen

    @Override
    public void onBackPressed() {

    }

}
