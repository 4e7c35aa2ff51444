/*
 * Callbacks for when the socket can be read or written.
 */
package com.norbero.collaber.internal.net.sock;

public interface ChannelListener {
	void handleRead();

	void handleWrite();
}
