/*
 * Builds a confirmation dialog shown when an imported picture's name matches an existing one. The
 * constructor stores the file being imported. JFace then calls createDialogArea, which nests an
 * outer composite, a centred holder and a one-column group, and fills the group with labels giving
 * the file name and the file's size and modification time. createButtonsForButtonBar adds Replace
 * and Cancel buttons under the standard OK and CANCEL ids, so the return code of open tells the
 * caller which the user chose.
 */
package com.norbero.collaber.workspace.picture.ui;

import java.io.File;
import java.util.Date;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog that is presented to the user when a picture is imported into a
 * specific <code>IPictureFolder</code> and there is already a
 * <code>IPicture</code> with same name in the <code>IPictureFolder</code>.
 * 
 */
public class ReplacePictureDialog extends Dialog {

	/**
	 * File being imported; createDialogArea reads its name, length and last-modified time, so it
	 * must be non-null before the dialog opens.
	 */
	private File sourceFile;
	private Label confirmLabel;
	private Label replaceFileLabel;
	private Label withLabel;
	private Label sourceFileDetailsLabel;
	private Label destinationFileDetailsLabel;
	private Button replaceButton;
	private Button cancelButton;

	/**
	 * Creates the instance of <code>ReplacePictureDialog</code> with specified
	 * parent <code>Shell</code> and the {@link File} instance corresponding to
	 * the <code>IPicture</code> to be imported.
	 * 
	 * @param parent
	 *            <code>Shell</code>
	 * @param srcFile
	 *            {@link File} instance.
	 */
	public ReplacePictureDialog(Shell parent, File srcFile) {
		super(parent);
		this.sourceFile = srcFile;
	}

	protected Control createDialogArea(Composite parent) {

		// The shell exists only once open has created it, so the title is set here rather than in
		// the constructor.
		getShell().setText("Replace picture");

		// The outer composite fills the whole dialog area and takes the parent's font, so labels
		// without their own font match the dialog.
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 5;
		layout.verticalSpacing = 10;
		layout.horizontalSpacing = 10;
		layout.marginLeft = 5;
		comp.setLayout(layout);
		GridData gdata = new GridData(GridData.FILL_BOTH);
		comp.setLayoutData(gdata);
		comp.setFont(parent.getFont());

		// The holder stretches vertically but is centred horizontally, which keeps the group
		// centred as the dialog is resized.
		Composite holder = new Composite(comp, SWT.NONE);
		GridLayout hLayout = new GridLayout(1, false);
		hLayout.horizontalSpacing = 10;
		hLayout.verticalSpacing = 15;
		hLayout.marginLeft = 5;
		hLayout.marginTop = 10;
		hLayout.marginBottom = 10;
		holder.setLayout(hLayout);
		GridData hData = new GridData(GridData.FILL_VERTICAL
				| GridData.HORIZONTAL_ALIGN_CENTER);
		holder.setLayoutData(hData);

		Group group = new Group(holder, SWT.NONE);
		GridData gData = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		group.setLayoutData(gData);
		GridLayout grpLayout = new GridLayout(1, false);
		hLayout.horizontalSpacing = 10;
		hLayout.verticalSpacing = 30;
		hLayout.marginLeft = 5;
		hLayout.marginTop = 10;
		hLayout.marginBottom = 10;
		group.setLayout(grpLayout);
		group.setText("Confirm File Replace");

		Font font = new Font(getShell().getDisplay(), "Helvetica", 12,
				SWT.BOLD);

		// getName gives only the last path segment, so the message shows the picture's name
		// without its directory; the three newlines leave two blank lines before the question.
		String msg = "There is already a picture with same name"
				+ sourceFile.getName()
				+ "\n\n\nWould you like to replace the existing file";
		// SWT.WRAP allows the message to break across lines.
		replaceFileLabel = new Label(group, SWT.WRAP | SWT.LEFT);
		replaceFileLabel.setText(msg);

		// One bold 10-point font is shared by both details labels.
		Font boldFont = new Font(getShell().getDisplay(), "Helvetica", 10,
				SWT.BOLD);
		String destDetails = "";
		destinationFileDetailsLabel = new Label(group, SWT.WRAP | SWT.LEFT);
		destinationFileDetailsLabel.setFont(boldFont);
		destinationFileDetailsLabel.setText(destDetails);

		// The group has one column, so labels stack in the order they are created: the message,
		// the existing picture's details, this caption, then the source file's details.
		withLabel = new Label(group, SWT.WRAP | SWT.LEFT);
		withLabel.setText("with picture");

		// lastModified is in milliseconds since the epoch, and Date.toString renders it in the
		// default time zone; File returns 0 for both length and lastModified when the file is
		// missing.
		Date dt = new Date(sourceFile.lastModified());
		// Length is printed as a raw byte count, so a 20480-byte file shows as "Size:" followed by
		// a tab and 20480.
		String srcDetails = "Size:\t" + sourceFile.length() + "\n" + "Modified"
				+ ":" + "\t" + dt.toString();
		sourceFileDetailsLabel = new Label(group, SWT.WRAP | SWT.LEFT);
		sourceFileDetailsLabel.setFont(boldFont);
		sourceFileDetailsLabel.setText(srcDetails);
		// Returning the outer composite hands the whole area to Dialog for layout.
		return comp;
	}

	/**
	 * OK_ID and CANCEL_ID let Dialog's buttonPressed route the clicks to okPressed and
	 * cancelPressed, which set the return code and close the dialog; the labels come from Messages
	 * keys.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		replaceButton = createButton(parent, IDialogConstants.OK_ID,
				Messages.getString("ReplacePictureDialog.Replace"), true);
		cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, Messages.getString("ReplacePictureDialog.Cancel"),
				true);
	}

}
