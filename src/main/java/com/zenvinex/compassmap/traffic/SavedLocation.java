/*
 * Lists saved places from DataBaseHandler by name and date in a RecyclerView, and shows a
 * placeholder image instead when none exist. onCreate and onResume each query all rows, rebuild
 * locationList and attach a new adapter. Places added in LiveTrafficMap, which the add button
 * opens, therefore appear on return. Tapping a row opens CheckSavedLocation with that row's id,
 * after an interstitial ad when one has finished loading. The interstitial is reloaded after every
 * tap so a fresh one can be ready for the next.
 */
package com.zenvinex.compassmap.traffic;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;

public class SavedLocation extends AppCompatActivity {
     RecyclerView recyclerView;
    SavedLocationAdapter adapter;
    ArrayList<HashMap<String, String>> locationList;
    DataBaseHandler dataBase;
    ImageButton add_location_btn;
    ImageButton back_btn;
    ImageView imgAlert;
    AdView adsBottom;
    /**
     * Replaced with a new, loading instance by every requestInterstitial call; the tap handler
     * reads whichever instance this field holds at tap time.
     */
    private InterstitialAd mInterstitialAd;



    /**
     * Creates a new interstitial with the unit id from resources and starts loading it; the
     * previous instance is dropped.
     */
    public void requestInterstitial(){
        mInterstitialAd = new InterstitialAd(SavedLocation.this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.id_interstitial));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_location);

        recyclerView=findViewById(R.id.recyclerView);
        add_location_btn=findViewById(R.id.add_location_btn);
        back_btn=findViewById(R.id.back_btn);
        imgAlert=findViewById(R.id.imgAlert);

        adsBottom = findViewById(R.id.adsBottom);
        AdRequest adRequest = new AdRequest.Builder().build();
        adsBottom.loadAd(adRequest);
        adsBottom.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adsBottom.setVisibility(View.GONE);
            }
        });

        // Loading begins at creation, so an ad may already be ready by the first tap.
        requestInterstitial();
        add_location_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SavedLocation.this,LiveTrafficMap.class));
            }
        });
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        dataBase=new DataBaseHandler(this);

        locationList = new ArrayList<>();

        // Rows are read by position: column 0 is the id, 1 the name and 5 the date.
        Cursor cursor=dataBase.All_SavedLocation();
        // With no rows, the placeholder image replaces the list; the adapter is still attached
        // below, with an empty list.
        if(cursor.getCount() <= 0){
            imgAlert.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

        }else{
            imgAlert.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            while (cursor.moveToNext()) {

                HashMap<String, String> data = new HashMap<>();

                // The id is kept as a string and later passed to CheckSavedLocation as the string
                // extra "id".
                data.put("Id", String.valueOf(cursor.getInt(0)));
                data.put("Name", cursor.getString(1));
                data.put("Date", cursor.getString(5));

                locationList.add(data);

            }

        }cursor.close();




        adapter = new SavedLocationAdapter(SavedLocation.this, locationList);
        // setHasFixedSize tells the RecyclerView that its own size does not depend on the
        // adapter's contents, so item changes need not relayout it.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(SavedLocation.this));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();



        // position indexes the locationList field as read at click time, which is the list from
        // the latest rebuild.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(SavedLocation.this, recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    // The listener is attached after show(). Whether the ad closes or fails, a new
                    // one starts loading and the details screen opens for the tapped row.
                    mInterstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed() {
                            requestInterstitial();
                            Intent intent = new Intent(SavedLocation.this, CheckSavedLocation.class);
                            intent.putExtra("id", locationList.get(position).get("Id"));
                            startActivity(intent);
                        }
                        @Override
                        public void onAdFailedToLoad(int i) {
                            requestInterstitial();
                            Intent intent = new Intent(SavedLocation.this, CheckSavedLocation.class);
                            intent.putExtra("id", locationList.get(position).get("Id"));
                            startActivity(intent);
                        }
                    });

                } else {
                    // With no ad ready, loading restarts and the details screen opens at once, so
                    // a tap never waits on an ad.
                    requestInterstitial();
                    Intent intent = new Intent(SavedLocation.this, CheckSavedLocation.class);
                    intent.putExtra("id", locationList.get(position).get("Id"));
                    startActivity(intent);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }


    /**
     * onResume follows onCreate, so the list is built twice when the screen first opens; on later
     * resumes this reload picks up rows added or changed elsewhere.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A new handler and list are made on each resume; the old list stays with the old adapter,
        // which is replaced below.
        dataBase=new DataBaseHandler(this);

        locationList = new ArrayList<>();

        Cursor cursor=dataBase.All_SavedLocation();
        if(cursor.getCount() <= 0){
            imgAlert.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

        }else{
            imgAlert.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            while (cursor.moveToNext()) {

                HashMap<String, String> data = new HashMap<>();

                data.put("Id", String.valueOf(cursor.getInt(0)));
                data.put("Name", cursor.getString(1));
                data.put("Date", cursor.getString(5));

                locationList.add(data);

            }

        }cursor.close();


        adapter = new SavedLocationAdapter(SavedLocation.this, locationList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(SavedLocation.this));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();


    }





}
