package com.norbero.collaber.internal.net.sock;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/**
 * Makes channels that talk plain TCP.
 */
public class PlainChannelFactory implements ChannelFactory {

	public Channel createChannel(SocketChannel sc, SelectorThread selector,
			ChannelListener listener) throws Exception {
		return new PlainChannel(sc, selector, listener);
	}

	private static class PlainChannel implements Channel,
			ReadWriteSelectorHandler {
		private final SocketChannel sc;
		private final SelectorThread selector;
		private final ChannelListener listener;

		PlainChannel(SocketChannel sc, SelectorThread selector,
				ChannelListener listener) throws IOException {
			this.sc = sc;
			this.selector = selector;
			this.listener = listener;
			// A channel must be non-blocking before it is registered with a selector, or
			// registration throws IllegalBlockingModeException.
			sc.configureBlocking(false);
			// Registered with no interest at first; PacketChannel adds OP_READ in its constructor.
			selector.registerChannelNow(sc, 0, this);
		}

		public int read(ByteBuffer buffer) throws IOException {
			return sc.read(buffer);
		}

		public int write(ByteBuffer buffer) throws IOException {
			return sc.write(buffer);
		}

		public void registerForRead() throws IOException {
			selector.addChannelInterestNow(sc, SelectionKey.OP_READ);
		}

		public void registerForWrite() throws IOException {
			selector.addChannelInterestNow(sc, SelectionKey.OP_WRITE);
		}

		public void unregisterForRead() throws IOException {
			selector.removeChannelInterestNow(sc, SelectionKey.OP_READ);
		}

		public void close() throws IOException {
			sc.close();
		}

		public SocketChannel getSocketChannel() {
			return sc;
		}

		/**
		 * Selector events are passed on to the PacketChannel given as listener, which registers
		 * again for the next event.
		 */
		public void handleRead() {
			listener.handleRead();
		}

		public void handleWrite() {
			listener.handleWrite();
		}
	}
}
