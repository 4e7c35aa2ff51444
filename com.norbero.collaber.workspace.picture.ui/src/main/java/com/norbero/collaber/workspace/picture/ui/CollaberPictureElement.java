/*
 * Wraps an IPicture as a Rhino scripting object of class "CollaberPicture", so scripts can read
 * its metadata, rename it, change its description and export it. The constructor registers one
 * function and a set of named properties. Rhino binds each property to the get/set methods of this
 * class that match its name, so name and description are writable while the others are read-only.
 * Every property is permanent, so scripts cannot delete it. Each read and write goes straight to
 * the wrapped picture.
 */
package com.norbero.collaber.workspace.picture.ui;

import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.workspace.picture.IPicture;

import java.io.File;

import org.mozilla.javascript.ScriptableObject;

public class CollaberPictureElement extends ScriptableObject {

	private static final long serialVersionUID = 1L;
	/**
	 * The picture that every getter, setter and export call forwards to.
	 */
	private IPicture _picture;

	public CollaberPictureElement(IPicture picture) {
		this._picture = picture;
		// Rhino finds these functions by method name on this class, so renaming exportToFile
		// breaks the script binding.
		String[] functions = new String[] { "exportToFile" };
		defineFunctionProperties(functions, CollaberPictureElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);

		defineProperty("lastModifiedDate", CollaberPictureElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("createdDate", CollaberPictureElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("lastModifier", CollaberPictureElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("creator", CollaberPictureElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		// Not READONLY, so a script assignment to description reaches setDescription.
		defineProperty("description", CollaberPictureElement.class,
				ScriptableObject.PERMANENT);
		defineProperty("name", CollaberPictureElement.class,
				ScriptableObject.PERMANENT);
		// Backed by getId, which returns the picture's ID.
		defineProperty("id", CollaberPictureElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("size", CollaberPictureElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);

	}

	@Override
	public String getClassName() {
		return "CollaberPicture";
	}

	public IPicture getPicture() {
		return _picture;
	}

	public String getId() {
		return _picture.getID();
	}

	/**
	 * Permission failures propagate to the calling script, unlike in the two setters below.
	 */
	public void exportToFile(String filePath)
			throws InsufficientPermissionException {
		File file = new File(filePath);
		_picture.exportToFile(file);
	}

	/**
	 * A permission failure is only printed; the script calling the setter sees no error.
	 */
	public void setName(String newName) {

		try {
			_picture.setName(newName);
		} catch (InsufficientPermissionException e) {
			e.printStackTrace();
		}
	}

	public String getDescription() {
		return _picture.getDescription();
	}

	/**
	 * As with setName, a permission failure is printed and not passed back to the script.
	 */
	public void setDescription(String desc) {
		try {
			_picture.setDescription(desc);
		} catch (InsufficientPermissionException e) {
			e.printStackTrace();
		}
	}

	public String getName() {
		return _picture.getName();
	}

	public Object getLastModifier() {
		return _picture.getLastModifier();
	}

	public Object getCreator() {
		return _picture.getCreator();
	}

	public Object getLastModifiedDate() {
		return _picture.getLastModifiedDate();
	}

	public Object getCreatedDate() {
		return _picture.getCreatedDate();
	}

	public int getSize() {
		return _picture.getSize();
	}

}
