package com.velleno.vantech.model.xmlconfig;

/**
 * Every value, ranged ones included, is held as text and written unchanged by getIrcutXML; the
 * ranges below are not enforced here.
 */
public class IRCUT {
	public String	Mode="";                    		//	切换模式      0-彩转黑 1-黑转彩  2-手动  3-循环  4-手动外部   5-定时  6-报警联动  7-智能 
	public String 	DayStartTime="";               		//	彩转黑 	时间点    0~24   精度0.01  
	public String 	DayEndTime="";                 		//	黑转彩  时间点    0~24   精度0.01 
	public String 	Sensitivity="";                		//  彩转黑 	亮度值    0~254  
	public String 	SwitchTime="";		   				//  黑转彩 	亮度值    0~254 
	public String 	IrCutReverse="";	   				//	彩黑取反     0-  不取反   1- 取反
	public String 	ColorLastTime="";	   				//	白天彩色存续时间    0~20 		默认10  
}
