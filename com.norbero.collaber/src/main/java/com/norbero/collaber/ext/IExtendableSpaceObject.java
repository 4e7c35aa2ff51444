/*
 * Space-level counterpart of IExtendableObject: its handlers are ISpaceProcessingExtention, which
 * receive an IMember instead of an IContact. sendExtentionData takes no recipient, only the
 * extension key, the data, a flow-blocking code and a sync date.
 */
package com.norbero.collaber.ext;

import com.norbero.collaber.storage.IExtentionSupportedObject;

import java.io.Serializable;
import java.util.Date;

public interface IExtendableSpaceObject extends IExtentionSupportedObject {

	public void registerProcessor(String string,
			ISpaceProcessingExtention processingExtention);

	public void unregisterProcessor(String string,
			ISpaceProcessingExtention processingExtention);

	boolean sendExtentionData(String extention, Serializable data,
			short flowBlockingType, Date syncDate);
}
