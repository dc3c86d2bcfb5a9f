/*
 * Lists the countries of area_country_names, each labelled with its continent, and opens
 * RegisterByEmaliActivity for the one tapped. The two resource arrays are read in parallel by
 * index into names and continents. onItemClick reuses both arrays to build the chooseAreaId extra.
 * A receiver for RRGISTER_CHOOSE_AREA_SUCCESS finishes the screen.
 */
package com.velleno.vantech.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velleno.vantech.R;

/**
 * 国际区注册前选择国家; 选中后以 "国家名_洲字符串资源id" (chooseAreaId) 打开邮箱注册, 注册成功后关闭
 */
public class RegisterChooseAreaActivity extends Activity implements AdapterView.OnItemClickListener {
	private String[] names;
	private int[] continents;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_choose_area);
		ImageView mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
		mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
		mLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.iv_right_back).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_top_title)).setText(getString(R.string.choose_area));

		names = getResources().getStringArray(R.array.area_country_names);
		TypedArray ids = getResources().obtainTypedArray(R.array.area_country_continents);
		continents = new int[names.length];
		String[] items = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			// An entry with no resource id falls back to R.string.asia, so every row still gets a
			// continent label, shown as "name, continent".
			continents[i] = ids.getResourceId(i, R.string.asia);
			items[i] = names[i] + ", " + getString(continents[i]);
		}
		// The TypedArray is released once read; the ids it held are already copied into
		// continents.
		ids.recycle();
		ListView list = (ListView) findViewById(R.id.area_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener(this);
		registerReceiver(receiver, new IntentFilter("RRGISTER_CHOOSE_AREA_SUCCESS"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, RegisterByEmaliActivity.class);
		// The continent part is the integer resource id, not its text, so the value is the country
		// name, an underscore and that id number.
		intent.putExtra("chooseAreaId", names[position] + "_" + continents[position]);
		// This screen stays open behind the email sign-up until the broadcast closes it.
		startActivity(intent);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
}
