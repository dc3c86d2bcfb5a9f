package stubcam;

import com.p2p.protocol.Protocol_APIs;

/**
 * Stand-in for the vendor videonetclient library, reached from stubs/native/protocol_apis.c:
 * each native of com.p2p.protocol.Protocol_APIs forwards to the static method of the same name here.
 */
public class VideoNetClient {

	/** the Protocol_APIs instance whose decodeData / historyDecodeData / talkDecodeData get the streams */
	static volatile Protocol_APIs callback;

	public static int initCallBack(Protocol_APIs protocolApis) {
		callback = protocolApis;
		return 0;
	}
}
