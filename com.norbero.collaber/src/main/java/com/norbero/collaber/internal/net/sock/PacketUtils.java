/*
 * Builds the outgoing frames of the socket protocol, each as a ByteBuffer ready to be written.
 * Every frame starts with a one-byte type code and a four-byte total length that counts those five
 * bytes too, followed by a type-specific body. Each builder computes the exact size first,
 * allocates that much, fills it in order and flips it, so position is 0 and limit is the frame
 * length. Bodies lay out 40-byte IDs, signatures and address blocks whose byte lengths must match
 * the size arithmetic. A mismatch would overflow the buffer or leave trailing zeros.
 */
package com.norbero.collaber.internal.net.sock;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.internal.core.CollaberContact;
import com.norbero.collaber.internal.core.CollaberIdentity;
import com.norbero.collaber.internal.core.Quick;
import com.norbero.collaber.internal.net.FileMessage;
import com.norbero.collaber.utils.ContactDetails;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;

import org.apache.log4j.Logger;

public class PacketUtils {

	public static final String SHA1 = "SHA1";

	/**
	 * Type codes written as the first byte of each frame; the values must be distinct so a reader
	 * can tell frames apart from that byte alone.
	 */
	public static final byte REGISTER_PEER = 100;

	public static final byte HELLO = 101;

	public static final byte GET_PEER_STATUS = 102;

	public static final byte PING = 103;
	public static final byte HEADER = 104;
	public static final byte PACKET = 105;
	public static final byte ACC = 106;

	public static final byte GET_MESSAGES = 107;

	public static final byte HELLO_RESP = 108;

	public static final byte PING_RESP = 109;

	public static final byte INVALID_SIGNATURE = 110;

	public static final byte REGISTER_RESP = 111;

	public static final byte STATUS_RESP = 112;

	public static final byte NO_CLIENT_FOUND = 113;

	public static final byte NO_MORE_MSGS = 114;

	public static final byte OUT_OF_SEQ = 115;

	public static final byte NO_SUCH_SPACE = 116;

	public static final byte SPACE_DETAILS = 117;

	public static final byte SPACE_DETAILS_RESP = 118;

	public static final byte HELLO_OWN = 1;

	public static final byte HELLO_OWN_RESP = 2;

	public static final byte CAN_SEND = 3;

	public static final byte CAN_SEND_RESP = 4;

	static final byte LAN_BROADCAST = 119;

	public static final byte ACCOUNT_STATUS = 120;
	public static final byte QUICK = 50;
	public static final byte QUICK_ACC = 51;

	private static Logger LOG = Logger.getLogger(Server.class);

	/**
	 * Smallest frame: only the type byte and a length of 5.
	 */
	public static ByteBuffer makePing() {
		int size = 1 + 4;
		ByteBuffer bb = ByteBuffer.allocate(size);
		bb.put(PING);
		bb.putInt(size);
		bb.flip();
		return bb;
	}

	/**
	 * The 14-byte reply is the 5-byte header followed by a zero byte and two zero ints.
	 */
	public static ByteBuffer makePong() {
		int size = 1 + 4 + 1 + 4 + 4;
		ByteBuffer bb = ByteBuffer.allocate(size);
		bb.put(PING_RESP);
		bb.putInt(size);
		bb.put((byte) 0);
		bb.putInt(0);
		bb.putInt(0);
		bb.flip();
		return bb;
	}

	/**
	 * Wraps the peer's contact and address list; e.g. one IPv4 address gives 40 + 1 + 8 + 1 = 50
	 * body bytes, so 55 in total.
	 */
	public static ByteBuffer makeLanBroadcast(PeerDetails our) {
		int size = 5 + our.getSize();
		ByteBuffer bb = ByteBuffer.allocate(size);
		bb.put(PacketUtils.LAN_BROADCAST);
		bb.putInt(size);
		our.write(bb);
		bb.flip();
		return bb;
	}

	/**
	 * The address block is written after an int giving its length, so a reader can bound it before
	 * parsing.
	 */
	public static ByteBuffer makeRegisterPeerPacket(CollaberIdentity network) {
		LOG.info("Making 'REGISTER_PEER' Packet");
		byte[] addressdata = network.server.getAddressData();
		int size = 803 + addressdata.length;
		ByteBuffer bb = ByteBuffer.allocate(size);
		bb.put(REGISTER_PEER);
		bb.putInt(size);
		bb.put(network.getID().getBytes());
		byte[] data = network.getPublicSignKey();
		bb.put(data);
		data = network.getSignature();
		bb.put(data);
		bb.putInt(addressdata.length);
		bb.put(addressdata);
		bb.flip();
		return bb;
	}

	/**
	 * The flag byte says whether a signature and address block follow; without authentication the
	 * frame is 5 + 40 + 1 = 46 bytes.
	 */
	public static ByteBuffer makeHelloRelayPacket(CollaberIdentity network,
			boolean authenticate) {
		LOG.info("Making 'HELLO' Packet");
		byte[] addressData = network.server.getAddressData();
		// The 256 reserved here is filled by getSignature(), so the signature must be exactly that
		// long for the frame to be full and not overflow.
		int size = 5 + 40 + 1 + (authenticate ? 256 + addressData.length : 0);
		ByteBuffer bb = ByteBuffer.allocate(size);
		bb.put(HELLO);
		bb.putInt(size);
		bb.put(network.getID().getBytes());
		bb.put((byte) (authenticate ? 1 : 0));
		if (authenticate) {
			bb.put(network.getSignature());
			bb.put(addressData);
		}
		bb.flip();
		return bb;
	}

	/**
	 * Serialises the identity's own ContactDetails with Java object serialization and sends it
	 * with a length prefix, then the ID, signature and address block. Throws IOException if
	 * serialization fails.
	 */
	public static ByteBuffer makeHelloOwnPacket(CollaberIdentity network)
			throws IOException {
		LOG.info("Making 'HELLO_OWN' Packet");
		CollaberContact con = network.getContact(network
				.getID());
		ContactDetails details = con.getDetails();
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ObjectOutputStream oout = new ObjectOutputStream(bout);
		oout.writeObject(details);
		oout.flush();
		byte[] data = bout.toByteArray();

		byte[] addressData = network.server.getAddressData();

		// 4 is the int length prefix of the serialized data; 40 and 256 must equal the byte
		// lengths of the ID and the signature.
		int size = 5 + 4 + data.length + 40 + 256 + addressData.length;
		ByteBuffer bb = ByteBuffer.allocate(size);
		bb.put(HELLO_OWN);
		bb.putInt(size);
		bb.putInt(data.length);
		bb.put(data);
		bb.put(network.getID().getBytes());
		bb.put(network.getSignature());
		bb.put(addressData);
		bb.flip();
		return bb;
	}

	public static ByteBuffer makeGetMessages() {
		LOG.info("Making 'GET_MESSAGES' Packet");
		ByteBuffer bb = ByteBuffer.allocate(5);
		bb.put(GET_MESSAGES);
		bb.putInt(5);
		bb.flip();
		return bb;
	}

	/**
	 * Each ID is written as raw bytes with no separator, so every ID must encode to exactly 40
	 * bytes; e.g. 3 IDs give 5 + 120 = 125 bytes.
	 */
	public static ByteBuffer makeGetStatus(String[] ids) {
		LOG.info("Making 'GET_PEER_STATUS' Packet");
		int size = 5 + 40 * ids.length;
		ByteBuffer bb = ByteBuffer.allocate(size);
		bb.put(GET_PEER_STATUS);
		bb.putInt(size);
		for (int x = 0; x < ids.length; x++) {
			bb.put(ids[x].getBytes());
		}
		bb.flip();
		return bb;
	}

	/**
	 * Carries the int i and a flag byte that is 1 when stopSending is true, 10 bytes in all.
	 */
	public static ByteBuffer makeAcc(int i, boolean stopSending) {
		LOG.info("Making 'ACC' Packet:" + i);
		int size = 5 + 4 + 1;
		ByteBuffer bb = ByteBuffer.allocate(size);
		bb.put(ACC);
		bb.putInt(size);
		bb.putInt(i);
		bb.put((byte) (stopSending ? 1 : 0));
		bb.flip();
		return bb;
	}

	public static ByteBuffer makeHelloOwnResp(CollaberIdentity collaberIdentity) {
		LOG.info("Making 'HELLO_OWN_RESP' Packet");
		int size = 5 + 40 + 256;
		ByteBuffer bb = ByteBuffer.allocate(size);
		bb.put(HELLO_OWN_RESP);
		bb.putInt(size);
		bb.put(collaberIdentity.getID().getBytes());
		bb.put(collaberIdentity.getSignature());
		bb.flip();
		return bb;
	}

	/**
	 * The same false argument is passed to getHeaderSize and writeHeader, so the reserved size
	 * matches what is written.
	 */
	public static ByteBuffer makeHeader(FileMessage msg) {
		LOG.info("Making 'HEADER' Packet");
		int size = 5 + msg.getHeaderSize(false);
		ByteBuffer bb = ByteBuffer.allocate(size);
		bb.put(HEADER);
		bb.putInt(size);
		msg.writeHeader(bb, false);
		bb.flip();
		return bb;
	}

	public static ByteBuffer makeNoMoreMsgs() {
		LOG.info("Making 'NO_MORE_MSGS' Packet");
		int size = 5;
		ByteBuffer bb = ByteBuffer.allocate(size);
		bb.put(NO_MORE_MSGS);
		bb.putInt(size);
		bb.flip();
		return bb;
	}

	public static ByteBuffer makeCanSend() {
		LOG.info("Making 'CAN_SEND' Packet");
		int size = 5;
		ByteBuffer bb = ByteBuffer.allocate(size);
		bb.put(CAN_SEND);
		bb.putInt(size);
		bb.flip();
		return bb;
	}

	public static ByteBuffer makeCanSendResp() {
		LOG.info("Making 'CAN_SEND_RESP' Packet");
		int size = 5;
		ByteBuffer bb = ByteBuffer.allocate(size);
		bb.put(CAN_SEND_RESP);
		bb.putInt(size);
		bb.flip();
		return bb;
	}

	/**
	 * The size uses getMemberCount() but the loop writes getMembers(), so the two must agree in
	 * length; the count is sent as a short.
	 */
	public static ByteBuffer makeSpaceDetails(ISpace sp) {
		LOG.info("Making 'SPACE_DETAILS' Packet");
		int size = 5 + 40 + 2 + sp.getMemberCount() * 40;
		ByteBuffer bb = ByteBuffer.allocate(size);
		bb.put(SPACE_DETAILS);
		bb.putInt(size);
		bb.put(sp.getID().getBytes());
		bb.putShort((short) sp.getMemberCount());
		IMember[] mem = sp.getMembers();
		for (int x = 0; x < mem.length; x++) {
			bb.put(mem[x].getID().getBytes());
		}
		bb.flip();
		return bb;
	}

	/**
	 * Layout: contact ID, sender ID, short key length, key bytes, then raw data. The raw data has
	 * no length of its own, so its extent is the frame size less the fields before it.
	 */
	public static ByteBuffer makeQuick(Quick q, String from) {
		LOG.info("Making 'QUICK' Packet");
		byte[] key = q.key.getBytes();
		int size = 5 + 40 + 40 + 2 + key.length + q.raw.length;
		ByteBuffer bb = ByteBuffer.allocate(size);
		bb.put(QUICK);
		bb.putInt(size);
		bb.put(q.con.getID().getBytes());
		// from is written unpadded and the size assumes 40 bytes, so it must encode to exactly
		// that length.
		bb.put(from.getBytes());
		bb.putShort((short) key.length);
		bb.put(key);
		bb.put(q.raw);
		bb.flip();
		return bb;
	}

	public static ByteBuffer makeQuickAcc() {
		LOG.info("Making 'QUICK_ACC' Packet");
		int size = 5;
		ByteBuffer bb = ByteBuffer.allocate(size);
		bb.put(QUICK_ACC);
		bb.putInt(size);
		bb.flip();
		return bb;
	}
}
