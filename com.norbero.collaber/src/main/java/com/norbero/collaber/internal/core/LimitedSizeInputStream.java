package com.norbero.collaber.internal.core;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads at most size bytes of the wrapped stream: a stored document ends in
 * padding that is not part of it.
 */
public class LimitedSizeInputStream extends FilterInputStream {
	private long remaining;

	public LimitedSizeInputStream(InputStream in, int size) {
		super(in);
		remaining = size;
	}

	@Override
	public int read() throws IOException {
		if (remaining <= 0) {
			return -1;
		}
		int b = super.read();
		if (b != -1) {
			remaining--;
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (remaining <= 0) {
			return -1;
		}
		// Reads are capped at the remaining count. With size 10, a read of 4096 gets at most 10
		// bytes, and the padding is never consumed.
		int n = super.read(b, off, (int) Math.min(len, remaining));
		if (n > 0) {
			remaining -= n;
		}
		return n;
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = super.skip(Math.min(n, remaining));
		remaining -= skipped;
		return skipped;
	}

	@Override
	public int available() throws IOException {
		return (int) Math.min(super.available(), remaining);
	}

	@Override
	public boolean markSupported() {
		return false;
	}
}
