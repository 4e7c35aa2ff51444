/*
 * Confirmation dialog that asks whether the destination IFile should be replaced by the local
 * java.io.File. It shows the size and modification time of both so the user can compare them.
 * createDialogArea nests an outer filling composite, a centered holder and a titled group. The
 * group holds four wrapped labels in order: the question, the destination's details, the "with"
 * text and the source's details. Replace is created with the OK id and Cancel with the CANCEL id,
 * so the caller reads the choice from the return code of open().
 */
package com.norbero.collaber.workspace.file.ui;

import com.norbero.collaber.workspace.file.IFile;

import java.io.File;
import java.util.Date;

import org.eclipse.jface.dialogs.Dialog;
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

public class ReplaceFileDialog extends Dialog {

	/**
	 * Local disk file offered as the replacement.
	 */
	private File sourceFile;
	/**
	 * Workspace entry that would be replaced.
	 */
	private IFile destinationFile;
	private Label confirmLabel;
	private Label replaceFileLabel;
	private Label withLabel;
	private Label sourceFileDetailsLabel;
	private Label destinationFileDetailsLabel;
	private Button replaceButton;
	private Button cancelButton;

	public ReplaceFileDialog(Shell parent, File srcFile, IFile destFile) {
		super(parent);
		this.sourceFile = srcFile;
		this.destinationFile = destFile;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText(Messages.getString("ReplaceFileDialog.ReplaceFile"));
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 5;
		layout.verticalSpacing = 10;
		layout.horizontalSpacing = 10;
		layout.marginLeft = 5;
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		comp.setFont(parent.getFont());

		Composite holder = new Composite(comp, SWT.NONE);
		GridLayout holderLayout = new GridLayout(1, false);
		holderLayout.horizontalSpacing = 10;
		holderLayout.verticalSpacing = 15;
		holderLayout.marginLeft = 5;
		holderLayout.marginTop = 10;
		holderLayout.marginBottom = 10;
		holder.setLayout(holderLayout);
		holder.setLayoutData(new GridData(GridData.FILL_VERTICAL
				| GridData.HORIZONTAL_ALIGN_CENTER));

		Group group = new Group(holder, SWT.NONE);
		group.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		GridLayout groupLayout = new GridLayout(1, false);
		groupLayout.horizontalSpacing = 10;
		groupLayout.verticalSpacing = 30;
		groupLayout.marginLeft = 5;
		groupLayout.marginTop = 10;
		groupLayout.marginBottom = 10;
		group.setLayout(groupLayout);
		group.setText(Messages.getString("ReplaceFileDialog.ConfirmFileReplace"));

		new Font(getShell().getDisplay(), "Helvetica", 12, SWT.BOLD);

		// The question is built by concatenating two localized pieces around the file name, so
		// translations must fit that word order.
		String msg = Messages
				.getString("ReplaceFileDialog.RootFolderAlreadyContainsFile")
				+ sourceFile.getName()
				+ Messages.getString("ReplaceFileDialog.WouldYouLikeToReplace");
		replaceFileLabel = new Label(group, SWT.LEFT | SWT.WRAP);
		replaceFileLabel.setText(msg);

		// One bold font shared by both detail labels.
		Font fileDetailsFont = new Font(getShell().getDisplay(), "Helvetica",
				10, SWT.BOLD);

		// Two lines of the form "Size:\t<bytes>\nModified:\t<date>". The size is the raw number
		// from getFileSize, not a formatted size.
		String destDetails = Messages.getString("ReplaceFileDialog.Size")
				+ ":" + "\t" + destinationFile.getFileSize() + "\n"
				+ Messages.getString("ReplaceFileDialog.Modified") + ":"
				+ "\t" + destinationFile.getLastModifiedDate().toString();
		destinationFileDetailsLabel = new Label(group, SWT.LEFT | SWT.WRAP);
		destinationFileDetailsLabel.setFont(fileDetailsFont);
		destinationFileDetailsLabel.setText(destDetails);

		withLabel = new Label(group, SWT.LEFT | SWT.WRAP);
		withLabel.setText(Messages.getString("ReplaceFileDialog.withFile"));

		// File.lastModified gives milliseconds since the epoch and returns 0 when the file is
		// missing or cannot be read, which shows as the epoch date.
		Date modifiedDate = new Date(sourceFile.lastModified());

		// File.length is the raw byte count, 0 for a missing file, so both detail blocks use the
		// same units.
		String srcDetails = Messages.getString("ReplaceFileDialog.Size") + ":"
				+ "\t" + sourceFile.length() + "\n"
				+ Messages.getString("ReplaceFileDialog.Modified") + ":" + "\t"
				+ modifiedDate.toString();
		sourceFileDetailsLabel = new Label(group, SWT.LEFT | SWT.WRAP);
		sourceFileDetailsLabel.setFont(fileDetailsFont);
		sourceFileDetailsLabel.setText(srcDetails);

		return comp;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Because of the OK id, the base Dialog closes with Window.OK when Replace is pressed.
		replaceButton = createButton(parent, OK,
				Messages.getString("ReplaceFileDialog.Replace"), true);
		cancelButton = createButton(parent, CANCEL,
				Messages.getString("ReplaceFileDialog.Cancel"), true);
	}
}
