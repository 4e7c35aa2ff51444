package com.norbero.collaber.workspace;

import com.norbero.collaber.ext.ITagableObject;

/**
 * Receives label changes on a tool; the short type carries ILabelSupportedTool.PUBLIC or PRIVATE.
 */
public interface ILabelListener {

	/**
	 * Notifies the listener when new label added to this tool
	 * 
	 * @param name
	 *            of the label
	 * @param type
	 *            of the label
	 */
	void labelAdded(String name, short type);

	/**
	 * Notifies when label removed from this tool
	 * 
	 * @param name
	 *            of the label
	 * @param type
	 *            of the label
	 */
	void labelRemoved(String name, short type);

	/**
	 * Notifies when a label assigned to object
	 * 
	 * @param label
	 * @param type
	 * @param object
	 */
	void labelAssigned(String label, short type, ITagableObject object);

	/**
	 * Notifies when de assign a label from object
	 * 
	 * @param label
	 * @param type
	 * @param object
	 */
	void labelDeassigned(String label, short type, ITagableObject object);

	/**
	 * Notifies when label of tool name changed
	 * 
	 * @param oldLabel
	 *            previously existed label name
	 * @param newLabel
	 *            modified label name
	 * @param visibility
	 *            of label
	 */
	void labelModified(String oldLabel, String newLabel, short visibility);

}
