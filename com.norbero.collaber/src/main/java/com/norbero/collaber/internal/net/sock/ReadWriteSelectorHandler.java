/*
 * Selector handler contract with callbacks for read and write readiness.
 */
package com.norbero.collaber.internal.net.sock;

public interface ReadWriteSelectorHandler extends SelectorHandler {

	public void handleRead();

	public void handleWrite();

}
