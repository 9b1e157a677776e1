/*
 * Lets the user pick colors from a grid and returns them to the caller with result code 100 as an
 * integer list under "select". The adapter reports each add and remove together with its current
 * selection list. The listener mirrors that list as a row of circle views, switches between a
 * notice and the row, and enables confirm only for two to four colors. Leaving by back returns the
 * same code with a null list.
 */
package com.drasanex.blue.screens;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drasanex.blue.au.R;
import com.drasanex.blue.ui.ChooseColorAdapter;
import com.drasanex.blue.ui.CircleTextView;

import java.util.ArrayList;
import java.util.List;

public class ColorFlowSelectActivity extends Activity {
	
	private GridView chooseList;
	private ChooseColorAdapter adapter;
	private List<Integer> flag = new ArrayList<Integer>();
	private Button confirm;
	private RelativeLayout bottom;
	private LinearLayout select_circle;
	private View select_notice;
	private LayoutInflater mInflater;
	@SuppressWarnings("unused")
	private CircleTextView  s1;
	@SuppressWarnings("unused")
	private CircleTextView s2;
	@SuppressWarnings("unused")
	private CircleTextView s3;
	@SuppressWarnings("unused")
	private CircleTextView s4;
	@Override
	@SuppressLint("NewApi")   
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_colorflowselect);
		chooseList=(GridView) findViewById(R.id.choose_color_list);
		bottom=(RelativeLayout) findViewById(R.id.select_bottom);
		select_circle=(LinearLayout) findViewById(R.id.selcet_circle_view);
		select_notice=findViewById(R.id.select_notice);
		mInflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LayoutTransition mTransitioner = new LayoutTransition();
		// 添加动画
		bottom.setLayoutTransition(mTransitioner);
		adapter=new ChooseColorAdapter(this);
		// confirm is only assigned at the end of onCreate, so these callbacks depend on it being
		// set before the first selection event.
		adapter.setSelectedListener(new ChooseColorAdapter.ColorSelectedListener() {
			
			@Override
			public void onColorSelected(int position,List<Integer> list) {
				if(list.size()<1){
					select_notice.setVisibility(View.VISIBLE);
					select_circle.setVisibility(View.GONE);
				}else{
					select_notice.setVisibility(View.GONE);
					select_circle.setVisibility(View.VISIBLE);
				}
				// Confirm is enabled only for 2 to 4 colors: 1 color gives disabled, 4 gives
				// enabled and 5 gives disabled.
				if(list.size()>1&&list.size()<5){
					confirm.setEnabled(true);
					select_circle.setVisibility(View.VISIBLE);
					select_notice.setVisibility(View.GONE);
				}else{
					confirm.setEnabled(false);
					if(list.size()<1){
						select_notice.setVisibility(View.VISIBLE);
						select_circle.setVisibility(View.GONE);
					}
				}
				
				// The new circle takes the color at position in the adapter's list and is
				// appended, so circles follow selection order.
				CircleTextView circle=createCircleView(list.get(position));
				select_circle.addView(circle);
				}
			
			@Override
			public void onColorRemoved(int position,List<Integer> list) {
				if(list.size()<1){
					select_notice.setVisibility(View.VISIBLE);
					select_circle.setVisibility(View.GONE);
				}else{
					select_notice.setVisibility(View.GONE);
					select_circle.setVisibility(View.VISIBLE);
				}
				if(list.size()>1&&list.size()<5){
					confirm.setEnabled(true);
				}else{
					confirm.setEnabled(false);
				}
				
				// Removing by position relies on the circles having been appended in the same
				// order as the adapter's list.
				select_circle.removeViewAt(position);
				
			}
		});
		chooseList.setAdapter(adapter);
		confirm=(Button) findViewById(R.id.ok);
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				List<Integer> lists=adapter.getSelected();
				Bundle bundle=new Bundle();
				// The cast needs getSelected to return an ArrayList at runtime. The launching
				// intent is reused as the result intent.
				bundle.putIntegerArrayList("select",(ArrayList<Integer>) lists);
				getIntent().putExtras(bundle);
				setResult(100, getIntent());
				finish();
			}
		});
	}
	
	public void back(View v) {
		adapter.getSelected();
		Bundle bundle = new Bundle();
		// A null "select" list tells the caller that no colors were confirmed.
		bundle.putIntegerArrayList("select", null);
		getIntent().putExtras(bundle);

		setResult(100, getIntent());
		finish();
	}
	@Override
	public void onBackPressed() {
		// back(null) sets the result first, so the caller gets code 100 with a null list rather
		// than a plain cancel.
		back(null);
		super.onBackPressed();
	}
	
	
	@SuppressLint("InflateParams")
	private CircleTextView createCircleView(int color) {
		// Inflated with no parent, so the LinearLayout params, sized and left-margined from
		// dimension resources, are set explicitly before the caller adds the view to the row.
		CircleTextView circleView=(CircleTextView) mInflater.inflate(R.layout.ui_colorflow_circleview, null);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(getResources().
				getDimensionPixelSize(R.dimen.screen_colorflow_circle_width),
				getResources().getDimensionPixelSize(R.dimen.screen_colorflow_circle_hight));
		circleView.changeTextBg(color);
		layoutParams.leftMargin=getResources().getDimensionPixelSize(R.dimen.screen_colorflow_circle_left);
		circleView.setLayoutParams(layoutParams);
		return circleView;
	}
}
