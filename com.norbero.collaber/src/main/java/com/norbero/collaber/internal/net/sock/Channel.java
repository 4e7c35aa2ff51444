package com.norbero.collaber.internal.net.sock;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * A connected socket as seen by a {@link PacketChannel}. Registering is one
 * shot: after each read or write event the channel has to register again.
 * Events go to the {@link ChannelListener} given to the factory.
 */
public interface Channel {
	/**
	 * Non-blocking: returns 0 when nothing is available and -1 once the peer has closed the
	 * stream.
	 */
	int read(ByteBuffer buffer) throws IOException;

	int write(ByteBuffer buffer) throws IOException;

	void registerForRead() throws IOException;

	void registerForWrite() throws IOException;

	void unregisterForRead() throws IOException;

	void close() throws IOException;

	SocketChannel getSocketChannel();
}
