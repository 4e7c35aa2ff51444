package com.norbero.collaber.ui;

import com.norbero.collaber.core.IRole;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Shows a role by its display name.
 */
public class RoleListLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public String getText(Object element) {
		// Non-roles get LabelProvider's text.
		return element instanceof IRole ? ((IRole) element).getDisplayName() : super.getText(element);
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		// Only the first column has text; the others are empty and no column has an image.
		return columnIndex == 0 ? getText(element) : ""; //$NON-NLS-1$
	}
}
