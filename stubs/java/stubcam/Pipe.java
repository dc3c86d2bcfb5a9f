// Part of the in-process camera stand-in: one direction of one P2P channel, an unbounded byte FIFO.
package stubcam;

import java.util.Arrays;

public final class Pipe {
	private byte[] b = new byte[8192];
	private int r, w;
	private boolean closed;

	public synchronized void write(byte[] d, int off, int n) {
		if (closed) return;
		if (w + n > b.length) { // compact, then grow
			System.arraycopy(b, r, b, 0, w -= r);
			r = 0;
			if (w + n > b.length) b = Arrays.copyOf(b, Math.max(2 * b.length, w + n));
		}
		System.arraycopy(d, off, b, w, n);
		w += n;
		notifyAll();
	}

	public synchronized int available() {
		return w - r;
	}

	/** Waits up to timeoutMs until want bytes are there (or the pipe is closed), then copies at most want. */
	public synchronized int read(byte[] out, int want, long timeoutMs) {
		long end = System.currentTimeMillis() + Math.max(0, timeoutMs);
		try {
			for (long left; w - r < want && !closed && (left = end - System.currentTimeMillis()) > 0;) wait(left);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		int n = Math.min(want, w - r);
		System.arraycopy(b, r, out, 0, n);
		r += n;
		return n;
	}

	/** All n bytes if they are there, else null (nothing taken). */
	public synchronized byte[] take(int n) {
		if (w - r < n) return null;
		r += n;
		return Arrays.copyOfRange(b, r - n, r);
	}

	public synchronized void close() {
		closed = true;
		notifyAll();
	}
}
