/*
 * Declares string, int, long and boolean lookups by key, a next step, and sequential binary
 * streams.
 */
package com.norbero.collaber.internal.core;

import java.io.InputStream;

public interface IIncomingDataNode {

	String get(String key);

	int getInt(String key);

	long getLong(String key);

	boolean getBool(String key);

	boolean next();

	boolean hasMoreBinaries();

	InputStream getNextBinary();
	
}
