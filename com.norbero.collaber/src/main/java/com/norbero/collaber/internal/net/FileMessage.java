/*
 * Tracks one message file as it moves between peers, cut into 512 KiB splits that are each checked
 * with an Adler32 digest. The constructors build it from a received header, from a record on disk,
 * or from a local file being sent to one contact or to a space; the outgoing ones hash the file up
 * front. Senders call getPacket to stream a split, and receivers pass packets to processPacket,
 * which writes them at their offset, verifies each finished split and hands the complete message
 * to the identity. Two bit sets track progress: status records which recipients have acknowledged,
 * and ourStatus records which splits are held locally. Acknowledgements and verified splits are
 * saved through the identity's disk manager. Per-connection transfer state (positions, digester,
 * buffer) lives on the Endpoint, so for each split a split-indexed call has to come before any
 * continuation calls.
 */
package com.norbero.collaber.internal.net;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ext.ICollaberSpace;
import com.norbero.collaber.internal.core.CollaberContact;
import com.norbero.collaber.internal.core.CollaberIdentity;
import com.norbero.collaber.internal.core.OutgoingProtocolData;
import com.norbero.collaber.internal.net.sock.RelayTransport;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Adler32;

import org.apache.log4j.Logger;

public class FileMessage implements IProtocolData {
	private static Logger LOG = Logger.getLogger(FileMessage.class);
	File file;

	/**
	 * Marks the start of each saved record; the disk constructor throws an IOException for
	 * anything else.
	 */
	private static final int MAGIC = 12345678;
	public String id;
	private int size;
	private long validity;
	short priority;
	private RandomAccessFile raf;
	/**
	 * Number of SPLITSIZE pieces, rounded up. A 1,200,000-byte file has 2 full splits plus one of
	 * 151,424 bytes, so 3.
	 */
	private int splitCount = 0;
	final static int SPLITSIZE = 512 * 1024;
	/**
	 * Values for type. Outgoing messages keep type 0 until addMember runs, so sentToAll uses its
	 * default branch for them.
	 */
	private static final byte DIRECT = 1;
	private static final byte RELAY = 2;

	/**
	 * One bit per recipient, either the member index or bit 0 for a single destination, set once
	 * that recipient has acknowledged.
	 */
	public StatusBits status;

	public int position;

	public long[] digests;

	public String from;
	public ArrayList<String> members;
	public String dest;

	/**
	 * One bit per split, set when the split is held and verified locally; when all bits are set
	 * the whole file is present.
	 */
	public StatusBits ourStatus;

	private boolean isDeleted;
	private boolean isSpaceMsg;

	byte type;
	public long sequence;
	/**
	 * Split index of the previous boundary handled; a digest mismatch is let through when the same
	 * split arrives again straight after.
	 */
	private int lastReceivedPacket = -1;
	private CollaberIdentity identity;

	/**
	 * Builds the receiving side from a parsed header, with ourStatus empty so every split is still
	 * wanted. A space message from a contact starts with all member bits set, and a message via
	 * relay tracks a single bit.
	 */
	public FileMessage(File file, MessageHeader header, Endpoint ep,
			CollaberIdentity network) throws IOException {
		this.identity = network;
		this.file = file;
		this.id = header.id;
		this.from = header.from;
		this.priority = header.priority;
		this.size = header.size;
		this.splitCount = header.splitCount;
		this.validity = header.validity;
		this.digests = header.digests;
		this.ourStatus = new StatusBits(splitCount);
		this.isSpaceMsg = header.isSpaceMsg;
		this.dest = header.to;
		this.sequence = header.sequence;
		if (isSpaceMsg) {
			this.members = header.members;
		}
		if (ep instanceof CollaberContact) {
			CollaberContact contact = (CollaberContact) ep;
			type = DIRECT;
			if (isSpaceMsg) {
				status = new StatusBits(members.size());
				for (int x = 0; x < members.size(); x++) {
					status.set(x);
				}
			} else {
				status = new StatusBits(1);
			}
		} else {
			type = RELAY;
			status = new StatusBits(1);
		}
	}

	/**
	 * Position of a contact in members, or -1 if absent; messages without a member list always map
	 * to bit 0.
	 */
	public int getIndex(String id) {
		if (members != null) {
			return members.indexOf(id);
		}
		return 0;
	}

	/**
	 * Reads one record in the layout that write(raf, true) produces, starting at the magic number,
	 * and leaves the pointer just after the type byte, ready for the next record.
	 */
	public FileMessage(String dir, RandomAccessFile raf,
			CollaberIdentity network) throws IOException {
		this.identity = network;
		LOG.info("Reading FileMessageHeader at: " + raf.getFilePointer());
		int magic = raf.readInt();
		if (magic != MAGIC) {
			throw new IOException("Invalid File Header");
		}
		// Identifiers are fixed 40-byte fields, so one buffer is reused for each of them.
		byte[] temp = new byte[40];
		raf.read(temp);
		this.id = new String(temp);
		// The payload file sits in dir, named by the message id.
		this.file = new File(dir, id);
		raf.read(temp);
		this.from = new String(temp);
		raf.read(temp);
		this.dest = new String(temp);
		this.isSpaceMsg = raf.readBoolean();
		if (isSpaceMsg) {
			int count = raf.readInt();
			this.members = new ArrayList<String>();
			for (int x = 0; x < count; x++) {
				raf.read(temp);
				members.add(new String(temp));
			}
		}
		this.priority = raf.readShort();
		this.size = raf.readInt();
		this.splitCount = raf.readInt();
		this.validity = raf.readLong();
		this.digests = new long[splitCount];
		for (int x = 0; x < splitCount; x++) {
			this.digests[x] = raf.readLong();
		}
		this.sequence = raf.readLong();
		this.status = new StatusBits(raf);
		this.ourStatus = new StatusBits(raf);
		this.type = raf.readByte();
	}

	/**
	 * Outgoing message to a single contact. The whole file is local, so every ourStatus bit starts
	 * set and only one recipient bit is tracked.
	 */
	public FileMessage(File file, IProtocolData data, CollaberContact from,
			CollaberIdentity network) throws IOException {
		this.identity = network;
		this.file = file;
		this.id = data.getID();
		this.from = data.getSource();
		this.priority = data.getPriority();
		this.size = data.getSize();
		this.splitCount = size % SPLITSIZE == 0 ? size / SPLITSIZE : size
				/ SPLITSIZE + 1;
		this.validity = data.getValidity();
		this.ourStatus = new StatusBits(splitCount);
		this.ourStatus.set(0, splitCount);
		this.isSpaceMsg = false;
		this.dest = from.getID();// We are in FileMessage(From). Destination
									// spaceid == From Contact id
		this.raf = new RandomAccessFile(file, "rw");
		this.digests = new long[splitCount];
		byte[] buff = new byte[4096];
		// Hashes each full split using 4 KiB reads; the loop after it covers the last split, whose
		// length is what remains after the full ones (151,424 in the example above).
		for (int x = 0; x < splitCount - 1; x++) {
			int toread = SPLITSIZE;
			Adler32 digester = new Adler32();
			while (toread > 0) {
				int nread = raf.read(buff, 0, Math.min(toread, buff.length));
				toread = toread - nread;
				digester.update(buff, 0, nread);
			}
			this.digests[x] = digester.getValue();
		}
		int toread = size - (splitCount - 1) * SPLITSIZE;
		Adler32 digester = new Adler32();
		while (toread > 0) {
			int nread = raf.read(buff, 0, Math.min(toread, buff.length));
			toread = toread - nread;
			digester.update(buff, 0, nread);
		}
		if (splitCount > 0)
			digests[splitCount - 1] = digester.getValue();
		// The sequence number comes from the contact's own counter.
		this.sequence = from.nextSequence();
		status = new StatusBits(1);
	}

	/**
	 * Outgoing message to a space, with one recipient bit per entry of data.members in that order,
	 * so getIndex lines up with status.
	 */
	public FileMessage(File file, OutgoingProtocolData data,
			ICollaberSpace space, CollaberIdentity network) throws IOException {
		this.identity = network;
		this.file = file;
		this.id = data.getID();
		this.from = data.getSource();
		this.priority = data.getPriority();
		this.size = data.getSize();
		this.splitCount = size % SPLITSIZE == 0 ? size / SPLITSIZE : size
				/ SPLITSIZE + 1;
		this.validity = data.getValidity();
		this.ourStatus = new StatusBits(splitCount);
		this.ourStatus.set(0, splitCount);
		this.isSpaceMsg = data.isGroup();
		IMember[] mems = data.members;
		this.members = new ArrayList<String>(mems.length);
		for (int x = 0; x < mems.length; x++) {
			members.add(mems[x].getID());
		}
		this.dest = space.getID();
		this.raf = new RandomAccessFile(this.file, "rw");
		this.digests = new long[splitCount];
		byte[] buff = new byte[4096];
		for (int x = 0; x < splitCount - 1; x++) {
			int toread = SPLITSIZE;
			Adler32 digester = new Adler32();
			while (toread > 0) {
				int nread = raf.read(buff, 0, Math.min(toread, buff.length));
				toread = toread - nread;
				digester.update(buff, 0, nread);
			}
			this.digests[x] = digester.getValue();
		}
		int toread = size - (splitCount - 1) * SPLITSIZE;
		Adler32 digester = new Adler32();
		while (toread > 0) {
			int nread = raf.read(buff, 0, Math.min(toread, buff.length));
			toread = toread - nread;
			digester.update(buff, 0, nread);
		}
		if (splitCount > 0)
			digests[splitCount - 1] = digester.getValue();
		this.sequence = data.sequence;
		this.status = new StatusBits(mems.length);
		// Mark ourselves as already having the message
		if (getIndex(identity.getID()) != -1)
			this.status.set(getIndex(identity.getID()));
	}

	/**
	 * With headerToo, writes the full record (magic, header, both bit sets, type) at the current
	 * pointer. Without it, the pointer must sit at the start of this record on disk. In that case
	 * it rewrites only the bit sets and type in place, which works only while their sizes are
	 * unchanged.
	 */
	public void write(RandomAccessFile raf, boolean headerToo)
			throws IOException {
		LOG.info("Saving FileMessageHeader " + id.substring(0, 4) + " at: "
				+ raf.getFilePointer());
		if (headerToo) {
			byte[] temp = new byte[getHeaderSize(true)];
			ByteBuffer buff = ByteBuffer.wrap(temp);
			buff.putInt(MAGIC);
			writeHeader(buff, true);
			raf.write(temp);
		} else {
			// Skips the 4 magic bytes and the fixed header; for example, a single-contact message
			// with 3 splits skips 4 + 171 = 175 bytes.
			long pos = raf.getFilePointer() + getHeaderSize(false)
					+ Integer.SIZE / 8;
			raf.seek(pos);
			status.write(raf);
			ourStatus.write(raf);
			raf.write(type);
		}
	}

	/**
	 * True when this contact still needs the message. A direct space message checks the contact's
	 * member bit and returns false for non-members. A relayed space message always returns false.
	 * A single-destination message checks bit 0.
	 */
	public boolean haveToSend(CollaberContact contact) {
		if (isSpaceMsg) {
			if (type != RELAY) {
				int index = getIndex(contact.getID());
				if (index == -1) {
					return false;
				}
				return !status.get(index);
			} else {
				return false;
			}
		} else {
			return !status.get(0);
		}
	}

	/**
	 * Records an acknowledgement and saves it; an acknowledgement over a relay marks every member
	 * reachable through that relay.
	 */
	public void processAcc(Endpoint ep) throws IOException {
		if (ep instanceof CollaberContact) {
			CollaberContact contact = (CollaberContact) ep;
			if (isSpaceMsg) {
				status.set(getIndex(contact.getID()));
			} else {
				status.set(0);
			}
			LOG.info("Status " + id.substring(0, 4) + " " + status);
		} else {
			RelayTransport rt = (RelayTransport) ep;
			if (isSpaceMsg) {
				List<CollaberContact> list = rt.getContacts();
				for (CollaberContact contact : list) {
					int index = getIndex(contact.getID());
					if (index != -1) {
						status.set(index);
					}
				}
			} else {
				status.set(0);
			}
		}
		saveStatus();
	}

	/**
	 * A direct single-destination message counts as done at once. A direct space message is done
	 * once every member bit is set, and a relayed one once all splits are held locally. Any other
	 * message is done when every status bit is set.
	 */
	public boolean sentToAll() {
		switch (type) {
		case DIRECT:
			if (isSpaceMsg) {
				return status.nextClearBit() == -1;
			} else {
				return true;
			}
		case RELAY:
			return ourStatus.nextClearBit() == -1 ? true : false;
		default:
			return status.nextClearBit() == -1 ? true : false;
		}
	}

	/**
	 * The fixed part is 139 bytes: three ids, the flag, priority, size, split count and validity.
	 * It adds 4 plus 40 per member, 8 per digest and 8 for the sequence. headerToo adds both bit
	 * sets, the type byte and the 4-byte magic.
	 */
	public int getHeaderSize(boolean headerToo) {
		int size = 40 + 40 + 40 + 1 + 2 + 4 + 4 + 8;
		if (isSpaceMsg) {
			size += 4 + members.size() * 40;
		}
		size += digests.length * 8;
		size += 8;
		if (headerToo) {
			size += this.status.size();
			size += this.ourStatus.size();
			size += 1;
			size += 4;
		}
		return size;
	}

	/**
	 * Writes fields in the order MessageHeader and the disk constructor read them; each id must
	 * encode to exactly 40 bytes, or every later field shifts.
	 */
	public void writeHeader(ByteBuffer buffer, boolean headerToo) {
		buffer.put(id.getBytes());
		buffer.put(from.getBytes());
		buffer.put(dest.getBytes());
		buffer.put((byte) (isSpaceMsg ? 1 : 0));
		if (isSpaceMsg) {
			buffer.putInt(members.size());
			for (String id : members) {
				buffer.put(id.getBytes());
			}
		}
		buffer.putShort(priority);
		buffer.putInt(size);
		buffer.putInt(splitCount);
		buffer.putLong(validity);
		for (long digest : digests) {
			buffer.putLong(digest);
		}
		buffer.putLong(sequence);
		if (headerToo) {
			status.write(buffer);
			ourStatus.write(buffer);
			buffer.put(type);
		}
	}

	@Override
	public short getPriority() {
		return priority;
	}

	public String getID() {
		return this.id;
	}

	@Override
	public String getSource() {
		return identity.getID();
	}

	public int getSize() {
		return this.size;
	}

	@Override
	public long getValidity() {
		return this.validity;
	}

	/**
	 * Closes the open file quietly, flags the message as deleted and returns whether the file
	 * itself was removed.
	 */
	boolean delete() {
		if (raf != null) {
			try {
				raf.close();
			} catch (Exception e) {
				// ignore
			}
		}
		isDeleted = true;
		LOG.info("Deleting file: " + file.getPath());
		return this.file.delete();
	}

	@Override
	public boolean isGroup() {
		return this.isSpaceMsg;
	}

	public int splitCount() {
		return splitCount;
	}

	/**
	 * Maps a byte position to the split it ends or lies in, with a boundary counted in the split
	 * just finished: 524,288 gives 0 and 600,000 gives 1.
	 */
	private int getSplit(long pos) {
		if ((pos % SPLITSIZE) == 0) {
			return (int) (pos / SPLITSIZE) - 1;
		}
		return (int) (pos / SPLITSIZE);
	}

	@Override
	public String toString() {
		return this.id;
	}

	/**
	 * splitNumber is 1-based, and only the last split is shorter; for example, split 3 of
	 * 1,200,000 bytes is 151,424.
	 */
	private int splitSize(int splitNumber) {
		if (splitNumber == splitCount) {
			return size - ((splitNumber - 1) * SPLITSIZE);
		} else {
			return SPLITSIZE;
		}
	}

	/**
	 * True at the start, at a split boundary or at the end of the file, where a split is complete.
	 */
	public boolean isNewSplit(long position) {
		if (position == 0 || (position % SPLITSIZE) == 0
				|| position == this.size) {
			return true;
		}
		return false;
	}

	public boolean isDeleted() {
		return this.isDeleted;
	}

	/**
	 * Takes the first packet of a split. It resets the endpoint's digester and input position to
	 * the split start, writes the bytes there, and checks the digest if the split is complete.
	 * Returns true when a split boundary is reached.
	 */
	public boolean processPacket(int splitIndex, ByteBuffer bb, Endpoint ep)
			throws IOException {

		// The whole message is already held, so this only advances the position to keep the stream
		// in step.
		if (ourStatus.nextClearBit() == -1) {
			// Already received. Skip
			ep.inPos += bb.remaining();
			if (isNewSplit(ep.inPos)) {
				return true;
			}
			return false;
		}

		// Opened lazily and sized up front so that splits can be written at their offset in any
		// order.
		if (raf == null) {
			this.raf = new RandomAccessFile(file, "rw");
			raf.setLength(this.size);
		}

		ep.digester = new Adler32();
		ep.inPos = splitIndex * SPLITSIZE;
		raf.seek(ep.inPos);

		ep.inPos += bb.remaining();
		byte[] data = new byte[bb.remaining()];
		bb.get(data);
		raf.write(data);
		ep.digester.update(data);

		if (isNewSplit(ep.inPos)) {
			long value = ep.digester.getValue();

			if (digests[splitIndex] != value && lastReceivedPacket != splitIndex) {
				// its invalid packet
				LOG.info("Invalid packet " + id + " for is received "
						+ splitIndex);
			} else {

				// Forces the data to disk before the split is marked and saved.
				raf.getFD().sync();

				int split = getSplit(raf.getFilePointer());
				// Set the correct Split received in Status
				ourStatus.set(split);
				saveStatus();
				if (ourStatus.nextClearBit() == -1) {
					LOG.info("Message Received " + id);
					this.identity.processMessage(this);
				}
			}
			lastReceivedPacket = splitIndex;
			return true;
		}
		return false;

	}

	/**
	 * Continues the split started by the indexed call, using the endpoint's running position and
	 * digester; the split number comes from the file pointer after the write.
	 */
	public boolean processPacket(ByteBuffer bb, Endpoint ep) throws IOException {

		if (ourStatus.nextClearBit() == -1) {
			// Already received. Skip
			ep.inPos += bb.remaining();
			if (isNewSplit(ep.inPos)) {
				return true;
			}
			return false;
		}

		if (raf == null) {
			this.raf = new RandomAccessFile(file, "rw");
			raf.setLength(this.size);
		}

		raf.seek(ep.inPos);

		ep.inPos += bb.remaining();
		byte[] data = new byte[bb.remaining()];
		bb.get(data);
		raf.write(data);
		ep.digester.update(data);

		if (isNewSplit(ep.inPos)) {
			long value = ep.digester.getValue();
			int splitNo = getSplit(raf.getFilePointer());

			if (digests[splitNo] != value && lastReceivedPacket != splitNo) {
				// its invalid packet
				LOG.info("Invalid packet " + id + " for is received " + splitNo);
			} else {

				raf.getFD().sync();

				int split = getSplit(raf.getFilePointer());
				// Set the correct Split received in Status
				ourStatus.set(split);
				saveStatus();
				if (ourStatus.nextClearBit() == -1) {
					LOG.info("Message Received " + id);
					this.identity.processMessage(this);
				}
			}
			lastReceivedPacket = splitNo;
			return true;
		}
		return false;
	}

	private void saveStatus() {
		identity.diskManager.save(this);
	}

	/**
	 * Continues the current split without a header; -2 means no split index was given.
	 */
	public ByteBuffer getPacket(Endpoint ep) throws IOException {
		return getPacket(ep, -2);
	}

	/**
	 * Fills the endpoint's buffer with the next chunk to send. Given a split index, it first
	 * writes a 9-byte header (command 105, length, index) and moves to the split start. Reads stop
	 * at the end of the current split, and sendingPacket stays set while more of that split
	 * remains.
	 */
	public ByteBuffer getPacket(Endpoint ep, int splitIndexToSend)
			throws IOException {

		if (raf == null) {
			raf = new RandomAccessFile(file, "rw");
		}

		int size;
		ByteBuffer buffer = ByteBuffer.wrap(ep.buffer);

		if (splitIndexToSend != -2) {
			// Split header: command byte, length and split index
			buffer.put((byte) 105);
			int splitIndex = splitIndexToSend;
			ep.outSplitNumber = splitIndex + 1;
			// For example, the last split of 1,200,000 bytes gives 151,424 + 9 = 151,433.
			size = splitSize(splitIndex + 1) + Byte.SIZE / 8 + Integer.SIZE / 8
					+ Integer.SIZE / 8;
			buffer.putInt(size);
			buffer.putInt(splitIndex);
			ep.outPosition = (splitIndex) * SPLITSIZE;
			if (ep.outPosition == -1) {
				throw new IOException("Shoudl never be -1 for msg: " + id);
			}
		}
		raf.seek(ep.outPosition);
		// The read lands right after any header already put into the buffer.
		int nread = raf.read(ep.buffer,/* position */buffer.position(),
				Math.min(buffer.remaining(),
						remainingInSplit(ep.outSplitNumber, ep.outPosition)));
		if (nread == -1) {
			throw new IOException("Should never read -1 for msg: " + id);
		}

		buffer.position(buffer.position() + nread);
		ep.outPosition += nread;

		if (isNewSplit(ep.outPosition)) {
			ep.sendingPacket = false;
		} else {
			ep.sendingPacket = true;
		}
		buffer.flip();

		return buffer;
	}

	/**
	 * Bytes left in 1-based split splitNo from pos; at 1,148,576 in split 3 of the example,
	 * 151,424 − 100,000 = 51,424.
	 */
	private int remainingInSplit(int splitNo, long pos) {
		return splitSize(splitNo) - (int) (pos % SPLITSIZE);
	}

	/**
	 * Once sentToAll holds, closes the open file and asks the disk manager to delete the message.
	 */
	public void checkAndDelete() throws IOException {
		if (this.sentToAll()) {
			if (raf != null) {
				raf.close();
				raf = null;
			}
			identity.diskManager.delete(this);
		}
	}

	/**
	 * Appends a member with a clear status bit after copying the old bits, so haveToSend returns
	 * true for the newcomer. Sets type to DIRECT and saves with the flag true, because the
	 * record's size has changed.
	 */
	public void addMember(String contactID) {
		int size = members.size();
		this.members.add(contactID);
		StatusBits oldStatus = this.status;
		this.status = new StatusBits(size + 1);
		for (int x = 0; x < size; x++) {
			this.status.set(x, oldStatus.get(x));
		}
		this.type = DIRECT;
		this.identity.diskManager.save(this, true);
	}

}
