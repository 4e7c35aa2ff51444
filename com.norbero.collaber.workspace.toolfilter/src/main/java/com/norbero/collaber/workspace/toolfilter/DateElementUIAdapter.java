package com.norbero.collaber.workspace.toolfilter;

import com.norbero.collaber.ui.AbstractUIAdapter;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * 
 * This class returns time image for time element.
 */
public class DateElementUIAdapter extends AbstractUIAdapter {

	/**
	 * Every object gets the same time image, whatever its value.
	 */
	public ImageDescriptor getImageDescriptor(Object object) {
		return ToolFilterUIImages.TIME_ELEMENT;
	}

}
