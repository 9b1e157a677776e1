/*
 * Keeps the application context in a static field, set by the constructor, so any code can reach
 * it through getContext. onCreate installs the crash handler when DEBUG is false and then starts
 * the service manager. setAtivity hands an activity to that handler.
 * isApplicationRunningForeground reads the system's running-process list through the stored
 * context.
 */
package com.drasanex.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;

import com.drasanex.common.services.impl.ServiceManager;
import com.drasanex.common.utils.CrashHandler;

import java.util.List;

public class CommonApplication extends Application{
	private static final String TAG = CommonApplication.class.getSimpleName();
	public CommonApplication() {
		CommonLogger.d(TAG, "CommonApplication is Starting ......");
		mContext = this;
	}
	
	private CrashHandler crashHandler;
	/**
	 * With this false, onCreate installs the crash handler. Set it true and crashHandler stays
	 * null.
	 */
	private boolean DEBUG = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		if (!DEBUG) {
			crashHandler = CrashHandler.getInstance();
			crashHandler.init(getApplicationContext());
		}
		ServiceManager.start();
	}
    protected static Context mContext;
    
    /**
     * Does nothing when no crash handler was installed, which includes any call before onCreate.
     */
    public void setAtivity(Activity scrennHme){
    	if (crashHandler!=null) {
			crashHandler.setScreenHome(scrennHme);
		}
    }
	public static Context getContext() {
        return mContext;
    }
	
	/**
	 * Only the process whose name equals the package name counts. A null list, or no foreground
	 * match, returns false. Called before the application object exists, it throws
	 * NullPointerException on the null context.
	 */
	public static boolean isApplicationRunningForeground(){
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            for (RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(mContext.getPackageName())) {
                    if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        CommonLogger.d(TAG, "Application is Running Foreground ... ");
                        return true;
                    } 
                }
            }
        }
        CommonLogger.d(TAG, "Application is Running Background ... ");
        return false;
    }
}
