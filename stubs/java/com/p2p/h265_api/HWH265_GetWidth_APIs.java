// Stand-in for the vendor SPS parser (native HWH265_GetWidth_APIs): the "parameter set" is the stubcam.Marker
// that opens the in-process camera's video payload; width and height come from it. The Integer arguments are
// immutable in Java, so nothing is returned through them.
package com.p2p.h265_api;

import stubcam.Marker;

public class HWH265_GetWidth_APIs {
	/** 0 when the frame carries the marker, else -1. */
	public static int getSpsInfoFromFrame(byte[] frame, int size, Integer spsOffset, Integer spsLen, Integer codecType, int codecId) {
		return Marker.read(frame, size) != null ? 0 : -1;
	}
	public static int h264ParseSequenceParameterSet(byte[] sps, Integer spsLen, int[] wh, Integer spsOffset) { return widthHeight(sps, wh); }
	public static int h265ParseSequenceParameterSet(byte[] sps, Integer spsLen, int[] wh, Integer spsOffset) { return widthHeight(sps, wh); }

	private static int widthHeight(byte[] data, int[] wh) {
		int[] m = Marker.read(data, data == null ? 0 : data.length);
		if (m == null || wh == null || wh.length < 2) return -1;
		wh[0] = m[0];
		wh[1] = m[1];
		return 0;
	}
}
