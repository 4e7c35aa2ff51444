/*
 * Editor whose viewer accepts ViewerFilters and can be refreshed, and which exposes its model
 * object and ID.
 */
package com.norbero.collaber.ui;

import org.eclipse.jface.viewers.ViewerFilter;

public interface IFilterSupportedEditor {
	public void addFilter(ViewerFilter filter);

	public void removeFilter(ViewerFilter filter);

	public void refresh();

	Object getEditorObject();

	String getID();
}
