/*
 * Shows one row per map in the supplied list, with the map's "name" as text and a selected or
 * unselected drawable chosen from its Boolean "state" entry. Rows passed back for recycling are
 * reused. Each bind resets both the text and the image, so a reused row keeps nothing from its
 * earlier position.
 */
package com.drasanex.blue.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasanex.blue.au.R;

import java.util.List;
import java.util.Map;

public class BeaconLightSelectAdapter extends BaseAdapter{
    private Context mContext;
    private List<? extends Map<String, Object>> mData;
    private LayoutInflater mLayoutInflater;
    
    private TextView mTextView;
    private ImageView mImageView;
    
    public BeaconLightSelectAdapter(Context context ,List<? extends Map<String, Object>> data) {
        mContext = context;
        mData = data;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions and shift when entries are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View mView;
        
        // reuse view
        if (convertView != null) {
            mView = convertView;
        }else {
            mView = mLayoutInflater.inflate(R.layout.ui_beacon_light_select_item, parent, false);
        }
        
        // set view content
        String lightName = mData.get(position).get("name").toString();
        // The cast unboxes the value, so "state" must be a non-null Boolean: a missing entry
        // throws NullPointerException and any other type throws ClassCastException.
        boolean lightSelected = (Boolean) mData.get(position).get("state");
        
        mTextView = (TextView)mView.findViewById(R.id.beacon_light_select_item_name);
        mImageView = (ImageView)mView.findViewById(R.id.beacon_light_select_item_state);
        
        mTextView.setText(lightName);
        
        // Both branches set an image, so a recycled row never keeps the previous item's state.
        if(lightSelected){
            mImageView.setImageResource(R.drawable.selected_state);
        }else{
            mImageView.setImageResource(R.drawable.unselected_state);
        }
        
        return mView;
    }

}
