/*
 * Binds a list of scene entries to rows of a SwipeListView. Each data map holds a SceneModel under
 * "scene"; getView reuses or inflates a row, shows the scene's name and a selected or unselected
 * icon, and wires the delete button. Deleting removes the scene through the content service, drops
 * the entry from the shared list, refreshes the list and closes any swiped-open rows.
 */
package com.drasanex.blue.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.drasanex.blue.BlueLogger;
import com.drasanex.blue.au.R;
import com.drasanex.blue.screens.ScreenHome;
import com.drasanex.common.models.SceneModel;
import com.drasanex.common.services.impl.ServiceManager;

import java.util.List;
import java.util.Map;

public class ScenesAdapter extends BaseAdapter {

	private static final String TAG = ScenesAdapter.class.getSimpleName();

	private List<? extends Map<String, Object>> mData;
	private LayoutInflater mLayoutInflater;
	private ScreenHome mContext;
	private TextView mTextView;

	private ImageView stateImageView;
	private ImageButton btn_del;
	private SwipeListView mSwipeListView;

	public ScenesAdapter(Context context,
			List<? extends Map<String, Object>> data, SwipeListView swipeListView) {
		// The cast requires the context to be a ScreenHome; any other context throws
		// ClassCastException.
		this.mContext = (ScreenHome) context;
		this.mData = data;
		this.mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mSwipeListView = swipeListView;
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
		// Ids are just positions, so they change whenever an earlier entry is deleted.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View mView = null;
		if (convertView != null) {
			mView = convertView;
		} else {
			mView = mLayoutInflater.inflate(R.layout.ui_scenes_item, parent,
					false);
		}
		// Each map must hold a SceneModel under the "scene" key, or this cast fails.
		final SceneModel sm = (SceneModel) mData.get(position).get("scene");

		// These view fields are overwritten on every bind, so they only refer to the most recently
		// bound row.
		mTextView = (TextView) mView.findViewById(R.id.scenes_name);
		mTextView.setText(sm.getName());
		BlueLogger.d(TAG, sm.getName() + "======>" + sm.getSyncId() + " ");
		stateImageView = (ImageView) mView.findViewById(R.id.scene_state);
		btn_del = (ImageButton) mView.findViewById(R.id.scenes_btn_del);
		if (sm.isSelected()) {
			stateImageView.setImageResource(R.drawable.selected_state);
		} else {
			stateImageView.setImageResource(R.drawable.unselected_state);
		}
		btn_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sm != null) {
					ServiceManager.getContentService().removeScene(sm);
				}
				// Uses the position captured at bind time and removes from the caller's list,
				// which must therefore be modifiable; notifyDataSetChanged then rebinds rows so
				// their listeners get current positions.
				mData.remove(position);
				ScenesAdapter.this.notifyDataSetChanged();
				mSwipeListView.closeOpenedItems();
			}
		});
		return mView;
	}
}
