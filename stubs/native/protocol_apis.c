/*
 * Stand-in for the vendor native library libProtocol_APIs.so (videonetclient JNI bridge).
 * Each Java_com_p2p_protocol_Protocol_1APIs_* function forwards its arguments, in the order they
 * come, to the static method of the same name and signature in the Java stand-in
 * stubcam.VideoNetClient, which talks to the in-process camera.
 */
#include <jni.h>

static jclass stub(JNIEnv *env) {
    return (*env)->FindClass(env, "stubcam/VideoNetClient");
}

#define FORWARD(R, KIND, NAME, SIG, PARAMS, ...) \
    JNIEXPORT R JNICALL Java_com_p2p_protocol_Protocol_1APIs_##NAME PARAMS { \
        jmethodID m = (*env)->GetStaticMethodID(env, stub(env), #NAME, SIG); \
        return m ? (R) (*env)->CallStatic##KIND##Method(env, stub(env), m __VA_ARGS__) : (R) 0; \
    }

JNIEXPORT jint JNICALL Java_com_p2p_protocol_Protocol_1APIs_initCallBack(JNIEnv *env, jobject self) {
    jmethodID m = (*env)->GetStaticMethodID(env, stub(env), "initCallBack", "(Lcom/p2p/protocol/Protocol_APIs;)I");
    return m ? (*env)->CallStaticIntMethod(env, stub(env), m, self) : 0;
}

FORWARD(jint, Int, videoNetClientStart, "()I", (JNIEnv *env, jclass cls), )
FORWARD(jint, Int, videoNetClientStop, "()I", (JNIEnv *env, jclass cls), )
FORWARD(jint, Int, videoNetClientDeviceIsOnline, "([BII)I", (JNIEnv *env, jclass cls, jbyteArray P2PBuff, jint decodetype, jint timeoutValue), , P2PBuff, decodetype, timeoutValue)
FORWARD(jint, Int, transmitUserLoginInfo, "(Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;[I)I", (JNIEnv *env, jclass cls, jstring converAddr, jint converPort, jstring userName, jstring userPassword, jintArray userHandle), , converAddr, converPort, userName, userPassword, userHandle)
FORWARD(jint, Int, videoNetClientUserLogout, "(I)I", (JNIEnv *env, jclass cls, jint userHandle), , userHandle)
FORWARD(jint, Int, videoNetClientForceIFrame, "(II)I", (JNIEnv *env, jclass cls, jint sessionHandle, jint channelNumber), , sessionHandle, channelNumber)
FORWARD(jint, Int, videoNetClientPTZControl, "(IIIII)I", (JNIEnv *env, jclass cls, jint sessionHandle, jint channelNumber, jint controlCmd, jint controlSpeed, jint controlAction), , sessionHandle, channelNumber, controlCmd, controlSpeed, controlAction)
FORWARD(jint, Int, videoNetClientSubscribeEvent, "(I)I", (JNIEnv *env, jclass cls, jint userHandle), , userHandle)
FORWARD(jint, Int, videoNetClientUnSubscribeEvent, "(I)I", (JNIEnv *env, jclass cls, jint userHandle), , userHandle)
FORWARD(jint, Int, videoNetClientGetNetcardInfo, "(I[I)I", (JNIEnv *env, jclass cls, jint index, jintArray netcdInfo), , index, netcdInfo)
FORWARD(jobject, Object, videoNetClientGetDeviceInfo, "(I)Lcom/welteren/gcd10000/core/entity/DeviceInfoVO;", (JNIEnv *env, jclass cls, jint sessionHandle), , sessionHandle)
FORWARD(jint, Int, videoNetClientVoiceStreamConnect, "([II)I", (JNIEnv *env, jclass cls, jintArray streamHandle, jint sessionHandle), , streamHandle, sessionHandle)
FORWARD(jint, Int, videoNetClientVoiceStreamCB, "(I)I", (JNIEnv *env, jclass cls, jint streamHandle), , streamHandle)
FORWARD(jint, Int, videoNetClientVoiceStreamSend, "(I[BI)I", (JNIEnv *env, jclass cls, jint streamHandle, jbyteArray pData, jint dataSize), , streamHandle, pData, dataSize)
FORWARD(jint, Int, videoNetClientVoiceStreamDisconnect, "(I)I", (JNIEnv *env, jclass cls, jint streamHandle), , streamHandle)
FORWARD(jint, Int, videoNetClientRealStreamConnect, "(IIII[I)I", (JNIEnv *env, jclass cls, jint sessionHandle, jint channelNumber, jint dataType, jint netMode, jintArray streamHandle), , sessionHandle, channelNumber, dataType, netMode, streamHandle)
FORWARD(jint, Int, videoNetClientRealStreamDisconnect, "(I)I", (JNIEnv *env, jclass cls, jint streamHandle), , streamHandle)
FORWARD(jint, Int, videoNetClientStreamMediaControl, "(II)I", (JNIEnv *env, jclass cls, jint sessionHandle, jint controlCode), , sessionHandle, controlCode)
FORWARD(jint, Int, videoNetClientStreamMediaCB, "(I)I", (JNIEnv *env, jclass cls, jint sessionHandle), , sessionHandle)
FORWARD(jint, Int, videoNetClientHistoryStreamQueryConnect, "(IIII[B[B[I)I", (JNIEnv *env, jclass cls, jint sessionHandle, jint channel, jint streamType, jint recordType, jbyteArray StartTime, jbyteArray StopTime, jintArray streamHandle), , sessionHandle, channel, streamType, recordType, StartTime, StopTime, streamHandle)
FORWARD(jint, Int, videoNetClientHistoryStreamQueryDisconnect, "(I)I", (JNIEnv *env, jclass cls, jint streamHandle), , streamHandle)
FORWARD(jint, Int, videoNetClientHistoryStreamCB, "(I)I", (JNIEnv *env, jclass cls, jint streamHandle), , streamHandle)
FORWARD(jint, Int, videoNetClientHistoryStreamDestroy, "(I)I", (JNIEnv *env, jclass cls, jint streamHandle), , streamHandle)
FORWARD(jint, Int, videoNetClientDataExistCheck, "(I[B[I)I", (JNIEnv *env, jclass cls, jint userHandle, jbyteArray searchMonth, jintArray recordInfo), , userHandle, searchMonth, recordInfo)
FORWARD(jint, Int, videoNetClientHistoryStreamPosition, "(IIIIIIII)I", (JNIEnv *env, jclass cls, jint streamHandle, jint year, jint month, jint day, jint hour, jint minute, jint second, jint controlCmd), , streamHandle, year, month, day, hour, minute, second, controlCmd)
FORWARD(jint, Int, videoNetClientHistoryStreamMultiTypeCreate, "([IIIIIIIIIIIIIII)I", (JNIEnv *env, jclass cls, jintArray p_Handle, jint handle, jint channel, jint querytype, jint step, jint startyear, jint startmonth, jint startday, jint starthour, jint startminute, jint startsecond, jint stopyear, jint stopmonth, jint stopday, jint stophour), , p_Handle, handle, channel, querytype, step, startyear, startmonth, startday, starthour, startminute, startsecond, stopyear, stopmonth, stopday, stophour)
FORWARD(jobject, Object, videoNetClientHistoryStreamMultiTypeQueryNext, "(I)Ljava/util/ArrayList;", (JNIEnv *env, jclass cls, jint streamHandle), , streamHandle)
FORWARD(jobject, Object, videoNetClientGetNetcfg, "(I)Lcom/welteren/gcd10000/core/entity/NetcfcVO;", (JNIEnv *env, jclass cls, jint hUser), , hUser)
FORWARD(jbyteArray, Object, P2PtoP6SHead, "(IIIIIIII)[B", (JNIEnv *env, jclass cls, jint frameType, jint streamType, jint channelNumber, jint dataSize, jint frameSequence, jint timeSecond, jint timeMSecond, jint codingId), , frameType, streamType, channelNumber, dataSize, frameSequence, timeSecond, timeMSecond, codingId)
FORWARD(jobject, Object, getLocalPlayHead, "([B)Lcom/welteren/gcd10000/core/entity/RealMediaHeader;", (JNIEnv *env, jclass cls, jbyteArray maskBytes), , maskBytes)
