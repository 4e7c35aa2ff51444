/*
 * Adapter for grouping nodes. An ElementGroup supplies its own children, image and child test, and
 * other elements fall back to the base adapter, except in hasChildren, which answers false for
 * them.
 */
package com.norbero.collaber.ui.adapters;

import com.norbero.collaber.ui.AbstractUIAdapter;
import com.norbero.collaber.ui.ElementGroup;

import org.eclipse.jface.resource.ImageDescriptor;

public class VirtualFolder extends AbstractUIAdapter {

	public String getStatusBarString(Object element){
		// A null element yields an empty string instead of throwing.
		return element == null ? "": element.toString();
	}

	@Override
	public Object[] getChildren(Object element) {
		if(element instanceof ElementGroup){
			ElementGroup group = (ElementGroup) element;
			return group.toArray();
		}
		return super.getChildren(element);
	}

	/**
	 * A group with zero elements reports no children.
	 */
	public boolean hasChildren(Object element) {
		if(element instanceof ElementGroup){
			ElementGroup group = (ElementGroup) element;
			if(group.size() > 0)
				return true;
			else
				return false;
		}
		// Non-group elements answer false here, even though getChildren still delegates them to
		// the superclass.
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor(Object object) {
		if(object instanceof ElementGroup){
			ElementGroup group = (ElementGroup) object;
			return group.getImageDescriptor();
		}
		return super.getImageDescriptor(object);
	}
}
