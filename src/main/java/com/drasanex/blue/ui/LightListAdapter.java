/*
 * Backs a SwipeListView of lights, where each map in the supplied list becomes a row with a name,
 * a state icon or spinner, and edit and delete buttons. The row's look depends on the "selected"
 * flag together with the ConnState in "state". Delete asks ServiceManager's content service to
 * remove the light by its "address", drops the map and refreshes the list. Edit opens a
 * CustomDialog to rename the light, writing the new name into both the map and the content
 * service. The context must be a ScreenHome, and both handlers call into the list view field.
 */
package com.drasanex.blue.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.drasanex.blue.au.R;
import com.drasanex.blue.screens.ScreenHome;
import com.drasanex.common.models.enums.ConnState;
import com.drasanex.common.services.impl.ServiceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LightListAdapter extends BaseAdapter {
    
    /**
     * Both constructors cast the context to ScreenHome, so any other Context throws
     * ClassCastException at construction.
     */
    private ScreenHome mContext;
    /**
     * Set only by the three-argument constructor, yet both button handlers call closeOpenedItems
     * on it, so it must be non-null before a button is tapped.
     */
    private SwipeListView mListView;
    private List<? extends Map<String, Object>> mData;
    private LayoutInflater mLayoutInflater;
    
    private TextView mTextView;
    private ImageView mImageView;
    private ImageButton btn_edit;
    private ImageButton btn_del;
    private ProgressBar mProgressBar;
    

    public LightListAdapter(Context context ,List<? extends Map<String, Object>> data) {
        mContext = (ScreenHome) context;
        mData = data;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Takes a HashMap list, which the wider field type accepts.
     */
    public LightListAdapter(Context context ,List<HashMap<String, Object>> data,SwipeListView sListView) {
        mListView = sListView;
        mContext = (ScreenHome) context;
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
        // Ids equal positions, so they shift after a delete.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        View mView;
        // reuse Views
        if (convertView != null) {
            mView = convertView;
        } else {
            mView = mLayoutInflater.inflate(R.layout.ui_light_list_item, parent, false);
        }
        

        
        // set view content
        final String lightName = mData.get(position).get("name").toString();
        // Each map must hold a ConnState under "state" and a non-null Boolean under "selected";
        // the unboxing cast and the switch below throw on null.
        final ConnState lightState = (ConnState) mData.get(position).get("state");
        final boolean lightSelected = (Boolean) mData.get(position).get("selected");
        
        mTextView = (TextView)mView.findViewById(R.id.light_name);
        mTextView.setText(lightName);
        // The text and its color are reset on every bind because a recycled row may still carry
        // the offline suffix and color; only OFFLINE overrides them below.
        mTextView.setTextColor(mContext.getResources().getColor(R.color.list_item_text_online));
        
        
        mImageView = (ImageView)mView.findViewById(R.id.light_state);
        btn_del = (ImageButton)mView.findViewById(R.id.list_btn_del);
        btn_edit = (ImageButton)mView.findViewById(R.id.list_btn_edit);
        mProgressBar = (ProgressBar)mView.findViewById(R.id.light_state_pb);
        
        // A selected light shows its real connection progress, while an unselected one shows the
        // plain unselected icon unless it is offline.
        if(lightSelected){
            switch (lightState) {
            case OFFLINE:
            	mImageView.setVisibility(View.INVISIBLE);
            	mProgressBar.setIndeterminate(false);
            	mProgressBar.setVisibility(View.INVISIBLE);
            	
            	// Offline rows get a suffix built from the disconnect string, and their edit
            	// button is disabled so they cannot be renamed.
            	mTextView.setText(lightName + "(" + mContext.getResources().getString(R.string.disconnect) + ")");
            	mTextView.setTextColor(mContext.getResources().getColor(R.color.list_item_text_offline));
            	
            	btn_edit.setEnabled(false);
            	break;
            case DISCONNECTED:
                mImageView.setVisibility(View.VISIBLE);
                mImageView.setImageResource(R.drawable.unselected_state);
                mProgressBar.setIndeterminate(false);
                mProgressBar.setVisibility(View.INVISIBLE);
                
                btn_edit.setEnabled(true);
                break;
            case CONNECTING:
                mImageView.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setIndeterminate(true);
                
                btn_edit.setEnabled(true);
                break;
            case CONNECTED:
                mImageView.setVisibility(View.VISIBLE);
                mImageView.setImageResource(R.drawable.selected_state);
                mProgressBar.setVisibility(View.INVISIBLE);
                mProgressBar.setIndeterminate(false);
                
                btn_edit.setEnabled(true);
                break;
            // Any other state leaves the widgets as the recycled row had them.
            default:
                break;
            }
        }else{
        	switch (lightState) {
        	case OFFLINE:
        		mImageView.setVisibility(View.INVISIBLE);
        		mProgressBar.setIndeterminate(false);
        		mProgressBar.setVisibility(View.INVISIBLE);
        		
        		mTextView.setText(lightName + "(" + mContext.getResources().getString(R.string.disconnect) + ")");
        		mTextView.setTextColor(mContext.getResources().getColor(R.color.list_item_text_offline));
        		
        		btn_edit.setEnabled(false);
        		break;
        	case DISCONNECTED:
        	case CONNECTING:
        	case CONNECTED:
        		mImageView.setVisibility(View.VISIBLE);
        		mImageView.setImageResource(R.drawable.unselected_state);
        		mProgressBar.setIndeterminate(false);
        		mProgressBar.setVisibility(View.INVISIBLE);
        		
        		btn_edit.setEnabled(true);
        		break;
        	default:
        		break;
        	}
        }
        
        // The handlers are reattached on each bind so they capture this row's position and name; a
        // recycled row drops its old handlers.
        btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListView.closeOpenedItems();
                // The content service is called first because the address is read from the map at
                // this position, which the removal below discards.
                ServiceManager.getContentService().removeLight(mData.get(position).get("address").toString());
                // Removing by int index shifts later entries; notifyDataSetChanged rebinds the
                // rows so their handlers capture the new positions.
                mData.remove(position);
                notifyDataSetChanged();
            } 
        });
        
        btn_edit.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
            public void onClick(View v) { 
                LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                
                // Inflated with a null parent because the view goes into the dialog's content
                // area, not into the list.
                View contentView = layoutInflater.inflate(R.layout.dialog_content_input, null);
                
                final EditText et = (EditText) contentView.findViewById(R.id.dialog_content_edit);
                et.setText(lightName);
                // Places the cursor after the current name.
                et.setSelection(lightName.length());
                
                final CustomDialog dialog = new CustomDialog.Builder(mContext)
                    .setTitle(R.string.rename_light)
                    .setContentView(contentView)
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String newName = et.getText().toString();
                            // The map is updated first so that the rebind triggered by
                            // notifyDataSetChanged shows the new name.
                            mData.get(position).put("name", newName);
                            
                            ServiceManager.getContentService().updateLight(mData.get(position).get("address").toString(), newName);
                            notifyDataSetChanged();
                            
                            dialog.dismiss();
                            
                            mListView.closeOpenedItems();
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
                
                // Attached after setText, so filling in the initial name fires no change event to
                // the watcher.
                et.addTextChangedListener(new NameInputTextWatcher(et, dialog));
                dialog.show();
                // OK starts disabled, so the name as first shown cannot be confirmed straight
                // away; the call follows show().
                dialog.setOKEnable(false);
            }
        });
        
        return mView;
    }
}
