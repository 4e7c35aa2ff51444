/*
 * A property page for a tool that shows a bold heading with the tool name, a details group of
 * labels for template version, creator, creation time and last modification, and a description box
 * below. setElement must be called before createContents, which reads every value from the stored
 * tool. The description is written back through setDescription on Apply or OK, and it is compared
 * and stored in trimmed form. Editing is allowed only when the identity holds the modify-tool
 * permission.
 */
package com.norbero.collaber.workspace.ui.propertypages;

import com.norbero.collaber.workspace.ITool;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class ToolGeneralPropertyPage extends PropertyPage implements
		IWorkbenchPropertyPage {
	private Label toolNameL;
	private Label dividerL1;
	private Label versionL;
	private Label createdByL;
	private Label createdOnL;
	private Label modifiedOnL;
	private Label descriptionL;
	private Group toolPropertyG;
	private StyledText descriptionText;
	private Label versionText;
	private Label createdOnText;
	private Label lastModifiedOnText;
	private Group detailG;
	/**
	 * Set by setElement; every value shown and the description save go through it.
	 */
	private ITool tool;
	private Label createdByText;

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// The outer composite has two columns: the heading, the details group and the description
		// box each span both, while the description caption takes a single cell.
		GridLayout dialogShellLayout = new GridLayout(2, false);
		composite.setLayout(dialogShellLayout);
		dialogShellLayout.marginTop = 20;
		dialogShellLayout.marginWidth = 10;
		dialogShellLayout.verticalSpacing = 10;
		GridData data = new GridData(GridData.FILL_HORIZONTAL, GridData.FILL_VERTICAL, true, false);
		data.horizontalSpan = 2;
		toolNameL = new Label(composite, SWT.NONE);
		toolNameL.setText(tool.getName());
		GridData namedata = new GridData(GridData.FILL_HORIZONTAL, GridData.FILL_VERTICAL, true, false);
		namedata.horizontalSpan = 2;
		// A new 12-point bold font is created on the shell's display for the heading only.
		toolNameL.setFont(new Font(getShell().getDisplay(), "Tahoma", 12,
				SWT.BOLD));
		toolNameL.setLayoutData(namedata);

		detailG = new Group(composite, SWT.NONE);
		detailG.setText(Messages.getString("ToolGeneralPropertyPage.DetailsTxt")); //$NON-NLS-1$
		detailG.setFont(new Font(getShell().getDisplay(), "Bold", 8,
				4));
		detailG.setLayoutData(data);
		GridLayout detailGLayout = new GridLayout(2, false);
		detailG.setLayout(detailGLayout);
		// This one GridData is shared by every value label in the details group, and the next by
		// every caption.
		GridData versionTextLData = new GridData(GridData.FILL_HORIZONTAL, GridData.FILL_VERTICAL, true, true);
		versionTextLData.minimumWidth = 200;
		versionTextLData.widthHint = 20;
		GridData versionLabelLData = new GridData(GridData.BEGINNING, GridData.CENTER, false,
				false);
		versionLabelLData.widthHint = 100;
		
		versionL = new Label(detailG, SWT.NONE);
		versionL.setLayoutData(versionLabelLData);
		versionL.setText(Messages.getString("ToolGeneralPropertyPage.VersionLbl")); //$NON-NLS-1$
		
		versionText = new Label(detailG, SWT.BEGINNING | SWT.SHADOW_IN);
		versionText.setLayoutData(versionTextLData);
		versionText.setText(tool.getToolTemplate().getVersion());
		
		createdByL = new Label(detailG, SWT.NONE);
		createdByL.setText(Messages.getString("ToolGeneralPropertyPage.CreatedByLbl")); //$NON-NLS-1$
		createdByL.setLayoutData(versionLabelLData);
		createdByText = new Label(detailG, SWT.BEGINNING | SWT.SHADOW_IN);
		// The creator is shown through toString rather than through a name accessor.
		createdByText.setText(tool.getCreator().toString());
		createdByText.setLayoutData(versionTextLData);
		
		createdOnL = new Label(detailG, SWT.NONE);
		createdOnL.setText(Messages.getString("ToolGeneralPropertyPage.CreatedOnLbl")); //$NON-NLS-1$
		createdOnL.setLayoutData(versionLabelLData);
		createdOnText = new Label(detailG, SWT.BEGINNING | SWT.SHADOW_IN);
		// The same date is formatted twice, as a date and then as a time, in the default locale's
		// styles.
		createdOnText.setText(MessageFormat.format("{0,date} {0,time}",
				tool.getCreatedDate()));
		createdOnText.setLayoutData(versionTextLData);
		
		modifiedOnL = new Label(detailG, SWT.NONE);
		modifiedOnL.setText(Messages.getString("ToolGeneralPropertyPage.LastModifiedOnLbl")); //$NON-NLS-1$
		modifiedOnL.setLayoutData(versionLabelLData);
		lastModifiedOnText = new Label(detailG, SWT.BEGINNING | SWT.SHADOW_IN);
		// Same date-then-time format, applied to the last modification date.
		lastModifiedOnText.setText(MessageFormat.format("{0,date} {0,time}",
				tool.getLastModifiedDate()));
		lastModifiedOnText.setLayoutData(versionTextLData);

		descriptionL = new Label(composite, SWT.NONE);
		GridData data1 = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		data.horizontalSpan = 2;
		descriptionL.setLayoutData(data1);
		descriptionL.setText(Messages.getString("ToolGeneralPropertyPage.DescriptionLbl")); //$NON-NLS-1$
		descriptionText = new StyledText(composite, SWT.WRAP | SWT.MULTI
				| SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		descriptionText.forceFocus();
		descriptionText.setText(tool.getDescription());
		
		// Fills and grows in both directions; minimumWidth and minimumHeight keep the box at least
		// 350 by 150 pixels while it grabs extra space.
		GridData data2 = new GridData(GridData.FILL_HORIZONTAL, GridData.FILL_VERTICAL, true, true);
		data2.horizontalSpan = 2;
		data2.verticalSpan = 2;
		data2.minimumWidth = 350;
		data2.minimumHeight = 150;
		data2.widthHint = 20;
		descriptionText.setLayoutData(data2);

		// The description is editable only when the user holds the modify-tool permission.
		if (tool.getPermission("PERMISSION_MODIFY_TOOL").check(
				tool.getIdentityMember())) {
			descriptionText.setEditable(true);
		} else {
			// Editability is set in both cases, because this StyledText was created without
			// READ_ONLY and so starts out editable.
			descriptionText.setEditable(false);
		}
		return parent;
	}

	/**
	 * {@inheritDoc}
	 */
	public IAdaptable getElement() {
		return tool;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setElement(IAdaptable element) {

		// The cast expects the page to receive only tool elements; any other element throws
		// ClassCastException.
		this.tool = (ITool) element;

	}

	/**
	 * Called when the user presses the Apply button.
	 * 
	 */
	@Override
	protected void performApply() {
		// Both sides are trimmed before comparing, so an edit that only adds space at the ends,
		// such as a trailing newline, is not saved.
		if (!tool.getDescription().equals(descriptionText.getText().trim())) {
			tool.setDescription(descriptionText.getText().trim());
		}
		super.performApply();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean performOk() {
		// Repeats the apply save, so the edit is stored even if Apply was never pressed.
		if (!tool.getDescription().equals(descriptionText.getText().trim())) {
			tool.setDescription(descriptionText.getText().trim());
		}
		return super.performOk();
	}

}
