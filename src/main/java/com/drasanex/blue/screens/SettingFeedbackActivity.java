/*
 * Feedback form that posts the user's text and contact to a web endpoint. The send label starts
 * grey and unclickable, and a text watcher enables it only while the feedback field has text. A
 * click builds a form body with the app version and both fields and sends it with an HTTP POST. On
 * success a dialog confirms and the screen closes shortly after dismissal; on failure a toast
 * appears. Each resume focuses the contact field and shows the keyboard after a delay.
 */
package com.drasanex.blue.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.entity.BodyParamsEntity;
import com.drasanex.blue.BlueLogger;
import com.drasanex.blue.au.R;
import com.drasanex.blue.ui.CustomDialog;
import com.drasanex.common.CommonApplication;
import com.drasanex.common.CommonLogger;

public class SettingFeedbackActivity extends Activity {

	private static final String TAG = SettingFeedbackActivity.class.getSimpleName();
	private EditText contactEditText;
	private EditText infoEditText;
	private ImageView backImageView;
	private TextView sendTextView;
	
	/**
	 * Created without a looper, so it uses the main thread that builds the activity; every
	 * message, whatever its code, shows the keyboard for the contact field.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			InputMethodManager inputManager = (InputMethodManager) contactEditText.getContext().getSystemService(INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(contactEditText, 0);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_feedback);
		
		contactEditText = (EditText) findViewById(R.id.setting_feedback_contact);
		infoEditText = (EditText) findViewById(R.id.setting_feedback_info);
		backImageView = (ImageView) findViewById(R.id.setting_feedback_back);
		sendTextView = (TextView) findViewById(R.id.setting_feedback_send);
		
		//初始化
		sendTextView.setTextColor(getResources().getColor(R.color.dialog_btn_disable));
		
		sendTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				try {
					HttpUtils httpUtils = new HttpUtils();
					RequestParams params = new RequestParams("utf-8");
					//设置基本参数
					PackageInfo packageInfo = CommonApplication.getContext().getPackageManager().getPackageInfo(CommonApplication.getContext().getPackageName(), 0);
					String packageVersionName = packageInfo.versionName;
					String infoText = infoEditText.getText().toString();
					String contactText = contactEditText.getText().toString();
					
					BodyParamsEntity entity = new BodyParamsEntity();
					entity.addParameter("token", "YOUR_FEEDBACK_TOKEN");
					entity.addParameter("client", "android");
					entity.addParameter("app", packageVersionName);
					entity.addParameter("firmware", "3.8.3");
					entity.addParameter("content", infoText);
					entity.addParameter("contact", contactText);
					
					params.setBodyEntity(entity);
					
					BlueLogger.d(TAG, "Post-" + entity.toString());
					
					httpUtils.send(HttpRequest.HttpMethod.POST,
							"http://api.lightmaker.example/blue/feedback",
							params,
							new RequestCallBack<String>() {
								
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									//请求成功
									CommonLogger.d(TAG, "Http Success, ResponseInfo is " + responseInfo.result);
									// The reply may come after the screen is closing, and a dialog
									// cannot be shown then.
									if (isFinishing() || isDestroyed()) {
										return;
									}
									CustomDialog dialog = new CustomDialog.Builder(SettingFeedbackActivity.this)
									.setTitle(getResources().getString(R.string.feedback_dialog_tips))
									.setMessage(getResources().getString(R.string.feedback_dialog_sended))
									.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											// A posted Runnable runs directly and does not reach
											// handleMessage, so this delay closes the screen 200
											// ms after dismissal without showing the keyboard.
											mHandler.postDelayed(new Runnable() {
							
												@Override
												public void run() {
													finish();
												}
											}, 200);
										}
									}).create();
									dialog.show();
								}
								
								@Override
								public void onFailure(HttpException error, String msg) {
									//请求失败
									CommonLogger.d(TAG, "Http Failure, ResponseMsg is " + msg);
									// The screen stays open, so the user can try again with the
									// same text.
									Toast.makeText(SettingFeedbackActivity.this, R.string.feedback_send_failed, Toast.LENGTH_SHORT).show();
								}
					});
					
				} catch (Exception e) {
					// Any error while building the request, such as the package lookup, is only
					// logged; the user sees nothing.
					BlueLogger.d(TAG, "Http Send Exception......");
					e.printStackTrace();
				}
			}
		});
		//setOnClickListener makes the view clickable: grey send until there is text
		sendTextView.setClickable(false);
		
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Keeps the send label in step with the field: empty means grey and unclickable, any text
		// means white and clickable.
		infoEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (infoEditText.getText().length() == 0) {
					sendTextView.setClickable(false);
					sendTextView.setTextColor(getResources().getColor(R.color.dialog_btn_disable));
				} else {
					sendTextView.setClickable(true);
					sendTextView.setTextColor(getResources().getColor(android.R.color.white));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		contactEditText.setFocusable(true);
		// Message code 0 is ignored by handleMessage; the 500 ms delay lets the screen settle
		// before the keyboard is requested.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(0), 500);
		
	}
	
}
