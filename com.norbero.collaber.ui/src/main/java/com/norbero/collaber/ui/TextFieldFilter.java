/*
 * Viewer filter that keeps an element when its workbench-adapter label contains the filter text,
 * ignoring case, or when the label of any element below it does.
 */
package com.norbero.collaber.ui;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class TextFieldFilter extends ViewerFilter {

	private String filter = ""; //$NON-NLS-1$

	public void setFilter(String text) {
		// Lowercased once here so that select only lowercases labels; text must not be null.
		filter = text.toLowerCase();
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {

		try {

			IWorkbenchAdapter adapter = getAdapter(element);
			// Elements without an IWorkbenchAdapter are always kept.
			if (adapter == null) {
				return true;
			}
			if (filter == "") {
				return true;
			}
			// if element matches then unhide
			String label = adapter.getLabel(element).toLowerCase();
			if (!label.contains(filter)) {
				// Recurses with this element as the parent; the first matching descendant keeps
				// this element visible.
				Object[] children = adapter.getChildren(element);
				for (Object child : children) {
					if (select(viewer, element, child)) {
						return true;
					}
				}

			}
			return label.contains(filter);

		} catch (Exception e) {

			// An exception thrown while reading labels or children hides the element.
			e.printStackTrace();
		}
		return false;
	}

	private IWorkbenchAdapter getAdapter(Object element) {
		if (!(element instanceof IAdaptable)) {
			return null;
		}

		return (IWorkbenchAdapter) ((IAdaptable) element).getAdapter(IWorkbenchAdapter.class);
	}

}
