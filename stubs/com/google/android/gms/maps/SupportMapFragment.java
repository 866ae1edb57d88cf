// Stand-in for the maps SDK's SupportMapFragment (the map renderer is not rebuilt here): its view
// shows the map's state as plain text, and a long press on it reaches the map's long-click
// listener with the pressed point.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;
    private float downX, downY;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setBackgroundColor(Color.rgb(232, 245, 233));
        view.setTextColor(Color.rgb(33, 33, 33));
        view.setPadding(0, 160, 0, 0); // below the buttons that the screen lays over the map
        map = new GoogleMap(() -> view.setText(map.describe()));
        view.setText(map.describe());
        view.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            }
            return false;
        });
        view.setOnLongClickListener(v -> {
            float density = v.getResources().getDisplayMetrics().density;
            return map.longClick((downX - v.getWidth() / 2f) / density, (downY - v.getHeight() / 2f) / density);
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : pending) {
            getMapAsync(callback);
        }
        pending.clear();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            pending.add(callback);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        }
    }
}
