/*
 * Supplies the text, icons, sort order and default column set for a table of IFile entries,
 * through the hooks that the CustomizableTableLabelProvider base class calls by field index. The
 * constructor fills seven field names and a six-entry default field list, then calls init. Field 0
 * also carries an icon. Folders share one folder image. Other entries get the icon of the program
 * associated with their extension, cached per extension in a lazily created ImageRegistry, or the
 * supplied default image when no program icon is found.
 */
package com.norbero.collaber.workspace.file.ui;

import com.norbero.collaber.ui.CustomizableTableLabelProvider;
import com.norbero.collaber.ui.Util;
import com.norbero.collaber.workspace.file.IFile;

import java.text.MessageFormat;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;

public class FilesListTableLabelProvider extends CustomizableTableLabelProvider {

	/**
	 * Maps a file extension to its program icon; created on the first icon request.
	 */
	private ImageRegistry imageRegistry;
	private Image defaultImage;
	private Image folderImage = FileUIImages.FOLDER.createImage();
	private String[] allFieldNames;
	private int[] defaultFields;

	public FilesListTableLabelProvider(TableViewer viewer, String identifier,
			ImageDescriptor defaultImage, boolean enableSorting) {
		super(viewer, identifier, enableSorting);
		this.defaultImage = defaultImage.createImage();
		allFieldNames = new String[] {
				Messages.getString("FileToolEditor.Name"), //$NON-NLS-1$
				Messages.getString("FileToolEditor.Size"), //$NON-NLS-1$
				Messages.getString("FileToolEditor.Type"), //$NON-NLS-1$
				Messages.getString("FileToolEditor.ModifiedDate"), //$NON-NLS-1$
				Messages.getString("FileToolEditor.ModifiedBy"), //$NON-NLS-1$
				Messages.getString("FilesListTableLabelProvider.CreatedDate"), //$NON-NLS-1$
				Messages.getString("FilesListTableLabelProvider.Tags")//$NON-NLS-1$
		};
		// Elements left unset stay 0, so the defaults are fields {0, 1, 2, 3, 4, 6}: the created
		// date (5) is left out and the tags column is shown.
		defaultFields = new int[6];
		defaultFields[1] = 1;
		defaultFields[2] = 2;
		defaultFields[3] = 3;
		defaultFields[4] = 4;
		defaultFields[5] = 6;
		// Runs last because the base class reads both arrays through getAllFieldNames and
		// getDefaultFields.
		init();
	}

	@Override
	protected int compareField(int field, Object e1, Object e2) {
		IFile file1 = (IFile) e1;
		IFile file2 = (IFile) e2;
		// Only fields 0 to 4 have an order; the created date and tags fall through to 0, so every
		// pair compares equal on them.
		switch (field) {
		case 0:
			return file1.getName().compareToIgnoreCase(file2.getName());
		case 1:
			// Two files of the same size compare as equal.
			return (file1.getFileSize() < file2.getFileSize()) ? -1
					: (file1.getFileSize() == file2.getFileSize()) ? 0 : 1;
		case 2:
			// Compares extensions ignoring case, so "a.TXT" and "b.txt" compare equal.
			return Util.getExtension(file1.getName()).compareToIgnoreCase(
					Util.getExtension(file2.getName()));
		case 3:
			return file1.getLastModifiedDate().compareTo(
					file2.getLastModifiedDate());
		case 4:
			return file1.getLastModifier().getAlaise()
					.compareTo(file2.getLastModifier().getAlaise());
		}
		return 0;
	}

	@Override
	protected String[] getAllFieldNames() {
		return allFieldNames;
	}

	@Override
	protected int[] getDefaultFields() {
		return defaultFields;
	}

	@Override
	protected Image getFieldImage(Object element, int field) {
		// Only the name column has an icon; every other field returns null.
		if (field == 0) {
			IFile file = (IFile) element;
			if (file.isFolder()) {
				return folderImage;
			}
			String extension = Util.getExtension(file.getName());
			if (imageRegistry == null) {
				imageRegistry = new ImageRegistry();
			}
			// A cached image is reused, so each extension creates at most one Image for this
			// provider.
			Image image = imageRegistry.get(extension);
			if (image != null) {
				return image;
			}
			// With no associated program, or a program that has no icon, the default image is
			// returned and nothing is cached, so the lookup runs again for the next file with that
			// extension.
			Program program = Program.findProgram(extension);
			ImageData imageData = program == null ? null : program
					.getImageData();
			if (imageData != null) {
				image = new Image(Display.getCurrent(), imageData);
				imageRegistry.put(extension, image);
			} else {
				image = defaultImage;
			}
			return image;
		}
		return null;
	}

	@Override
	protected int getFieldLength(int field) {
		// Lengths handed to the base class for each field; tags (6) and any unknown field get 100.
		switch (field) {
		case 0:
			return 200;
		case 1:
			return 80;
		case 2:
			return 50;
		case 3:
			return 150;
		case 4:
			return 75;
		case 5:
			return 75;
		}
		return 100;
	}

	@Override
	protected String getFieldText(Object element, int field) {
		IFile file = (IFile) element;
		switch (field) {
		case 0:
			return file.getName();
		case 1:
			// Folders show no size.
			if (file.isFolder()) {
				return ""; //$NON-NLS-1$
			}
			return Util.sizeToString(file.getFileSize(), true);
		case 2:
			if (file.isFolder()) {
				return Messages.getString("FilesListTableLabelProvider.Folder"); //$NON-NLS-1$
			}
			return Util.getExtension(file.getName());
		case 3:
			// The one date argument is formatted twice, first as a date and then as a time, in the
			// default locale.
			return MessageFormat.format("{0,date} {0,time}",//$NON-NLS-1$
					file.getLastModifiedDate());
		case 4:
			return file.getLastModifier().getAlaise();
		case 5:
			return MessageFormat.format("{0,date} {0,time}", //$NON-NLS-1$
					file.getCreatedDate());
		case 6:
			return getAllTags(file);
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Appends a comma after each tag, so {"a", "b"} gives "a,b,"; null or empty tags give "".
	 */
	private String getAllTags(IFile file) {
		StringBuffer buff = new StringBuffer();
		String[] tags = file.getTags();
		if (tags != null) {
			for (String each : tags) {
				buff.append(each).append(","); //$NON-NLS-1$
			}
		}
		return buff.toString();
	}

}
