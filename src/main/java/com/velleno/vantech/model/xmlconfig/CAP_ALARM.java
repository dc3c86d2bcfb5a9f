/*
 * Plain holder of a channel ID string and seven boolean flags, each flag starting false and the ID
 * empty.
 */
package com.velleno.vantech.model.xmlconfig;

public class CAP_ALARM {

    public String ChannelID="";
    public boolean ColorNight=false;
    public boolean IntelligentNight=false;
    public boolean Highest=false;
    public boolean High=false;
    public boolean Middle=false;
    public boolean Low=false;
    public boolean Lowest=false;

}
