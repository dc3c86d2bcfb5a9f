/*
 * Holds twelve on/off settings as strings, all starting as the text "false", three per event kind
 * (beep, notify, mail). PutXMLString.getExceptionXml picks one group of three by position and
 * writes it into XML.
 */
package com.velleno.vantech.model.xmlconfig;

public class EXCEPTION {
    public String HddError_BeepAlert="false";//硬盘掉线：蜂鸣器报警
    public String HddError_Notify="false";//硬盘掉线: 通知上位机
    public String HddError_Mail="false";//硬盘掉线：邮件通知
    public String IilegalAccess_BeepAlert="false";//尝试登录蜂鸣器报警
    public String IilegalAccess_Notify="false";//尝试登录通知上位机
    public String IilegalAccess_Mail="false";//尝试登录邮件通知
    public String Brokenline_BeepAlert="false";//网络断线蜂鸣器报警
    public String Brokenline_Notify="false";//网络断线通知告警
    public String Brokenline_Mail="false";//网络断线邮件通知
    public String HddFull_BeepAlert="false";//硬盘满蜂鸣器报警
    public String HddFull_Notify="false";//硬盘满告警
    public String HddFull_Mail="false";//硬盘满邮件通知

}
