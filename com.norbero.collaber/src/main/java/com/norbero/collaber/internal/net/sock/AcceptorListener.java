package com.norbero.collaber.internal.net.sock;

import java.nio.channels.SocketChannel;

/**
 * This is a listener that any acceptor should notify for the events that
 * happen.
 */
public interface AcceptorListener {
	/**
	 * Dispatched when a socket connects and the acceptor accepts it.
	 * 
	 * @param acceptor
	 * @param sc
	 */
	public void socketConnected(Acceptor acceptor, SocketChannel sc);

	/**
	 * Notifies an error on opening/accepting the connection.
	 * 
	 * @param acceptor
	 * @param exception
	 */
	public void socketError(Acceptor acceptor, Exception exception);

}
