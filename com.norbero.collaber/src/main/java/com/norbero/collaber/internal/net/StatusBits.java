package com.norbero.collaber.internal.net;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Random;

/**
 * A fixed number of flags (splits received, members reached), saved as [int
 * count][one bit per flag, rounded up to whole bytes].
 */
public class StatusBits {
	private static final Random RANDOM = new Random();
	private final int count;
	private final byte[] bits;

	public StatusBits(int count) {
		this.count = count;
		// Rounds up to whole bytes, so 10 flags take (10 + 7) / 8 = 2 bytes and the spare high
		// bits of the last byte stay clear.
		this.bits = new byte[(count + 7) / 8];
	}

	public StatusBits(RandomAccessFile raf) throws IOException {
		// Reads the layout that write produces: the count comes first and sizes the array that
		// readFully then fills.
		this(raf.readInt());
		raf.readFully(bits);
	}

	public boolean get(int index) {
		// index >> 3 picks the byte and index & 7 the bit in it, lowest bit first, so index 11 is
		// bit 3 of byte 1.
		return (bits[index >> 3] & (1 << (index & 7))) != 0;
	}

	public void set(int index) {
		set(index, true);
	}

	public void set(int index, boolean value) {
		if (value) {
			bits[index >> 3] |= 1 << (index & 7);
		} else {
			bits[index >> 3] &= ~(1 << (index & 7));
		}
	}

	/**
	 * Sets the flags from (inclusive) to to (exclusive).
	 */
	public void set(int from, int to) {
		for (int x = from; x < to; x++) {
			set(x);
		}
	}

	/**
	 * @return the first clear flag, or -1 if all are set
	 */
	public int nextClearBit() {
		for (int x = 0; x < count; x++) {
			if (!get(x)) {
				return x;
			}
		}
		return -1;
	}

	/**
	 * @return a clear flag picked at random, or -1 if all are set
	 */
	public int nextRandomClearBit() {
		int clear = 0;
		for (int x = 0; x < count; x++) {
			if (!get(x)) {
				clear++;
			}
		}
		if (clear == 0) {
			return -1;
		}
		// pick counts down over the clear flags in order, so the loop below ends at the pick-th
		// one, which exists because clear > 0.
		int pick = RANDOM.nextInt(clear);
		for (int x = 0;; x++) {
			if (!get(x) && pick-- == 0) {
				return x;
			}
		}
	}

	/**
	 * @return the number of bytes written by write
	 */
	public int size() {
		// 4 bytes for the int count, then the bits; 20 flags give 4 + 3 = 7.
		return 4 + bits.length;
	}

	public void write(ByteBuffer buffer) {
		buffer.putInt(count);
		buffer.put(bits);
	}

	public void write(RandomAccessFile raf) throws IOException {
		raf.writeInt(count);
		raf.write(bits);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(count);
		for (int x = 0; x < count; x++) {
			sb.append(get(x) ? '1' : '0');
		}
		return sb.toString();
	}
}
