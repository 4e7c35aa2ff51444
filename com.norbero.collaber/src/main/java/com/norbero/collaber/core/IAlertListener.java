package com.norbero.collaber.core;

/**
 * The implementers of this interface will be notified of {@link IAlert}
 * notifications.
 * <p>
 * Alerts are a generic mechanism for sending notifications across components.
 * All objects in this collaber system can trigger a notification under
 * predefined name
 */

public interface IAlertListener {

	/**
	 * This method will be called when an {@link IAlert} is triggered.
	 * 
	 * @param alert
	 *            Triggered Alert.
	 */
	void alert(IAlert alert);

}
