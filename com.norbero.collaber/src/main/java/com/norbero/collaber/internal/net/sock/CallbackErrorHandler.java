package com.norbero.collaber.internal.net.sock;

/**
 * This is an handler for an selectable channel.<br>
 */
public interface CallbackErrorHandler {
	/**
	 * This will be called if an exception occures on an action on an
	 * {@link java.nio.channels.spi.AbstractSelectableChannel}.
	 * 
	 * @param ex
	 *            the exception that occured
	 */
	public void handleError(Exception ex);
}
