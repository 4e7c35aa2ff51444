package com.norbero.collaber.core;

/**
 * Interface for Service description information. It should be implemented by
 * various services to provide information for User Interface
 * 
 */
public interface IServiceDescriptor {

	/**
	 * Returns name of the service
	 * 
	 * @return name of service
	 */
	String getName();

	/**
	 * Returns description of the service
	 * 
	 * @return description of service
	 */
	String getDescription();

	/**
	 * Returns author information of the service
	 * 
	 * @return author information of service
	 */
	String getAuthor();

	/**
	 * Returns version of the service
	 * 
	 * @return version of service
	 */
	String getVersion();
}
