/*
 * Shows the click and long-press event choices for a beacon, in one of two modes chosen by which
 * serialized extra arrived: a BeaconModel under "beacon_intent_key" or a BeaconLightModel under
 * "beacon_light_intent_key". onCreate reads both extras and fills the title and labels; in light
 * mode it first finds the bound light device. The click and long-press rows stamp event code "01"
 * or "03" onto the model and forward it to BeaconActionSelectActivity. In light mode the unbind
 * button removes the binding, first sending a delete command to the light when one was found, and
 * a dialog then leads back to SettingActivity. When both or neither extra is present, neither
 * branch runs and the two rows do nothing.
 */
package com.drasanex.blue.screens;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasanex.blue.au.R;
import com.drasanex.blue.ui.CustomDialog;
import com.drasanex.common.CommonLogger;
import com.drasanex.common.models.BLECommand;
import com.drasanex.common.models.BeaconLightModel;
import com.drasanex.common.models.BeaconModel;
import com.drasanex.common.models.DrasanexDevice;
import com.drasanex.common.models.enums.ConnState;
import com.drasanex.common.services.impl.ServiceManager;
import com.drasanex.common.utils.BLECMDGenerator;

public class BeaconEventSelectActivity extends Activity
{

	private static final String TAG = BeaconEventSelectActivity.class.getSimpleName();

	/**
	 * The light whose device-model id equals the binding's; it stays null in beacon mode or when
	 * no light matches, and unbinding then skips the BLE delete.
	 */
	private DrasanexDevice device = null;

	private static final String EMPTY = "";

	private ImageButton backImageButton;

	private TextView top_text;

	/**
	 * Runs on the main looper and its handleMessage is empty; it is used only to post delayed
	 * Runnables, so the dialog and the navigation run on the UI thread even when unbinding started
	 * a worker thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
		}
	};

	private RelativeLayout clickLayout, longpressLayout;

	/**
	 * Exactly one of these two extras being non-null decides the mode that every handler below
	 * checks.
	 */
	private BeaconModel beaconModel;

	private BeaconLightModel beaconLightModel;

	private TextView clickTextView, longPressTextView;

	private Button unBindButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_beacon_event);
		// 获取传进来的数据
		beaconModel = (BeaconModel) this.getIntent().getSerializableExtra("beacon_intent_key");
		beaconLightModel = (BeaconLightModel) this.getIntent().getSerializableExtra("beacon_light_intent_key");
		// 标题
		top_text = (TextView) this.findViewById(R.id.beacon_event_title);
		top_text.setText("Bong II");
		// click布局
		clickLayout = (RelativeLayout) this.findViewById(R.id.beacon_event_click);
		// long press layout
		longpressLayout = (RelativeLayout) this.findViewById(R.id.beacon_event_longpress);
		// back 按钮
		backImageButton = (ImageButton) this.findViewById(R.id.beacon_event_back);
		// click 字符
		clickTextView = (TextView) this.findViewById(R.id.beacon_event_click_text);
		// long press字符
		longPressTextView = (TextView) this.findViewById(R.id.beacon_event_longpress_text);
		// unbind按钮
		unBindButton = (Button) this.findViewById(R.id.beacon_event_unbind);
		// 刷新界面内容
		if (intentIsBeaconModel() && !intentIsBeaconLightModel())
		{
			// Beacon mode: a bare beacon carries no per-event props, so both labels are cleared
			// and unbinding is hidden.
			top_text.setText(beaconModel.getName());
			unBindButton.setVisibility(View.GONE);
			clickTextView.setText(EMPTY);
			longPressTextView.setText(EMPTY);
		}
		else if (!intentIsBeaconModel() && intentIsBeaconLightModel())
		{
			// Linear scan of the light list; the break keeps the first light with a matching
			// device-model id.
			for (DrasanexDevice yd : ServiceManager.getContentService().getLightList())
			{
				if (beaconLightModel.getDeviceModelId() == yd.getDeviceModel().getId())
				{
					device = yd;
					break;
				}
			}
			if (device != null)
			{
				top_text.setText(device.getDeviceModel().getName());
			}
			unBindButton.setVisibility(View.VISIBLE);
			// Each label shows on or off text for "01" or "00" and empty text for other codes; a
			// null prop leaves the layout's default text.
			if (beaconLightModel.getClickProp() != null)
			{
				clickTextView.setText(getTextByProp(beaconLightModel.getClickProp()));
			}
			if (beaconLightModel.getLongPressProp() != null)
			{
				longPressTextView.setText(getTextByProp(beaconLightModel.getLongPressProp()));
			}
		}
		// unbind
		unBindButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With a matched device the delete command is written before the binding is
				// removed; without one only the stored binding is removed, synchronously on the UI
				// thread.
				if (device != null)
				{
					// 1.首先连接灯泡并发送删除命令，然后再删除掉beaconlight
					// Off the main thread: the wait for the connection below must not freeze the screen.
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							// Stays null when no beacon has an id equal to the binding's beacon
							// id; then only the stored binding is removed.
							String[] addressArray = null;
							String srcID = EMPTY;
							// srcid
							for (BeaconModel bm : ServiceManager.getContentService().getBeaconList())
							{
								CommonLogger.d(TAG, "BeaconModel is " + bm.getId());
								CommonLogger.d(TAG, "BeaconModel is " + beaconLightModel.getId());
								if (bm.getId() == beaconLightModel.getBeaconModelId())
								{
									CommonLogger.d(TAG, "beaconModel Address is " + bm.getAddress());
									final String address = bm.getAddress();
									addressArray = address.split(":");
									break;
								}
							}
							// 判断array是否为空
							if (addressArray != null)
							{
								// 拼接字符串
								StringBuffer sb = new StringBuffer();
								// Reverses the colon-separated groups of the beacon address and
								// appends eight zeros, e.g. "AA:BB:CC:DD:EE:FF" becomes
								// "FFEEDDCCBBAA00000000".
								for (int i = addressArray.length - 1; i > -1; i--)
								{
									sb.append(addressArray[i]);
								}
								srcID = sb.toString() + "00000000";
								// 准备命令并且发送
								if (device.getConnState() != ConnState.CONNECTED)
								{
									// After connect() a fixed 3000 ms sleep gives the link time to
									// come up; the write follows the sleep directly.
									device.connect();
									try
									{
										Thread.sleep(3000);
									}
									catch (InterruptedException e)
									{
										e.printStackTrace();
									}
								}
								BLECommand bleCommand = BLECMDGenerator.getBeaconDeleteCommand("B0", srcID);
								CommonLogger.d(TAG, "Write CMD Value - " + bleCommand.getValue());
								device.write(bleCommand);
								// The binding is removed only after the delete command has been
								// handed to write().
								ServiceManager.getContentService().removeBeaconLight(beaconLightModel);
							}
							else
							{
								CommonLogger.d(TAG, "addressArray is Null");
								ServiceManager.getContentService().removeBeaconLight(beaconLightModel);
							}
						}
					}).start();
				}
				else
				{
					ServiceManager.getContentService().removeBeaconLight(beaconLightModel);
				}
				// unBind成功之后的对话框提示用户
				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// Posted 2000 ms after the tap in either branch; this delay does not wait
						// for the worker thread to finish.
						CustomDialog dialog = new CustomDialog.Builder(BeaconEventSelectActivity.this)
								.setTitle(getResources().getString(R.string.beacon_unbind_complete_title))
								.setMessage(getResources().getString(R.string.beacon_unbind_complete_content))
								.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
										// After a 200 ms pause, FLAG_ACTIVITY_CLEAR_TOP clears any
										// activities above an existing SettingActivity in the
										// task, and this screen finishes.
										mHandler.postDelayed(new Runnable()
										{
											@Override
											public void run()
											{
												// 启动设置界面
												Intent intent = new Intent(BeaconEventSelectActivity.this, SettingActivity.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(intent);
												finish();
											}
										}, 200);
									}
								}).create();
						dialog.show();
					}
				}, 2000);
			}
		});
		// click
		clickLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 设置Beacon的Click事件
				if (intentIsBeaconModel() && !intentIsBeaconLightModel())
				{
					// 设置事件类型
					Intent intent = new Intent();
					intent.setClass(BeaconEventSelectActivity.this, BeaconActionSelectActivity.class);
					// 重新拼接details
					StringBuffer sb = new StringBuffer();
					// Every "!#"-separated segment keeps its id and gets "%&", the event code and "!#".
					// For example, details "a!#b" (or "a%&03!#b%&03!#") become "a%&01!#b%&01!#".
					for (String str : beaconModel.getDetails().split("!#"))
					{
						// Taking index 0 drops any old event code, so repeated taps re-stamp
						// rather than stack codes; split drops the trailing empty string, so a
						// final "!#" adds no extra segment.
						sb.append(str.split("%&")[0]).append("%&").append("01").append("!#");
					}
					// The model is changed in place, so the stamped details stay on this screen's
					// copy if the user comes back.
					beaconModel.setDetails(sb.toString());
					Bundle bundle = new Bundle();
					bundle.putSerializable("beacon_intent_key", beaconModel);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				else if (!intentIsBeaconModel() && intentIsBeaconLightModel())
				{
					// set event
					Intent intent = new Intent();
					intent.setClass(BeaconEventSelectActivity.this, BeaconActionSelectActivity.class);
					// The same binding object is reused, so a later long press overwrites this
					// with "03".
					beaconLightModel.setEvent("01");
					Bundle bundle = new Bundle();
					bundle.putSerializable("beacon_light_intent_key", beaconLightModel);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		// long press
		longpressLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 设置beacon的 longpress事件
				if (intentIsBeaconModel() && !intentIsBeaconLightModel())
				{
					Intent intent = new Intent();
					intent.setClass(BeaconEventSelectActivity.this, BeaconActionSelectActivity.class);
					// concat_key
					StringBuffer sb = new StringBuffer();
					for (String str : beaconModel.getDetails().split("!#"))
					{
						// Same rewrite as the click row but with code "03", e.g. "a!#b" becomes
						// "a%&03!#b%&03!#".
						sb.append(str.split("%&")[0]).append("%&").append("03").append("!#");
					}
					beaconModel.setDetails(sb.toString());
					Bundle bundle = new Bundle();
					bundle.putSerializable("beacon_intent_key", beaconModel);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				else if (!intentIsBeaconModel() && intentIsBeaconLightModel())
				{
					Intent intent = new Intent();
					intent.setClass(BeaconEventSelectActivity.this, BeaconActionSelectActivity.class);
					beaconLightModel.setEvent("03");
					Bundle bundle = new Bundle();
					bundle.putSerializable("beacon_light_intent_key", beaconLightModel);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		// back按钮
		backImageButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	/**
	 * 判断传进来的intent是BeaconModel还是BeaconLightModel
	 */
	private boolean intentIsBeaconModel()
	{
		// The field's declared type already satisfies instanceof, so this is true exactly when the
		// extra was present.
		if (beaconModel != null && beaconModel instanceof BeaconModel)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * 判断传进来的intent是BeaconModel还是BeaconLightModel
	 */
	private boolean intentIsBeaconLightModel()
	{
		// True exactly when the light-binding extra was present, for the same reason as the beacon
		// check.
		if (beaconLightModel != null && beaconLightModel instanceof BeaconLightModel)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private String getTextByProp(String str)
	{
		// Matches case-insensitively, so "01" and "00" pick on and off text and any other code
		// gives empty text; the argument must be non-null, which the onCreate callers check first.
		if (str.equalsIgnoreCase("01"))
		{
			return getResources().getString(R.string.beacon_event_on);
		}
		else if (str.equalsIgnoreCase("00"))
		{
			return getResources().getString(R.string.beacon_event_off);
		}
		return EMPTY;
	}
}
