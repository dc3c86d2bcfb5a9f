/*
 * Each SDK callback becomes one broadcast, named by a common prefix plus a per-reply action.
 * Overloads for the two device families share that action name, so one receiver serves both. JSON
 * callbacks go through reply, which turns the text into a result word and flat string extras.
 * Typed callbacks use intent and add the same extras by hand. Handlers that need nested arrays or
 * objects parse the text again, because reply skips them. The only state is the application
 * context.
 */
package com.velleno.vantech;

import android.content.Context;
import android.content.Intent;

import com.welteren.gcd10000.core.P2PInterface.ISettingListener;
import com.welteren.gcd10000.core.P2PInterface.ISettingListenerByProtocol;
import com.welteren.gcd10000.core.entity.APListVO;
import com.welteren.gcd10000.core.entity.DeviceInfoVO;
import com.welteren.gcd10000.core.entity.ImageQualityVO;
import com.welteren.gcd10000.core.entity.NetcfcVO;
import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.entity.RecordListVO;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

/**
 * SDK 回调 -> 广播 "com.welteren.gcd10000.*", 由各界面的 BroadcastReceiver 读取.
 * 设备广播都带 "DID"; P2P 的 JSON 应答: "result" 0 -> "ok", 其它数字 -> "failed", 文字原样;
 * 顶层的简单成员另作字符串 extra, 下划线名改为驼峰 (netcard_type -> netcardType).
 * 没有界面监听的回调为空 (见 README).
 */
public class SettingBroadcaster implements ISettingListener, ISettingListenerByProtocol {

    /**
     * The application context is stored instead of the caller's, so a broadcaster held for the
     * app's lifetime keeps no Activity alive.
     */
    private final Context context;

    public SettingBroadcaster(Context context) {
        this.context = context.getApplicationContext();
    }

    private void send(Intent intent) {
        context.sendBroadcast(intent);
    }

    /** 广播 com.welteren.gcd10000.action; did / result 为 null 时不放 */
    private static Intent intent(String action, String did, String result) {
        // The action is the common prefix followed by the given name, for example the prefix plus
        // RET_AUTH. That full string is what receivers filter on.
        Intent intent = new Intent("com.welteren.gcd10000." + action);
        if (did != null) intent.putExtra("DID", did);
        if (result != null) intent.putExtra("result", result);
        return intent;
    }

    /** 应答文字: JSON 对象转成 result 与各成员, 其它文字 ("ok" / "failed") 就是 result */
    private static Intent reply(String action, String did, String text) {
        // Text that is not a JSON object, such as "ok" or "failed", becomes the result unchanged.
        // Null text also fails to parse, so it leaves the result extra out.
        JSONObject o = parse(text);
        if (o == null) return intent(action, did, text);
        Object r = o.opt("result");
        // A missing result, or one that prints as "0", gives "ok". A number or a digit string
        // gives "failed", for example {"result":-2} or {"result":"3"}. Any other text, such as
        // "busy", is kept as it is.
        String result = r == null || "0".equals(r.toString()) ? "ok"
                : r instanceof Number || r.toString().matches("-?\\d+") ? "failed" : r.toString();
        Intent intent = intent(action, did, result);
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String key = it.next();
            Object v = o.opt(key);
            // Nested objects and arrays are skipped, and result is already set above. A JSON null
            // becomes the string "null" through String.valueOf.
            if (!"result".equals(key) && !(v instanceof JSONObject) && !(v instanceof JSONArray)) {
                StringBuilder name = new StringBuilder();
                // Every part after the first non-empty one is capitalised: netcard_type gives
                // netcardType and start_hour gives startHour. Empty parts add nothing, so _id
                // gives id and a__b gives aB.
                for (String part : key.split("_"))
                    name.append(name.length() == 0 || part.isEmpty() ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
                intent.putExtra(name.toString(), String.valueOf(v));
            }
        }
        return intent;
    }

    private static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- 有界面监听的回调 ----

    public void retAuth(String did, String str) { send(reply("RET_AUTH", did, str)); }

    /**
     * Only the result text reaches the broadcast; the numeric ret is not forwarded.
     */
    public void retAuth(String did, int ret, String result) { send(intent("RET_AUTH", did, result)); }

    /** 两种设备共用; int "status": 1 在线 (SDK 的 0), 其它为 SDK 的连接结果码 (同 DeviceInfo.status) */
    public void vRetGetDeviceStatus(String did, int iT) {
        // A device that reports 0 is broadcast as 1, while a code such as 2 stays 2.
        send(intent("GET_DEVICES_STATE", did, null).putExtra("status", iT == 0 ? 1 : iT));
    }

    public void retOpenStream(String did, String str) { send(reply("RET_OPENSTREAM", did, str)); }

    public void retOpenStream(String did, String channel, String result) {
        // The channel extra lets a receiver tell which channel this reply is for.
        send(intent("RET_OPENSTREAM", did, result).putExtra("channel", channel));
    }

    public void retAudioStart(String did, String str) { send(reply("RET_AUDIOSTART", did, str)); }

    public void retAudioStop(String did, String str) { send(reply("RET_AUDIOSTOP", did, str)); }

    /** "imageQuality": 应答 video.quality (没有时不放) */
    public void retGetDeviceQuality(String did, String sJson) {
        // The text is parsed again here because reply drops nested objects, so video.quality would
        // otherwise never reach the receiver.
        JSONObject o = parse(sJson), video = o == null ? null : o.optJSONObject("video");
        Intent intent = reply("RET_GET_DEVICEQUALITY", did, sJson);
        // optString turns a numeric quality into text, so 6 arrives as "6".
        if (video != null && video.has("quality")) intent.putExtra("imageQuality", new ImageQualityVO(video.optString("quality")));
        send(intent);
    }

    /** videonetclient 给的是码流类型: 1 为主码流 (画质 6), 其它为子码流 (画质 4) */
    public void retGetDeviceQuality(String did, String channel, int quality) {
        // This overload carries no status, so the result is always "ok".
        send(intent("RET_GET_DEVICEQUALITY", did, "ok").putExtra("channel", channel)
                .putExtra("imageQuality", new ImageQualityVO(quality == 1 ? "6" : "4")));
    }

    public void retSetDeviceQuality(String did, String sJson) { send(reply("RET_SET_DEVICEQUALITY", did, sJson)); }

    public void retSetDeviceQuality(String did, String channel, String result) {
        send(intent("RET_SET_DEVICEQUALITY", did, result).putExtra("channel", channel));
    }

    /** "queryResult": 每天一个 '0' / '1', 取应答的 days */
    public void retGetRecordInfoByMonth(String did, String sJson) {
        JSONObject o = parse(sJson);
        // If days is missing, or the text does not parse, queryResult is null. The playback picker
        // then leaves the calendar unchanged.
        send(reply("RET_GET_RECORDINFO_BY_MONTH", did, sJson).putExtra("queryResult", o == null ? null : o.optString("days", null)));
    }

    /** recordInfo 的第 n 位为第 n+1 天, 转成 31 个 '0' / '1' */
    public void retGetRecordInfoByMonth(String did, int recordInfo, String result) {
        Intent intent = intent("RET_GET_RECORDINFO_BY_MONTH", did, result);
        // queryResult is added only for an "ok" result, so a failure sends the result alone.
        if ("ok".equals(result)) {
            StringBuilder days = new StringBuilder(31);
            // Bit i becomes character i. For example, recordInfo 5 (binary 101) starts "101",
            // marking days 1 and 3. Bit 31 is never read.
            for (int i = 0; i < 31; i++) days.append((recordInfo >> i & 1) == 1 ? '1' : '0');
            intent.putExtra("queryResult", days.toString());
        }
        send(intent);
    }

    /** "recordList": 应答 record_list 的各段 */
    public void retGetRecordinfoByDay(String did, String sJson) {
        JSONObject o = parse(sJson);
        JSONArray list = o == null ? null : o.optJSONArray("record_list");
        ArrayList<RecordListVO> records = new ArrayList<RecordListVO>();
        // The null check is in the loop condition, so a reply without record_list still sends an
        // empty list rather than none.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            RecordListVO vo = new RecordListVO();
            // Only the start and end times are copied; other members of each segment are dropped.
            vo.start_time = item.optString("start_time");
            vo.end_time = item.optString("end_time");
            records.add(vo);
        }
        // An ArrayList matches putExtra's Serializable overload, so the list goes through Java
        // serialization when the broadcast is delivered.
        send(reply("RET_GET_RECORDINFO_BY_DAY", did, sJson).putExtra("recordList", records));
    }

    public void retGetRecordinfoByDay(String did, ArrayList<RecordListVO> recordList, String result) {
        send(intent("RET_GET_RECORDINFO_BY_DAY", did, result).putExtra("recordList", recordList));
    }

    /** 这三个两种设备共用: P2P 给 JSON, videonetclient 给 "ok" / "failed" */
    public void retPlaybackStart(String did, String str) { send(reply("RET_PLAYBACK_START", did, str)); }

    public void retPlaybackSeek(String did, String str) { send(reply("RET_PLAYBACK_SEEK", did, str)); }

    public void retPlaybackClose(String did, String str) { send(reply("RET_PLAYBACK_CLOSE", did, str)); }

    public void retPlaybackPause(String did, String str) { send(reply("RET_PLAYBACK_PAUSE", did, str)); }

    /** P2P 200: model, firmware, channelNum, time, uptime (videonetclient: model, firmware, channelNum) */
    public void retDeviceInfo(String did, String str) { send(reply("RET_DEVICE_INFO", did, str)); }

    public void retDeviceInfo(String did, DeviceInfoVO deviceInfoVO) {
        // channelNum is made a string by concatenation, so all three extras are read with
        // getStringExtra, the same way reply stores members on the JSON path.
        send(intent("RET_DEVICE_INFO", did, "ok").putExtra("model", deviceInfoVO.model)
                .putExtra("firmware", deviceInfoVO.firmware).putExtra("channelNum", "" + deviceInfoVO.channelNum));
    }

    public void retModifyPwd(String did, String str) { send(reply("RET_MODIFY_PWD", did, str)); }

    public void remoteReboot(String did, String str) { send(reply("RET_REMOTE_REBOOT", did, str)); }

    public void resumeFactory(String did, String json) { send(reply("RET_RESUME_FACTORY", did, json)); }

    public void enterAPMode(String did, String json) { send(reply("RET_ENTER_AP_MODE", did, json)); }

    public void getNetcardInfo(String did, String sJson) { send(reply("RET_GET_NETWORK_INFO", did, sJson)); }

    /** videonetclient: netcardInfo 1 为无线网卡; 没有 AP 模式, apMode 为 "unknown" */
    public void getNetcardInfo(String did, int netcardInfo, String result) {
        // Both extras are strings, matching the string extras reply produces for the JSON overload
        // of this action.
        send(intent("RET_GET_NETWORK_INFO", did, result).putExtra("netcardType", netcardInfo == 1 ? "wifi" : "wire")
                .putExtra("apMode", "unknown"));
    }

    /** "network": 应答 netcard 数组中的网卡, 每块取 type; 没有网卡时不放 */
    public void getNetcfg(String did, String sJson) {
        JSONObject o = parse(sJson);
        JSONArray list = o == null ? null : o.optJSONArray("netcard");
        Intent intent = reply("RET_GET_NETCFG", did, sJson);
        // An array entry that is not an object still adds a NetworkVO, with a null type.
        if (list != null && list.length() > 0) {
            ArrayList<NetworkVO> network = new ArrayList<NetworkVO>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject card = list.optJSONObject(i);
                network.add(new NetworkVO(card == null ? null : card.optString("type")));
            }
            intent.putExtra("network", network);
        }
        send(intent);
    }

    /** NetcfcVO 是在用网卡的设置, 不带网卡类型: "network" 放有线与无线两项, 界面按 RET_GET_NETWORK_INFO 取其一 */
    public void getNetcfg(String did, NetcfcVO netcfcVO, String result) {
        Intent intent = intent("RET_GET_NETCFG", did, result);
        // A null NetcfcVO leaves network out, while result still reports the outcome.
        if (netcfcVO != null) intent.putExtra("network", new ArrayList<NetworkVO>(Arrays.asList(new NetworkVO("wire"), new NetworkVO("wireless"))));
        send(intent);
    }

    /** "apList": 应答 list 中设备扫描到的热点 (ssid, signal) */
    public void getAPList(String did, String sJson) {
        JSONObject o = parse(sJson);
        JSONArray list = o == null ? null : o.optJSONArray("list");
        ArrayList<APListVO> aps = new ArrayList<APListVO>();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject ap = list.optJSONObject(i);
            // Entries that are not objects are skipped. optString turns a numeric signal into
            // text, so 80 becomes "80".
            if (ap != null) aps.add(new APListVO(ap.optString("ssid"), ap.optString("signal")));
        }
        send(reply("RET_GET_AP_LIST", did, sJson).putExtra("apList", aps));
    }

    public void getWifiInfo(String did, String sJson) { send(reply("RET_GET_WIFI_INFO", did, sJson)); }

    public void setWifiInfo(String did, String sJson) { send(reply("RET_SET_WIFI_INFO", did, sJson)); }

    /** "list": 应答 list 数组的文字 (通道管理) */
    public void getChannelList(String did, String resCfgJson) {
        JSONObject o = parse(resCfgJson);
        JSONArray list = o == null ? null : o.optJSONArray("list");
        // The array is sent as its JSON text because reply skips arrays. ChannelsManager turns it
        // back into a JSONArray.
        send(reply("RET_GET_CHANNEL_LIST", did, resCfgJson).putExtra("list", list == null ? null : list.toString()));
    }

    public void setChannelList(String did, String sJson) { send(reply("RET_SET_CHANNEL_LIST", did, sJson)); }

    /** "mode" 来自应答; "startTime" / "endTime" 为 HH:mm */
    public void retGetIRcutSetting(String did, String sJson) {
        JSONObject o = parse(sJson);
        Intent intent = reply("RET_GET_IRCUT_SETTING", did, sJson);
        // Times are added only when start_hour is present. Missing minutes or stop fields default
        // to 0 through optInt, so start_hour 7 with start_min 5 gives "07:05". Locale.US keeps the
        // digits ASCII whatever the device language.
        if (o != null && o.has("start_hour")) {
            intent.putExtra("startTime", String.format(Locale.US, "%02d:%02d", o.optInt("start_hour"), o.optInt("start_min")))
                    .putExtra("endTime", String.format(Locale.US, "%02d:%02d", o.optInt("stop_hour"), o.optInt("stop_min")));
        }
        send(intent);
    }

    public void retSetIRcutSetting(String did, String sJson) { send(reply("RET_SET_IRCUT_SETTING", did, sJson)); }

    /** 210 / 211: "mode" and "channel" from the reply */
    public void getMirrorMode(String did, String sJson) { send(reply("RET_GET_MIRROR_MODE", did, sJson)); }

    public void setMirrorMode(String did, String sJson) { send(reply("RET_SET_MIRROR_MODE", did, sJson)); }

    /** 命令902: 应答文字在 "http", 请求时的 tag 在 "tag" */
    public void getSetConfigByHttp(String did, String sJson, String method) {
        // This handler skips reply: no result extra is set, the raw text goes in http, and did is
        // stored both as DID and deviceId.
        send(intent("GET_SET_CONFIG_BY_HTTP", did, null).putExtra("http", sJson).putExtra("deviceId", did).putExtra("tag", method));
    }

    /**
     * No device is involved, so neither DID nor result is set.
     */
    public void retLocalPlaybackFinish() { send(intent("LOCAL_PLAYBACK_FINISH", null, null)); }

    // ---- 没有界面监听的回调 (README 列出) ----

    public void retTooManyClient(String did, String str) {}
    /**
     * An empty body sends nothing. To let a screen receive one of these callbacks, build its
     * broadcast with reply or intent and send it, as the handlers above do.
     */
    public void retRemoteImageDownloadFinish() {}
    public void retStartDownload(String did, String str) {}
    public void retStopDownload(String did, String str) {}
    public void retPlaybackManageChannel(String did, String str) {}
    public void retPlaybackSpeed(String did, String str) {}
    public void retSnapshot(String did, byte[] bLocalPhotoUrl) {}
    public void retCloseStream(String did, String str) {}
    public void retCloseStream(String did, String channel, String result) {}
    public void retDownload(String did, String str) {}
    public void retDeviceCap(String did, String str) {}
    public void getDetectedDeviceList(String did, String sJson) {}
    public void getDeviceVersion(String did, String sJson) {}
    public void retGetDeviceTime(String did, String sJson) {}
    public void getEmailSetting(String did, String sJson) {}
    public void getUpgradeStatus(String did, String sJson) {}
    public void getDST(String did, String sJson) {}
    public void getLight(String did, String sJson) {}
    public void getCodecCfg(String did, String sJson) {}
    public void setCodecCfg(String did, String sJson) {}
    public void setDST(String did, String sJson) {}
    public void retGetSDcardInfo(String did, String sJson) {}
    public void retGetFirewareDescList(String did, String sJson) {}
    public void setDeviceUpdate(String did, String sJson) {}
    public void retPTZPreset(String did, String sJson) {}
    public void retPTZCruise(String did, String sJson) {}
    public void retPTZTrack(String did, String sJson) {}
    public void retPTZNormal(String did, String sJson) {}
    public void retPTZCap(String did, String sJson) {}
    public void retGetRecordSchedule(String did, String sJson) {}
    public void retFormatSDcard(String did, String sJson) {}
    public void message(String did, String sJson) {}
    public void getVencPrompt(String did, String sJson) {}
    public void setVencPrompt(String did, String sJson) {}
    public void setNetcfg(String did, String sJson) {}
    public void getMotion(String did, String sJson) {}
    public void setMotion(String did, String sJson) {}
    public void setEmailSetting(String did, String sJson) {}
    public void getOSD(String did, String sJson) {}
    public void getChanelStatusList(String did, String sJson) {}
    public void setOSD(String did, String sJson) {}
    public void setLight(String did, String sJson) {}
    public void startTalk(String did, String sJson) {}
    public void speak(String did, String sJson) {}
    public void stopTalk(String did, String sJson) {}
    public void startUpgrade(String did, String sJson) {}
    public void stopUpgrade(String did, String sJson) {}
    public void retSetDeviceTime(String did, String sJson) {}
    public void retGetSDcardFormattingProcess(String did, String sJson) {}
    public void retSetRecordSchedule(String did, String sJson) {}
}
