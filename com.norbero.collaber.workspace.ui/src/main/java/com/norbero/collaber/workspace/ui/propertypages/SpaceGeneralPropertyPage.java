package com.norbero.collaber.workspace.ui.propertypages;

import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.workspace.IWorkSpace;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Property page showing a space's version, creator, creation time, tool count and description,
 * with the description editable under change-space permission.
 */
public class SpaceGeneralPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {

	private Label versionLabel;
	private Label versionText;
	private Label createdOnLabel;
	private Label createdOnText;
	private Label descriptionLabel;
	private StyledText descriptionText;
	private Label noOfToolsLabel;
	private Label noofToolsText;
	private IWorkSpace space;
	private Group descriptionGroup;
	private Label createdByLabel;
	private Label createdByText;

	@Override
	protected Control createContents(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout dialogShellLayout = new GridLayout(1, false);
		dialogShellLayout.marginTop = 20;
		dialogShellLayout.marginWidth = 10;
		dialogShellLayout.verticalSpacing = 10;
		GridData versionTextLData = new GridData(GridData.FILL_HORIZONTAL, GridData.FILL_VERTICAL, true, true);
		versionTextLData.minimumWidth = 200;
		versionTextLData.widthHint = 20;
		GridData versionLabelLData = new GridData(GridData.BEGINNING, GridData.CENTER, false,
				false);
		versionLabelLData.widthHint = 100;
		composite.setLayout(dialogShellLayout);
		Group general = new Group(composite, SWT.NONE);
		general.setText(Messages.getString("SpaceGeneralPropertyPage.DetailsTxt")); //$NON-NLS-1$

		GridData spaceG = new GridData(GridData.FILL_HORIZONTAL);

		general.setLayoutData(spaceG);
		GridLayout innerLayout = new GridLayout(2, false);
		general.setLayout(innerLayout);

		versionLabel = new Label(general, SWT.NONE);
		versionLabel.setLayoutData(versionLabelLData);
		versionLabel.setText(Messages.getString("SpaceGeneralPropertyPage.VersionTxt")); //$NON-NLS-1$
		versionText = new Label(general, SWT.LEFT | SWT.SHADOW_IN);
		versionText.setLayoutData(versionTextLData);
		// The element must be set before the contents are built, since every field is read from
		// the space here.
		versionText.setText(space.getTemplate().getVersion());

		createdByLabel = new Label(general, SWT.NONE);
		createdByLabel.setLayoutData(versionLabelLData);
		createdByLabel.setText(Messages.getString("SpaceGeneralPropertyPage.CreatedByTxt")); //$NON-NLS-1$
		createdByText = new Label(general, SWT.LEFT);
		createdByText.setText(space.getCreator().getName());
		createdByText.setLayoutData(versionTextLData);

		createdOnLabel = new Label(general, SWT.NONE);
		createdOnLabel.setText(Messages.getString("SpaceGeneralPropertyPage.CreatedOnTxt")); //$NON-NLS-1$
		createdOnLabel.setLayoutData(versionLabelLData);
		createdOnText = new Label(general, SWT.LEFT | SWT.SHADOW_IN);
		// Both placeholders use the same argument, so the creation date and its time appear
		// together.
		createdOnText.setText(MessageFormat.format("{0,date} {0,time}", space.getCreatedDate()));
		createdOnText.setLayoutData(versionTextLData);

		noOfToolsLabel = new Label(general, SWT.NONE);
		noOfToolsLabel.setText(Messages.getString("SpaceGeneralPropertyPage.NoofToolsTxt")); //$NON-NLS-1$
		noOfToolsLabel.setLayoutData(versionLabelLData);
		noofToolsText = new Label(general, SWT.LEFT | SWT.SHADOW_IN);
		noofToolsText.setText(Integer.toString(space.getTools().length));
		noofToolsText.setLayoutData(versionTextLData);
		
		descriptionGroup = new Group(composite, SWT.NONE);
		descriptionGroup.setText(Messages.getString("SpaceGeneralPropertyPage.DescriptionTxt")); //$NON-NLS-1$

		GridData descriptionGLData = new GridData(GridData.FILL_HORIZONTAL);
		descriptionGroup.setLayoutData(descriptionGLData);
		GridLayout innerLayout1 = new GridLayout(1, false);
		descriptionGroup.setLayout(innerLayout1);
		
		descriptionText = new StyledText(descriptionGroup, SWT.WRAP | SWT.MULTI | SWT.READ_ONLY
				| SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		descriptionText.forceFocus();
		GridData data = new GridData(GridData.FILL_HORIZONTAL, GridData.FILL_VERTICAL, true, true);
		data.horizontalSpan = 2;
		data.verticalSpan = 5;
		data.minimumWidth = 400;
		data.heightHint = 250;
		data.widthHint = 20;
		// The description stays read-only unless the identity holds the change-space permission.
		descriptionText.setText(space.getDescription());
		
		if (space
				.getPermission("PERMISSION_CHANGE_SPACE").check(
						space.getIdentityMember())) {
			descriptionText.setEditable(true);
		}
		descriptionText.setLayoutData(data);

		 // Returns null rather than the composite.
		 return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public IAdaptable getElement() {
		return space;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setElement(IAdaptable element) {

		// The element is expected to be a workspace; any other type fails the cast.
		this.space = (IWorkSpace) element;

	}

	/**
	 * Called when the user presses the Apply button.
	 * 
	 */
	@Override
	protected void performApply() {

		try {
			// The raw text is compared but the trimmed text is saved, so text differing only in
			// outer spaces is written again on every apply.
			if (!space.getDescription().equals(descriptionText.getText())) {
				space.setDescription(descriptionText.getText().trim());
			}
		} catch (InsufficientPermissionException e) {
			e.printStackTrace();
			setErrorMessage(Messages.getString("SpaceGeneralPropertyPage.InsufficientPermissions")); //$NON-NLS-1$
		}
	
		super.performApply();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean performOk() {
		
			// Same save as performApply, because OK does not go through performApply.
			try {
				if (!space.getDescription().equals(descriptionText.getText())) {
					space.setDescription(descriptionText.getText().trim());
				}
			} catch (InsufficientPermissionException e) {
				e.printStackTrace();
				// The dialog stays open with the edit, and the page says why it was not saved.
				setErrorMessage(Messages.getString("SpaceGeneralPropertyPage.InsufficientPermissions")); //$NON-NLS-1$
				return false;
			}
		return super.performOk();
	}
}
