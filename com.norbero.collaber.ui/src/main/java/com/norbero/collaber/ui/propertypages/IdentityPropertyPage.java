/*
 * Shows the name, alias, email address and grouped fingerprint of one identity, and lets the user
 * change the alias and the email address through dialogs. The identity comes from setElement when
 * the page opens as a property page, or from init when it opens as a preference page. One of them
 * must run before createContents, because initData reads the identity. Dialog results only update
 * emailAddress, aliasName, their labels and isDirty. applyChanges copies the pending values onto
 * the identity from performOk, from performApply, or from okToLeave when the user confirms there.
 */
package com.norbero.collaber.ui.propertypages;

import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.internal.dialogs.AliasDialog;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class IdentityPropertyPage extends PropertyPage implements IWorkbenchPropertyPage, IWorkbenchPreferencePage {

	private Group detailsG;
	private Label fingerPrintL, nameL, emailIdL, statusL;
	private Link editB;
	private IIdentity identity;
	private IAccount acc;
	private Composite top;
	private Link saveConL;
	private Link emailConL;
	private Label aliasL;
	private Button btChangeAlias;
	/**
	 * Pending edits, first copied from the identity by setElement or init. applyChanges calls
	 * equals on both, so neither may be null when the page is confirmed.
	 */
	private String emailAddress;
	private String aliasName;
	/**
	 * Set whenever a change dialog closes with OK, even if the value entered equals the old one.
	 * applyChanges clears it, and okToLeave asks about saving only while it is set.
	 */
	private boolean isDirty = false;

	public IdentityPropertyPage() {
		// Hides the Restore Defaults and Apply buttons, so edits reach the identity through
		// performOk or through the confirm prompt in okToLeave.
		noDefaultAndApplyButton();
	}
	
	protected Control createContents(Composite parent) {

		top = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		top.setLayout(layout);
		top.setLayoutData(new GridData(GridData.FILL_BOTH));

		detailsG = new Group(top, SWT.NONE);
		// Two columns: the name and fingerprint labels span both, while the alias row and the
		// email row each pair a label with its change button, aligned right.
		GridLayout grpLayout = new GridLayout(2, false);
		grpLayout.verticalSpacing = 20;
		detailsG.setLayout(grpLayout);
		detailsG.setLayoutData(new GridData(GridData.FILL_BOTH));
		detailsG.setFont(new Font(getShell().getDisplay(), "Tahoma", 8, SWT.BOLD));

		nameL = new Label(detailsG, SWT.WRAP);
		nameL.setLayoutData(new GridData(GridData.FILL,SWT.CENTER, true, false,2,1));

		aliasL = new Label(detailsG, SWT.WRAP);
		aliasL.setLayoutData(new GridData());
		
		btChangeAlias = new Button(detailsG,SWT.NONE);
		btChangeAlias.setText(Messages.getString("IdentityPropertyPage.ChangeAlias"));
		btChangeAlias.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
						changeAliasWidgetSelected();
			}
		});
		btChangeAlias.setLayoutData(new GridData(SWT.RIGHT,SWT.CENTER, false, false));
		
		
		emailIdL = new Label(detailsG, SWT.WRAP);
		emailIdL.setLayoutData(new GridData());

		Button btChangeEmail = new Button(detailsG,SWT.PUSH);
		btChangeEmail.setText(Messages.getString("IdentityPropertyPage.ChangeEmail"));
		btChangeEmail.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
						changeEmailWidgetSelected();
			}
		});
		btChangeEmail.setLayoutData(new GridData(SWT.RIGHT,SWT.CENTER, false, false));
		
				
		fingerPrintL = new Label(detailsG, SWT.NONE);
		fingerPrintL.setLayoutData(new GridData(GridData.FILL,SWT.CENTER, true, false,2,1));

		saveConL = new Link(detailsG, SWT.NONE);
		saveConL.setText(Messages.getString("IdentityPropertyPage.SaveContactAsFileTxt"));
		saveConL.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				emailLWidgetSelected(evt);
			}
		});
		
		// Must come after every label exists, since initData sets their text, and it needs
		// identity to be set already.
		initData();

		return parent;

	}

	protected void changeEmailWidgetSelected() {
		IInputValidator validator = new IInputValidator() {
			
			@Override
			public String isValid(String newText) {				
				if (newText.trim().equals("") || newText.indexOf("@") == -1 
						 || newText.indexOf(".") == -1 || (newText.indexOf(".") == (newText.length()-1 ) )) {
					return Messages.getString("IdentityPropertyPage.InvalidEmail");
				}
				return null;
			}
		};
		
		// The dialog starts from the address stored on the identity, not from an unapplied edit
		// held in emailAddress.
		InputDialog dialog = new InputDialog(getShell(),
				Messages.getString("IdentityPropertyPage.ChangeEmail"), 
				Messages.getString("IdentityPropertyPage.EnterNewEmail"), 
				identity.getEmailAddress(), validator);
		
		if(dialog.open()==Window.OK){
			isDirty = true;
			emailAddress = dialog.getValue();
			emailIdL.setText(Messages.getString("IdentityPropertyPage.EmailAddressLbl") + emailAddress);
			emailIdL.pack();
		}
	}


	/**
	 * Writes each pending value only when it differs from the identity's, so an unchanged field
	 * causes no setter call.
	 */
	private void applyChanges() {
		if(!emailAddress.equals(identity.getEmailAddress()))
			identity.setEmailAddress(emailAddress);
		if(!aliasName.equals(identity.getContact().getAlaise()))
			identity.getContact().setAlaise(aliasName);
		isDirty = false;
	}
	
	protected void changeAliasWidgetSelected() {
		// Unlike the email dialog, this one starts from the pending aliasName. Blocking makes open
		// return only after the dialog closes, so its return code can be checked.
		AliasDialog dialog = new AliasDialog(getShell(),aliasName);
		dialog.setBlockOnOpen(true);
		if(dialog.open()==Window.OK){
			isDirty = true;
			aliasName = dialog.getAlias();
			aliasL.setText(Messages.getString("IdentityPropertyPage.Alias") + aliasName);
			aliasL.pack();
		}
	}

	@Override
	public IAdaptable getElement() {
		return this.identity;
	}

	public void setElement(IAdaptable element) {
		// An element that is not an IIdentity fails this cast with a ClassCastException. The
		// getters below then seed the pending values.
		this.identity = (IIdentity) element;
		emailAddress = identity.getEmailAddress();
		aliasName = identity.getContact().getAlaise();
		acc=identity.getAccount();
	}

	/**
	 * The labels show the page's identity, set in setElement or init.
	 */
	private void initData() {

		IIdentity id = identity;

		nameL.setText(Messages.getString("IdentityPropertyPage.NameLbl") + id.getName());
		nameL.pack();
		
		aliasL.setText(Messages.getString("IdentityPropertyPage.Alias") + id.getContact().getAlaise());
		aliasL.pack();
		
		emailIdL.setText(Messages.getString("IdentityPropertyPage.EmailAddressLbl") + id.getEmailAddress());
		emailIdL.pack();
		
		fingerPrintL.setText(Messages.getString("IdentityPropertyPage.FingerPrintLbl") + getFingerPrint(id.getContact()));
		fingerPrintL.pack();
	}

	// Groups the fingerprint into blocks of four, separated alternately by ':' and '-'
	private String getFingerPrint(IContact con) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(con.getFingerPrint());
		// res starts at one less than the number of whole four-character blocks. Positions 4*res
		// are visited from right to left, so each insert leaves the lower offsets unchanged; even
		// res gets ':' and odd res gets '-'. For the 16 characters ABCDEFGHIJKLMNOP, res runs 3,
		// 2, 1 and gives ABCD-EFGH:IJKL-MNOP. A 10-character value only gets a '-' at offset 4,
		// leaving the last six characters together, and a value shorter than 8 characters is
		// returned unchanged.
		int res = buffer.length() / 4;
		res--;
		for (; res > 0 ; res--) {
			if (4 * res % 8 == 0) {
				buffer.insert(4 * res, ':');
			} else {
				buffer.insert(4 * res, '-');
			}
		}
		return buffer.toString();
	}
	
	private void emailLWidgetSelected(SelectionEvent evt) {
		System.out.println("emailL.widgetSelected, event=" + evt);
	}

	public void init(IWorkbench workbench) {
		// Entry point when the page is shown as a preference page: takes the identity for the
		// active workbench window and seeds the same pending values as setElement.
		identity = CollaberUIPlugin.getIdentity(workbench.getActiveWorkbenchWindow());
		emailAddress = identity.getEmailAddress();
		aliasName = identity.getContact().getAlaise(); 
		acc = identity.getAccount();
	}
	
	@Override
	protected void performApply() {
		applyChanges();
		super.performApply();
	}
	
	@Override
	public boolean performOk() {
		applyChanges();
		return super.performOk();
	}
	
	@Override
	public boolean okToLeave() {
		// When edits are pending, OK in the confirm dialog saves them through performApply.
		// Cancelling restores both pending values and their labels from the identity before
		// calling performCancel.
		if(isDirty){
			if(MessageDialog.openConfirm(getShell(),Messages.getString("IdentityPropertyPage.SaveChanges"),
							Messages.getString("IdentityPropertyPage.UncommittedChangesMessage"))) {
				performApply();
			}
			else{
				emailAddress = identity.getEmailAddress();
				emailIdL.setText(Messages.getString("IdentityPropertyPage.EmailAddressLbl") + emailAddress);
				emailIdL.pack();
				aliasName = identity.getContact().getAlaise();
				aliasL.setText(Messages.getString("IdentityPropertyPage.Alias") + aliasName);
				performCancel();
			}
		}
		return super.okToLeave();
	}
	
}
