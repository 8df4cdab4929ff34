/*
 * Shows one row per scanned order with its number and an editable recipient phone, and checks each
 * phone as it is typed. Valid numbers are written into the matching order in AsyncUtil's order
 * cache. Orders holding a non-empty invalid number are kept in a set, and hasIllegalPhone is true
 * while that set is not empty.
 */
package com.quarivel.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.quarivel.R;
import com.quarivel.model.Order;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OrderListAdapter extends ArrayAdapter {
	private final int resourceId;
    /**
     * True while at least one order holds a non-empty invalid phone; callers read it directly.
     */
    public boolean hasIllegalPhone = false ;
    private final Set<Order> illegalPhoneOrders = new HashSet<>();
	
	public OrderListAdapter(Context context, int textViewResourceId, List<Order> objects) {  
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

	@NonNull
	@Override
	public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		View view = LayoutInflater.from(getContext()).inflate(resourceId,null);
		//转换
		Order order = (Order) getItem(position);
		TextView on = view.findViewById(R.id.order_no);
		EditText pn = view.findViewById(R.id.phone_no);
        // The row position stored as the tag indexes AsyncUtil.getOrderCache(), so this adapter's
        // list must be in the same order as that cache.
        pn.setTag(position) ;
        // The watcher is attached before the setText call below, so a stored phone is checked when
        // the row is built. Emptying the field changes neither the set nor the flag.
        pn.addTextChangedListener(new TextChange(pn) {
            @Override
            public void afterTextChanged(Editable editable) {
                if( StringUtil.checkCellphone(editable.toString())) {
                    int pos = (int)text.getTag();
                    Log.d("PHONETEST", editable.toString());
                    illegalPhoneOrders.remove(AsyncUtil.getOrderCache().get(pos));
                    hasIllegalPhone = !illegalPhoneOrders.isEmpty();
                    AsyncUtil.getOrderCache().get(pos).setRecipientPhone(editable.toString());
                }else{
                    if(!editable.toString().isEmpty()) {
                        illegalPhoneOrders.add(AsyncUtil.getOrderCache().get((int) text.getTag()));
                        hasIllegalPhone = true ;
                    }
                    Log.d("PHONETEST", editable.toString());
                }
            }
        });
		on.setText(order.getExpressNumber());
        if(order.getRecipientPhone()!=null)
            pn.setText(order.getRecipientPhone());
		return view ;
	}

    /**
     * Keeps the watched EditText so the anonymous subclass can read its tag; only afterTextChanged
     * is left to subclasses.
     */
    public static abstract class TextChange implements TextWatcher {

        EditText text;

        public TextChange(EditText text) {
            this.text = text;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }
}
