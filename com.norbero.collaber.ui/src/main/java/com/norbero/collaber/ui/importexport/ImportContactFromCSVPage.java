/*
 * Builds a wizard page where the user picks a CSV file of contacts, either by typing its path or
 * through a browse dialog. Typing keeps the page complete only while the text names an existing
 * regular file. A path chosen in the dialog marks the page complete directly. The wizard reads the
 * chosen path through getCvsFilePath.
 */
package com.norbero.collaber.ui.importexport;

import com.norbero.collaber.ui.resources.CollaberUiImages;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ImportContactFromCSVPage extends WizardPage implements
		SelectionListener {

	/**
	 * The platform separator, used to join the dialog's folder and file name into one path.
	 */
	private static String FS = System.getProperty("file.separator");

	private Composite group;
	private Button browseButton;
	private Text selectFileTextBox;
	private Label importContactsLabel;
	private String fileName;

	/**
	 * Uses the page name as the title and shows the contact image.
	 */
	public ImportContactFromCSVPage(String pageName) {
		super(pageName);
		setTitle(pageName);
		setImageDescriptor(CollaberUiImages.CONTACT);
	}

	public ImportContactFromCSVPage(String pageName, String title,
			ImageDescriptor titleImage, DisplayContactInformationPage page2) {
		super(pageName, title, titleImage);
	}

	public String getCvsFilePath() {
		return selectFileTextBox.getText();
	}

	public void widgetSelected(SelectionEvent e) {
		setPageComplete(true);

		return;
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	@Override
	public void createControl(Composite parent) {
		String importContactDescription = Messages
				.getString("ImportContactFromCSVPage.ImportOutlookContactTxt");
		group = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 10;
		layout.marginWidth = 5;
		layout.verticalSpacing = 10;
		layout.horizontalSpacing = 10;
		// Completion set here is overridden by the setPageComplete(false) at the end, so the page
		// starts incomplete until a file is browsed or its path typed.
		setPageComplete(true);
		group.setLayout(layout);
		group.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		group.setFont(parent.getFont());

		GridData gd1 = new GridData(SWT.LEFT, SWT.LEFT, true,
				false);
		gd1.horizontalSpan = 2;
		importContactsLabel = new Label(group, SWT.LEFT | SWT.WRAP);
		importContactsLabel.setText(importContactDescription);
		importContactsLabel.setLayoutData(gd1);

		GridData gd2 = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd2.minimumWidth = 100;
		gd2.widthHint = 300;
		gd2.grabExcessHorizontalSpace = false;
		selectFileTextBox = new Text(group, SWT.BORDER | SWT.LEFT);
		selectFileTextBox.setEditable(true);
		selectFileTextBox.setLayoutData(gd2);
		selectFileTextBox.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Completion follows whether the text names an existing regular file, so a
				// directory or a missing path leaves the page incomplete.
				setPageComplete(new File(selectFileTextBox.getText()).isFile());
			}
		});

		browseButton = new Button(group, SWT.PUSH | SWT.LEFT);
		browseButton.setText(Messages
				.getString("ImportContactFromCSVPage.BrowseTxt1"));
		browseButton.setLayoutData(new GridData(SWT.LEFT, SWT.RIGHT, false,
				false));
		browseButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// An open dialog filtered to *.csv, with a file name from the messages file filled
				// in as the default.
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				dialog.setFilterExtensions(new String[] { "*.csv" });
				dialog.setFileName(Messages
						.getString("ImportContactFromCSVPage.MyWorkspaceTxt"));
				// A cancelled dialog leaves the page as it was; otherwise the path is rebuilt from
				// the filter path and file name.
				if (dialog.open() == null) {
					return;
				}
				fileName = dialog.getFilterPath();
				fileName += FS + dialog.getFileName();
				selectFileTextBox.setText(fileName);
				setPageComplete(true);
			}

		});
		// Sizes the composite to its preferred size, where -1 means no width or height hint.
		group.setSize(group.computeSize(-1, -1));

		// Replaces the first layout, so the margins and horizontal spacing set earlier no longer
		// apply. Only the two columns and a vertical spacing of 10 remain, and every other setting
		// takes the GridLayout default.
		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		gl.verticalSpacing = 10;
		group.setLayout(gl);
		group.layout();
		setPageComplete(false);

		setControl(group);
	}
}
