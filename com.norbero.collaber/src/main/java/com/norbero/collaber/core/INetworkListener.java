package com.norbero.collaber.core;

/**
 * Receives network statistics and relay connection changes for an identity.
 */
public interface INetworkListener {

	/**
	 * Notify the new speed chage 
	 */
	void speedChanged(int upload, int download);

	/**
	 * Notify Relay status change 
	 */
	public void relayConnectionChanged(boolean isConnected);

	/**
	 * Notify the new transferred data amounts 
	 */
	void dataChanged(long upload, long download);
}
