package com.norbero.collaber.ext;

import com.norbero.collaber.core.IContact;

import java.io.Serializable;

/**
 * This interfaces implemented by all extentions that provide any additional
 * support to the any collaboration object
 * 
 * 
 */
public interface IProcessingExtention {

	/**
	 * Returns whether this extension handled the object sent by the contact.
	 */
	boolean processData(IContact contact, String from, Serializable object);

}
