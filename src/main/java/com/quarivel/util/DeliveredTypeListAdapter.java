/*
 * Lists sign-for options; each row shows the option's name and a radio-style image picked by its
 * selected flag.
 */
package com.quarivel.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivel.R;
import com.quarivel.model.DeliveredType;

import java.util.List;

public class DeliveredTypeListAdapter extends ArrayAdapter {
	private final int resourceId;
    private Context context ;

	
	public DeliveredTypeListAdapter(Context context, int textViewResourceId,List<DeliveredType> objects) {  
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        this.context = context ;
    }

	@NonNull
	@Override
	public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		// A new row is inflated on every call, so the image always matches the selected flag at
		// the time the row is drawn.
		View view = LayoutInflater.from(getContext()).inflate(resourceId,null);
		//转换
		final DeliveredType deliveredType = (DeliveredType) getItem(position);
		TextView name = view.findViewById(R.id.deText);
		ImageView sel = view.findViewById(R.id.myRadio) ;
		// Selected options get c_bg2 and all others c_bg1; the image changes only when the row is
		// drawn again.
		if(deliveredType.isSelected()){
			sel.setImageDrawable(context.getResources().getDrawable(R.drawable.c_bg2));
		}else{
			sel.setImageDrawable(context.getResources().getDrawable(R.drawable.c_bg1));
		}
		name.setText(deliveredType.getName());
		return view ;
	}
	
}
