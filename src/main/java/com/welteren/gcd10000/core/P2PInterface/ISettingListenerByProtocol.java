/*
 * Callbacks for replies from a device identified by did. Most replies carry a result string, and
 * some carry parsed values such as DeviceInfoVO, NetcfcVO, a list of RecordListVO, an int status
 * or a quality.
 */
package com.welteren.gcd10000.core.P2PInterface;

import com.welteren.gcd10000.core.entity.DeviceInfoVO;
import com.welteren.gcd10000.core.entity.NetcfcVO;
import com.welteren.gcd10000.core.entity.RecordListVO;

import java.util.ArrayList;

/**
 * videonetclient (p6s---) 设备的回调, result 为 "ok" / "failed"
 */
public interface ISettingListenerByProtocol {

    void retAuth(String did, int ret, String result);

    void vRetGetDeviceStatus(String did, int status);

    void retOpenStream(String did, String channel, String result);

    void retCloseStream(String did, String channel, String result);

    void retDeviceInfo(String did, DeviceInfoVO deviceInfoVO);

    void retDeviceCap(String did, String result);

    void retGetDeviceQuality(String did, String channel, int quality);

    void retSetDeviceQuality(String did, String channel, String result);

    // 按月录像信息: recordInfo 的第 n 位表示第 n+1 天有录像
    void retGetRecordInfoByMonth(String did, int recordInfo, String result);

    void retGetRecordinfoByDay(String did, ArrayList<RecordListVO> recordList, String result);

    void retPlaybackStart(String did, String result);

    void retPlaybackSeek(String did, String result);

    void retPlaybackClose(String did, String result);

    void getNetcfg(String did, NetcfcVO netcfcVO, String result);

    void getNetcardInfo(String did, int netcardInfo, String result);
}
