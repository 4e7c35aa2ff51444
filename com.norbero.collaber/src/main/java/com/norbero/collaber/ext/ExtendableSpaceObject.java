/*
 * Space-object counterpart of ExtendableObject: routes extension data from a member to the
 * processor registered for its extension ID, and reads or writes extension data through the
 * inherited obj field. Subclasses supply the sending through the abstract sendExtentionData.
 */
package com.norbero.collaber.ext;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.internal.core.protocol.ExtentionData;
import com.norbero.collaber.storage.IDataObject;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * 
 * This class is abstract class and its for extension processing of Space
 * objects.
 * 
 */
public abstract class ExtendableSpaceObject extends AbstractSpaceObject
		implements IExtendableSpaceObject {

	/**
	 * Created on the first registration; a later registration for the same ID replaces the earlier
	 * processor.
	 */
	private HashMap<String, ISpaceProcessingExtention> extentionsMap = null;

	public ExtendableSpaceObject(ISpace space, AbstractSpaceObjectMetadata md) {
		super(space, md);
	}

	public ExtendableSpaceObject(ISpace space, boolean b) {
		super(space, b);
	}

	public void registerProcessor(String extention,
			ISpaceProcessingExtention processor) {
		if (extentionsMap == null) {
			extentionsMap = new HashMap<String, ISpaceProcessingExtention>();
		}
		extentionsMap.put(extention, processor);
	}

	public void unregisterProcessor(String extention,
			ISpaceProcessingExtention processor) {
		if (extentionsMap != null) {
			// Removes the entry only if the given processor equals the registered one.
			if (extentionsMap.get(extention).equals(processor)) {
				extentionsMap.remove(extention);
			}
		}
	}

	/**
	 * False when nothing is registered for the data's extension ID; otherwise the processor's own
	 * result.
	 */
	public boolean processExtentionData(IMember from, IExtentionData data) {
		if (extentionsMap == null) {
			return false;
		}
		ISpaceProcessingExtention processor = extentionsMap.get(data
				.getExtentionID());
		if (processor == null) {
			return false;
		}
		return processor.processData(from, data.getExtentionID(),
				data.getData());
	}

	public abstract boolean sendExtentionData(IExtentionData data,
			short priority, Date validtill);

	public boolean getExtention(String extentionID, IDataObject data) {
		// When obj is null, nothing is read and false is returned; setExtention then does nothing.
		if (obj != null)
			return obj.getExtention(extentionID, data);
		return false;
	}

	public void setExtention(String extentionID, IDataObject data) {
		if (obj != null)
			obj.setExtention(extentionID, data);
	}

	public boolean sendExtentionData(String extentionID, Serializable data,
			short priority, Date validity) {
		// Wraps the ID and payload into an ExtentionData for the abstract overload.
		return sendExtentionData(new ExtentionData(extentionID, data),
				priority, validity);
	}

}
