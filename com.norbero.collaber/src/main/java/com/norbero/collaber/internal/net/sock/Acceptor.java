package com.norbero.collaber.internal.net.sock;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * This is the class representation of the a acceptor of socket connections (the
 * binding socket, etc).<br>
 * This accepts the connections and hands them to its listener.
 */
public final class Acceptor implements AcceptSelectorHandler {
	// upper bound of the port search
	private static final int MAX_PORT_LIMIT = 65000;
	private ServerSocketChannel ssc;
	private final SelectorThread ioThread;
	private InetSocketAddress listenSockAddr;
	private final AcceptorListener listener;

	/**
	 * Creates a listening acceptor. The socket is opened by
	 * {@link #openServerSocket()}.
	 * 
	 * @param bindAddr
	 *            the initial address of bind
	 * @param ioThread
	 *            the iothread in charge with this listening socket
	 * @param listener
	 *            a listener to notify this object events
	 */
	public Acceptor(InetSocketAddress bindAddr, SelectorThread ioThread,
			AcceptorListener listener) {
		this.ioThread = ioThread;
		this.listenSockAddr = bindAddr;
		this.listener = listener;
	}

	/**
	 * Opens a listening socket. If we get a port busy exception try the next
	 * port till we get a port that binds to it.
	 * 
	 * @return the port it finally binds to
	 * @throws IOException
	 *             if any {@link IOException} arrives
	 */
	public int openServerSocket() throws IOException {
		ssc = ServerSocketChannel.open();
		// Any bind IOException moves on to the next port. Failure is final only once the port
		// exceeds 65000, so a start at 65000 tries 65000 and 65001, then rethrows.
		while (true) {
			try {
				// bind
				ssc.socket().bind(listenSockAddr, 0);
				break;
			} catch (IOException ie) {
				// if too big, throw the last exception
				if (listenSockAddr.getPort() > MAX_PORT_LIMIT) {
					throw ie;
				} else {
					// try next port
					listenSockAddr = new InetSocketAddress(listenSockAddr
							.getAddress(), listenSockAddr.getPort() + 1);

				}
			}
		}

		// Registration is deferred to the selector thread, and errors there reach the listener as
		// socketError.
		ioThread.registerChannelLater(ssc, SelectionKey.OP_ACCEPT, this,
				new CallbackErrorHandler() {
					public void handleError(Exception ex) {
						listener.socketError(Acceptor.this, ex);
					}
				});

		// listenSockAddr was advanced by the loop, so this is the port actually bound.
		return listenSockAddr.getPort();
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		return "ListenPort: " + listenSockAddr;
	}

	/**
	 * Handles the accept on this listening channel.
	 */
	public void handleAccept() {
		SocketChannel sc = null;
		try {
			sc = ssc.accept();
			@SuppressWarnings("unused")
			Socket s = sc.socket();

			// Accept interest is set again after each accept so later connections are still
			// reported.
			ioThread.addChannelInterestNow(ssc, SelectionKey.OP_ACCEPT);
		} catch (IOException e) {
			listener.socketError(this, e);
		}
		// sc stays null if accept threw or returned null, and then socketConnected is skipped.
		if (sc != null) {
			listener.socketConnected(this, sc);
		}
	}

	/**
	 * Closes the binding socket.
	 */
	public void close() {
		try {
			// Runs on the selector thread and waits. An interrupt ends the wait without knowing
			// whether the socket closed.
			ioThread.invokeAndWait(new Runnable() {
				public void run() {
					// ssc is null if openServerSocket was never called.
					if (ssc != null) {
						try {
							ssc.close();
						} catch (IOException ioe) {
							// the server socket seems not to be open...
						}
					}
				}
			});

		} catch (InterruptedException ie) {
			// we have nothing to do if we get interrupted
		}

	}
}
