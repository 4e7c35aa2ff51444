/*
 * Exposes a picture tool to scripts as a "PictureTool" object. The constructor declares four
 * functions and a pictureCount property, named after the public methods below, which forward to
 * the wrapped IPictureTool.
 */
package com.norbero.collaber.workspace.picture.ui;

import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.workspace.picture.IPicture;
import com.norbero.collaber.workspace.picture.IPictureTool;
import com.norbero.collaber.workspace.ui.script.ToolElement;

public class PictureToolElement extends ToolElement {

	private IPictureTool pictureTool;
	private static final long serialVersionUID = 1L;

	public PictureToolElement(IPictureTool tool) {
		super(tool);
		this.pictureTool = tool;

		// Functions
		String[] functions = { "addPicture", "deletePicture", "getPicture",
				"getPictureByName" };
		defineFunctionProperties(functions, PictureToolElement.class, 5);

		// Properties
		defineProperty("pictureCount", PictureToolElement.class, 5);
	}

	@Override
	public String getClassName() {
		return "PictureTool";
	}

	/* Functions */

	public Object addPicture(String filePath) {
		// Returns the new picture wrapped in a CollaberPictureElement. If the permission check
		// fails, the exception is printed and null is returned.
		try {
			IPicture pic = pictureTool.addPicture(filePath);
			return new CollaberPictureElement(pic);
		} catch (InsufficientPermissionException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Linear scan that returns the first picture whose name matches exactly, as a raw IPicture
	 * rather than a wrapper. Returns null if no name matches.
	 */
	public Object getPictureByName(String name) {
		for (IPicture pic : pictureTool.getPictures()) {
			if (pic.getName().equals(name)) {
				return pic;
			}
		}
		return null;
	}

	/**
	 * The index must be within 0 to count minus 1; any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Object getPicture(int index) {
		return pictureTool.getPictures()[index];
	}

	/**
	 * Accepts either a wrapper or a raw picture; any other argument is ignored without error.
	 */
	public void deletePicture(Object picture) {
		try {
			if (picture instanceof CollaberPictureElement) {
				IPicture pic = ((CollaberPictureElement) picture).getPicture();
				pictureTool.deletePicture(pic);
			} else if (picture instanceof IPicture) {
				pictureTool.deletePicture((IPicture) picture);
			}
		} catch (InsufficientPermissionException e) {
			e.printStackTrace();
		}
	}

	/* Properties */

	public int getPictureCount() {
		return pictureTool.getPictureCount();
	}
}
