// Stand-in for the vendor audio codec library (native AdpcmCodec): G.711 u-law and A-law (ITU-T G.711) in Java.
// PCM is 16-bit little-endian, one G.711 byte per sample. Each call returns and sets outLen[0] = bytes written.
package com.welteren.core;

public class AdpcmCodec {
	public static int G711U_AudioEncode(byte[] out, int[] outLen, byte[] pcm, int pcmLen) { return encode(true, out, outLen, pcm, pcmLen); }
	public static int G711U_AudioDecode(byte[] out, int[] outLen, byte[] in, int inLen) { return decode(true, out, outLen, in, inLen); }
	public static int G711A_AudioEncode(byte[] out, int[] outLen, byte[] pcm, int pcmLen) { return encode(false, out, outLen, pcm, pcmLen); }
	public static int G711A_AudioDecode(byte[] out, int[] outLen, byte[] in, int inLen) { return decode(false, out, outLen, in, inLen); }

	private static int encode(boolean u, byte[] out, int[] outLen, byte[] pcm, int pcmLen) {
		int n = Math.min(Math.min(pcmLen, pcm.length) / 2, out.length);
		for (int i = 0; i < n; i++) {
			short s = (short) ((pcm[2 * i] & 255) | pcm[2 * i + 1] << 8);
			out[i] = u ? linearToULaw(s) : linearToALaw(s);
		}
		return done(outLen, n);
	}

	private static int decode(boolean u, byte[] out, int[] outLen, byte[] in, int inLen) {
		int n = Math.min(Math.min(inLen, in.length), out.length / 2);
		for (int i = 0; i < n; i++) {
			int s = u ? uLawToLinear(in[i]) : aLawToLinear(in[i]);
			out[2 * i] = (byte) s;
			out[2 * i + 1] = (byte) (s >> 8);
		}
		return done(outLen, 2 * n);
	}

	public static byte linearToULaw(int s) {
		int sign = s < 0 ? 0x80 : 0, exp = 7;
		s = Math.min(Math.abs(s), 32635) + 0x84; // bias
		for (int mask = 0x4000; (s & mask) == 0 && exp > 0; mask >>= 1) exp--;
		return (byte) ~(sign | exp << 4 | (s >> (exp + 3) & 0x0F));
	}

	public static int uLawToLinear(byte u) {
		int v = ~u & 255, t = (((v & 0x0F) << 3) + 0x84) << ((v >> 4) & 7);
		return (v & 0x80) != 0 ? 0x84 - t : t - 0x84;
	}

	public static byte linearToALaw(int s) {
		int mask = s >= 0 ? 0xD5 : 0x55, seg = 0;
		s = s >= 0 ? s >> 3 : (-(s >> 3)) - 1; // 13-bit magnitude
		while (seg < 8 && s > (0x20 << seg) - 1) seg++;
		if (seg >= 8) return (byte) (0x7F ^ mask);
		return (byte) (((seg << 4) | (seg < 2 ? s >> 1 : s >> seg) & 0x0F) ^ mask);
	}

	public static int aLawToLinear(byte a) {
		int v = (a ^ 0x55) & 255, seg = (v & 0x70) >> 4, t = (v & 0x0F) << 4;
		t = seg == 0 ? t + 8 : (t + 0x108) << (seg - 1);
		return (v & 0x80) != 0 ? t : -t;
	}

	private static int done(int[] outLen, int n) {
		if (outLen != null && outLen.length > 0) outLen[0] = n;
		return n;
	}
}
