package com.norbero.collaber.core;

import com.norbero.collaber.ext.IAlertProvider;

/**
 *Alert Manager.
 * 
 * Application parts can subscribe to alerts under certain topic. The alerts are
 * stored in permanent DB storage and are displayed when ALert Manager is active
 */

public interface IAlertManager {

	/**
	 * Manager display levels. A smaller number means more urgent, so these do not line up
	 * numerically with IAlert levels.
	 */
	int VERYURGENT = 0;
	int URGENT = 1;
	int NOTSOURGENT = 2;
	int UNIMPORTANT = 3;
	int DONTSHOW = 4;

	/**
	 * Registers the listener for alerts published under the given topic name, using the provider
	 * as the source of those alerts.
	 */
	public void subscribe(String name, IAlertProvider provider,
IAlertListener listener);

	public void unsubscribe(String name, IAlertListener listener);

	/**
	 * The current display level, one of the constants above.
	 */
	int getLevel();

	void setLevel(int level);

}
