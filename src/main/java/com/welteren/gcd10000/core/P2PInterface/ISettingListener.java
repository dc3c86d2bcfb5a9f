/*
 * Callback contract for replies from a device, which an implementer receives. Nearly every method
 * takes the device id did plus one string payload. There are five exceptions:
 * retRemoteImageDownloadFinish and retLocalPlaybackFinish take no arguments, retSnapshot gets a
 * byte array, vRetGetDeviceStatus gets an int, and getSetConfigByHttp adds a method string. There
 * are no default methods, so an implementing class must override every callback, even ones it
 * ignores.
 */
package com.welteren.gcd10000.core.P2PInterface;

/**
 * 设备设置相关回调
 */
public interface ISettingListener {


    /**
     * The payload arrives in the parameter named json rather than str or sJson; the type is still
     * a plain String that the implementer parses itself.
     */
    void resumeFactory(String did, String json);

    void enterAPMode(String did, String json);

    void retTooManyClient(String did , String str);

    void retAuth(String did , String str);

    void retAudioStart(String did , String str);

    void retAudioStop(String did , String str);

    /**
     * Reports the outcome of a remote reboot for the device named by did.
     */
    void remoteReboot(String did , String str);

    //远程图片下载完成回调
    void retRemoteImageDownloadFinish();

    //开始下载回调
    void retStartDownload(String did , String str);

    //停止下载回调
    void retStopDownload(String did , String str);

    /**
     * Takes no arguments, so nothing here says which device or channel finished; an implementer
     * that needs that must keep it itself.
     */
    void retLocalPlaybackFinish();

    void retPlaybackManageChannel(String did , String str);

    void retPlaybackStart(String did , String str);
    //结束回调
    void retPlaybackClose(String did , String str);

    //快播 回调
    void retPlaybackSpeed(String did , String str);

    //拉进度条  回调
    void retPlaybackSeek(String did , String str);

    //暂停播放 回调
    void retPlaybackPause(String did , String str);

    //抓图  回调
    void retSnapshot(String did , byte[] bLocalPhotoUrl);

    //打开实时流 回调
    void retOpenStream(String did , String str);

    //断开实时流 回调
    void retCloseStream(String did , String str);

    //下载 回调
    void retDownload(String did , String str);

    // 设备能力回调
    void retDeviceCap(String did , String str);

    // 设备信息回调
    void retDeviceInfo(String did , String str);

    // 获取设备通道列表
    void getChannelList(String did , String resCfgJson);

    // 返回已检测到的设备列表
    void getDetectedDeviceList(String did , String sJson);

    // 返回设备版本
    void getDeviceVersion(String did , String sJson);

    // 返回按天录像信息
    void retGetRecordinfoByDay(String did , String sJson);

    // 返回按月录像信息
    void retGetRecordInfoByMonth(String did , String sJson);

    // 返回设备画质
    void retGetDeviceQuality(String did , String sJson);

    // 返回设备时间
    void retGetDeviceTime(String did , String sJson);

    // 返回镜像模式
    void getMirrorMode(String did , String sJson);

    // 返回网络参数设置
    void getNetcfg(String did , String sJson);

    // 返回邮件设置
    void getEmailSetting(String did , String sJson);

    // 获取固件升级状态
    void getUpgradeStatus(String did , String sJson);

    // 获取网卡信息
    void getNetcardInfo(String did , String sJson);

    // 获取夏令时
    void getDST(String did , String sJson);

    // 获取灯的状态
    void getLight(String did , String sJson);

    // 获取编码配置
    void getCodecCfg(String did , String sJson);

    // 设置编码配置
    void setCodecCfg(String did , String sJson);
    /**
     * Pairs with getDST above: one delivers the current daylight-saving settings, this one the
     * result of changing them.
     */
    void setDST(String did , String sJson);

    void retGetSDcardInfo(String did , String sJson);

    /**
     * Implementations must override this exact name, spelled as declared, or the class will not
     * satisfy the interface.
     */
    void retGetFirewareDescList(String did , String sJson);

    // 设置设备升级
    void setDeviceUpdate(String did , String sJson);

    // 预置点应答
    void retPTZPreset(String did , String sJson);

    // 巡航应答
    void retPTZCruise(String did , String sJson);

    // 轨迹应答
    void retPTZTrack(String did , String sJson);

    void retPTZNormal(String did , String sJson);

    // 云台能力应答
    void retPTZCap(String did , String sJson);

    /**
     * Read side of the record schedule; retSetRecordSchedule below carries the reply to a change.
     */
    void retGetRecordSchedule(String did , String sJson);

    // 格式化SD卡
    void retFormatSDcard(String did , String sJson);

    // 获取当前红外状态
    void retGetIRcutSetting(String did , String sJson);

    /**
     * Catch-all string callback whose name ties it to no single request.
     */
    void message(String did , String sJson);

    //修改密码
    void retModifyPwd(String did , String str);

    /**
     * getWifiInfo and setWifiInfo come as a read/write pair, like most get/set callbacks in this
     * interface.
     */
    void getWifiInfo(String did , String sJson);

    void setWifiInfo(String did , String sJson);

    void getVencPrompt(String did , String sJson);

    void setVencPrompt(String did , String sJson);

    void setNetcfg(String did , String sJson);


    void getAPList(String did , String sJson);

    void getMotion(String did , String sJson);

    /**
     * Unlike its neighbours, this one also receives method, so one callback can serve more than
     * one kind of HTTP-style request.
     */
    void getSetConfigByHttp(String did , String sJson, String method);

    void setMirrorMode(String did , String sJson);

    void setMotion(String did , String sJson);

    void setChannelList(String did , String sJson);

    void setEmailSetting(String did , String sJson);

    void getOSD(String did , String sJson);
    /**
     * Declared without a blank line next to getOSD; implementations must use this exact spelling.
     */
    void getChanelStatusList(String did , String sJson);

    void setOSD(String did , String sJson);

    void setLight(String did , String sJson);


    /// 对讲
    void startTalk(String did , String sJson);
    /**
     * Grouped with startTalk and stopTalk under the talk section.
     */
    void speak(String did , String sJson);

    void stopTalk(String did , String sJson);

    void startUpgrade(String did , String sJson);

    void stopUpgrade(String did , String sJson);

    /**
     * The status comes as an int iT rather than a string, so it needs no parsing.
     */
    void vRetGetDeviceStatus(String did , int iT);

    void retSetDeviceTime(String did , String sJson);

    void retGetSDcardFormattingProcess(String did , String sJson);

    void retSetDeviceQuality(String did , String sJson);

    void retSetRecordSchedule(String did , String sJson);

    /**
     * Write-side reply matching retGetIRcutSetting.
     */
    void retSetIRcutSetting(String did , String sJson);



}
