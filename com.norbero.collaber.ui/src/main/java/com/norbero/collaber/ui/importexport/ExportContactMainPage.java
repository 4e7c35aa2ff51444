/*
 * Builds the wizard page that collects where to export a contact and which contact to export. The
 * contacts are read once, when the page is constructed, from the default identity of the plugin
 * account. createControl lists their names in a combo in array order, so a combo index is also an
 * index into that array. Choosing an entry fills a disabled text box with that contact's email
 * address. Completion is recomputed from the widgets by isPageComplete, and the wizard reads the
 * results through getLocation and getContact.
 */
package com.norbero.collaber.ui.importexport;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.ui.CollaberUIPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ExportContactMainPage extends WizardPage {

	/**
	 * Read once at construction, and every lookup by combo index uses this same array, so its
	 * order must not change while the page is shown.
	 */
	private IContact[] contacts = CollaberUIPlugin.getAccount()
			.getDefaultIdentity().getContacts();
	private Group exportGroup;
	private Button browse;
	private Text text1;
	private Label label1;
	private Group exportContact;
	private Combo selectComboContact;
	private Group selectContactGroup;
	private Label contactLabel;
	private Label contactEmailLabel;
	private Text emailIdText;

	/**
	 * Replaces the flag-based JFace check with a live one: the page is complete only when the
	 * trimmed path is non-empty and a combo entry is selected, so a path of three spaces counts as
	 * empty. It reads widgets built in createControl, so it only works after that method has run.
	 * The setPageComplete calls elsewhere mainly make JFace refresh the buttons, and the buttons
	 * then ask this method.
	 */
	@Override
	public boolean isPageComplete() {
		if (text1.getText().trim().equals("")
				|| selectComboContact.getSelectionIndex() == -1) {
			return false;
		}
		return true;
	}

	public ExportContactMainPage(String pageName) {
		super(pageName);
	}

	public ExportContactMainPage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	public void createControl(Composite parent) {
		try {
			Composite topLevel = new Composite(parent, SWT.NONE);
			topLevel.setLayout(new GridLayout());
			exportContact = new Group(topLevel, SWT.NONE);
			exportContact.setLayout(new GridLayout());
			exportContact
					.setText(Messages.getString("ExportContactMainPage.ExportContactTxt"));
			exportContact.setLayoutData(new GridData(GridData.FILL_BOTH));
			{
				exportGroup = new Group(exportContact, SWT.NONE);
				exportGroup.setLayout(new GridLayout(2, false));
				exportGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
				exportGroup
						.setText(Messages.getString("ExportContactMainPage.SelectContactTxt"));
				{
					label1 = new Label(exportGroup, SWT.NONE);
					label1.setText(Messages
							.getString("ExportContactMainPage.SelectExportLoactionTxt"));
					label1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
							true, false, 2, 1));
				}
				{
					text1 = new Text(exportGroup, SWT.BORDER);
					text1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
					// Re-checks completion on every keystroke, so typing or clearing the path
					// updates the wizard buttons at once.
					text1.addModifyListener(new ModifyListener() {
						public void modifyText(ModifyEvent evt) {
							setPageComplete(isPageComplete());
						}
					});
					text1.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent evt) {
							text1WidgetSelected(evt);
						}
					});
				}
				{
					browse = new Button(exportGroup, SWT.PUSH | SWT.CENTER);
					browse.setText(Messages
							.getString("ExportContactMainPage.BrowseTxt"));
					browse.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
							false, false));
					browse.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent evt) {
							browseWidgetSelected(evt);
						}
					});
				}
			}
			{
				selectContactGroup = new Group(exportContact, SWT.NONE);
				selectContactGroup.setLayout(new GridLayout(2, false));
				selectContactGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

				selectContactGroup
						.setText(Messages
								.getString("ExportContactMainPage.SelectContactExportTxt"));
				contactLabel = new Label(selectContactGroup, SWT.NONE);
				contactLabel
						.setText(Messages
								.getString("ExportContactMainPage.SelectContactExportLbl"));
				selectComboContact = new Combo(selectContactGroup, SWT.DROP_DOWN);
				selectComboContact.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				// Items are added in array order, so the third item, at index 2, maps to
				// contacts[2].
				for (IContact contact : contacts) {
					selectComboContact.add(contact.getAlaise());
				}
				selectComboContact.addSelectionListener(new SelectionListener() {
					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						// A default selection, such as Enter in the combo, always jumps to the
						// first contact and shows that contact's address.
						selectComboContact.select(0);
						emailIdText.setText(contacts[0].getEmailAddress());
					}

					@Override
					public void widgetSelected(SelectionEvent e) {
						// Looks up the contact at the selected index and shows its address in the
						// read-only box.
						emailIdText.setText(contacts[selectComboContact
								.getSelectionIndex()].getEmailAddress());
						setPageComplete(true);
					}
				});
				contactEmailLabel = new Label(selectContactGroup, SWT.NONE);
				contactEmailLabel
						.setText(Messages
								.getString("ExportContactMainPage.EmailIDLbl"));
				emailIdText = new Text(selectContactGroup, SWT.BORDER);
				emailIdText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				emailIdText.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent evt) {
					}
				});
				// Disabled so the address is shown but cannot be edited.
				emailIdText.setEnabled(false);
			}
			topLevel.layout();
			setControl(topLevel);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a save dialog filtered to *.ccd. A chosen path goes into the text box, which also
	 * fires its modify listener, and then the page is flagged complete. A cancel changes nothing.
	 */
	private void browseWidgetSelected(SelectionEvent evt) {
		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
		dialog.setText(Messages
				.getString("ExportContactMainPage.ExportContactInfoTxt"));
		dialog.setFilterNames(new String[] { Messages
				.getString("ExportContactMainPage.CollaberContactExt") });
		dialog.setFilterExtensions(new String[] { "*.ccd" });
		String path = dialog.open();
		// null when the dialog was cancelled
		if (path != null) {
			text1.setText(path);
			setPageComplete(true);
		}
	}

	private void text1WidgetSelected(SelectionEvent evt) {
	}

	public String getLocation() {
		return text1.getText();
	}

	/**
	 * Maps the combo selection back to the contact array. With no selection the index is -1, which
	 * is not a valid array index, so call this only once the page is complete.
	 */
	public IContact getContact() {
		return contacts[selectComboContact.getSelectionIndex()];
	}
}
