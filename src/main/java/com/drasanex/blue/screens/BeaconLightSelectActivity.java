/*
 * Lets the user pick lights from the content service's light list and pass their ids to
 * BeaconBrandActivity. Online BLUEII and BLUESTRIPS devices are copied into two per-type
 * DeviceModel lists. Each list has a parallel list of name/state maps that its ListView adapter
 * displays. Tapping a row toggles the model's selected flag and its place in selectedDeviceModels,
 * then rebuilds the maps and refreshes the next button. initDeviceModelData must run before
 * initListView, because it creates the inner lists the adapters are built on.
 */
package com.drasanex.blue.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.drasanex.blue.au.R;
import com.drasanex.blue.ui.BeaconLightSelectAdapter;
import com.drasanex.common.models.DeviceModel;
import com.drasanex.common.models.DrasanexDevice;
import com.drasanex.common.models.enums.ConnState;
import com.drasanex.common.models.enums.ProductType;
import com.drasanex.common.services.impl.ServiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class BeaconLightSelectActivity extends Activity {

	// this variables and arrays are used to check light;
	private static final String TAG = BeaconLightSelectActivity.class
			.getSimpleName();

	/**
	 * Sizes every per-type array and loop: index 0 is BLUEII and index 1 is BLUESTRIPS, in both
	 * the resource id arrays and the data lists.
	 */
	private static final int LIGHT_TYPES = 2;
	private ImageButton btnBack;
	private TextView nextTextView;
	private FrameLayout noLightFrameLayout;
	/**
	 * Entry i pairs with entry i of textViewDividerResId and of the two data lists, so the orders
	 * must stay matched.
	 */
	private int[] listViewResId = { R.id.beacon_light_select_blueII,
			R.id.beacon_light_select_strips };
	private int[] textViewDividerResId = { R.id.beacon_light_select_divider1,
			R.id.beacon_light_select_divider2 };
	private ListView[] listViewInstance = new ListView[LIGHT_TYPES];
	private TextView[] textViewDivider = new TextView[LIGHT_TYPES];
	private BeaconLightSelectAdapter[] listAdapterInstance = new BeaconLightSelectAdapter[LIGHT_TYPES];
	/**
	 * Display rows for each adapter, kept in the same order as listAdapterDeviceModelList, so a
	 * clicked position indexes both lists.
	 */
	private List<List<HashMap<String, Object>>> listAdapterDataList = new ArrayList<List<HashMap<String, Object>>>();
	private List<List<DeviceModel>> listAdapterDeviceModelList = new ArrayList<List<DeviceModel>>();
	/**
	 * Holds selections from both lists; the contains checks in the click handler keep each model
	 * in it at most once.
	 */
	private List<DeviceModel> selectedDeviceModels = new ArrayList<DeviceModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_beacon_light_select);
		btnBack = (ImageButton) findViewById(R.id.beacon_light_select_back);
		nextTextView = (TextView) findViewById(R.id.beacon_light_select_next);
		noLightFrameLayout = (FrameLayout) findViewById(R.id.beacon_light_select_no_beacon_light);
		// The dividers are looked up before initDeviceModelData, because
		// refreshDividerAndNoLightStatus sets their visibility.
		for (int i = 0; i < LIGHT_TYPES; i++) {
			textViewDivider[i] = (TextView) findViewById(textViewDividerResId[i]);
		}
		// If the light list is null, the list views get no adapters. initListeners still runs so
		// that back works, and the next handler's own size check blocks navigation.
		boolean hasLightList = initDeviceModelData();
		if (hasLightList) {
			initListView();
			refreshNextTextView();
			refreshListStatus();
		}
		initListeners();
	}

	/**
	 * Creates the two inner lists for each type, then fills them. It returns false only when the
	 * light list is null; an empty light list returns true with both lists empty.
	 */
	private boolean initDeviceModelData() {
		// init list adapter data list;
		for (int i = 0; i < LIGHT_TYPES; i++) {
			listAdapterDataList.add(new ArrayList<HashMap<String, Object>>());
			listAdapterDeviceModelList.add(new ArrayList<DeviceModel>());
		}
		selectedDeviceModels.clear();
		if (ServiceManager.getContentService().getLightList() != null) {
			for (DrasanexDevice device : ServiceManager.getContentService()
					.getLightList()) {
				// Product types are stored as ints, so they are compared to the enum's ordinal.
				// Offline devices and other product types are left out.
				if (device.getDeviceModel().getProductType() == ProductType.BLUEII
						.ordinal() && device.getConnState() != ConnState.OFFLINE) {
					// Only id, name, address and product type go into a new DeviceModel, so
					// setSelected in the click handler changes this copy and not the device's own
					// model.
					DeviceModel deviceModel = new DeviceModel();
					deviceModel.setId(device.getDeviceModel().getId());
					deviceModel.setName(device.getDeviceModel().getName());
					deviceModel.setAddress(device.getDeviceModel().getAddress());
					deviceModel.setProductType(device.getDeviceModel()
							.getProductType());
					listAdapterDeviceModelList.get(0).add(deviceModel);
				} else if (device.getDeviceModel().getProductType() == ProductType.BLUESTRIPS
						.ordinal() && device.getConnState() != ConnState.OFFLINE) {
					DeviceModel deviceModel = new DeviceModel();
					deviceModel.setId(device.getDeviceModel().getId());
					deviceModel.setName(device.getDeviceModel().getName());
					deviceModel.setAddress(device.getDeviceModel().getAddress());
					deviceModel.setProductType(device.getDeviceModel()
							.getProductType());
					listAdapterDeviceModelList.get(1).add(deviceModel);
				}
			}
			// Hides the divider of each empty type and shows the no-light frame only when both
			// lists are empty.
			refreshDividerAndNoLightStatus();
			return true;
		} else {
			refreshDividerAndNoLightStatus();
			return false;
		}
	}

	private void initListView() {
		for (int i = 0; i < LIGHT_TYPES; i++) {
			// The loop index is copied to a final so the anonymous listener can tell which list
			// was clicked.
			final int index = i;
			listViewInstance[i] = (ListView) findViewById(listViewResId[i]);
			listAdapterInstance[i] = new BeaconLightSelectAdapter(this,
					listAdapterDataList.get(i));
			listViewInstance[i].setAdapter(listAdapterInstance[i]);
			listViewInstance[i]
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Toggles the tapped model: an unselected item becomes selected and is
							// added, and a second tap deselects it and removes it.
							boolean listItemState;
							if (listAdapterDeviceModelList.get(index)
									.get(position).isSelected()) {
								listItemState = false;
							} else {
								listItemState = true;
							}
							DeviceModel deviceModel = listAdapterDeviceModelList
									.get(index).get(position);
							deviceModel.setSelected(listItemState);
							if (listItemState) {
								if (!selectedDeviceModels.contains(deviceModel)) {
									selectedDeviceModels.add(deviceModel);
								}
							} else {
								if (selectedDeviceModels.contains(deviceModel)) {
									selectedDeviceModels.remove(deviceModel);
								}
							}
							// Each toggle re-evaluates the next button and rebuilds the rows, so
							// the row's state display follows the model.
							refreshNextTextView();
							refreshListStatus();
						}
					});
		}

	}

	private void initListeners() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		nextTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Selected ids are joined, each followed by "!#". For example, ids 3 and 7 give
				// "3!#7!#".
				if (selectedDeviceModels.size() > 0) {
					Intent beaconBrandIntent = new Intent(
							BeaconLightSelectActivity.this,
							BeaconBrandActivity.class);
					StringBuffer detailsBuffer = new StringBuffer();
					for (DeviceModel deviceModel : selectedDeviceModels) {
						detailsBuffer.append(deviceModel.getId())
								.append("!#");
					}
					beaconBrandIntent.putExtra(
							"beacon_intent_key_details",
							detailsBuffer.toString());
					startActivity(beaconBrandIntent);

				}
			}
		});
	}

	/**
	 * Rebuilds each type's maps from its models with "name" and "state" keys, then tells the
	 * adapter. Models are the source of truth and the maps are thrown away each time.
	 */
	private void refreshListStatus() {
		for (int i = 0; i < LIGHT_TYPES; i++) {
			listAdapterDataList.get(i).clear();
			for (DeviceModel deviceModel : listAdapterDeviceModelList.get(i)) {
				HashMap<String, Object> listItem = new HashMap<String, Object>();
				listItem.put("name", deviceModel.getName());
				listItem.put("state", deviceModel.isSelected());
				listAdapterDataList.get(i).add(listItem);
			}
			listAdapterInstance[i].notifyDataSetChanged();
		}
	}

	private void refreshDividerAndNoLightStatus() {
		for (int i = 0; i < LIGHT_TYPES; i++) {
			if (listAdapterDeviceModelList.get(i).size() == 0) {
				textViewDivider[i].setVisibility(View.GONE);
			} else {
				textViewDivider[i].setVisibility(View.VISIBLE);
			}
		}

		if (listAdapterDeviceModelList.get(0).size() == 0
				&& listAdapterDeviceModelList.get(1).size() == 0) {
			noLightFrameLayout.setVisibility(View.VISIBLE);
		} else {
			noLightFrameLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * With nothing selected, the next text is made unclickable and drawn in the disabled color;
	 * otherwise it is clickable and white.
	 */
	private void refreshNextTextView() {
		if (selectedDeviceModels.size() == 0) {
			nextTextView.setClickable(false);
			nextTextView.setTextColor(getResources().getColor(
					R.color.dialog_btn_disable));
		} else {
			nextTextView.setClickable(true);
			nextTextView.setTextColor(getResources().getColor(
					android.R.color.white));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
