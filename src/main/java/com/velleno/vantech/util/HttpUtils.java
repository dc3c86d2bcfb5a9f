package com.velleno.vantech.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 命令902 的应答: 一条 "HTTP/1.x code" 状态行, 头, 空行, 然后 XML 正文
 */
public class HttpUtils {

    /** true when the text is an HTTP reply with a status code */
    public static boolean checkInvalid(String http) {
        return getResponseCode(http) > 0;
    }

    /** the status code of the reply, -1 when there is none */
    public static int getResponseCode(String http) {
        if (http == null || !http.startsWith("HTTP/")) {
            return -1;
        }
        String[] parts = http.split("\\s+", 3);
        try {
            return Integer.parseInt(parts[1]);
        } catch (Exception e) {
            return -1;
        }
    }

    /** the body after the first blank line, null when there is none */
    public static String getResponseXML(String http) {
        if (http == null) {
            return null;
        }
        int i = http.indexOf("\r\n\r\n");
        if (i >= 0) {
            return http.substring(i + 4);
        }
        i = http.indexOf("\n\n");
        return i >= 0 ? http.substring(i + 2) : null;
    }

    /** the name of the root element of the XML text, null when it holds no element */
    public static String getHttpXmlInfo(String xml) {
        if (xml == null) {
            return null;
        }
        for (int i = xml.indexOf('<'); i >= 0; i = xml.indexOf('<', i + 1)) {
            int end = i + 1;
            while (end < xml.length() && (Character.isLetterOrDigit(xml.charAt(end))
                    || "_-.:".indexOf(xml.charAt(end)) >= 0)) {
                end++;
            }
            if (end > i + 1 && Character.isLetter(xml.charAt(i + 1))) {
                return xml.substring(i + 1, end);
            }
        }
        return null;
    }

    public static InputStream str2Is(String str) {
        return new ByteArrayInputStream(str.getBytes(StandardCharsets.UTF_8));
    }

    public static String defaultValue(String value) {
        return value == null ? "" : value;
    }

    public static int defaultValue(int value) {
        return value;
    }
}
