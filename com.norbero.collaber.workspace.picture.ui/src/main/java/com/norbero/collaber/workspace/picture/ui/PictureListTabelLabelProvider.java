/*
 * Supplies column names, widths, texts, icons and sort order for a table of pictures. The six
 * columns are name, size, type, modified date, modifier and tags, numbered 0 to 5 in every switch
 * here. All six columns are shown by default. Only the name column has icons. Each icon comes from
 * the program the system associates with the file extension, is built once per extension and is
 * then kept in an image registry.
 */
package com.norbero.collaber.workspace.picture.ui;

import com.norbero.collaber.ui.CustomizableTableLabelProvider;
import com.norbero.collaber.ui.Util;
import com.norbero.collaber.workspace.picture.IPicture;

import java.text.MessageFormat;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;

public class PictureListTabelLabelProvider extends CustomizableTableLabelProvider {

	/**
	 * The array order fixes the field numbers used by every method below.
	 */
	private String[] allFieldNames = new String[] {
			Messages.getString("PictureToolTableViewPage.Name"),
			Messages.getString("PictureToolTableViewPage.Size"),
			Messages.getString("PictureToolTableViewPage.Type"),
			Messages.getString("PictureToolTableViewPage.ModifiedDate"),
			Messages.getString("PictureToolTableViewPage.ModifiedBy"),
			Messages.getString("PictureListTabelLabelProvider.Tags") };

	/**
	 * Indexes into allFieldNames; all six columns are listed.
	 */
	private int[] defaultFields = new int[] { 0, 1, 2, 3, 4, 5 };

	private ImageRegistry imageRegistry;

	public PictureListTabelLabelProvider(TableViewer tableViewer,
			String identifier, boolean enableSorting) {
		super(tableViewer, identifier, enableSorting);
		init();
	}

	@Override
	protected int compareField(int field, Object e1, Object e2) {
		IPicture file1 = (IPicture) e1;
		IPicture file2 = (IPicture) e2;

		// Tags (field 5) fall to the default case, so sorting by tags treats every pair as equal.
		switch (field) {
		case 0:
			return file1.getName().compareToIgnoreCase(file2.getName());
		case 1:
			// Returns 0 for equal sizes, so the comparison is symmetric.
			return file1.getSize() < file2.getSize() ? -1
					: (file1.getSize() == file2.getSize() ? 0 : 1);
		case 2:
			// Extensions are compared ignoring case, so "a.PNG" and "b.png" tie.
			return Util.getExtension(file1.getName()).compareToIgnoreCase(
					Util.getExtension(file2.getName()));
		case 3:
			return file1.getLastModifiedDate().compareTo(
					file2.getLastModifiedDate());
		case 4:
			// Aliases are compared case-sensitively, unlike names and extensions.
			return file1.getLastModifier().getAlaise()
					.compareTo(file2.getLastModifier().getAlaise());
		default:
			return 0;
		}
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
		if (field == 0) {
			Image image;
			IPicture file = (IPicture) element;

			String extension = Util.getExtension(file.getName());

			// The registry is created on the first icon request.
			if (imageRegistry == null)
				imageRegistry = new ImageRegistry();

			// Hits the cache, so an extension already seen reuses its image.
			image = imageRegistry.get(extension);

			if (image != null)
				return image;

			// With no associated program or no icon data, null is returned and nothing is cached,
			// so the lookup repeats on the next call.
			Program program = Program.findProgram(extension);
			ImageData imageData = program == null ? null : program
					.getImageData();
			if (imageData != null) {
				image = new Image(Display.getCurrent(), imageData);
				imageRegistry.put(extension, image);
			}
			return image;
		}
		return null;
	}

	@Override
	protected int getFieldLength(int field) {
		// Column widths by field number; tags use the default width of 100.
		switch (field) {
		case 0:
			return 200;
		case 1:
			return 80;
		case 2:
			return 50;
		case 3:
			return 100;
		case 4:
			return 150;
		default:
			return 100;
		}
	}

	@Override
	protected String getFieldText(Object element, int field) {
		IPicture file = (IPicture) element;
		switch (field) {
		case 0:
			return file.getName();
		case 1:
			return Util.sizeToString(file.getSize(), true);
		case 2:
			return Util.getExtension(file.getName());
		case 3:
			// Formats the same date twice: once as a date and once as a time.
			return MessageFormat.format("{0,date} {0,time}",
					new Object[] { file.getLastModifiedDate() });
		case 4:
			return file.getLastModifier().getAlaise();
		case 5:
			// A comma follows every tag, so {"sea","sky"} gives "sea,sky," and null tags give "".
			StringBuffer buff = new StringBuffer();
			String[] tags = file.getTags();
			if (tags != null) {
				for (String each : tags) {
					buff.append(each);
					buff.append(",");
				}
			}
			return buff.toString();
		default:
			return "";
		}
	}
}
