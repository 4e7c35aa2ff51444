/*
 * Label provider for the folder tree. Every row shows the folder image. The text is the folder's
 * name, except for the tool's root, which shows the localized root-folder label followed by the
 * tool name in parentheses.
 */
package com.norbero.collaber.workspace.file.ui;

import com.norbero.collaber.workspace.file.IFile;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class FolderListLabelProvider extends WorkbenchLabelProvider implements
		ITableLabelProvider {
	private Image defaultImage = FileUIImages.FOLDER.createImage();

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return defaultImage;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {

		IFile file = (IFile) element;
		// Identity comparison, so only the exact root object gets the special label.
		if (file.getTool().getRoot() == file) {
			return new StringBuilder(String.valueOf(Messages
					.getString("FolderListLabelProvider.RootFolder"))).append(
					"(").append(file.getTool().getName()).append(")")
					.toString();
		} else {
			return file.getName();
		}
	}
}
