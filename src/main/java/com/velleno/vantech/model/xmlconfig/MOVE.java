/*
 * Motion detection settings that PutXMLString.getAlarmMoveXml turns into a Motion XML document:
 * trigger flags, sensitivity, a push value, an all-day flag, seven time-block strings and an
 * optional list of rectangular regions.
 */
package com.velleno.vantech.model.xmlconfig;

import java.util.List;

public class MOVE {

	public boolean enable=false;
	public String senstive="";
	public boolean mail=false;
	public boolean ftp=false;
	public boolean snapshot=false;
	public boolean record=false;
	public boolean allday=false;
	public String push="";
	public boolean isRegion=false;
	public String timeBlock_0="";
	public String timeBlock_1="";
	public String timeBlock_2="";
	public String timeBlock_3="";
	public String timeBlock_4="";
	public String timeBlock_5="";
	public String timeBlock_6="";
	/**
	 * Stays null unless assigned; getAlarmMoveXml writes no region list when this is null or
	 * empty.
	 */
	public List<Region> regionList=null;
	
	/**
	 * Joins the values with no separators and leaves out push, isRegion and regionList, so two
	 * different settings can give the same text.
	 */
	@Override
	public String toString() {
		return enable+senstive+mail+ftp+snapshot+record+allday+timeBlock_0+timeBlock_1+timeBlock_2+timeBlock_3+timeBlock_4+timeBlock_5+timeBlock_6;
	}

	public static class Region {
		public String ID;
		public String TopLeftX;
		public String TopLeftY;
		public String BottomRightX;
		public String BottomRightY;
	}
}
