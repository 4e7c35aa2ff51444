package com.norbero.collaber.workspace;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.ICreatedObject;
import com.norbero.collaber.core.IHideableObject;
import com.norbero.collaber.core.IPermission;
import com.norbero.collaber.core.IReadable;
import com.norbero.collaber.ext.ISpaceObject;
import com.norbero.collaber.ext.ITagableObject;

import java.util.Date;

import org.eclipse.core.runtime.IAdaptable;

/**
 * <p>
 * This representation of the Tool instance. A ITool instance is not a tool
 * itself, but a representation of the tool instance so that a collaber
 * application can maintain any information related to this instance. It provide
 * methods to access and modify basic properties of the tool. It also provide
 * ways to track changes to this instance through event listeners.
 * </p>
 * 
 */
public interface ITool extends ISpaceObject, IAdaptable, IReadable,
		ICreatedObject, IHideableObject, ITagableObject {

	/*
	 * PROPERTY
	 */
	String PROPERTY_INFO = "info";

	/*
	 * PERMISSIONS
	 */
	String PERMISSION_MODIFY_TOOL = "PERMISSION_MODIFY_TOOL";

	/*
	 * ALERTS
	 */
	String ALERT_UNREAD_DATA = "com.norbero.collaber.workSpace.tool.UnreadData";
	/**
	 * Alert identifiers are fully qualified strings, so each must stay unique across the workspace
	 * alert space.
	 */
	String ALERT_TOOL_INFO_CHANGED = "com.norbero.collaber.workSpace.tool.toolInfoChanged";
	String ALERT_PUBLIC_LABEL_ADDED = "com.norbero.collaber.workSpace.tool.publicLabelAdded";
	String ALERT_PUBLIC_LABEL_REMOVED = "com.norbero.collaber.workSpace.tool.publicLabelRemoved";

	/**
	 * @return the workspace in which this tool is held.
	 */
	IWorkSpace getSpace();

	/**
	 * @return a unique identifier for this Tool instance.
	 */
	String getID();

	/**
	 * @return Name of the tool.
	 */
	String getName();

	/**
	 * @param name
	 *            to set for the tool.
	 */
	void setName(String name);

	/**
	 * @return Date which specifies the time the tool got modified most recently
	 */
	Date getLastModifiedDate();

	/**
	 * The contact that created this tool instance.
	 */
	IContact getCreator();

	IToolTemplate getToolTemplate();

	IToolMetaData getMetaData();

	void setDescription(String description);

	String getDescription();

	/**
	 * Remove listeners are called from AbstractTool.removeTool with the member who removed the
	 * tool.
	 */
	void addRemoveListener(IToolRemoveListener remover);

	void removeRemoveListener(IToolRemoveListener remover);

	/**
	 * Looks up a permission such as PERMISSION_MODIFY_TOOL by its name.
	 */
	IPermission getPermission(String permissionName);

	/**
	 * AbstractTool leaves this empty, so tools that support copying must override it.
	 */
	void copyObjectsFrom(ITool tool);

}
