package com.norbero.collaber.core;

import java.io.Serializable;

/**
 * Handles quick messages of the types it was subscribed for.
 */
public interface IQuickProcessor {

	/**
	 * Processes the arrived quick message. This method will save the arrived
	 * data or perform other operations
	 * 
	 * @param type
	 *            quick message processing type
	 * @param sender
	 *            sender of the message. Can be used for additional security
	 *            checks and further processing.
	 * @param data
	 *            the data itself
	 */
	void processQuick(String type, IContact sender, Serializable data);

}
