// Part of the in-process camera stand-in: a tiny baseline JPEG encoder (grey, one DC level per 8x8 block,
// quantisation 1, every AC coefficient zero) for the snapshot (cmd 500), so the camera needs no android.graphics.
package stubcam;

import java.io.ByteArrayOutputStream;

final class Jpeg {
	private final ByteArrayOutputStream o = new ByteArrayOutputStream();
	private int acc, n;

	/** (bw*8)x(bh*8) pixels; level[i] (0..255) is the grey of block i, row by row. */
	static byte[] grey(int bw, int bh, int[] level) {
		Jpeg j = new Jpeg();
		int w = bw * 8, h = bh * 8;
		j.put(0xFF, 0xD8, 0xFF, 0xDB, 0, 67, 0);
		for (int i = 0; i < 64; i++) j.o.write(1);
		j.put(0xFF, 0xC0, 0, 11, 8, h >> 8, h & 255, w >> 8, w & 255, 1, 1, 0x11, 0);
		j.put(0xFF, 0xC4, 0, 31, 0x00, 0, 0, 0, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
		j.put(0xFF, 0xC4, 0, 20, 0x10, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		j.put(0xFF, 0xDA, 0, 8, 1, 1, 0x00, 0, 63, 0);
		int prev = 0;
		for (int i = 0; i < bw * bh; i++) {
			int dc = 8 * (level[i] - 128), diff = dc - prev, mag = Math.abs(diff);
			int cat = mag == 0 ? 0 : 32 - Integer.numberOfLeadingZeros(mag);
			prev = dc;
			j.bits(cat, 4); // DC table: 12 codes of 4 bits, code = category
			j.bits(diff >= 0 ? diff : diff + (1 << cat) - 1, cat);
			j.bits(0, 1); // AC table: end of block = "0"
		}
		if (j.n > 0) j.bits((1 << (8 - j.n)) - 1, 8 - j.n);
		j.put(0xFF, 0xD9);
		return j.o.toByteArray();
	}

	private void put(int... b) {
		for (int x : b) o.write(x);
	}

	private void bits(int v, int count) {
		for (int i = count - 1; i >= 0; i--) {
			acc = acc << 1 | (v >> i & 1);
			if (++n == 8) {
				o.write(acc);
				if (acc == 0xFF) o.write(0);
				acc = n = 0;
			}
		}
	}
}
