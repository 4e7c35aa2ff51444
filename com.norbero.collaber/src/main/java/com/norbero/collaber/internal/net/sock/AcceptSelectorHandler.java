package com.norbero.collaber.internal.net.sock;

/**
 * This interface is an handler for the accept socket operation.
 */
public interface AcceptSelectorHandler extends SelectorHandler {

	/**
	 * Handles accepting.
	 */
	public void handleAccept();
}
