package com.norbero.collaber.workspace;

import java.io.Serializable;

/**
 * <p>
 * Meta Data class of tool. Holds basic information of a tool.If plugin wants to
 * create a new tool instance from given meta data then it must be casted to its
 * extended meta ddata class.
 * </p>
 * 
 */
public interface IToolMetaData extends Serializable {

	/**
	 * @return the ID of the tool template of this tool.
	 */
	String getToolTemplateID();

}
