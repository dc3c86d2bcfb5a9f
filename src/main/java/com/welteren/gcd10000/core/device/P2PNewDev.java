package com.welteren.gcd10000.core.device;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import com.welteren.core.AdpcmCodec;
import com.welteren.core.FfmpegIF;
import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.entity.LocalAudioNode;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.TalkHeader;
import com.welteren.gcd10000.core.entity.VideoNode;
import com.welteren.gcd10000.core.entity.VideoNodeByLocalPlayBack;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.utils.Utils;
import com.p2p.h265_api.HWH265_APIs;
import com.p2p.h265_api.HWH265_GetWidth_APIs;
import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;
import com.p2p.protocol.Protocol_APIs;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Single shared instance, reached through getInstance, that owns every session, reader, decoder
 * and audio thread, so all flags below are read and written from several threads.
 */
public class P2PNewDev {
	/**
	 * Handle value meaning "no session"; P2PVO starts with it and clearData/clear restore it, and
	 * readers refuse to start when they see it.
	 */
	public static final int RESULT_DEFAULT = -1;
	/**
	 * PPCS channel used by sendIOCtrl; commands go on channel 0, live/playback media on 1, talk
	 * audio on 3 and file downloads on 4.
	 */
	public static final byte CHANNEL_IOCTRL = 2;
	/**
	 * Returned for rejected arguments, an unknown device ID, or a read that would overrun
	 * MAX_SIZE_BUF.
	 */
	public static final int RESULT_5000 = -5000;

	private static final String TAG = P2PNewDev.class.getSimpleName();

	/**
	 * Upper bound on bytes requested from a single PPCS_Read call; larger requests are split into
	 * chunks of at most this size.
	 */
	public static final int MAX_SIZE_READ = (int) ConstantsCore.lMaxMemory;
	/**
	 * Size of each frame assembly buffer; a frame whose header plus body would pass this limit
	 * makes the read helpers return RESULT_5000.
	 */
	public static final int MAX_SIZE_BUF = (int) ConstantsCore.lMaxVideoBuff;
	/**
	 * clazz and method are filled by init and used by ThreadReceiveAction.receiveCommand; they
	 * stay null if the lookup fails.
	 */
	private Class clazz;
	private Method method;

	private static P2PNewDev instance = null;

	/**
	 * Device ID to session record; entries are added by connectDev and removed only by
	 * disconnectDev for connected devices.
	 */
	private LinkedHashMap<String, P2PVO> m_didMap = new LinkedHashMap<String, P2PVO>();
	/**
	 * Decoder thread per "did_channel" key, created lazily by ThreadReadStream on the first video
	 * frame and stopped and removed by deleteLocation or deleteChannel.
	 */
	public ConcurrentHashMap<String, FIFODecode> m_fifoMap = new ConcurrentHashMap<String, FIFODecode>(16);
	/**
	 * At most one stream reader per device ID; the reader removes its own entry when it exits,
	 * which is what addLocation waits for.
	 */
	public ConcurrentHashMap<String, ThreadReadStream> m_fifoReadStream = new ConcurrentHashMap<String, ThreadReadStream>(4);

	// 音频相关
	private boolean m_playAudio = false;
	/**
	 * Audio playback thread, created once by init; its loop runs while m_playAudio stays true.
	 */
	private ThreadPlayAudio m_threadPlayAudio = null;
	/**
	 * When true during playback, ThreadPlayAudio discards audio frames; commands 402 and 406 set
	 * it, and setPlayControl changes it.
	 */
	private boolean m_isPlayControl = false;
	/**
	 * m_sendAudio keeps ThreadSendAudio alive, while isSendAudio decides whether that thread
	 * actually records and sends on each pass.
	 */
	private boolean m_sendAudio = false;
	private ThreadSendAudio m_threadSendAudio = null;
	private boolean isSendAudio = false;
	/**
	 * Guards initAudioDev so the shared AudioTrack is built once until deinitAudioDev resets it.
	 */
	private boolean m_bInitAudio = false;
	/**
	 * 8000 Hz sample rate used for microphone capture and for both audio playback paths.
	 */
	private static final int AUDIO_FREQ = 8000;
	/**
	 * Queue of whole stream audio frames, 32-byte header plus payload, filled by ThreadReadStream
	 * and drained by ThreadPlayAudio.
	 */
	private FIFO m_fifoAudio = new FIFO();
	private AudioTrack m_AudioTrack = null;
	// 回放相关
	private boolean m_isPlaybackFlag = false;
	/**
	 * Set by command 405 and cleared by 406; while true, FIFODecode empties its queue instead of
	 * decoding.
	 */
	public boolean m_isPlaybackSeek = false;
	// 码流播放相关
	private boolean m_isStreamFlag = false;
	// 录像下载
	private ThreadReadFile threadReadFile;
	/**
	 * Set by command 107 and cleared by 109; the download thread uses its own isReadRun flag to
	 * stop.
	 */
	private boolean m_isFileDownloadFlag = false;
	/**
	 * While true in playback mode, FIFODecode holds its queued frames without decoding them.
	 */
	public boolean m_isPlaybackPauseByUser = false; // 用户手动暂停回放
	// 录像相关
	public boolean isRecording = false;
	/**
	 * isRecordPrepare turns true once ThreadReadStream has opened the file; isStopRecording asks
	 * that thread to close it at the next frame of the recorded device.
	 */
	public boolean isRecordPrepare = false;
	public boolean isStopRecording = false;
	public String recordDid;
	public int recordChannel;
	public String recordFileName;
	/** 码流解码线程localtion **/
	public ConcurrentHashMap<String, Integer> m_locationList = new ConcurrentHashMap<String, Integer>(16);
	/**
	 * Holds only the key "location", the slot at which the next search starts, so slots are handed
	 * out round-robin.
	 */
	public ConcurrentHashMap<String, Integer> m_locations = new ConcurrentHashMap<String, Integer>(4);

	/**
	 * Creates the shared instance on the first call and returns the same object afterwards.
	 */
	public static P2PNewDev getInstance() {
		if (instance == null) {
			instance = new P2PNewDev();
		}
		return instance;
	}

	/**
	 * Only gates capture inside ThreadSendAudio; the thread itself is started by command 104.
	 */
	public void setSendAudio(boolean isSendAudio) {
		this.isSendAudio = isSendAudio;
	}

	/**
	 * Lets callers mute or unmute playback audio; ThreadPlayAudio checks this flag together with
	 * m_isPlaybackFlag for every frame.
	 */
	@SuppressWarnings("rawtypes")
	public void setPlayControl(boolean isPlayControl) {
		this.m_isPlayControl = isPlayControl;
	}

	/**
	 * Must run before connectDev so the playback thread exists and the reflective command target
	 * is resolved.
	 */
	@SuppressWarnings("rawtypes")
	public void init() {
		// Resets the slot search cursor, so the first channel added after init gets slot 0 when it
		// is free.
		m_locations.put("location", 0);
		// The playback thread is created only once; a later init starts a new one only after
		// deinit has dropped the reference.
		if (m_threadPlayAudio == null) {
			this.m_playAudio = true;
			this.m_threadPlayAudio = new ThreadPlayAudio();
			m_threadPlayAudio.setName("ThreadPlayAudio");
			this.m_threadPlayAudio.start();
		}

		// Looks up the static-signature receiveCommand(String, byte[]) by name; if the class or
		// method is missing, the stack trace is printed and method stays null.
		String DEVICES_OPREATE = "com.welteren.gcd10000.core.global.DevicesManage";
		String RECEIVE_COMMAND = "receiveCommand";
		try {
			clazz = Class.forName(DEVICES_OPREATE);
			method = clazz.getMethod(RECEIVE_COMMAND, String.class, byte[].class);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clearing m_playAudio ends ThreadPlayAudio's loop, which releases the AudioTrack itself; this
	 * method does not wait for that thread to finish.
	 */
	public void deinit() {
		if (this.m_threadPlayAudio != null) {
			this.m_playAudio = false;
			this.m_threadPlayAudio = null;
		}
	}

	/**
	 * P2P IOTC Connection
	 * 
	 * @param m_didConnect
	 *            camera's dev id
	 * @return if below 0 connection failed, otherwise connection success
	 */
	public int connectDev(String m_didConnect) {
		// Reuses the record for a known ID; a handle of 0 or more means the session is already
		// open, so it returns 0 without reconnecting.
		P2PVO p2pvo = this.m_didMap.get(m_didConnect);
		if (p2pvo == null) {
			p2pvo = new P2PVO();
			p2pvo.did = m_didConnect;
			this.m_didMap.put(m_didConnect, p2pvo);
		}
		// 已建立连接则直接返回
		int handleSession = p2pvo.handleSession;
		if (handleSession >= 0) {
			return 0;
		}
		// IDs longer than five characters whose characters 1–4 equal "GLSP", or whose first five
		// equal "KYPTP" (ignoring case), connect through a server with their own fixed init
		// string; any other ID uses plain PPCS_Connect.
		if (p2pvo.did != null && p2pvo.did.length() > 5 && "GLSP".equalsIgnoreCase(p2pvo.did.substring(1, 5))) {
			handleSession = PPCS_APIs.PPCS_ConnectByServer(p2pvo.did, (byte) 1, 0,
					"EEGDFHBBKBIFGEJJFDHGFDENGFNHHCMEHDFKAJDAAAIIKCKICGBDDIPFHBKDIOKCBFNCKBCFPFNKBJDH");
		} else if (p2pvo.did != null && p2pvo.did.length() > 5 && "KYPTP".equalsIgnoreCase(p2pvo.did.substring(0, 5))) {
			handleSession = PPCS_APIs.PPCS_ConnectByServer(p2pvo.did, (byte) 1, 0,
					"EEGDFHBBKBIFGCJKFAHNENFHGEMMGGMHGHENAEDHBBIFKIKACOBODDOJHLKCJCKCBBNHLLCCPFMH");
		} else {
			handleSession = PPCS_APIs.PPCS_Connect(p2pvo.did, (byte) 1, 0);
		}

		// A negative handle is passed back unchanged and the record keeps handle -1, so the next
		// call tries again.
		if (handleSession < 0) {
			return handleSession;
		} else {
			// 为pppp session分配资源
			st_PPCS_Session stPPCSSession = new st_PPCS_Session();
			p2pvo.handleSession = handleSession;
			p2pvo.ppcsSession = stPPCSSession;
			String did = p2pvo.did;
			this.m_didMap.put(did, p2pvo);
		}
		// 启动接收线程
		if (!p2pvo.isLoadThread) {
			p2pvo.isLoadThread = true;
			p2pvo.receiveThread = new ThreadReceiveAction(p2pvo.did);
			p2pvo.receiveThread.setName("ThreadReceiveAction" + p2pvo.did);
			p2pvo.receiveThread.start();
		}
		return 0;
	}
	/**
	 * 重连
	 * 
	 * @param did
	 */
	public void reconnectDev(String did) {
		// Closes the session but keeps the record and its listeners; clearData also clears
		// isLoadThread, which ends the old receive thread so that a later connectDev can start a
		// new one.
		if (this.m_didMap.containsKey(did)) {
			P2PVO p2p = this.m_didMap.get(did);
			int nRet = p2p.handleSession;
			if (nRet >= 0) {
				// 关闭此P2P通道
				sendIOCtrl(nRet, 0x0002, null, 0);
				sendIOCtrl(nRet, 0x0004, null, 0);
				PPCS_APIs.PPCS_Close(nRet);
				p2p.clearData();
			}
		}
	}

	/**
	 * P2P IOTC Disconnect
	 * 
	 * @param did
	 */
	public void disconnectDev(String... did) {
		// Accepts any number of IDs and skips unknown ones; only records with an open handle are
		// closed, cleared of listeners and removed from the map.
		if (did != null && did.length > 0) {
			for (int i = 0; i < did.length; i++) {
				if (this.m_didMap.containsKey(did[i]) == false) {
					continue;
				}
				P2PVO p2p = this.m_didMap.get(did[i]);
				int nRet = p2p.handleSession;
				if (nRet >= 0) {
					// 关闭此P2P通道
					sendIOCtrl(nRet, 0x0002, null, 0);
					sendIOCtrl(nRet, 0x0004, null, 0);
					PPCS_APIs.PPCS_Close(nRet);
					p2p.clear();
					this.m_didMap.remove(p2p.did);
				}
			}
		}
	}

	/**
	 * P2P IOCtrl
	 * 
	 * @param in_iSessionHandle
	 *            P2P Handle
	 * @param nIOCtrlType
	 *            Do type
	 * @param pIOData
	 *            Do value
	 * @param nIODataSize
	 *            Do value size
	 * @return Below 0 as failed, otherwise success
	 */
	public int sendIOCtrl(int in_iSessionHandle, int nIOCtrlType, byte[] pIOData, int nIODataSize) {
		// Builds an 8-byte header plus payload: bytes 0–2 hold the low bytes of 4+size in
		// little-endian order, byte 3 is forced to 0x03, bytes 4–5 hold the type and bytes 6–7 the
		// size. For type 0x0002 with no data the 8 bytes are 04 00 00 03 02 00 00 00.
		if (nIODataSize < 0 || nIOCtrlType < 0) {
			return RESULT_5000;
		}

		int nRet;
		byte[] bytHead = new byte[nIODataSize + 8];
		Arrays.fill(bytHead, (byte) 0x00);
		byte[] byt = Utils.intToByteArrayLittle(4 + nIODataSize);
		System.arraycopy(byt, 0, bytHead, 0, 4);
		// 长度的最高字节被固定标志0x03覆盖
		bytHead[3] = (byte) 0x03;
		bytHead[4] = (byte) (nIOCtrlType);
		bytHead[5] = (byte) (nIOCtrlType >>> 8);
		// With null data the size bytes stay zero, yet a positive nIODataSize still adds that many
		// zero bytes to the packet; only the low 16 bits of the size are written.
		if (pIOData != null) {
			bytHead[6] = (byte) (nIODataSize & 0xFF);
			bytHead[7] = (byte) (nIODataSize >>> 8);
			System.arraycopy(pIOData, 0, bytHead, 8, nIODataSize);
		}
		// Returns PPCS_Write's result unchanged; a negative value means failure.
		nRet = PPCS_APIs.PPCS_Write(in_iSessionHandle, CHANNEL_IOCTRL, bytHead, bytHead.length);
		return nRet;
	}

	/**
	 * Send P2P command
	 * 
	 * @param did
	 * @param nCommandCode
	 *            command type
	 * @param pCommandData
	 *            command value
	 * @param nCommandDataSize
	 *            command value size
	 */
	public synchronized int sendCommand(String did, int nCommandCode, byte[] pCommandData, int nCommandDataSize,
			String... channel) {
		// Synchronized, so command-driven state changes and slot allocation run one caller at a
		// time; the local state below changes even if the write later fails.
		P2PVO p2p = this.m_didMap.get(did);
		int nRet = RESULT_5000;
		if (p2p != null && nCommandDataSize >= 0 && nCommandCode >= 0) {
			// 100 starts a live stream: it marks stream mode, then reserves a slot for the key and
			// starts the device reader when needed.
			if (100 == nCommandCode) { // 连接码流
				this.m_isStreamFlag = true;
				addLocation(did, channel);
			} else if (101 == nCommandCode) {// 断开码流
				// 101 frees the key's slot and decoder and leaves m_isStreamFlag set to true.
				this.m_isStreamFlag = true;
				deleteLocation(did, channel);
			} else if (402 == nCommandCode) {// 连接回放
				// 402 enters playback, leaves stream mode and mutes playback audio through
				// m_isPlayControl until setPlayControl(false).
				this.m_isPlaybackFlag = true;
				this.m_isStreamFlag = false;
				this.m_isPlayControl = true;
				addLocation(did, channel);
			} else if (406 == nCommandCode) {// 断开回放
				this.m_isPlaybackFlag = false;
				this.m_isPlayControl = true;
				this.m_isStreamFlag = false;
				this.m_isPlaybackSeek = false;
				deleteLocation(did, channel);
			} else if (405 == nCommandCode) {// 回放SEEK
				// 405 keeps playback on and makes FIFODecode drop queued frames until
				// m_isPlaybackSeek is cleared.
				this.m_isPlaybackFlag = true;
				this.m_isPlaybackSeek = true;
			} else if (104 == nCommandCode) {// 打开喇叭
				// 打开一个向设备发送音频的线程
				this.m_sendAudio = true;
				// Reuses a running talk thread; the device ID goes into the thread name, and
				// ThreadSendAudio reads it back from there.
				if (this.m_threadSendAudio == null || !this.m_threadSendAudio.isAlive()) {
					this.m_threadSendAudio = new ThreadSendAudio();
					m_threadSendAudio.setName("ThreadSendAudio_" + did);
					this.m_threadSendAudio.start();
				}
			} else if (106 == nCommandCode) {// 关闭喇叭
				// 关闭向设备发送音频的线程
				this.m_sendAudio = false;
			} else if (107 == nCommandCode) {// 开始录像下载
				// 打开一个接收录像文件的线程
				this.m_isFileDownloadFlag = true;
				// For 107, channel[0] is the target file path, not a channel number; only one
				// download thread exists at a time.
				if (threadReadFile == null) {
					threadReadFile = new ThreadReadFile(did, channel[0]);
					DevicesManage.getInstance().cachedThreadPool.execute(threadReadFile);
				}
			} else if (109 == nCommandCode) {// 停止录像下载
				// 停止接收录像文件的线程
				this.m_isFileDownloadFlag = false;
				// Clearing isReadRun lets the download thread finish its current read, close the
				// file and notify the listener.
				if (threadReadFile != null) {
					threadReadFile.isReadRun = false;
					threadReadFile = null;
				}
			}

			int nLen = 0;
			// Command frame: 16-byte header plus payload; bytes 0–3 hold 0xFF0001A3 little-endian
			// (A3 01 00 FF), bytes 4–5 the code, bytes 6–11 zero and bytes 12–15 the payload size.
			// Code 100 with no data gives A3 01 00 FF 64 00 followed by ten zero bytes.
			byte[] bytHead = new byte[nCommandDataSize + 16];
			Arrays.fill(bytHead, (byte) 0x00);
			byte[] byt = Utils.intToByteArrayLittle(0xFF0001A3);
			System.arraycopy(byt, 0, bytHead, nLen, 4);
			nLen += 4;
			bytHead[nLen++] = (byte) nCommandCode;
			bytHead[nLen++] = (byte) (nCommandCode >>> 8);
			if (pCommandData != null) {
				byt = Utils.intToByteArrayLittle(nCommandDataSize);
				System.arraycopy(byt, 0, bytHead, 12, 4);
				System.arraycopy(pCommandData, 0, bytHead, 16, nCommandDataSize);
			}
			// Commands go out on channel 0; a failure is only logged and returned.
			nRet = PPCS_APIs.PPCS_Write(p2p.handleSession, (byte) 0, bytHead, bytHead.length);
			if (nRet < 0) {
				Log.e(TAG, "send command failed,did=" + did + ",ret=" + nRet);
			}
		}
		return nRet;
	}

	public void clearAudioData() {
		if (m_fifoAudio != null) {
			this.m_fifoAudio.removeAll();
		}
	}

	/**
	 * Synchronized with sendCommand, so the wait loop below blocks other callers while it sleeps.
	 */
	private synchronized void addLocation(String did, String... channel) {
		ThreadReadStream oldReadStream;
		// Waits in 150 ms steps while an older reader for this device is still registered but
		// already told to stop, so a new reader is not blocked by that stale entry.
		while ((oldReadStream = m_fifoReadStream.get(did)) != null && !oldReadStream.isReadRun) {
			try {
				Thread.sleep(150);
				Log.e("test_location", "之前的码流接收线程还没有销毁： " + did);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Starts at most one reader per device, on the shared thread pool.
		if (!m_fifoReadStream.containsKey(did)) {
			ThreadReadStream threadReadStream = new ThreadReadStream(did);
			m_fifoReadStream.put(did, threadReadStream);
			DevicesManage.getInstance().cachedThreadPool.execute(threadReadStream);
		}

		// A call without a channel argument uses channel "0".
		String channelId = "0";
		if (channel != null && channel.length > 0) {
			channelId = channel[0];
		}
		String key = did + "_" + channelId;
		// Mask keys reserve all their slots inside addChannel, which returns false so nothing more
		// happens here.
		if (!addChannel(did, key)) {
			return;
		}
		if (!m_locationList.containsKey(key)) {
			// Probes 16 positions starting at the cursor and takes the first free slot modulo 16.
			// Example: cursor 15 with slots 15 and 0 in use tries 15, then 0, then picks 1 and
			// moves the cursor to 2. If all 16 are in use, nothing is stored.
			int nPos = m_locations.get("location");
			int nPosEnd = nPos + 16;
			for (int i = nPos; i < nPosEnd; i++) {
				if (!m_locationList.containsValue(i % 16)) {
					m_locationList.put(key, i % 16);
					m_locations.put("location", i % 16 + 1);
					break;
				}
			}
			Log.e("test_location", " addLocation  key=" + key + " location=" + String.valueOf(m_locationList.get(key)));

		}
	}

	/**
	 * Frees a plain key's slot and stops its decoder; mask keys are handled inside deleteChannel
	 * instead.
	 */
	private synchronized void deleteLocation(String did, String... channel) {
		String channelId = "0";
		if (channel != null && channel.length > 0) {
			channelId = channel[0];
		}
		String key = did + "_" + channelId;
		if (deleteChannel(did, key)) {
			if (m_locationList.containsKey(key)) {
				Log.e("test_location", "  deleteLocation  key=" + key + " location=" + String.valueOf(m_locationList.get(key)));
				m_locationList.remove(key);
			}
			if (m_fifoMap.get(key) != null) {
				FIFODecode decode = m_fifoMap.get(key);
				decode.isRunning = false;
				m_fifoMap.remove(key);
			}
		}
		// 该设备没有其它通道时停止码流接收线程
		boolean isStopStream = true;
		for (String keysLocation : m_locationList.keySet()) {
			if (keysLocation.contains(did)) {
				isStopStream = false;
				break;
			}
		}
		if (isStopStream) {
			ThreadReadStream threadReadStream = m_fifoReadStream.get(did);
			if (threadReadStream != null) {
				threadReadStream.isReadRun = false;
			}
		}
	}

	/**
	 * Mask keys have the form did_mask followed by digits; each '1' at index i reserves a slot for
	 * channel i. Example: "D_mask0101" reserves keys D_1 and D_3. Returns true only for plain
	 * keys.
	 */
	private synchronized boolean addChannel(String did, String ch) {
		boolean isOneChannel = false;
		if (!ch.contains("mask")) {
			isOneChannel = true;
		} else {
			ch = ch.replace(did + "_mask", "");
			int len = ch.length();
			String chOk = "1";
			StringBuilder stringBuilder = new StringBuilder(25);
			String ch_sub;
			for (int i = 0; i < len; i++) {
				ch_sub = ch.substring(i, i + 1);
				if (chOk.equals(ch_sub)) {
					stringBuilder.setLength(0);
					stringBuilder.append(did).append("_").append(i);
					String key_str = stringBuilder.toString();
					if (!m_locationList.containsKey(key_str)) {
						// Wraps the cursor from 16 back to 0 before probing, then uses the same
						// free-slot search as addLocation.
						if (m_locations.get("location") == 16) {
							m_locations.put("location", 0);
						}
						int nPos = m_locations.get("location");
						int nPosEnd = nPos + 16;
						for (int j = nPos; j < nPosEnd; j++) {
							if (!m_locationList.containsValue(j % 16)) {
								m_locationList.put(key_str, j % 16);
								m_locations.put("location", j % 16 + 1);
								Log.e("test_location", " addChannel  key=" + key_str + " location="
										+ String.valueOf(m_locationList.get(key_str)));
								break;
							}
						}
					}
				}
			}
		}
		return isOneChannel;
	}

	/**
	 * Mirrors addChannel: for each '1' in the mask it frees that channel's slot and stops its
	 * decoder; returns true only for plain keys.
	 */
	private synchronized boolean deleteChannel(String did, String ch) {
		boolean isOneChannel = false;
		if (!ch.contains("mask")) {
			isOneChannel = true;
		} else {
			ch = ch.replace(did + "_mask", "");
			int len = ch.length();
			String chOk = "1";
			StringBuilder stringBuilder = new StringBuilder(25);
			String ch_sub;
			for (int i = 0; i < len; i++) {
				ch_sub = ch.substring(i, i + 1);
				if (chOk.equals(ch_sub)) {
					stringBuilder.setLength(0);
					stringBuilder.append(did).append("_").append(i);
					String key_str = stringBuilder.toString();
					if (m_locationList.containsKey(key_str)) {
						Log.e("test_location",
								" deleteChannel  key=" + key_str + " location=" + String.valueOf(m_locationList.get(key_str))
										+ "  mask= " + ch);
						m_locationList.remove(key_str);
					}
					if (m_fifoMap.containsKey(key_str)) {
						FIFODecode decode = m_fifoMap.get(key_str);
						m_fifoMap.remove(key_str);
						decode.isRunning = false;
					}
				}
			}
		}
		return isOneChannel;
	}

	/**
	 * A channelConfig of 1 maps to stereo and anything else to mono; an audioFormat of 1 maps to
	 * 16-bit PCM and anything else to 8-bit. Returns false both on failure and when a track
	 * already exists.
	 */
	public synchronized boolean initAudioDev(int sampleRateInHz, int channelConfig, int audioFormat) {
		boolean bRet = false;
		if (!this.m_bInitAudio) {
			if (channelConfig == 1) {
				channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
			} else {
				channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
			}
			if (audioFormat == 1) {
				audioFormat = AudioFormat.ENCODING_PCM_16BIT;
			} else {
				audioFormat = AudioFormat.ENCODING_PCM_8BIT;
			}
			int mMinBufSize = AudioTrack
					.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
			// A bad parameter set produces no track, and m_bInitAudio stays false so a later call
			// can try again.
			if (mMinBufSize == AudioTrack.ERROR_BAD_VALUE || mMinBufSize == AudioTrack.ERROR) {
				return bRet;
			}
			try {
				m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, channelConfig,
						audioFormat, mMinBufSize, AudioTrack.MODE_STREAM);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return bRet;
			}
			// Starts playback at once, using the minimum buffer in stream mode, so callers only
			// need to write PCM data.
			this.m_AudioTrack.play();
			this.m_bInitAudio = true;
			bRet = true;
		}
		return bRet;
	}

	public synchronized void deinitAudioDev() {
		if (this.m_bInitAudio) {
			if (this.m_AudioTrack != null) {
				this.m_AudioTrack.stop();
				this.m_AudioTrack.release();
				this.m_AudioTrack = null;
			}
			this.m_bInitAudio = false;
		}
	}

	/**
	 * Returns PPCS_Check's result for the stored handle and session struct, or RESULT_5000 for an
	 * unknown device.
	 */
	public synchronized int checkStatus(String m_did) {
		P2PVO p2p = this.m_didMap.get(m_did);
		if (null == p2p) {
			return RESULT_5000;
		} else {
			int nRet = PPCS_APIs.PPCS_Check(p2p.handleSession,p2p.ppcsSession);
			return nRet;
		}
	}

	/**
	 * Keys are "did_channel"; channel 10000 forms the catch-all key that decoders read at
	 * creation. A listener already registered under any key is not added again, while a different
	 * listener replaces the one under the same key.
	 */
	public void regAVListener(String m_did, int channel, IAVListener listener) {
		P2PVO p2p = this.m_didMap.get(m_did);
		if (p2p != null) {
			String key = m_did + "_" + channel;
			ConcurrentHashMap<String, IAVListener> avListener = p2p.avListeners;
			if (!avListener.containsKey(key)) {
				avListener.put(key, listener);
			} else {
				if (!avListener.containsValue(listener)) {
					avListener.put(key, listener);
				}
			}
		}
	}

	/**
	 * Removes the key only if this listener is registered somewhere in the device's map, not
	 * necessarily under this key.
	 */
	public void unregAVListener(String m_did, int channel, IAVListener listener) {
		P2PVO p2p = this.m_didMap.get(m_did);
		if (p2p != null) {
			String key = m_did + "_" + channel;
			ConcurrentHashMap<String, IAVListener> avListener = p2p.avListeners;
			if (avListener.containsKey(key) && avListener.containsValue(listener)) {
				avListener.remove(key);
			}
		}
	}

	// 开始录像
	public void startRecord(String did, int channel, String filenName) {
		// Only records the request; the device's running ThreadReadStream opens the file when the
		// next frame of this device arrives.
		this.recordDid = did;
		this.recordChannel = channel;
		this.recordFileName = filenName;
		this.isRecording = true;
	}

	// 停止录像
	public void stopRecord() {
		// The file is closed by ThreadReadStream, so the stop takes effect only when another frame
		// of the recorded device arrives or when that reader exits.
		this.isStopRecording = true;
	}
	
	// 回放监听器
	private ConcurrentHashMap<String, IAVListener> m_avListeners = new ConcurrentHashMap<String, IAVListener>();

	// 注册回放监听器
	public void regAVListenerPlayBack(String m_did, int channel, IAVListener listener) {
		// Same rules as regAVListener, but for the device-independent map that feeds local file
		// playback.
		String key = m_did + "_" + channel;
		if (!m_avListeners.containsKey(key)) {
			m_avListeners.put(key, listener);
		} else {
			if (!m_avListeners.containsValue(listener)) {
				m_avListeners.put(key, listener);
			}
		}
	}

	// 注销回放监听器
	public void unregAVListenerPlayBack(String m_did, int channel, IAVListener listener) {
		String key = m_did + "_" + channel;
		if (m_avListeners.containsKey(key) && m_avListeners.containsValue(listener)) {
			m_avListeners.remove(key);
		}
	}
	
	// 本地文件回放
	private boolean isStopLocalPlayBack = false;
	private boolean isPauseLocalPlayBack = false;
	private boolean m_loaclPlayAudio = false;
	/**
	 * -1 means no seek is pending; any other value is the tv_sec the reader must jump to.
	 */
	private int m_localSeekTime = -1;
	/**
	 * While true, the local reader keeps emptying both queues and reads nothing new.
	 */
	private boolean isLocalSeek = false;
	private FIFOLocalPlay m_localFifoAudio = new FIFOLocalPlay();
	/**
	 * Non-null while a local playback runs; the reader's close clears it, which lets
	 * startLocalPalyBack begin again.
	 */
	ThreadReadLocalStream threadReadLocalStream = null;

	/**
	 * Does nothing while a playback is running; otherwise it resets every local flag and the audio
	 * queue before starting the reader.
	 */
	public void startLocalPalyBack(String did, String filenName) {
		if (threadReadLocalStream == null) {
			this.isStopLocalPlayBack = false;
			this.isPauseLocalPlayBack = false;
			this.m_loaclPlayAudio = false;
			this.m_localSeekTime = -1;
			this.isLocalSeek = false;
			this.m_localFifoAudio.removeAll();
			this.threadReadLocalStream = new ThreadReadLocalStream(did, filenName);
			threadReadLocalStream.start();
		}

	}

	public void stopLocalPalyBack() {
		this.isStopLocalPlayBack = true;
	}

	// 0 播放结束,1播放中,2暂停
	public int isLocalPlaying() {
		// Reports 0 when no reader exists, 2 when one exists and is paused, and 1 otherwise.
		if (threadReadLocalStream == null) {
			return 0;
		} else if (threadReadLocalStream != null && !isPauseLocalPlayBack) {
			return 1;
		} else {
			return 2;
		}
	}

	// 播放暂停
	public void setLocalpause(boolean isPause) {
		this.isPauseLocalPlayBack = isPause;
	}

	// 设置是否播放音频
	public void setLocalPlayAudio(boolean isPlay) {
		// Turning audio off also empties the queue, so no stale frames play after it is turned
		// back on.
		this.m_loaclPlayAudio = isPlay;
		if (!m_loaclPlayAudio) {
			m_localFifoAudio.removeAll();
		}
	}

	// 获得视频文件总时长
	public int getLocalPlayTotolTime(String filenName) {
		// Parses the recording layout of a 19-byte file header followed by frames of a 28-byte
		// head and media_length bytes. Returns the last video frame's tv_sec minus the first
		// keyframe's tv_sec, for example 160 - 100 = 60, or -1 if any error occurs.
		int localPlayTotolTime = -1;
		FileInputStream fileInputStream = null;
		FileChannel fc = null;
		try {
			fileInputStream = new FileInputStream(filenName);
			fc = fileInputStream.getChannel();
			long m_fileSize = fc.size();

			// 跳过文件头
			fileInputStream.skip(19);
			long readLength = 19;
			byte[] frameHead = new byte[32 - 4];
			int firstTime = 0;
			int lastTime = 0;
			while (readLength < m_fileSize) {
				fileInputStream.read(frameHead);
				RealMediaHeader m_realHeader = Protocol_APIs.getLocalPlayHead(frameHead);
				fileInputStream.skip(m_realHeader.media_length);
				readLength += 28 + m_realHeader.media_length;
				// Only the first keyframe sets the start; later key and non-key frames move the
				// end, and audio frames are skipped.
				if (firstTime == 0 && m_realHeader.frametype == 1) { // keyframe
					firstTime = m_realHeader.tv_sec;
				} else if (m_realHeader.frametype == 1 || m_realHeader.frametype == 2) {
					lastTime = m_realHeader.tv_sec;
				}
			}
			localPlayTotolTime = lastTime - firstTime;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fc != null) {
				try {
					fc.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return localPlayTotolTime;
	}

	// 回放任意时间播放
	public void localPlaySeekToTime(int time) {
		// Seek requests are only stored while a playback runs; the reader clears the value once
		// the target is found.
		if (threadReadLocalStream == null)
			Log.e("test_position", "没有开始回放");
		else
			this.m_localSeekTime = time;
	}

	// 回放任意时间播放
	public void setlocalPlaySeek(boolean isSeek) {
		if (threadReadLocalStream == null)
			Log.e("setlocalPlaySeek", "没有开始回放");
		else
			this.isLocalSeek = isSeek;
	}
	
	
	
	/**
	 * Reads a recording file frame by frame and feeds video into a 20-frame decode queue and audio
	 * into m_localFifoAudio, handling stop, seek and end of file; the decoder always uses key
	 * did_0 and slot 0.
	 */
	class ThreadReadLocalStream extends Thread {

		private ThreadLocalPlayAudio m_threadLocalPlayAudio;
		private FIFODecodeLocalPlayBack decode;
		private FileInputStream fileInputStream;
		private long readLength;
		private byte[] frameHead = new byte[32 - 4];
		/**
		 * A single body buffer is reused for every frame read from the file.
		 */
		private byte[] frameBody = new byte[MAX_SIZE_BUF];
		private String did, filenName;

		public ThreadReadLocalStream(String did, String filenName) {
			this.did = did;
			this.filenName = filenName;
		}

		public void run() {
			FileChannel fc = null;
			try {
				fileInputStream = new FileInputStream(filenName);
				// 跳过文件头
				fileInputStream.skip(19);
				readLength = 19;
				fc = fileInputStream.getChannel();
				long m_size = fc.size();

				String key = did + "_" + "0";
				decode = new FIFODecodeLocalPlayBack(key, did, 0, 20);
				decode.start();
				m_threadLocalPlayAudio = new ThreadLocalPlayAudio();
				m_threadLocalPlayAudio.start();
				readLoop: while (true) {
					// At end of file it waits in 20 ms steps until the decoder's queue is empty,
					// so the last frames still play, unless a stop arrives first.
					if (readLength >= m_size) {
						// 文件读完后等待缓存的帧播放完
						while (true) {
							if (decode.m_fifoVideo.getSize() <= 0) {
								break readLoop;
							} else {
								if (isStopLocalPlayBack) {
									close();
									// This path resets the stop flag itself; the stop path below
									// leaves it set.
									isStopLocalPlayBack = false;
									return;
								}
								Thread.sleep(20);
							}
						}
					} else {
						if (isStopLocalPlayBack) {
							if (fc != null) {
								fc.close();
							}
							if (fileInputStream != null) {
								fileInputStream.close();
							}
							close();
							return;
						}

						// While a seek is in progress, anything already queued is discarded, so
						// the old position does not keep playing.
						while (isLocalSeek) {
							if (decode.m_fifoVideo.getSize() > 0) {
								decode.m_fifoVideo.removeAll();
								m_localFifoAudio.removeAll();
							}
							Thread.sleep(20);
						}
						if (m_localSeekTime != -1) {
							// Moves back to just after the 19-byte header and scans forward until
							// it finds a frame whose tv_sec equals the target exactly; that frame
							// is queued like a normal one.
							fileInputStream.skip(-readLength + 19);
							int m_readLength = 19;
							while (m_readLength < m_size) {
								fileInputStream.read(frameHead);
								RealMediaHeader m_realHeader = Protocol_APIs.getLocalPlayHead(frameHead);
								if (m_realHeader.tv_sec == m_localSeekTime) {
									fileInputStream.read(frameBody, 0, m_realHeader.media_length);
									m_readLength += 28 + m_realHeader.media_length;
									if (m_loaclPlayAudio) {
										if (m_realHeader.frametype == 1 || m_realHeader.frametype == 2)
											decode.m_fifoVideo.addLast(new VideoNodeByLocalPlayBack(m_realHeader, frameBody,
													m_realHeader.media_length));
										else if (m_realHeader.frametype == 8) {
											m_localFifoAudio.addLast(new LocalAudioNode(frameBody,
													m_realHeader.media_length, 137));

										}
									} else {
										if (m_realHeader.frametype == 1 || m_realHeader.frametype == 2)
											decode.m_fifoVideo.addLast(new VideoNodeByLocalPlayBack(m_realHeader, frameBody,
													m_realHeader.media_length));
									}
									readLength = m_readLength;
									m_localSeekTime = -1;
									// Clearing the decoder's last frame time restarts its pacing,
									// so no long wait follows the jump.
									decode.m_lLastFrameTime = 0;
									break;
								} else {
									fileInputStream.skip(m_realHeader.media_length);
									m_readLength += 28 + m_realHeader.media_length;
								}
							}
							// If no frame carries exactly that second, playback ends instead of
							// continuing from the old position.
							if (m_localSeekTime != -1) {
								// 没有找到对应时间的帧,结束播放
								m_localSeekTime = -1;
								close();
								return;
							}
						}
						// Back-pressure: reading pauses while more than 10 video frames wait,
						// which keeps memory use and seek latency low.
						while (decode.m_fifoVideo.getSize() > 10) {
							Thread.sleep(20);
						}
						fileInputStream.read(frameHead);
						RealMediaHeader m_realHeader = Protocol_APIs.getLocalPlayHead(frameHead);
						fileInputStream.read(frameBody, 0, m_realHeader.media_length);
						readLength += 28 + m_realHeader.media_length;
						// Audio frames are queued only when local audio is on; frame types other
						// than 1, 2 and 8 are read and dropped.
						if (m_loaclPlayAudio) {
							if (m_realHeader.frametype == 1 || m_realHeader.frametype == 2)
								decode.m_fifoVideo.addLast(new VideoNodeByLocalPlayBack(m_realHeader, frameBody,
										m_realHeader.media_length));
							else if (m_realHeader.frametype == 8) {
								m_localFifoAudio.addLast(new LocalAudioNode(frameBody, m_realHeader.media_length,
										137));
							}
						} else {
							if (m_realHeader.frametype == 1 || m_realHeader.frametype == 2)
								decode.m_fifoVideo.addLast(new VideoNodeByLocalPlayBack(m_realHeader, frameBody,
										m_realHeader.media_length));
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fc != null) {
					try {
						fc.close();
						Log.e("ThreadReadLocalStream", " fc is close ");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fileInputStream != null) {
					try {
						fileInputStream.close();
						Log.e("ThreadReadLocalStream", " fileInputStream is close ");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			close();
		}

		/**
		 * Stops the decoder and audio threads and clears the outer reference, so isLocalPlaying
		 * reports 0 and a new playback can start.
		 */
		public void close() {
			if (decode != null)
				decode.close();
			if (m_threadLocalPlayAudio != null)
				m_threadLocalPlayAudio.close();
			threadReadLocalStream = null;
			decode = null;
			m_threadLocalPlayAudio = null;
		}

	}

	/**
	 * Plays local audio frames: it polls the queue every 20 ms and creates an 8000 Hz mono 16-bit
	 * track on the first frame.
	 */
	class ThreadLocalPlayAudio extends Thread {

		public final static int MAX_AUDIOBUF = 5120;
		public final static int ADPCM_DECODE_BYTE_SIZE = 640;
		public final static int ADPCM_ENCODE_BYTE_SIZE = 320;
		private AudioTrack m_localAudioTrack = null;
		private boolean m_localbInitAudio = false;
		private boolean isRunning = true;
		/**
		 * pRaw holds up to 5120 bytes, that is 8 decoded 640-byte blocks per write.
		 */
		byte[] pRaw = new byte[MAX_AUDIOBUF];
		byte[] bufTmp = new byte[ADPCM_DECODE_BYTE_SIZE];
		private int[] pOutLen = new int[1];
		private int nSize, rlength = 0, size;
		ArrayList<byte[]> outList = new ArrayList<byte[]>();

		public void run() {
			while (isRunning) {
				try {
					if (m_localFifoAudio.isEmpty()) {
						Thread.sleep(20);
					} else {
						LocalAudioNode audioNode = m_localFifoAudio.removeHead();
						if (audioNode != null) {
							if (!this.m_localbInitAudio) { // 如果还没有init
								initLocalAudioDev(8000, 0, 1);
							}
							doAudioPlayer(audioNode.codeId, audioNode.audioData, audioNode.nAudioDataSize);
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
			// On exit it empties the queue and releases its own track, which is separate from the
			// live-stream track.
			m_localFifoAudio.removeAll();
			deinitLocalAudioDev();
		}

		public void close() {
			this.isRunning = false;
		}

		/**
		 * Codecs 137 and 138 are decoded in 320-byte blocks, each into 640 bytes of PCM, and
		 * written in one call; other codec IDs are dropped.
		 */
		private void doAudioPlayer(int nCodecID, byte[] bytAudioData, int nAudioDataSize) {

			switch (nCodecID) {
			case 137:
			case 138:
				bytAudioData = handlerLocalAudioData(bytAudioData, nAudioDataSize);
				int nBufSize = bytAudioData.length;
				nSize = 0;
				Arrays.fill(pOutLen, 0);
				int m_audioSize = nBufSize / ADPCM_ENCODE_BYTE_SIZE;
				for (int i = 0; i < m_audioSize; i++) {
					// from N byte to 640 byte.
					System.arraycopy(bytAudioData, i * ADPCM_ENCODE_BYTE_SIZE, bytAudioData, 0, ADPCM_ENCODE_BYTE_SIZE);
					if (nCodecID == 138) {
						AdpcmCodec.G711A_AudioDecode(bufTmp, pOutLen, bytAudioData, ADPCM_ENCODE_BYTE_SIZE);
					} else if (nCodecID == 137) {
						AdpcmCodec.G711U_AudioDecode(bufTmp, pOutLen, bytAudioData, ADPCM_ENCODE_BYTE_SIZE);
					}
					System.arraycopy(bufTmp, 0, pRaw, nSize, ADPCM_DECODE_BYTE_SIZE);
					nSize += ADPCM_DECODE_BYTE_SIZE;
				}
				m_localAudioTrack.write(pRaw, 0, nSize);
				break;

			default:
				break;
			}
		}

		/**
		 * Payloads over 320 bytes are taken as 320-byte blocks separated by 28-byte gaps, which
		 * are removed. Example: 668 bytes gives blocks at 0 and 348, joined into 640 bytes.
		 */
		private byte[] handlerLocalAudioData(byte[] in_datas, int nAudioDataSize) {
			byte[] datas = in_datas;
			if (nAudioDataSize > ADPCM_ENCODE_BYTE_SIZE) {
				outList.clear();
				rlength = 0;
				while (rlength < nAudioDataSize) {
					byte[] outs = new byte[ADPCM_ENCODE_BYTE_SIZE];
					System.arraycopy(in_datas, rlength, outs, 0, ADPCM_ENCODE_BYTE_SIZE);
					outList.add(outs);
					rlength += ADPCM_ENCODE_BYTE_SIZE + 28;
				}
				size = outList.size();
				datas = new byte[size * ADPCM_ENCODE_BYTE_SIZE];
				int i = 0;
				for (byte[] nt : outList) {
					System.arraycopy(nt, 0, datas, i * ADPCM_ENCODE_BYTE_SIZE, ADPCM_ENCODE_BYTE_SIZE);
					i++;
				}
			}
			return datas;
		}

		/**
		 * Same parameter mapping as initAudioDev, but for this thread's own track.
		 */
		public synchronized boolean initLocalAudioDev(int sampleRateInHz, int channelConfig, int audioFormat) {
			boolean bRet = false;
			if (!this.m_localbInitAudio) {
				if (channelConfig == 1) {
					channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
				} else {
					channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
				}
				if (audioFormat == 1) {
					audioFormat = AudioFormat.ENCODING_PCM_16BIT;
				} else {
					audioFormat = AudioFormat.ENCODING_PCM_8BIT;
				}
				int mMinBufSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
				if (mMinBufSize == AudioTrack.ERROR_BAD_VALUE || mMinBufSize == AudioTrack.ERROR) {
					return bRet;
				}
				try {
					this.m_localAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, channelConfig, audioFormat,
							mMinBufSize, AudioTrack.MODE_STREAM);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					return bRet;
				}

				m_localAudioTrack.play();
				this.m_localbInitAudio = true;
				bRet = true;
			}
			return bRet;
		}

		public synchronized void deinitLocalAudioDev() {
			if (this.m_localbInitAudio) {
				if (m_localAudioTrack != null) {
					m_localAudioTrack.stop();
					m_localAudioTrack.release();
					m_localAudioTrack = null;
				}
				this.m_localbInitAudio = false;
			}
		}
	}

	/**
	 * Decodes the local playback queue on slot 0, paces frames by their timestamps and sends each
	 * frame to every playback listener whose key matches; when it stops it reports the end of
	 * playback.
	 */
	class FIFODecodeLocalPlayBack extends Thread {

		boolean isRunning = false;
		private IAVListener listener;
		private FIFOVideoByLocalPlayBack m_fifoVideo;
		private int nFrameSize, tv_sec, tv_msec, frametype;
		private String did, key, avListeners_keys;
		private int m_width = 0;
		private int m_height = 0;
		private boolean isFirstLoad = true;
		private boolean isNotDecode = true;
		private int[] arrDataSize = new int[4];
		private byte[] out_datas = new byte[0];
		private VideoNodeByLocalPlayBack videoNode;
		private Set<Map.Entry<String, IAVListener>> entrySet;
		private int channel, nTimeUsed, position, out_datasSize;
		private boolean isDecodeFail = false;
		private long m_beginTick = 0;
		private long m_endTick = 0;
		private int m_nReSleepTime = 0;
		private int m_nRemainTime = 0;
		private int m_nSleepTime = 0;
		public long m_lLastFrameTime = 0;
		private int m_nLastFrameNo = 0;
		private int[] dataSize = new int[2];
		private int fps = 0;
		private int codeRate = 0;
		private long CurrentFramenTime = 0;
		private int ret = -1;
		private Integer nsps_buf_offset = new Integer(0);
		private Integer sps_len = new Integer(0);
		private Integer codecType = new Integer(0);
		private int decodeCount = 0;
		private int m_location;
		private String m_stringLocation, m_default_one;

		/**
		 * The run flag is set in the constructor, so close can stop the thread even before it has
		 * started.
		 */
		public FIFODecodeLocalPlayBack(String key, String did, int channel, int maxFrame) {
			m_fifoVideo = new FIFOVideoByLocalPlayBack(maxFrame);
			this.key = new String(key);
			this.did = new String(did);
			this.channel = channel;
			this.m_location = 0;
			m_stringLocation = String.valueOf(m_location);
			// Listeners registered under did_10000 receive the frames of every channel of this
			// device.
			m_default_one = did + "_" + "10000";
			open();
		}

		/**
		 * Frames are dropped until the first keyframe decodes; at least 3 frames are then buffered
		 * before steady playback starts.
		 */
		public void run() {
			m_beginTick = System.currentTimeMillis();
			while (isRunning) {
				try {
					if (m_fifoVideo.isEmpty()) {
						Thread.sleep(20);
					} else {
						// Pause keeps the queued frames and checks again every 20 ms.
						if (isPauseLocalPlayBack) {
							Thread.sleep(20);
							continue;
						}
						if (isFirstLoad) {
							if (isNotDecode) {
								VideoNodeByLocalPlayBack videoNode = m_fifoVideo.removeHead();
								if (videoNode.m_header.frametype == 1) { // 如果是关键帧就解码
									doVideoData(videoNode.m_header, videoNode.pAVData, videoNode.nAVDataSize);
									isNotDecode = false;
								}
								continue;
							} else {
								if (m_fifoVideo.getSize() < 3) {
									Thread.sleep(20);
									continue;
								}
								isFirstLoad = false;
							}
						}
						videoNode = m_fifoVideo.removeHead();
						if (videoNode != null) {
							doVideoData(videoNode.m_header, videoNode.pAVData, videoNode.nAVDataSize);
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
			// On exit it frees the H265 decoder slot, drops the queue and tells the settings
			// listener that local playback has finished.
			ReleaseDecode();
			releaseResource();
			DevicesManage.getInstance();
            DevicesManage.mSettingListener.retLocalPlaybackFinish();
		}

		public void open() {
			isRunning = true;
		}

		public void close() {
			isRunning = false;
		}

		public void releaseResource() {
			m_fifoVideo.removeAll();
			m_fifoVideo = null;
			out_datas = null;
		}

		/**
		 * The slot is marked free (-1) only when deleting the decoder returns 0.
		 */
		private void ReleaseDecode() {
			if (ConstantsCore.m_nInitH265DecoderMore[m_location] != -1) {
				int Ret = HWH265_APIs.delete(m_location);
				if (Ret == 0) {
					ConstantsCore.m_nInitH265DecoderMore[m_location] = -1;
					Log.e(TAG, "销毁H265解码器：" + key + "  " + m_location);
				}
			}
		}

		@SuppressWarnings("static-access")
		private void doVideoData(RealMediaHeader m_header, byte[] pAVData, int nAVDataSize) throws Exception {
			position = m_header.getResevered()[0];
			tv_sec = m_header.getTv_sec();
			tv_msec = m_header.getTv_msec();
			// Uses tv_sec * 1000 + tv_msec / 1000 as milliseconds; for example tv_sec 10 with
			// tv_msec 500000 gives 10500.
			CurrentFramenTime = tv_msec / 1000 + tv_sec * 1000L;
			frametype = m_header.frametype;
			switch (m_header.codec_id) {
			case 78: // H264
				// After a decode failure, non-key frames are skipped until the next keyframe,
				// because they depend on the frames that failed.
				if (isDecodeFail && frametype != 1) {
					break;
				} else isDecodeFail = false;
				nFrameSize = m_header.getMedia_length();
				if (nFrameSize > 0) {
					try {
						// Keyframes give the size from the SPS; if parsing fails the size falls
						// back to 1920x1080 so decoding can still be tried.
						if (frametype == 1) {
							int Ret = HWH265_GetWidth_APIs.getSpsInfoFromFrame(pAVData, nAVDataSize, nsps_buf_offset, sps_len,
									codecType, 78);
							if (Ret >= 0) {
								Arrays.fill(dataSize, 0);
								HWH265_GetWidth_APIs.h264ParseSequenceParameterSet(pAVData, sps_len, dataSize, nsps_buf_offset);
								m_width = dataSize[0];
								m_height = dataSize[1];
							}

							if (m_lLastFrameTime == 0) {
								m_beginTick = System.currentTimeMillis();
							}
							if (m_width <= 0 || m_height <= 0) {
								m_width = 1920;
								m_height = 1080;
							}
						}
						if (m_width <= 0 || m_height <= 0) {
							break;
						}
						// Output buffer for YUV 4:2:0 at 1.5 bytes per pixel, for example
						// 1920*1080*3/2 = 3110400; it is reallocated only when the size changes.
						out_datasSize = m_width * m_height * 3 / 2;
						if (out_datas.length != out_datasSize) {
							out_datas = new byte[out_datasSize];
						}
						ret = FfmpegIF.DecodingNewYUVWithStringChannel(m_stringLocation, out_datas, out_datasSize, pAVData, nFrameSize,
								arrDataSize);
						// From the fifth failure in a row on, each further failure reopens this
						// slot's decoder at 640x360, because decodeCount is reset only by a
						// successful decode.
						if (ret <= 0) {
							nFrameSize = 0;
							isDecodeFail = true;
							decodeCount++;
							if (decodeCount >= 5) {
								FfmpegIF.DecodeReleaseWithStringChannel(m_stringLocation);
								ConstantsCore.m_nInitH264DecoderMore[m_location] = FfmpegIF.DecodeInitWithStringChannel(
										m_stringLocation, 640, 360, 0x1C);
							}
							break;
						} else {
							decodeCount = 0;
						}
						// Takes over the size the decoder reports, so the next buffer matches the
						// stream's real resolution.
						if (m_width != arrDataSize[0] || m_height != arrDataSize[1]) {
							m_width = arrDataSize[0];
							m_height = arrDataSize[1];
						}
						// The target gap is the timestamp difference, with 40 ms used for the
						// first frame, for gaps of 0 or less and for gaps over 1 s; a break in
						// frame numbers sets it to 0 so nothing waits.
						m_endTick = System.currentTimeMillis();
						if (m_lLastFrameTime != 0) {
							m_nSleepTime = (int) (CurrentFramenTime - m_lLastFrameTime);
							if (m_nSleepTime <= 0) {
								m_nSleepTime = 40;
							}
						}
						if (m_lLastFrameTime == 0 || (m_nSleepTime > 1000)) {
							m_nSleepTime = 40;
						}

						if (m_header.getFrameno() != (m_nLastFrameNo + 1)) {
							m_nSleepTime = 0;
							m_nRemainTime = 0;
						}
						m_nLastFrameNo = m_header.getFrameno();
						m_lLastFrameTime = CurrentFramenTime;
						nTimeUsed = (int) (m_endTick - m_beginTick - m_nReSleepTime);
						if (nTimeUsed > 1000)
							nTimeUsed = 40;
						m_beginTick = System.currentTimeMillis();
						// Sleeps for whatever is left of the gap after decoding, and carries any
						// overrun forward. Example: a 40 ms gap after 15 ms of work sleeps 25 ms;
						// after 55 ms of work it sleeps 0 and keeps 15 ms, which the next frame
						// subtracts.
						if (m_nSleepTime > nTimeUsed + m_nRemainTime) {
							m_nReSleepTime = m_nSleepTime - nTimeUsed - m_nRemainTime;
							Thread.sleep(m_nReSleepTime);
							m_nRemainTime = 0;
						} else {
							m_nRemainTime = nTimeUsed + m_nRemainTime - m_nSleepTime;
							m_nReSleepTime = 0;
							if (m_nRemainTime > 1000) {
								// 防止时间发生异常
								m_nRemainTime = 0;
							}
						}

						// Listeners get the compressed frame, its timestamp and position, and the
						// decoded YUV buffer.
						updateAllDate(did, channel, pAVData, nFrameSize, frametype, m_width, m_height, fps, 78,
								tv_sec, (byte) position, codeRate, out_datas);
					} catch (Exception e) {
						Log.e(TAG, e.toString(), e);
					}
				}
				break;

			case 80: // H265
				// Until this slot has an H265 decoder, non-key frames are dropped, since only a
				// keyframe's SPS gives the size needed to create one.
				if (ConstantsCore.m_nInitH265DecoderMore[m_location] == -1) {
					if (frametype != 1) {
						Log.e(TAG, "clear not I frame data key=" + key + ",framteType=" + frametype);
						break;
					}
				}
				if (isDecodeFail && frametype != 1) {
					break;
				} else isDecodeFail = false;
				int retH265 = 0;
				if (frametype == 1) {
					HWH265_GetWidth_APIs.getSpsInfoFromFrame(pAVData, nAVDataSize, nsps_buf_offset, sps_len, codecType,
							80);
					Arrays.fill(dataSize, 0);
					HWH265_GetWidth_APIs.h265ParseSequenceParameterSet(pAVData, sps_len, dataSize, nsps_buf_offset);
					// Creates the decoder with the SPS size, or deletes and recreates it when a
					// keyframe reports a different size.
					if (ConstantsCore.m_nInitH265DecoderMore[m_location] == -1) {
						ConstantsCore.m_nInitH265DecoderMore[m_location] = HWH265_APIs.createWithChannel(m_location, dataSize[0],
								dataSize[1]);
						m_width = dataSize[0];
						m_height = dataSize[1];

					} else {
						if (dataSize[0] != m_width || dataSize[1] != m_height) {
							HWH265_APIs.delete(m_location);
							ConstantsCore.m_nInitH265DecoderMore[m_location] = -1;// 销毁完成
							ConstantsCore.m_nInitH265DecoderMore[m_location] = HWH265_APIs.createWithChannel(m_location,
									dataSize[0], dataSize[1]);
							m_width = dataSize[0];
							m_height = dataSize[1];
						}
					}
					if (m_lLastFrameTime == 0) {
						m_beginTick = System.currentTimeMillis();
					}
				}
				int nFrameSizeH265 = m_header.getMedia_length();
				// Runs at most once; the loop only allows leaving the block early with break.
				while (nFrameSizeH265 > 0 && m_width > 0 && m_height > 0) {
					try {
						out_datasSize = m_width * m_height * 3 / 2;
						if (out_datas.length != out_datasSize) {
							out_datas = new byte[out_datasSize];
						}
						retH265 = HWH265_APIs.decodeAU(m_location, pAVData, nFrameSizeH265, out_datas, out_datasSize, arrDataSize);
						if (retH265 <= 0) {
							Log.e(TAG, "no decode data");
							isDecodeFail = true;
							break;
						}

						// A mismatched output size skips delivery of this frame without adopting
						// the new size.
						if (arrDataSize[0] > 0 && (m_width != arrDataSize[0] || m_height != arrDataSize[1])) {
							Log.e(TAG, "bmp width and height,change=" + arrDataSize[2]);
							break;
						}
						m_endTick = System.currentTimeMillis();
						if (m_lLastFrameTime != 0) {
							m_nSleepTime = (int) (CurrentFramenTime - m_lLastFrameTime);
							if (m_nSleepTime <= 0) {
								m_nSleepTime = 40;
							}
						}
						if (m_lLastFrameTime == 0 || (m_nSleepTime > 1000)) {
							m_nSleepTime = 40;
						}

						if (m_header.getFrameno() != (m_nLastFrameNo + 1)) {
							m_nSleepTime = 0;
							m_nRemainTime = 0;
						}
						m_nLastFrameNo = m_header.getFrameno();
						m_lLastFrameTime = CurrentFramenTime;
						nTimeUsed = (int) (m_endTick - m_beginTick - m_nReSleepTime);
						if (nTimeUsed > 1000)
							nTimeUsed = 40;
						m_beginTick = System.currentTimeMillis();
						if (m_nSleepTime > nTimeUsed + m_nRemainTime) {
							m_nReSleepTime = m_nSleepTime - nTimeUsed - m_nRemainTime;
							Thread.sleep(m_nReSleepTime);
							m_nRemainTime = 0;
						} else {
							m_nRemainTime = nTimeUsed + m_nRemainTime - m_nSleepTime;
							m_nReSleepTime = 0;
							if (m_nRemainTime > 1000) {
								// 防止时间发生异常
								m_nRemainTime = 0;
							}
						}

						updateAllDate(did, channel, pAVData, nFrameSizeH265, frametype, m_width, m_height, fps,
								80, tv_sec, (byte) position, codeRate, out_datas);
					} catch (Exception e) {
						Log.e(TAG, e.toString(), e);
					}
					break;
				}
				break;
			}
		}

		/**
		 * Matching is by substring: a listener key such as D_05 contains the decoder key D_0 and
		 * therefore also receives these frames.
		 */
		public void updateAllDate(String did, int channel, byte[] datas, int nAVDataSize, int iAVFlag, int bmpWidth, int bmpHeight,
				int fps, int codec_id, int in_iMsec, byte cPositionId, int codeRate, byte[] yuvDatas) {

			entrySet = m_avListeners.entrySet();
			for (Map.Entry<String, IAVListener> entry : entrySet) {
				avListeners_keys = entry.getKey();
				if (avListeners_keys.contains(key) || avListeners_keys.contains(m_default_one)) {
					listener = entry.getValue();
					listener.updateMoreDataAVInfo(did, channel, datas, nAVDataSize, iAVFlag, bmpWidth, bmpHeight, fps, codec_id);
					listener.updateMoreDataAVInfoDate(did, channel, in_iMsec, cPositionId);
					listener.updateMoreYUVFrame(did, channel, yuvDatas, bmpWidth, bmpHeight, codeRate, key);
				}
			}
		}
	}

	/**
	 * Saves a remote recording sent on channel 4: each frame's body, without its 32-byte header,
	 * is appended to filePath until a frame of type 129 with an empty body arrives or isReadRun is
	 * cleared.
	 */
	@SuppressLint("NewApi")
	class ThreadReadFile implements Runnable {
		private int nRet;
		public boolean isReadRun = true;
		private String did;
		private int[] m_tmp_iReadLength = new int[1];
		private String filePath;

		public ThreadReadFile(String did, String filePath) {
			this.did = did;
			this.filePath = filePath;
		}

		public void run() {
			// Without a known device or open handle it ends at once, writing nothing and notifying
			// nobody.
			if (m_didMap.get(did) == null) {
				Log.e(TAG, " ThreadReadFile test_fileDownload P2PVO is null,0006,DID=" + did);
				isReadRun = false;
			} else {
				int handleSession = m_didMap.get(did).handleSession;
				if (handleSession == RESULT_DEFAULT) {
					Log.e(TAG, " ThreadReadFile handleSession is -1 " + did);
					isReadRun = false;
				} else {
					Log.e("ThreadReadFile", "test_fileDownload 创建了码流接收线程: " + did + "  handleSession=" + handleSession);
					int[] tmp_iReadLength = new int[1];
					byte[] mReadBuff = new byte[MAX_SIZE_READ];
					byte[] mDestBuff = new byte[MAX_SIZE_BUF];
					// The file is opened in append mode; if it cannot be opened the loop never
					// runs and only the finish steps below happen.
					recorePrepare();
					while (isReadRun) {
						// Each frame is read in two steps: a 32-byte header with a 20 ms timeout,
						// then media_length bytes placed after it with a 150 ms timeout.
						tmp_iReadLength[0] = 32;
						int ret = readP2PVideoData(handleSession, (byte) 4, mDestBuff, 0,
								mReadBuff, tmp_iReadLength, 20);
						if (ret == 0) {
							RealMediaHeader m_realHeader = new RealMediaHeader();
							m_realHeader.setData(mDestBuff);
							tmp_iReadLength[0] = m_realHeader.media_length;
							ret = readP2PVideoData(handleSession, (byte) 4, mDestBuff, 32,
									mReadBuff, tmp_iReadLength, 150);
							if (ret == 0 && tmp_iReadLength[0] > 0) {
								if (tmp_iReadLength[0] < MAX_SIZE_BUF) {
									saveRecord(mDestBuff, 32, tmp_iReadLength[0]);
								}
							} else if (ret == 0 && tmp_iReadLength[0] <= 0) {
								// 下载结束帧
								if (m_realHeader.frametype == 129) {
									isReadRun = false;
								}
							}
						}
					}
					// Closes the file, notifies the listener and clears the outer reference, so
					// command 107 can start another download.
					saveRecordOver();
					DevicesManage.getInstance();
					DevicesManage.mSettingListener.retRemoteImageDownloadFinish();
					threadReadFile = null;
					Log.e("ThreadReadFile", "test_fileDownload 码流接收线程销毁了: " + did);
				}
			}
		}

		BufferedOutputStream bufferedOutputStream;

		private void recorePrepare() {
			try {
				bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(filePath, true));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				isReadRun = false;
			}
		}

		/**
		 * Flushes after every write so the file on disk keeps up with the download.
		 */
		private void saveRecord(byte[] bytes, int offset, int length) {
			if (filePath != null) {
				try {
					bufferedOutputStream.write(bytes, offset, length);
					bufferedOutputStream.flush();
					Log.e("test_fileDownload", "saveRecord length=" + length);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		private void saveRecordOver() {
			if (bufferedOutputStream != null) {
				try {
					bufferedOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		private int tmp_iTotalLength, tmp_iReadSum;
		private int tmp_iTimeOutCount;

		/**
		 * Collects exactly io_DataSize[0] bytes into out_DataBuf from in_iDestStartPos on, in
		 * reads of at most MAX_SIZE_READ. Returns 0 when complete; otherwise returns an error, or
		 * -3 after more than 400 empty timeouts in one call, with the bytes read so far in
		 * io_DataSize[0].
		 */
		@SuppressWarnings("static-access")
		private int readP2PVideoData(int in_iSessionHandle, byte in_bChannel, byte[] out_DataBuf, int in_iDestStartPos,
				byte[] in_ReadBuff, int[] io_DataSize, int in_iTimeOut_ms) {
			tmp_iTotalLength = io_DataSize[0];
			m_tmp_iReadLength[0] = io_DataSize[0];
			tmp_iReadSum = 0;
			tmp_iTimeOutCount = 0;

			while (tmp_iReadSum < tmp_iTotalLength) {
				if (m_tmp_iReadLength[0] > MAX_SIZE_READ) {
					m_tmp_iReadLength[0] = MAX_SIZE_READ;
					Log.e(TAG, "readP2PVideoData:  " + m_tmp_iReadLength[0] + "  " + MAX_SIZE_READ + " nRet=" + nRet
							+ " in_iTimeOut_ms=" + in_iTimeOut_ms);
					// The stop flag is checked only when a large request is clamped and after
					// empty timeouts, so a reader blocked on data notices a stop within one
					// timeout.
					if (!isReadRun) {
						Log.e("test_location", "readP2PVideoData is Run isReadRun=" + isReadRun);
						return nRet;
					}
				}

				// -3 表示读取超时
				nRet = PPCS_APIs.PPCS_Read(in_iSessionHandle, in_bChannel, in_ReadBuff, m_tmp_iReadLength, in_iTimeOut_ms);
				if (nRet < 0 && nRet != -3) {
					io_DataSize[0] = tmp_iReadSum;
					return nRet;
				} else if (m_tmp_iReadLength[0] == 0 && -3 == nRet) {
					tmp_iTimeOutCount++;
					if (tmp_iTimeOutCount > 20 * 20) { // 连续超时次数过多就退出
						io_DataSize[0] = tmp_iReadSum;
						return nRet;
					} else {
						if (!isReadRun) {
							return nRet;
						}
					}
				}
				if (m_tmp_iReadLength[0] > 0) {
					// Rejects data that would pass the end of the assembly buffer instead of
					// copying it.
					if (tmp_iReadSum + in_iDestStartPos + m_tmp_iReadLength[0] > MAX_SIZE_BUF) {
						Log.e(TAG, "====nRecvSize>1024000");
						return RESULT_5000;
					}
					System.arraycopy(in_ReadBuff, 0, out_DataBuf, tmp_iReadSum + in_iDestStartPos, m_tmp_iReadLength[0]);

					tmp_iReadSum += m_tmp_iReadLength[0];
					// The next request asks only for the bytes still missing; for example, 20 of
					// 32 header bytes leads to a request for 12.
					m_tmp_iReadLength[0] = tmp_iTotalLength - tmp_iReadSum;
				} else {
					m_tmp_iReadLength[0] = tmp_iTotalLength - tmp_iReadSum;
				}
			}
			io_DataSize[0] = tmp_iReadSum;
			return 0;
		}
	}

	/** 多媒体视频和音频接收线程 */
	@SuppressLint("NewApi")
	class ThreadReadStream implements Runnable {
		/**
		 * One reader per device on channel 1: it reads framed media, sends video to the key's
		 * FIFODecode, audio to m_fifoAudio, and frames of the recorded device and channel to the
		 * recording file.
		 */
		private int nRet;
		public boolean isReadRun = true;
		private String did, m_default_one;
		private int[] m_tmp_iReadLength = new int[1];
		private byte[] frameHead;
		private long lastVideoTime = 0, lastAudioTime = 0;
		private int showVideoTime = 0, showAudioTime = 0;
		private long curVideotime = 0, curAudiotime = 0;
		private BufferedOutputStream bufferedOutputStream;

		public ThreadReadStream(String did) {
			this.did = did;
			// Catch-all listener key that every FIFODecode of this device also serves.
			m_default_one = did + "_" + "10000";
		}

		public void run() {
			Log.e("ThreadReadStream", "test_location 创建了码流接收线程: " + did);
			// When no session exists it removes its own map entry, so a waiting addLocation can go
			// on.
			if (m_didMap.get(did) == null) {
				Log.e(TAG, "test_location ThreadReadStream P2PVO is null,0006,DID=" + did);
				isReadRun = false;
				m_fifoReadStream.remove(did);
			} else {
				int handleSession = m_didMap.get(did).handleSession;
				if (handleSession == RESULT_DEFAULT) {
					Log.e(TAG, "test_location ThreadReadStream handleSession is -1 " + did);
					isReadRun = false;
					m_fifoReadStream.remove(did);
				} else {
					int[] tmp_iReadLength = new int[1];
					byte[] mReadBuff = new byte[MAX_SIZE_READ];
					byte[] mDestBuff = new byte[MAX_SIZE_BUF];
					int channel;
					String key;
					// Caches the key string per channel, so it is not built again for every frame.
					HashMap<Integer, String> keyMap = new HashMap<Integer, String>();
					while (isReadRun) {
						tmp_iReadLength[0] = 32;
						int ret = readP2PVideoData(handleSession, (byte) 1, mDestBuff, 0, mReadBuff,
								tmp_iReadLength, 20);
						if (ret == 0) {
							RealMediaHeader m_realHeader = new RealMediaHeader();
							m_realHeader.setData(mDestBuff);
							tmp_iReadLength[0] = m_realHeader.media_length;
							ret = readP2PVideoData(handleSession, (byte) 1, mDestBuff, 32,
									mReadBuff, tmp_iReadLength, 150);
							channel = m_realHeader.channel;
							key = keyMap.get(channel);
							if (key == null) {
								key = did + "_" + channel;
								keyMap.put(channel, key);
							}
							// Frames of channels without a slot are read completely and then
							// dropped, which keeps the stream aligned on frame boundaries.
							if (m_locationList.get(key) == null) {
								continue;
							}
							if (ret == 0 && tmp_iReadLength[0] > 0 && tmp_iReadLength[0] < MAX_SIZE_BUF) {
								int sync_code = m_realHeader.sync_code;
								// 非码流同步码的数据只在回放时处理
								if (sync_code == -16776795 || (sync_code != -16776795 && m_isPlaybackFlag)) {
									if (m_realHeader.frametype == 1 || m_realHeader.frametype == 2) {
										// 开始进行解码操作
										FIFODecode decode = m_fifoMap.get(key);
										if (decode == null) {
											if (m_isPlaybackFlag) {
												decode = new FIFODecode(key, did, channel, 300,
														m_locationList.get(key), m_default_one);
											} else {
												decode = new FIFODecode(key, did, channel, 60,
														m_locationList.get(key), m_default_one);
											}
											m_fifoMap.put(key, decode);
											DevicesManage.getInstance().cachedThreadPool.execute(decode);
										}
										decode.m_fifoVideo.addLast(new VideoNode(m_realHeader, mDestBuff, tmp_iReadLength[0]));
									} else if (m_realHeader.frametype == 8) {// 添加到音频播放链表
										// Audio is queued with its 32-byte header so
										// ThreadPlayAudio can read codec_id.
										m_fifoAudio.addLast(mDestBuff, tmp_iReadLength[0] + 32);
									}
									if (isRecording && did.equals(recordDid)) {
										// The file is opened on the first matching frame after
										// startRecord; only frames of recordChannel are written.
										if (!isRecordPrepare && recordFileName != null) {
											isRecordPrepare = true;
											recorePrepare();
										}
										if (isRecordPrepare && channel == recordChannel) {
											frameHead = null;
											if (m_realHeader.frametype == 1 || m_realHeader.frametype == 2) {
												if (m_realHeader.codec_id == 78) {// H264
													if (m_isPlaybackFlag) {
														// Playback timestamps carry tv_msec in milliseconds
														// and live ones need division by 1000. The
														// presentation time advances 90 units per
														// millisecond, so a 40 ms gap adds 3600.
														curVideotime = m_realHeader.tv_msec + m_realHeader.tv_sec * 1000L;
													} else {
														curVideotime = m_realHeader.tv_msec / 1000 + m_realHeader.tv_sec * 1000L;
													}
													if (lastVideoTime == 0) {
														showVideoTime = 0;
													} else {
														showVideoTime += (int) (curVideotime - lastVideoTime) * 90;
													}
													// The third argument is 0 for H264, 4 for H265 and 2
													// for audio; playback multiplies tv_msec by 1000 so
													// both modes pass the value in the unit live frames
													// carry.
													if (m_isPlaybackFlag) {
														frameHead = Protocol_APIs.getInstance().P2PtoP6SHead(m_realHeader.frameno,
																m_realHeader.frametype, 0,
																showVideoTime, m_realHeader.tv_sec, m_realHeader.tv_msec * 1000,
																m_realHeader.resevered[0], m_realHeader.media_length);
													} else {
														frameHead = Protocol_APIs.getInstance().P2PtoP6SHead(m_realHeader.frameno,
																m_realHeader.frametype, 0,
																showVideoTime, m_realHeader.tv_sec, m_realHeader.tv_msec,
																m_realHeader.resevered[0], m_realHeader.media_length);
													}
													lastVideoTime = curVideotime;
												} else if (m_realHeader.codec_id == 80) {// H265
													if (m_isPlaybackFlag) {
														curVideotime = m_realHeader.tv_msec + m_realHeader.tv_sec * 1000L;
													} else {
														curVideotime = m_realHeader.tv_msec / 1000 + m_realHeader.tv_sec * 1000L;
													}
													if (lastVideoTime == 0) {
														showVideoTime = 0;
													} else {
														showVideoTime += (int) (curVideotime - lastVideoTime) * 90;
													}
													if (m_isPlaybackFlag) {
														frameHead = Protocol_APIs.getInstance().P2PtoP6SHead(m_realHeader.frameno,
																m_realHeader.frametype, 4,
																showVideoTime, m_realHeader.tv_sec, m_realHeader.tv_msec * 1000,
																m_realHeader.resevered[0], m_realHeader.media_length);
													} else {
														frameHead = Protocol_APIs.getInstance().P2PtoP6SHead(m_realHeader.frameno,
																m_realHeader.frametype, 4,
																showVideoTime, m_realHeader.tv_sec, m_realHeader.tv_msec,
																m_realHeader.resevered[0], m_realHeader.media_length);
													}
													lastVideoTime = curVideotime;
												}
											} else if (m_realHeader.frametype == 8) {
												if (m_isPlaybackFlag) {
													curAudiotime = m_realHeader.tv_msec + m_realHeader.tv_sec * 1000L;
												} else {
													curAudiotime = m_realHeader.tv_msec / 1000 + m_realHeader.tv_sec * 1000L;
												}
												if (lastAudioTime == 0) {
													showAudioTime = 0;
												} else {
													showAudioTime += (int) (curAudiotime - lastAudioTime) * 90;
												}
												if (m_isPlaybackFlag) {
													frameHead = Protocol_APIs.getInstance().P2PtoP6SHead(m_realHeader.frameno,
															m_realHeader.frametype, 2, showAudioTime,
															m_realHeader.tv_sec, m_realHeader.tv_msec * 1000,
															m_realHeader.resevered[0], m_realHeader.media_length);
												} else {
													frameHead = Protocol_APIs.getInstance().P2PtoP6SHead(m_realHeader.frameno,
															m_realHeader.frametype, 2, showAudioTime,
															m_realHeader.tv_sec, m_realHeader.tv_msec, m_realHeader.resevered[0],
															m_realHeader.media_length);
												}
												lastAudioTime = curAudiotime;
											}
											// Writes a 28-byte head and then the body, the layout
											// that getLocalPlayTotolTime and ThreadReadLocalStream
											// parse after the file header.
											if (frameHead != null) {
												saveRecord(frameHead, 0, 28);
												saveRecord(mDestBuff, 32, tmp_iReadLength[0]);
											} else {
												Log.e("test_frameHead",
														" 没有存储这一帧 " + m_realHeader.frametype + "  " + m_realHeader.codec_id + " ");
											}
										}
										// A stop request is carried out only here, which needs a
										// frame of the recorded device; it also resets the time
										// bases for the next recording.
										if (isStopRecording) {
											saveRecordOver();
											isRecording = false;
											isRecordPrepare = false;
											isStopRecording = false;
											recordFileName = null;
											lastVideoTime = 0;
											lastAudioTime = 0;
										}
									}
								} else {
									Log.e(TAG, "ThreadReadStream,no play back data,sync_code=" + sync_code + "  " + isReadRun);
								}
							}
						}
					}// end while
					// A reader that exits while its device is recording closes the file and clears
					// all recording state.
					if (isRecording && did.equals(recordDid)) {
						saveRecordOver();
						isRecording = false;
						isRecordPrepare = false;
						isStopRecording = false;
						recordFileName = null;
						recordDid = null;
					}
					// Removing the entry is the signal addLocation waits for before it starts a
					// new reader for this device.
					m_fifoReadStream.remove(did);
					Log.e("ThreadReadStream", "test_location 码流接收线程销毁了: " + did);
				}
			}
		}

		private void recorePrepare() {
			try {
				// Opens the file for appending and writes ConstantsCore.LOCAL_FILE_HEAD first,
				// which the local readers skip as the file header.
				bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(recordFileName, true));
				bufferedOutputStream.write(ConstantsCore.LOCAL_FILE_HEAD);
				bufferedOutputStream.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void saveRecord(byte[] bytes, int offset, int length) {
			if (recordFileName != null && bufferedOutputStream != null) {
				try {
					bufferedOutputStream.write(bytes, offset, length);
					bufferedOutputStream.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		private void saveRecordOver() {
			if (bufferedOutputStream != null) {
				try {
					bufferedOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		private int tmp_iTotalLength, tmp_iReadSum;
		private int tmp_iTimeOutCount;

		/**
		 * Same chunked read as in ThreadReadFile, but stopped by this reader's isReadRun flag.
		 */
		@SuppressWarnings("static-access")
		private int readP2PVideoData(int in_iSessionHandle, byte in_bChannel, byte[] out_DataBuf, int in_iDestStartPos,
				byte[] in_ReadBuff, int[] io_DataSize, int in_iTimeOut_ms) {
			tmp_iTotalLength = io_DataSize[0];
			m_tmp_iReadLength[0] = io_DataSize[0];
			tmp_iReadSum = 0;
			tmp_iTimeOutCount = 0;

			while (tmp_iReadSum < tmp_iTotalLength) {
				if (m_tmp_iReadLength[0] > MAX_SIZE_READ) {
					m_tmp_iReadLength[0] = MAX_SIZE_READ;
					Log.e(TAG, "readP2PVideoData:  " + m_tmp_iReadLength[0] + "  " + MAX_SIZE_READ + " nRet=" + nRet
							+ " in_iTimeOut_ms=" + in_iTimeOut_ms);
					if (!isReadRun) {
						Log.e("test_location", "readP2PVideoData is Run isReadRun=" + isReadRun);
						return nRet;
					}
				}

				// -3 表示读取超时
				nRet = PPCS_APIs.PPCS_Read(in_iSessionHandle, in_bChannel, in_ReadBuff, m_tmp_iReadLength, in_iTimeOut_ms);
				if (nRet < 0 && nRet != -3) {
					io_DataSize[0] = tmp_iReadSum;
					return nRet;
				} else if (m_tmp_iReadLength[0] == 0 && -3 == nRet) {
					tmp_iTimeOutCount++;
					if (tmp_iTimeOutCount > 20 * 20) { // 连续超时次数过多就退出
						io_DataSize[0] = tmp_iReadSum;
						return nRet;
					} else {
						if (!isReadRun) {
							return nRet;
						}
					}
				}
				if (m_tmp_iReadLength[0] > 0) {
					if (tmp_iReadSum + in_iDestStartPos + m_tmp_iReadLength[0] > MAX_SIZE_BUF) {
						Log.e(TAG, "====nRecvSize>1024000");
						return RESULT_5000;
					}
					System.arraycopy(in_ReadBuff, 0, out_DataBuf, tmp_iReadSum + in_iDestStartPos, m_tmp_iReadLength[0]);

					tmp_iReadSum += m_tmp_iReadLength[0];
					m_tmp_iReadLength[0] = tmp_iTotalLength - tmp_iReadSum;
				} else {
					m_tmp_iReadLength[0] = tmp_iTotalLength - tmp_iReadSum;
				}
			}
			io_DataSize[0] = tmp_iReadSum;
			return 0;
		}
	}

	/** 多媒体视频解码和播放线程 */
	@SuppressLint("NewApi")
	class FIFODecode implements Runnable {

		/**
		 * Decodes one key's queue on its slot, paces frames and sends each decoded frame to the
		 * key's own listener and to the device's did_10000 listener; deleteLocation or
		 * deleteChannel stop it by clearing isRunning.
		 */
		public boolean isRunning = true;
		private IAVListener listener;
		private IAVListener listenerOne;
		private ConcurrentHashMap<String, IAVListener> avListeners;
		public FIFOVideo m_fifoVideo;
		private int nFrameSize, tv_sec, tv_msec, frametype, channel;
		private String did, key;
		private int m_width = 0;
		private int m_height = 0;
		private int[] arrDataSize = new int[4];
		private byte[] out_datas = new byte[0];
		private int nTimeUsed, out_datasSize;
		private boolean isDecodeFail = false;
		private long m_beginTick = 0;
		private long m_endTick = 0;
		private int m_nReSleepTime = 0;
		private int m_nRemainTime = 0;
		private int m_nSleepTime = 0;
		private long m_lLastFrameTime = 0;
		private int m_nLastFrameNo = 0;
		private int[] dataSize = new int[2];
		private long CurrentFramenTime = 0;
		private int ret = -1;
		private Integer nsps_buf_offset = new Integer(0);
		private Integer sps_len = new Integer(0);
		private Integer codecType = new Integer(0);
		private int codeRate = 0;
		private int decodeCount = 0;
		private int m_location;
		private String m_stringLocation;
		private static final byte position = 0;
		private long m_dataSizes, time;
		private long m_lastTimeMillis, m_curTimeMillis;

		/**
		 * The catch-all listener is read once here, so one registered later is not seen; an
		 * unknown device makes run exit at once.
		 */
		public FIFODecode(String key, String did, int channel, int maxFrame, int location, String default_one) {
			m_fifoVideo = new FIFOVideo(maxFrame);
			this.key = new String(key);
			this.did = new String(did);
			this.channel = channel;
			this.m_location = location;
			m_stringLocation = String.valueOf(m_location);
			Log.e("FIFODecode", key + "  m_location=" + m_location);
			P2PVO p2p = m_didMap.get(did);
			if (p2p == null) {
				isRunning = false;
				Log.e("FIFODecode", "p2pvo is null");
			} else {
				this.avListeners = p2p.avListeners;
				listenerOne = avListeners.get(default_one);
			}
		}

		/**
		 * Frames are dropped until the first keyframe decodes; at least 3 are then buffered before
		 * steady decoding starts.
		 */
		public void run() {
			boolean bPlayPause = false;
			String sTrue = "true", sFalse = "false";
			boolean isFirstLoad = true;
			boolean isNotDecode = true;
			m_lastTimeMillis = System.currentTimeMillis();
			m_dataSizes = 0;
			try {
				while (isRunning) {
					if (m_fifoVideo.isEmpty()) {
						Thread.sleep(20);
					} else {
						if (isFirstLoad) {
							if (isNotDecode) {
								VideoNode videoNode = m_fifoVideo.removeHead();
								if (videoNode.m_header.frametype == 1) { // 如果是关键帧就解码
									doVideoData(videoNode.m_header, videoNode.pAVData, videoNode.nAVDataSize);
									isNotDecode = false;
								}
								continue;
							} else {
								if (m_fifoVideo.getSize() < 3) {
									Thread.sleep(20);
									continue;
								}
								isFirstLoad = false;
							}
						}
						if (m_isPlaybackFlag) {
							// During a seek the queue is emptied and a paused remote playback is
							// resumed, so frames from the new position can flow.
							if (m_isPlaybackSeek) {// 等回放传入的参数
								m_fifoVideo.removeAll();
								if (bPlayPause) {
									bPlayPause = false;
									DevicesManage.getInstance().playbackPause(did, sFalse);
								}
								Thread.sleep(20);
								continue;
							}
							// Flow control: the device's playback is paused when 100 or more
							// frames wait and resumed once 30 or fewer remain.
							if (m_fifoVideo.getSize() >= 100 && !bPlayPause) { // 判断如果剩下的帧数大于100，就暂停下载
								bPlayPause = true;
								DevicesManage.getInstance().playbackPause(did, sTrue);
							} else if (m_fifoVideo.getSize() <= 30 && bPlayPause) {
								bPlayPause = false;
								DevicesManage.getInstance().playbackPause(did, sFalse);
							}
							if (m_isPlaybackPauseByUser) {
								Thread.sleep(20);
								continue;
							}
						}
						VideoNode videoNode = m_fifoVideo.removeHead();
						if (videoNode != null) {
							doVideoData(videoNode.m_header, videoNode.pAVData, videoNode.nAVDataSize);
						}
					}
				}
			} catch (InterruptedException e) {
				Log.e("FIFODecode", key + " " + e.getMessage());
			}
			// Runs after the loop ends or is interrupted; only the H265 decoder of the slot is
			// released here.
			ReleaseDecode();
			releaseResource();
		}

		public void releaseResource() {
			m_fifoVideo = null;
			out_datas = null;
			listener = null;
			listenerOne = null;
		}

		private void ReleaseDecode() {
			if (ConstantsCore.m_nInitH265DecoderMore[m_location] != -1) {
				int Ret = HWH265_APIs.delete(m_location);
				if (Ret == 0) {
					ConstantsCore.m_nInitH265DecoderMore[m_location] = -1;
				}
			}
		}

		@SuppressWarnings("static-access")
		private void doVideoData(RealMediaHeader m_header, byte[] pAVData, int nAVDataSize) {
			tv_sec = m_header.tv_sec;
			tv_msec = m_header.tv_msec;
			if (m_isPlaybackFlag) {
				CurrentFramenTime = tv_msec + tv_sec * 1000L;
			} else {
				CurrentFramenTime = tv_msec / 1000 + tv_sec * 1000L;
			}
			m_curTimeMillis = System.currentTimeMillis();
			// Bit rate in KB/s over windows of at least 1 s, for example 256000 bytes in 1000 ms
			// gives 250; frames inside a window report 0.
			time = m_curTimeMillis - m_lastTimeMillis;
			if (time >= 1000) {
				codeRate = (int) ((m_dataSizes * 1000) / 1024 / time);
				m_lastTimeMillis = m_curTimeMillis;
				m_dataSizes = 0;
			} else {
				m_dataSizes += nAVDataSize;
				codeRate = 0;
			}
			frametype = m_header.frametype;
			switch (m_header.codec_id) {
			case 78: // H264
				if (isDecodeFail && frametype != 1) {
					break;
				} else isDecodeFail = false;
				nFrameSize = m_header.media_length;
				if (nFrameSize > 0) {
					if (frametype == 1) {
						int Ret = HWH265_GetWidth_APIs.getSpsInfoFromFrame(pAVData, nAVDataSize, nsps_buf_offset, sps_len,
								codecType, 78);
						if (Ret >= 0) {
							Arrays.fill(dataSize, 0);
							HWH265_GetWidth_APIs.h264ParseSequenceParameterSet(pAVData, sps_len, dataSize, nsps_buf_offset);
							m_width = dataSize[0];
							m_height = dataSize[1];
						}

						if (m_lLastFrameTime == 0) {
							m_beginTick = System.currentTimeMillis();
						}

						if (m_width <= 0 || m_height <= 0) {
							m_width = 1920;
							m_height = 1080;
						}
					}
					if (m_width <= 0 || m_height <= 0) {
						break;
					}
					out_datasSize = m_width * m_height * 3 / 2;
					if (out_datas.length != out_datasSize) {
						out_datas = new byte[out_datasSize];
					}
					ret = FfmpegIF.DecodingNewYUVWithStringChannel(m_stringLocation, out_datas, out_datasSize, pAVData, nFrameSize,
							arrDataSize);
					// Only a return of 1 counts as success; from the sixth failure in a row on,
					// each further failure reopens the slot's decoder at 640x360.
					if (ret == 1) {
						decodeCount = 0;
					} else {
						isDecodeFail = true;
						Log.e("doVideoData", " ret=" + ret + " m_width=" + m_width + " m_height=" + m_height + " key=" + key
								+ " arrDataSize[0]=" + arrDataSize[0] + "  arrDataSize[1]=" + arrDataSize[1] + " m_location="
								+ m_location + " frametype=" + frametype);
						decodeCount++;
						if (decodeCount > 5) {// 连续解码失败就重新初始化解码器
							FfmpegIF.DecodeReleaseWithStringChannel(m_stringLocation);
							ConstantsCore.m_nInitH264DecoderMore[m_location] = FfmpegIF.DecodeInitWithStringChannel(m_stringLocation,
									640, 360, 28);
						}
						break;
					}
					if (m_width != arrDataSize[0] || m_height != arrDataSize[1]) {
						Log.e("doVideoData", "yuv width and height is change: " + m_width + " " + m_height + " " + arrDataSize[0] + " "
								+ arrDataSize[1] + " " + key);
						m_width = arrDataSize[0];
						m_height = arrDataSize[1];
					}
					m_endTick = System.currentTimeMillis();
					if (m_lLastFrameTime != 0) {
						m_nSleepTime = (int) (CurrentFramenTime - m_lLastFrameTime);
						if (m_nSleepTime <= 0) {
							m_nSleepTime = 40;
						}
					}
					if (m_lLastFrameTime == 0 || (m_nSleepTime > 1000)) {
						m_nSleepTime = 40;
					}
					if (m_header.frameno != (m_nLastFrameNo + 1)) {
						m_nSleepTime = 0;
						m_nRemainTime = 0;
					}
					m_nLastFrameNo = m_header.frameno;
					m_lLastFrameTime = CurrentFramenTime;
					nTimeUsed = (int) (m_endTick - m_beginTick - m_nReSleepTime);
					if (nTimeUsed > 1000)
						nTimeUsed = 40;
					m_beginTick = System.currentTimeMillis();
					// Playback always waits according to timestamps; live video waits only while 3
					// or fewer frames are queued, otherwise it decodes without delay to catch up.
					if (m_isPlaybackFlag) {
						if (m_nSleepTime > nTimeUsed + m_nRemainTime) {
							m_nReSleepTime = m_nSleepTime - nTimeUsed - m_nRemainTime;
							try {
								Thread.sleep(m_nReSleepTime);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							m_nRemainTime = 0;
						} else {
							m_nRemainTime = nTimeUsed + m_nRemainTime - m_nSleepTime;
							m_nReSleepTime = 0;
							if (m_nRemainTime > 1000) {
								// 防止时间发生异常
								m_nRemainTime = 0;
							}
						}
					} else {
						if (m_fifoVideo.getSize() <= 3) {
							if (m_nSleepTime > nTimeUsed + m_nRemainTime) {
								m_nReSleepTime = m_nSleepTime - nTimeUsed - m_nRemainTime;
								try {
									Thread.sleep(m_nReSleepTime);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								m_nRemainTime = 0;
							} else {
								m_nRemainTime = nTimeUsed + m_nRemainTime - m_nSleepTime;
								m_nReSleepTime = 0;
							}
						} else {
							m_nRemainTime = 0;
							m_nReSleepTime = 0;
						}
					}

					// Listeners get the timestamp and the decoded YUV buffer, but not the
					// compressed frame.
					updateAllDate(did, channel, m_width, m_height, tv_sec, codeRate, out_datas);
				}
				break;
			case 80: // H265
				if (ConstantsCore.m_nInitH265DecoderMore[m_location] == -1) {
					if (frametype != 1) {
						Log.e(TAG, "clear not I frame data key=" + key + ",framteType=" + frametype);
						break;
					}
				}
				if (isDecodeFail && frametype != 1) {
					break;
				} else isDecodeFail = false;
				int retH265 = 0;
				if (frametype == 1) {
					HWH265_GetWidth_APIs.getSpsInfoFromFrame(pAVData, nAVDataSize, nsps_buf_offset, sps_len, codecType,
							80);
					Arrays.fill(dataSize, 0);
					HWH265_GetWidth_APIs.h265ParseSequenceParameterSet(pAVData, sps_len, dataSize, nsps_buf_offset);
					if (ConstantsCore.m_nInitH265DecoderMore[m_location] == -1) {
						ConstantsCore.m_nInitH265DecoderMore[m_location] = HWH265_APIs.createWithChannel(m_location, dataSize[0],
								dataSize[1]);
						m_width = dataSize[0];
						m_height = dataSize[1];

					} else {
						if (dataSize[0] != m_width || dataSize[1] != m_height) {
							HWH265_APIs.delete(m_location);
							ConstantsCore.m_nInitH265DecoderMore[m_location] = -1;// 销毁完成
							ConstantsCore.m_nInitH265DecoderMore[m_location] = HWH265_APIs.createWithChannel(m_location,
									dataSize[0], dataSize[1]);
							m_width = dataSize[0];
							m_height = dataSize[1];
						}
					}
					if (m_lLastFrameTime == 0) {
						m_beginTick = System.currentTimeMillis();
					}
				}
				int nFrameSizeH265 = m_header.media_length;
				while (nFrameSizeH265 > 0 && m_width > 0 && m_height > 0) {
					try {
						out_datasSize = m_width * m_height * 3 / 2;
						if (out_datas.length != out_datasSize) {
							out_datas = new byte[out_datasSize];
						}
						retH265 = HWH265_APIs.decodeAU(m_location, pAVData, nFrameSizeH265, out_datas, out_datasSize, arrDataSize);
						if (retH265 <= 0) {
							Log.e(TAG, "retH265 no decode data");
							isDecodeFail = true;
							break;
						}
						// A size change reported by the decoder skips this frame, and the size is
						// only updated at the next keyframe.
						if (m_width != arrDataSize[0] || m_height != arrDataSize[1]) {
							Log.e(TAG, "retH265 yuv width or height is chang");
							break;
						}
						m_endTick = System.currentTimeMillis();
						if (m_lLastFrameTime != 0) {
							m_nSleepTime = (int) (CurrentFramenTime - m_lLastFrameTime);
							if (m_nSleepTime <= 0) {
								m_nSleepTime = 40;
							}
						}
						if (m_lLastFrameTime == 0 || (m_nSleepTime > 1000)) {
							m_nSleepTime = 40;
						}

						if (m_header.frameno != (m_nLastFrameNo + 1)) {
							m_nSleepTime = 0;
							m_nRemainTime = 0;
						}
						m_nLastFrameNo = m_header.frameno;
						m_lLastFrameTime = CurrentFramenTime;
						nTimeUsed = (int) (m_endTick - m_beginTick - m_nReSleepTime);
						if (nTimeUsed > 1000)
							nTimeUsed = 40;
						m_beginTick = System.currentTimeMillis();
						if (m_isPlaybackFlag) {
							if (m_nSleepTime > nTimeUsed + m_nRemainTime) {
								m_nReSleepTime = m_nSleepTime - nTimeUsed - m_nRemainTime;
								Thread.sleep(m_nReSleepTime);
								m_nRemainTime = 0;
							} else {
								m_nRemainTime = nTimeUsed + m_nRemainTime - m_nSleepTime;
								m_nReSleepTime = 0;
								if (m_nRemainTime > 1000) {
									// 防止时间发生异常
									m_nRemainTime = 0;
								}
							}
						} else {
							if (m_fifoVideo.getSize() <= 3) {
								if (m_nSleepTime > nTimeUsed + m_nRemainTime) {
									m_nReSleepTime = m_nSleepTime - nTimeUsed - m_nRemainTime;
									Thread.sleep(m_nReSleepTime);
									m_nRemainTime = 0;
								} else {
									m_nRemainTime = nTimeUsed + m_nRemainTime - m_nSleepTime;
									m_nReSleepTime = 0;
								}
							} else {
								m_nRemainTime = 0;
								m_nReSleepTime = 0;
							}
						}

						updateAllDate(did, channel, m_width, m_height, tv_sec, codeRate, out_datas);
					} catch (Exception e) {
						Log.e(TAG, e.toString(), e);
					}
					break;// 只循环一次
				}
				break;
			}
		}

		/**
		 * Looks up the key's listener for every frame, so a listener registered after creation is
		 * still served; the position value sent is always 0.
		 */
		public final void updateAllDate(String did, int channel, int bmpWidth, int bmpHeight, int in_iMsec, int codeRate,
				byte[] yuvDatas) {
			if (!isRunning) {
				Log.e("FIFODecode", "线程销毁 updateAllDate不再执行");
				return;
			}
			listener = avListeners.get(key);
			if (listener != null) {
				listener.updateMoreDataAVInfoDate(did, channel, in_iMsec, position);
				listener.updateMoreYUVFrame(did, channel, yuvDatas, bmpWidth, bmpHeight, codeRate, key);
			}

			if (listenerOne != null) {
				listenerOne.updateMoreDataAVInfoDate(did, channel, in_iMsec, position);
				listenerOne.updateMoreYUVFrame(did, channel, yuvDatas, bmpWidth, bmpHeight, codeRate, key);
			}
		}
	}

	/**
	 * Talk path: while m_sendAudio is true it polls every 20 ms and, when isSendAudio is on,
	 * records one buffer of 8000 Hz mono 16-bit audio, encodes it and writes it on channel 3.
	 */
	class ThreadSendAudio extends Thread {
		private AudioRecord mAudioRecord;
		private byte[] buffer;

		public void run() {
			int[] out_pOutLen = new int[1];
			boolean isFrist = true;
			// Reads the device ID back from the name sendCommand gave the current talk thread; the
			// P2PVO is looked up once, and its handle is read again at every write.
			String did = m_threadSendAudio.getName().replace("ThreadSendAudio_", "");
			P2PVO p2pvo = m_didMap.get(did);
			while (m_sendAudio) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// The recorder is created lazily on the first pass, sized to AudioRecord's minimum
				// buffer.
				if (isFrist) {
					int bufferSize = AudioRecord.getMinBufferSize(AUDIO_FREQ, AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT);
					mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, AUDIO_FREQ, // 采样率8000
							AudioFormat.CHANNEL_CONFIGURATION_MONO, // 单声道
							AudioFormat.ENCODING_PCM_16BIT,// 量化为16bit
							bufferSize); // 需要的最小buffer
					buffer = new byte[bufferSize];
					isFrist = !isFrist;
				}

				if (isSendAudio) {
					mAudioRecord.startRecording();
					mAudioRecord.read(buffer, 0, buffer.length);
					byte[] out_pOutput = new byte[buffer.length];
					// The encoded length comes back in out_pOutLen, and TalkHeader wraps exactly
					// that many bytes.
					AdpcmCodec.G711U_AudioEncode(out_pOutput, out_pOutLen, buffer, buffer.length);
					TalkHeader talkHeader = new TalkHeader();
					byte[] datas = talkHeader.getData(out_pOutput, out_pOutLen[0]);
					PPCS_APIs.PPCS_Write(p2pvo.handleSession, (byte) 3, datas, datas.length);
				}
			}
			// The microphone is released only after m_sendAudio is cleared by command 106.
			releaseAudio();
		}

		private void releaseAudio() {
			if (mAudioRecord != null) {
				mAudioRecord.stop();
				mAudioRecord.release();
				mAudioRecord = null;
			}
		}
	}

	class ThreadPlayAudio extends Thread {
		public final static int MAX_AUDIOBUF = 5120;
		public final static int ADPCM_DECODE_BYTE_SIZE = 640;
		public final static int ADPCM_ENCODE_BYTE_SIZE = 320;

		byte[] pRaw = new byte[MAX_AUDIOBUF];
		byte[] bufTmp = new byte[ADPCM_DECODE_BYTE_SIZE];
		boolean bPlaying = false;
		private byte[] reAudioData = new byte[1];
		private int[] pOutLen = new int[1];
		private int nSize, rlength = 0, size;
		ArrayList<byte[]> outList = new ArrayList<byte[]>();

		/**
		 * Polls m_fifoAudio every 20 ms; after more than 100 empty polls (about 2 s) it checks
		 * only once a second until data arrives again.
		 */
		public void run() {
			byte[] bytAudioData = new byte[1];
			boolean isFrist = true;
			this.bPlaying = true;
			m_fifoAudio.removeAll();
			bytAudioData[0] = 0x00;
			int k = 0;
			RealMediaHeader stFrameHead = new RealMediaHeader();
			while ((m_playAudio && bPlaying)) {
				if (m_fifoAudio.isEmpty()) { // 为空
					if (k > 100) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						k++;
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else {
					k = 0;
					bytAudioData = m_fifoAudio.removeHead();
					if (bytAudioData != null) {
						// 回放受控或没有码流时不写音频
						if ((m_isPlaybackFlag && m_isPlayControl) || (!m_isPlaybackFlag && !m_isStreamFlag)) {
							// Muted frames are discarded rather than kept, so nothing stale plays
							// when audio is turned on again.
							continue;
						}
						if (isFrist) { // 如果还没有init
							// The track is created on the first frame that is played; a false
							// result leaves isFrist set, so creation is tried again on later
							// frames.
							boolean bRet = initAudioDev(AUDIO_FREQ, 0, 1);
							if (bRet) {
								isFrist = false;
								m_AudioTrack.play();
							}
						}
						stFrameHead.setData(bytAudioData);// 变成VO
						// Removes the 32-byte frame header before decoding; the reusable buffer is
						// reallocated only when the payload size changes.
						int nAudioDataSize = bytAudioData.length - 32;
						if (reAudioData.length != nAudioDataSize) {
							reAudioData = new byte[nAudioDataSize];
						}
						System.arraycopy(bytAudioData, 32, reAudioData, 0, nAudioDataSize);
						doAudioPlayer(stFrameHead.codec_id, reAudioData, nAudioDataSize);
					}
				}
			}
			deinitAudioDev();
			Log.e(TAG, "---" + this.getClass().getSimpleName() + " is exit.");
		}

		/**
		 * Ends the loop and waits until the thread has exited, which guarantees the track is
		 * released when this returns.
		 */
		public void stopPlay() {
			this.bPlaying = false;
			if (isAlive()) {
				try {
					join(); // 等待线程结束
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		private byte[] handlerAudioData(byte[] in_datas, int nAudioDataSize) {
			byte[] datas = in_datas;
			// Only playback payloads over 320 bytes contain 28-byte gaps between 320-byte blocks;
			// live payloads pass through unchanged.
			if (m_isPlaybackFlag && nAudioDataSize > ADPCM_ENCODE_BYTE_SIZE) {
				outList.clear();
				rlength = 0;
				while (rlength < nAudioDataSize) {
					byte[] outs = new byte[ADPCM_ENCODE_BYTE_SIZE];
					System.arraycopy(in_datas, rlength, outs, 0, ADPCM_ENCODE_BYTE_SIZE);
					outList.add(outs);
					rlength += ADPCM_ENCODE_BYTE_SIZE + 28;
				}
				size = outList.size();
				datas = new byte[size * ADPCM_ENCODE_BYTE_SIZE];
				int i = 0;
				for (byte[] nt : outList) {
					System.arraycopy(nt, 0, datas, i * ADPCM_ENCODE_BYTE_SIZE, ADPCM_ENCODE_BYTE_SIZE);
					i++;
				}
			}
			return datas;
		}

		/**
		 * Same block decoding as the local player, but it writes to the shared m_AudioTrack.
		 */
		private void doAudioPlayer(int nCodecID, byte[] bytAudioData, int nAudioDataSize) {
			switch (nCodecID) {
			case 137:
			case 138:
				bytAudioData = handlerAudioData(bytAudioData, nAudioDataSize);
				int nBufSize = bytAudioData.length;
				nSize = 0;
				Arrays.fill(pOutLen, 0);
				int m_audioSize = nBufSize / ADPCM_ENCODE_BYTE_SIZE;
				for (int i = 0; i < m_audioSize; i++) {
					// from N byte to 640 byte.
					System.arraycopy(bytAudioData, i * ADPCM_ENCODE_BYTE_SIZE, bytAudioData, 0, ADPCM_ENCODE_BYTE_SIZE);
					if (nCodecID == 138) {
						AdpcmCodec.G711A_AudioDecode(bufTmp, pOutLen, bytAudioData, ADPCM_ENCODE_BYTE_SIZE);
					} else if (nCodecID == 137) {
						AdpcmCodec.G711U_AudioDecode(bufTmp, pOutLen, bytAudioData, ADPCM_ENCODE_BYTE_SIZE);
					}
					System.arraycopy(bufTmp, 0, pRaw, nSize, ADPCM_DECODE_BYTE_SIZE);
					nSize += ADPCM_DECODE_BYTE_SIZE;

				}
				m_AudioTrack.write(pRaw, 0, nSize);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Polls channel 0 every 40 ms for commands: a 16-byte header whose size field at offset 12
	 * gives the payload length, then the payload placed right after it.
	 */
	class ThreadReceiveAction extends Thread {
		private P2PVO p2pvo;
		private int nRet;
		private int tmp_iTotalLength, tmp_iReadSum;
		private int tmp_iTimeOutCount;
		private Object[] commandObjects = new Object[2];
		/**
		 * Both buffers are 256000 bytes, and readP2PActionData refuses packets larger than that.
		 */
		private static final int ZWP2P_MAX_RECV_BUFFER_LENGTH = 256000;
		private String did;
		private int[] m_tmp_iReadLength = new int[1];

		public ThreadReceiveAction(String did) {
			this.did = did;
		}

		public void run() {
			p2pvo = m_didMap.get(did);

			if (p2pvo != null) {
				int handleSession = p2pvo.handleSession;
				if (handleSession != -1) {
					int[] tmp_iReadLength = new int[1];
					byte[] mDestBuff = new byte[ZWP2P_MAX_RECV_BUFFER_LENGTH];
					byte[] mReadBuff = new byte[ZWP2P_MAX_RECV_BUFFER_LENGTH];
					int ret;
					while (p2pvo.isLoadThread) {
						try {
							sleep(40);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						tmp_iReadLength[0] = 16;
						ret = readP2PActionData(handleSession, (byte) 0, mDestBuff, 0,
								mReadBuff, tmp_iReadLength, 20);
						if (ret == 0) {
							// Reuses the size field from the header; the buffer handed on holds
							// the header, then the payload, then leftover bytes of earlier
							// packets.
							tmp_iReadLength[0] = PublicFunction.byteToInt(mDestBuff, 12);
							ret = readP2PActionData(handleSession, (byte) 0, mDestBuff, 16,
									mReadBuff, tmp_iReadLength, 20);
							if (ret == 0) {
								receiveCommand(p2pvo.did, mDestBuff);
							}
						}
					}
					Log.e(TAG, "---ThreadReceive is exit.");
				}
			}
		}

		/**
		 * The call runs on this thread, so a slow handler delays the next read; the argument array
		 * is reused for every call.
		 */
		protected void receiveCommand(String in_strDID, byte[] in_pData) {
			commandObjects[0] = in_strDID;
			commandObjects[1] = in_pData;
			try {
				method.invoke(clazz, commandObjects);
			} catch (IllegalAccessException e) {
				Log.e(TAG, "---ThreadReceive is IllegalAccessException.");
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				Log.e(TAG, "---ThreadReceive is InvocationTargetException.");
				e.printStackTrace();
			}
		}

		/**
		 * Same chunked read as the media readers, but it also clamps to the given buffers' lengths
		 * and stops when the record's isLoadThread is cleared.
		 */
		int readP2PActionData(int in_iSessionHandle, byte in_bChannel, byte[] out_DataBuf, int in_iDestStartPos, byte[] in_ReadBuff,
				int[] io_DataSize, int in_iTimeOut_ms) {
			tmp_iTotalLength = io_DataSize[0];
			m_tmp_iReadLength[0] = io_DataSize[0];
			tmp_iReadSum = 0;
			tmp_iTimeOutCount = 0;
			while (tmp_iReadSum < tmp_iTotalLength) {
				if (m_tmp_iReadLength[0] > MAX_SIZE_READ) {
					m_tmp_iReadLength[0] = MAX_SIZE_READ;
				}
				if (m_tmp_iReadLength[0] > in_ReadBuff.length) {
					m_tmp_iReadLength[0] = in_ReadBuff.length;
				}
				// -3 表示读取超时
				nRet = PPCS_APIs.PPCS_Read(in_iSessionHandle, in_bChannel, in_ReadBuff, m_tmp_iReadLength, in_iTimeOut_ms);
				if (nRet < 0 && nRet != -3) {
					io_DataSize[0] = tmp_iReadSum;
					return nRet;
				} else if (m_tmp_iReadLength[0] == 0 && -3 == nRet) {
					tmp_iTimeOutCount++;

					if (tmp_iTimeOutCount > 20 * 20) {
						// 连续超时次数过多就退出
						io_DataSize[0] = tmp_iReadSum;
						return nRet;
					} else {
						if (!p2pvo.isLoadThread) {
							Log.e("ThreadReceiveAction", "readP2PVideoData is Run isReadRun=" + p2pvo.isLoadThread + " in_iTimeOut_ms="
									+ in_iTimeOut_ms);
							return nRet;
						}
					}
				}
				if (m_tmp_iReadLength[0] > 0) {
					if (tmp_iReadSum + in_iDestStartPos + m_tmp_iReadLength[0] > MAX_SIZE_BUF
							|| tmp_iReadSum + in_iDestStartPos + m_tmp_iReadLength[0] > out_DataBuf.length) {
						Log.e(TAG, "====nRecvSize>1024000");
						return RESULT_5000;
					}
					System.arraycopy(in_ReadBuff, 0, out_DataBuf, tmp_iReadSum + in_iDestStartPos, m_tmp_iReadLength[0]);
					tmp_iReadSum += m_tmp_iReadLength[0];
					m_tmp_iReadLength[0] = tmp_iTotalLength - tmp_iReadSum;
				} else {
					m_tmp_iReadLength[0] = tmp_iTotalLength - tmp_iReadSum;
				}
			}
			io_DataSize[0] = tmp_iReadSum;
			return 0;
		}
	}

	/**
	 * Per-device session record; handleSession -1 means not connected, and isLoadThread both marks
	 * and controls the receive thread.
	 */
	public class P2PVO implements Serializable {

		private static final long serialVersionUID = -4742548729710406686L;
		public String did;
		public int handleSession;
		public st_PPCS_Session ppcsSession;
		public ConcurrentHashMap<String, IAVListener> avListeners;
		public boolean isLoadThread;
		public Thread receiveThread;

		public P2PVO() {
			handleSession = -1;
			avListeners = new ConcurrentHashMap<String, IAVListener>();
			isLoadThread = false;
			receiveThread = null;
		}

		/**
		 * clearData keeps the listeners for a reconnect, while clear also drops them and is used
		 * when the device is disconnected.
		 */
		public void clearData() {
			handleSession = -1;
			ppcsSession = null;
			isLoadThread = false;
		}

		public void clear() {
			handleSession = -1;
			ppcsSession = null;
			isLoadThread = false;
			avListeners.clear();
		}

		@Override
		public String toString() {
			return "P2PVO [did=" + did + ", handleSession=" + handleSession + ", ppcsSession=" + ppcsSession + ", avListeners="
					+ avListeners + "]";
		}

		/**
		 * Equality depends only on did; the argument is cast without a type check, and a record
		 * whose did is null equals nothing.
		 */
		@Override
		public boolean equals(Object obj) {
			if (did == null || null == obj) {
				return false;
			}
			P2PVO p2p = (P2PVO) obj;
			if (this.did.equals(p2p.did)) {
				return true;
			}
			return false;
		}
	}

}
