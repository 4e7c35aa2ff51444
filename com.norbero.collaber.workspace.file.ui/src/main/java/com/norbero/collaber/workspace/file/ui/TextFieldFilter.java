/*
 * Viewer filter that keeps an element when its workbench label contains the filter text, ignoring
 * case, or when one of its descendants does. Labels and children come from each element's
 * IWorkbenchAdapter. Elements with no adapter always pass.
 */
package com.norbero.collaber.workspace.file.ui;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class TextFieldFilter extends ViewerFilter {

	private String filter = ""; //$NON-NLS-1$

	public void setFilter(String text) {
		// Lowercased here so select can compare it against lowercased labels; a null text throws
		// NullPointerException.
		filter = text.toLowerCase();
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		try {
			IWorkbenchAdapter adapter = getAdapter(element);
			if (adapter == null) {
				return true;
			}

			String label = adapter.getLabel(element).toLowerCase();

			if (filter == "") { //$NON-NLS-1$
				return true;
			}

			if (label.contains(filter)) {
				return true;
			} else {
				// keep the element if any of its descendants matches
				Object[] children = adapter.getChildren(element);
				// Recursive, so with filter "doc", folder "a" is kept when its child "mydocs"
				// matches.
				for (Object o : children) {
					if (select(viewer, element, o)) {
						return true;
					}
				}
			}
			if (label.contains(filter)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private IWorkbenchAdapter getAdapter(Object element) {
		if (!(element instanceof IAdaptable)) {
			return null;
		}
		return (IWorkbenchAdapter) ((IAdaptable) element)
				.getAdapter(IWorkbenchAdapter.class);
	}
}
