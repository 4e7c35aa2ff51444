package com.norbero.collaber.workspace;

import java.io.Serializable;

/**
 * Data sent between peers must be Serializable; the tool ID plus type identify how a peer routes
 * it.
 */
public interface IToolData extends Serializable {

	/**
	 * @return a UUID identifying a tool instance from this instance is coming.
	 */
	String getToolID();

	/**
	 * a tool defined type identifying the type of this tool data instance. This
	 * type must be unique only to one tool.
	 * 
	 * @return a unique identifier for this data type with respect to the tool.
	 */
	int getType();

	/**
	 * If more than one data of the same Tool and data type is sent to a peer,
	 * data instances of same type are chained together.
	 * 
	 * @return the next data instance chained to this one.
	 */
	Serializable getNext();
}
