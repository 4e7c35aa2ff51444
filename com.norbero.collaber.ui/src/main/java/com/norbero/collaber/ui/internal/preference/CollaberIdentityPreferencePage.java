/*
 * Builds a preference page that shows the identity tied to the active workbench window: its
 * account name, a details group, a column of buttons and links, and two list-option combos.
 * createContents looks up the identity first through getIdentity, then places every control on one
 * FormLayout composite at fixed pixel offsets. The details group is the exception: its four
 * entries stack under a vertical RowLayout. Each button and link forwards its selection event to a
 * private handler that prints the event to standard output. init points the page at the workbench
 * preference store, but no shown method reads or writes values through it.
 */
package com.norbero.collaber.ui.internal.preference;

import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.propertypages.Messages;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class CollaberIdentityPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	private Label identitysL;
	private Label publicDL;
	private Label listMeL;
	private Group detailsG;
	private Label fingerPrintL;
	private Label nameL;
	private Link emailIdL;
	private Label statusL;
	private Label label1;
	private Button moreB;
	private Button deleteB;
	private Button editB;
	private Label IdDetailsL;
	/**
	 * A Label holding the account name of the current identity, placed under the identitysL
	 * heading.
	 */
	private Label identitysC;
	/**
	 * Set once at the start of createContents and read only when identitysC gets its text.
	 */
	private IIdentity identity;
	private IAccount acc;
	/**
	 * Root composite created under parent that carries the FormLayout; every control except the
	 * details group's entries is a direct child of it.
	 */
	private Composite top;
	private Combo listOptionC2;
	private Link saveConL;
	private Link emailConL;
	private Combo listOptionC1;

	protected Control createContents(Composite parent) {

		// Fetched before any widget is built because identitysC needs the account name further
		// down.
		identity = getIdentity();

		top = new Composite(parent, SWT.NULL);
		FormLayout composite1Layout = new FormLayout();
		// FormLayout positions each child only by its own FormData, and no control here attaches
		// to another, so moving one control never shifts the rest.
		top.setLayout(composite1Layout);
		{
			// Style SWT.NONE leaves the combo editable, so the user can type text that is not one
			// of its entries.
			listOptionC2 = new Combo(top, SWT.NONE);
			FormData listOptionCLData = new FormData();
			listOptionCLData.width = 76;
			listOptionCLData.height = 21;
			// FormAttachment(0, 1000, 317) puts the edge at 0/1000 of the parent's size plus 317
			// pixels, which is always 317 px from the left whatever the page size; every
			// attachment on this page uses this zero-numerator form.
			listOptionCLData.left = new FormAttachment(0, 1000, 317);
			listOptionCLData.top = new FormAttachment(0, 1000, 350);
			listOptionC2.setLayoutData(listOptionCLData);
			// Indices 0, 1 and 2 follow the order of these three add calls, and no entry is
			// selected initially.
			listOptionC2.add(Messages
					.getString("IdentityPropertyPage.ListOptionNameTxt"));
			listOptionC2.add(Messages
					.getString("IdentityPropertyPage.ListOptionNoListTxt"));
			listOptionC2
					.add(Messages
							.getString("IdentityPropertyPage.ListOptionAllContactInfoTxt"));

		}
		{
			publicDL = new Label(top, SWT.NONE);
			publicDL.setText(Messages
					.getString("IdentityPropertyPage.InLocalNwTxt"));
			FormData publicDLLData = new FormData();
			publicDLLData.width = 132;
			publicDLLData.height = 16;
			publicDLLData.left = new FormAttachment(0, 1000, 317);
			publicDLLData.top = new FormAttachment(0, 1000, 332);
			publicDL.setLayoutData(publicDLLData);
		}
		{
			listMeL = new Label(top, SWT.NONE);
			listMeL.setText(Messages
					.getString("IdentityPropertyPage.ListMeInLbl"));
			FormData listMeLLData = new FormData();
			listMeLLData.width = 60;
			listMeLLData.height = 15;
			listMeLLData.left = new FormAttachment(0, 1000, 308);
			listMeLLData.top = new FormAttachment(0, 1000, 261);
			listMeL.setLayoutData(listMeLLData);
			listMeL.setFont(new Font(getShell().getDisplay(), "Tahoma", 8,
					SWT.BOLD));
		}
		{
			saveConL = new Link(top, SWT.NONE);
			// Wrapping the text in <a>…</a> makes the whole string the link's clickable anchor,
			// and SWT fires widgetSelected only when an anchor is clicked.
			saveConL.setText("<a>"
					+ Messages
							.getString("IdentityPropertyPage.SaveContactAsFileTxt")
					+ "</a>");
			FormData emailLLData = new FormData();
			emailLLData.width = 121;
			emailLLData.height = 15;
			emailLLData.left = new FormAttachment(0, 1000, 316);
			emailLLData.top = new FormAttachment(0, 1000, 232);
			saveConL.setLayoutData(emailLLData);
			// Handler names do not follow field names: saveConL is served by emailLWidgetSelected
			// and emailConL by link1WidgetSelected.
			saveConL.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					emailLWidgetSelected(evt);
				}
			});
		}
		{
			moreB = new Button(top, SWT.PUSH | SWT.CENTER);
			moreB.setText(Messages.getString("IdentityPropertyPage.MoreTxt"));
			FormData moreBLData = new FormData();
			moreBLData.width = 83;
			moreBLData.height = 24;
			moreBLData.left = new FormAttachment(0, 1000, 316);
			moreBLData.top = new FormAttachment(0, 1000, 152);
			moreB.setLayoutData(moreBLData);
			moreB.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					moreBWidgetSelected(evt);
				}

			});
		}
		{
			deleteB = new Button(top, SWT.PUSH | SWT.CENTER);
			deleteB.setText(Messages
					.getString("IdentityPropertyPage.DeleteTxt"));
			FormData deleteBLData = new FormData();
			deleteBLData.width = 85;
			deleteBLData.height = 21;
			deleteBLData.left = new FormAttachment(0, 1000, 315);
			deleteBLData.top = new FormAttachment(0, 1000, 57);
			deleteB.setLayoutData(deleteBLData);
			deleteB.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					deleteBWidgetSelected(evt);
				}
			});
		}
		{
			// The right-hand column runs top to bottom by top offset: edit 19, delete 57, more
			// 152, email link 199, save link 232, list heading 261, then label and combo pairs at
			// 280/302 and 332/350. Creation order differs, and SWT tab traversal follows creation
			// order, not position.
			editB = new Button(top, SWT.PUSH | SWT.CENTER);
			editB.setText(Messages.getString("IdentityPropertyPage.EditTxt"));
			FormData editBLData = new FormData();
			editBLData.width = 85;
			editBLData.height = 21;
			editBLData.left = new FormAttachment(0, 1000, 315);
			editBLData.top = new FormAttachment(0, 1000, 19);
			editB.setLayoutData(editBLData);
			editB.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					editBWidgetSelected(evt);
				}
			});
		}
		{
			IdDetailsL = new Label(top, SWT.NONE);
			IdDetailsL.setText(Messages
					.getString("IdentityPropertyPage.IdDetailsTxt"));
			FormData emailIdsLLData = new FormData();
			emailIdsLLData.width = 84;
			emailIdsLLData.height = 14;
			emailIdsLLData.left = new FormAttachment(0, 1000, 24);
			emailIdsLLData.top = new FormAttachment(0, 1000, 78);
			IdDetailsL.setLayoutData(emailIdsLLData);
			IdDetailsL.setFont(new Font(getShell().getDisplay(), "Tahoma", 8,
					SWT.BOLD));
		}
		{
			detailsG = new Group(top, SWT.NONE);
			// With justify on, the vertical RowLayout spreads its four entries to fill the group's
			// 279 px height instead of packing them at the top. Setting type repeats the
			// orientation already given to the constructor.
			RowLayout detailsGLayout = new RowLayout(
					org.eclipse.swt.SWT.VERTICAL);
			detailsGLayout.type = org.eclipse.swt.SWT.VERTICAL;
			detailsGLayout.justify = true;
			detailsGLayout.marginTop = 0;
			detailsG.setLayout(detailsGLayout);
			FormData detailsGLData = new FormData();
			detailsGLData.width = 266;
			detailsGLData.height = 279;
			detailsGLData.left = new FormAttachment(0, 1000, 22);
			detailsGLData.top = new FormAttachment(0, 1000, 93);
			detailsG.setLayoutData(detailsGLData);
			{
				// Entries stack in creation order: name, email link, fingerprint, status. Each
				// RowData fixes a width of about 250 px inside the 266 px group.
				RowData nameLLData = new RowData();
				nameLLData.width = 252;
				nameLLData.height = 16;
				nameL = new Label(detailsG, SWT.NONE);
				nameL.setLayoutData(nameLLData);
			}
			{
				RowData emailIdLLData = new RowData();
				emailIdLLData.width = 250;
				emailIdLLData.height = 14;
				emailIdL = new Link(detailsG, SWT.NONE);
				emailIdL.setLayoutData(emailIdLLData);
			}
			{
				RowData fingerPrintLLData = new RowData();
				fingerPrintLLData.width = 252;
				fingerPrintLLData.height = 16;
				fingerPrintL = new Label(detailsG, SWT.NONE);
				fingerPrintL.setLayoutData(fingerPrintLLData);
			}
			{
				RowData statusLLData = new RowData();
				statusLLData.width = 252;
				statusLLData.height = 16;
				statusL = new Label(detailsG, SWT.NONE);
				statusL.setLayoutData(statusLLData);
			}

		}
		{
			identitysC = new Label(top, SWT.NONE);
			FormData identitysCLData = new FormData();
			identitysCLData.width = 78;
			identitysCLData.height = 21;
			identitysCLData.left = new FormAttachment(0, 1000, 22);
			identitysCLData.top = new FormAttachment(0, 1000, 47);
			identitysC.setLayoutData(identitysCLData);
			// Throws NullPointerException if the identity or its account is null. The text is set
			// once here and is not updated afterwards by this class.
			identitysC.setText(identity.getAccount().getName());
		}
		{
			identitysL = new Label(top, SWT.NONE);
			identitysL.setText("Identitys");
			FormData nameLLData = new FormData();
			nameLLData.width = 60;
			nameLLData.height = 16;
			nameLLData.left = new FormAttachment(0, 1000, 22);
			nameLLData.top = new FormAttachment(0, 1000, 16);
			identitysL.setLayoutData(nameLLData);
			identitysL.setFont(new Font(getShell().getDisplay(), "Tahoma", 8,
					SWT.BOLD));
		}
		{
			emailConL = new Link(top, SWT.NONE);
			// Unlike saveConL, this text is set without <a> tags, so clicking fires a selection
			// event only if the message string itself contains an anchor.
			emailConL.setText(Messages.getString("IdentityPropertyPage.EmailThisContactTxt"));
			FormData link1LData = new FormData();
			link1LData.width = 89;
			link1LData.height = 16;
			link1LData.left = new FormAttachment(0, 1000, 316);
			link1LData.top = new FormAttachment(0, 1000, 199);
			emailConL.setLayoutData(link1LData);
			emailConL.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					link1WidgetSelected(evt);
				}
			});
		}
		{
			label1 = new Label(top, SWT.NONE);
			label1.setText(Messages
					.getString("IdentityPropertyPage.InCollaberPublicDirecTxt"));
			FormData label1LData = new FormData();
			label1LData.width = 132;
			label1LData.height = 16;
			label1LData.left = new FormAttachment(0, 1000, 317);
			label1LData.top = new FormAttachment(0, 1000, 280);
			label1.setLayoutData(label1LData);
		}
		{
			listOptionC1 = new Combo(top, SWT.NONE);
			FormData combo2LData = new FormData();
			combo2LData.width = 76;
			combo2LData.height = 21;
			combo2LData.left = new FormAttachment(0, 1000, 317);
			combo2LData.top = new FormAttachment(0, 1000, 302);
			listOptionC1.setLayoutData(combo2LData);
		}

		return parent;

	}

	/**
	 * Takes the active workbench window, which PlatformUI returns as null when none is active or
	 * when called off the UI thread, and lets CollaberUIPlugin resolve the identity from it.
	 */
	private IIdentity getIdentity() {
		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		return CollaberUIPlugin.getIdentity(window);
	}

	/**
	 * Handler for a newIdB button; not registered on any widget.
	 * 
	 * @param evt
	 *            SelectionEvent
	 */
	private void newIdBWidgetSelected(SelectionEvent evt) {
		System.out.println("newIdB.widgetSelected, event=" + evt);
	}

	/**
	 * Method called when Edit is Selected.
	 * 
	 * @param evt
	 *            SelectionEvent
	 */
	private void editBWidgetSelected(SelectionEvent evt) {
		// Prints the event to standard output and changes nothing on the page or the identity; the
		// delete, more and link handlers below behave the same way.
		System.out.println("editB.widgetSelected, event=" + evt);
	}

	/**
	 * Method called when Delete is Selected.
	 * 
	 * @param evt
	 *            SelectionEvent
	 */
	private void deleteBWidgetSelected(SelectionEvent evt) {
		System.out.println("deleteB.widgetSelected, event=" + evt);
	}

	/**
	 * Method called when moreB is Selected.
	 * 
	 * @param evt
	 *            SelectionEvent
	 */
	private void moreBWidgetSelected(SelectionEvent evt) {
		System.out.println("moreB.widgetSelected, event=" + evt);
	}

	/**
	 * Method called when email this contact is Selected.
	 * 
	 * @param evt
	 *            SelectionEvent
	 */
	private void link1WidgetSelected(SelectionEvent evt) {
		// Fired by emailConL.
		System.out.println("link1.widgetSelected, event=" + evt);
	}

	/**
	 * Method called when save contact as file is Selected.
	 * 
	 * @param evt
	 *            SelectionEvent
	 */
	private void emailLWidgetSelected(SelectionEvent evt) {
		// Fired by saveConL.
		System.out.println("emailL.widgetSelected, event=" + evt);
	}

	public void init(IWorkbench workbench) {
		// Installs the workbench-wide store as this page's store. None of the controls built in
		// createContents load from it or save to it.
		setPreferenceStore(PlatformUI.getPreferenceStore());
	}

}
