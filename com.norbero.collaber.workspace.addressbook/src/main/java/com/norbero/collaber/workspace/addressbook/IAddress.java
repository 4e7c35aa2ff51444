package com.norbero.collaber.workspace.addressbook;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.ICreatedObject;
import com.norbero.collaber.core.IHideableObject;
import com.norbero.collaber.core.IModifiableObject;
import com.norbero.collaber.core.IReadable;
import com.norbero.collaber.ext.ITagableObject;

import java.io.File;

import org.eclipse.core.runtime.IAdaptable;

/**
 * One address of an address book. Its 27 properties are addressed by index: 0 first name, 1 last
 * name, 2 full name, 3 prefix, 4 middle name, 5 company, 6 job title, then the business block 7-16
 * (street, city, state, zip, country, fax, email, phone, mobile, web page) and the personal block
 * 17-26 in the same order. setProperty only changes the address in memory; saveAddress stores the
 * change and sends it to the members.
 */
public interface IAddress extends IAdaptable, IReadable, ICreatedObject,
		IModifiableObject, IHideableObject, ITagableObject {

	/**
	 * Property name passed to listeners when the fields of an address changed.
	 */
	String PROPERTY_CONTENT = "content";

	/**
	 * Property name passed to listeners when the photo changed.
	 */
	String PROPERTY_PHOTO = "photo";

	/**
	 * The id names the address in commands and links; a copy gets a new one.
	 */
	String getID();

	/**
	 * @return the value of the property, never null ("" when unset)
	 */
	String getProperty(int index);

	void setProperty(int index, String value);

	/**
	 * @return the photo, or null when the address has none
	 */
	IAttachment getPhoto();

	/**
	 * Sets the photo; an address already in the book stores and sends it at once.
	 */
	void setPhoto(File file);

	void deletePhoto();

	/**
	 * Stores the properties set since the last save and sends them to the members.
	 */
	void saveAddress();

	IAddressBookTool getTool();
}
