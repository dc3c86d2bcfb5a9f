/*
 * Connects the app to a native device protocol library. It logs in to devices whose did has the
 * form p6s---address:port, opens live and history streams, and answers most requests through
 * DevicesManage's protocol setting listener, usually from a pooled thread. Native callbacks arrive
 * through readStream, readAudioStream and readTalkAudioStream. Each stream handle is mapped
 * through m_hUserMap to a did_channel key, and video frames go into one FIFODecode thread per key,
 * which decodes on the slot addLocation reserved, paces the frames and hands pictures to
 * registered IAVListeners. Audio from the selected stream flows through m_fifoAudio to a single
 * ThreadPlayAudio, local recordings are replayed by ThreadReadLocalStream with its own decoder and
 * audio threads, and talk-back sends microphone audio from ThreadSendAudio. init must run before
 * any stream is opened, because it binds the shared slot maps and starts the audio thread.
 */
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
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.entity.DeviceInfoVO;
import com.welteren.gcd10000.core.entity.NetcfcVO;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.entity.VideoNodeByLocalPlayBack;
import com.welteren.gcd10000.core.entity.VideoNodeByProtocol;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.p2p.h265_api.HWH265_APIs;
import com.p2p.h265_api.HWH265_GetWidth_APIs;
import com.p2p.protocol.Protocol_APIs;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A single shared instance holds every device session together with the playback, seek and
 * audio-source flags. Those flags are fields of the instance rather than of a ProtocolVO, so they
 * describe one history stream and one audio source at a time across all devices.
 */
public class P2PNewDevProtocol {
    private static final String TAG = P2PNewDevProtocol.class.getSimpleName();
    private static P2PNewDevProtocol instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static P2PNewDevProtocol getInstance() {
        if (instance == null) {
            instance = new P2PNewDevProtocol();
        }
        return instance;
    }

    /**
     * Logged-in devices keyed by did. A did is added only after transmitUserLoginInfo returns 0
     * and is removed only after a logout that succeeds, so most methods begin by checking this map
     * and return -1 or just log when the did is missing.
     */
    public ConcurrentHashMap<String, ProtocolVO> m_didMap = new ConcurrentHashMap<String, ProtocolVO>();
    /**
     * Shared with P2PNewDev and bound in init. Maps a did_channel key to a decoder slot in 0..15;
     * readStream drops frames for any key that is not in this map.
     */
    public ConcurrentHashMap<String, Integer> m_locationList;
    /**
     * Also shared with P2PNewDev. Its single entry "location" is the slot where addLocation starts
     * its next search for a free slot.
     */
    public ConcurrentHashMap<String, Integer> m_locations;
    /**
     * Maps a native stream handle, live or history, to its did_channel key. readStream uses it to
     * route callback frames, and startRecord checks its values to find out whether a channel is
     * streaming.
     */
    public ConcurrentHashMap<Integer, String> m_hUserMap = new ConcurrentHashMap<Integer, String>(16);
    /**
     * One FIFODecode thread per did_channel key. readStream creates the thread on the key's first
     * frame, and deleteLocation closes it.
     */
    public ConcurrentHashMap<String, FIFODecode> m_fifoMap = new ConcurrentHashMap<String, FIFODecode>(16);

    /**
     * Set when a history stream opens or is positioned, and cleared by playbackClose. It makes new
     * decoders use the larger queue, turns on flow control, changes how frames are paced, and
     * selects which flag gates audio.
     */
    private boolean m_isPlaybackFlag = false;
    /**
     * Set by a successful playbackSeek and cleared by FIFODecode once it has emptied its queue, so
     * frames queued before the jump are never shown.
     */
    private boolean m_isPlaybackSeek = false;
    /**
     * While true, FIFODecode leaves playback frames in its queue and does not decode them; flow
     * control keeps running during that time.
     */
    public boolean m_isPlaybackPauseByUser = false;
    /**
     * Queue between the native audio callbacks and ThreadPlayAudio. readTalkAudioStream also feeds
     * it, so talk audio and stream audio share one player.
     */
    private FIFOByProtocol m_fifoAudio = new FIFOByProtocol();
    private boolean m_playAudio = false;
    /**
     * During playback, true keeps audio out of m_fifoAudio; setPlayControl(false) lifts this
     * block.
     */
    private boolean m_isPlayControl = false;
    /**
     * During live view, true keeps audio out; openAudioStream clears it and closeAudioStream sets
     * it again.
     */
    private boolean m_isPlayAudioControl = true;
    /**
     * Handle of the stream whose audio is played, or -1 for none. The value -1 is also what lets
     * readTalkAudioStream queue talk audio.
     */
    private int audiohStream = -1;
    private boolean m_bInitAudio = false;
    private ThreadPlayAudio m_threadPlayAudio = null;
    private AudioTrack m_AudioTrack = null;
    /**
     * Allows only one PTZ move at a time. It is set before the move task is queued and cleared
     * after the stop command has been sent.
     */
    private boolean isPtzControl = false;
    /**
     * dids whose login is still running, so that repeated verification calls for the same did do
     * not start a second login.
     */
    private ConcurrentHashMap<String, Integer> m_didMapVerification = new ConcurrentHashMap<String, Integer>(16);

    public void init() {
        // Must run before any stream opens: addLocation and readStream dereference these maps
        // without null checks.
        m_locationList = P2PNewDev.getInstance().m_locationList;
        m_locations = P2PNewDev.getInstance().m_locations;
        Protocol_APIs.getInstance().initCallBack();
        // Only one playback audio thread is ever started, however many times init is called;
        // m_playAudio keeps it looping until stopPlay clears it.
        if (m_threadPlayAudio == null) {
            m_playAudio = true;
            m_threadPlayAudio = new ThreadPlayAudio();
            m_threadPlayAudio.setName("ThreadPlayAudioByProtocol");
            m_threadPlayAudio.start();
        }
    }

    /**
     * Asks the library about the device's status, passing 1000 as the last argument. For a did
     * that is not logged in, the address comes from the string: in "p6s---host:8000" the
     * six-character prefix is skipped, the text up to the last colon ("host") is the address and
     * "8000" is the port. A logged-in did uses the address and port stored at login.
     */
    public int checkStatus(String deviceDID) {
        int status = 0;
        if (!m_didMap.containsKey(deviceDID)) {
            int splitLength = deviceDID.lastIndexOf(":");
            String ipAddress = deviceDID.substring("p6s---".length(), splitLength);
            String port = deviceDID.substring(splitLength + 1);
            // Integer.parseInt throws NumberFormatException if the text after the last colon is
            // not a number; this method does not catch it.
            status = Protocol_APIs.videoNetClientDeviceIsOnline(ipAddress.getBytes(),
                    Integer.parseInt(port), 1000);
        } else {
            ProtocolVO protocolVO = m_didMap.get(deviceDID);
            status = Protocol_APIs.videoNetClientDeviceIsOnline(protocolVO.ip,
                    protocolVO.port, 1000);
        }
        return status;
    }

    /**
     * Starts a login on the shared pool and reports the outcome through retAuth; the return value
     * is always -1, so callers must wait for the callback. A did that is already logged in gets an
     * immediate "ok" with code 0, and a did whose login is still running is only logged.
     */
    public int verification(final String did, final String userName, final String password) {
        int user = -1;
        if (!m_didMap.containsKey(did)) {
            if (!m_didMapVerification.containsKey(did)) {
                // The did is marked before the task is queued, so a second call that arrives
                // before the login finishes sees the mark and does not start another login.
                m_didMapVerification.put(did, 0);
                DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        int splitLength = did.lastIndexOf(":");
                        String ipAddress = did.substring("p6s---".length(), splitLength);
                        String port = did.substring(splitLength + 1);
                        // A one-element array that the library fills with the user handle. Every
                        // later device call for this session uses that handle.
                        int[] hUser = new int[1];
                        int ret = Protocol_APIs.transmitUserLoginInfo(ipAddress, Integer.parseInt(port),
                                userName, password, hUser);
                        // Only a return of 0 stores the session. Any other code is passed
                        // unchanged to retAuth together with "failed".
                        if (ret == 0) {
                            ProtocolVO protocolVO = new ProtocolVO();
                            protocolVO.did = did;
                            protocolVO.ip = ipAddress.getBytes();
                            protocolVO.port = Integer.parseInt(port);
                            protocolVO.hUser = hUser[0];
                            protocolVO.userName = userName;
                            protocolVO.password = password;
                            m_didMap.put(did, protocolVO);
                            DevicesManage.getInstance().mSettingListenerByProtocol.retAuth(did, ret, "ok");

                        } else {
                            DevicesManage.getInstance().mSettingListenerByProtocol.retAuth(did, ret, "failed");
                        }
                        // The mark is cleared after both success and failure, so a failed did can
                        // be verified again later.
                        m_didMapVerification.remove(did);
                    }
                });


            } else {
                Log.e(TAG, "verification:  did=" + did + "正在验证");
            }
        } else {
            // A did that is already logged in is confirmed at once, without contacting the device
            // again.
            DevicesManage.getInstance().mSettingListenerByProtocol.retAuth(did, 0, "ok");
        }
        return user;
    }

    /**
     * Sends device info through retDeviceInfo. The info is fetched from the device once, stored in
     * the ProtocolVO and then served from there; nothing is reported if the did is not logged in
     * or if the fetch returns null.
     */
    public void getDeviceInfo(String did) {
        if (!m_didMap.containsKey(did)) {
            Log.e(TAG, "getDeviceInfo: 设备还没有登录" + did);
        } else {
            final ProtocolVO protocolVO = m_didMap.get(did);
            if (protocolVO.deviceInfoVO == null) {
                DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Blocking native call, which is why it runs on the pool and not on the
                        // caller's thread.
                        DeviceInfoVO deviceInfoVO = Protocol_APIs.videoNetClientGetDeviceInfo(protocolVO.hUser);
                        if (deviceInfoVO != null) {
                            protocolVO.deviceInfoVO = deviceInfoVO;
                            DevicesManage.getInstance().mSettingListenerByProtocol.retDeviceInfo(protocolVO.did, deviceInfoVO);
                        }
                    }
                });
            } else {
                DevicesManage.getInstance().mSettingListenerByProtocol.retDeviceInfo(protocolVO.did, protocolVO.deviceInfoVO);
            }
        }
    }

    /**
     * Reports "no" for every did without contacting the device.
     */
    public void getDeviceCap(String did) {
        DevicesManage.getInstance().mSettingListenerByProtocol.retDeviceCap(did, "no");
    }

    /**
     * Logs out on the pool. If the logout returns non-zero the session stays in m_didMap, and
     * later calls still treat the device as logged in.
     */
    public synchronized void disconnectDev(final String did) {
        if (!m_didMap.containsKey(did)) {
            Log.e(TAG, "disconnectDev: 设备还没有登录" + did);
        } else {
            final ProtocolVO protocolVO = m_didMap.get(did);
            DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Only the user handle is logged out here; any stream handles stored in the
                    // ProtocolVO are not touched by this task.
                    int ret = Protocol_APIs.videoNetClientUserLogout(protocolVO.hUser);
                    if (ret == 0) {
                        m_didMap.remove(did);
                    }
                }
            });
        }
    }

    /**
     * Opens a live stream in four steps: reserve a decoder slot, connect with media type 4,
     * register the media callback and start delivery, then report through retOpenStream. The slot
     * is reserved before connecting so that the first frames already find the key in
     * m_locationList.
     */
    public void openVideoStream(String did, final String channel, String quality) {
        if (!m_didMap.containsKey(did)) {
            Log.e(TAG, "openVideoStream: 设备还没有登录" + did);
        } else {
            final ProtocolVO protocolVO = m_didMap.get(did);
            addLocation(protocolVO.did, channel);
            int[] m_hStream = new int[1];
            int ret = Protocol_APIs.videoNetClientRealStreamConnect(protocolVO.hUser,
                    Integer.parseInt(channel), 1, 4, m_hStream);
            // The did_channel key ties together hStreams, m_hUserMap, m_locationList, m_fifoMap
            // and the listener maps. Every place that builds it must use exactly the same did and
            // channel text.
            final String key = did + "_" + channel;
            protocolVO.hStreams.put(key, m_hStream[0]);
            // eMediaType is keyed by the channel alone, unlike hStreams; getDeviceImageQuality
            // reads it back.
            protocolVO.eMediaType.put(channel, 4);
            if (ret == 0) {
                // Registers the library's media callback for this handle, which leads frames into
                // readStream and audio into readAudioStream.
                ret = Protocol_APIs.videoNetClientStreamMediaCB(m_hStream[0]);
                if (ret == 0) {
                    // Passes 1 to start delivery; playbackPause uses the same value to resume.
                    Protocol_APIs.videoNetClientStreamMediaControl(m_hStream[0], 1);
                    // The handle is mapped only after delivery has started, and readStream drops
                    // frames from a handle that is not mapped yet.
                    m_hUserMap.put(m_hStream[0], key);
                    DevicesManage.getInstance().mSettingListenerByProtocol.retOpenStream(did, channel, "ok");
                } else {
                    DevicesManage.getInstance().mSettingListenerByProtocol.retOpenStream(did, channel, "failed");
                }
            } else {
                DevicesManage.getInstance().mSettingListenerByProtocol.retOpenStream(did, channel, "failed");
            }
        }
    }

    /**
     * Tears down a live stream. The handle is unmapped and the decoder stopped at once, so
     * listeners get no more frames, while the native disconnect runs on the pool. If the
     * disconnect fails, hStreams keeps its entry.
     */
    public void closeVideoStream(final String did, final String channel) {
        if (!m_didMap.containsKey(did)) {
            Log.e(TAG, "closeVideoStream: 设备还没有登录" + did);
        } else {
            final ProtocolVO protocolVO = m_didMap.get(did);
            final String key = did + "_" + channel;
            if (!protocolVO.hStreams.containsKey(key)) {
                Log.e(TAG, "closeVideoStream: 设备还没有连接成功 " + key);
            } else {
                final int cur_hStream = protocolVO.hStreams.get(key);
                // Removed before the decoder is stopped, so frames still arriving for this handle
                // are dropped in readStream instead of being queued.
                m_hUserMap.remove(cur_hStream);
                deleteLocation(protocolVO.did, channel);
                DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // This runs after the caller has returned, so retCloseStream can arrive
                        // after a new open of the same channel.
                        int ret = Protocol_APIs.videoNetClientRealStreamDisconnect(cur_hStream);
                        if (ret == 0) {
                            protocolVO.hStreams.remove(key);
                            DevicesManage.getInstance().mSettingListenerByProtocol.retCloseStream(did, channel, "ok");
                        } else {
                            DevicesManage.getInstance().mSettingListenerByProtocol.retCloseStream(did, channel, "failed");
                        }
                    }
                });
                // Removed at once, whatever result the disconnect task later has.
                protocolVO.eMediaType.remove(channel);
            }
        }
    }

    /**
     * Native callback for one video frame. It maps the handle to its key, checks the sizes, wraps
     * the frame with a RealMediaHeader and appends it to the key's FIFODecode queue, creating and
     * starting that decoder on the key's first frame. The buffer starts with a 28-byte header, so
     * a dataSize of 1028 records a frame length of 1000.
     */
    public void readStream(byte[] mDestBuff, int dataSize, int frametype, int frameno, int channel,
                           int tv_sec, int tv_msec, int hStream, int code_id) {
        final String key = m_hUserMap.get(hStream);
        if (key == null) {
            Log.e(TAG, "readStream m_hUserMap.get(hStream) = null hStream =" + hStream);
            return;
        }
        if (!m_locationList.containsKey(key)) {
            Log.e(TAG, "readStream m_locationList.containsKey(key) = null key =" + key);
            return;
        }
        // Rejects a null buffer, a size smaller than the 28-byte header and a size larger than the
        // buffer, so the subtraction below can neither go negative nor run past the end.
        if (mDestBuff == null || dataSize < 28 || dataSize > mDestBuff.length) {
            Log.e(TAG, "readStream invalid dataSize =" + dataSize + " key =" + key);
            return;
        }
        final int nAVDataSize = dataSize - 28;
        RealMediaHeader m_realHeader = null;
        // code_id 0 is stored as codec id 78 and code_id 4 as codec id 80, the two ids
        // FIFODecode.doVideoData handles; any other code_id is dropped here.
        if (code_id == 0) {
            m_realHeader = new RealMediaHeader(frametype, frameno, channel, 78, tv_sec, tv_msec, nAVDataSize);
        } else if (code_id == 4) {
            m_realHeader = new RealMediaHeader(frametype, frameno, channel, 80, tv_sec, tv_msec, nAVDataSize);
        } else {
            Log.e(TAG, "readStream 无法解码的类型: " + code_id);
            return;
        }

        FIFODecode decode = m_fifoMap.get(key);
        if (decode == null) {
            // The did is everything before the last underscore, so the key "dev_1_2" gives the did
            // "dev_1".
            String did = key.substring(0, key.lastIndexOf("_"));
            // The queue size is fixed when the decoder is created: 300 frames if a history stream
            // is active at that moment, 60 otherwise. A later switch of mode keeps the size the
            // decoder started with.
            if (m_isPlaybackFlag) {
                decode = new FIFODecode(key, did, channel, 300);
            } else {
                decode = new FIFODecode(key, did, channel, 60);
            }
            m_fifoMap.put(key, decode);
            decode.start();
        }
        // The node is appended whether or not the queue is full; the effect of maxFrame depends on
        // FIFOVideoByProtocol.
        decode.m_fifoVideo.addLast(new VideoNodeByProtocol(m_realHeader, mDestBuff, nAVDataSize));
    }

    /**
     * Runs one timed pan, tilt, zoom or focus move on the pool: the command is sent with 1, the
     * task sleeps lasttime milliseconds, and the same command is sent with 0. Returns -2 while a
     * previous move is still running, -1 for an unknown did and 0 once the move is queued; speed
     * and lasttime must parse as numbers.
     */
    public synchronized int ptzNormal(String did, final String channel, final String cmd, final String speed, final String lasttime) {

        if (isPtzControl) {
            return -2;
        }
        if (!m_didMap.containsKey(did)) {
            Log.e(TAG, "ptzNormal: 设备还没有登录" + did);
            return -1;
        } else {
            final ProtocolVO protocolVO = m_didMap.get(did);
            // Set here, under the method lock, so a second call that arrives before the task runs
            // is already refused.
            isPtzControl = true;
            DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    isPtzControl = true;
                    int eCommandCode;
                    // Each command string maps to a library command code; any string not listed is
                    // sent with the same code as "up".
                    if (cmd.equals("up")) {
                        eCommandCode = 21;
                    } else if (cmd.equals("down")) {
                        eCommandCode = 22;
                    } else if (cmd.equals("left")) {
                        eCommandCode = 23;
                    } else if (cmd.equals("right")) {
                        eCommandCode = 24;
                    } else if (cmd.equals("zoomin")) {
                        eCommandCode = 11;
                    } else if (cmd.equals("zoomout")) {
                        eCommandCode = 12;
                    } else if (cmd.equals("focus_near")) {
                        eCommandCode = 13;
                    } else if (cmd.equals("focus_far")) {
                        eCommandCode = 14;
                    } else {
                        eCommandCode = 21;
                    }
                    // The channel and speed strings are parsed inside the task, so text that is
                    // not a number throws on the pool thread, not in the caller.
                    Protocol_APIs.videoNetClientPTZControl(protocolVO.hUser, Integer.parseInt(channel), eCommandCode, 1, Integer.parseInt(speed));
                    try {
                        // An interrupt only shortens the wait; the stop command below is still
                        // sent.
                        Thread.sleep(Long.parseLong(lasttime));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The same code, sent with 0, stops the move that was started with 1.
                    Protocol_APIs.videoNetClientPTZControl(protocolVO.hUser, Integer.parseInt(channel), eCommandCode, 0, Integer.parseInt(speed));
                    isPtzControl = false;
                }
            });
        }
        return 0;
    }

    /**
     * Reports through retGetDeviceQuality the media type last recorded for the channel: 4 after
     * openVideoStream, or whatever setDeviceImageQuality chose. A channel with no entry is only
     * logged, and 0 is still returned.
     */
    public int getDeviceImageQuality(String did, String ichannel) {
        if (!m_didMap.containsKey(did)) {
            Log.e(TAG, "getDeviceImageQuality: 设备还没有登录" + did);
            return -1;
        } else {
            ProtocolVO protocolVO = m_didMap.get(did);
            if (protocolVO.eMediaType.get(ichannel) == null) {
                Log.e(TAG, "getDeviceImageQuality: 没有通道的画质" + did + "  " + ichannel);
            } else {
                DevicesManage.getInstance().mSettingListenerByProtocol.retGetDeviceQuality(did, ichannel, protocolVO.eMediaType.get(ichannel));
            }
        }
        return 0;
    }

    /**
     * Changes quality by closing the live stream and opening it again with another media type:
     * quality 6 selects media type 1 and any other value selects 4. Returns -2 without doing
     * anything if the channel has no open stream; the outcome arrives through retSetDeviceQuality.
     */
    public int setDeviceImageQuality(String did, final String channel, final int quality) {
        if (!m_didMap.containsKey(did)) {
            Log.e(TAG, "setDeviceImageQuality: 设备还没有登录" + did);
            return -1;
        } else {
            final ProtocolVO protocolVO = m_didMap.get(did);
            final String key = did + "_" + channel;
            if (!protocolVO.hStreams.containsKey(key)) {
                Log.e(TAG, "setDeviceImageQuality: 设备没有开流" + did);
                return -2;
            } else {
                DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Read inside the task, so it is the handle current when the task runs,
                        // not when it was queued.
                        int m_hStream = protocolVO.hStreams.get(key);
                        int ret = Protocol_APIs.videoNetClientRealStreamDisconnect(m_hStream);
                        if (ret == 0) {
                            protocolVO.hStreams.remove(key);
                            int mediaType;
                            // For example, quality 6 records media type 1, and
                            // getDeviceImageQuality then reports 1 for this channel.
                            if (quality == 6) {
                                mediaType = 1;
                            } else {
                                mediaType = 4;
                            }
                            int[] m_hStreams = new int[1];
                            // The results of the reconnect and of the two calls after it are not
                            // checked; "ok" is reported once the old stream has closed.
                            ret = Protocol_APIs.videoNetClientRealStreamConnect(protocolVO.hUser,
                                    Integer.parseInt(channel), 1, mediaType, m_hStreams);
                            protocolVO.hStreams.put(key, m_hStreams[0]);
                            protocolVO.eMediaType.put(channel, mediaType);
                            ret = Protocol_APIs.videoNetClientStreamMediaCB(m_hStreams[0]);
                            ret = Protocol_APIs.videoNetClientStreamMediaControl(m_hStreams[0], 1);
                            m_hUserMap.remove(m_hStream);
                            m_hUserMap.put(m_hStreams[0], key);
                            // The new handle replaces the old one wherever it is referenced: in
                            // m_hUserMap for frame routing, in audiohStream and in the library's
                            // recordhStream. Audio playback and recording therefore keep following
                            // the channel, and the existing FIFODecode under the same key keeps
                            // decoding.
                            if (audiohStream == m_hStream) {
                                audiohStream = m_hStreams[0];
                            }
                            if (Protocol_APIs.getInstance().recordhStream == m_hStream) {
                                Protocol_APIs.getInstance().recordhStream = m_hStreams[0];
                            }
                            DevicesManage.getInstance().mSettingListenerByProtocol.retSetDeviceQuality(did, channel, "ok");
                        } else {
                            DevicesManage.getInstance().mSettingListenerByProtocol.retSetDeviceQuality(did, channel, "failed");
                        }
                    }
                });

            }
        }
        return 0;
    }

    /**
     * Selects the channel's live stream as the audio source and lifts the live audio block. If the
     * did or the channel's stream is unknown, the block is still lifted but audiohStream keeps its
     * previous value.
     */
    public void openAudioStream(String did, String channel) {
        m_isPlayAudioControl = false;
        if (m_didMap.containsKey(did)) {
            String key = did + "_" + channel;
            ProtocolVO protocolVO = m_didMap.get(did);
            if (protocolVO.hStreams.containsKey(key)) {
                audiohStream = protocolVO.hStreams.get(key);
            }
        }
    }

    /**
     * Turns live audio back off, clears the selected source and drops any audio already queued.
     */
    public void closeAudioStream(String did, String channel) {
        m_isPlayAudioControl = true;
        audiohStream = -1;
        m_fifoAudio.removeAll();
    }

    /**
     * Queues native audio only if its handle is the selected source and the current mode lets
     * audio through. Because && binds tighter than ||, the empty branch covers two cases: playback
     * with m_isPlayControl true, and live view with m_isPlayAudioControl true.
     */
    public void readAudioStream(byte[] mDestBuff, int dataSize, int hStream) {
        if (m_isPlaybackFlag && m_isPlayControl || !m_isPlaybackFlag && m_isPlayAudioControl) {
        } else {
            if (hStream == audiohStream) {
                m_fifoAudio.addLast(mDestBuff, dataSize);
            }
        }
    }

    /**
     * The month string is the year and the month in two digits (yyyyMM).
     * The answer arrives in recordInfo[0], or -1 on failure.
     */
    public synchronized int getRecordinfoByMonth(String did, final String channel, String recordType, final String year, final String month) {
        // Returns 0 once the query has been queued and -1 only for an unknown did; the month value
        // itself arrives through retGetRecordInfoByMonth.
        if (!m_didMap.containsKey(did)) {
            Log.e(TAG, "getRecordinfoByMonth: 设备还没有登录" + did);
            return -1;
        } else {
            final ProtocolVO protocolVO = m_didMap.get(did);
            DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // The month is zero-padded, so "7" becomes "07". A year or month that is not a
                    // number throws inside the task, and then no callback is made.
                    String searchMonth = String.format("%04d%02d", Integer.valueOf(year), Integer.valueOf(month));
                    int[] recordInfo = new int[1];
                    // recordInfo[0] is reported unchanged when the call returns 0; any other
                    // return is reported as -1.
                    int ret = Protocol_APIs.videoNetClientDataExistCheck(protocolVO.hUser, searchMonth.getBytes(), recordInfo);
                    if (ret == 0) {
                        DevicesManage.getInstance().mSettingListenerByProtocol.retGetRecordInfoByMonth(did, recordInfo[0], "ok");
                    } else {
                        DevicesManage.getInstance().mSettingListenerByProtocol.retGetRecordInfoByMonth(did, -1, "failed");
                    }
                }
            });

        }
        return 0;
    }

    /**
     * Lists one day's recordings with a single history query from 000000 to 235959 of that day.
     * The list is reported through retGetRecordinfoByDay; null with "failed" is reported when the
     * query cannot be opened or returns no list.
     */
    public synchronized int getRecordInfoByDay(String did, final String channel, String recordType, final String year,
                                               final String month, final String day) {
        if (!m_didMap.containsKey(did)) {
            Log.e(TAG, "getRecordInfoByDay: 设备还没有登录" + did);
            return -1;
        } else {
            final ProtocolVO protocolVO = m_didMap.get(did);
            DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // The channel number passed on is the position of the first "1" in the text:
                    // "1" gives 0, "01" gives 1, and text with no "1" gives -1.
                    int ichannel = channel.indexOf("1");
                    String startTime = String.format("%04d%02d%02d000000", Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day));
                    String endTime = String.format("%04d%02d%02d235959", Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day));
                    int[] hStreamQuerys = new int[1];
                    // Start and end times are formatted as yyyyMMddHHmmss and passed as bytes.
                    int ret = Protocol_APIs.videoNetClientHistoryStreamQueryConnect(protocolVO.hUser, ichannel, 1, 1, startTime.getBytes(), endTime.getBytes(), hStreamQuerys);
                    if (ret == 0) {
                        ArrayList<RecordListVO> recordListVOs = null;
                        // Only one batch is fetched from the query, and that batch is reported as
                        // the day's list.
                        recordListVOs = Protocol_APIs.videoNetClientHistoryStreamMultiTypeQueryNext(hStreamQuerys[0]);
                        if (recordListVOs != null) {
                            DevicesManage.getInstance().mSettingListenerByProtocol.retGetRecordinfoByDay(did, recordListVOs, "ok");
                        } else {
                            DevicesManage.getInstance().mSettingListenerByProtocol.retGetRecordinfoByDay(did, null, "failed");
                        }
                        // The query handle is closed only when the connect succeeded, and only
                        // after the result has been reported.
                        Protocol_APIs.videoNetClientHistoryStreamQueryDisconnect(hStreamQuerys[0]);
                    } else {
                        DevicesManage.getInstance().mSettingListenerByProtocol.retGetRecordinfoByDay(did, null, "failed");
                    }
                }
            });
        }
        return 0;
    }

    /**
     * Opens a history stream for ichannel that runs from midnight of the start day to the end
     * time, routes its frames under the key did_ichannel like a live stream, and seeks to the
     * start time when that is not midnight. Time strings hold yyyyMMdd in characters 0-7, the hour
     * in 9-10, the minute in 12-13 and the seconds from 15 on; characters 8, 11 and 14 can be any
     * separator.
     */
    public int playbackStart(String did, final String channel, String recordType, final String startTime, final String endTime, final int ichannel) {
        if (!m_didMap.containsKey(did)) {
            Log.e(TAG, "playbackStart: 设备还没有登录" + did);
            return -1;
        } else {
            final ProtocolVO protocolVO = m_didMap.get(did);
            final String key = did + "_" + ichannel;
            // The slot is reserved before the stream exists, for the same reason as in
            // openVideoStream.
            addLocation(protocolVO.did, String.valueOf(ichannel));
            DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // A time string shorter than 16 characters throws here on the pool thread, and
                    // then no callback is made.
                    int startYear = Integer.parseInt(startTime.substring(0, 4));
                    int startMonth = Integer.parseInt(startTime.substring(4, 6));
                    int startDay = Integer.parseInt(startTime.substring(6, 8));
                    int startHour = Integer.parseInt(startTime.substring(9, 11));
                    int startMinute = Integer.parseInt(startTime.substring(12, 14));
                    int startSecond = Integer.parseInt(startTime.substring(15));
                    int endYear = Integer.parseInt(endTime.substring(0, 4));
                    int endMonth = Integer.parseInt(endTime.substring(4, 6));
                    int endDay = Integer.parseInt(endTime.substring(6, 8));
                    int endHour = Integer.parseInt(endTime.substring(9, 11));
                    int endMinute = Integer.parseInt(endTime.substring(12, 14));
                    int endSecond = Integer.parseInt(endTime.substring(15));
                    int[] hHistory = new int[1];
                    // The stream starts at the beginning of the day; a later start time is reached by seeking
                    int ret = Protocol_APIs.videoNetClientHistoryStreamMultiTypeCreate(hHistory, protocolVO.hUser, ichannel,
                            startYear, startMonth, startDay, 0, 0, 0,
                            endYear, endMonth, endDay, endHour, endMinute, endSecond);
                    if (ret == 0) {
                        // Stored before the callback is registered, so playbackClose, playbackSeek
                        // and playbackPause can find the handle even if the later steps fail.
                        protocolVO.hHistory = hHistory[0];
                        ret = Protocol_APIs.videoNetClientHistoryStreamCB(hHistory[0]);
                        if (ret == 0) {
                            // Both flags are set before delivery starts. Frames then create a
                            // 300-frame decoder, and audio stays blocked until
                            // setPlayControl(false) is called.
                            m_isPlaybackFlag = true;
                            m_isPlayControl = true;
                            ret = Protocol_APIs.videoNetClientStreamMediaControl(hHistory[0], 1);
                            m_hUserMap.put(hHistory[0], key);
                            DevicesManage.getInstance().mSettingListenerByProtocol.retPlaybackStart(did, "ok");
                            // A start of exactly 00:00:00 needs no seek because the stream already
                            // begins there; playbackSeek queues its own task and reports through
                            // retPlaybackSeek.
                            if (startHour != 0 || startMinute != 0 || startSecond != 0) {
                                playbackSeek(did, startTime);
                            }
                        } else {
                            DevicesManage.getInstance().mSettingListenerByProtocol.retPlaybackStart(did, "failed");
                        }
                    } else {
                        DevicesManage.getInstance().mSettingListenerByProtocol.retPlaybackStart(did, "failed");
                    }
                }
            });
        }
        return 0;
    }

    /**
     * Closes the history stream. The handle is unmapped and the decoder stopped at once, and the
     * destroy call runs on the pool. On success the history handle goes back to -1 and the
     * playback flags are reset, so audio gating and new decoders return to live behaviour. Returns
     * -2 when no history stream is open.
     */
    public int playbackClose(String did, final int iChannel) {
        if (!m_didMap.containsKey(did)) {
            Log.e(TAG, "playbackClose: 设备还没有登录" + did);
            return -1;
        } else {
            final ProtocolVO protocolVO = m_didMap.get(did);
            if (protocolVO.hHistory == -1) {
                Log.e(TAG, "playbackStart: 设备还没有开启历史流" + did);
                return -2;
            } else {
                m_hUserMap.remove(protocolVO.hHistory);
                deleteLocation(protocolVO.did, String.valueOf(iChannel));
                DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // protocolVO.hHistory is read again when the task runs; it is the same
                        // handle unless another playbackStart has replaced it in the meantime.
                        int ret = Protocol_APIs.videoNetClientHistoryStreamDestroy(protocolVO.hHistory);
                        if (ret == 0) {
                            protocolVO.hHistory = -1;
                            m_isPlaybackFlag = false;
                            m_isPlaybackSeek = false;
                            m_isPlayControl = true;
                            DevicesManage.getInstance().mSettingListenerByProtocol.retPlaybackClose(did, "ok");
                        } else {
                            DevicesManage.getInstance().mSettingListenerByProtocol.retPlaybackClose(did, "failed");
                        }
                    }
                });
            }
        }
        return 0;
    }

    /**
     * Pauses or resumes the history stream. The text "false" resumes with control 1, and any other
     * text pauses with control 2. FIFODecode also calls this through DevicesManage for flow
     * control, so user requests and automatic ones use the same path.
     */
    public synchronized int playbackPause(String did, final String pause) {
        if (!m_didMap.containsKey(did)) {
            Log.e(TAG, "playbackPause: 设备还没有登录" + did);
            return -1;
        } else {
            final ProtocolVO protocolVO = m_didMap.get(did);
            if (protocolVO.hHistory == -1) {
                Log.e(TAG, "playbackPause: 设备还没有开启历史流" + did);
                return -2;
            } else {
                DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        int eTaskControl;
                        // A null pause string throws on the pool thread, since equals is called on
                        // it.
                        if (pause.equals("false")) {
                            eTaskControl = 1;
                        } else {
                            eTaskControl = 2;
                        }
                        int ret = Protocol_APIs.videoNetClientStreamMediaControl(protocolVO.hHistory, eTaskControl);
                    }
                });
            }
        }
        return 0;
    }

    /**
     * Moves the history stream to a time string laid out as in playbackStart, using position mode
     * 2. On success it raises m_isPlaybackSeek, which tells FIFODecode to drop frames queued
     * before the jump.
     */
    public synchronized int playbackSeek(String did, final String time) {
        if (!m_didMap.containsKey(did)) {
            Log.e(TAG, "playbackSeek: 设备还没有登录" + did);
            return -1;
        } else {
            final ProtocolVO protocolVO = m_didMap.get(did);
            if (protocolVO.hHistory == -1) {
                Log.e(TAG, "playbackSeek: 设备还没有开启历史流" + did);
                return -2;
            } else {
                DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        int year = Integer.parseInt(time.substring(0, 4));
                        int month = Integer.parseInt(time.substring(4, 6));
                        int day = Integer.parseInt(time.substring(6, 8));
                        int hour = Integer.parseInt(time.substring(9, 11));
                        int minute = Integer.parseInt(time.substring(12, 14));
                        int second = Integer.parseInt(time.substring(15));
                        // Runs on the pool, so frames from before the jump can still be decoded
                        // until the flag below is set and FIFODecode reacts to it.
                        int ret = Protocol_APIs.videoNetClientHistoryStreamPosition(protocolVO.hHistory,
                                2, year, month, day, hour, minute, second);
                        if (ret == 0) {
                            m_isPlaybackFlag = true;
                            m_isPlaybackSeek = true;
                            DevicesManage.getInstance().mSettingListenerByProtocol.retPlaybackSeek(did, "ok");
                        } else {
                            DevicesManage.getInstance().mSettingListenerByProtocol.retPlaybackSeek(did, "failed");
                        }
                    }
                });
            }
        }
        return 0;
    }

    /**
     * Switches playback audio. true blocks it, clears the source and empties the queue; false
     * selects the did's history handle as the source, and for an unknown did the source stays as
     * it was.
     */
    public void setPlayControl(String did, String channel, boolean isPlayControl) {
        m_isPlayControl = isPlayControl;
        if (isPlayControl) {
            audiohStream = -1;
            m_fifoAudio.removeAll();
        } else {
            if (m_didMap.containsKey(did)) {
                ProtocolVO protocolVO = m_didMap.get(did);
                // While no history stream is open this selects -1, which is the same value as no
                // source.
                audiohStream = protocolVO.hHistory;
            }
        }
    }

    /**
     * Fetches netcard information on the pool and reports the value the library puts in bValid[0],
     * or 0 with "failed".
     */
    public synchronized int getNetcardInfo(String did) {
        if (!m_didMap.containsKey(did)) {
            Log.e(TAG, "getNetcardInfo: 设备还没有登录" + did);
            return -1;
        } else {
            final ProtocolVO protocolVO = m_didMap.get(did);
            DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    int[] bValid = new int[1];
                    // bValid[0] is reported unchanged when the call returns 0.
                    int ret = Protocol_APIs.videoNetClientGetNetcardInfo(protocolVO.hUser, bValid);
                    if (ret == 0) {
                        DevicesManage.getInstance().mSettingListenerByProtocol.getNetcardInfo(did, bValid[0], "ok");
                    } else {
                        DevicesManage.getInstance().mSettingListenerByProtocol.getNetcardInfo(did, 0, "failed");
                    }
                }
            });
        }
        return 0;
    }

    /**
     * Fetches the network configuration on the pool and reports the object, or null with "failed"
     * when the library returns null.
     */
    public synchronized int getNetcfg(String did) {
        if (!m_didMap.containsKey(did)) {
            Log.e(TAG, "getNetcfg: 设备还没有登录" + did);
            return -1;
        } else {
            final ProtocolVO protocolVO = m_didMap.get(did);
            DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    NetcfcVO netcfcVO = Protocol_APIs.videoNetClientGetNetcfg(protocolVO.hUser);
                    if (netcfcVO != null) {
                        DevicesManage.getInstance().mSettingListenerByProtocol.getNetcfg(did, netcfcVO, "ok");
                    } else {
                        DevicesManage.getInstance().mSettingListenerByProtocol.getNetcfg(did, null, "failed");
                    }
                }
            });
        }
        return 0;
    }


    /**
     * Creates and starts the shared AudioTrack once; later calls return false until deinitAudioDev
     * runs. channel 1 selects stereo and anything else mono; dataBit 1 selects 16-bit samples and
     * anything else 8-bit. ThreadPlayAudio's call with (8000, 0, 1) therefore gives 8 kHz mono
     * 16-bit; false is also returned if the platform rejects the parameters.
     */
    public synchronized boolean initAudioDev(int sampleRateInHz, int channel, int dataBit) {
        if (m_bInitAudio) {
            return false;
        }
        int channelConfig, audioFormat;
        if (channel == 1) {
            // These are the older channel-configuration constants of AudioFormat, used here for
            // output.
            channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        } else {
            channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        }

        if (dataBit == 1) {
            audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        } else {
            audioFormat = AudioFormat.ENCODING_PCM_8BIT;
        }

        // The track uses the platform's minimum buffer for these parameters; a negative error code
        // here means the combination is not supported.
        int mMinBufSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        if (mMinBufSize == AudioTrack.ERROR_BAD_VALUE || mMinBufSize == AudioTrack.ERROR) {
            return false;
        }

        try {
            m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, channelConfig,
                    audioFormat, mMinBufSize, AudioTrack.MODE_STREAM);
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
            return false;
        }

        // Playback starts right away in streaming mode; doAudioPlayer then feeds the track with
        // write calls.
        m_AudioTrack.play();
        m_bInitAudio = true;
        return true;
    }

    /**
     * Stops and releases the track and clears the flag, so the next audio packet creates a new
     * track.
     */
    public synchronized void deinitAudioDev() {
        if (m_bInitAudio) {
            if (m_AudioTrack != null) {
                m_AudioTrack.stop();
                m_AudioTrack.release();
                m_AudioTrack = null;
            }
            m_bInitAudio = false;
        }
    }

    /**
     * Registers one IAVListener per did_channel key, and only for a logged-in did. An existing
     * entry is replaced only when the new listener is not already registered under any key of this
     * device, because containsValue searches the whole map.
     */
    public void regAVListener(String m_did, int channel, IAVListener listener) {
        ProtocolVO protocolVO = m_didMap.get(m_did);
        if (protocolVO != null) {
            String key = m_did + "_" + channel;
            Map<String, IAVListener> avListeners = protocolVO.avListeners;
            // The did must already be logged in, so a listener registered before login is silently
            // dropped.
            if (!avListeners.containsKey(key)) {
                avListeners.put(key, listener);
            } else {
                if (!avListeners.containsValue(listener)) {
                    avListeners.put(key, listener);
                }
            }
        }
    }

    /**
     * Removes the entry under the key when the listener is registered under any key of the device,
     * not necessarily this one; what gets removed is whatever is stored under the key.
     */
    public void unregAVListener(String m_did, int channel, IAVListener listener) {
        ProtocolVO protocolVO = m_didMap.get(m_did);
        if (protocolVO != null) {
            String key = m_did + "_" + channel;
            Map<String, IAVListener> avListeners = protocolVO.avListeners;
            if (avListeners.containsKey(key)) {
                if (avListeners.containsValue(listener)) {
                    avListeners.remove(key);
                }
            }
        }
    }


    /**
     * Gives the key the first free slot in 0..15, searching from m_locations["location"] and
     * wrapping around, then moves the search start past that slot. With start 14 and slots 14 and
     * 15 taken, the loop tries 14, 15 and then 16 % 16 = 0, assigns 0 and sets the start to 1. A
     * key that already has a slot keeps it; if all 16 slots are taken the key gets none and
     * readStream drops its frames.
     */
    private synchronized void addLocation(String did, String channel) {
        String key = did + "_" + channel;
        if (!m_locationList.containsKey(key)) {
            int totalLocation = m_locations.get("location") + 16;
            int nextLocation = m_locations.get("location");
            for (; nextLocation < totalLocation; nextLocation++) {
                // The modulo also handles a stored start of 16, which is written when slot 15 is
                // assigned and wraps to slot 0 on the next search.
                if (!m_locationList.containsValue(nextLocation % 16)) {
                    m_locationList.put(key, nextLocation % 16);
                    m_locations.put("location", nextLocation % 16 + 1);
                    break;
                }
            }
        }
    }

    /**
     * Frees the key's slot, then stops and forgets the key's decoder thread; the thread releases
     * its own decoder and queue after its loop ends.
     */
    private synchronized void deleteLocation(String did, String channel) {
        String key = did + "_" + channel;
        if (m_locationList.containsKey(key)) {
            m_locationList.remove(key);
        }
        if (m_fifoMap.containsKey(key)) {
            FIFODecode decode = m_fifoMap.get(key);
            decode.close();
            m_fifoMap.remove(key);
        }
    }

    /**
     * Points the library's recorder at a channel that is streaming: the live handle when no
     * history stream is open, otherwise the history handle. Nothing happens for an unknown did or
     * for a key with no mapped handle.
     */
    public void startRecord(String did, int channel, String filenName) {
        if (!m_didMap.containsKey(did)) {
            Log.e(TAG, "startRecord: 设备还没有登录" + did);
        } else {
            ProtocolVO protocolVO = m_didMap.get(did);
            String key = did + "_" + channel;
            if (!m_hUserMap.containsValue(key)) {
                Log.e(TAG, "startRecord: 设备没有开流" + did);
            } else if (protocolVO.hHistory == -1) {
                // setDeviceImageQuality updates this field when it reconnects the same stream, so
                // the recording follows the new handle.
                Protocol_APIs.getInstance().recordhStream = protocolVO.hStreams.get(key);
                Protocol_APIs.getInstance().recordFileName = filenName;
                Protocol_APIs.getInstance().isRecording = true;
            } else {
                Protocol_APIs.getInstance().recordhStream = protocolVO.hHistory;
                Protocol_APIs.getInstance().recordFileName = filenName;
                Protocol_APIs.getInstance().isRecording = true;
            }
        }
    }

    /**
     * Only raises the library's stop flag while a recording is running; the recording itself ends
     * elsewhere.
     */
    public void stopRecord() {
        if (Protocol_APIs.getInstance().isRecording)
            Protocol_APIs.getInstance().isStopRecording = true;
    }

    /**
     * Session state for one device, created when login succeeds and kept until logout succeeds.
     */
    public class ProtocolVO implements Serializable {
        public String did;
        public byte[] ip;
        public int port;
        public String userName;
        public String password;
        /**
         * Library user handle for the session; every device call in this class passes it.
         */
        public int hUser = -1;
        /**
         * Live stream handles keyed by did_channel, one per open channel.
         */
        public ConcurrentHashMap<String, Integer> hStreams = new ConcurrentHashMap<>();
        /**
         * Handle of the device's single history stream, or -1 when none is open. playbackClose,
         * playbackPause, playbackSeek and startRecord test this value.
         */
        public int hHistory = -1;
        /**
         * Voice stream handle set by startTalk and reset to -1 by stopTalk.
         */
        public int hTalk = -1;
        public DeviceInfoVO deviceInfoVO;
        public ConcurrentHashMap<String, IAVListener> avListeners = new ConcurrentHashMap<>();
        /**
         * Media type per channel text, without the did; this map is a plain HashMap, unlike the
         * two maps above.
         */
        public HashMap<String, Integer> eMediaType = new HashMap<>();
    }

    /*播放声音 start*/
    class ThreadPlayAudio extends Thread {
        /**
         * pRaw holds the decoded output of one write: 5120 bytes, enough for eight 640-byte
         * decoded chunks, each decoded from one 320-byte input chunk.
         */
        public static final int MAX_AUDIOBUF = 1024 * 5;
        public static final int ADPCM_DECODE_BYTE_SIZE = 640;
        public static final int ADPCM_ENCODE_BYTE_SIZE = 320;
        byte[] pRaw = new byte[MAX_AUDIOBUF];
        byte[] bufTmp = new byte[ADPCM_DECODE_BYTE_SIZE];
        /**
         * Reused payload buffer; it is reallocated only when the payload length changes.
         */
        private byte[] reAudioData = new byte[1];
        private int[] pOutLen = new int[1];
        private int nSize, size;
        List<byte[]> outList;
        private int rlength = 0;

        /**
         * Loops while m_playAudio is true and takes one queued packet at a time, strips the
         * 28-byte header and decodes the rest as codec 137. When the queue is empty it polls every
         * 20 ms, and after 100 empty polls (about 2 s) every 1000 ms; any packet resets the count.
         * On exit it empties the queue and releases the AudioTrack.
         */
        @Override
        public void run() {
            m_fifoAudio.removeAll();
            int count = 0;
            while (m_playAudio) {
                try {
                    // The longer idle sleep means the first packet after a quiet spell can wait up
                    // to one second.
                    if (m_fifoAudio.isEmpty()) {
                        if (count >= 100) { //超过2S没有数据，则保持线程休眠
                            Thread.sleep(1000);
                        } else {
                            count++;
                            Thread.sleep(20);
                        }
                    } else {
                        count = 0;
                        byte[] audioData = m_fifoAudio.removeHead();
                        if (audioData != null) {
                            // The track is opened lazily on the first packet, and opened again
                            // after deinitAudioDev.
                            if (!m_bInitAudio) {
                                //初始化播放硬件 audio0通道单通道8KHz,数据宽度 0 => 8bit ; 1 => 16 bit
                                initAudioDev(8000, 0, 1);
                            }

                            byte[] realAudioData = audioData;
                            // A packet shorter than 28 bytes gives a negative size; the array
                            // allocation then throws, and the catch below logs it and skips only
                            // that packet.
                            int nAudioDataSize = audioData.length - 28;
                            if (reAudioData.length != nAudioDataSize) {
                                reAudioData = new byte[nAudioDataSize];
                            }
                            System.arraycopy(realAudioData, 28, reAudioData, 0, nAudioDataSize);
                            // Always decoded as codec 137, whatever the stream's codec.
                            doAudioPlayer(137, reAudioData, nAudioDataSize);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }

            m_fifoAudio.removeAll();
            deinitAudioDev();
            Log.e(TAG, "---ThreadPlayAudio is exit.");
        }

        /**
         * Ends the loop and waits for the thread to finish releasing audio. It must not be called
         * from this thread itself, because join would then wait forever.
         */
        public void stopPlay() {
            m_playAudio = false;

            if (isAlive()) {
                try {
                    join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Decodes the payload in 320-byte chunks, using G711A_AudioDecode for 138 and
         * G711U_AudioDecode for 137, and writes all decoded chunks to the track in one call. Bytes
         * beyond a whole number of chunks are dropped: 700 bytes give two chunks and 1280 bytes
         * written. Other codec ids do nothing.
         */
        private void doAudioPlayer(int nCodecID, byte[] bytAudioData, int nAudioDataSize) {
            switch (nCodecID) {
                case 137:
                case 138: {
                    byte[] bs = handlerAudioData(bytAudioData, nAudioDataSize);
                    int length = bs.length;
                    nSize = 0;
                    Arrays.fill(pOutLen, 0);
                    // More than eight chunks would overflow pRaw, whose 5120 bytes hold eight
                    // 640-byte outputs.
                    int m_audioSize = length / ADPCM_ENCODE_BYTE_SIZE;
                    for (int i = 0; i < m_audioSize; i++) {
                        // Each chunk is moved to the start of bs because the decoder is handed
                        // offset 0. This overwrites only chunks already decoded, never ones still
                        // to come.
                        System.arraycopy(bs, i * ADPCM_ENCODE_BYTE_SIZE, bs, 0, ADPCM_ENCODE_BYTE_SIZE);
                        if (nCodecID == 138) {
                            AdpcmCodec.G711A_AudioDecode(bufTmp, pOutLen, bs, ADPCM_ENCODE_BYTE_SIZE);
                        } else if (nCodecID == 137) {
                            AdpcmCodec.G711U_AudioDecode(bufTmp, pOutLen, bs, ADPCM_ENCODE_BYTE_SIZE);
                        }
                        // A full 640 bytes is copied whatever pOutLen reports.
                        System.arraycopy(bufTmp, 0, pRaw, nSize, ADPCM_DECODE_BYTE_SIZE);
                        nSize += ADPCM_DECODE_BYTE_SIZE;
                    }
                    // One write per packet; in streaming mode AudioTrack.write blocks until the
                    // data fits in the track.
                    m_AudioTrack.write(pRaw, 0, nSize);
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * During playback, a payload longer than 320 bytes is treated as repeating blocks of 320
         * bytes followed by 28 skipped bytes. The first 320 bytes of each 348-byte stride are kept
         * and joined, so 696 bytes give blocks at offsets 0 and 348 and a 640-byte result. Live
         * payloads and short ones are returned unchanged.
         */
        private byte[] handlerAudioData(byte[] in_datas, int nAudioDataSize) {
            if (m_isPlaybackFlag && nAudioDataSize > ADPCM_ENCODE_BYTE_SIZE) {
                if (outList == null) {
                    // The list is kept between calls and only cleared, so each call reuses it.
                    outList = new ArrayList<byte[]>(nAudioDataSize);
                } else {
                    outList.clear();
                }
                rlength = 0;
                while (rlength < nAudioDataSize) {
                    byte[] outs = new byte[ADPCM_ENCODE_BYTE_SIZE];
                    System.arraycopy(in_datas, rlength, outs, 0, ADPCM_ENCODE_BYTE_SIZE);
                    outList.add(outs);
                    // The stride adds the 28 skipped bytes to the 320 kept bytes.
                    rlength = rlength + 28 + 320;
                }
                size = outList.size();
                byte[] bs = new byte[size * ADPCM_ENCODE_BYTE_SIZE];
                int i = 0;
                for (byte[] bs1 : outList) {
                    System.arraycopy(bs1, 0, bs, i * ADPCM_ENCODE_BYTE_SIZE, ADPCM_ENCODE_BYTE_SIZE);
                    i++;
                }
                return bs;
            } else {
                return in_datas;
            }
        }

    }
    /*播放声音 end*/

    @SuppressLint("NewApi")
    class FIFODecode extends Thread {
        /**
         * Per-key decode thread. Frames from readStream are decoded into a buffer of
         * width*height*3/2 bytes on the slot addLocation assigned, paced by their timestamps and
         * passed to listeners. fps and position are constants, so every listener call receives 0
         * for both.
         */
        private static final int fps = 0;
        private static final byte position = 0;
        private String key;
        private String did;
        private int channel;
        /**
         * Loop flag; close() clears it, and the thread then releases its decoder and its queue.
         */
        boolean isRunning = false;
        private int m_width = 0;
        private int m_height = 0;
        private ConcurrentHashMap<String, IAVListener> avListeners;
        private FIFOVideoByProtocol m_fifoVideo;
        private IAVListener listener;
        private int frametype;
        private int nFrameSize;
        private int nFrameSizeH265;
        private int[] arrDataSize = new int[4];
        private byte[] out_datas = new byte[0];
        private int out_datasSize;
        private boolean isDecodeFail = false;
        private int retH265;
        private int nTimeUsed;
        private long m_beginTick = 0;
        private long m_endTick = 0;
        private int m_nReSleepTime = 0;
        private int m_nRemainTime = 0;
        private int m_nSleepTime = 0;
        private long m_lLastFrameTime = 0;
        private int m_nLastFrameNo = 0;
        /**
         * Decoder slot, read from m_locationList when the thread starts. It indexes
         * ConstantsCore's decoder arrays and, as text, names the FfmpegIF channel.
         */
        private int m_location;
        private int[] dataSize = new int[2];
        private int tv_sec, tv_msec;
        private long CurrentFramenTime = 0;
        private String m_stringLocation;
        /**
         * did_10000: a second listener key that receives the frames of every channel of the
         * device.
         */
        private String m_default_one;
        private int retH264 = -1;

        private Integer nsps_buf_offset = new Integer(0);
        private Integer sps_len = new Integer(0);
        private Integer codecType = new Integer(0);
        private long m_curTimeMillis;
        private long m_lastTimeMillis;
        /**
         * Bytes counted in the current rate window; see doVideoData.
         */
        private long m_dataSizes;
        private long time;
        private int codeRate = 0;
        private int decodeCount = 0;

        /**
         * The thread starts in the running state, so it loops as soon as start() is called;
         * maxFrame sets the queue size.
         */
        public FIFODecode(String key, String did, int channel, int maxFrame) {
            m_fifoVideo = new FIFOVideoByProtocol(maxFrame);
            this.key = new String(key);
            this.did = new String(did);
            this.channel = channel;
            open();
        }

        /**
         * Decoding loop. Frames before the first type 1 frame are thrown away, that frame is
         * decoded at once, and three more frames are buffered before steady decoding starts.
         * During playback the queue length drives flow control: the history stream is paused at
         * 100 queued frames and resumed at 30, and a pending seek empties the queue. The decoder
         * and queue are released only after close().
         */
        @Override
        public void run() {
            boolean bPlayPause = false;
            String sTrue = "true";
            String sFalse = "false";

            ProtocolVO protocolVO = m_didMap.get(did);
            if (protocolVO == null) {
                Log.e(TAG, "FIFODecode " + " protocolVO is null");
                return;
            }

            // The ProtocolVO's map itself is held, so listeners registered later are still found.
            avListeners = protocolVO.avListeners;
            boolean isFirstLoad = true;
            boolean isNotDecode = true;
            m_location = m_locationList.get(key);
            m_stringLocation = String.valueOf(m_location);
            m_default_one = did + "_10000";
            m_lastTimeMillis = System.currentTimeMillis();
            m_dataSizes = 0;
            while (isRunning) {
                try {
                    // Polls every 20 ms while no frame is waiting.
                    if (m_fifoVideo.isEmpty()) {
                        Thread.sleep(20);
                    } else {
                        if (isFirstLoad) {
                            if (isNotDecode) {
                                VideoNodeByProtocol videoNode1 = m_fifoVideo.removeHead();
                                // Each frame that is not type 1 is dropped here without decoding,
                                // until the first type 1 frame arrives.
                                if (videoNode1.m_header.frametype == 1) {
                                    doVideoData(videoNode1.m_header, videoNode1.pAVData, videoNode1.nAVDataSize);
                                    isNotDecode = false;
                                }
                                continue;
                            } else {
                                // Fewer than three queued frames after the first decode means
                                // waiting, so steady playback starts with a small cushion.
                                if (m_fifoVideo.getSize() < 3) {
                                    Thread.sleep(20);
                                    continue;
                                } else {
                                    isFirstLoad = false;  //缓冲一些数据
                                }
                            }
                        }

                        // Flow control and seek handling apply only while a history stream is
                        // active.
                        if (m_isPlaybackFlag) {
                            // Hysteresis: the remote stream is paused at 100 queued frames and
                            // resumed at 30, and bPlayPause makes each call happen once per
                            // crossing.
                            if (m_fifoVideo.getSize() >= 100 && !bPlayPause) {
                                bPlayPause = true;
                                DevicesManage.getInstance().playbackPause(did, sTrue);
                            } else if (m_fifoVideo.getSize() <= 30 && bPlayPause) {
                                bPlayPause = false;
                                DevicesManage.getInstance().playbackPause(did, sFalse);
                            }

                            // A user pause keeps frames queued; the check above still runs, so a
                            // growing queue still pauses the source.
                            if (m_isPlaybackPauseByUser) {
                                Thread.sleep(20);
                                continue;
                            }

                            // After a seek everything queued is stale. The queue is emptied and,
                            // since it is now below 30, a flow-control pause is lifted so new data
                            // can arrive.
                            if (m_isPlaybackSeek) {
                                m_isPlaybackSeek = false;
                                m_fifoVideo.removeAll();
                                if (m_fifoVideo.getSize() <= 30 && bPlayPause) {
                                    bPlayPause = false;
                                    DevicesManage.getInstance().playbackPause(did, sFalse);
                                }
                                continue;
                            }
                        }

                        VideoNodeByProtocol videoNode = null;
                        // Frames are decoded in arrival order, one per loop pass.
                        videoNode = m_fifoVideo.removeHead();
                        if (videoNode != null)
                            doVideoData(videoNode.m_header, videoNode.pAVData, videoNode.nAVDataSize);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            // Reached only after close(); releaseResource sets the queue to null, so this instance
            // cannot run again.
            ReleaseDecode();
            releaseResource();
        }

        public void open() {
            isRunning = true;
        }

        public void close() {
            isRunning = false;
        }

        /**
         * The queue reference is dropped here, so anything that still holds this decoder must not
         * add frames to it afterwards.
         */
        public void releaseResource() {
            m_fifoVideo.removeAll();
            m_fifoVideo = null;
            out_datas = null;
        }

        /**
         * Deletes the HWH265 decoder in this slot if one was created, and marks the slot -1 so the
         * next user creates a fresh decoder. A failed delete leaves the mark as it was.
         */
        private void ReleaseDecode() {
            if (m_location < 0) {
                Log.e("ReleaseDecode", " key=" + key + " m_location=" + m_location);
                return;
            }
            if (ConstantsCore.m_nInitH265DecoderMore[m_location] != -1) {
                int Ret = HWH265_APIs.delete(m_location);
                if (Ret == 0) {
                    ConstantsCore.m_nInitH265DecoderMore[m_location] = -1;
                    Log.e(TAG, "销毁H265解码器：" + key + "  " + m_location);
                }
            }
        }

        /**
         * Decodes one frame according to its codec id (80 through HWH265_APIs, 78 through an
         * FfmpegIF channel), paces it against its timestamp and passes the picture to
         * updateAllDate. The frame time in ms is tv_sec*1000 + tv_msec/1000, so tv_sec 10 with
         * tv_msec 500000 gives 10500.
         */
        private void doVideoData(RealMediaHeader m_header, byte[] pAVData, int nAVDataSize) throws Exception {
            tv_sec = m_header.tv_sec;
            tv_msec = m_header.tv_msec;
            CurrentFramenTime = tv_msec / 1000L + tv_sec * 1000L;

            m_curTimeMillis = System.currentTimeMillis();
            time = m_curTimeMillis - m_lastTimeMillis;
            // Rate window: bytes are summed until at least 1000 ms have passed, then codeRate =
            // bytes*1000/1024/ms, so 256000 bytes over 1000 ms give 250. The frame that closes a
            // window is counted in neither window.
            if (time >= 1000) {
                codeRate = (int) ((m_dataSizes * 1000) / 1024 / time);
                m_lastTimeMillis = m_curTimeMillis;
                m_dataSizes = 0;
            } else {
                m_dataSizes += nAVDataSize;
            }

            frametype = m_header.frametype;
            switch (m_header.codec_id) {
                case 80:
                    // With no decoder in the slot, only a type 1 frame can create one; any other
                    // frame is dropped here.
                    if (ConstantsCore.m_nInitH265DecoderMore[m_location] == -1
                            && frametype != 1) {
                        Log.e(TAG, "clear not I frame data key=" + key + ",framteType=" + frametype);
                    } else {
                        // After a failed decode, frames are skipped until the next type 1 frame.
                        if (isDecodeFail && frametype != 1) {
                            break;
                        }
                        isDecodeFail = false;

                        // Type 1 frames carry the sequence parameters. Width and height are parsed
                        // from them, a decoder is created if the slot is empty, and it is
                        // recreated when the size changes.
                        if (frametype == 1) {
                            HWH265_GetWidth_APIs.getSpsInfoFromFrame(pAVData, nAVDataSize, nsps_buf_offset, sps_len,
                                    codecType, 80);
                            Arrays.fill(dataSize, 0);
                            HWH265_GetWidth_APIs.h265ParseSequenceParameterSet(pAVData, sps_len, dataSize, nsps_buf_offset);
                            if (ConstantsCore.m_nInitH265DecoderMore[m_location] == -1) {
                                // The returned value is stored as the slot's state, so a decoder
                                // counts as present exactly when this is not -1.
                                ConstantsCore.m_nInitH265DecoderMore[m_location] = HWH265_APIs.createWithChannel(m_location, dataSize[0], dataSize[1]);
                                m_width = dataSize[0];
                                m_height = dataSize[1];
                            } else if (dataSize[0] != m_width || dataSize[1] != m_height) {
                                // A size change needs a new decoder, because the decoder is
                                // created with a fixed width and height.
                                HWH265_APIs.delete(m_location);
                                ConstantsCore.m_nInitH265DecoderMore[m_location] = -1;
                                ConstantsCore.m_nInitH265DecoderMore[m_location] = HWH265_APIs.createWithChannel(m_location, dataSize[0], dataSize[1]);
                                m_width = dataSize[0];
                                m_height = dataSize[1];
                            }

                            if (m_lLastFrameTime == 0) {
                                m_beginTick = System.currentTimeMillis();
                            }
                        }

                        nFrameSizeH265 = m_header.media_length;
                        // Runs at most once, because the finally block sets the size to zero
                        // whatever happens inside.
                        while (nFrameSizeH265 > 0) {
                            try {
                                if (m_width > 0 && m_height > 0) {
                                    // The output buffer holds width*height*3/2 bytes, for example
                                    // 3,110,400 bytes for 1920x1080, and is reallocated only when
                                    // that size changes.
                                    out_datasSize = (m_width * m_height * 3 / 2);
                                    if (out_datas.length != out_datasSize) {
                                        out_datas = new byte[out_datasSize];
                                    }
                                    // arrDataSize receives the size the decoder reports, which is
                                    // checked against the parsed size below.
                                    retH265 = HWH265_APIs.decodeAU(m_location, pAVData, nFrameSizeH265, out_datas,
                                            out_datasSize, arrDataSize);

                                } else {
                                    break;
                                }
                                // A zero or negative result marks a failure, so the next frames
                                // wait for a type 1 frame.
                                if (retH265 <= 0) {
                                    Log.e("test_decode", "retH265 no decode data");
                                    isDecodeFail = true;
                                    break;
                                }

                                // A picture whose reported size differs from the parsed one is not
                                // passed on.
                                if (arrDataSize[0] > 0 && (m_width != arrDataSize[0] || m_height != arrDataSize[1])) {
                                    Log.e(TAG, "bmp width and height,change=" + arrDataSize[2]);
                                    break;
                                }

                                m_endTick = System.currentTimeMillis();

                                // Pacing step 1, the target gap: the difference from the previous
                                // frame's timestamp, or 40 ms when that difference is not
                                // positive.
                                if (m_lLastFrameTime != 0) {
                                    m_nSleepTime = (int) (CurrentFramenTime - m_lLastFrameTime);
                                    if (m_nSleepTime <= 0) {
                                        m_nSleepTime = 40;
                                    }
                                }

                                // The first frame, and any gap over 1000 ms, also falls back to 40
                                // ms.
                                if (m_lLastFrameTime == 0 || m_nSleepTime > 1000) {
                                    m_nSleepTime = 40;
                                }

                                // A gap in frame numbers (for example 7 followed by 9) sets the
                                // target to 0, so the frame is shown without waiting and any
                                // carried lateness is dropped.
                                if (m_header.getFrameno() != m_nLastFrameNo + 1) {
                                    m_nSleepTime = 0;
                                    m_nRemainTime = 0;
                                }

                                m_nLastFrameNo = m_header.getFrameno();
                                m_lLastFrameTime = CurrentFramenTime;

                                // Pacing step 2, the time spent: wall time since the previous
                                // frame's pacing finished, minus the sleep taken then.
                                nTimeUsed = (int) (m_endTick - m_beginTick - m_nReSleepTime);

                                // Anything over 1000 ms is replaced by 40 rather than capped at
                                // 1000.
                                if (nTimeUsed > 1000) {
                                    nTimeUsed = 40;
                                }
                                m_beginTick = System.currentTimeMillis();

                                // Pacing step 3: sleep the target minus the time spent minus the
                                // carried lateness, or else carry the excess. Target 40, spent 15
                                // and carry 0 sleep 25; spent 55 carries 15, and a next frame with
                                // target 40 and spent 10 sleeps 15. Live view paces only while at
                                // most three frames wait and otherwise decodes flat out to catch
                                // up; playback always paces and drops a carry above 1000 ms.
                                if (!m_isPlaybackFlag) {
                                    if (m_fifoVideo.getSize() <= 3) {
                                        if (m_nSleepTime > (nTimeUsed + m_nRemainTime)) {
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
                                } else {
                                    if (m_nSleepTime > (nTimeUsed + m_nRemainTime)) {
                                        m_nReSleepTime = m_nSleepTime - nTimeUsed - m_nRemainTime;
                                        Thread.sleep(m_nReSleepTime);
                                        m_nRemainTime = 0;
                                    } else {
                                        m_nRemainTime = nTimeUsed + m_nRemainTime - m_nSleepTime;
                                        m_nReSleepTime = 0;
                                        if (m_nRemainTime > 1000) {
                                            m_nRemainTime = 0;
                                        }
                                    }
                                }
                                // Listeners receive the raw frame size but only the decoded
                                // picture buffer, which is reused for the next frame.
                                updateAllDate(did, channel, pAVData, nFrameSizeH265, frametype, m_width, m_height, fps,
                                        80, tv_sec, position, codeRate, out_datas);

                            } catch (Exception e) {
                                Log.e(TAG, e.toString(), e);
                            } finally {
                                nFrameSizeH265 = 0;
                            }
                        }
                    }
                    break;
                case 78:
                    // Same recovery rule as in the codec 80 branch: after a failure, wait for a
                    // type 1 frame.
                    if (isDecodeFail && frametype != 1) {
                        break;
                    } else {
                        isDecodeFail = false;
                    }
                    //解码流程
                    nFrameSize = m_header.media_length;
                    if (nFrameSize > 0) {
                        try {
                            // The size comes from the sequence parameters of a type 1 frame; if
                            // parsing gives no positive size, 1920x1080 is assumed so a buffer can
                            // still be allocated.
                            if (frametype == 1) {
                                int Ret = HWH265_GetWidth_APIs.getSpsInfoFromFrame(pAVData, nAVDataSize,
                                        nsps_buf_offset, sps_len, codecType, 78);
                                if (Ret >= 0) {
                                    Arrays.fill(dataSize, 0);
                                    // Runs only when locating the parameters returned a
                                    // non-negative value; otherwise the previous size is kept.
                                    HWH265_GetWidth_APIs.h264ParseSequenceParameterSet(pAVData, sps_len, dataSize, nsps_buf_offset);
                                    m_width = dataSize[0];
                                    m_height = dataSize[1];
                                }

                                if (m_lLastFrameTime == 0) {
                                    m_beginTick = System.currentTimeMillis();
                                }
                                // The fallback also applies when an earlier frame had already set
                                // a size and this parse produced zeros.
                                if (m_width <= 0 || m_height <= 0) {
                                    m_width = 1920;
                                    m_height = 1080;
                                }
                            }
                            if (m_width > 0 && m_height > 0) {
                                out_datasSize = (m_width * m_height * 3 / 2);
                                if (out_datas.length != out_datasSize) {
                                    out_datas = new byte[out_datasSize];
                                }
                                //图像解码
                                retH264 = FfmpegIF.DecodingNewYUVWithStringChannel(m_stringLocation, out_datas,
                                        out_datasSize, pAVData, nFrameSize, arrDataSize);
                                // A failure is marked so later frames wait for a type 1 frame.
                                // From the fifth failure in a row onward, each further failure
                                // also releases the FfmpegIF channel and creates it again at
                                // 640x360.
                                if (retH264 <= 0) {
                                    nFrameSize = 0;
                                    isDecodeFail = true;
                                    Log.e("test_decode", " retH264=" + retH264
                                            + " m_width=" + m_width + " m_height=" + m_height + " key=" + key
                                            + " arrDataSize[0]=" + arrDataSize[0] + "  arrDataSize[1]=" + arrDataSize[1]
                                            + " m_location=" + m_location + " frametype=" + frametype);
                                    decodeCount++;
                                    if (decodeCount >= 5) {
                                        // The count is not reset when the channel is recreated, so
                                        // the sixth and later failures in a row also recreate it.
                                        FfmpegIF.DecodeReleaseWithStringChannel(m_stringLocation);
                                        ConstantsCore.m_nInitH264DecoderMore[m_location] = FfmpegIF.DecodeInitWithStringChannel(m_stringLocation, 640, 360,
                                                28);
                                    }
                                    break;
                                }
                                decodeCount = 0;
                                // After a success the failure count is reset and the size the
                                // decoder reported is adopted, so the next buffer is sized to the
                                // real picture.
                                if (m_width != arrDataSize[0] || m_height != arrDataSize[1]) {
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

                                if (m_lLastFrameTime == 0 || m_nSleepTime > 1000) {
                                    m_nSleepTime = 40;
                                }

                                // Same frame-number rule as in the codec 80 branch: a break in the
                                // numbering cancels the wait.
                                if (m_header.frameno != m_nLastFrameNo + 1) {
                                    m_nSleepTime = 0;
                                    m_nRemainTime = 0;
                                }

                                m_nLastFrameNo = m_header.frameno;
                                m_lLastFrameTime = CurrentFramenTime;
                                nTimeUsed = (int) (m_endTick - m_beginTick - m_nReSleepTime);

                                if (nTimeUsed > 1000) {
                                    nTimeUsed = 40;
                                }

                                m_beginTick = System.currentTimeMillis();

                                // Same three pacing steps as in the codec 80 branch.
                                if (!m_isPlaybackFlag) {
                                    if (m_fifoVideo.getSize() <= 3) {
                                        if (m_nSleepTime > (nTimeUsed + m_nRemainTime)) {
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
                                } else {
                                    if (m_nSleepTime > (nTimeUsed + m_nRemainTime)) {
                                        m_nReSleepTime = m_nSleepTime - nTimeUsed - m_nRemainTime;
                                        Thread.sleep(m_nReSleepTime);
                                        m_nRemainTime = 0;
                                    } else {
                                        m_nRemainTime = nTimeUsed + m_nRemainTime - m_nSleepTime;
                                        m_nReSleepTime = 0;
                                        if (m_nRemainTime > 1000) {
                                            m_nRemainTime = 0;
                                        }
                                    }
                                }
                                updateAllDate(did, channel, pAVData, nFrameSize, frametype, m_width, m_height, fps,
                                        78, tv_sec, position, codeRate, out_datas);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString(), e);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Sends the frame time and the picture to the listener under this key and to the one under
         * did_10000. Both are looked up on every frame, so registering or removing a listener
         * takes effect from the next frame.
         */
        public void updateAllDate(String did, int channel, byte[] datas, int nAVDataSize, int iAVFlag, int bmpWidth,
                                  int bmpHeight, int fps, int codec_id, int in_iMsec, byte cPositionId, int codeRate, byte[] yuvDatas) {
            // The field is reused for both lookups; a missing listener simply skips its two calls.
            listener = avListeners.get(key);
            if (listener != null) {
                listener.updateMoreDataAVInfoDate(did, channel, in_iMsec, cPositionId);
                listener.updateMoreYUVFrame(did, channel, yuvDatas, bmpWidth, bmpHeight, codeRate, key);
            }
            // For a key that is itself did_10000, the same listener is called twice.
            listener = avListeners.get(m_default_one);
            if (listener != null) {
                listener.updateMoreDataAVInfoDate(did, channel, in_iMsec, cPositionId);
                listener.updateMoreYUVFrame(did, channel, yuvDatas, bmpWidth, bmpHeight, codeRate, key);
            }
        }
    }

    /*回放 start*/
    private ConcurrentHashMap<String, IAVListener> m_avListeners = new ConcurrentHashMap<>();

    /**
     * Playback listeners are kept in one map for all devices, keyed did_channel; replacing and
     * removing follow the same rules as regAVListener and unregAVListener.
     */
    public void regAVListenerPlayBack(String m_did, int channel, IAVListener listener) {
        String key = m_did + "_" + channel;
        if (!m_avListeners.containsKey(key)) {
            m_avListeners.put(key, listener);
        } else {
            if (!m_avListeners.containsValue(listener)) {
                m_avListeners.put(key, listener);
            }
        }
    }

    /**
     * Removes the key's entry when the listener is registered under any key in the shared map.
     */
    public void unregAVListenerPlayBack(String m_did, int channel, IAVListener listener) {
        String key = m_did + "_" + channel;
        if (m_avListeners.containsKey(key)) {
            if (m_avListeners.containsValue(listener)) {
                m_avListeners.remove(key);
            }
        }

    }

    /**
     * Non-null while a local playback runs. ThreadReadLocalStream.close() clears it, which lets
     * startLocalPalyBack start another playback.
     */
    ThreadReadLocalStream threadReadLocalStream = null;
    /**
     * These flags are polled by the local reader and decoder threads rather than passed to them.
     */
    private boolean isStopLocalPlayBack = false;
    private boolean isPauseLocalPlayBack = false;
    private boolean m_loaclPlayAudio = false;
    /**
     * Requested seek target, compared with each record's tv_sec; -1 means no seek is pending.
     */
    private int m_localSeekTime = -1;
    private boolean islocalSeek = false;
    private FIFOByProtocol m_localFifoAudio = new FIFOByProtocol();

    /**
     * Starts reading a local recording only when none is running. All control flags and the local
     * audio queue are reset first, so nothing from an earlier session carries over.
     */
    public void startLocalPalyBack(String did, String filenName) {
        if (threadReadLocalStream == null) {
            isStopLocalPlayBack = false;
            isPauseLocalPlayBack = false;
            m_loaclPlayAudio = false;
            m_localSeekTime = -1;
            islocalSeek = false;
            m_localFifoAudio.removeAll();
            threadReadLocalStream = new ThreadReadLocalStream(did, filenName);
            threadReadLocalStream.start();
        }
    }

    /**
     * Only raises a flag; the reader thread notices it before its next frame or while draining,
     * and shuts everything down.
     */
    public void stopLocalPalyBack() {
        isStopLocalPlayBack = true;
    }

    /**
     * Returns 0 when nothing is playing, 1 while playing and 2 while paused.
     */
    public int isLocalPlaying() {
        return threadReadLocalStream == null ? 0 : (threadReadLocalStream != null && !isPauseLocalPlayBack ? 1 : 2);
    }

    public void setLocalpause(boolean isPause) {
        isPauseLocalPlayBack = isPause;
    }

    /**
     * Turning local audio off also drops queued audio; the reader queues audio frames only while
     * this flag is on.
     */
    public void setLocalPlayAudio(boolean isPlay) {
        m_loaclPlayAudio = isPlay;
        if (!m_loaclPlayAudio) {
            m_localFifoAudio.removeAll();
        }
    }

    /**
     * Scans a recording without reading payloads: after a 19-byte prefix, each record is a 28-byte
     * header followed by media_length bytes. The result is the tv_sec of the last type 1 or 2
     * frame minus that of the first type 1 frame, so a first at 100 and a last at 160 give 60
     * seconds; any error, including a bad frame length, gives -1.
     */
    public int getLocalPlayTotolTime(String filenName) {
        FileInputStream fileInputStream = null;
        FileChannel fc = null;
        int firstSec = 0, lastSec = 0;
        try {
            fileInputStream = new FileInputStream(filenName);
            fc = fileInputStream.getChannel();
            long m_fileSize = fc.size();
            // The position counter starts at 19 so that it matches the stream after this skip.
            fileInputStream.skip(19);
            long readLength = 19;
            byte[] frameHead = new byte[28];
            RealMediaHeader m_realHeader = null;
            while (readLength < m_fileSize) {
                fileInputStream.read(frameHead);
                m_realHeader = Protocol_APIs.getLocalPlayHead(frameHead);
                // Payloads are skipped, not read, so any non-negative length is accepted here.
                checkFrameLength(m_realHeader, Integer.MAX_VALUE);
                fileInputStream.skip(m_realHeader.media_length);
                readLength = readLength + 28 + m_realHeader.media_length;
                // Until the first type 1 frame is seen, type 2 frames still update lastSec; a file
                // without any type 1 frame returns lastSec minus 0.
                if (firstSec == 0 && m_realHeader.frametype == 1) {
                    firstSec = m_realHeader.tv_sec;
                } else if (m_realHeader.frametype == 1 || m_realHeader.frametype == 2) {
                    lastSec = m_realHeader.tv_sec;
                }
            }
            // Seconds, from the headers' tv_sec values; other frame types do not move either end.
            return lastSec - firstSec;
        } catch (Exception e) {
            Log.e("getLocalPlayTotolTime", " " + e.toString());
            e.printStackTrace();
            return -1;
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                    Log.e("getLocalPlayTotolTime", " fc is close ");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                    Log.e("getLocalPlayTotolTime", " fileInputStream is close " + filenName);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Throws IOException for a missing header or for a length below zero or above the caller's
     * limit; each caller's catch handles it.
     */
    private static void checkFrameLength(RealMediaHeader header, int limit) throws IOException {
        if (header == null || header.media_length < 0 || header.media_length > limit) {
            throw new IOException("invalid frame length");
        }
    }

    /**
     * Stores a target second for the reader thread, which acts on it before reading its next
     * frame.
     */
    public void localPlaySeekToTime(int time) {
        if (threadReadLocalStream == null) {
            Log.e("test_position", "没有开始回放");
        } else {
            m_localSeekTime = time;
        }
    }

    /**
     * While true, the reader stops reading and keeps emptying both queues.
     */
    public void setlocalPlaySeek(boolean isSeek) {
        if (threadReadLocalStream == null) {
            Log.e("setlocalPlaySeek", "没有开始回放");
        } else {
            islocalSeek = isSeek;
        }
    }

    /**
     * Decode thread for a local recording. It follows FIFODecode's first-frame, buffering,
     * decoding and pacing rules, but always on decoder slot 0, with the user pause handled here
     * and no flow control. When it stops it tells mSettingListener that local playback has
     * finished.
     */
    class FIFODecodeLocalPlayBack extends Thread {
        boolean isRunning = false;
        private int channel;
        private int m_width = 0;
        private int m_height = 0;
        private String did;
        private Set<Entry<String, IAVListener>> entrySet;
        private IAVListener listener;
        private FIFOVideoByLocalPlayBack m_fifoVideo;
        private int frametype;
        private int nFrameSize;
        private int nTimeUsed;
        private int[] arrDataSize = new int[4];
        private byte[] out_datas = new byte[0];
        private int out_datasSize;
        private boolean isDecodeFail = false;
        private long m_beginTick = 0;
        private long m_endTick = 0;
        private int m_nReSleepTime = 0;
        private int m_nRemainTime = 0;
        private int m_nSleepTime = 0;
        /**
         * Public so that the reader can zero it after a seek; the next frame then uses the default
         * 40 ms gap instead of the time jump across the seek.
         */
        public long m_lLastFrameTime = 0;
        private int m_nLastFrameNo = 0;
        private VideoNodeByLocalPlayBack videoNode;
        private int m_location;
        private int position;
        private int fps = 0;
        private int codeRate = 0;
        private int[] dataSize = new int[2];
        private int tv_sec, tv_msec;
        private long CurrentFramenTime = 0;
        private String key;
        private String m_stringLocation;
        private String m_default_one;
        private int ret = -1;
        private String avListeners_keys;
        private Integer nsps_buf_offset = new Integer(0);
        private Integer sps_len = new Integer(0);
        private Integer codecType = new Integer(0);
        private int decodeCount = 0;

        public FIFODecodeLocalPlayBack(String key, String did, int channel, int maxFrame) {
            m_fifoVideo = new FIFOVideoByLocalPlayBack(maxFrame);
            this.key = new String(key);
            this.did = new String(did);
            this.channel = channel;
            // Always slot 0, whatever addLocation has handed out for live streams.
            m_location = 0;
            m_stringLocation = String.valueOf(m_location);
            m_default_one = did + "_" + 10000;
            open();
        }

        @Override
        public void run() {
            boolean isFirstLoad = true;
            boolean isNotDecode = true;
            // The first pacing interval is measured from thread start until the first type 1 frame
            // resets it.
            m_beginTick = System.currentTimeMillis();
            while (isRunning) {
                try {
                    if (m_fifoVideo.isEmpty()) {
                        Thread.sleep(20);
                    } else {
                        // A pause keeps frames queued; the reader stops adding more once over 10
                        // are waiting.
                        if (isPauseLocalPlayBack) {
                            Thread.sleep(20);
                            continue;
                        }
                        if (isFirstLoad) {
                            if (isNotDecode) {
                                VideoNodeByLocalPlayBack videoNode1 = m_fifoVideo.removeHead();
                                // As in FIFODecode, frames before the first type 1 frame are
                                // thrown away.
                                if (videoNode1.m_header.frametype == 1) {
                                    doVideoData(videoNode1.m_header, videoNode1.pAVData, videoNode1.nAVDataSize);
                                    isNotDecode = false;
                                }
                                continue;
                            } else {
                                if (m_fifoVideo.getSize() < 3) {
                                    Thread.sleep(20);
                                    continue;
                                } else {
                                    isFirstLoad = false;  //缓冲一些数据
                                }
                            }
                        }
                        videoNode = m_fifoVideo.removeHead();
                        if (videoNode != null)
                            doVideoData(videoNode.m_header, videoNode.pAVData, videoNode.nAVDataSize);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            ReleaseDecode();
            releaseResource();
            // Reported after every end, whether the file ran out or playback was stopped.
            DevicesManage.getInstance().mSettingListener.retLocalPlaybackFinish();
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

        private void ReleaseDecode() {
            // Only the HWH265 decoder in slot 0 is released here.
            if (ConstantsCore.m_nInitH265DecoderMore[m_location] != -1) {
                int Ret = HWH265_APIs.delete(m_location);
                if (Ret == 0) {
                    ConstantsCore.m_nInitH265DecoderMore[m_location] = -1;
                    Log.e(TAG, "销毁H265解码器：" + key + "  " + m_location);
                }
            }
        }

        private void doVideoData(RealMediaHeader m_header, byte[] pAVData, int nAVDataSize) throws Exception {
            // The first reserved header byte is passed to listeners as the position id.
            position = m_header.getResevered()[0];
            tv_sec = m_header.getTv_sec();
            tv_msec = m_header.getTv_msec();
            // Frame time in ms, computed the same way as in FIFODecode.
            CurrentFramenTime = tv_msec / 1000L + tv_sec * 1000L;
            frametype = m_header.frametype;
            switch (m_header.codec_id) {
                case 78:
                    if (isDecodeFail && frametype != 1) {
                        break;
                    } else {
                        isDecodeFail = false;
                    }
                    //解码流程
                    ret = -1;
                    // The length comes from the header, the same value the reader used to read the
                    // payload.
                    nFrameSize = m_header.getMedia_length();
                    if (nFrameSize > 0) {
                        try {
                            if (frametype == 1) {
                                int Ret = HWH265_GetWidth_APIs.getSpsInfoFromFrame(pAVData, nAVDataSize,
                                        nsps_buf_offset, sps_len, codecType, 78);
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
                            // Decoding, failure handling and size adoption match FIFODecode's
                            // codec 78 branch.
                            if (m_width > 0 && m_height > 0) {
                                out_datasSize = (m_width * m_height * 3 / 2);
                                if (out_datas.length != out_datasSize) {
                                    out_datas = new byte[out_datasSize];
                                }
                                //图像解码
                                ret = FfmpegIF.DecodingNewYUVWithStringChannel(m_stringLocation, out_datas, out_datasSize, pAVData, nFrameSize, arrDataSize);
                                if (ret <= 0) {
                                    nFrameSize = 0;
                                    isDecodeFail = true;
                                    decodeCount++;
                                    if (decodeCount >= 5){
                                        FfmpegIF.DecodeReleaseWithStringChannel(m_stringLocation);
                                        ConstantsCore.m_nInitH264DecoderMore[m_location] = FfmpegIF.DecodeInitWithStringChannel(m_stringLocation, 640, 360,
                                                28);
                                    }
                                    break;
                                }
                                decodeCount = 0;
                                if (m_width != arrDataSize[0] || m_height != arrDataSize[1]) {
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

                                if (m_lLastFrameTime == 0 || m_nSleepTime > 1000) {
                                    m_nSleepTime = 40;
                                }

                                if (m_header.getFrameno() != m_nLastFrameNo + 1) {
                                    m_nSleepTime = 0;
                                    m_nRemainTime = 0;
                                }

                                m_nLastFrameNo = m_header.getFrameno();
                                m_lLastFrameTime = CurrentFramenTime;
                                nTimeUsed = (int) (m_endTick - m_beginTick - m_nReSleepTime);

                                if (nTimeUsed > 1000) {
                                    nTimeUsed = 40;
                                }
                                m_beginTick = System.currentTimeMillis();

                                // Always paced: sleep the target minus the time spent minus the
                                // carry, or carry the excess, dropping a carry above 1000 ms.
                                if (m_nSleepTime > (nTimeUsed + m_nRemainTime)) {
                                    m_nReSleepTime = m_nSleepTime - nTimeUsed - m_nRemainTime;
                                    Thread.sleep(m_nReSleepTime);
                                    m_nRemainTime = 0;
                                } else {
                                    m_nRemainTime = nTimeUsed + m_nRemainTime - m_nSleepTime;
                                    m_nReSleepTime = 0;
                                    if (m_nRemainTime > 1000) {
                                        m_nRemainTime = 0;
                                    }
                                }
                                updateAllDate(did, channel, pAVData, nFrameSize, frametype, m_width, m_height, fps,
                                        78, tv_sec, (byte) position, codeRate, out_datas);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString(), e);
                        }
                    }
                    break;
                case 80: {
                    // Codec 80 follows FIFODecode's rules: with no decoder yet, a frame that is
                    // not type 1 is dropped, and after a failure frames wait for the next type 1
                    // frame.
                    if (ConstantsCore.m_nInitH265DecoderMore[m_location] == -1 && frametype != 1) {
                        Log.e(TAG, "clear not I frame data key=" + key + ",framteType=" + frametype);
                        break;
                    }
                    if (isDecodeFail && frametype != 1) {
                        break;
                    }
                    isDecodeFail = false;

                    if (frametype == 1) {
                        HWH265_GetWidth_APIs.getSpsInfoFromFrame(pAVData, nAVDataSize, nsps_buf_offset, sps_len,
                                codecType, 80);
                        Arrays.fill(dataSize, 0);
                        HWH265_GetWidth_APIs.h265ParseSequenceParameterSet(pAVData, sps_len, dataSize, nsps_buf_offset);
                        if (ConstantsCore.m_nInitH265DecoderMore[m_location] == -1) {
                            ConstantsCore.m_nInitH265DecoderMore[m_location] = HWH265_APIs.createWithChannel(m_location, dataSize[0], dataSize[1]);
                            m_width = dataSize[0];
                            m_height = dataSize[1];
                        } else if (dataSize[0] != m_width || dataSize[1] != m_height) {
                            HWH265_APIs.delete(m_location);
                            ConstantsCore.m_nInitH265DecoderMore[m_location] = -1;
                            ConstantsCore.m_nInitH265DecoderMore[m_location] = HWH265_APIs.createWithChannel(m_location, dataSize[0], dataSize[1]);
                            m_width = dataSize[0];
                            m_height = dataSize[1];
                        }

                        if (m_lLastFrameTime == 0) {
                            m_beginTick = System.currentTimeMillis();
                        }
                    }

                    int nFrameSizeH265 = m_header.getMedia_length();
                    // Runs once; the size is set to zero after the body.
                    while (nFrameSizeH265 > 0) {
                        try {
                            if (m_width <= 0 || m_height <= 0) {
                                break;
                            }
                            out_datasSize = (m_width * m_height * 3 / 2);
                            if (out_datas.length != out_datasSize) {
                                out_datas = new byte[out_datasSize];
                            }
                            // The return value is kept in a local variable here, unlike the field
                            // FIFODecode uses.
                            int retH265 = HWH265_APIs.decodeAU(m_location, pAVData, nFrameSizeH265, out_datas,
                                    out_datasSize, arrDataSize);
                            if (retH265 <= 0) {
                                Log.e(TAG, "no decode data");
                                isDecodeFail = true;
                                break;
                            }

                            // A picture whose reported size differs from the parsed one is not
                            // passed on.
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

                            if (m_lLastFrameTime == 0 || m_nSleepTime > 1000) {
                                m_nSleepTime = 40;
                            }

                            if (m_header.getFrameno() != m_nLastFrameNo + 1) {
                                m_nSleepTime = 0;
                                m_nRemainTime = 0;
                            }

                            m_nLastFrameNo = m_header.getFrameno();
                            m_lLastFrameTime = CurrentFramenTime;

                            nTimeUsed = (int) (m_endTick - m_beginTick - m_nReSleepTime);

                            if (nTimeUsed > 1000) {
                                nTimeUsed = 40;
                            }
                            Log.e("H265 m_nSleepTime", " " + m_nSleepTime + " nTimeUsed:" + nTimeUsed
                                    + " m_nRemainTime:" + m_nRemainTime + " key:" + key + "   m_width:" + m_width
                                    + " m_height:" + m_height + "  size:" + m_fifoVideo.getSize());
                            m_beginTick = System.currentTimeMillis();

                            if (m_nSleepTime > (nTimeUsed + m_nRemainTime)) {
                                m_nReSleepTime = m_nSleepTime - nTimeUsed - m_nRemainTime;
                                Log.e("m_nReSleepTime", " " + m_nReSleepTime + " key:" + key);
                                Thread.sleep(m_nReSleepTime);
                                m_nRemainTime = 0;
                            } else {
                                m_nRemainTime = nTimeUsed + m_nRemainTime - m_nSleepTime;
                                m_nReSleepTime = 0;
                                if (m_nRemainTime > 1000) {
                                    m_nRemainTime = 0;
                                }
                            }
                            updateAllDate(did, channel, pAVData, nFrameSizeH265, frametype, m_width, m_height, fps,
                                    80, tv_sec, (byte) position, codeRate, out_datas);
                        } catch (Exception e) {
                            Log.e(TAG, e.toString(), e);
                        }
                        nFrameSizeH265 = 0;
                    }
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Unlike FIFODecode, every entry of the shared playback listener map is scanned, and any
         * key that contains this key or did_10000 as a substring is notified, including the raw
         * frame through updateMoreDataAVInfo. Because of the substring match, the key "dev_0" also
         * matches a listener key such as "dev_00".
         */
        public void updateAllDate(String did, int channel, byte[] datas, int nAVDataSize, int iAVFlag, int bmpWidth,
                                  int bmpHeight, int fps, int codec_id, int in_iMsec, byte cPositionId, int codeRate, byte[] yuvDatas) {
            entrySet = m_avListeners.entrySet();
            try {
                for (Entry<String, IAVListener> entry : entrySet) {
                    avListeners_keys = entry.getKey();
                    // Exceptions from a listener are caught around the whole loop, so one failing
                    // listener stops notification of the remaining ones for this frame.
                    if (avListeners_keys.contains(key) || avListeners_keys.contains(m_default_one)) {
                        listener = entry.getValue();
                        listener.updateMoreDataAVInfo(did, channel, datas, nAVDataSize, iAVFlag, bmpWidth,
                                bmpHeight, fps, codec_id);
                        listener.updateMoreDataAVInfoDate(did, channel, in_iMsec, cPositionId);
                        listener.updateMoreYUVFrame(did, channel, yuvDatas, bmpWidth, bmpHeight, codeRate, key);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

    }

    /**
     * Reader thread for a local recording. After a 19-byte prefix it reads 28-byte headers and
     * their payloads, sends type 1 and 2 frames to a FIFODecodeLocalPlayBack with a 20-frame
     * queue, and sends type 8 frames to m_localFifoAudio when local audio is on. It keeps at most
     * about 10 frames queued, handles a seek by scanning again from the start of the file, waits
     * for the decoder to drain at end of file and always finishes through close().
     */
    class ThreadReadLocalStream extends Thread {
        private FIFODecodeLocalPlayBack decode;
        private byte[] frameHead = new byte[28];
        private byte[] frameBody;
        private RealMediaHeader m_realHeader;
        private String did;
        private String filenName;
        private long readLength;
        private FileInputStream fileInputStream;
        private ThreadLocalPlayAudio m_threadLocalPlayAudio;

        public ThreadReadLocalStream(String did, String filenName) {
            // One payload buffer is reused for every frame, and its length is the largest frame
            // length accepted.
            frameBody = new byte[P2PNewDev.getInstance().MAX_SIZE_BUF];
            this.did = did;
            this.filenName = filenName;
        }

        @Override
        public void run() {
            FileChannel fc = null;
            try {
                int m_readLength = 0;
                fileInputStream = new FileInputStream(filenName);
                // readLength tracks the stream position from here on; the seek rewind relies on
                // it.
                fileInputStream.skip(19);
                readLength = 19;
                fc = fileInputStream.getChannel();
                long m_size = fc.size();
                String key = did + "_" + 0;
                // Local playback always uses channel 0 and the key did_0.
                decode = new FIFODecodeLocalPlayBack(key, did, 0, 20);
                decode.start();
                m_threadLocalPlayAudio = new ThreadLocalPlayAudio();
                // The audio thread starts even when local audio is off; it just waits for packets.
                m_threadLocalPlayAudio.start();
                while (readLength < m_size) {
                    // A stop closes the file and ends both worker threads through close().
                    if (isStopLocalPlayBack) {
                        isStopLocalPlayBack = false;
                        if (fc != null) {
                            fc.close();
                        }
                        if (fileInputStream != null) {
                            fileInputStream.close();
                        }
                        close();
                        return;
                    }

                    // Both queues are emptied on each pass while the flag stays set, and reading
                    // resumes once it clears.
                    while (islocalSeek) {//在滑动进度条
                        if (decode.m_fifoVideo.getSize() > 0) {
                            decode.m_fifoVideo.removeAll();
                            m_localFifoAudio.removeAll();
                        }
                        Thread.sleep(20);
                    }


                    // A pending seek is handled before the next frame is read.
                    if (m_localSeekTime != -1) {
                        // FileInputStream.skip accepts a negative count and moves backward, so
                        // this returns to just after the 19-byte prefix.
                        fileInputStream.skip(-readLength + 19);
                        m_readLength = 19;
                        while (m_readLength < m_size) {
                            fileInputStream.read(frameHead);
                            m_realHeader = Protocol_APIs.getLocalPlayHead(frameHead);
                            checkFrameLength(m_realHeader, frameBody.length);
                            // Only an exact tv_sec match ends the search; the matching record is
                            // then handled like any other frame, and reading goes on from there.
                            if (m_realHeader.tv_sec != m_localSeekTime) {
                                fileInputStream.skip(m_realHeader.media_length);
                                m_readLength = m_readLength + 28 + m_realHeader.media_length;
                                continue;
                            } else {
                                // The scan counter becomes the new stream position once the match
                                // is found.
                                fileInputStream.read(frameBody, 0, m_realHeader.media_length);
                                m_readLength = m_readLength + 28 + m_realHeader.media_length;
                                // Audio is queued only while local audio is on; video types 1 and
                                // 2 are always queued.
                                if (m_loaclPlayAudio) {
                                    if (m_realHeader.frametype == 1
                                            || m_realHeader.frametype == 2) {
                                        decode.m_fifoVideo.addLast(new VideoNodeByLocalPlayBack(m_realHeader, frameBody, m_realHeader.media_length));
                                    } else if (m_realHeader.frametype == 8) {
                                        m_localFifoAudio.addLast(frameBody, m_realHeader.media_length);
                                    }
                                } else {
                                    if (m_realHeader.frametype == 1
                                            || m_realHeader.frametype == 2) {
                                        decode.m_fifoVideo.addLast(new VideoNodeByLocalPlayBack(m_realHeader, frameBody, m_realHeader.media_length));
                                    }
                                }
                                readLength = m_readLength;
                                m_localSeekTime = -1;
                                // Zeroing the decoder's last frame time makes its next pacing gap
                                // default to 40 ms.
                                decode.m_lLastFrameTime = 0;
                                break;
                            }
                        }
                        // A second that no record matches ends playback completely, just as a stop
                        // does.
                        if (m_localSeekTime != -1) { //没有找到这个时间
                            m_localSeekTime = -1;
                            Log.e("test_position", "没有找到定位时间");
                            fc.close();
                            fileInputStream.close();
                            close();
                            return;
                        }
                    }

                    // Back-pressure: the decoder queue holds 20 frames, so reading pauses while
                    // more than 10 are waiting.
                    while (decode.m_fifoVideo.getSize() > 10) {
                        Thread.sleep(20);
                    }
                    fileInputStream.read(frameHead);
                    m_realHeader = Protocol_APIs.getLocalPlayHead(frameHead);
                    checkFrameLength(m_realHeader, frameBody.length);
                    fileInputStream.read(frameBody, 0, m_realHeader.media_length);
                    readLength = readLength + frameHead.length + m_realHeader.media_length;
                    // Frame type 8 is audio, queued only when local audio is enabled; other types
                    // are read and skipped.
                    if (m_loaclPlayAudio) {
                        if (m_realHeader.frametype == 1
                                || m_realHeader.frametype == 2) {
                            decode.m_fifoVideo.addLast(new VideoNodeByLocalPlayBack(m_realHeader, frameBody, m_realHeader.media_length));
                        } else if (m_realHeader.frametype == 8) {
                            m_localFifoAudio.addLast(frameBody, m_realHeader.media_length);
                        }
                    } else {
                        if (m_realHeader.frametype == 1
                                || m_realHeader.frametype == 2) {
                            decode.m_fifoVideo.addLast(new VideoNodeByLocalPlayBack(m_realHeader, frameBody, m_realHeader.media_length));
                        }
                    }
                }
                // End of file: the file is closed, but playback goes on until the decoder's queue
                // is empty.
                fc.close();
                fileInputStream.close();
                // Waits for the decoder to empty its queue before close(), unless a stop arrives
                // meanwhile.
                while (decode.m_fifoVideo.getSize() > 0) {
                    if (isStopLocalPlayBack) {
                        isStopLocalPlayBack = false;
                        close();
                        return;
                    }
                    Thread.sleep(20);
                }
            } catch (Exception e) {
                // Any error, including an invalid frame length, closes the file and falls through
                // to close(), which ends playback.
                if (fc != null) {
                    try {
                        fc.close();
                    } catch (IOException e1) {
                        e.printStackTrace();
                    }
                }

                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                e.printStackTrace();
            }
            // Normal end: stops the decoder and the audio thread and clears the running playback.
            close();
        }

        /**
         * Stops both worker threads and clears threadReadLocalStream, which is what isLocalPlaying
         * and startLocalPalyBack test.
         */
        public void close() {
            if (decode != null)
                decode.close();
            if (m_threadLocalPlayAudio != null)
                m_threadLocalPlayAudio.close();

            decode = null;
            threadReadLocalStream = null;
            m_threadLocalPlayAudio = null;
        }

    }

    /**
     * Plays m_localFifoAudio on its own AudioTrack. Each packet is decoded whole with
     * G711U_AudioDecode into a 640-byte buffer, and pOutLen[0] bytes are written.
     */
    class ThreadLocalPlayAudio extends Thread {
        private AudioTrack m_localAudioTrack = null;
        private boolean m_localbInitAudio = false;
        private boolean isRunning = true;
        byte[] bufTmp = new byte[ThreadPlayAudio.ADPCM_DECODE_BYTE_SIZE];
        private int[] pOutLen = new int[1];

        @Override
        public void run() {
            while (isRunning) {
                try {
                    if (m_localFifoAudio.isEmpty()) {
                        Thread.sleep(20);
                    } else {
                        // Each packet is decoded as a whole, without splitting it into 320-byte
                        // chunks as ThreadPlayAudio does.
                        byte[] audioData = m_localFifoAudio.removeHead();
                        if (audioData != null) {
                            if (!m_localbInitAudio) {
                                //初始化播放硬件 audio0通道单通道8KHz,数据宽度 0 => 8bit ; 1 => 16 bit
                                initLocalAudioDev(8000, 0, 1);
                            }
                            // Codec 137 is fixed here as well, matching the live audio path.
                            doAudioPlayer(137, audioData, audioData.length);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            // Leftover audio is dropped and the track released after close().
            m_localFifoAudio.removeAll();
            deinitLocalAudioDev();
        }

        public void close() {
            isRunning = false;
        }

        /**
         * The decoded length comes from the codec through pOutLen, which is reset before each
         * call.
         */
        private void doAudioPlayer(int nCodecID, byte[] bytAudioData, int nAudioDataSize) {
            switch (nCodecID) {
                case 137: {
                    pOutLen[0] = 0;
                    AdpcmCodec.G711U_AudioDecode(bufTmp, pOutLen, bytAudioData, nAudioDataSize);
                    m_localAudioTrack.write(bufTmp, 0, pOutLen[0]);
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Same parameter mapping and checks as initAudioDev, but for this thread's own track.
         */
        public synchronized boolean initLocalAudioDev(int sampleRateInHz, int channel, int dataBit) {
            if (m_localbInitAudio) {
                return false;
            }
            int channelConfig, audioFormat;
            if (channel == 1) {
                channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
            } else {
                channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
            }

            if (dataBit == 1) {
                audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            } else {
                audioFormat = AudioFormat.ENCODING_PCM_8BIT;
            }

            int mMinBufSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
            if (mMinBufSize == AudioTrack.ERROR_BAD_VALUE || mMinBufSize == AudioTrack.ERROR) {
                return false;
            }

            try {
                m_localAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, channelConfig,
                        audioFormat, mMinBufSize, AudioTrack.MODE_STREAM);
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
                return false;
            }

            m_localAudioTrack.play();
            m_localbInitAudio = true;
            return true;
        }

        /**
         * Stops and releases this thread's track; called when the thread leaves its loop.
         */
        public synchronized void deinitLocalAudioDev() {
            if (m_localbInitAudio) {
                if (m_localAudioTrack != null) {
                    m_localAudioTrack.stop();
                    m_localAudioTrack.release();
                    m_localAudioTrack = null;
                }
                m_localbInitAudio = false;
            }
        }

    }
    /*回放 end*/

    /*对讲 start*/
    private boolean isSendAudio = false;
    /**
     * isSendAudio, set by speak, decides whether microphone audio is sent; m_sendAudio keeps the
     * sender thread alive between startTalk and stopTalk.
     */
    private ThreadSendAudio m_threadSendAudio = null;
    private boolean m_sendAudio = false;

    /**
     * Opens a voice stream on the pool, stores its handle in hTalk, registers its callback, starts
     * it with control 1 and starts a sender thread if none is alive. The thread's name carries the
     * did, which the thread reads back to find its session. A failed connect does nothing and
     * reports nothing.
     */
    public synchronized int startTalk(String did) {
        if (!m_didMap.containsKey(did)) {
            Log.e("test_talk", "startTalk: 设备还没有登录" + did);
            return -1;
        } else {
            final ProtocolVO protocolVO = m_didMap.get(did);
            DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    int ret;
                    int[] hStreams = new int[1];
                    // The library fills hStreams[0] with the voice stream handle.
                    ret = Protocol_APIs.videoNetClientVoiceStreamConnect(hStreams, protocolVO.hUser);
                    if (ret == 0) {
                        protocolVO.hTalk = hStreams[0];
                        Protocol_APIs.videoNetClientVoiceStreamCB(hStreams[0]);
                        Protocol_APIs.videoNetClientStreamMediaControl(hStreams[0], 1);
                        m_sendAudio = true;
                        // An existing sender that is still alive is reused, and it keeps the did
                        // from its own name.
                        if (m_threadSendAudio == null || !m_threadSendAudio.isAlive()) {
                            m_threadSendAudio = new ThreadSendAudio();
                            m_threadSendAudio.setName("ThreadSendAudio_" + did);
                            m_threadSendAudio.start();
                        }
                    }
                }
            });
        }
        return 0;
    }

    /**
     * Starts sending microphone audio for "start" and stops for "stop"; any other action changes
     * nothing.
     */
    public synchronized int speak(String did, String action) {
        if (!m_didMap.containsKey(did)) {
            Log.e("test_talk", "speak: 设备还没有登录" + did);
            return -1;
        } else {
            if ("start".equals(action)) {
                isSendAudio = true;
            } else if ("stop".equals(action)) {
                isSendAudio = false;
            }
        }
        return 0;
    }

    /**
     * Ends talk: the sender loop is told to stop at once, and on the pool the voice stream gets
     * control 2, is disconnected and hTalk goes back to -1.
     */
    public synchronized int stopTalk(String did) {
        if (!m_didMap.containsKey(did)) {
            Log.e(TAG, "stopTalk: 设备还没有登录" + did);
            return -1;
        } else {
            m_sendAudio = false;
            final ProtocolVO protocolVO = m_didMap.get(did);
            DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Control 2 is the value playbackPause uses to pause, sent here before the
                    // disconnect.
                    int ret = Protocol_APIs.videoNetClientStreamMediaControl(protocolVO.hTalk, 2);
                    ret = Protocol_APIs.videoNetClientVoiceStreamDisconnect(protocolVO.hTalk);
                    protocolVO.hTalk = -1;
                }
            });
        }
        return 0;
    }

    /**
     * Sender thread: every 20 ms while speaking is on, it reads one buffer from the microphone at
     * 8000 Hz, encodes it with G711U_AudioEncode and sends the encoded length over hTalk.
     */
    class ThreadSendAudio extends Thread {
        private AudioRecord mAudioRecord;
        private byte[] buffer;
        private int[] out_pOutLen = new int[1];

        @Override
        public void run() {
            boolean first = true;
            // The did is the thread name with its prefix removed, so "ThreadSendAudio_dev" gives
            // "dev". The name is read from m_threadSendAudio, the most recently started sender.
            String did = m_threadSendAudio.getName().replace("ThreadSendAudio_", "");
            ProtocolVO protocolVO = m_didMap.get(did);
            while (m_sendAudio) {
                try {
                    Thread.sleep(20);
                    if (first) {
                        // The recorder is created on the first pass, inside the try, so a failure
                        // to create it is logged and retried on the next pass.
                        int bufferSize = AudioRecord.getMinBufferSize(8000, 2, 2);
                        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, 2, 2, bufferSize);
                        buffer = new byte[bufferSize];
                        first = false;
                    }
                    // startRecording is called on every pass while speaking; reads then fill the
                    // whole buffer each time.
                    if (isSendAudio) {
                        mAudioRecord.startRecording();
                        mAudioRecord.read(buffer, 0, buffer.length);

                        byte[] out_pOutput = new byte[buffer.length];
                        // The output array is as large as the input buffer, and the encoder
                        // reports the bytes it actually used in out_pOutLen[0].
                        AdpcmCodec.G711U_AudioEncode(out_pOutput, out_pOutLen, buffer, buffer.length);

                        // hTalk is read from the session on every send, so stopTalk's reset to -1
                        // is seen on the next pass.
                        Protocol_APIs.videoNetClientVoiceStreamSend(protocolVO.hTalk, out_pOutput, out_pOutLen[0]);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "ThreadSendAudio," + e.toString());
                }
            }
            // The recorder is released once stopTalk clears m_sendAudio.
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

    /**
     * Audio arriving on the talk stream is queued for ThreadPlayAudio only while no other audio
     * source is selected and speaking is on.
     */
    public void readTalkAudioStream(byte[] mDestBuff, int dataSize, int hStream) {
        if (-1 == audiohStream && isSendAudio) {
            m_fifoAudio.addLast(mDestBuff, dataSize);
        }
    }
    /*对讲 end*/

    /*强制设备发送关键帧*/
    public int remoteForceIFrame(String did, final int channel) {
        // Sends the library's force-frame request for the channel on the pool. Returns -1 for an
        // unknown did, otherwise 0 once the task is queued; the library's result is not reported.
        if (!m_didMap.containsKey(did)) {
            Log.e(TAG, "remoteForceIFrame: 设备还没有登录" + did);
            return -1;
        } else {
            final ProtocolVO protocolVO = m_didMap.get(did);
            DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    Protocol_APIs.videoNetClientForceIFrame(protocolVO.hUser, channel);
                }
            });
        }
        return 0;
    }
}
