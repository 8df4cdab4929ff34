/*
 * Lists courier companies; each row shows the company name and a logo that Glide loads from the
 * courier's logo address.
 */
package com.quarivel.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarivel.R;
import com.quarivel.model.Express;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpressListAdapter extends ArrayAdapter {
    /**
     * Row views keyed by position. Each position is inflated and its logo requested only once, and
     * later calls for that position return the same View.
     */
    Map<Integer,View> viewCach = new HashMap<>();
    private final int resourceId;


    public ExpressListAdapter(Context context, int textViewResourceId, List<Express> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Log.d("POSTION",position+"");
        if(viewCach.containsKey(position)){
            return viewCach.get(position) ;
        }
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        Express express = (Express) getItem(position);

        ImageView logo = view.findViewById(R.id.express_logo);
        TextView name = view.findViewById(R.id.express_name);
        name.setText(express.getName());
        Log.d("logo-path",express.getLogo());
        // Glide loads the image asynchronously into the ImageView, so the row is returned before
        // the logo appears.
        Glide.with(getContext()).load(express.getLogo()).into(logo);
        viewCach.put(position,view) ;
        return viewCach.get(position);
    }
}
