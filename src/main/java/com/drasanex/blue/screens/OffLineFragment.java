package com.drasanex.blue.screens;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drasanex.blue.au.R;

/**
 * Covers the controls while every saved light is offline; ScreenHome removes it when one is back.
 */
public class OffLineFragment extends Fragment{

	private View root;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		root=inflater.inflate( R.layout.fragment_offline, container, false );
		return root;
	}
}
