/*
 * Shows the beacon brand choices; tapping the Bong row opens BeaconSearchActivity with a new
 * BeaconModel named from a string resource and carrying the details string this screen received.
 */
package com.drasanex.blue.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.drasanex.blue.au.R;
import com.drasanex.common.CommonLogger;
import com.drasanex.common.models.BeaconModel;

public class BeaconBrandActivity extends Activity {
	private final static String TAG = BeaconBrandActivity.class.getSimpleName();
	private RelativeLayout bongLayout;
	private RelativeLayout miLayout;
	private RelativeLayout misfitLayout;
	private ImageButton backButton;
	private BeaconModel beaconModel;
	private String beaconModelDetails;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_beacon_brand);
		
		bongLayout = (RelativeLayout) findViewById(R.id.beacon_brand_bong);
		backButton = (ImageButton) findViewById(R.id.beacon_brand_back);
		
		// Null if the caller supplied no such extra; it is passed on unchanged.
		beaconModelDetails = getIntent().getStringExtra("beacon_intent_key_details");
		
		CommonLogger.d(TAG, "beaconModelDetails is " + beaconModelDetails);
		
		bongLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BeaconBrandActivity.this,BeaconSearchActivity.class);
				
				// A new model is built on each tap, holding only the name and details.
				beaconModel = new BeaconModel();
				beaconModel.setName(getResources().getString(R.string.beacon_bong));
				beaconModel.setDetails(beaconModelDetails);
				
				Bundle args = new Bundle();
				// The same key that BeaconActionSelectActivity reads its beacon extra from.
				args.putSerializable("beacon_intent_key", beaconModel);
				intent.putExtras(args);
				startActivity(intent);
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
