package com.norbero.collaber.internal.net.sock;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

import org.apache.log4j.Logger;

/**
 * This is the class representation of an connection to a remote peer. <br>
 * This already it's just initiated and we cannot yet identify the nature of the
 * peer<br>
 * It creates a non-blocking socket channel and connects it, reporting the
 * outcome to its listener.
 * 
 */
public final class Connector implements ConnectorSelectorHandler {

	private static Logger LOG = Logger.getLogger(Connector.class);
	public static final byte PEER = 2;
	public static final byte RELAY = 3;
	
	public static final byte NOT_CONNECTED = 10;
	public static final byte CONNECTED = 11;
	public static final byte FAILED = 12;

	// the socketchannel
	private SocketChannel sc;

	// the remote address
	private final InetSocketAddress remoteAddress;

	// the thread that holds the SelectorProvider
	// for checking if we are on the same thread when needed
	private final SelectorThread selectorThread;

	// the listener that gets informed of the events
	private final ConnectorListener listener;

	// attachment for this object, relevant only for upper layers
	private final Object attachment;

	// the desired netowrk id flag, relevant only for upper layers
	private final byte type;

	/**
	 * Builds an outgoing Connection Object. Initiates the connection and
	 * auto-connects if the socket is connectable.
	 * 
	 * @param selector
	 *            the selector thread to execute this default
	 * @param remoteAddress
	 *            the remote address where we should connect
	 * @param listener
	 *            the listener for the current attempt to connect
	 * @param attachment
	 *            a public attachment that is passed accessed by getter
	 *            {@link #getAttachment()}
	 * @param type
	 *            a desired network id of that connection, relevant only for
	 *            upper layers
	 */
	public Connector(SelectorThread selector, InetSocketAddress remoteAddress,
			ConnectorListener listener, Object attachment, byte type) {
		this.selectorThread = selector;
		this.remoteAddress = remoteAddress;
		this.listener = listener;
		this.attachment = attachment;
		this.type = type;
		// If opening the channel fails, it is only logged and the listener receives no callback.
		try {
			connect();
		} catch (IOException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
		}
	}

	// this performs the connection
	public void connect() throws IOException {
		sc = SocketChannel.open();
		// Non-blocking so connect on the selector thread returns at once and can finish later
		// through OP_CONNECT.
		sc.configureBlocking(false);

		// initialize the object for the accept/will perform the connection
		selectorThread.invokeLater(new Runnable() {
			public void run() {
				try {
					// Connect and registration both run on the selector thread, which is why
					// registerChannelNow is used.
					sc.connect(remoteAddress);

					// A pending connect is completed later by handleConnect once the selector
					// reports OP_CONNECT.
					if (sc.isConnectionPending()) { // the non-blocking connect
						// has not completed yet
						selectorThread.registerChannelNow(sc,
								SelectionKey.OP_CONNECT, Connector.this);
					} else {
						// Not pending and not connected counts as failure, reported with a null
						// exception.
						if (!sc.isConnected())
							listener.connectionFailed(Connector.this, null);
						else {
							// Even an immediate connect goes through finishConnect before it is
							// reported as established.
							if (sc.finishConnect())
								listener.connectionEstablished(Connector.this,
										sc);
							else
								listener.connectionFailed(Connector.this, null);
						}

					}
				} catch (Exception ie) {
					// Any exception, such as an unresolved address, is reported as a failure with
					// its cause.
					listener.connectionFailed(Connector.this, ie);
				}
			}
		});
	}

	/**
	 * {@inheritDoc}
	 */
	public void handleConnect() {
		try {
			// false means the connect is still pending; it is reported as a failure here and not
			// retried.
			if (!sc.finishConnect()) {
				listener.connectionFailed(this, null);
			} else {
				listener.connectionEstablished(this, sc);
			}
		} catch (IOException ex) {
			listener.connectionFailed(this, ex);
		}
	}

	/**
	 * Returns the information of the destination of the connection
	 * 
	 * @return the destination of the connection
	 */
	public String toString() {
		return "Remote endpoint: "
				+ remoteAddress.getAddress().getHostAddress() + ":"
				+ remoteAddress.getPort();
	}

	/**
	 * Returns the attachment of current object
	 * 
	 * @return the attachment
	 */
	public Object getAttachment() {
		return attachment;
	}

	/**
	 * Returns the desired network id for this object
	 * 
	 * @return the desired network id
	 */
	public byte getType() {
		return type;
	}

	public InetSocketAddress getAddress() {
		return remoteAddress;
	}

	/**
	 * {@inheritDoc}
	 */
	protected void finalize() throws Throwable {
		super.finalize();
	}

}
