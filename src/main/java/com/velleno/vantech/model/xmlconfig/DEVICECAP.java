/*
 * Holds two string fields: _4G starts empty, and cloud_upgrade starts as the text "false".
 */
package com.velleno.vantech.model.xmlconfig;

public class DEVICECAP {

    public String _4G="";// 是否支持4G功能
    public String cloud_upgrade="false";

}
