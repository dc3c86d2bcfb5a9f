/*
 * A serializable pair of start and end time strings. The fields are public and also exposed
 * through getters, with no parsing or checking.
 */
package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/**
 * 一段SD卡录像, 时间格式 yyyyMMdd HH:mm:ss
 */
public class RecordListVO implements Serializable {
	private static final long serialVersionUID = 1L;
	public String start_time;
	public String end_time;

	public String getStart_time() {
		return start_time;
	}

	public String getEnd_time() {
		return end_time;
	}
}
