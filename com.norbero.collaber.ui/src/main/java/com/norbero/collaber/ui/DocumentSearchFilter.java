/*
 * Viewer filter that shows only the elements contained in the list passed to setItems.
 */
package com.norbero.collaber.ui;

import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class DocumentSearchFilter extends ViewerFilter {

	private List items;

	public void setItems(List objects) {
		this.items = objects;
	}

	public boolean select(Viewer viewer, Object parentElement, Object element) {
		boolean show = true;
		// With no list set, or after setItems(null), every element passes.
		if (items != null) {
			show = items.contains(element);
		}
		return show;
	}

}
