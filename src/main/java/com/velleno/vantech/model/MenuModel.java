/*
 * Menu entry holding a title and an int icon id, both fixed at construction.
 */
package com.velleno.vantech.model;

/**
 * 侧边菜单的一项: 标题与图标
 */
public class MenuModel {
	private String title;
	private int iconId;

	public MenuModel(String title, int iconId) {
		this.title = title;
		this.iconId = iconId;
	}

	public String getTitle() {
		return title;
	}

	public int getIconId() {
		return iconId;
	}
}
