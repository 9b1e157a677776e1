/*
 * Lists the lights bound to one beacon in two ListViews grouped by product type, BLUEII first and
 * BLUESTRIPS second, and opens BeaconEventSelectActivity for a tapped binding. onCreate reads the
 * BeaconModel extra. initSourceData then sorts that beacon's bindings into per-type lists,
 * initListView builds a name row per match into each group's adapter, and refreshDividerLineStatus
 * hides the divider of an empty group. This order is required because the later steps read the
 * lists the first one creates, and a tapped row's position indexes its group's binding list.
 */
package com.drasanex.blue.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.drasanex.blue.au.R;
import com.drasanex.blue.ui.BeaconLightConfAdapter;
import com.drasanex.common.CommonLogger;
import com.drasanex.common.models.BeaconLightModel;
import com.drasanex.common.models.BeaconModel;
import com.drasanex.common.models.DrasanexDevice;
import com.drasanex.common.models.enums.ProductType;
import com.drasanex.common.services.impl.ServiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Beacon Light Binding Activity
 */
@SuppressLint("NewApi")
public class BeaconLightConfActivity extends Activity
{

	private static final String TAG = BeaconLightConfActivity.class.getSimpleName();

	private ImageButton btnBack;

	/**
	 * Index 0 is BLUEII and index 1 is BLUESTRIPS; these arrays must keep the same order as the
	 * grouping in initSourceData.
	 */
	private int[] listViewResId = { R.id.beacon_light_conf_blueII, R.id.beacon_light_conf_strips };

	// 两种灯泡 blueII, blueStrips，且保持下拉框和加载数据的顺序
	private static final int LIGHT_TYPES = 2;

	// 分割线
	private int[] textViewDividerResId = { R.id.beacon_light_conf_divider1, R.id.beacon_light_conf_divider2 };

	// listview对象
	private ListView[] listViewInstance = new ListView[LIGHT_TYPES];

	// textview对象
	private TextView[] textViewDivider = new TextView[LIGHT_TYPES];

	// adapter对象
	private BeaconLightConfAdapter[] listAdapterInstance = new BeaconLightConfAdapter[LIGHT_TYPES];

	/**
	 * Per-group row maps for the adapters, each row holding the device name under "name".
	 */
	private List<List<HashMap<String, Object>>> listAdapterDataList = new ArrayList<List<HashMap<String, Object>>>();

	/**
	 * Per-group bindings, indexed the same way as the rows so that a tapped position maps back to
	 * its binding.
	 */
	private List<List<BeaconLightModel>> listAdapterBeaconLightList = new ArrayList<List<BeaconLightModel>>();
	
	private BeaconModel beaconModel;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_beacon_light_conf);
		// 设置返回按钮
		btnBack = (ImageButton) this.findViewById(R.id.beacon_light_conf_back);
		// back onclick
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				BeaconLightConfActivity.this.finish();
			}
		});
		// 初始化分割线
		for (int i = 0; i < LIGHT_TYPES; i++)
		{
			textViewDivider[i] = (TextView) this.findViewById(textViewDividerResId[i]);
		}
		// 获取从上一个intent那里寄过来的intent
		beaconModel = (BeaconModel) this.getIntent().getSerializableExtra("beacon_intent_key");
		// 初始化两种灯泡各自的数据源
		initSourceData();
		// 初始化两个列表
		initListView();
		// 刷新分割线信息
		refreshDividerLineStatus();
	}

	/**
	 * 初始化每种灯泡的数据源<之前获取，展示和灯泡的映射关系>
	 */
	private void initSourceData()
	{
		// 载入源数据
		for (int i = 0; i < LIGHT_TYPES; i++)
		{
			listAdapterBeaconLightList.add(new ArrayList<BeaconLightModel>());
			listAdapterDataList.add(new ArrayList<HashMap<String, Object>>());
		}
		for(BeaconLightModel blm : 	ServiceManager.getContentService().getBeaconLightList())
		{
			// Needs the beacon extra to be present; only bindings for this beacon are kept.
			if(blm.getBeaconModelId() == beaconModel.getId())
			{
				for(DrasanexDevice device : ServiceManager.getContentService().getLightList())
				{
					// A binding joins a group once for each light whose device-model id matches
					// and whose product type equals that group's ProductType ordinal; bindings
					// with other types or no matching light are left out.
					if(device.getDeviceModel().getId() == blm.getDeviceModelId() && device.getDeviceModel().getProductType() == ProductType.BLUEII.ordinal())
					{
						listAdapterBeaconLightList.get(0).add(blm);
					}
					else if (device.getDeviceModel().getId() == blm.getDeviceModelId() && device.getDeviceModel().getProductType() == ProductType.BLUESTRIPS.ordinal())
					{
						listAdapterBeaconLightList.get(1).add(blm);
					}
				}
			}
		}
	}

	private void initListView()
	{
		for (int i = 0; i < LIGHT_TYPES; i++)
		{
			// 对象实例化
			listViewInstance[i] = (ListView) this.findViewById(listViewResId[i]);
			// adapter实例化
			listAdapterInstance[i] = new BeaconLightConfAdapter(this, listAdapterDataList.get(i));
			// 设置adapter
			listViewInstance[i].setAdapter(listAdapterInstance[i]);

			// 清空Adapter内容
			listAdapterDataList.get(i).clear();
			// The list was just cleared, so each onCreate builds the rows from scratch out of this
			// group's bindings.
			for (BeaconLightModel blm : listAdapterBeaconLightList.get(i))
			{
				// 遍历本地灯泡列表，取出与beacon light对应的设备
				for (DrasanexDevice device : ServiceManager.getContentService().getLightList())
				{
					// 如果相等，则装入到adapter集合中
					if (blm.getDeviceModelId() == device.getDeviceModel().getId())
					{
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("name", device.getDeviceModel().getName());
						listAdapterDataList.get(i).add(map);
					}
				}
			}
			// 刷新下adapter的内容
			listAdapterInstance[i].notifyDataSetChanged();
			// 设置list的item的点击事件
			final int index = i;
			// index is a final copy of i so each listener reads its own group.
			listViewInstance[i].setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					Intent intent = new Intent();
					intent.setClass(BeaconLightConfActivity.this, BeaconEventSelectActivity.class);
					Bundle bundle = new Bundle();
					// The row position is used directly as an index into this group's binding
					// list.
					BeaconLightModel mBeaconLightModel = listAdapterBeaconLightList.get(index).get(position);
					bundle.putSerializable("beacon_light_intent_key", mBeaconLightModel);
					CommonLogger.d(TAG, "Clicked Beacon Light Id is " + mBeaconLightModel.getId());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * 刷新分割线的显示和消失
	 */
	private void refreshDividerLineStatus()
	{
		for (int i = 0; i < LIGHT_TYPES; i++)
		{
			// A divider shows only when its group has at least one binding.
			if (listAdapterBeaconLightList.get(i).size() == 0)
			{
				textViewDivider[i].setVisibility(View.GONE);
			}
			else
			{
				textViewDivider[i].setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Lists are built only in onCreate, so resuming does not reload bindings changed elsewhere,
	 * such as after an unbind.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Only delegates; no listeners or data are released here.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
