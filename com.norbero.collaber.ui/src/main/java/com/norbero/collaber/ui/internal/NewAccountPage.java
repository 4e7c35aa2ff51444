/*
 * Wizard page that collects a new account's name, relay, password with confirmation, email address
 * and a choice of contact directories. Every text edit, relay change or table selection change
 * reruns check. check validates the fields, sets the page description to the first problem found
 * and marks the page complete only when all rules pass. On success it also snapshots the field
 * values, and getAccount, called later with an ICollaber, creates the account from that snapshot
 * and registers each checked directory with its default identity.
 */
package com.norbero.collaber.ui.internal;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.ICollaber;
import com.norbero.collaber.core.IContactDirectory;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class NewAccountPage extends WizardPage implements
		ISelectionChangedListener, ModifyListener {

	private Label nameL;
	private Text confermPassT;
	private Text passT;
	private Text nameT;
	private Label confermPassL;
	private Label passL;
	private Label directoryProviderL;
	private CheckboxTableViewer ctv;
	/**
	 * Values copied by check the last time validation passed; getAccount uses these rather than
	 * the live widgets, except for its duplicate-name test.
	 */
	private Object[] dirs;
	private String pass;
	private String name;
	private Label emailIdL;
	private Text emailIdT;
	private String emailId;
	private Composite group;
	private Label relayL;
	private Combo relayCmb;
	private String relayServer;

	/*
	 * directory viewer providers
	 */
	private class ToolsViewContentProvider implements IStructuredContentProvider {
		/**
		 * Ignores the viewer input and always lists the directories the running plugin reports as
		 * available.
		 */
		public Object[] getElements(Object inputElement) {
			return CollaberPlugin.getCollaber().getAvailableContactDirectories();
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/*
	 * directory viewer providers
	 */
	class ToolsViewLabelProvider extends LabelProvider implements
			ITableLabelProvider {

		/**
		 * Column 0 shows the directory name and column 1 its description; other columns and
		 * non-directory objects get null.
		 */
		public String getColumnText(Object obj, int index) {
			if (obj instanceof IContactDirectory) {
				IContactDirectory dir = (IContactDirectory) obj;
				switch (index) {
				case 0:
					return dir.getName();

				case 1:
					return dir.getDescription();
				}
			}
			return null;
		}

		public Image getColumnImage(Object obj, int index) {
			if (index == 0) {
				return CollaberUiImages.VIRTUALFOLDER.createImage();
			}
			return null;
		}
	}

	public NewAccountPage(String pageName) {
		super(pageName);
	}

	public NewAccountPage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	@Override
	public void createControl(Composite parent) {
		group = new Composite(parent, SWT.NONE);

		GridLayout gl = new GridLayout(2, false);
		group.setLayout(gl);
		nameL = new Label(group, SWT.NONE);
		nameL.setText(Messages.getString("NewAccountPage.AccountNameLbl")); //$NON-NLS-1$
		nameT = new Text(group, SWT.BORDER);
		GridData gtd = new GridData(GridData.FILL_HORIZONTAL);
		nameT.setLayoutData(gtd);
		nameT.addModifyListener(this);
		nameT.setFocus();
		
		relayL = new Label(group, SWT.NONE);
		relayL.setText(Messages.getString("NewAccountPage.RelayLbl")); //$NON-NLS-1$
		relayCmb = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData grd = new GridData(GridData.FILL_HORIZONTAL);
		// Relay names come from ActivationWizardManager, and the first entry is preselected so a
		// relay is chosen even if the user never touches the combo.
		for (String relay: ActivationWizardManager.getInstance().getRelayNames()) {
			relayCmb.add(relay);
		}
		relayCmb.select(0);
		relayCmb.setLayoutData(grd);
		relayCmb.addModifyListener(this);

		passL = new Label(group, SWT.NONE);
		passL.setText(Messages.getString("NewAccountPage.PasswordLbl")); //$NON-NLS-1$
		passT = new Text(group, SWT.PASSWORD | SWT.BORDER);
		GridData gpd = new GridData(GridData.FILL_HORIZONTAL);
		passT.setLayoutData(gpd);
		passT.addModifyListener(this);

		confermPassL = new Label(group, SWT.NONE);
		confermPassL.setText(Messages.getString("NewAccountPage.ConfirmPasswordLbl")); //$NON-NLS-1$
		confermPassT = new Text(group, SWT.PASSWORD | SWT.BORDER);
		GridData gcpd = new GridData(GridData.FILL_HORIZONTAL);
		confermPassT.setLayoutData(gcpd);
		confermPassT.addModifyListener(this);

		emailIdL = new Label(group, SWT.NONE);
		emailIdL.setText(Messages.getString("NewAccountPage.EmailIDLbl")); //$NON-NLS-1$
		emailIdT = new Text(group, SWT.BORDER);
		GridData ged = new GridData(GridData.FILL_HORIZONTAL);
		emailIdT.setLayoutData(ged);
		emailIdT.addModifyListener(this);

		directoryProviderL = new Label(group, SWT.NONE);
		directoryProviderL.setText(Messages.getString("NewAccountPage.ContactDirectoriesTxt"));
		GridData d = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		d.horizontalSpan = 2;
		d.verticalIndent = 10;
		directoryProviderL.setLayoutData(d);

		// A check-box table lists the directories. setInput with an empty string only triggers the
		// content provider, which does not look at it, and every row starts checked.
		ctv = CheckboxTableViewer.newCheckList(group, SWT.BORDER);
		Table table = ctv.getTable();

		TableColumn nameColumn = new TableColumn(table, SWT.CENTER);
		nameColumn.setText(Messages.getString("NewAccountPage.NameTxt"));
		nameColumn.setWidth(200);

		TableColumn valColumn = new TableColumn(table, SWT.CENTER);
		valColumn.setText(Messages.getString("NewAccountPage.DescriptionTxt"));
		valColumn.setWidth(200);

		table.setHeaderVisible(true);
		table.setLayoutData(new GridData());
		ctv.setContentProvider(new ToolsViewContentProvider());
		ctv.setLabelProvider(new ToolsViewLabelProvider());
		ctv.setInput(""); //$NON-NLS-1$
		ctv.setAllChecked(true);
		ctv.addSelectionChangedListener(this);

		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		gd.minimumWidth = 200;
		gd.verticalIndent = 5;
		ctv.getControl().setLayoutData(gd);
		
		// The page starts incomplete and stays so until check passes on a later event.
		setPageComplete(false);
		setControl(group);
		nameT.setFocus();
	}

	public void selectionChanged(SelectionChangedEvent event) {
		setPageComplete(check());
	}

	/**
	 * All rules must hold: the name is non-empty, has no '@' or ',', and is at most 50 characters
	 * after trimming; the password equals the confirmation, the confirmation is non-empty, and the
	 * password has at least 8 characters; the email is non-empty and contains '@'. For example,
	 * name alice, password secret12 twice and email a@b passes. With secret1 twice every other
	 * rule holds, so setMsg reaches its last branch and reports the length.
	 */
	private boolean check() {
		if (!nameT.getText().equals("") && //$NON-NLS-1$
				!nameT.getText().contains("@") && !nameT.getText().contains(",") //$NON-NLS-1$ //$NON-NLS-2$
				&& nameT.getText().trim().length() <= 50 &&
				passT.getText().equals(confermPassT.getText())
				&& !confermPassT.getText().equals("") && //$NON-NLS-1$
				!emailIdT.getText().equals("") && //$NON-NLS-1$
				emailIdT.getText().contains("@") && passT.getText().length() > 7) { //$NON-NLS-1$

			// The snapshot is refreshed only on success; a failing check keeps the previous values
			// but returns false, so the page cannot finish.
			name = nameT.getText();
			pass = passT.getText();
			dirs = ctv.getCheckedElements();
			emailId = emailIdT.getText();
			relayServer = getRelay();
			setDescription(Messages.getString("NewAccountPage.CompleteTxt"));
			return true;
		}
		setMsg();
		return false;
	}

	private String getRelay() {
		// Maps the visible relay name back to its relay value through the same manager that
		// supplied the names.
		String name = relayCmb.getItem(relayCmb.getSelectionIndex());
		return ActivationWizardManager.getInstance().getRelayFromName(name);
	}

	/**
	 * Branches are tested in a fixed order, so only the first failing rule is reported; fields
	 * that pass every rule leave the description unchanged.
	 */
	private void setMsg() {
		if (nameT.getText().equals("")) { //$NON-NLS-1$
			setDescription(Messages
					.getString("NewAccountPage.ErrorNameFiledEmptyTxt")); //$NON-NLS-1$
		} else if (nameT.getText().contains("@") || nameT.getText().contains(",")) { //$NON-NLS-1$
			setDescription(Messages.getString("NewAccountPage.ErrorNameContent"));
		} else if (nameT.getText().trim().length() > 50) {
			setDescription(Messages.getString("NewAccountPage.ErrorNameLength"));
		} else if (confermPassT.getText().equals("")) { //$NON-NLS-1$
			setDescription(Messages
					.getString("NewAccountPage.ErrorPasswdFieldEmptyTxt")); //$NON-NLS-1$

		} else if (!passT.getText().equals(confermPassT.getText())) {
			setDescription(Messages
					.getString("NewAccountPage.ErrorPasswdNotMatchingTxt")); //$NON-NLS-1$
		} else if (emailIdT.getText().equals("")) { //$NON-NLS-1$
			setDescription(Messages
					.getString("NewAccountPage.ErrorEmailFieldEmptyTxt")); //$NON-NLS-1$
		} else if (emailIdT.getText().indexOf('@') < 0) {
			setDescription(Messages
					.getString("NewAccountPage.ErrorEmailNotValidTxt")); //$NON-NLS-1$
		} else if (passT.getText().length() < 8) {
			setDescription(Messages
					.getString("NewAccountPage.ErrorPasswdLengthTxt"));
		}

	}

	public void widgetSelected(SelectionEvent e) {
		setPageComplete(check());
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		setPageComplete(check());
	}

	public void modifyText(ModifyEvent e) {
		setPageComplete(check());
	}

	public IAccount getAccount(ICollaber collaber) {

		// Names are compared ignoring case, so an existing account Alice blocks alice. The user
		// then sees a message box and null is returned without creating anything.
		String[] accountNames = collaber.getAccountNames();
		for (int i = 0; i < accountNames.length; i++) {
			if (accountNames[i].equalsIgnoreCase(nameT.getText())) {
				MessageBox msg = new MessageBox(getShell(), SWT.OK);
				msg.setMessage(Messages
						.getString("NewAccountPage.ErrorAccountNameExistsTxt")); //$NON-NLS-1$
				msg.setText(Messages.getString("NewAccountPage.ErrorTxt")); //$NON-NLS-1$
				msg.open();
				return null;
			}
		}
		// A null from createAccount is passed straight back to the caller.
		IAccount acc = collaber.createAccount(name, pass, emailId,relayServer);
		if (acc == null) {
			return null;
		}

		// Registers every directory that was checked the last time check passed.
		for (Object c : this.dirs) {
			acc.getDefaultIdentity().register((IContactDirectory) c);
		}

		return acc;
	}

}
