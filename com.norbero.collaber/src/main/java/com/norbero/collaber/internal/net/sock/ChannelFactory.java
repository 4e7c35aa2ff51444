/*
 * Builds a Channel from a socket channel, selector thread and listener.
 */
package com.norbero.collaber.internal.net.sock;

import java.nio.channels.SocketChannel;

public interface ChannelFactory {
	Channel createChannel(SocketChannel sc, SelectorThread selector,
			ChannelListener listener) throws Exception;
}
