/*
 * Lets the user pick one or more image files and puts them into the picture tool of the editor
 * given to setEditor. The run method acts only when that editor is a PictureToolEditor. For each
 * chosen file name, every picture with the same name is offered for replacement through
 * ReplacePictureDialog. A name with no match is added as a new picture, using the dialog's folder
 * plus the name as its path. setEditor must be called before run; otherwise the editor check fails
 * and nothing happens.
 */
package com.norbero.collaber.workspace.picture.ui;

import com.norbero.collaber.ui.ICollaberEditor;
import com.norbero.collaber.workspace.picture.IPicture;
import com.norbero.collaber.workspace.picture.IPictureTool;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.SelectionProviderAction;

public class AddPicturesAction extends SelectionProviderAction {

	/**
	 * Separator used to join the dialog's folder with each chosen file name into a full path.
	 */
	private static String FS = System.getProperty("file.separator");

	/**
	 * Command id bound to this action in the constructor.
	 */
	private static final String ADD_PICTURES = "com.norbero.collaber.workspace.picture.ui.addPictures";

	private ICollaberEditor activeEditor;

	private IWorkbenchPartSite site;

	public void run() {

		try {
			boolean replaced = false;

			// Any other editor type, including null, skips the whole body.
			if (activeEditor instanceof PictureToolEditor) {

				Shell shell = new Shell(site.getShell().getDisplay());
				FileDialog dialog = new FileDialog(site.getShell(), SWT.MULTI);
				dialog.setFilterExtensions(new String[] { "*.jpg", "*.jpeg",
						"*.png", "*.gif" });
				dialog.open();
				// Holds bare file names only; getFilterPath supplies the one folder shared by all
				// picked files.
				String filePath[] = dialog.getFileNames();

				IPictureTool pictureTool = ((PictureToolEditor) activeEditor)
						.getTool();

				if (filePath.length > 0) {
					for (String fileN : filePath) {
						// Reset for each file, so a match on one name does not stop the next name
						// from being added.
						replaced = false;
						for (IPicture pic : pictureTool.getPictures()) {
							if (pic.getName().equals(fileN)) {
								replaced = true;

								ReplacePictureDialog replaceDialog = new ReplacePictureDialog(
										shell, new File(dialog.getFilterPath()
												+ FS + fileN));
								// The content is replaced only when the dialog returns 0. For
								// example, picking "a.png" while a picture named "a.png" exists
								// asks first. Any other return leaves that picture as is, and the
								// file is still not added as new.
								if (replaceDialog.open() == 0) {
									pic.setContent(new File(dialog
											.getFilterPath()
											+ FS
											+ fileN));
								}
							}
						}
						if (!replaced) {
							pictureTool.addPicture(dialog.getFilterPath() + FS
									+ fileN);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure ends the loop here, so files after the failing one are not processed.
			e.printStackTrace();
		}

	}

	/**
	 * True when any picture's name equals pictureName exactly; equals is case-sensitive.
	 */
	private boolean isPictureExists(IPictureTool tool, String pictureName) {
		for (IPicture pic : tool.getPictures()) {
			if (pic.getName().equals(pictureName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The superclass tracks the site's selection provider; the site is kept so run can reach its
	 * shell.
	 */
	public AddPicturesAction(IWorkbenchPartSite site, String string) {
		super(site.getSelectionProvider(), string);
		this.site = site;
		setActionDefinitionId(ADD_PICTURES);
	}

	public void setEditor(ICollaberEditor editor) {
		this.activeEditor = editor;
	}

	public ImageDescriptor getImageDescriptor() {
		return PictureUIImages.ADD_PICTURE;
	}
}
