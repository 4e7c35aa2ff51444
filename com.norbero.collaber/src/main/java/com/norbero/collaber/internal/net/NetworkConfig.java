/*
 * Holds the socket address to bind and the base directory.
 */
package com.norbero.collaber.internal.net;

import java.net.InetSocketAddress;

public class NetworkConfig {
	public InetSocketAddress bindAddr;
	public String baseDir;

	public String getBaseDir() {
		return baseDir;
	}

}
