/*
 * Receives Xiaomi push callbacks, only logging command results. A payload message is parsed as
 * JSON that must have an int "type" and a string "content"; type 1 and type 2 each post an
 * auto-cancelling notification with vibration and sound that opens ScreenHome, carrying the extras
 * isPush and type. Other types post nothing, and a missing key or non-JSON content is caught and
 * printed.
 */
package com.drasanex.blue.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.drasanex.blue.screens.ScreenHome;
import com.drasanex.common.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MIPushMessageReceiver extends PushMessageReceiver {
	
	/**
	 * These fields are set and used only inside onReceiveMessage.
	 */
	private Notification notification;
	private PendingIntent updatePendingIntent;
	private NotificationManager mNotificationManager;
	
	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		Log.d("push", message.getCommand() + message.getCategory());
	}

	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
		String c = message.getContent();
		Log.d("push", c);
		try {
			JSONObject jo = new JSONObject(c);
			int type = jo.getInt("type");
			// The value is discarded, but the call still throws JSONException when "content" is
			// missing, so no notification is posted.
			jo.getString("content");
			mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if( type == 2){
				notification = new Notification();
				notification.icon = R.drawable.icon_blue;
				notification.tickerText = "有新版本";
				Intent updateIntent = new Intent(context, ScreenHome.class);
				updateIntent.putExtra("isPush", true);
				updateIntent.putExtra("type", 2);
				// If ScreenHome is already in the task, the activities above it are finished and
				// it receives the intent.
				updateIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Both types use request code 300 and the same target, and matching ignores extras,
				// so FLAG_UPDATE_CURRENT gives the existing PendingIntent this message's type.
				updatePendingIntent = PendingIntent.getActivity(context, 300, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(context, "有更新了", "有新版本了,点我更新",
						updatePendingIntent);
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				notification.defaults |= Notification.DEFAULT_SOUND;
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				// Both branches use this layout resource value as the notification id, so a newer
				// update notification replaces an older one.
				mNotificationManager.notify(com.drasanex.blue.au.R.layout.slidingmenumain,
						notification);
			}
			// Separate if statements, but at most one can match the parsed type.
			if( type == 1){
				notification = new Notification();
				notification.icon = R.drawable.icon_blue;
				notification.tickerText = "固件升级";
				Intent updateIntent = new Intent(context, ScreenHome.class);
				updateIntent.putExtra("isPush", true);
				updateIntent.putExtra("type", 1);
				updateIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				updatePendingIntent = PendingIntent.getActivity(context, 300, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(context, "有更新了", "有新版本了,点我更新",
						updatePendingIntent);
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				notification.defaults |= Notification.DEFAULT_SOUND;
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				mNotificationManager.notify(com.drasanex.blue.au.R.layout.slidingmenumain,
						notification);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
