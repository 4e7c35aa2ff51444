package com.norbero.collaber.internal.net.sock;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * Cuts a byte stream into packets framed as [byte type][int size], where size counts the whole
 * packet including those 5 bytes, and sends one packet at a time, queueing the rest.
 */
public final class PacketChannel implements ReadWriteSelectorHandler,
		ChannelListener {
	public static final byte PEER = 1;
	public static final byte RELAY = 2;
	public static final byte UNKNOWN = -1;

	protected final SelectorThread selector;
	// error logger
	private static Logger LOG = Logger.getLogger(PacketChannel.class);

	private final Channel channel;
	private ByteBuffer inBuffer;
	private ByteBuffer outBuffer = null;

	private final PacketChannelListener listener;

	int packSize = 0;
	int packPosition = 0;
	private int pos = 0;
	private final static int BUFFER_SIZE = 32 * 1024;
	private byte[] buffer = new byte[BUFFER_SIZE];

	private Object attachment;

	byte type;

	private boolean freshPacket;

	public boolean readyToClose;

	public boolean isIncomming;

	private static int count = 0;

	private static int outCount = 0, inCount = 0;

	public long lastReceived = 0;
	private LinkedList<ByteBuffer> pendingPackets = new LinkedList<ByteBuffer>();

	/**
	 * Constructs a low level socket channel that deals with header packets.
	 * 
	 * @param socketChannel
	 *            the socket channel
	 * @param channelFactory
	 *            factory creating the underlying channel
	 * @param selector
	 *            the selector instance
	 * @param attachment
	 *            an object attached to the channel; null marks an incoming
	 *            channel
	 * @param listener
	 *            the listener to whom is dispatched the events
	 * @param type
	 *            the object as type
	 * @throws Exception
	 *             if channel factory construction fails or IO error happen
	 */
	public PacketChannel(SocketChannel socketChannel,
			ChannelFactory channelFactory, SelectorThread selector,
			Object attachment, PacketChannelListener listener, byte type)
			throws Exception {
		this.selector = selector;
		channel = channelFactory.createChannel(socketChannel, selector, this);
		this.listener = listener;
		if (attachment == null) {
			isIncomming = true;

		}
		this.attachment = attachment;

		this.type = type;
		count++;
		outBuffer = ByteBuffer.allocate(BUFFER_SIZE);
		inBuffer = ByteBuffer.allocate(BUFFER_SIZE * 2);
		// Position 0 and limit at capacity after the flip, so the first read can fill the whole
		// buffer.
		inBuffer.position(inBuffer.capacity());
		inBuffer.flip();

		// A fresh buffer flipped has nothing remaining, so the first sendPacket writes at once
		// instead of queueing.
		outBuffer.flip();
		channel.registerForRead();

	}

	public void resumeReading() throws IOException {
		if (inBuffer.position() == 0) {
			reactivateReading();

		} else {
			// Bytes are still buffered and may already hold the next packet, so decode them before
			// waiting on the socket.
			processInBuffer();
		}
	}

	public void close() {
		try {
			channel.close();
		} catch (IOException e) {

		}
	}

	public void handleRead() {
		try {
			int readBytes = channel.read(inBuffer);

			if (readBytes == -1) {
				// the connection was closed
				close();
				listener.socketDisconnected(this);
				return;
			}

			if (readBytes == 0) {
				// nothing read; wait for more data
				reactivateReading();
				return;
			}

			// Switches inBuffer from filling to draining before decode.
			inBuffer.flip();
			processInBuffer();
			updateIn(readBytes);
		} catch (IOException ex) {
			// we had a socket error while reading

			listener.socketException(this, ex);
			close();
		}
	}

	private void processInBuffer() throws IOException {

		ByteBuffer packet = null;
		try {
			packet = decode(inBuffer);
		} catch (Exception e) {
			close();
			listener.socketException(this, e);
			return;
		}

		if (packet == null) {
			// cant't deserialize packet because, not all data arrived

			// keep unread bytes and make room in the input buffer for more data
			inBuffer.compact();
			reactivateReading();
			return;
		}

		// get the current fresh packet if any
		boolean isFresh = freshPacket;
		// Only the first piece of a packet is fresh; later pieces of a packet split across calls
		// arrive with isFresh false.
		freshPacket = false;

		listener.packetArrived(this, packet, isFresh);
		return;

	}

	private ByteBuffer decode(ByteBuffer input) {
		if (!input.hasRemaining()) {
			return null;
		}

		// update last receive
		lastReceived = System.currentTimeMillis();

		// Equal counters (both 0 at start) mean no packet is in progress, so the next bytes must
		// begin a header.
		if (packPosition == packSize) {
			if (input.remaining() < 5) {
				return null;
			}
			// Skips the type byte; the header is rewound below so it stays part of the delivered
			// packet.
			input.get();
			int size = input.getInt();
			// size includes the 5 header bytes, so anything smaller cannot be a packet; the
			// exception closes the channel in processInBuffer.
			if (size < 5) {
				throw new IllegalStateException("Invalid packet size: " + size);
			}
			packSize = size;
			input.position(input.position() - 5);
			packPosition = 0;
			freshPacket = true;
			int limit = input.remaining();
			if (limit >= packSize && packSize <= buffer.length - pos) {
				input.get(buffer, 0, packSize);
				pos += packSize;
				packPosition = 0;
				packSize = 0;
			} else {
				// Takes what has arrived, up to the free room in the 32 KiB buffer; a larger
				// packet is handed on in pieces.
				int howMuchToRead = Math.min(limit, buffer.length - pos);
				input.get(buffer, pos, howMuchToRead);
				packPosition += howMuchToRead;
				pos += howMuchToRead;
			}
		} else {
			int limit = input.remaining();
			int howMuchToRead = Math.min(Math.min(limit, packSize
					- packPosition), buffer.length - pos);
			input.get(buffer, pos, howMuchToRead);
			packPosition += howMuchToRead;
			pos += howMuchToRead;
		}
		// Delivers once the packet is complete or the buffer is full: a 40000-byte packet comes
		// out as 32768 bytes, then 7232.
		if (packPosition != packSize && pos != buffer.length) {
			return null;
		}
		// Copied out so the assembly buffer can be reused for the next packet.
		byte[] newBuffer = new byte[pos];
		System.arraycopy(buffer, 0, newBuffer, 0, pos);
		ByteBuffer packetBuffer = ByteBuffer.wrap(newBuffer);
		if (packPosition == packSize) {
			packSize = 0;
			packPosition = 0;
		}
		pos = 0;
		return packetBuffer;
	}

	/**
	 * Unregisters the channel from the <tt>OP_READ</tt>
	 * 
	 * @throws IOException
	 *             if any
	 * @see #reactivateReading() for a better control on reading operation of
	 *      this class
	 */
	public void disableReading() throws IOException {
		channel.unregisterForRead();
	}

	private void reactivateReading() throws IOException {
		channel.registerForRead();
	}

	/**
	 * Sends a packet, or queues it if a previous packet is still being
	 * written.
	 * 
	 * @param packet
	 *            the packet to be sent
	 */
	public void sendPacket(ByteBuffer packet) {

		// outBuffer is still draining, so the packet waits; sendPending takes queued packets back
		// in order, one per call.
		if (outBuffer.hasRemaining()) {
			pendingPackets.add(packet);
			return;
		}

		outBuffer.clear();
		// Consumes the packet's remaining bytes; a packet larger than BUFFER_SIZE (32 KiB) makes
		// put throw BufferOverflowException.
		outBuffer.put(packet);
		outBuffer.limit(packet.limit());
		outBuffer.flip();
		handleWrite();

	}

	// Registers write request
	private void requestWrite() throws IOException {
		channel.registerForWrite();
	}

	public void handleWrite() {
		try {
			int written = channel.write(outBuffer);
			updateOut(written);
			// update last send timer
			lastReceived = System.currentTimeMillis();
			// Partial write: registration is one-shot, so each handleWrite writes more and
			// registers again until outBuffer is drained.
			if (outBuffer.hasRemaining()) {
				requestWrite();
				return;
			}

			// This is outBuffer itself, not the buffer the caller passed, and the next sendPacket
			// overwrites it.
			ByteBuffer sentPacket = outBuffer;

			listener.packetSent(this, sentPacket);
		} catch (IOException ioe) {
			close();
			listener.socketException(this, ioe);
		}
	}

	/**
	 * Counters are static and shared by all channels.
	 */
	private static synchronized void updateOut(int written) {
		outCount += written;
	}

	private static synchronized void updateIn(int read) {
		inCount += read;
	}

	/**
	 * Returns the bytes counted since the previous call and resets the count to 0.
	 */
	public static synchronized int getIn() {
		int ret = inCount;
		inCount = 0;
		return ret;
	}

	public static synchronized int getOut() {
		int ret = outCount;
		outCount = 0;
		return ret;
	}

	/**
	 * Returns the Socket associated with this channel
	 * 
	 * @return the socket instance
	 */
	public SocketChannel getSocketChannel() {
		return channel.getSocketChannel();
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		return Integer.toString(getSocketChannel().socket().getLocalPort());
	}

	/**
	 * Returns this channel's attachment
	 * 
	 * @return the attachment
	 */
	public Object getAttachment() {
		return attachment;
	}

	public void setAttachment(Object attachment) {
		this.attachment = attachment;
	}

	/**
	 * Returns the type associated to it PEER RELAY or unknown (initial type)
	 * 
	 * @return the type
	 */
	public byte getType() {
		return type;
	}

	/**
	 * {@inheritDoc}
	 */
	protected void finalize() throws Throwable {
		super.finalize();
	}

	public boolean havePending() {
		if (pendingPackets.size() > 0) {
			return true;
		}
		return false;
	}

	public void sendPending() {
		// Throws NoSuchElementException on an empty queue; check havePending first.
		ByteBuffer pckt = pendingPackets.removeFirst();
		sendPacket(pckt);
	}
}
