/*
 * Builds the side menu from a title array and one of two icon arrays, chosen by the "isLogin" flag
 * in default SharedPreferences, and passes item choices to MainActivity.switchItem. The field
 * selected tracks the highlighted item, so that a click on that item calls toggleStatus instead of
 * switching again. The jump2 methods move both the highlight and the shown item from code and keep
 * selected in step.
 */
package com.velleno.vantech.fragment;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.velleno.vantech.R;
import com.velleno.vantech.activity.MainActivity;
import com.velleno.vantech.adapter.MenuAdapter;
import com.velleno.vantech.model.MenuModel;
import com.velleno.vantech.util.DoubleClickAble;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends BaseFragment implements OnItemClickListener {
	private ListView mListView;
	private String[] mNavMenuTitles;
	private TypedArray mNavMenuIconsTypeArray;
	private List<MenuModel> menuModels;
	private MenuAdapter menuAdapter;
	/**
	 * -1 means nothing has been chosen yet, and initData then defaults to item 1; any other value
	 * is restored when initData runs again.
	 */
	private int selected = -1;
	private SharedPreferences session;
	private boolean isLogin = false;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_menu, container, false);
		mListView = (ListView) view.findViewById(R.id.listview_left_menu);
		return view;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initData() {
		session = PreferenceManager.getDefaultSharedPreferences(getActivity());
		isLogin = session.getBoolean("isLogin", false);
		menuModels = new ArrayList<MenuModel>();
		// Both branches read the same titles; only the icon array depends on login.
		if (isLogin) {
			mNavMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
			mNavMenuIconsTypeArray = getResources().obtainTypedArray(R.array.nav_drawer_icons);
		} else {
			mNavMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
			mNavMenuIconsTypeArray = getResources().obtainTypedArray(R.array.nav_drawer_icons_not_login);
		}

		// Exactly six entries are built, so both arrays need at least six items. getResourceId
		// gives -1 for an icon slot that holds no resource.
		menuModels.add(new MenuModel(mNavMenuTitles[0], mNavMenuIconsTypeArray.getResourceId(0, -1)));
		menuModels.add(new MenuModel(mNavMenuTitles[1], mNavMenuIconsTypeArray.getResourceId(1, -1)));
		menuModels.add(new MenuModel(mNavMenuTitles[2], mNavMenuIconsTypeArray.getResourceId(2, -1)));
		menuModels.add(new MenuModel(mNavMenuTitles[3], mNavMenuIconsTypeArray.getResourceId(3, -1)));
		menuModels.add(new MenuModel(mNavMenuTitles[4], mNavMenuIconsTypeArray.getResourceId(4, -1)));
		menuModels.add(new MenuModel(mNavMenuTitles[5], mNavMenuIconsTypeArray.getResourceId(5, -1)));

		// The TypedArray is recycled once all six ids are read and must not be used after this.
		mNavMenuIconsTypeArray.recycle();
		menuAdapter = new MenuAdapter(getActivity(), menuModels);
		mListView.setAdapter(menuAdapter);
		mListView.setOnItemClickListener(this);
		if (selected != -1) {
			mListView.setItemChecked(selected, true);
			mListView.setSelection(selected);
		} else {
			selected = 1;
			mListView.setItemChecked(1, true);
			mListView.setSelection(1);
		}
	}

	public void jump2PlayItem() {
		mListView.setItemChecked(2, true);
		mListView.setSelection(2);
		selected = 2;
		((MainActivity) mActivity).switchItem(2);
	}

	public void jump2PlayBackItem() {
		mListView.setItemChecked(3, true);
		mListView.setSelection(3);
		selected = 3;
		((MainActivity) mActivity).switchItem(3);
	}

	public void jump2DeviceFragmentItem() {
		mListView.setItemChecked(1, true);
		mListView.setSelection(1);
		selected = 1;
		((MainActivity) mActivity).switchItem(1);
		// Returning to item 1 also locks the activity to portrait.
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 重复点击不做响应
		if (DoubleClickAble.isFastDoubleClick()) {
			return;
		}
		// A click on the current item toggles MainActivity's status instead of switching.
		if (selected == position) {
			((MainActivity) mActivity).toggleStatus();
			return;
		}
		// When not logged in, item 0 is passed to switchItem, but the highlight is put back on the
		// previous item and selected is left unchanged.
		if (position == 0 && !isLogin) {
			mListView.setItemChecked(selected, true);
			mListView.setSelection(selected);
			((MainActivity) mActivity).switchItem(position);
			return;
		}
		mListView.setItemChecked(position, true);
		mListView.setSelection(position);
		((MainActivity) mActivity).switchItem(position);
		selected = position;
	}
}
