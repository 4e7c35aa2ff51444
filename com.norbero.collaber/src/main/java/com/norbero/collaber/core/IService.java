package com.norbero.collaber.core;

/**
 * A running service instance created from an IServiceDescriptor.
 */
public interface IService {

	/**
	 * It returns the Serivce Instance ID.
	 * 
	 * @return String Identifier of service.
	 */
	String getID();

}
