/*
 * Told of status changes for one relay of an identity, given as an integer code.
 */
package com.norbero.collaber.core;

public interface IRelayStatusMonitor {
	public void statusChanged(IIdentity identity, String relayUrl, int status);
}
