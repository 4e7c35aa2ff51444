/*
 * Read-only view of a message: id, source, priority, size, group flag, validity.
 */
package com.norbero.collaber.internal.net;

public interface IProtocolData {

	String getID();

	String getSource();

	short getPriority();

	int getSize();

	boolean isGroup();

	long getValidity();
}
