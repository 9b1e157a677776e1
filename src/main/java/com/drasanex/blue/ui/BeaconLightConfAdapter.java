/*
 * Binds each map in the supplied list to one row whose text view shows the map's "name" value,
 * reusing rows the list passes back for recycling. The list is kept by reference, so changes to it
 * appear when rows are next bound.
 */
package com.drasanex.blue.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drasanex.blue.au.R;

import java.util.List;
import java.util.Map;

public class BeaconLightConfAdapter extends BaseAdapter{
    /**
     * Used only in the constructor, where it supplies the inflater.
     */
    @SuppressWarnings("unused")
    private Context mContext;
    private List<? extends Map<String, Object>> mData;
    private LayoutInflater mLayoutInflater;
    
    private TextView mTextView;
    
    public BeaconLightConfAdapter(Context context ,List<? extends Map<String, Object>> data) {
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
            mView = mLayoutInflater.inflate(R.layout.ui_beacon_light_conf_item, parent, false);
        }        
        
        // set view content
        String lightName = mData.get(position).get("name").toString();
        // Every map needs a non-null "name" entry, because toString is called on it; any object
        // type is accepted and shown as its string form.
        mTextView = (TextView)mView.findViewById(R.id.beacon_light_conf_item_name);
        mTextView.setText(lightName);
        
        return mView;
    }
}
