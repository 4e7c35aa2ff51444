/*
 * Lets an object register and unregister IProcessingExtention handlers under a string key, and
 * send serializable extension data to a contact with a flow-blocking code and a sync date.
 */
package com.norbero.collaber.ext;

import com.norbero.collaber.core.IContact;

import java.io.Serializable;
import java.util.Date;

public interface IExtendableObject {

	public void registerProcessor(String string,
			IProcessingExtention processingExtention);

	public void unregisterProcessor(String string,
			IProcessingExtention processingExtention);

	boolean sendExtentionData(IContact contact, String extention,
			Serializable data, short flowBlockingType, Date syncDate);
}
