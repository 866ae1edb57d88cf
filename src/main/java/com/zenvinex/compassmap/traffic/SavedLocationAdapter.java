/*
 * Binds a list of string maps, one per saved place, to rows of location_items_adapter, showing
 * each map's "Name" and "Date" values. The list is held by reference, so its owner must set a new
 * adapter or notify after changing it.
 */
package com.zenvinex.compassmap.traffic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class SavedLocationAdapter extends RecyclerView.Adapter<SavedLocationAdapter.ViewHolder> {

    ArrayList<HashMap<String, String>> Data;
    private Context context;

    public SavedLocationAdapter(Context context, ArrayList<HashMap<String, String>> Data) {
        this.context = context;

        this.Data = Data;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.location_items_adapter, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        // Every map must hold "Name" and "Date"; a missing key yields null and the toString call
        // throws.
        viewHolder.locationName_txt.setText(Data.get(position).get("Name").toString());
        viewHolder.date_txt.setText(Data.get(position).get("Date").toString());



    }

    @Override
    public int getItemCount() {

        // The row count follows the shared list's current size.
        return Data.size();
    }




    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView  locationName_txt,date_txt;

        public ViewHolder(View itemView) {
            super(itemView);
            locationName_txt=itemView.findViewById(R.id.locationName_txt);
            date_txt=itemView.findViewById(R.id.date_txt);


        }
    }


}
