/*
 * Settings menu screen whose rows open the beacon list, feedback and about screens, show a notice
 * for firmware update, and run the app update flow. An update check sends an HTTP GET, compares
 * the returned versionCode with the installed one and posts a result code to a main-looper
 * handler. Accepting the dialog calls startNotification, which picks the target file, posts a
 * notification and starts DownloadThread. The thread streams the APK, updates the same
 * notification, checks the signature and posts success or failure back to the handler. The steps
 * share the URL, version, file and notification fields, so each step relies on the earlier one
 * having set them.
 */
package com.drasanex.blue.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.drasanex.blue.au.R;
import com.drasanex.blue.ui.CustomDialog;
import com.drasanex.common.CommonApplication;
import com.drasanex.common.CommonLogger;
import com.drasanex.common.events.INotificationEventHandler;
import com.drasanex.common.models.BLEResponse;
import com.drasanex.common.services.impl.ServiceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * “设置”模块Activity
 * 
 */
public class SettingActivity extends Activity implements View.OnClickListener, INotificationEventHandler {

	private static final String TAG = SettingActivity.class.getSimpleName();

	/**
	 * Message codes for mHandler; the HTTP callback and the download thread post these so that
	 * dialogs, toasts and the final notification are handled on the main looper.
	 */
	private static final int HAS_NEW_VERSION = 0;
	private static final int NO_NEW_VERSION = 1;
	private static final int DOWNLOAD_SUCCESS = 2;
	private static final int DOWNLOAD_FAILED = 3;
	
	private RelativeLayout beaconLayout;
	private RelativeLayout fwLayout;
	private RelativeLayout bootAnimLayout;
	private RelativeLayout feedbackLayout;
	private RelativeLayout aboutLayout;
	private RelativeLayout swLayout;
	private ImageButton backButton;
	
	/**
	 * Both are set in the update-check callback before HAS_NEW_VERSION is posted, then read by the
	 * dialog's confirm button and by startNotification.
	 */
	private String newApkUrl;
	private String newApkVersion;
	/**
	 * Set by startNotification before the download thread starts; the thread writes to it and
	 * DOWNLOAD_SUCCESS builds the install intent from it.
	 */
	private File newApkFile;
	/**
	 * These notification fields are created in startNotification; the download thread and the
	 * handler reuse the same builder and id, so every notify replaces one entry.
	 */
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private PendingIntent mPendingIntent;
	private Notification.Builder mNotificationBuilder;
	
	
	/**
	 * 处理版本检查结果和下载结果，并更新Notification
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case HAS_NEW_VERSION:
					// The response can arrive after the screen started closing; a dialog needs a
					// live activity window, so it is skipped then.
					if (isFinishing() || isDestroyed()) {
						break;
					}
					CustomDialog customDialog = new CustomDialog.Builder(SettingActivity.this)
						.setTitle(getResources().getString(R.string.sw_update))
						.setMessage(getResources().getString(R.string.sw_update_new_sw))
						.setPositiveButton(R.string.sw_update_now, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// newApkUrl was filled in by the same callback that posted
								// HAS_NEW_VERSION.
								startNotification(newApkUrl);
								dialog.dismiss();
							}
						})
						.setNegativeButton(R.string.sw_update_later, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
					customDialog.show();
					break;
				case NO_NEW_VERSION:
					// Parse errors, package lookup errors and network failures also post
					// NO_NEW_VERSION, so they all show this same toast.
					showToastMessage(getResources().getString(R.string.sw_update_no_new_sw));
					break;
				case DOWNLOAD_SUCCESS:
					// ACTION_VIEW with the APK MIME type opens the package installer for the
					// downloaded file when the notification is tapped.
					Uri uri = Uri.fromFile(newApkFile); 
				    Intent installIntent = new Intent(Intent.ACTION_VIEW); 
				    installIntent.setDataAndType(uri, "application/vnd.android.package-archive"); 
				    mPendingIntent = PendingIntent.getActivity(SettingActivity.this, 0, installIntent, 0);
				    
				    mNotificationBuilder.setContentText(getResources().getString(R.string.sw_update_download_success));
				    mNotificationBuilder.setContentIntent(mPendingIntent);
				    mNotificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
				    // Shows the bar as full, 100 of 100, once the file is ready.
				    mNotificationBuilder.setProgress(100, 100, false);
				    
				    mNotification = mNotificationBuilder.build();
				    // Assigning replaces any flags the builder set, so tapping the notification
				    // removes it.
				    mNotification.flags = Notification.FLAG_AUTO_CANCEL;
				    // The drawable id doubles as the notification id, matching startNotification
				    // and the progress updates, so this replaces the downloading entry.
				    mNotificationManager.notify(com.drasanex.common.R.drawable.icon_blue, mNotification);
					break;
				case DOWNLOAD_FAILED:
					Toast.makeText(SettingActivity.this, getResources().getString(R.string.sw_update_download_failed), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_setting);
		
		beaconLayout = (RelativeLayout) findViewById(R.id.setting_beacon);
		fwLayout = (RelativeLayout) findViewById(R.id.setting_fw_update);
		swLayout = (RelativeLayout) findViewById(R.id.setting_sw_update);
		bootAnimLayout = (RelativeLayout) findViewById(R.id.setting_boot_anim);
		feedbackLayout = (RelativeLayout) findViewById(R.id.setting_feedback);
		aboutLayout = (RelativeLayout) findViewById(R.id.setting_about);
		backButton  = (ImageButton) findViewById(R.id.setting_back);
		
		beaconLayout.setOnClickListener(this);
		fwLayout.setOnClickListener(this);
		bootAnimLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		swLayout.setOnClickListener(this);
		// Registers this screen for network events; onDestroy removes it again.
		ServiceManager.getNetworkService().addNotificationEventHandler(this);
		
		backButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		
		// One intent serves every row that opens another screen; the other cases leave it unused.
		Intent intent = new Intent();
		
		switch (v.getId()) {
			case R.id.setting_beacon:
				intent.setClass(this, BeaconListActivity.class);
				startActivity(intent);
				break;
			case R.id.setting_fw_update:
				
				int size = ServiceManager.getContentService().getLightList().size();
				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				builder.setTitle("提示");
				// A notice dialog is built and shown only when the content service holds no
				// lights.
				if (size == 0) {
					builder.setMessage("没有连接设备，请先连接设备");
					builder.setNegativeButton("确定", null);
					CustomDialog customDialog = builder.create();
					customDialog.show();
				}
				
				break;
			case R.id.setting_sw_update:
				// The check is asynchronous, so this toast appears right away and the result
				// arrives later through mHandler.
				checkNewSwUpdate();
				showToastMessage(getResources().getString(R.string.sw_update_check_for_new));
				break;
			case R.id.setting_feedback:
				intent.setClass(this, SettingFeedbackActivity.class);
				startActivity(intent);
				break;
			case R.id.setting_about:
				intent.setClass(this, SettingAboutActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//移除网络事件回调
		ServiceManager.getNetworkService().removeNotificationEventHandler(this);
	}
	
	/**
	 * Required by the event handler interface; events are ignored on this screen.
	 */
	@Override
	public void onNotify(BLEResponse response) {
		
	}
	
	/**
	 * 检查更新
	 */
	private void checkNewSwUpdate() {
		Log.d(TAG, "checkNewSWVersion ......");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://api.lightmaker.example/blue/version/app",
				new RequestCallBack<String>() {
			
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CommonLogger.d(TAG, "ResponseInfo is " + responseInfo.result);
						
						try {
							// Expects JSON with an integer "versionCode" and a string "version"; a
							// missing or mistyped key throws JSONException, which is handled
							// below.
							JSONObject responseJSON = new JSONObject(responseInfo.result);
							int responseVersionCode = responseJSON.getInt("versionCode");
							String responseVersionName = responseJSON.getString("version");
							// The installed app's versionCode is the baseline for the comparison.
							PackageInfo packageInfo = CommonApplication.getContext().getPackageManager().getPackageInfo(CommonApplication.getContext().getPackageName(), 0);
							int packageVersionCode = packageInfo.versionCode;
							
							CommonLogger.d(TAG, "responseVersionCode is " + responseVersionCode + 
											  ", packageVersionCode is " + packageVersionCode +
											  ", responseVersionName is " + responseVersionName);
							//比较版本
							// Only the last name part is kept, so the file stays in the download folder
							newApkVersion = new File(responseVersionName).getName();
							// For example, server code 12 against installed 11 offers the update;
							// 11 or lower reports no new version.
							if (responseVersionCode > packageVersionCode) {
								// With a version of "2.1" the URL ends in
								// "/download/blue-2.1.apk".
								newApkUrl = "http://www.lightmaker.example/download/blue-" +
										newApkVersion + ".apk";
								mHandler.sendEmptyMessage(HAS_NEW_VERSION);
							} else {
								mHandler.sendEmptyMessage(NO_NEW_VERSION);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(NO_NEW_VERSION);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(NO_NEW_VERSION);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d(TAG, "Error Msg is " + msg);
						// A failed request is shown to the user the same way as being up to date.
						mHandler.sendEmptyMessage(NO_NEW_VERSION);
					}
		});
	}
	
	/**
	 * 显示Toast消息
	 * @param message 需要显示的消息
	 */
	@SuppressLint({ "ResourceAsColor", "ShowToast" })
	private void showToastMessage(String message) {
		Toast toast = Toast.makeText(this, message,
				Toast.LENGTH_SHORT);
		toast.show();
	}
	/**
	 * 下载新版本并通知栏显示下载进度
	 * @param url 下载路径
	 */
	private void startNotification(String url) {
		
		// Downloads only go to mounted external storage; otherwise failure is posted and no
		// notification or thread is started.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {  
            // The root path already ends with a slash, so version "2.1" gives
            // "<external>/Drasanex/drasanex-blue-2.1.apk".
            String updateDir = getRootFilePath();  
            newApkFile = new File(  
            		updateDir + "drasanex-blue" + "-" +  
                           newApkVersion + ".apk");  
            // Creates the Drasanex folder if it does not exist yet so the file can be opened for
            // writing.
            newApkFile.getParentFile().mkdirs();
        } else {
            mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
            return;
        }
		
		// The builder and manager must exist before the thread starts, because the thread updates
		// progress through them.
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationBuilder = new Notification.Builder(this);
		mNotificationBuilder.setSmallIcon(com.drasanex.common.R.drawable.icon_blue);
		mNotificationBuilder.setContentTitle(newApkFile.getName());
		mNotificationBuilder.setContentText(getResources().getString(R.string.sw_update_downloading));
		mNotification = mNotificationBuilder.build();
		mNotificationManager.notify(com.drasanex.common.R.drawable.icon_blue, mNotification);
		
		new DownloadThread(url).start();
		
		
	}

	/**
	 * Reads the downloaded archive's signatures and accepts it only if its package name equals
	 * this app's and its signature set equals the installed app's. Any missing package info, empty
	 * signature array or lookup failure returns false. Comparing HashSets ignores order and
	 * duplicates, so signatures {A,B} match {B,A}.
	 */
	private boolean hasMatchingSignature(File apkFile) {
		PackageManager pm = getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)
				|| archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * True only when the external storage state is MEDIA_MOUNTED.
	 */
	private static boolean hasSDCard() {  
        return Environment.getExternalStorageState().equals(  
                Environment.MEDIA_MOUNTED);  
    }  
	/**
	 * Falls back to the data directory when storage is not mounted; startNotification calls this
	 * only after checking the mount, so it gets the external path.
	 */
	public static String getRootFilePath() {  
        if (hasSDCard()) {  
            return Environment.getExternalStorageDirectory().getAbsolutePath()  
                    + "/Drasanex/";  
        } else {  
            return Environment.getDataDirectory().getAbsolutePath() + "/data/";  
        }  
    }  
	
	/**
	 * 下载线程
	 */
	class DownloadThread extends Thread {

		/**
		 * Target address, handed in from newApkUrl by startNotification.
		 */
		String url = "";
		
		public DownloadThread(String downloadUrl) {
			this.url = downloadUrl;
		}
		
		@Override
		public void run() {
			// Success needs both a positive byte count and a matching signature; anything else,
			// including any exception, posts DOWNLOAD_FAILED.
			super.run();
			
			try {
				long downLoadFileSize = downloadUpdateFile(url,newApkFile);
				if (downLoadFileSize > 0) {
					if (hasMatchingSignature(newApkFile)) {
						//下载成功
						mHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
					} else {
						//下载失败
						mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
					}
				} else {
					mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
				}
			} catch (Exception e) {
				e.printStackTrace();
				//下载失败
				mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
			}
		}
		
		//下载方法，每增长约10%更新一次通知栏进度
		public long downloadUpdateFile(String downloadUrl, File saveFile) throws Exception {
		    
		    // downloadCount is the last reported step in tens of percent, totalSize counts bytes
		    // written, and updateTotalSize holds the server's Content-Length.
		    int downloadCount = 0;
		    int currentSize = 0;
		    long totalSize = 0;
		    int updateTotalSize = 0;
		     
		    HttpURLConnection httpConnection = null;
		    InputStream is = null;
		    FileOutputStream fos = null;
		     
		    try {
		        URL url = new URL(downloadUrl);
		        httpConnection = (HttpURLConnection) url.openConnection();
		        httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
		        if (currentSize > 0) {
		            httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
		        }
		        // Gives up after 10 seconds connecting or 20 seconds waiting for data, throwing to
		        // run().
		        httpConnection.setConnectTimeout(10000);
		        httpConnection.setReadTimeout(20000);
		        updateTotalSize = httpConnection.getContentLength();
		        // A 404 is rejected explicitly; the exception goes up to run(), which reports
		        // failure.
		        if (httpConnection.getResponseCode() == 404) {
		            throw new Exception("fail!");
		        }
		        is = httpConnection.getInputStream();
		        // false opens the file for overwrite, so a previous download of the same version
		        // is replaced.
		        fos = new FileOutputStream(saveFile, false);
		        byte buffer[] = new byte[4096];
		        int readsize = 0;  
		        
		        while( (readsize = is.read(buffer)) > 0){  
		            fos.write(buffer, 0, readsize);  
		            totalSize += readsize;  
		            // The first chunk always reports and sets downloadCount to 10; after that a
		            // report fires once the percentage exceeds downloadCount + 10, so at 21%, then
		            // 31%, and so on.
		            if ((downloadCount == 0) || (int) (totalSize * 100 / updateTotalSize) - 10 > downloadCount) {  
		                downloadCount += 10;  
		                
		            	// Percentage from bytes: 1,500,000 of 3,000,000 gives 50.
		            	mNotificationBuilder.setProgress(100, (int) (totalSize * 100 / updateTotalSize), false);
		            	mNotification = mNotificationBuilder.build();
		            	mNotificationManager.notify(com.drasanex.common.R.drawable.icon_blue, mNotification);
		            }  
		        } 
		    } finally {
		        // Runs on success and on exceptions, releasing the connection and both streams
		        // before the exception propagates.
		        if (httpConnection != null) {
		            httpConnection.disconnect();
		        }
		        if (is != null) {
		            is.close();
		        }
		        if (fos != null) {
		            fos.close();
		        }
		    }
		    // Returns the bytes written; an empty body returns 0, which run() treats as a failure.
		    return totalSize;
		}
	}
}
