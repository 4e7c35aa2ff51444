/*
 * Parses a message header from a packet into immutable fields, in the field order that
 * FileMessage.writeHeader uses.
 */
package com.norbero.collaber.internal.net;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class MessageHeader {

	public final String id, from, to;
	public final boolean isSpaceMsg;
	public final short priority;
	public final int size, splitCount;
	public final long validity;
	public final long[] digests;
	public final ArrayList<String> members;
	public final long sequence;

	public MessageHeader(ByteBuffer pckt) {
		byte[] buff = new byte[40];
		pckt.get(buff);
		this.id = new String(buff);
		pckt.get(buff);
		this.from = new String(buff);
		pckt.get(buff);
		this.to = new String(buff);
		// Any positive byte marks a space message, which carries a count followed by 40-byte
		// member ids.
		isSpaceMsg = pckt.get() > 0;
		if (isSpaceMsg) {
			int len = pckt.getInt();
			checkCount(pckt, len, buff.length);
			members = new ArrayList<String>(len);
			for (int x = 0; x < len; x++) {
				pckt.get(buff);
				members.add(new String(buff));
			}
		} else {
			members = null;
		}
		this.priority = pckt.getShort();
		this.size = pckt.getInt();
		this.splitCount = pckt.getInt();
		this.validity = pckt.getLong();
		checkCount(pckt, splitCount, Long.SIZE / 8);
		this.digests = new long[splitCount];
		for (int x = 0; x < splitCount; x++) {
			this.digests[x] = pckt.getLong();
		}
		this.sequence = pckt.getLong();
	}

	/**
	 * Rejects negative counts, or counts the remaining bytes cannot hold, before any allocation;
	 * for example, 100 bytes left with 8-byte entries allows at most 12.
	 */
	private static void checkCount(ByteBuffer pckt, int count, int entrySize) {
		if (count < 0 || count > pckt.remaining() / entrySize) {
			throw new BufferUnderflowException();
		}
	}

}
