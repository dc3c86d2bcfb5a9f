/*
 * Binds Java to three native libraries, exposes their functions as static native methods, and
 * receives stream data through instance callbacks. The live and history callbacks pass video
 * frames (types 0x01, 0x02) and audio frames (0x08) to P2PNewDevProtocol, and can also append the
 * frames of one stream to a local file. Recording is driven by public fields on the shared
 * instance from getInstance. A caller sets recordFileName, recordhStream and isRecording, and
 * later isStopRecording. The callbacks then open the file on the first matching frame, write each
 * frame, and close the file once the stop flag is seen.
 */
package com.p2p.protocol;

import android.util.Log;

import com.welteren.gcd10000.core.device.P2PNewDevProtocol;
import com.welteren.gcd10000.core.entity.DeviceInfoVO;
import com.welteren.gcd10000.core.entity.NetcfcVO;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.ConstantsCore;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Protocol_APIs {
    static {
        // Runs once when the class is initialized, so the libraries are loaded before any native
        // method below can be called; a library that cannot be found throws UnsatisfiedLinkError
        // and the class fails to initialize.
        System.loadLibrary("vvw");
        System.loadLibrary("videonetclient-lib");
        System.loadLibrary("Protocol_APIs");
    }
    //视频直播服务器 video live stream server
    public static native int videoNetClientStart();
    public static native int videoNetClientStop();
    public static native int videoNetClientDeviceIsOnline(byte[] P2PBuff,int decodetype,int timeoutValue);
    //视频直播业务 live stream server
    public static native int transmitUserLoginInfo(String converAddr, int converPort, String userName, String userPassword, int[] userHandle);
    public static native int videoNetClientUserLogout(int userHandle);  //注销命令
    public static native int videoNetClientForceIFrame(int sessionHandle, int channelNumber);//强制视频客户端设备发出I帧
    public static native int videoNetClientPTZControl(int sessionHandle, int channelNumber, int controlCmd,int controlSpeed,int controlAction);//云台控制
    public static native int videoNetClientSubscribeEvent(int userHandle);   //订阅远程告警
    public static native int videoNetClientUnSubscribeEvent(int userHandle); //退订远程告警
    public static native int videoNetClientGetNetcardInfo(int index, int[] netcdInfo);//获取网卡信息
    public static native DeviceInfoVO videoNetClientGetDeviceInfo(int sessionHandle);//获取设备信息
    //video realtime stream apis
    public static native int videoNetClientVoiceStreamConnect(int[] streamHandle,int sessionHandle);//创建语音对讲
    public static native int videoNetClientVoiceStreamCB(int streamHandle);   //语音流 回调
    public static native int videoNetClientVoiceStreamSend(int streamHandle, byte[] pData, int dataSize);//发送语音数据包
    public static native int videoNetClientVoiceStreamDisconnect(int streamHandle); //销毁语音对讲
    public static native int videoNetClientRealStreamConnect(int sessionHandle, int channelNumber, int dataType, int netMode, int[] streamHandle);
    public static native int videoNetClientRealStreamDisconnect(int streamHandle);
    public static native int videoNetClientStreamMediaControl(int sessionHandle, int controlCode);
    public static native int videoNetClientStreamMediaCB(int sessionHandle);
    //video SD卡视频检索 apis
    public static native int videoNetClientHistoryStreamQueryConnect(int sessionHandle,int channel,int streamType,
                                                                     int recordType,byte[] StartTime,byte[] StopTime,int[] streamHandle);
    public static native int videoNetClientHistoryStreamQueryDisconnect(int streamHandle);
    public static native int videoNetClientHistoryStreamCB(int streamHandle);
    public static native int videoNetClientHistoryStreamDestroy(int streamHandle);
    public static native int videoNetClientDataExistCheck(int userHandle, byte[] searchMonth, int[] recordInfo);//按月查询有录像的日期
    public static native int videoNetClientHistoryStreamPosition(int streamHandle,int year,int month,int day,int hour,int minute,int second,int controlCmd);
    //video SD卡视频检索 --- 查询回放（可以查看视频类型）
    public static native int videoNetClientHistoryStreamMultiTypeCreate(int[] p_Handle,int handle, int channel,
                                                                        int querytype, int step, int startyear, int startmonth, int startday,
                                                                        int starthour, int startminute, int startsecond, int stopyear, int stopmonth,
                                                                        int stopday, int stophour);
    public static native ArrayList<RecordListVO> videoNetClientHistoryStreamMultiTypeQueryNext(int streamHandle);
    //网络配置
    public static native NetcfcVO videoNetClientGetNetcfg(int hUser);

    //生成P6S帧头
    public static native byte[] P2PtoP6SHead(int frameType, int streamType, int channelNumber, int dataSize, int frameSequence, int timeSecond, int timeMSecond, int codingId);
    //解析本地录像帧头
    public static native RealMediaHeader getLocalPlayHead(byte[] maskBytes);

    //注册native回调
    public native int initCallBack();

    //网络视频流 回调
    public void decodeData(byte[] pHead, int headSize, int syncCode, int frameType, int frameSequence, int channel, int timeSecond, int timeMSecond, int StreamHandle, int VoiceCodeID) {
        // A non-positive size carries no frame, so it is only logged and nothing is forwarded or
        // recorded.
        if (headSize > 0) {
            // Only these frame types are forwarded; other types skip decoding but still reach the
            // recording step below, which checks only the stream handle.
            if (frameType == 0x01 || frameType == 0x02) {
                P2PNewDevProtocol.getInstance().readStream(pHead, headSize, frameType, frameSequence, channel, timeSecond, timeMSecond, StreamHandle, VoiceCodeID);
            } else if (frameType == 0x08) {
                P2PNewDevProtocol.getInstance().readAudioStream(pHead, headSize, StreamHandle);
            }

            // Frames of other streams are ignored by the recorder, so one file holds one stream;
            // -1 is the idle value of recordhStream.
            if (isRecording && recordhStream == StreamHandle) {

                // The file is opened lazily on the first matching frame. A failed open ends the
                // recording and returns every field to its idle value, so isRecording reads false.
                if (!isRecordPrepare && recordFileName != null) {
                    isRecordPrepare = true;
                    recorePrepare();
                }

                // After a failed open, endRecording has set isRecordPrepare back to false, so this
                // frame is not written.
                if (isRecordPrepare) {
                    saveRecord(pHead);
                }

                // The stop check runs after the write, so the frame that arrives once
                // isStopRecording is set is still saved before the file is closed; until another
                // frame of that stream arrives, the file stays open.
                if (isStopRecording) {
                    // 停止录像
                    endRecording();
                }
            }
        } else {
            Log.e("decodeData", "  dataSize=" + headSize);
        }
    }

    // 历史录像回调
    public void historyDecodeData(byte[] pHead, int headSize, int syncCode, int frameType, int frameSequence, int channel, int timeSecond, int timeMSecond, int StreamHandle, int VoiceCodeID) {
        // Same routing and recording steps as decodeData, applied to playback frames; keep the two
        // in step when changing either.
        if (headSize > 0) {
            if (frameType == 0x01 || frameType == 0x02) {
                P2PNewDevProtocol.getInstance().readStream(pHead, headSize, frameType, frameSequence, channel, timeSecond, timeMSecond, StreamHandle, VoiceCodeID);
            } else if (frameType == 0x08) {
                P2PNewDevProtocol.getInstance().readAudioStream(pHead, headSize, StreamHandle);
            }


            if (isRecording && recordhStream == StreamHandle) {

                if (!isRecordPrepare && recordFileName != null) {
                    isRecordPrepare = true;
                    recorePrepare();
                }

                if (isRecordPrepare) {
                    saveRecord(pHead);
                }

                if (isStopRecording) {
                    // 停止录像
                    endRecording();
                }
            }
        } else {
            // Here a non-positive size is treated as an event notice and is only logged.
            Log.e("historyDecodeData", " 收到错误数据,这个数据表示发生了事件 ");
        }

    }

    //语音对讲回调
    public void talkDecodeData(byte[] pHead, int dateSize, int StreamHandle) {
        // Talk audio is forwarded only and never recorded.
        if (dateSize > 0) {
            P2PNewDevProtocol.getInstance().readTalkAudioStream(pHead, dateSize, StreamHandle);
        }

    }

    //事件回调
    public void receiveDeviceEvent(int hUser, int eventType) {
    }

    private static Protocol_APIs Protocol_APIs = null;


    /**
     * 获取单例
     */
    public static Protocol_APIs getInstance() {
        // Created on the first call and reused after that; the recording fields are per instance,
        // so the callbacks see a caller's settings only when both use this same object.
        if (Protocol_APIs == null) {
            Protocol_APIs = new Protocol_APIs();
        }
        return Protocol_APIs;
    }

    /**
     * Set by the caller to start a recording; cleared by endRecording.
     */
    public boolean isRecording = false;
    /**
     * True while the file is open or being opened; the callbacks set it just before calling
     * recorePrepare.
     */
    public boolean isRecordPrepare = false;
    /**
     * Set by the caller to ask the callbacks to close the file on the next matching frame.
     */
    public boolean isStopRecording = false;
    public String recordFileName;
    /**
     * -1 is the idle value that endRecording restores.
     */
    public int recordhStream = -1;

    /**
     * Null whenever no file is open; saveRecord checks it to skip writes.
     */
    private BufferedOutputStream bufferedOutputStream = null;

    // 开始录像
    public void recorePrepare() {
        try {
            // Opens in append mode, so an existing file is extended rather than replaced, and the
            // header below is written at the point of each open.
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(recordFileName, true));
            bufferedOutputStream.write(ConstantsCore.LOCAL_FILE_HEAD);
            bufferedOutputStream.flush();
            Log.e("test_recore", "recorePrepare");
        } catch (Exception e) {
            // A failure closes any opened stream and ends the recording, so isRecording reads
            // false.
            e.printStackTrace();
            endRecording();
        }
    }

    /** Closes the file and returns every recording field to its idle value. */
    private void endRecording() {
        saveRecordOver();
        isRecording = false;
        isRecordPrepare = false;
        isStopRecording = false;
        recordFileName = null;
        recordhStream = -1;
    }

    // 写入文件
    public void  saveRecord(byte[] buffer) {
        // 打开文件失败时流为空
        if (recordFileName != null && bufferedOutputStream != null) {
            try {
                // A write error is only printed; the recording stays active and later frames are
                // still written.
                bufferedOutputStream.write(buffer);
                bufferedOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 录像完成
    public void saveRecordOver() {
        if (bufferedOutputStream != null) {
            try {
                bufferedOutputStream.close();
                // Clearing the field makes later saveRecord calls write nothing and makes a
                // repeated saveRecordOver call do nothing.
                bufferedOutputStream = null;

                Log.e("test_recore", "saveRecordOver ");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
