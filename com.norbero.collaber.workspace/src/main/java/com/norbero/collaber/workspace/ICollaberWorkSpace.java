package com.norbero.collaber.workspace;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.ext.ICollaberSpace;

/**
 * Adds tool-level change notification to a workspace that is also an ICollaberSpace.
 */
public interface ICollaberWorkSpace extends IWorkSpace, ICollaberSpace {

	/**
	 * notifies the space about a tool property modification.
	 * 
	 * @see ITool
	 * @param property
	 * @param tool
	 * @param modifiedBy
	 */
	void toolModified(String property, ITool tool, IContact modifiedBy);

}
