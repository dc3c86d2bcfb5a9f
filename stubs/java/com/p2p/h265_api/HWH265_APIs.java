// Stand-in for the vendor H.265 decoder (native HWH265_APIs): decoders per channel number; a frame "decodes"
// when it carries the stubcam.Marker of the in-process camera (an I420 picture computed from it).
package com.p2p.h265_api;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stubcam.Marker;

public class HWH265_APIs {
	private static final Set<Integer> OPEN = ConcurrentHashMap.newKeySet();

	/** 0 (a decoder for the channel), or -1 for a size that is not one. */
	public static int createWithChannel(int channel, int width, int height) {
		if (width <= 0 || height <= 0) return -1;
		OPEN.add(channel);
		return 0;
	}

	public static int delete(int channel) {
		OPEN.remove(channel);
		return 0;
	}

	public static int decodeAU(int channel, byte[] in, int inSize, byte[] out, int outSize, int[] info) {
		return OPEN.contains(channel) ? Marker.decode(in, inSize, out, outSize, info) : -1;
	}
}
