// Part of the camera and codec stand-ins: the marker that opens every video payload of the in-process camera:
// 00 00 00 01 'C' 'A' 'M' 'V', width, height, frame number (ints, little-endian), then filler bytes. The codec
// stand-ins (FfmpegIF, HWH265_*) read it and "decode" to an I420 picture computed from it.
package stubcam;

import java.util.Arrays;

public final class Marker {
	public static final int SIZE = 20;
	private static final byte[] MAGIC = { 0, 0, 0, 1, 'C', 'A', 'M', 'V' };

	public static byte[] payload(int width, int height, int frameNo, int filler) {
		byte[] p = Arrays.copyOf(MAGIC, SIZE + filler);
		le(p, 8, width);
		le(p, 12, height);
		le(p, 16, frameNo);
		for (int i = SIZE; i < p.length; i++) p[i] = (byte) (frameNo * 31 + i);
		return p;
	}

	/** {width, height, frame number} when the first len bytes of d start with the marker, else null. */
	public static int[] read(byte[] d, int len) {
		if (d == null || Math.min(len, d.length) < SIZE || !Arrays.equals(MAGIC, Arrays.copyOf(d, 8))) return null;
		int w = le(d, 8), h = le(d, 12);
		return w > 0 && h > 0 && w <= 8192 && h <= 8192 ? new int[] { w, h, le(d, 16) } : null;
	}

	/** The decoders' work: an I420 picture whose Y level follows the frame number; 1 on success, else <= 0. */
	public static int decode(byte[] in, int inLen, byte[] out, int outSize, int[] info) {
		int[] m = read(in, inLen);
		if (m == null) return -1;
		int y = m[0] * m[1], size = y * 3 / 2;
		if (out == null || outSize < size || out.length < size) return 0;
		Arrays.fill(out, 0, y, (byte) (16 + (m[2] * 7) % 220));
		Arrays.fill(out, y, y + y / 4, (byte) 110);
		Arrays.fill(out, y + y / 4, size, (byte) 150);
		if (info != null && info.length >= 2) { info[0] = m[0]; info[1] = m[1]; }
		return 1;
	}

	static void le(byte[] d, int at, int v) {
		for (int i = 0; i < 4; i++) d[at + i] = (byte) (v >> 8 * i);
	}

	static int le(byte[] d, int at) {
		return (d[at] & 255) | (d[at + 1] & 255) << 8 | (d[at + 2] & 255) << 16 | (d[at + 3] & 255) << 24;
	}
}
