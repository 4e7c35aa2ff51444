package com.norbero.collaber.workspace;

import com.norbero.collaber.core.IMember;

/**
 * <p>
 * This interface represents the properties of the tool type and represents the
 * static content of a tool where contrast to the tool is dynamic and present
 * and refer to an instance of the template tool.
 * <p>
 * <p>
 * As for an example if a tool project marked out in a IDE as a project where it
 * can be distributed to other IDE users utilizing ISpace framework, the project
 * is regarded as the template while project that is viewed in a workspace is
 * considered as a tool instance.
 * </p>
 * <p>
 * A ITool may have similar ITool intances in a different ISpace instance. This
 * interface provide information for a Tool that is available for a workspace to
 * load and interact. This interface has instances inside workspace to be
 * accessed/usuable by workspace itself. Workspace has a central factory for
 * generating new ITool instances and tracks each instance.
 * </p>
 * 
 */
public interface IToolManager extends IToolTemplate {

	/**
	 * creates a new IToolInstance from the tool template. It is the callers
	 * responsibility to send the new tool instance to its peers.
	 * 
	 * @param name
	 *            name of the instance.
	 * @param description
	 *            description of the instance.
	 * @param workSpace
	 *            where the instance is create.
	 * 
	 * @return the newly created tool instance.
	 */

	ICollaberTool createTool(String name, String description,
			ICollaberWorkSpace workSpace);

	/**
	 * This method Creates a tool instance by using existing tool meta data.
	 * 
	 * @param metaData
	 *            of the workspace tool
	 * @param workSpace
	 *            the workspace
	 * @return new tool instance.
	 */
	ICollaberTool createTool(IToolMetaData metaData,
			ICollaberWorkSpace workSpace);

	/**
	 * Restores a tool instance from the workspace's stored data instead of creating a new one.
	 */
	ICollaberTool loadTool(ICollaberWorkSpace workSpace);

	/**
	 * Name of the class that implements tools of this template.
	 */
	String getToolClass();

	/**
	 * Removes the tool instance from the workspace
	 * 
	 * @param tool
	 * @param by
	 */
	void removeTool(ITool tool, IMember by);

	/**
	 * When true, the template is expected to allow only one instance per workspace.
	 */
	boolean isSingleton();

}
