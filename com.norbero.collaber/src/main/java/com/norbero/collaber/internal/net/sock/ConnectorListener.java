package com.norbero.collaber.internal.net.sock;

import java.nio.channels.SocketChannel;

/**
 * This is a listener that any {@link Connector} object should inform if the
 * connection is succesfull or not
 */
public interface ConnectorListener {
	/**
	 * Dispatched when a connection is established.
	 * 
	 * @param so
	 *            the outgoing connection
	 * @param sc
	 *            the socket channel
	 */
	public void connectionEstablished(Connector so, SocketChannel sc);

	/**
	 * Dispatched when an exception occurs on trying to connect.
	 * 
	 * @param so
	 *            the outgoing connection.
	 * @param e
	 *            the exception, or null if for instance the socket is not
	 *            connectable
	 */
	public void connectionFailed(Connector so, Exception e);
}
