package com.norbero.collaber.core;

import java.util.Date;

/**
 * Interface for object showing the parameters of creation of the object. It is
 * used for security purposes of the following functionality.
 */
public interface ICreatedObject {
	/**
	 * Returns contact, which have created the object
	 * 
	 * @return creator
	 */
	IContact getCreator();

	/**
	 * Returns date, when the object was created
	 * 
	 * @return creation date
	 */
	Date getCreatedDate();
}
