package com.norbero.collaber.workspace;

/**
 * Using this interface add label support to the tool
 * 
 */
public interface ILabelSupportedTool extends ITool {

	/**
	 * this permission specifies who can add/remove labels
	 */
	public static final String PERMISSION_LABELS = "PERMISSION_LABELS";
	/**
	 * property changed when label info changed
	 */
	public static final String PROPERTY_LABELS = "labels";
	/**
	 * label with this type will be visible to every one
	 */
	public static final short PUBLIC = 0;
	/**
	 * label with this type will be visible to the user who created this label
	 */
	public static final short PRIVATE = 1;

	/**
	 * Adds a label to the tool
	 * 
	 * @param label
	 *            name
	 * @param type
	 *            (PUBLIC or PRIVATE)
	 */
	void addLabel(String label, short type);

	/**
	 * Type must match the one used in addLabel, PUBLIC (0) or PRIVATE (1).
	 */
	void removeLabel(String label, short type);

	/**
	 * Labels of type PUBLIC, which every participant sees.
	 */
	String[] getPublicLabels();

	/**
	 * Labels of type PRIVATE, seen only by the user who created them.
	 */
	String[] getPrivateLabels();

	/**
	 * Listeners get labelAdded, labelRemoved, labelAssigned, labelDeassigned and labelModified
	 * events.
	 */
	void removeLabelListener(ILabelListener listener);

	void addLabelListener(ILabelListener listener);

}
