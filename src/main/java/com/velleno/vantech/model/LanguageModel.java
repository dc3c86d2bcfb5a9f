/*
 * Row for the language dialog: display name and current-language flag, both fixed at construction.
 */
package com.velleno.vantech.model;

/**
 * 语言列表的一项: 显示的名称, 是否为当前语言
 */
public class LanguageModel {
	private String languageStr;
	private boolean check;

	public LanguageModel(String languageStr, boolean check) {
		this.languageStr = languageStr;
		this.check = check;
	}

	public String getLanguageStr() {
		return languageStr;
	}

	public boolean isCheck() {
		return check;
	}
}
