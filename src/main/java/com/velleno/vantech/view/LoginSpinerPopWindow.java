/*
 * Wraps a ListView of the given strings, one simple_list_item_1 row each, in a popup window. Row
 * clicks go straight to the caller's listener, which receives the clicked position in the list.
 */
package com.velleno.vantech.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * 登录页已保存账号的下拉列表
 */
public class LoginSpinerPopWindow extends PopupWindow {

	public LoginSpinerPopWindow(Context context, List<String> list, AdapterView.OnItemClickListener itemClickListener) {
		super(context);
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, list));
		listView.setOnItemClickListener(itemClickListener);
		setContentView(listView);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background together with focusable and outside-touchable lets a touch outside
		// the popup dismiss it.
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		setFocusable(true);
		setOutsideTouchable(true);
	}
}
