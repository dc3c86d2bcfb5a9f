package com.velleno.vantech.util;

import org.json.JSONObject;

/**
 * 账号服务器应答: {"code":..,"data":..}
 */
public class DataUtils {

    /** the "data" member of a server reply as text, or null when the reply is not such JSON */
    public static String getData(String result) {
        try {
            return new JSONObject(result).getString("data");
        } catch (Exception e) {
            return null;
        }
    }
}
