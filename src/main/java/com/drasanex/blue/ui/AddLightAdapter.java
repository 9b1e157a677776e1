/*
 * Feeds a list with one text row per map in the supplied list, showing the map's "name" value or,
 * when that entry is missing or null, its "address" value. The list is held by reference, so edits
 * made to it appear at the next bind. Rows passed back for recycling are reused rather than
 * inflated again.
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

public class AddLightAdapter extends BaseAdapter{
    private Context mContext;
    private List<? extends Map<String, Object>> mData;
    private LayoutInflater mLayoutInflater;
    
    private TextView mTextView;
    
    public AddLightAdapter(Context context ,List<? extends Map<String, Object>> data) {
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
        // The row id is just the position, so ids shift when entries are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View mView;
        
        // reuse view
        if (convertView != null) {
            mView = convertView;
        }else {
            mView = mLayoutInflater.inflate(R.layout.ui_add_light_item, parent, false);
        }
        
        // set view content
        Object nameObj = mData.get(position).get("name");
        // Each map needs a non-null "name" or "address"; with neither, nameObj stays null and the
        // toString call below throws.
        if(nameObj == null) {
            nameObj = mData.get(position).get("address");
        }
        
        mTextView = (TextView)mView.findViewById(R.id.add_light_item_name);
        mTextView.setText(nameObj.toString());
        
        return mView;
    }

}
