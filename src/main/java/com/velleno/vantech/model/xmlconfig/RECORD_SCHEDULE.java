/*
 * Recording schedule fields, all strings starting empty, which getRecordScheXml writes as
 * StreamType, AllDay and seven TimeBlock elements, in that order.
 */
package com.velleno.vantech.model.xmlconfig;

public class RECORD_SCHEDULE {
	public String StreamType="";//当前配置的主/子码流  1:主码流，2:子码流，3:体码流
	public String	AllDay="";                        // 全天 布防       0-非24小时		布防 1-24小时 则全天均为布防
	public String	TimeBlock_0="";
	public String	TimeBlock_1="";
	public String	TimeBlock_2="";
	public String	TimeBlock_3="";
	public String	TimeBlock_4="";
	public String	TimeBlock_5="";
	public String	TimeBlock_6="";

}
