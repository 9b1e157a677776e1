/*
 * Binds each map in the supplied list to one row showing its "name" value as text, reusing rows
 * that the list passes back for recycling. The list is kept by reference, so changes to it appear
 * at the next bind.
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

public class BeaconListAdapter extends BaseAdapter{
    /**
     * Needed only in the constructor, where it supplies the inflater.
     */
    @SuppressWarnings("unused")
    private Context mContext;
    private List<? extends Map<String, Object>> mData;
    private LayoutInflater mLayoutInflater;
    
    private TextView mTextView;
    
    public BeaconListAdapter(Context context ,List<? extends Map<String, Object>> data) {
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
            mView = mLayoutInflater.inflate(R.layout.ui_beacon_list_item, parent, false);
        }
        
        // set view content
        Object nameObj = mData.get(position).get("name");
        
        mTextView = (TextView)mView.findViewById(R.id.beacon_list_item_name);
        // The "name" entry must be non-null; any object is accepted and shown through its
        // toString().
        mTextView.setText(nameObj.toString());
        
        return mView;
    }

}
