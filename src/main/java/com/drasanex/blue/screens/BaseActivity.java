/*
 * Sliding-menu host activity that binds the ServiceManager service for its whole lifetime. It puts
 * a LightListFragment in the left behind view and a ScenesFragment in the right secondary menu.
 * While it is in the foreground, it runs ServiceManager's connection-state refresh timer every 10
 * s. Subclasses reach both fragments through the protected fields.
 */
package com.drasanex.blue.screens;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;

import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.drasanex.blue.au.R;
import com.drasanex.common.services.impl.ServiceManager;

public class BaseActivity extends SlidingFragmentActivity {
    private static final String TAG = "BaseActivity";
    private SlidingMenu slidingMenu;
    /**
     * Both callbacks are empty. Binding with BIND_AUTO_CREATE keeps the service created until
     * unbindService in onDestroy.
     */
    private ServiceConnection conn = new ServiceConnection() {
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
            
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            
        }
    };
    protected LightListFragment listFragment;
    protected ScenesFragment scencesFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent i = new Intent(this, ServiceManager.class);
        bindService(i, conn, Context.BIND_AUTO_CREATE);

        initView();
    }

    
    private void initView() {
        slidingMenu = getSlidingMenu();
        listFragment = new LightListFragment();
        scencesFragment = new ScenesFragment();
        

        setBehindContentView(R.layout.list_frame);
        FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        t.replace(R.id.list_frame, listFragment);
        t.commit();

        // The secondary menu layout must be set before a transaction can place the scenes fragment
        // into scenes_frame, so each menu gets its own transaction.
        slidingMenu.setSecondaryMenu(R.layout.scenes_frame);  
        t = this.getSupportFragmentManager().beginTransaction();
        t.replace(R.id.scenes_frame, scencesFragment);  
        t.commit();  
        slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);  

        
        // Sizes scale with display width; for example, a 1080 px width gives a 27 px shadow and a
        // 216 px behind offset.
        slidingMenu.setShadowWidth(getWindowManager().getDefaultDisplay().getWidth() / 40);
        slidingMenu.setBehindOffset(getWindowManager().getDefaultDisplay().getWidth() / 5);
        // TOUCHMODE_MARGIN lets a menu be opened by dragging only from the screen edge.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        slidingMenu.setFadeEnabled(true);
        slidingMenu.setFadeDegree(0.40F);
        slidingMenu.setBehindScrollScale(0f);
     }

    @Override
    protected void onResume() {
        super.onResume();
        // The timer starts on resume and stops in onPause, so it never runs while the activity is
        // in the background.
        ServiceManager.startRefreshConnStateTimerTask(10 * 1000);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        ServiceManager.stopRefreshConnStateTimerTask();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(conn);
    }
}
