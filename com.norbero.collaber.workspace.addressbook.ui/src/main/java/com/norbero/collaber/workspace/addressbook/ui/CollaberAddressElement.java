/*
 * Exposes an IAddress to Rhino scripts as an object of class CollaberAddress, publishing five
 * methods as functions and five read-only properties backed by get methods. Every call delegates
 * to the wrapped address; only the dates are converted, with Util.dateToString, and setPhoto turns
 * a path string into a File.
 */
package com.norbero.collaber.workspace.addressbook.ui;

import com.norbero.collaber.scripting.core.utils.Util;
import com.norbero.collaber.workspace.addressbook.IAddress;

import java.io.File;

import org.mozilla.javascript.ScriptableObject;

/**
 * Script-side wrapper around a Collaber address.
 */
public class CollaberAddressElement extends ScriptableObject {

	private static final long serialVersionUID = 1L;
	private IAddress _address;

	/**
	 * Constructor
	 * 
	 * @param address
	 */
	public CollaberAddressElement(IAddress address) {

		_address = address;
		// These names must match public methods of this class, since defineFunctionProperties
		// looks them up by name; READONLY together with PERMANENT stops scripts from reassigning
		// or deleting them.
		String[] functions = { "getProperty", "setProperty", "setPhoto",
				"saveAddress", "deletePhoto" };
		defineFunctionProperties(functions, CollaberAddressElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);

		// Rhino finds the getter by capitalizing the property name and adding a get prefix, so id
		// maps to getId; there are no setters, so scripts can only read these properties.
		defineProperty("id", CollaberAddressElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("lastModifier", CollaberAddressElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("creator", CollaberAddressElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("lastModifiedDate", CollaberAddressElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("createdDate", CollaberAddressElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
	}

	@Override
	public String getClassName() {
		// Class name that scripts see for this object.
		return "CollaberAddress";
	}

	/**
	 * @return ID
	 */
	public String getId() {
		return _address.getID();
	}

	/**
	 * @return lastModifier
	 */
	public Object getLastModifier() {
		return _address.getLastModifier();
	}

	/**
	 * @return creator
	 */
	public Object getCreator() {
		return _address.getCreator();
	}

	/**
	 * @return lastModifiedDate
	 */
	public String getLastModifiedDate() {

		return Util.dateToString((_address.getLastModifiedDate()));

	}

	/**
	 * @return createdDate
	 */
	public String getCreatedDate() {

		return Util.dateToString((_address.getCreatedDate()));
	}

	/**
	 * returns the underlying address
	 * 
	 * @return _address
	 */
	public IAddress getAddress() {
		return _address;
	}

	/**
	 * type is the numeric property key passed straight to the wrapped address, the same kind of
	 * key that getProperty(int) takes in the viewer control.
	 */
	public String getProperty(int type) {

		return _address.getProperty(type);
	}

	public void setProperty(int type, String value) {
		_address.setProperty(type, value);
	}

	public void setPhoto(String path) {
		// The path is used as given; a relative path resolves against the working directory of the
		// process.
		File f = new File(path);
		_address.setPhoto(f);

	}

	public void deletePhoto() {

		_address.deletePhoto();
	}

	public void saveAddress() {

		_address.saveAddress();
	}

}
