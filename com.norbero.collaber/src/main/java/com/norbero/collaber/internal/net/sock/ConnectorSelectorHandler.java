package com.norbero.collaber.internal.net.sock;

/**
 * This interface is an handler for the connect socket operation.
 */
public interface ConnectorSelectorHandler extends SelectorHandler {
	/**
	 * Called when the channel registered for OP_CONNECT becomes ready, to finish the connect.
	 */
	public void handleConnect();
}
