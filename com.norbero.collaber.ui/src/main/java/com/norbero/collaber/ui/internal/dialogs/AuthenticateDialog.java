/*
 * Shows one contact's alias, status, email and fingerprint, and lets the user mark the contact as
 * authenticated under an alias of their choosing. A check box seeded from isAuthenticated controls
 * whether the alias field and the Apply button are enabled. authenticate pushes the check box
 * state and alias into the contact. Apply does that without closing the dialog, while OK does it
 * and then closes; Cancel writes nothing beyond what an earlier Apply already stored.
 */
package com.norbero.collaber.ui.internal.dialogs;

import com.norbero.collaber.core.IContact;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class AuthenticateDialog extends Dialog {
	/**
	 * Contact shown and updated. It must be non-null, since createDialogArea reads it straight
	 * away.
	 */
	private IContact contact;

	public AuthenticateDialog(Shell parent, IContact contact) {
		super(parent);
		this.contact = contact;
	}

	// SWT Widgets
	private Label stepsDescribedLabel;
	private Label userLabel;
	private Label fingerPrintLabel;
	private Label contactAuthenticatedLabel;
	private Label verifyAuthenticityStepsLabel;
	/**
	 * Its checked state is the single input authenticate() reads to decide between authenticating
	 * and revoking.
	 */
	private Button authenticateCheckBox;
	private Text authenticateAsEditBox;
	private Table userStatusTable;
	/**
	 * Created in createButtonsForButtonBar, which the base dialog runs after createDialogArea, so
	 * listeners in the dialog area can use it only once events arrive.
	 */
	private Button applyButton;
	/**
	 * Status texts are resolved once when the dialog object is constructed and reused whenever
	 * authenticate() updates the label.
	 */
	private final String contactAuthenticated = Messages.getString("AuthenticateDialog.InfoDirectlyAuthContactTxt"); //$NON-NLS-1$
	private final String contactNotAuthenticated = Messages.getString("AuthenticateDialog.InfoNotYetAuthTxt"); //$NON-NLS-1$

	protected Control createDialogArea(Composite parent) {
		String authenticationStepsText = Messages.getString("AuthenticateDialog.InfoAuthStepsHeadTxt", contact.getAlaise()); //$NON-NLS-1$
		this.getShell().setText(Messages.getString("AuthenticateDialog.AuthenticateTxt")); //$NON-NLS-1$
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
		GridLayout hLayout = new GridLayout(1, false);
		hLayout.horizontalSpacing = 10;
		hLayout.verticalSpacing = 15;
		hLayout.marginLeft = 5;
		holder.setLayout(hLayout);
		holder.setLayoutData(new GridData(GridData.FILL_VERTICAL
				| GridData.HORIZONTAL_ALIGN_CENTER));

		stepsDescribedLabel = new Label(holder, SWT.LEFT
				| SWT.WRAP);
		stepsDescribedLabel.setSize(20, 10);
		stepsDescribedLabel.setText(Messages.getString("AuthenticateDialog.InfoAuthForSecureTxt")); //$NON-NLS-1$
		stepsDescribedLabel.setLayoutData(new GridData(
				SWT.LEFT,
				SWT.CENTER, false, false));

		// A one-row summary table; its three columns receive the alias, status text and email at
		// indices 0 to 2.
		userStatusTable = new Table(holder, SWT.BORDER);
		userStatusTable.setLayoutData(new GridData(
				GridData.VERTICAL_ALIGN_CENTER));
		userStatusTable.setLinesVisible(false);
		userStatusTable.setHeaderVisible(true);
		TableColumn fullName = new TableColumn(userStatusTable, SWT.LEFT);
		fullName.setText(Messages.getString("AuthenticateDialog.FullNameTxt")); //$NON-NLS-1$
		TableColumn status = new TableColumn(userStatusTable, SWT.LEFT);
		status.setText(Messages.getString("AuthenticateDialog.StatusTxt")); //$NON-NLS-1$
		TableColumn email = new TableColumn(userStatusTable, SWT.LEFT);
		email.setText(Messages.getString("AuthenticateDialog.EmailTxt")); //$NON-NLS-1$
		// Set the Sizes of the columns
		fullName.setWidth(100);
		status.setWidth(100);
		email.setWidth(150);

		TableItem FINitem = new TableItem(userStatusTable, SWT.NONE);
		FINitem.setText(0, contact.getAlaise());
		FINitem.setText(1, contact.getStatusText());
		FINitem.setText(2, contact.getEmailAddress());

		// Shared bold font for the alias and fingerprint labels.
		Font font = new Font(this.getShell().getDisplay(), "Helvetica", 10,
				SWT.BOLD);
		userLabel = new Label(holder, SWT.WRAP | SWT.RIGHT);
		userLabel.setFont(font);
		userLabel.setText(contact.getAlaise());
		userLabel.setLayoutData(new GridData(
				SWT.LEFT,
				SWT.CENTER, false, false));
		fingerPrintLabel = new Label(holder, SWT.LEFT
				| SWT.WRAP);
		fingerPrintLabel.setFont(font);
		fingerPrintLabel
				.setText(Messages.getString("AuthenticateDialog.DigitalFingerPrintTxt") //$NON-NLS-1$
						+ contact.getFingerPrint());
		fingerPrintLabel.setLayoutData(new GridData(
				SWT.LEFT,
				SWT.CENTER, false, false));

		GridData authLblData = new GridData(
				SWT.LEFT, SWT.CENTER,
				false, false);
		authLblData.verticalSpan = 2;
		contactAuthenticatedLabel = new Label(holder, SWT.LEFT
				| SWT.WRAP);
		// The initial status text mirrors the contact's current state; authenticate() later
		// overwrites it to match the check box.
		if(contact.isAuthenticated()) {
			contactAuthenticatedLabel.setText(contactAuthenticated);
		}else {
			contactAuthenticatedLabel.setText(contactNotAuthenticated);
		}

		verifyAuthenticityStepsLabel = new Label(holder, SWT.LEFT
				| SWT.WRAP);
		verifyAuthenticityStepsLabel.setText(authenticationStepsText);
		verifyAuthenticityStepsLabel.setLayoutData(new GridData(
				SWT.LEFT,
				SWT.CENTER, false, false));
		authenticateCheckBox = new Button(holder, SWT.CHECK | SWT.LEFT);
		authenticateCheckBox.setText(Messages.getString("AuthenticateDialog.AuthenticateAsLbl")); //$NON-NLS-1$
		authenticateCheckBox.setLayoutData(new GridData(SWT.FILL,
				SWT.LEFT, true, false));
		
		if (contact.isAuthenticated()) {
			authenticateCheckBox.setSelection(true);
		}
		authenticateCheckBox.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// Any toggle enables Apply, even one that returns the box to its starting state,
				// and the alias field is editable only while the box is checked. The field is
				// referenced here before it is created below; this works because the listener only
				// runs on user clicks after the area is built.
				applyButton.setEnabled(true);
				if(authenticateCheckBox.getSelection()) {
					authenticateAsEditBox.setEnabled(true);
				}else {
					authenticateAsEditBox.setEnabled(false);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
		authenticateAsEditBox = new Text(holder, SWT.LEFT | SWT.BORDER);
		authenticateAsEditBox.setEditable(true);
		authenticateAsEditBox.setText(contact.getAlaise());
		authenticateAsEditBox.setLayoutData(new GridData(SWT.FILL,
				SWT.LEFT, true, false));
		// Disabled from the start when the contact is not yet authenticated, matching what the
		// listener does on later toggles.
		if(!authenticateCheckBox.getSelection()) {
			authenticateAsEditBox.setEnabled(false);
		}
		return comp;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Added after the standard buttons and given NO_ID, which the base buttonPressed does not
		// map to OK or Cancel. Pressing it therefore runs only its own listener and leaves the
		// dialog open.
		applyButton = super.createButton(parent, IDialogConstants.NO_ID,
				Messages.getString("AuthenticateDialog.ApplyTxt"), true); //$NON-NLS-1$
		// Stays disabled until the check box is toggled.
		applyButton.setEnabled(false);
		applyButton.addSelectionListener(new SelectionAdapter() {// For apply
										// button

					public void widgetSelected(SelectionEvent e) {
						applyWidgetSelected();

					}

				});

	}

	protected void applyWidgetSelected() {
		authenticate();
		// Disabled again after applying, so a second Apply needs another toggle.
		applyButton.setEnabled(false);
	}

	@Override
	protected void okPressed() {
		// Runs even if Apply already did, so OK always writes the current check box state.
		authenticate();
		super.okPressed();
	}

	private void authenticate() {
		if(authenticateCheckBox.getSelection()) {
			contactAuthenticatedLabel.setText(contactAuthenticated);
			// The alias is trimmed before storing, so " x " becomes "x", and an empty field stores
			// an empty alias.
			contact.setAlaise(authenticateAsEditBox.getText().trim());
			contact.authenticate(true);
		}else {
			contactAuthenticatedLabel.setText(contactNotAuthenticated);
			// Unchecked leaves the alias untouched and only revokes authentication.
			contact.authenticate(false);
		}
	}

}
