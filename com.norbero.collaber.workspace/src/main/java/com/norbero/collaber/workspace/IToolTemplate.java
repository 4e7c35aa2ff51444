package com.norbero.collaber.workspace;

/**
 * <p>
 * This interface is used by ISpace where it receives a request to create a
 * Tool/ISpaceObject Instance.
 */
public interface IToolTemplate {

	/**
	 * @return globally unique identifier for this template.
	 */
	String getID();

	/**
	 * @return name of the tool. Not necessarily unique.
	 */
	String getName();

	/**
	 * @return the version of the tool.
	 */
	String getVersion();

	/**
	 * @return description/details of the tool to be available in help/settings.
	 */
	String getDescription();

	/**
	 * @return the author of the tool.
	 */
	String getAuthor();

}
