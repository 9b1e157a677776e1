/*
 * Start page shown when no light is present; it inflates the no-light layout and wires its search
 * button to open AddLightActivity. onCreateView caches the host activity and button, and
 * onViewCreated then attaches the click handler.
 */
package com.drasanex.blue.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.drasanex.blue.au.R;

public class StartFragment extends Fragment{

	private ScreenHome mContext;
	private Button btn_search;
	private View root;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		// The cast requires a ScreenHome host; any other activity throws ClassCastException here.
		mContext=(ScreenHome) getActivity();
		root=inflater.inflate( R.layout.screen_nolight, null );
		btn_search=(Button) root.findViewById( R.id.btn_search );
		return root;
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		btn_search.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick( View v ) {
				Intent i=new Intent();
				i.setClass( mContext, AddLightActivity.class );
				startActivity( i );
			}
		});
	}
}
