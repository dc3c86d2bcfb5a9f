// Stand-in for the vendor FFmpeg H.264 decoder wrapper (native FfmpegIF): decoders per channel name; a frame
// "decodes" when it carries the stubcam.Marker of the in-process camera (an I420 picture computed from it).
// changeYUV2RGB565 converts for real (BT.601, limited range, RGB565 little-endian as Bitmap.copyPixelsFromBuffer reads).
package com.welteren.core;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stubcam.Marker;

public class FfmpegIF {
	private static final Set<String> OPEN = ConcurrentHashMap.newKeySet();

	public static int DecodeInitWithStringChannel(String channel, int width, int height, int codec) {
		OPEN.add(channel);
		return 0;
	}

	public static int DecodeReleaseWithStringChannel(String channel) { return OPEN.remove(channel) ? 0 : -1; }

	/** 1 with out = I420 (info[0] width, info[1] height); -1 without a decoder or marker; 0 when out is too small. */
	public static int DecodingNewYUVWithStringChannel(String channel, byte[] out, int outSize, byte[] in, int inSize, int[] info) {
		return OPEN.contains(channel) ? Marker.decode(in, inSize, out, outSize, info) : -1;
	}

	public static int changeYUV2RGB565(byte[] yuv, byte[] rgb, int width, int height) {
		int ySize = width * height, q = ySize / 4;
		if (yuv == null || rgb == null || yuv.length < ySize + 2 * q || rgb.length < 2 * ySize) return -1;
		for (int j = 0; j < height; j++)
			for (int i = 0; i < width; i++) {
				int k = (j / 2) * (width / 2) + i / 2, c = 298 * ((yuv[j * width + i] & 255) - 16);
				int d = (yuv[ySize + k] & 255) - 128, e = (yuv[ySize + q + k] & 255) - 128;
				int r = clip((c + 409 * e + 128) >> 8), g = clip((c - 100 * d - 208 * e + 128) >> 8), b = clip((c + 516 * d + 128) >> 8);
				int p = (r >> 3) << 11 | (g >> 2) << 5 | b >> 3, at = 2 * (j * width + i);
				rgb[at] = (byte) p;
				rgb[at + 1] = (byte) (p >> 8);
			}
		return 0;
	}

	private static int clip(int v) {
		return v < 0 ? 0 : v > 255 ? 255 : v;
	}
}
