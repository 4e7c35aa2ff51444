/*
 * Turns an array of editor content filters into the tree's top-level items by joining each
 * filter's elements in order. Any other input, including null, yields no items.
 */
package com.norbero.collaber.workspace.toolfilter;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.AbstractEditorContentFilter;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;

/**
 * 
 * This class Provides DataStructure for the Content Filter View.
 */
public class EditorContentFilterViewContentProvider extends
		BaseWorkbenchContentProvider {
	private static final Object[] EMPTY = new Object[0];
	/**
	 * Filters of the current input, or null when the input is not a filter array.
	 */
	private AbstractEditorContentFilter[] filters;
	private Object[] fElements;

	public EditorContentFilterViewContentProvider(TreeViewer viewer,
			IIdentity identity) {
	}

	@Override
	public void dispose() {
		super.dispose();
		this.filters = null;
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if (newInput == null || !(newInput instanceof AbstractEditorContentFilter[])) {
			this.filters = null;
			return;
		}
		filters = (AbstractEditorContentFilter[]) newInput;
		// Two passes, counting then copying: for filters returning 1 and 2 elements, fElements has
		// length 3, with the first filter's element at index 0.
		int count = 0;
		for (AbstractEditorContentFilter filter : filters) {
			count += filter.getElements().length;
		}
		int x = 0;
		fElements = new Object[count];
		for (AbstractEditorContentFilter filter : filters) {
			Object[] objs = filter.getElements();
			for (Object obj : objs) {
				fElements[x++] = obj;
			}
		}
	}

	/**
	 * Returns the copy made when the input changed. A filter that later replaces its array shows
	 * the change only after a new setInput, though objects inside it, such as groups, can still
	 * change.
	 */
	public Object[] getElements(Object inputElement) {
		if (filters == null) {
			return EMPTY;
		}
		return fElements;
	}
}
