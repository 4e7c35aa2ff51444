/*
 * Filters alert table rows by exact category and by a case-insensitive description substring, and
 * a row is shown only when both tests pass.
 */
package com.norbero.collaber.ui.internal.preference;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * A class to provide category and description viewer filtering.
 * 
 * 
 */
public class AlertViewerFilter extends ViewerFilter {

	String category = "";
	String description = "";

	public AlertViewerFilter() {

	}

	public void setCategory(String cat) {
		category = cat;
	}

	public void setDescription(String des) {
		// Lowercased once here so select can match it against each lowercased description; a null
		// argument throws.
		description = des.toLowerCase();
	}

	public boolean select(Viewer viewer, Object parentElement, Object element) {
		AlertPresenterDetails apDetails = (AlertPresenterDetails) element;
		boolean categoryPassed = false;
		// An empty category or the localized "all" text turns the category test off.
		if (category.equals(Messages.getString("AlertViewerFilter.AllTxt")) //$NON-NLS-1$
				|| category.equals("")) { //$NON-NLS-1$
			categoryPassed = true;
		} else if (apDetails.getCategory().equals(category)) {
				categoryPassed = true;
			}
		if (categoryPassed && description.equals("")) { //$NON-NLS-1$
			return true;
		}
		if (categoryPassed
				&& apDetails.getDescription().toLowerCase()
						.contains(description)) {
			return true;
		}
		return false;
	}
}
