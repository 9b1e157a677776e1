/*
 * Lists saved beacons by name, with an add button leading to light selection, a back button and
 * per-row navigation to the beacon's configuration screen. beaconList is fetched from the content
 * service once in onCreate. onResume rebuilds beaconData, the name maps the adapter shows, from it
 * each time the screen returns to the foreground. A row position indexes beaconData and beaconList
 * alike, because the rows are built in list order.
 */
package com.drasanex.blue.screens;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.drasanex.blue.au.R;
import com.drasanex.blue.ui.BeaconListAdapter;
import com.drasanex.common.CommonLogger;
import com.drasanex.common.models.BLEDevice;
import com.drasanex.common.models.BeaconLightModel;
import com.drasanex.common.models.BeaconModel;
import com.drasanex.common.models.DeviceModel;
import com.drasanex.common.models.DrasanexDevice;
import com.drasanex.common.models.enums.ConnState;
import com.drasanex.common.models.enums.NetworkType;
import com.drasanex.common.models.enums.ProductType;
import com.drasanex.common.services.impl.ServiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class BeaconListActivity extends ListActivity {
	private static final String TAG = BeaconListActivity.class.getSimpleName();

	private TextView dividerLine1;
	private TextView dividerLine2;
	private ImageButton btnBack;
	private ImageButton btnAdd;
	private ListView mListView;
	private BeaconListAdapter beaconListAdapter;
	private List<BeaconModel> beaconList;
	private List<HashMap<String, Object>> beaconData = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_beacon_list);

		dividerLine1 = (TextView) findViewById(R.id.beacon_list_divider1);
		dividerLine2 = (TextView) findViewById(R.id.beacon_list_divider2);
		btnAdd = (ImageButton) findViewById(R.id.beacon_list_add);
		btnBack = (ImageButton) findViewById(R.id.beacon_list_back);
		mListView = getListView();
		// Read once. refreshBeaconList returns early while it is null, leaving the list empty.
		beaconList = ServiceManager.getContentService().getBeaconList();
		// UI interactive
		initList();
		initListener();
	}

	/**
	 * Adds a sample beacon, light and beacon light binding to the content service.
	 */
	@SuppressWarnings("unused")
	private void initTestData() {
		BeaconModel beaconModel = new BeaconModel();
		beaconModel.setAddress("11:22:33:44:55:66");
		beaconModel.setDetails("0%&Drasanex Blue II%&22334455667700000000%&01%&01%&01!#");
		beaconModel.setName("Bong II");
		ServiceManager.getContentService().addBeacon(beaconModel);

		DeviceModel deviceModel = new DeviceModel();
		deviceModel.setAddress("00:11:22:33:44:55:66");
		deviceModel.setName("Drasanex Blue II");
		deviceModel.setNetworkType(NetworkType.BLUETOOTH_LE.ordinal());
		deviceModel.setProductType(ProductType.BLUEII.ordinal());
		deviceModel.setSelected(false);
		DrasanexDevice device = new BLEDevice();
		// The sample light is stored OFFLINE, so BeaconLightSelectActivity filters it out of its
		// lists.
		device.setConnState(ConnState.OFFLINE);
		device.setDeviceModel(deviceModel);
		ServiceManager.getContentService().addLight(device);

		BeaconLightModel beaconLightModel = new BeaconLightModel();
		// The binding reads the ids after addBeacon and addLight, so it takes whatever id each
		// model holds at that point.
		beaconLightModel.setBeaconModelId(beaconModel.getId());
		beaconLightModel.setDeviceModelId(device.getDeviceModel().getId());
		beaconLightModel.setClickMode("01");
		beaconLightModel.setClickProp("01");
		beaconLightModel.setLongPressMode("01");
		beaconLightModel.setLongPressProp("01");
		ServiceManager.getContentService().addBeaconLight(beaconLightModel);

	}

	private void initList() {
		// The adapter keeps the beaconData list object; refreshBeaconList refills that same list
		// and notifies, so the field must not be reassigned.
		beaconListAdapter = new BeaconListAdapter(this, beaconData);
		setListAdapter(beaconListAdapter);
	}

	private void initListener() {
		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent addIntent = new Intent(BeaconListActivity.this,
						BeaconLightSelectActivity.class);
				startActivity(addIntent);

			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// The whole BeaconModel is passed as a Serializable under "beacon_intent_key", the same
		// key BeaconSearchActivity reads.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Intent intent = new Intent();
				intent.setClass(BeaconListActivity.this,
						BeaconLightConfActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("beacon_intent_key",
						beaconList.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	// refresh beaconList;
	private void refreshBeaconList() {
		// A null list leaves the dividers and rows exactly as they were.
		if (beaconList == null) {
			return;
		}

		for (BeaconModel beaconModel : beaconList) {
			CommonLogger.d(TAG, "beacon id is " + beaconModel.getId()
					+ "; beacon name is " + beaconModel.getName());
		}
		// Both dividers are hidden when there are no beacons and shown otherwise.
		if (beaconList == null || beaconList.size() == 0) {
			dividerLine1.setVisibility(View.GONE);
			dividerLine2.setVisibility(View.GONE);

		} else {
			dividerLine1.setVisibility(View.VISIBLE);
			dividerLine2.setVisibility(View.VISIBLE);
		}
		// Clear and refill keep row i matched to beaconList entry i, which the item click relies
		// on.
		beaconData.clear();
		for (BeaconModel beaconModel : beaconList) {
			HashMap<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("name", beaconModel.getName());
			beaconData.add(listItem);
		}
		beaconListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume follows onCreate, so this also fills the list the first time.
		refreshBeaconList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
