/*
 * Feeds MenuModel items to a list, one item_menu row each, with each row's id equal to its
 * position.
 */
package com.velleno.vantech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.vantech.R;
import com.velleno.vantech.model.MenuModel;

import java.util.List;

/**
 * Rows of the side menu: icon and title; the checked row is marked by the list (activated state).
 */
public class MenuAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<MenuModel> menuModels;

	public MenuAdapter(Context context, List<MenuModel> menuModels) {
		this.mInflater = LayoutInflater.from(context);
		this.menuModels = menuModels;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return menuModels == null ? 0 : menuModels.size();
	}

	@Override
	public Object getItem(int position) {
		return menuModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when there is no row to recycle; attach false applies the parent's layout
		// params while leaving the adding of the row to the ListView.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_menu, parent, false);
		}
		MenuModel model = menuModels.get(position);
		((ImageView) convertView.findViewById(R.id.iv_menu_icon)).setImageResource(model.getIconId());
		((TextView) convertView.findViewById(R.id.tv_menu_title)).setText(model.getTitle());
		return convertView;
	}
}
