/*
 * A ListView with both standard constructors and a nested listener interface for refresh and
 * load-more callbacks. This class itself never calls them.
 */
package com.velleno.vantech.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 列表: 下拉刷新 / 上拉加载的回调接口
 */
public class XListView extends ListView {

	public XListView(Context context) {
		super(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
