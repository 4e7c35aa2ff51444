/*
 * Single callback telling a listener to refresh its view of message history.
 */
package com.norbero.collaber.core;

public interface IMessageHistoryListener {
	public void refresh();
}
