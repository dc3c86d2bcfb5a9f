/*
 * Routes device operations to one of two back ends by DID: identifiers starting with "p6s---" go
 * to P2PNewDevProtocol, all others to P2PNewDev, which for most calls gets a small JSON payload
 * tagged with a numeric command code. Replies come back through the static receiveCommand, which
 * checks a 16-byte header and hands the decoded text to receiveCmd, where the same code picks the
 * mSettingListener method to call. initAll must run first: it starts the transport, creates the
 * thread pool used by checkStatus and cmd902, and opens 16 decoder channels that deinitAll
 * releases. Shared mutable state is the two static listeners, tag_902 and the in-flight status
 * map.
 */
package com.welteren.gcd10000.core.global;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.welteren.core.FfmpegIF;
import com.welteren.core.utils.PublicFunction;
import com.welteren.core.utils.PwdPolicyUtils;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.ISettingListener;
import com.welteren.gcd10000.core.P2PInterface.ISettingListenerByProtocol;
import com.welteren.gcd10000.core.device.P2PNewDev;
import com.welteren.gcd10000.core.device.P2PNewDevProtocol;
import com.welteren.gcd10000.core.utils.Utils;
import com.lingdian.common.tools.util.Tools;
import com.p2p.h265_api.HWH265_APIs;
import com.p2p.pppp_api.PPCS_APIs;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备管理类(业务层统一调用该类来控制设备)
 * 
 */
public class DevicesManage {
	/**
	 * Log tag used by Utils.showLog and Log.e in the methods below; receiveCommand declares its
	 * own local copy with the same text.
	 */
	static final String TAG = "SDK";
	/**
	 * Single instance created lazily by getInstance and kept for the life of the process.
	 */
	private static DevicesManage manager = null;
	/**
	 * Passed as bytes to PPCS_Initialize by initAll; of the three init strings it is the one this
	 * class itself reads.
	 */
	final static String m_strInitStringApp = "EBGDEKBKKHJKGGJJEIGKFIEEHCMHHJNAGMEFBGCDBIJALHLLDHALCEPMGHLFJLLHAGMEKIDDODMLBBCFJDMH";
	public final static String m_kyptpStrInitStringApp = "EEGDFHBBKBIFGCJKFAHNENFHGEMMGGMHGHENAEDHBBIFKIKACOBODDOJHLKCJCKCBBNHLLCCPFMH";
	public final static String m_strInitStringServerApp = "EEGDFHBBKBIFGEJJFDHGFDENGFNHHCMEHDFKAJDAAAIIKCKICGBDDIPFHBKDIOKCBFNCKBCFPFNKBJDH";
	/**
	 * Static receiver for every reply dispatched by receiveCmd and for the results of checkStatus
	 * and cmd902; it is shared by all DIDs, so a later setCallBack replaces the listener for
	 * everything at once.
	 */
	public static ISettingListener mSettingListener = null;
	/**
	 * Used in this class only by checkStatus, for DIDs starting with "p6s---".
	 */
	public static ISettingListenerByProtocol mSettingListenerByProtocol = null;
	/**
	 * DIDs whose status check is running; the value is always 0 and only presence matters.
	 * checkStatus adds a DID before queuing its task and the task removes it when done or on
	 * exception, so repeated calls during one check are ignored.
	 */
	private ConcurrentHashMap<String, Integer> m_didMapStatus = new ConcurrentHashMap<String, Integer>(
			16);
	/**
	 * Null until initAll runs; checkStatus and the "p6s---" branch of cmd902 call execute on it,
	 * so both need initAll first.
	 */
	public ThreadPoolExecutor cachedThreadPool;// SDK内部运行的线程池

	/**
	 * Private so that instances come only from getInstance.
	 */
	private DevicesManage() {
		super();
	}
	/** 单例 */
	public static synchronized DevicesManage getInstance() {
		// The method is static synchronized and so locks DevicesManage.class; only one thread at a
		// time reaches the null check, and the instance is created on the first call and returned
		// unchanged afterwards.
		if (manager == null) {
			synchronized (DevicesManage.class) {
				manager = new DevicesManage();
			}
		}
		return manager;
	}
	/** SDK初始化验证 */
	public int initAll() {
		// Starts the P2P layer with m_strInitStringApp; this code is what initAll returns, and the
		// rest of the setup runs whatever its value is.
		int nRet = PPCS_APIs.PPCS_Initialize(m_strInitStringApp.getBytes());
		// Pool sizing: core threads equal the processor count, e.g. 8 on an eight-core device, and
		// stay alive when idle; threads above that count end 1 second after going idle.
		final int NUMBET_OF_CORES = Runtime.getRuntime().availableProcessors();
		final int KEEP_ALIVE_TIME = 1;
		final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
		// Calling initAll again shuts the old pool down first; shutdown lets running tasks finish
		// but rejects new ones, and the field is then replaced by the new pool.
		if (cachedThreadPool != null)
			cachedThreadPool.shutdown();
		// With a SynchronousQueue no task waits in a queue: each execute hands the task to an idle
		// thread or starts a new one, and the Integer.MAX_VALUE maximum lets the pool grow instead
		// of rejecting work.
		cachedThreadPool = new ThreadPoolExecutor(NUMBET_OF_CORES,
				Integer.MAX_VALUE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT,
				new SynchronousQueue<Runnable>());
		// Opens software decoders for the channel names "0" to "15" at 640x360; deinitAll releases
		// the same 16 names, so both loops must keep the same bound.
		for (int i = 0; i < 16; i++) {
			FfmpegIF.DecodeInitWithStringChannel(String.valueOf(i), 640, 360,
					28);
		}
		// -1 marks a slot whose H.265 decoder has not been created; deinitAll deletes a decoder
		// only for slots holding another value.
		Arrays.fill(ConstantsCore.m_nInitH265DecoderMore, -1);// 初始化数组全为-1
		// Both back ends are initialised after the decoders and before the file header is written.
		P2PNewDev.getInstance().init();
		P2PNewDevProtocol.getInstance().init();
		// Fills ConstantsCore.LOCAL_FILE_HEAD so its bytes are set by the time initAll returns.
		initLocalHead();
		return nRet;
	}
	/**
	 * 初始化头文件数据
	 */
	public void initLocalHead() {
		// Writes a fixed 19-byte sequence into indexes 0 to 18 exactly as listed; the array must
		// hold at least 19 bytes, and any bytes after index 18 keep their previous values.
		ConstantsCore.LOCAL_FILE_HEAD[0] = (byte) 0x00;
		ConstantsCore.LOCAL_FILE_HEAD[1] = (byte) 0x00;
		ConstantsCore.LOCAL_FILE_HEAD[2] = (byte) 0x01;
		ConstantsCore.LOCAL_FILE_HEAD[3] = (byte) 0xb6;
		ConstantsCore.LOCAL_FILE_HEAD[4] = (byte) 0x48;
		ConstantsCore.LOCAL_FILE_HEAD[5] = (byte) 0x32;
		ConstantsCore.LOCAL_FILE_HEAD[6] = (byte) 0x36;
		ConstantsCore.LOCAL_FILE_HEAD[7] = (byte) 0x34;
		ConstantsCore.LOCAL_FILE_HEAD[8] = (byte) 0x13;
		ConstantsCore.LOCAL_FILE_HEAD[9] = (byte) 0x00;
		ConstantsCore.LOCAL_FILE_HEAD[10] = (byte) 0x00;
		ConstantsCore.LOCAL_FILE_HEAD[11] = (byte) 0x00;
		ConstantsCore.LOCAL_FILE_HEAD[12] = (byte) 0x01;
		ConstantsCore.LOCAL_FILE_HEAD[13] = (byte) 0x01;
		ConstantsCore.LOCAL_FILE_HEAD[14] = (byte) 0x00;
		ConstantsCore.LOCAL_FILE_HEAD[15] = (byte) 0x80;
		ConstantsCore.LOCAL_FILE_HEAD[16] = (byte) 0x07;
		ConstantsCore.LOCAL_FILE_HEAD[17] = (byte) 0x38;
		ConstantsCore.LOCAL_FILE_HEAD[18] = (byte) 0x04;
	}
	/**
	 * deinitialize SDK
	 * 
	 * @return
	 */
	public int deinitAll() {
		// Shuts the transport down first and returns its code; the decoder cleanup below runs
		// whatever that code is.
		int nRet = PPCS_APIs.PPCS_DeInitialize();
		// Walks the same 16 channels initAll opened: each software decoder is released by name,
		// and an H.265 decoder is deleted only where its slot in m_nInitH265DecoderMore is not -1.
		for (int i = 0; i < 16; i++) {
			FfmpegIF.DecodeReleaseWithStringChannel(String.valueOf(i));
			if (ConstantsCore.m_nInitH265DecoderMore[i] != -1)
				HWH265_APIs.delete(i);
		}
		// Only P2PNewDev is deinitialised here; cachedThreadPool keeps its threads until a later
		// initAll shuts it down.
		P2PNewDev.getInstance().deinit();
		return nRet;
	}

	/**
	 * 断开所有的连接 Description：使用PPCS_Connect_Break()函数
	 * 
	 * @return
	 */
	public int breakConnect() {
		// Takes no DID, so it acts on the transport as a whole; the native return code is passed
		// through unchanged.
		int ret = PPCS_APIs.PPCS_Connect_Break();
		return ret;
	}

	/**
	 * set the callback
	 * 
	 * @param settingListener
	 */
	public void setCallBack(ISettingListener settingListener) {
		// Replaces the static listener read by receiveCmd, checkStatus and cmd902; setting null
		// makes receiveCmd drop every reply.
		mSettingListener = settingListener;
	}

	public void setCallBackByProtocol(
			ISettingListenerByProtocol settingListenerByProtocol) {
		// checkStatus reports "p6s---" DIDs to this listener; while it is null those status
		// results are discarded.
		mSettingListenerByProtocol = settingListenerByProtocol;
	}

	/**
	 * register the AVListener
	 * 
	 * @param in_strDID
	 * @param channel
	 * @param iAVListener
	 */
	public void regAVListener(String in_strDID, int channel,
			IAVListener iAVListener) {
		// An empty or null DID is ignored; otherwise the "p6s---" prefix picks which back end
		// stores the listener for that channel.
		if (TextUtils.isEmpty(in_strDID))
			return;
		if (in_strDID.startsWith("p6s---"))
			P2PNewDevProtocol.getInstance().regAVListener(in_strDID, channel,
					iAVListener);
		else
			P2PNewDev.getInstance().regAVListener(in_strDID, channel,
					iAVListener);
	}

	/**
	 * unregister the AVListener
	 * 
	 * @param in_strDID
	 * @param channel
	 * @param iAVListener
	 */
	public void unregAVListener(String in_strDID, int channel,
			IAVListener iAVListener) {
		// Mirrors regAVListener with the same empty check and prefix test, so a listener is
		// removed from the back end it was registered with.
		if (TextUtils.isEmpty(in_strDID))
			return;
		if (in_strDID.startsWith("p6s---"))
			P2PNewDevProtocol.getInstance().unregAVListener(in_strDID, channel,
					iAVListener);
		else
			P2PNewDev.getInstance().unregAVListener(in_strDID, channel,
					iAVListener);
	}

	/**
	 * disconnect a device
	 * 
	 * 
	 */
	public void disconnectDevice(String... params) {
		// A null or empty array does nothing. Only params[0] is tested for the prefix and passed
		// for "p6s---" DIDs; for other DIDs the whole array goes to P2PNewDev.
		if (params != null && params.length > 0)
			if (params[0].startsWith("p6s---"))
				P2PNewDevProtocol.getInstance().disconnectDev(params[0]);
			else
				P2PNewDev.getInstance().disconnectDev(params);
	}

	/**
	 * try to connect a device
	 * 
	 * @param in_strDID
	 * @return
	 */
	public int connectDevice(String in_strDID) {
		// No prefix routing here: every non-empty DID goes to P2PNewDev.connectDev and its result
		// is returned, while an empty or null DID returns -1 without a call. checkStatus treats a
		// negative result as a failed connection.
		int ret = -1;
		if (!TextUtils.isEmpty(in_strDID))
			ret = P2PNewDev.getInstance().connectDev(in_strDID);
		return ret;
	}

	/**
	 * try to reconnect a device
	 * 
	 * @param in_strDID
	 * @return
	 */
	public int reconnectDev(String in_strDID) {
		// Returns 0 as soon as the request is handed to P2PNewDev, not the outcome of the
		// reconnect; -1 only for an empty or null DID.
		int ret = -1;
		if (!TextUtils.isEmpty(in_strDID)) {
			ret = 0;
			P2PNewDev.getInstance().reconnectDev(in_strDID);
		}
		return ret;
	}

	/**
	 * send a command to device to do something
	 * 
	 * 
	 * @param DID
	 * @param command
	 * @param jsonData
	 */
	public void sendCommand(String DID, int command, String jsonData) {
		// Sends the caller's JSON text unchanged under the given code to P2PNewDev; any exception,
		// including one from a null jsonData, is logged and swallowed, and the caller gets no
		// result either way.
		try {
			P2PNewDev.getInstance().sendCommand(DID, command,
					jsonData.getBytes(), jsonData.length());
		} catch (Exception e) {
			Utils.showLog(Log.ERROR, TAG, e.toString(), e);
		}
	}

	/**
	 * 鉴权
	 */
	@SuppressLint("DefaultLocale")
	public Boolean verification(String in_strDID, String in_strName,
			String in_strPassword) {
		// For "p6s---" DIDs the credentials go to P2PNewDevProtocol and true is returned without
		// any check. Otherwise the text DID-in-upper-case:name:password is hashed with
		// PwdPolicyUtils.md5 and sent as {username, auth} under code 11; a reply with code 11
		// later reaches retAuth.
		Boolean b = false;
		if (in_strDID.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().verification(in_strDID, in_strName,
					in_strPassword);
			b = true;
		} else {
			StringBuffer tmp_auth = new StringBuffer();
			// Example: DID "abc123", name "admin" and password "pw" give the input
			// "ABC123:admin:pw" before hashing.
			tmp_auth.append(in_strDID.toUpperCase()).append(":");
			tmp_auth.append(in_strName).append(":");
			tmp_auth.append(in_strPassword);
			String tmp_strAuth = PwdPolicyUtils.md5(tmp_auth.toString());

			// If the hash comes back empty nothing is sent and false is returned, which is the
			// only way this method returns false.
			if (!Tools.isEmpty(tmp_strAuth)) {
				JSONObject json = new JSONObject();
				try {
					json.accumulate("username", in_strName);
					json.accumulate("auth", tmp_strAuth);
				} catch (Exception e) {
					Utils.showLog(Log.ERROR, TAG, e.toString(), e);
				}
				P2PNewDev.getInstance().sendCommand(in_strDID,
						11, json.toString().getBytes(),
						json.toString().getBytes().length);
				b = true;
			}
		}
		return b;
	}

	/**
	 * 修改密码
	 * 
	 * @param in_strDID
	 * @param username
	 * @param oldPwd
	 * @param newPwd
	 */
	public int modifyPwd(String in_strDID, String username, String oldPwd,
			String newPwd) {
		// No prefix routing: every DID goes to P2PNewDev under code 12 and its result is returned.
		// Unlike verification, auth here is Base64 of DID:username:oldPwd, with the DID as given,
		// not upper-cased and not hashed.
		StringBuffer tmp_auth = new StringBuffer();
		tmp_auth.append(in_strDID).append(":");
		tmp_auth.append(username).append(":");
		tmp_auth.append(oldPwd);

		// Base64.DEFAULT inserts line terminators, so both encoded values end with a newline that
		// is carried into the JSON strings.
		String tmp_strAuth = Base64
				.encodeToString(tmp_auth.toString().getBytes(), Base64.DEFAULT);
		String newPassword = Base64.encodeToString(newPwd.getBytes(),
				Base64.DEFAULT);
		JSONObject json = new JSONObject();
		try {
			json.accumulate("username", username);
			json.accumulate("auth", tmp_strAuth);
			// The same encoded new password fills both new_password and confirm_password, so the
			// two always match.
			json.accumulate("new_password", newPassword);
			json.accumulate("confirm_password", newPassword);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR, TAG, e.toString(), e);
		}
		return P2PNewDev.getInstance().sendCommand(in_strDID,
				12, json.toString().getBytes(),
				json.toString().getBytes().length);
	}

	/**
	 * 获取设备基本信息
	 * 
	 * @param in_strDID
	 * @return
	 */
	public Boolean getDeviceInfo(String in_strDID) {
		// Both branches return true; the value only says the request was passed on. Non-prefixed
		// DIDs get an empty {} under code 200, and replies with that code reach retDeviceInfo.
		Boolean b = false;
		if (in_strDID.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().getDeviceInfo(in_strDID);
			b = true;
		} else {
			JSONObject json = new JSONObject();

			P2PNewDev.getInstance().sendCommand(in_strDID,
					200,
					json.toString().getBytes(), json.toString().length());
			b = true;
		}
		return b;
	}

	/**
	 * 获取设备能力
	 * 
	 * @param in_strDID
	 * @return
	 */
	public Boolean getDeviceCap(String in_strDID) {
		// Same shape as getDeviceInfo with code 201; replies with that code reach retDeviceCap.
		Boolean b = false;
		if (in_strDID.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().getDeviceCap(in_strDID);
			b = true;
		} else {
			JSONObject json = new JSONObject();

			P2PNewDev.getInstance().sendCommand(in_strDID,
					201, json.toString().getBytes(),
					json.toString().length());
			b = true;
		}
		return b;
	}

	/**
	 * 请求打开对应设备视频流
	 * 
	 * 
	 * @param in_iChannel
	 * @param in_iQuality
	 */
	public synchronized void openVideoStream(String in_strDID,
			String in_iChannel, String in_iQuality, String force) {
		// Synchronized on the manager like closeVideoStream, so open and close requests from
		// different threads go out one at a time. For "p6s---" DIDs force is not passed on.
		if (in_strDID.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().openVideoStream(in_strDID,
					in_iChannel, in_iQuality);
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.accumulate("channel", String.valueOf(in_iChannel));
			json.accumulate("quality", String.valueOf(in_iQuality));
			// force is optional: null leaves the key out of the request.
			if (force != null) {
				json.accumulate("force", force);
			}
		} catch (Exception e) {
			Utils.showLog(Log.ERROR, TAG, e.toString(), e);
		}
		// Channel and quality reach sendCommand a second time as extra arguments besides the JSON
		// payload.
		P2PNewDev.getInstance().sendCommand(in_strDID,
				100, json.toString().getBytes(),
				json.toString().length(), in_iChannel,
				in_iQuality);
	}

	/**
	 * 请求关闭对应设备的视频流
	 */
	public synchronized void closeVideoStream(String in_strDID,
			String in_iChannel) {
		// Non-prefixed DIDs get code 101 with only the channel, which is also passed to
		// sendCommand as an extra argument.
		if (in_strDID.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().closeVideoStream(in_strDID,
					in_iChannel);
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.accumulate("channel", in_iChannel);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR, TAG, e.toString(), e);
		}
		P2PNewDev.getInstance().sendCommand(in_strDID,
				101, json.toString().getBytes(),
				json.toString().length(), in_iChannel);
	}

	/**
	 * 开始接收音频
	 * 
	 */
	public void openAudioStream(String in_strDID, String in_iChannel) {
		// Non-prefixed DIDs get code 102 with {channel}; replies with that code reach
		// retAudioStart.
		if (in_strDID.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().openAudioStream(in_strDID,
					in_iChannel);
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.accumulate("channel", in_iChannel);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR, TAG, e.toString(), e);
		}
		P2PNewDev.getInstance().sendCommand(in_strDID,
				102, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 停止接收音频
	 * 
	 */
	public void closeAudioStream(String in_strDID, String in_iChannel) {
		if (in_strDID.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().closeAudioStream(in_strDID,
					in_iChannel);
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.accumulate("channel", in_iChannel);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR, TAG, e.toString(), e);
		}
		// The local audio queue is cleared before code 103 is sent to the device.
		clearAudioData(in_strDID);
		P2PNewDev.getInstance().sendCommand(in_strDID,
				103, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 清理播放声音队列
	 */
	public void clearAudioData(String in_strDID) {
		// The DID is not used: P2PNewDev.clearAudioData takes no argument, so the call is not tied
		// to one device.
		P2PNewDev.getInstance().clearAudioData();
	}

	/**
	 * 处理接收到 对应设备的回调命令数据
	 * 
	 * @param in_strDID
	 * @param in_pData
	 *            通过jni native层的命令数据
	 */
	public static void receiveCommand(String in_strDID, byte[] in_pData) {
		// Header layout read here: system code in bytes 0 to 3, command code in bytes 4 and 5,
		// payload length in bytes 12 to 15, payload from byte 16. Packets shorter than 16 bytes
		// are dropped.
		final String TAG = "SDK";
		if (in_pData == null || in_pData.length < 16) {
			return;
		}
		int iSysCode = PublicFunction.getLong(in_pData, 0, 3);
		int iCmdCode = PublicFunction.getLong(in_pData, 4, 5);
		int iCmdLength = PublicFunction.getLong(in_pData, 12, 15);
		String tmp_strResult = "";
		// Rejects a length larger than what follows the header. Example: a 40-byte packet holds 24
		// payload bytes, so a length of 24 passes and 25 is logged and dropped.
		if (iCmdLength > in_pData.length - 16) {
			Utils.showLog(Log.ERROR, TAG, "invalid command length: " + iCmdLength);
			return;
		}
		// A zero or negative length dispatches nothing, so a reply with an empty body never
		// reaches the listener.
		if (iCmdLength > 0) {
			try {
				// The payload is decoded as UTF-8 for every code; for the snapshot code 500,
				// receiveCmd ignores this text and copies the raw bytes from in_pData instead.
				tmp_strResult = new String(in_pData, 16, iCmdLength, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				Utils.showLog(Log.ERROR, TAG, e.toString());
				return;
			}
			// The whole packet is passed along too, so receiveCmd can re-read the bytes after the
			// header.
			receiveCmd(in_strDID, iSysCode, iCmdCode, iCmdLength,
					tmp_strResult, in_pData);
		}
	}

	/**
	 * Holds the tag of the latest cmd902 call for non-"p6s---" DIDs; receiveCmd hands it back with
	 * every code 902 reply, and a single value is kept at a time.
	 */
	private static String tag_902 = ""; // 接异步902请求时设置的tag
	public static void receiveCmd(String in_strDID, int iSysCode,
			int iCmdCode, int iCmdLength, String tmp_strResult, byte[]... byteDatas) {
		// Replies are dropped unless a listener is set and the system code equals -16776797; every
		// case below can therefore call mSettingListener without a null check.
		if (!(mSettingListener != null && -16776797 == iSysCode)) {
			return;
		}

		// The command code picks one listener method, each given the DID and decoded text; codes
		// without a case fall to default and are dropped silently.
		switch (iCmdCode) {
		case 0:
			mSettingListener.retTooManyClient(in_strDID, tmp_strResult);
			break;

		case 11:
			mSettingListener.retAuth(in_strDID, tmp_strResult);
			break;

		case 12:
			mSettingListener.retModifyPwd(in_strDID, tmp_strResult);
			break;

		case 13:
			mSettingListener.retGetFirewareDescList(in_strDID, tmp_strResult);
			break;

		case 14:
			mSettingListener.startUpgrade(in_strDID, tmp_strResult);
			break;

		case 15:
			mSettingListener.stopUpgrade(in_strDID, tmp_strResult);
			break;

		case 16:
			mSettingListener.getUpgradeStatus(in_strDID, tmp_strResult);
			break;

		case 17:
			mSettingListener.resumeFactory(in_strDID, tmp_strResult);
			break;

		case 100:
			mSettingListener.retOpenStream(in_strDID, tmp_strResult);
			break;

		case 101:
			mSettingListener.retCloseStream(in_strDID, tmp_strResult);
			break;

		case 102:
			mSettingListener.retAudioStart(in_strDID, tmp_strResult);
			break;

		case 103:
			mSettingListener.retAudioStop(in_strDID, tmp_strResult);
			break;

		case 104:
			mSettingListener.startTalk(in_strDID, tmp_strResult);
			break;

		case 105:
			mSettingListener.speak(in_strDID, tmp_strResult);
			break;

		case 106:
			mSettingListener.stopTalk(in_strDID, tmp_strResult);
			break;

		case 107:
			mSettingListener.retStartDownload(in_strDID, tmp_strResult);
			break;

		case 108:
			mSettingListener.retDownload(in_strDID, tmp_strResult);
			break;

		case 109:
			mSettingListener.retStopDownload(in_strDID, tmp_strResult);
			break;

		case 200:
			mSettingListener.retDeviceInfo(in_strDID, tmp_strResult);
			break;

		case 201:
			mSettingListener.retDeviceCap(in_strDID, tmp_strResult);
			break;

		case 202:
			mSettingListener.retGetDeviceTime(in_strDID, tmp_strResult);
			break;

		case 203:
			mSettingListener.retSetDeviceTime(in_strDID, tmp_strResult);
			break;

		case 204:
			mSettingListener.retGetDeviceQuality(in_strDID, tmp_strResult);
			break;

		case 205:
			mSettingListener.retSetDeviceQuality(in_strDID, tmp_strResult);
			break;

		case 206:
			mSettingListener.retGetRecordSchedule(in_strDID, tmp_strResult);
			break;

		case 207:
			mSettingListener.retSetRecordSchedule(in_strDID, tmp_strResult);
			break;

		case 208:
			mSettingListener.retGetIRcutSetting(in_strDID, tmp_strResult);
			break;

		case 209:
			mSettingListener.retSetIRcutSetting(in_strDID, tmp_strResult);
			break;

		case 210:
			mSettingListener.getMirrorMode(in_strDID, tmp_strResult);
			break;

		case 211:
			mSettingListener.setMirrorMode(in_strDID, tmp_strResult);
			break;

		case 212:
			mSettingListener.getEmailSetting(in_strDID, tmp_strResult);
			break;

		case 213:
			mSettingListener.setEmailSetting(in_strDID, tmp_strResult);
			break;

		case 214:
			mSettingListener.getMotion(in_strDID, tmp_strResult);
			break;

		case 215:
			mSettingListener.setMotion(in_strDID, tmp_strResult);
			break;

		case 216:
			mSettingListener.getDST(in_strDID, tmp_strResult);
			break;

		case 217:
			mSettingListener.setDST(in_strDID, tmp_strResult);
			break;

		case 218:
			mSettingListener.getCodecCfg(in_strDID, tmp_strResult);
			break;

		case 219:
			mSettingListener.setCodecCfg(in_strDID, tmp_strResult);
			break;

		case 220:
			mSettingListener.getOSD(in_strDID, tmp_strResult);
			break;

		case 221:
			mSettingListener.setOSD(in_strDID, tmp_strResult);
			break;

		case 300:
			mSettingListener.retPTZCap(in_strDID, tmp_strResult);
			break;

		case 301:
			mSettingListener.retPTZNormal(in_strDID, tmp_strResult);
			break;

		case 302:
			mSettingListener.retPTZPreset(in_strDID, tmp_strResult);
			break;

		case 303:
			mSettingListener.retPTZTrack(in_strDID, tmp_strResult);
			break;

		case 304:
			mSettingListener.retPTZCruise(in_strDID, tmp_strResult);
			break;

		case 400:
			mSettingListener.retGetRecordInfoByMonth(in_strDID, tmp_strResult);
			break;

		case 401:
			mSettingListener.retGetRecordinfoByDay(in_strDID, tmp_strResult);
			break;

		case 402:
			mSettingListener.retPlaybackStart(in_strDID, tmp_strResult);
			break;

		case 403:
			mSettingListener.retPlaybackSpeed(in_strDID, tmp_strResult);
			break;

		case 404:
			mSettingListener.retPlaybackManageChannel(in_strDID, tmp_strResult);
			break;

		case 405:
			// The seek flag in P2PNewDev is cleared before the listener runs, so code in
			// retPlaybackSeek that reads m_isPlaybackSeek already sees false.
			P2PNewDev.getInstance().m_isPlaybackSeek = false;
			mSettingListener.retPlaybackSeek(in_strDID, tmp_strResult);
			break;

		case 406:
			mSettingListener.retPlaybackClose(in_strDID, tmp_strResult);
			break;

		case 407:
			mSettingListener.retPlaybackPause(in_strDID, tmp_strResult);
			break;

		case 500:
			// Snapshot data is copied from the original packet, not taken from the decoded text.
			// These checks reject a missing packet and a length that does not fit after the
			// 16-byte header.
			if (byteDatas == null || byteDatas.length == 0
					|| byteDatas[0] == null || iCmdLength < 0
					|| iCmdLength > byteDatas[0].length - 16) {
				break;
			}
			// Example: iCmdLength 1000 in a 1016-byte packet copies bytes 16 to 1015 into a new
			// 1000-byte array.
			byte[] dst = new byte[iCmdLength];
			System.arraycopy(byteDatas[0], 16, dst, 0, iCmdLength);
			mSettingListener.retSnapshot(in_strDID, dst);
			break;

		case 501:
			mSettingListener.remoteReboot(in_strDID, tmp_strResult);
			break;

		case 502:
			mSettingListener.getNetcardInfo(in_strDID, tmp_strResult);
			break;

		case 600:
			mSettingListener.retGetSDcardInfo(in_strDID, tmp_strResult);
			break;

		case 601:
			mSettingListener.retFormatSDcard(in_strDID, tmp_strResult);
			break;

		case 602:
			mSettingListener.retGetSDcardFormattingProcess(in_strDID,
					tmp_strResult);
			break;

		case 700:
			mSettingListener.getWifiInfo(in_strDID, tmp_strResult);
			break;

		case 701:
			mSettingListener.setWifiInfo(in_strDID, tmp_strResult);
			break;

		case 702:
			mSettingListener.enterAPMode(in_strDID, tmp_strResult);
			break;

		case 703:
			mSettingListener.getNetcfg(in_strDID, tmp_strResult);
			break;

		case 704:
			mSettingListener.setNetcfg(in_strDID, tmp_strResult);
			break;

		case 705:
			mSettingListener.getAPList(in_strDID, tmp_strResult);
			break;

		case 800:
			mSettingListener.message(in_strDID, tmp_strResult);
			break;

		case 900:
			mSettingListener.getVencPrompt(in_strDID, tmp_strResult);
			break;

		case 901:
			mSettingListener.setVencPrompt(in_strDID, tmp_strResult);
			break;

		case 903:
			mSettingListener.setDeviceUpdate(in_strDID, tmp_strResult);
			break;

		case 905:
			mSettingListener.getLight(in_strDID, tmp_strResult);
			break;

		case 906:
			mSettingListener.setLight(in_strDID, tmp_strResult);
			break;

		case 902:
			// Passes back tag_902 as last set by cmd902, so the listener can match the reply to
			// the request that carried that tag.
			mSettingListener.getSetConfigByHttp(in_strDID, tmp_strResult, tag_902);
			break;
			
		/** 通道列表 */
			case 1100:
				// Codes 1100, 1101, 1102 and 1104 answer getChanelList, setChanelList,
				// getDetectedDeviceList and getChanelStatusList.
				mSettingListener.getChannelList(in_strDID, tmp_strResult);
				break;
			case 1101:
				mSettingListener.setChannelList(in_strDID, tmp_strResult);
				break;
			case 1102:
				mSettingListener.getDetectedDeviceList(in_strDID, tmp_strResult);
				break;
			case 1104:
				mSettingListener.getChanelStatusList(in_strDID, tmp_strResult);
				break;

		default:
			break;
		}

	}

	/**
	 * 获取系统时间
	 * 
	 * @param did
	 * @return
	 */
	public int getDeviceSysTime(String did) {
		// Empty {} under code 202; replies with that code reach retGetDeviceTime.
		JSONObject json = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(did,
				202, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 设置系统时间
	 * 
	 * @param did
	 * @return
	 */
	public int setDeviceSysTime(String did, Calendar calendar) {
		// With a null calendar no field is added and an empty {} is sent under code 203.
		JSONObject json = new JSONObject();
		if (calendar != null)
			try {

				int year = calendar.get(Calendar.YEAR);
				// Calendar.MONTH counts from 0, so 1 is added: March is 2 in the calendar and is
				// sent as "3".
				int month = calendar.get(Calendar.MONTH) + 1;
				int day_of_month = calendar.get(Calendar.DAY_OF_MONTH);
				int hour_of_day = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);
				int second = calendar.get(Calendar.SECOND);
				TimeZone timeZone = calendar.getTimeZone();
				// getRawOffset is in milliseconds and leaves out daylight saving; dividing by 1000
				// sends seconds, e.g. UTC+8 gives 28800000 / 1000 = 28800 and UTC-5 gives -18000.
				int raw = timeZone.getRawOffset() / 1000;

				// Every field is sent as a string, not a JSON number.
				json.accumulate("year", String.valueOf(year));
				json.accumulate("month", String.valueOf(month));
				json.accumulate("day", String.valueOf(day_of_month));
				json.accumulate("hour", String.valueOf(hour_of_day));
				json.accumulate("minute", String.valueOf(minute));
				json.accumulate("second", String.valueOf(second));
				json.accumulate("tz_offset", String.valueOf(raw));
			} catch (Exception e) {
				Utils.showLog(Log.ERROR, TAG, e.toString(), e);
			}
		return P2PNewDev.getInstance().sendCommand(did,
				203, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 获取设备图像与录像质量
	 * 
	 * @param did
	 * @param ichannel
	 */
	public synchronized void getDeviceImageQuality(String did, String ichannel) {
		// Synchronized like the stream methods; non-prefixed DIDs get code 204 with {channel}.
		if (did.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().getDeviceImageQuality(did, ichannel);
		} else {
			JSONObject json = new JSONObject();
			try {
				json.accumulate("channel", ichannel);
			} catch (Exception e) {
				Utils.showLog(Log.ERROR, TAG, e.toString(), e);
			}
			P2PNewDev.getInstance().sendCommand(did,
					204,
					json.toString().getBytes(), json.toString().length());
		}
	}

	/**
	 * 设置设备图像与录像质量
	 * 
	 * @param did
	 * @return
	 */
	public int setDeviceImageQuality(String did, int channel, String jsonData) {
		// For "p6s---" DIDs jsonData must be an integer string: Integer.parseInt sits outside any
		// try, so text such as "high" throws NumberFormatException to the caller.
		int ret = -1;
		if (did.startsWith("p6s---")) {
			ret = P2PNewDevProtocol.getInstance().setDeviceImageQuality(did,String.valueOf(channel), (Integer.parseInt(jsonData)));
		} else {
			String quality = jsonData;
			// A one-character value is taken as a bare quality level and wrapped, e.g. "2" with
			// channel 1 becomes {"audio":{},"video":{"codec":"h264","quality":"2"},"channel":"1"};
			// longer text such as "10" or a full JSON object is sent as given.
			if (jsonData.length() == 1) {
				JSONObject json = new JSONObject();
				try {
					JSONObject video = new JSONObject();
					video.accumulate("codec", "h264");
					video.accumulate("quality", jsonData);
					JSONObject audio = new JSONObject();
					json.accumulate("audio", audio);
					json.accumulate("video", video);
					json.accumulate("channel", String.valueOf(channel));

					jsonData = json.toString();
				} catch (Exception e) {
					Utils.showLog(Log.ERROR, TAG, e.toString(), e);
				}
			}
			// The original jsonData, saved in quality before any wrapping, goes to sendCommand as
			// an extra argument along with the channel.
			ret = P2PNewDev.getInstance().sendCommand(did,
					205,
					jsonData.getBytes(), jsonData.length(),
					String.valueOf(channel), quality);
		}
		return ret;
	}

	/**
	 * 设置设备图像录像高清低清
	 * 
	 * @param did
	 * @return
	 */
	public int setHDQuality(String did, int channel, String jsonData) {
		// Same wrapping rule as setDeviceImageQuality, but with no prefix routing, a filled audio
		// object and an extra "true" argument to sendCommand.
		String quality = jsonData;
		if (jsonData.length() == 1) {
			JSONObject json = new JSONObject();
			try {
				JSONObject video = new JSONObject();
				video.accumulate("codec", "h264");
				video.accumulate("quality", jsonData);
				JSONObject audio = new JSONObject();
				// The audio fields are fixed values, and the channel appears inside the audio
				// object as well as at the top level.
				audio.accumulate("codec", "h264");
				audio.accumulate("freq", "8000");
				audio.accumulate("sample", "16");
				audio.accumulate("channel", String.valueOf(channel));

				json.accumulate("audio", audio);
				json.accumulate("video", video);
				json.accumulate("channel", String.valueOf(channel));

				jsonData = json.toString();
			} catch (Exception e) {
				Utils.showLog(Log.ERROR, TAG, e.toString(), e);
			}
		}

		return P2PNewDev.getInstance().sendCommand(did,
				205,
				jsonData.getBytes(), jsonData.length(),
				String.valueOf(channel), quality, "true");
	}

	/**
	 * 获取设备所支持的云台功能
	 * 
	 * @param did
	 * @param channel
	 * @return
	 */
	public int ptzCap(String did, String channel) {
		// Code 300 with {channel}; replies with that code reach retPTZCap.
		JSONObject json = new JSONObject();
		try {
			json.accumulate("channel", channel);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR, TAG, e.toString(), e);
		}
		return P2PNewDev.getInstance().sendCommand(did, 300, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 云台控制
	 * 
	 * 
	 * @param did
	 * @param channel
	 * @param cmd
	 * @param speed
	 * @param lasttime
	 * @param action
	 * @return
	 */
	public int ptzNormal(String did, String channel, String cmd,
			String speed, String lasttime, String action) {
		// For "p6s---" DIDs action is not passed on; otherwise it is added only when non-null and
		// the request goes out as code 301.
		int ret = -1;
		if (did.startsWith("p6s---"))
			ret = P2PNewDevProtocol.getInstance().ptzNormal(did, channel, cmd, speed, lasttime);
		else {
			JSONObject json = new JSONObject();
			try {
				json.accumulate("channel", channel);
				json.accumulate("cmd", cmd);
				json.accumulate("speed", speed);
				json.accumulate("lasttime", lasttime);
				if (null != action) {
					json.accumulate("action", action);
				}
			} catch (Exception e) {
				Utils.showLog(Log.ERROR, TAG, e.toString(), e);
			}
			ret = P2PNewDev.getInstance().sendCommand(did,
					301,
					json.toString().getBytes(), json.toString().length());
		}
		return ret;
	}

	/**
	 * 云台控制
	 * 
	 * 
	 * @param did
	 * @param channel
	 * @param cmd
	 * @param speed
	 * @param lasttime
	 * @param action
	 * @return
	 */
	public int ptzControl(String did, String channel, String cmd,
			String speed, String lasttime, String action) {
		// Same code 301 as ptzNormal, but always sent to P2PNewDev and with action added
		// unconditionally.
		JSONObject json = new JSONObject();
		try {
			json.accumulate("channel", channel);
			json.accumulate("cmd", cmd);
			json.accumulate("speed", speed);
			json.accumulate("lasttime", lasttime);
			json.accumulate("action", action);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR, TAG, e.toString(), e);
		}
		return P2PNewDev.getInstance().sendCommand(did,
				301, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 让Preset指定的集合点生效
	 * 
	 * 
	 * @param did
	 * @param channel
	 * @param cmd
	 * @param id
	 * @return
	 */
	public int ptzPreset(String did, String channel, String cmd,
			String id) {
		// Code 302 with channel, cmd and the preset id, all as strings.
		JSONObject json = new JSONObject();
		try {
			json.accumulate("channel", channel);
			json.accumulate("cmd", cmd);
			json.accumulate("id", id);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR, TAG, e.toString(), e);
		}
		return P2PNewDev.getInstance().sendCommand(did,
				302, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 让Track指定的轨迹生效
	 * 
	 * 
	 * @param did
	 * @param channel
	 * @param cmd
	 * @param id
	 * @return
	 */
	public int ptzTrack(String did, String channel, String cmd,
			String id) {
		// Code 303 with the same payload fields as ptzPreset.
		JSONObject json = new JSONObject();
		try {
			json.accumulate("channel", channel);
			json.accumulate("cmd", cmd);
			json.accumulate("id", id);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR, TAG, e.toString(), e);
		}
		return P2PNewDev.getInstance().sendCommand(did,
				303, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 让Cruise指定的轨迹生效或取消生效
	 * 
	 * 
	 * @param did
	 * @param channel
	 * @param cmd
	 * @param cruiseId
	 * @param presetId
	 * @param speed
	 * @param lasttime
	 * @return
	 */
	public int ptzCruise(String did, String channel, String cmd,
			String cruiseId, String presetId, String speed, String lasttime) {
		JSONObject json = new JSONObject();
		try {
			json.accumulate("channel", channel);
			// channel, cmd and cruise_id are always included; the other fields follow the rule in
			// the comment below.
			json.accumulate("cmd", cmd);
			json.accumulate("cruise_id", cruiseId);
			// 以下参数仅在非空时才加入
			if (presetId != null && !"".equals(presetId))
				json.accumulate("preset_id", presetId);
			if (speed != null && !"".equals(speed))
				json.accumulate("speed", speed);
			if (lasttime != null && !"".equals(lasttime))
				json.accumulate("lasttime", lasttime);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR, TAG, e.toString(), e);
		}
		return P2PNewDev.getInstance().sendCommand(did,
				304, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 按月获取有录像的日期
	 * 
	 * @param did
	 * @param channel
	 * @param recordType
	 * @param year
	 * @param month
	 * @return
	 */
	public int getRecordinfoByMonth(String did, String channel,
			String recordType, String year, String month) {
		// Non-prefixed DIDs get code 400; replies with that code reach retGetRecordInfoByMonth.
		int ret = -1;
		if (did.startsWith("p6s---"))
			ret = P2PNewDevProtocol.getInstance().getRecordinfoByMonth(did, channel, recordType, year, month);
		else {
			JSONObject json = new JSONObject();
			try {
				json.accumulate("channel", channel);
				json.accumulate("record_type", recordType);
				json.accumulate("year", year);
				json.accumulate("month", month);
			} catch (Exception e) {
				Utils.showLog(Log.ERROR, TAG, e.toString(), e);
			}
			ret = P2PNewDev.getInstance().sendCommand(did,
					400,
					json.toString().getBytes(), json.toString().length());
		}
		return ret;
	}

	/**
	 * 按天获取录像文件索引
	 * 
	 * @param did
	 * @param channel
	 * @param recordType
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public int getRecordInfoByDay(String did, String channel,
			String recordType, String year, String month, String day) {
		// Like getRecordinfoByMonth with an added day field and code 401.
		int ret = -1;
		if (did.startsWith("p6s---")) {
			ret = P2PNewDevProtocol.getInstance().getRecordInfoByDay(did, channel,
					recordType, year, month, day);
		} else {
			JSONObject json = new JSONObject();
			try {
				json.accumulate("channel", channel);
				json.accumulate("record_type", recordType);
				json.accumulate("year", year);
				json.accumulate("month", month);
				json.accumulate("day", day);
			} catch (Exception e) {
				Utils.showLog(Log.ERROR, TAG, e.toString(), e);
			}
			ret = P2PNewDev.getInstance().sendCommand(did,
					401,
					json.toString().getBytes(), json.toString().length());
		}
		return ret;
	}

	/**
	 * 开始播放服务器设备某天的录像
	 * 
	 * @param did
	 * @param channel
	 * @param recordType
	 * @param startTime
	 * @param endTime
	 * @param ichannel
	 * @return
	 */
	public int playbackStart(String did, String channel,
			String recordType, String startTime, String endTime, int ichannel) {
		// Non-prefixed DIDs get code 402, with ichannel as text and "0" passed to sendCommand as
		// extra arguments.
		int ret = -1;
		if (did.startsWith("p6s---"))
			ret = P2PNewDevProtocol.getInstance().playbackStart(did, channel, recordType, startTime, endTime, ichannel);
		else {
			JSONObject json = new JSONObject();
			try {
				json.accumulate("channel", channel);
				json.accumulate("record_type", recordType);
				json.accumulate("start_time", startTime);
				json.accumulate("end_time", endTime);
			} catch (Exception e) {
				Utils.showLog(Log.ERROR, TAG, e.toString(), e);
			}
			ret = P2PNewDev.getInstance().sendCommand(did,
					402, json.toString().getBytes(),
					json.toString().length(), String.valueOf(ichannel),
					String.valueOf(0));
		}
		return ret;
	}

	/**
	 * 设置客户端的速度
	 * 
	 * @param did
	 * @param speed
	 * @return
	 */
	public int playbackSpeed(String did, String speed) {
		// Code 403 is sent to P2PNewDev whatever the DID prefix.
		JSONObject json = new JSONObject();
		try {
			json.accumulate("speed", speed);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR, TAG, e.toString(), e);
		}
		return P2PNewDev.getInstance().sendCommand(did,
				403, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 打开关闭服务器设备相应通道数据
	 * 
	 * @param did
	 * @param channel
	 * @return
	 */
	public int playbackManageChannel(String did,
			String channel, String action) {
		// Code 404 with channel and action.
		JSONObject json = new JSONObject();
		try {
			json.accumulate("channel", channel);
			json.accumulate("action", action);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR, TAG, e.toString(), e);
		}
		return P2PNewDev.getInstance().sendCommand(did,
				404,
				json.toString().getBytes(), json.toString().length());
	}
	/**
	 * 设置服务器设备的播放状态
	 * 
	 * @param did
	 * @param pause
	 * @return
	 */
	public int playbackPause(String did, String pause) {
		int ret = -1;
		if (did.startsWith("p6s---"))
			ret = P2PNewDevProtocol.getInstance().playbackPause(did, pause);
		else {
			JSONObject json = new JSONObject();
			try {
				json.accumulate("pause", pause);
			} catch (Exception e) {
				Utils.showLog(Log.ERROR, TAG, e.toString(), e);
			}
			// Each pause request is logged at error level before code 407 is sent; pause is also
			// passed to sendCommand as an extra argument.
			Log.e("test_playbackseek", "playbackPause  " + did + " " + pause);
			ret = P2PNewDev.getInstance().sendCommand(did,
					407,
					json.toString().getBytes(), json.toString().length(), pause);
		}
		return ret;
	}
	/**
	 * 设置后台回放的用户暂停状态
	 * @param did
	 * @param isPause
	 */
	public void myPlaybackPause(String did, boolean isPause) {
		// Only stores the flag on the chosen back end; nothing is sent to the device.
		if (did.startsWith("p6s---"))
			P2PNewDevProtocol.getInstance().m_isPlaybackPauseByUser = isPause;
		else
			P2PNewDev.getInstance().m_isPlaybackPauseByUser = isPause;
	}
	/**
	 * 设置服务器设备的播放TIME 跳转至指定时间进行播放
	 * 
	 * @param did
	 * @param time
	 * @return
	 */
	public int playbackSeek(String did, String time) {
		// Non-prefixed DIDs get code 405; when its reply arrives, receiveCmd clears
		// P2PNewDev.m_isPlaybackSeek before calling retPlaybackSeek.
		int ret = -1;
		if (did.startsWith("p6s---")) {
			ret = P2PNewDevProtocol.getInstance().playbackSeek(did, time);
		} else {
			JSONObject json = new JSONObject();
			try {
				json.accumulate("time", time);
			} catch (Exception e) {
				Utils.showLog(Log.ERROR, TAG, e.toString(), e);
			}
			Log.e("test_playbackseek", "playbackSeek  " + did + " " + time);
			ret = P2PNewDev.getInstance().sendCommand(did,
					405, json.toString().getBytes(),
					json.toString().length());
		}
		return ret;
	}

	/**
	 * 设置设备播放结束且不再播放了
	 * 
	 * @param did
	 * @param iChannel
	 * @return
	 */
	public int playbackClose(String did, int iChannel) {
		if (did.startsWith("p6s---")) {
			return P2PNewDevProtocol.getInstance().playbackClose(did, iChannel);
		}
		// Non-prefixed DIDs get an empty {} under code 406, with the channel as an extra
		// sendCommand argument.
		JSONObject json = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(did,
				406,
				json.toString().getBytes(), json.toString().length(), String.valueOf(iChannel));
		
	}

	/**
	 * 设置服务器设备是否允许播放音频。
	 * 
	 * @param did
	 * @param channel
	 * @param isPlayControl
	 */
	public void playAudioClose(String did, String channel, boolean isPlayControl) {
		// For non-prefixed DIDs neither did nor channel is passed, so the flag is set on P2PNewDev
		// as a whole.
		if (did.startsWith("p6s---"))
			P2PNewDevProtocol.getInstance().setPlayControl(did, channel, isPlayControl);
		else
			P2PNewDev.getInstance().setPlayControl(isPlayControl);
	}

	/**
	 * 设备端截图
	 * 
	 * @param did
	 * @param channel
	 * @param quality
	 * @return
	 */
	public int snapshot(String did, String channel, String quality) {
		// Code 500; its reply is delivered by receiveCmd to retSnapshot as raw payload bytes, not
		// text.
		JSONObject json = new JSONObject();
		try {
			json.accumulate("channel", channel);
			json.accumulate("quality", quality);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR, TAG, e.toString(), e);
		}
		return P2PNewDev.getInstance().sendCommand(did,
				500, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 获取对应设备是否为在线
	 * 
	 * @param deviceDID
	 */
	public void checkStatus(final String deviceDID) {

		// While a check for this DID is running, further calls return at once and produce no
		// callback of their own.
		if (!m_didMapStatus.containsKey(deviceDID)) {
			m_didMapStatus.put(deviceDID, 0);

			// The check runs on cachedThreadPool, so this method returns immediately and the
			// result arrives later through a listener.
			cachedThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					try {
						// "p6s---" DIDs are asked through P2PNewDevProtocol and reported to
						// mSettingListenerByProtocol when it is set.
						if (deviceDID.startsWith("p6s---")) {
							int status = P2PNewDevProtocol.getInstance()
									.checkStatus(deviceDID);

							if (mSettingListenerByProtocol != null)
								mSettingListenerByProtocol.vRetGetDeviceStatus(
										deviceDID, status);
							m_didMapStatus.remove(deviceDID);
						} else {
							// Other DIDs get a connect attempt first; a negative result is
							// reported as status -5000 without querying the device.
							int Ret = connectDevice(deviceDID);
							int status = -5000;
							if (Ret < 0) {

								if (mSettingListener != null) {
									mSettingListener.vRetGetDeviceStatus(
											deviceDID, status);
								}
							} else {
								status = P2PNewDev.getInstance().checkStatus(
										deviceDID);
								// Any status other than 0 or -3 triggers reconnectDev before the
								// status is reported; e.g. status -1 reconnects and then reports
								// -1, while 0 and -3 are reported as they are.
								if (status != 0
										&& -3 != status) {
									reconnectDev(deviceDID);
								}
								if (mSettingListener != null) {
									mSettingListener.vRetGetDeviceStatus(
											deviceDID, status);
								}
							}
							m_didMapStatus.remove(deviceDID);
						}
					} catch (Exception e) {
						// The entry is removed on this exit path too, so after an exception a
						// later checkStatus for the DID can run again.
						m_didMapStatus.remove(deviceDID);
						Utils.showLog(Log.ERROR, "checkStatus", e.toString(), e);
					}
				}
			});

		}

	}

	/**
	 * 获取设备录像模式信息
	 * 
	 * @param did
	 * @param channel
	 * @return
	 */
	public int getRecordSchedule(String did, String channel) {
		// Code 206 with {channel}.
		JSONObject json = new JSONObject();
		try {
			json.accumulate("channel", channel);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR, TAG, e.toString(), e);
		}
		return P2PNewDev.getInstance().sendCommand(did,
				206, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 设置设备录像模式信息
	 * 
	 * @param did
	 * @param channel
	 * @param streamtype
	 * @param schedule
	 * @param params
	 * @return
	 */
	public int setRecordSchedule(String did, String channel,
			String streamtype, String schedule, String... params) {
		// Optional trailing params: params[0] becomes switch and params[1] becomes streamformat;
		// any further values are ignored.
		JSONObject json = new JSONObject();
		try {
			json.accumulate("channel", channel);
			json.accumulate("streamtype", streamtype);
			if (null != params && params.length > 0) {
				json.accumulate("switch", params[0]);
				if (params.length > 1)
					json.accumulate("streamformat", params[1]);
			}

			// schedule must be JSON array text, and null or empty sends []. If parsing fails, the
			// error is logged and the command is still sent with the fields added so far but no
			// schedule key.
			JSONArray array = new JSONArray();
			if (schedule != null && !"".equals(schedule)) {
				array = new JSONArray(schedule);
			}
			json.put("schedule", array);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR, TAG, e.toString(), e);
		}
		return P2PNewDev.getInstance().sendCommand(did,
				207, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 获取设备红外设置信息
	 * 
	 * @param did
	 * @param channel
	 * @return
	 */
	public int getIRcutSetting(String did, String channel) {
		JSONObject json = new JSONObject();
		try {
			json.accumulate("channel", channel);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR, TAG, e.toString(), e);
		}
		return P2PNewDev.getInstance().sendCommand(did,
				208, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 设置设备红外设置信息
	 * 
	 * @param did
	 * @param channel
	 * @param mode
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public int setIRcutSetting(String did, String channel, String mode,
			String startTime, String endTime) {
		JSONObject json = new JSONObject();
		try {
			// Times are split on ':' into hour and minute, e.g. "19:30" gives start_hour "19" and
			// start_min "30", and seconds are always "0". Text without a colon throws at index 1,
			// which is caught, and the fields added before that point are still sent under code
			// 209.
			String[] start = startTime.split(":");
			String[] stop = endTime.split(":");
			json.accumulate("channel", channel);
			json.accumulate("mode", mode);
			json.accumulate("start_hour", start[0]);
			json.accumulate("start_min", start[1]);
			json.accumulate("start_sec", "0");
			json.accumulate("stop_hour", stop[0]);
			json.accumulate("stop_min", stop[1]);
			json.accumulate("stop_sec", "0");
		} catch (Exception e) {
			Utils.showLog(Log.ERROR, TAG, e.toString(), e);
		}
		return P2PNewDev.getInstance().sendCommand(did,
				209, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 获取设备sdcard信息
	 * 
	 * @param did
	 * @return
	 */
	public int getSDcardInfo(String did) {
		// Empty {} under code 600.
		JSONObject json = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(did,
				600, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 格式化sdcard
	 * 
	 * @param did
	 * @return
	 */
	public int formatSDcard(String did) {
		// Code 601 with an empty payload; progress is queried separately with
		// getSDcardFormattingProcess under code 602.
		JSONObject json = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(did,
				601, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 获取设备格式化进度
	 * 
	 * @param did
	 * @return
	 */
	public int getSDcardFormattingProcess(String did) {
		JSONObject json = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(did,
				602,
				json.toString().getBytes(), json.toString().length());
	}

	/**
	 * 获取固件升级描述信息列表
	 * 
	 * @param did
	 * @return
	 */
	public int getFirewareDescList(String did) {
		// Code 13 with an empty payload; replies with that code reach retGetFirewareDescList.
		JSONObject json = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(did,
				13,
				json.toString().getBytes(), json.toString().length());
	}

	/**
	 * 开始升级
	 * 
	 * @param did
	 * @param packageMd5
	 * @return
	 */
	public int startUpgrade(String did, String packageMd5) {
		// Code 14 with package_md5; exceptions while building the payload are dropped without
		// logging.
		JSONObject json = new JSONObject();
		try {
			json.accumulate("package_md5", packageMd5);
		} catch (Exception e) {
		}

		return P2PNewDev.getInstance().sendCommand(did,
				14, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 停止升级
	 * 
	 * @param did
	 * @return
	 */
	public int stopUpgrade(String did) {
		// Code 15 with an empty payload.
		JSONObject json = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(did,
				15, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 获取升级状态
	 * 
	 * @param did
	 * @return
	 */
	public int getUpgradeStatus(String did) {
		JSONObject json = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(did,
				16, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 恢复出厂设置
	 * 
	 * @param did
	 * @return
	 */
	public int resumeFactory(String did) {
		// Code 17 with an empty payload; replies with that code reach resumeFactory on the
		// listener.
		JSONObject json = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(did,
				17, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 开始与设备对讲
	 * 
	 * @param did
	 * @return
	 */
	public int startTalk(String did) {
		// Non-prefixed DIDs get code 104 with an empty payload.
		int ret = -1;
		if (did.startsWith("p6s---"))
			ret = P2PNewDevProtocol.getInstance().startTalk(did);
		else {
			JSONObject json = new JSONObject();
			ret = P2PNewDev.getInstance().sendCommand(did,
					104, json.toString().getBytes(),
					json.toString().length());
		}
		return ret;
	}

	/**
	 * 设备端对讲开始和停止
	 * 
	 * @param did
	 * @param action
	 * @return
	 */
	public int speak(String did, String action) {
		int ret = -1;
		if (did.startsWith("p6s---"))
			ret = P2PNewDevProtocol.getInstance().speak(did, action);
		else {
			JSONObject json = new JSONObject();
			try {
				json.accumulate("action", action);
			} catch (Exception e) {
			}
			// The local send-audio switch follows the action: "start" turns it on, "stop" turns it
			// off, and any other value leaves it unchanged while code 105 is still sent.
			if ("start".equals(action)) {
				P2PNewDev.getInstance().setSendAudio(true);
			} else if ("stop".equals(action)) {
				P2PNewDev.getInstance().setSendAudio(false);
			}
			ret = P2PNewDev.getInstance().sendCommand(did,
					105, json.toString().getBytes(),
					json.toString().length());
		}
		return ret;
	}

	/**
	 * 结束与设备对讲
	 * 
	 * @param did
	 * @return
	 */
	public int stopTalk(String did) {
		// Non-prefixed DIDs get code 106 with an empty payload.
		int ret = -1;
		if (did.startsWith("p6s---"))
			ret = P2PNewDevProtocol.getInstance().stopTalk(did);
		else {
			JSONObject json = new JSONObject();
			ret = P2PNewDev.getInstance().sendCommand(did,
					106, json.toString().getBytes(),
					json.toString().length());
		}
		return ret;
	}

	/**
	 * 获取设备镜像模式
	 * 
	 * @param did
	 * @param channel
	 * @return
	 */
	public int getMirrorMode(String did, String channel) {
		// Code 210 with {channel}.
		JSONObject json = new JSONObject();
		try {
			json.accumulate("channel", channel);
		} catch (Exception e) {
		}
		return P2PNewDev.getInstance().sendCommand(did,
				210, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 设置设备镜像模式
	 * 
	 * @param did
	 * @param channel
	 * @param mode
	 * @return
	 */
	public int setMirrorMode(String did, String channel, String mode) {
		// Code 211 with channel and mode.
		JSONObject json = new JSONObject();
		try {
			json.accumulate("channel", channel);
			json.accumulate("mode", mode);
		} catch (Exception e) {
		}
		return P2PNewDev.getInstance().sendCommand(did,
				211, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 获取设备email配置信息
	 * 
	 * @return
	 */
	public int getEmailSetting(String did) {
		JSONObject json = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(did,
				212, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 设置设备email配置信息
	 * 
	 * @param did
	 * @param email
	 * @param action
	 * @return
	 */
	public int setEmailSetting(String did, String email, String action) {
		JSONObject json = new JSONObject();
		try {
			// email and action must each be JSON object text; if either fails to parse, the error
			// is logged and -1 is returned without sending code 213.
			JSONObject emailJson = new JSONObject(email);
			JSONObject actionJson = new JSONObject(action);
			json.accumulate("email", emailJson);
			json.accumulate("action", actionJson);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR, TAG, e.toString(), e);
			return -1;
		}
		return P2PNewDev.getInstance().sendCommand(did,
				213, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 让设备进入AP模式
	 * 
	 * @param did
	 * @return
	 */
	public int enterAPMode(String did) {
		// Code 702 with an empty payload.
		JSONObject json = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(did,
				702, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 获取网络配置
	 * 
	 * @param did
	 * @return
	 */
	public int getNetcfg(String did) {
		// Non-prefixed DIDs get code 703 with an empty payload.
		int ret = -1;
		if (did.startsWith("p6s---"))
			ret = P2PNewDevProtocol.getInstance().getNetcfg(did);
		else {
			JSONObject json = new JSONObject();
			ret = P2PNewDev.getInstance().sendCommand(did,
					703, json.toString().getBytes(),
					json.toString().length());
		}
		return ret;
	}

	/**
	 * 设置网络配置
	 * 
	 * @param did
	 * @param json
	 * @return
	 */
	public int setNetcfg(String did, String json) {
		JSONObject jsonData = new JSONObject();
		try {
			// json is stored as a string value, not parsed, so it is sent quoted and escaped, e.g.
			// input {"a":1} goes out as {"netcard":"{\"a\":1}"} under code 704.
			jsonData.put("netcard", json);
		} catch (Exception e) {
		}
		return P2PNewDev.getInstance().sendCommand(did,
				704, jsonData.toString().getBytes(),
				jsonData.toString().length());
	}

	/**
	 * 设置消息
	 * 
	 * @param did
	 * @param channel
	 * @param type
	 * @param state
	 * @param time
	 * @return
	 */
	public int message(String did, String channel, String type, String state,
			String time) {
		// Code 800 with channel, type, state and time; errors while building are ignored.
		JSONObject json = new JSONObject();
		try {
			json.accumulate("channel", channel);
			json.accumulate("type", type);
			json.accumulate("state", state);
			json.accumulate("time", time);
		} catch (Exception e) {
		}
		return P2PNewDev.getInstance().sendCommand(did,
				800, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 获取 Wi-Fi 信息
	 * 
	 * @param did
	 * @param mac
	 * @return
	 */
	public int getWifiInfo(String did, String mac) {
		// Code 700 with the mac value.
		JSONObject json = new JSONObject();
		try {

			json.accumulate("mac", mac);
		} catch (Exception e) {
		}
		return P2PNewDev.getInstance().sendCommand(did,
				700, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 设置 Wi-Fi 信息
	 * 
	 * @param did
	 * @param mac
	 * @param ssid
	 * @param random
	 * @param password
	 * @return
	 */
	public int setWifiInfo(String did, String mac, String ssid, String random,
			String password) {
		// Code 701 with mac, ssid, random and password exactly as given.
		JSONObject json = new JSONObject();
		try {
			json.accumulate("mac", mac);
			json.accumulate("ssid", ssid);
			json.accumulate("random", random);
			json.accumulate("password", password);
		} catch (Exception e) {
		}
		return P2PNewDev.getInstance().sendCommand(did,
				701, json.toString().getBytes(),
				json.toString().getBytes().length);
	}

	/**
	 * 获取 AP 数据
	 * 
	 * @param did
	 * @return
	 */
	public int getAPList(String did) {
		// Code 705 with an empty payload; replies with that code reach getAPList on the listener.
		JSONObject json = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(did,
				705, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 远程重启
	 * 
	 * @param did
	 * @return
	 */
	public int remoteReboot(String did) {
		// Code 501 with an empty payload.
		JSONObject json = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(did,
				501, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 获取网卡信息
	 * 
	 * @param did
	 * @return
	 */
	public int getNetcardInfo(String did) {
		// Non-prefixed DIDs get code 502 with an empty payload.
		int ret = -1;
		if (did.startsWith("p6s---")) {
			ret = P2PNewDevProtocol.getInstance().getNetcardInfo(did);
		} else {
			JSONObject json = new JSONObject();
			ret = P2PNewDev.getInstance().sendCommand(did,
					502, json.toString().getBytes(),
					json.toString().length());
		}
		return ret;
	}

	/**
	 * 获取移动侦测设置信息
	 * 
	 * @param did
	 * @param channel
	 * @return
	 */
	public int getMotion(String did, String channel) {
		// Code 214 with {channel}.
		JSONObject json = new JSONObject();
		try {
			json.accumulate("channel", channel);
		} catch (Exception e) {
		}
		return P2PNewDev.getInstance().sendCommand(did,
				214, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 设置移动侦测设置信息
	 * 
	 * @param did
	 * @param channel
	 * @param sensitivity
	 * @return
	 */
	public int setMotion(String did, String channel, String sensitivity) {
		// Code 215 with channel and sensitivity.
		JSONObject json = new JSONObject();
		try {
			json.accumulate("channel", channel);
			json.accumulate("sensitivity", sensitivity);
		} catch (Exception e) {
		}
		return P2PNewDev.getInstance().sendCommand(did,
				215, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 获取 DST 设置信息
	 * 
	 * @param did
	 * @return
	 */
	public int getDST(String did) {
		// Code 216 with an empty payload.
		JSONObject json = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(did,
				216, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 设置 DST 信息
	 * 
	 * @param did
	 * @param begin_month
	 * @param begin_week
	 * @param begin_week_day
	 * @param begin_hour
	 * @param begin_minute
	 * @param begin_second
	 * @param end_month
	 * @param end_week
	 * @param end_week_day
	 * @param end_hour
	 * @param end_minute
	 * @param end_second
	 * @param adjust_minutes
	 * @return
	 */
	public int setDST(String did, String begin_month, String begin_week,
			String begin_week_day, String begin_hour, String begin_minute,
			String begin_second, String end_month, String end_week,
			String end_week_day, String end_hour, String end_minute,
			String end_second, String adjust_minutes) {
		// Code 217; all thirteen arguments are copied as strings under keys with the same names.
		JSONObject json = new JSONObject();
		try {
			json.accumulate("begin_month", begin_month);
			json.accumulate("begin_week", begin_week);
			json.accumulate("begin_week_day", begin_week_day);
			json.accumulate("begin_hour", begin_hour);
			json.accumulate("begin_minute", begin_minute);
			json.accumulate("begin_second", begin_second);
			json.accumulate("end_month", end_month);
			json.accumulate("end_week", end_week);
			json.accumulate("end_week_day", end_week_day);
			json.accumulate("end_hour", end_hour);
			json.accumulate("end_minute", end_minute);
			json.accumulate("end_second", end_second);
			json.accumulate("adjust_minutes", adjust_minutes);
		} catch (Exception e) {
		}
		return P2PNewDev.getInstance().sendCommand(did,
				217, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 获取 OSD 信息
	 *
	 * @param did
	 * @param channel
	 * @return
	 */
	public int getOSD(String did, String channel) {
		// Code 220 with {channel}.
		JSONObject json = new JSONObject();
		try {
			json.accumulate("channel", channel);
		} catch (Exception e) {
		}
		return P2PNewDev.getInstance().sendCommand(did,
				220, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 设置 OSD 信息
	 *
	 * @param did
	 * @param channel
	 * @param osd_name_show
	 * @param osd_name_text
	 * @param osd_name_x
	 * @param osd_name_y
	 * @param osd_time_show
	 * @param osd_time_x
	 * @param osd_time_y
	 * @return
	 */
	public int setOSD(String did, String channel, String osd_name_show,
			String osd_name_text, String osd_name_x, String osd_name_y,
			String osd_time_show, String osd_time_x, String osd_time_y) {
		// Code 221; each argument becomes a key with the same name.
		JSONObject json = new JSONObject();
		try {
			json.accumulate("channel", channel);
			json.accumulate("osd_name_show", osd_name_show);
			json.accumulate("osd_name_text", osd_name_text);
			json.accumulate("osd_name_x", osd_name_x);
			json.accumulate("osd_name_y", osd_name_y);
			json.accumulate("osd_time_show", osd_time_show);
			json.accumulate("osd_time_x", osd_time_x);
			json.accumulate("osd_time_y", osd_time_y);
		} catch (Exception e) {
		}
		return P2PNewDev.getInstance().sendCommand(did,
				221, json.toString().getBytes(),
				json.toString().getBytes().length);
	}

	/**
	 * 获取 视频编码参数
	 *
	 * @param did
	 * @param channel
	 * @param which_stream
	 * @return
	 */
	public int getCodecCfg(String did, String channel, String which_stream) {
		// Code 218 with channel and which_stream.
		JSONObject json = new JSONObject();
		try {
			json.accumulate("channel", channel);
			json.accumulate("which_stream", which_stream);
		} catch (Exception e) {
		}
		return P2PNewDev.getInstance().sendCommand(did,
				218, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 设置 视频编码参数
	 *
	 * @param did
	 * @param channel
	 * @param which_stream
	 * @param codec
	 * @param only_video
	 * @param resolution
	 * @param fps
	 * @param bitrate_type
	 * @param picture_quality_when_vbr
	 * @param bitrate_when_cbr
	 * @return
	 */
	public int setCodecCfg(String did, String channel, String which_stream,
			String codec, String only_video, String resolution, String fps,
			String bitrate_type, String picture_quality_when_vbr,
			String bitrate_when_cbr) {
		// Code 219; the codec settings are nested under a "video" object while channel and
		// which_stream stay at the top level.
		JSONObject json = new JSONObject();
		try {
			json.accumulate("channel", channel);
			json.accumulate("which_stream", which_stream);
			JSONObject video = new JSONObject();
			video.accumulate("codec", codec);
			video.accumulate("only_video", only_video);
			video.accumulate("resolution", resolution);
			video.accumulate("fps", fps);
			video.accumulate("bitrate_type", bitrate_type);
			video.accumulate("picture_quality_when_vbr",
					picture_quality_when_vbr);
			video.accumulate("bitrate_when_cbr", bitrate_when_cbr);
			json.put("video", video);
		} catch (Exception e) {
		}
		return P2PNewDev.getInstance().sendCommand(did,
				219, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 获取 视频编码补偿策略
	 *
	 * @param did
	 * @return
	 */
	public int getVencPrompt(String did) {
		// Code 900 with an empty payload.
		JSONObject json = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(did,
				900, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 设置 视频编码补偿策略
	 *
	 * @param did
	 * @param prompt
	 * @return
	 */
	public int setVencPrompt(String did, String prompt) {
		// Code 901; the prompt value is sent under the key switch.
		JSONObject json = new JSONObject();
		try {
			json.accumulate("switch", prompt);
		} catch (Exception e) {
		}
		return P2PNewDev.getInstance().sendCommand(did,
				901, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 设备升级
	 *
	 * @param did
	 * @param random
	 * @return
	 */
	public int setDeviceUpdate(String did, String random) {
		// Code 903 with random.
		JSONObject json = new JSONObject();
		try {
			json.accumulate("random", random);
		} catch (Exception e) {
		}
		return P2PNewDev.getInstance().sendCommand(did,
				903, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 【get】获取现在灯光
	 *
	 * @param did
	 * @return
	 */
	public int getLight(String did) {
		// Code 905 with an empty payload.
		JSONObject json = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(did,
				905, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 【set】开灯或关灯
	 *
	 * @param did
	 * @param offon
	 * @return
	 */
	public int setLight(String did, String offon) {
		// Code 906; offon is sent under the key switch, as in setVencPrompt.
		JSONObject json = new JSONObject();
		try {
			json.accumulate("switch", offon);
		} catch (Exception e) {
		}
		return P2PNewDev.getInstance().sendCommand(did,
				906, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 通道列表 获取通道列表
	 *
	 * @param did
	 *            设备DID
	 * @param channel
	 *            通道
	 * @return
	 */
	public int getChanelList(String did, String channel) {
		// Code 1100 with {channel}; failures are logged with Log.e directly.
		JSONObject json = new JSONObject();
		try {
			json.accumulate("channel", channel);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return P2PNewDev.getInstance().sendCommand(did,
				1100, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 设置通道列表
	 *
	 * @param did
	 * @param channel
	 * @param list
	 * @return
	 */
	public int setChanelList(String did, String channel, String list) {
		JSONObject json = new JSONObject();
		try {
			json.accumulate("channel", channel);

			// list must be JSON array text, and null or empty sends [] under list with code 1101.
			JSONArray array = new JSONArray();
			if (list != null && !"".equals(list)) {
				array = new JSONArray(list);
			}
			json.put("list", array);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return P2PNewDev.getInstance().sendCommand(did,
				1101, json.toString().getBytes(),
				json.toString().length());
	}

	/**
	 * 获取通道状态列表
	 *
	 * @param did
	 *            设备DID
	 * @param channel
	 * @return
	 */
	public int getChanelStatusList(String did, String channel) {
		// Code 1104 with {channel}.
		JSONObject json = new JSONObject();
		try {
			json.accumulate("channel", channel);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return P2PNewDev.getInstance().sendCommand(did,
				1104, json.toString().getBytes(),
				json.toString().length());
	}

	
	/**
	 * 获取已检测到的设备列表
	 *
	 * @param did
	 *            设备DID
	 * @param channel
	 * @return
	 */
	public int getDetectedDeviceList(String did, String channel) {
		// channel is not sent: the payload is always {} under code 1102.
		JSONObject json = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(did,
				1102, json.toString().getBytes(),
				json.toString().length());
	}
	
	/**
	 * 开启设备录像
	 * 
	 * @param did
	 * @param channel
	 * @param filePath
	 */
	public void startRecord(String did, int channel, String filePath) {
		// The DID only picks the back end that records; this method sends no device command
		// itself.
		if (did.startsWith("p6s---"))
			P2PNewDevProtocol.getInstance().startRecord(did, channel, filePath);
		else
			P2PNewDev.getInstance().startRecord(did, channel, filePath);
	}

	/**
	 * 停止设备录像
	 * 
	 * @param did
	 */
	public void stopRecord(String did) {
		// The DID only picks the back end, as stopRecord itself takes no DID.
		if (did.startsWith("p6s---"))
			P2PNewDevProtocol.getInstance().stopRecord();
		else
			P2PNewDev.getInstance().stopRecord();
	}

	/**
	 * 开始本地回放
	 * 
	 * @param did
	 * @param playFilePath
	 */
	public void startLocalPalyBack(String did, String playFilePath) {
		// The DID picks the back end and is passed on together with the file path.
		if (did.startsWith("p6s---"))
			P2PNewDevProtocol.getInstance().startLocalPalyBack(did, playFilePath);
		else
			P2PNewDev.getInstance().startLocalPalyBack(did, playFilePath);
	}
	
	/**
	 * 停止本地回放
	 * 
	 * @param did
	 */
	public void stopLocalPalyBack(String did) {
		// The DID only picks the back end; the stop call takes no arguments.
		if (did.startsWith("p6s---"))
			P2PNewDevProtocol.getInstance().stopLocalPalyBack();
		else
			P2PNewDev.getInstance().stopLocalPalyBack();
	}

	/**
	 * native层是否正在播放本地文件
	 * 
	 * @param did
	 * @return
	 */
	public int isLocalPlaying(String did) {
		// Returns the chosen back end's value as is.
		if (did.startsWith("p6s---"))
			return P2PNewDevProtocol.getInstance().isLocalPlaying();
		return P2PNewDev.getInstance().isLocalPlaying();
	}

	/**
	 * 设置本地播放暂停
	 * 
	 * @param isPause
	 */
	public void setLocalPause(String did, boolean isPause) {
		// The DID only picks the back end; the flag is passed unchanged.
		if (did.startsWith("p6s---"))
			P2PNewDevProtocol.getInstance().setLocalpause(isPause);
		else
			P2PNewDev.getInstance().setLocalpause(isPause);
	}

	/**
	 * 设置是否播放本地声音
	 * 
	 * @param isPlay
	 */
	public void setLocalPlayAudio(String did, boolean isPlay) {
		// The DID only picks the back end; the flag is passed unchanged.
		if (did.startsWith("p6s---"))
			P2PNewDevProtocol.getInstance().setLocalPlayAudio(isPlay);
		else
			P2PNewDev.getInstance().setLocalPlayAudio(isPlay);
	}

	/**
	 * 回放的画面处理后进行显示的监听
	 * 
	 * @param in_strDID
	 * @param channel
	 * @param iAVListener
	 */
	public void regAVListenerPlayBack(String in_strDID, int channel,
			IAVListener iAVListener) {
		// Same empty check and prefix routing as regAVListener, applied to playback listeners.
		if (TextUtils.isEmpty(in_strDID))
			return;
		if (in_strDID.startsWith("p6s---"))
			P2PNewDevProtocol.getInstance().regAVListenerPlayBack(in_strDID,
					channel, iAVListener);
		else
			P2PNewDev.getInstance().regAVListenerPlayBack(in_strDID, channel,
					iAVListener);
	}

	/**
	 * 删除回放的画面处理后进行显示的监听
	 * 
	 * @param in_strDID
	 * @param channel
	 * @param iAVListener
	 */
	public void unregAVListenerPlayBack(String in_strDID, int channel,
			IAVListener iAVListener) {
		// Mirrors regAVListenerPlayBack, so a playback listener is removed from the back end it
		// was added to.
		if (TextUtils.isEmpty(in_strDID))
			return;
		if (in_strDID.startsWith("p6s---"))
			P2PNewDevProtocol.getInstance().unregAVListenerPlayBack(in_strDID,
					channel, iAVListener);
		else
			P2PNewDev.getInstance().unregAVListenerPlayBack(in_strDID, channel,
					iAVListener);
	}
	
	// /////////////////////////////////////////以上是本地录像回放录制/////////////////////////////////////////

	/**
	 * 获取文件总长度 单位秒
	 * 
	 * @return
	 */
	public int getLocalPlayTotolTime(String did, String videoPath) {
		// The DID only selects the back end; only videoPath is passed on.
		if (did.startsWith("p6s---"))
			return P2PNewDevProtocol.getInstance().getLocalPlayTotolTime(videoPath);
		return P2PNewDev.getInstance().getLocalPlayTotolTime(videoPath);
	}

	/**
	 * 跳转到指定视频时间上播放
	 * 
	 * @param seekTime
	 *            单位秒
	 */
	public void localPlaySeekToTime(String did, int seekTime) {
		// The DID only selects the back end; seekTime is passed unchanged.
		if (did.startsWith("p6s---"))
			P2PNewDevProtocol.getInstance().localPlaySeekToTime(seekTime);
		else
			P2PNewDev.getInstance().localPlaySeekToTime(seekTime);
	}

	/**
	 * 设置本地视频播放是否能进行时间调整
	 * 
	 * @param isSeek
	 */
	public void setlocalPlaySeek(String did, boolean isSeek) {
		// The DID only selects the back end; the flag is passed unchanged.
		if (did.startsWith("p6s---"))
			P2PNewDevProtocol.getInstance().setlocalPlaySeek(isSeek);
		else
			P2PNewDev.getInstance().setlocalPlaySeek(isSeek);
	}

	/**
	 * 采用HTTP 请求设置设备（命令902
	 * 
	 * @param did
	 * @param http
	 * @param tag
	 * @return
	 */
	public int cmd902(final String did, final String http, final String tag) {
		// "p6s---" DIDs return 0 at once while the request runs on cachedThreadPool and reports
		// through mSettingListener.getSetConfigByHttp with the caller's tag; other DIDs return the
		// sendCommand result and get their reply later as code 902.
		int ret = 0;
		if (did.startsWith("p6s---")) {
			// http is a raw request text starting with the method; only "GET" selects the GET
			// branch, and any other first three characters take the PUT branch.
			String mothod = http.substring(0, 3);
			if ("GET".equals(mothod)) {

				cachedThreadPool.execute(new Runnable() {
					public void run() {
						try {
							StringBuilder url = new StringBuilder(
									http.length() + 20);
							url.append("http://")
									.append(did.substring(
											"p6s---".length(),
											did.indexOf(":")))// 获取设备IP
									.append(":80").append(http.substring(4).replaceFirst(" HTTP/1\\.\\d$", ""));
							// Credentials come from the P2PNewDevProtocol entry for this DID; with
							// no entry the dereference throws, is logged, and no callback follows.
							P2PNewDevProtocol.ProtocolVO protocolVO = P2PNewDevProtocol.getInstance().m_didMap.get(did);
							String userName = protocolVO.userName;
							String password = protocolVO.password;
							HttpClient httpclient = new DefaultHttpClient();
							HttpGet get = new HttpGet(url.toString());
							// Basic authentication header built from those credentials, encoded as
							// UTF-8.
							get.addHeader(BasicScheme.authenticate(
									new UsernamePasswordCredentials(
											userName, password), "UTF-8",
									false));
							HttpResponse response = httpclient.execute(get);
							int code = response.getStatusLine().getStatusCode();
							String responseString = EntityUtils.toString(
									response.getEntity(), "utf-8");
							// A client is created per request and its connection manager is shut
							// down once the body has been read.
							httpclient.getConnectionManager().shutdown();
							StringBuilder tmp_strResult = new StringBuilder(
									responseString.length() + 20);
							// The result is shaped like a raw HTTP reply, "HTTP/1.0 " plus the
							// status code, a separator and the body, e.g. "HTTP/1.0 200\n\r\n\r\n"
							// followed by the body text.
							tmp_strResult.append("HTTP/1.0 ").append(code)
									.append("\n\r\n\r\n")
									.append(responseString);
							mSettingListener.getSetConfigByHttp(did,
									tmp_strResult.toString(), tag);
						} catch (Exception e) {
							Log.e("cmd902", "Exception=" + e.toString());
						}
					}
				});
			} else {
				cachedThreadPool.execute(new Runnable() {
					public void run() {
						try {
							P2PNewDevProtocol.ProtocolVO protocolVO = P2PNewDevProtocol.getInstance().m_didMap.get(did);
							String userName = protocolVO.userName;
							String password = protocolVO.password;
							// a PUT without a body (reboot, factory reset, test mail / FTP) has no blank line
							String req = http.contains("\r\n\r\n") ? http : http + "\r\n\r\n";
							// Everything from index 4 up to the first blank line is taken as the
							// path, so the text must hold no header lines there; what follows the
							// blank line is the body. Example: "PUT /cfg/reboot HTTP/1.1" alone
							// gains a blank line, giving path "/cfg/reboot" and an empty body.
							int first = req.indexOf("\r\n\r\n");
							String putString = req.substring(4, first).replaceFirst(" HTTP/1\\.\\d$", "");
							StringBuilder url = new StringBuilder(
									putString.length() + 25);
							url.append("http://")
									.append(did.substring(
											"p6s---".length(),
											did.indexOf(":")))// 获取设备IP
									.append(":80").append(putString);

							String xmlString = req.substring(first + 4);
							HttpClient httpclient = new DefaultHttpClient();
							HttpPut httpPut = new HttpPut(url.toString());
							StringEntity myEntity = new StringEntity(xmlString,
									"UTF-8");
							// The body is sent as UTF-8 text/xml with the same Basic
							// authentication as the GET branch.
							httpPut.addHeader("Content-Type",
									"text/xml; charset=UTF-8");
							httpPut.addHeader(BasicScheme
									.authenticate(
											new UsernamePasswordCredentials(
													userName, password),
											"UTF-8", false));

							// 设置参数到请求对象中
							httpPut.setEntity(myEntity);
							// 通过put方式提交数据给设备
							HttpResponse response = httpclient.execute(httpPut);
							int code = response.getStatusLine().getStatusCode();
							String responseString = EntityUtils.toString(
									response.getEntity(), "utf-8");
							httpclient.getConnectionManager().shutdown();
							StringBuilder tmp_strResult = new StringBuilder(
									responseString.length() + 20);
							// The reply is formatted exactly as in the GET branch before being
							// handed to the listener with the caller's tag.
							tmp_strResult.append("HTTP/1.0 ").append(code)
									.append("\n\r\n\r\n")
									.append(responseString);
							mSettingListener.getSetConfigByHttp(did,
									tmp_strResult.toString(), tag);

						} catch (Exception e) {
							Log.e("cmd902", "Exception=" + e.toString());
						}
					}
				});
			}
		} else {
			// Stored before sending so that the reply handled in receiveCmd case 902 carries this
			// tag; a later call replaces it.
			tag_902 = tag;
			// The raw request text itself is the payload, not wrapped in JSON, and its byte length
			// is passed.
			ret = P2PNewDev.getInstance()
					.sendCommand(did, 902, http.getBytes(),
							http.getBytes().length);
		}
		return ret;
	}

	// 视频下载
	/**
	 * 开始下载设备内部某文件
	 * 
	 * @param did
	 * @param filePath
	 * @param fileType
	 * @param fileIndex
	 * @param savefilePath
	 */
	public void startDownload(String did, String filePath, String fileType,
			String fileIndex, String savefilePath) {
		// For "p6s---" DIDs the call returns without sending anything.
		if (did.startsWith("p6s---"))
			return;
		JSONObject json = new JSONObject();
		try {
			json.accumulate("file_path", filePath);
			json.accumulate("file_type", fileType);
			json.accumulate("file_index", fileIndex);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR, TAG, e.toString(), e);
		}
		// savefilePath goes to sendCommand as an extra argument and is not part of the JSON sent
		// under code 107.
		P2PNewDev.getInstance().sendCommand(did,
				107, json.toString().getBytes(),
				json.toString().length(), savefilePath);
	}

	/**
	 * 下载控制
	 * 
	 * @param did
	 * @param taskId
	 * @param action
	 */
	public void download(String did, String taskId, String action) {
		// For "p6s---" DIDs nothing is sent; other DIDs get code 108 with task_id and action.
		if (did.startsWith("p6s---"))
			return;
		JSONObject json = new JSONObject();
		try {
			json.accumulate("task_id", taskId);
			json.accumulate("action", action);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR, TAG, e.toString(), e);
		}
		P2PNewDev.getInstance().sendCommand(did, 108,
				json.toString().getBytes(), json.toString().length());
	}

	/**
	 * 停止下载
	 * 
	 * @param did
	 * @param taskId
	 */
	public void stopDownload(String did, String taskId) {
		// For "p6s---" DIDs nothing is sent; other DIDs get code 109 with task_id.
		if (did.startsWith("p6s---"))
			return;
		JSONObject json = new JSONObject();
		try {
			json.accumulate("task_id", taskId);
		} catch (Exception e) {
			Utils.showLog(Log.ERROR, TAG, e.toString(), e);
		}
		P2PNewDev.getInstance().sendCommand(did,
				109, json.toString().getBytes(),
				json.toString().length());
	}

}
