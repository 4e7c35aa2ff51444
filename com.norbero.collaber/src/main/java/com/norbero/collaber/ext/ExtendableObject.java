/*
 * Routes extension data to processors registered by extension ID, and reads or writes extension
 * data on the object's saved storage record. Subclasses provide that record through getSavedObject
 * and the actual sending through the abstract sendExtentionData.
 */
package com.norbero.collaber.ext;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.internal.core.protocol.ExtentionData;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IExtentionSupportedObject;
import com.norbero.collaber.storage.ISavedObject;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

import org.eclipse.core.runtime.PlatformObject;

/**
 * This class is abstract class and its for extension processing for top level
 * objects.
 * 
 */
public abstract class ExtendableObject extends PlatformObject implements
		IExtendableObject, IExtentionSupportedObject {

	/**
	 * Created on the first registration; null means nothing has been registered.
	 */
	private HashMap<String, IProcessingExtention> extentionsMap = null;

	public void registerProcessor(String extention,
			IProcessingExtention processor) {
		if (extentionsMap == null) {
			extentionsMap = new HashMap<String, IProcessingExtention>();
		}
		// Registering a second processor for the same ID replaces the first.
		extentionsMap.put(extention, processor);
	}

	public void unregisterProcessor(String extention,
			IProcessingExtention processor) {
		if (extentionsMap != null) {
			// Removes the entry only when the given processor equals the one currently registered.
			if (extentionsMap.get(extention).equals(processor)) {
				extentionsMap.remove(extention);
			}
		}
	}

	/**
	 * Returns false when no map exists or no processor is registered for the data's ID; otherwise
	 * returns the processor's result.
	 */
	public boolean processExtentionData(IContact from, IExtentionData data) {
		if (extentionsMap == null) {
			return false;
		}
		IProcessingExtention processor = extentionsMap.get(data
				.getExtentionID());
		if (processor == null) {
			return false;
		}
		return processor.processData(from, data.getExtentionID(),
				data.getData());
	}

	public abstract boolean sendExtentionData(IContact to, IExtentionData data,
			short priority, Date validtill);

	public boolean getExtention(String extentionID, IDataObject data) {
		ISavedObject so = getSavedObject();
		// With no saved object, getExtention returns false and setExtention does nothing.
		if (so != null)
			return so.getExtention(extentionID, data);
		return false;
	}

	public void setExtention(String extentionID, IDataObject data) {
		ISavedObject so = getSavedObject();
		if (so != null)
			so.setExtention(extentionID, data);
	}

	public abstract ISavedObject getSavedObject();

	public boolean sendExtentionData(IContact to, String extentionID,
			Serializable data, short priority, Date validity) {
		// Wraps the ID and payload in an ExtentionData and hands it to the abstract overload.
		return sendExtentionData(to, new ExtentionData(extentionID, data),
				priority, validity);
	}

}
