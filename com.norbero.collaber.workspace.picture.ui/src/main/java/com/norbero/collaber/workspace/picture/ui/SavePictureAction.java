/*
 * Exports the selected pictures to files chosen by the user. selectionChanged enables the action
 * only when the first selected element is a picture. run branches on the selection size: for
 * several elements it asks once for a directory and writes each picture there under its own name,
 * and for one it opens a save dialog prefilled with that name. Cancelling either dialog writes
 * nothing, and a permission failure is printed rather than reported to the user.
 */
package com.norbero.collaber.workspace.picture.ui;

import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.workspace.picture.IPicture;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.SelectionProviderAction;

public class SavePictureAction extends SelectionProviderAction {

	/**
	 * Command id passed to setActionDefinitionId, which links the action to that command's key
	 * bindings.
	 */
	private static final String SAVE_PICTURE = "com.norbero.collaber.workspace.picture.ui.savePicture"; //$NON-NLS-1$

	/**
	 * Supplies the shell that parents the directory and file dialogs.
	 */
	private IWorkbenchSite site;

	/**
	 * Only the first element is checked, so a mixed selection that starts with a picture is
	 * enabled and run skips the other elements.
	 */
	public void selectionChanged(IStructuredSelection selection) {
		Object obj = selection.getFirstElement();
		if (obj instanceof IPicture) {
			setEnabled(true);
		} else {
			setEnabled(false);
		}
	}

	protected SavePictureAction(String name, IWorkbenchSite site) {
		// Listening on the site's selection provider is what makes selectionChanged fire.
		super(site.getSelectionProvider(), Messages.getString("SavePictureAction.SavePicture")); //$NON-NLS-1$
		this.site = site;
		setActionDefinitionId(SAVE_PICTURE);
	}

	public void run() {
		IStructuredSelection selection = getStructuredSelection();
		Object[] list = selection.toArray();
		// Three selected elements lead to one directory prompt and up to three exports; an empty
		// selection does nothing.
		if (list.length > 1) {
			DirectoryDialog dialog = new DirectoryDialog(site.getShell());
			// Null when the user cancels, in which case the loop exports nothing.
			String filePath = dialog.open();
			for (Object obj : list) {
				// Elements that are not an IPicture are skipped.
				if (!(obj instanceof IPicture)) {
					continue;
				}
				IPicture picture = (IPicture) obj;
				if (filePath != null) {
					try {
						// Each target is the directory plus the platform separator plus the
						// picture's name, so on Unix "/tmp" and "a.png" give "/tmp/a.png".
						picture.exportToFile(new File(filePath
								+ System.getProperty("file.separator")
								+ picture.getName()));
					} catch (InsufficientPermissionException e) {
						// The failure is printed and the loop goes on to the next picture.
						e.printStackTrace();
					}
				}
			}
		} else if (list.length == 1) {
			Object obj = selection.getFirstElement();
			if (obj instanceof IPicture) {
				IPicture picture = (IPicture) obj;
				// Propose the picture's name as the initial file name.
				FileDialog dialog = new FileDialog(site.getShell(), SWT.SAVE);
				dialog.setFileName(picture.getName());
				String filePath = dialog.open();
				if (filePath != null) {
					try {
						picture.exportToFile(new File(filePath));
					} catch (InsufficientPermissionException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public ImageDescriptor getImageDescriptor() {
		return PictureUIImages.SAVE_PICTURE;
	}

}
