/*
 * Shows a title-area dialog where the user gathers contacts in an editable, checkable table and
 * sends them invitations through a remote web service. Contacts are added by hand or imported as
 * tab-separated lines that the service returns. It returns them after an exported address-book
 * file is uploaded or after account credentials are posted. Each accepted line becomes an
 * AddressBookContact in contactList, which the table viewer shows through the nested content,
 * label and cell-modifier classes. A template combo fills subject, salutation and message from
 * parallel arrays. On OK the checked rows are validated, confirmed and posted as one form, and the
 * dialog closes only if that post succeeds.
 */
package com.norbero.collaber.ui.internal.dialogs;

import HTTPClient.Codecs;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.Util;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class InviteToCollaberDialog extends TitleAreaDialog {

	private String FIRST_NAME = Messages
			.getString("InviteToCollaberDialog.FirstName");
	private String EMAIL = Messages.getString("InviteToCollaberDialog.Email");
	private String LAST_NAME = Messages
			.getString("InviteToCollaberDialog.LastName");
	/**
	 * Column property keys in table column order (first name, last name, email); the cell modifier
	 * compares the property it is given against these same strings.
	 */
	private String PROPS[] = new String[] { FIRST_NAME, LAST_NAME, EMAIL };
	private String CLIPBOARD = Messages
			.getString("InviteToCollaberDialog.Clipboard");
	private String OUTLOOK_CSV = Messages
			.getString("InviteToCollaberDialog.MSOutlookCSV");
	private String OUTLOOK_EXPRESS_CSV = Messages
			.getString("InviteToCollaberDialog.MSOutlookExpCsv");
	private String THUNDERBIRD_CSV = Messages
			.getString("InviteToCollaberDialog.ThunderbirdCsv");
	private String THUNDERBIRD_LDIF = Messages
			.getString("InviteToCollaberDialog.ThunderbirdLDIF");
	/**
	 * Entries offered in the address-book combo; importWidgetSelected sends the first four (the
	 * file formats) to a file chooser and every other entry to a credentials dialog.
	 */
	private String addressbookList[] = new String[] { OUTLOOK_CSV,
			OUTLOOK_EXPRESS_CSV,
			THUNDERBIRD_CSV, THUNDERBIRD_LDIF,
			Messages.getString("InviteToCollaberDialog.Hotmail"),
			Messages.getString("InviteToCollaberDialog.MSN"),
			Messages.getString("InviteToCollaberDialog.HotmailLive"),
			Messages.getString("InviteToCollaberDialog.YahooMail"),
			Messages.getString("InviteToCollaberDialog.GMail"),
			Messages.getString("InviteToCollaberDialog.AOL"),
			Messages.getString("InviteToCollaberDialog.Lycos"),
			Messages.getString("InviteToCollaberDialog.Mac"),
			Messages.getString("InviteToCollaberDialog.Mail_Com"),
			Messages.getString("InviteToCollaberDialog.FastMailFM"),
			Messages.getString("InviteToCollaberDialog.Rediffmail"),
			Messages.getString("InviteToCollaberDialog.IndiaTimes"),
			Messages.getString("InviteToCollaberDialog.GMX"),
			Messages.getString("InviteToCollaberDialog.LinkedIn"),
			Messages.getString("InviteToCollaberDialog.ICQMail"),
			Messages.getString("InviteToCollaberDialog.Web_De"),
			Messages.getString("InviteToCollaberDialog.MyNet") };
	private String LINKEDIN = Messages
			.getString("InviteToCollaberDialog.LinkedIn");
	private String TEMPLATE_EMPTY = Messages
			.getString("InviteToCollaberDialog.Empty");
	private String TEMPLATE_INVITE_OTHERS = Messages
			.getString("InviteToCollaberDialog.Template_Invite_Others");
	private String TEMPLATE_FEATURES = Messages
			.getString("InviteToCollaberDialog.Template_features");
	private String TEMPLATE_PROPOSE_COLLABER = Messages
			.getString("InviteToCollaberDialog.Template_purpose");
	/**
	 * Each message body is built by joining several message-bundle pieces in order into one
	 * string.
	 */
	private String MESSAGE_INVITE_OTHERS = Messages
			.getString("InviteToCollaberDialog.Message_Invite_Others")
			+ Messages.getString("InviteToCollaberDialog.Message_Invite_Others2")
			+ Messages.getString("InviteToCollaberDialog.Message_Invite_Others3")
			+ Messages.getString("InviteToCollaberDialog.Message_Invite_Others4");
	private String MESSAGE_INVITE_FEATURES = Messages
			.getString("InviteToCollaberDialog.Message_Invite_Features1")
			+ Messages
					.getString("InviteToCollaberDialog.Message_Invite_Features2")
			+ Messages
					.getString("InviteToCollaberDialog.Message_Invite_Features3")
			+ Messages
					.getString("InviteToCollaberDialog.Message_Invite_Features4")
			+ Messages
					.getString("InviteToCollaberDialog.Message_Invite_Features5")
			+ Messages
					.getString("InviteToCollaberDialog.Message_Invite_Features6")
			+ Messages
					.getString("InviteToCollaberDialog.Message_Invite_Features7")
			+ Messages
					.getString("InviteToCollaberDialog.Message_Invite_Features8")
			+ Messages
					.getString("InviteToCollaberDialog.Message_Invite_Features9")
			+ Messages
					.getString("InviteToCollaberDialog.Message_Invite_Features11")
			+ Messages
					.getString("InviteToCollaberDialog.Message_Invite_Features12");
	private String MESSAGE_PROPOSE_COLLABER = Messages
			.getString("InviteToCollaberDialog.Message_Propose_Collaber1")
			+ Messages
					.getString("InviteToCollaberDialog.Message_Propose_Collaber2")
			+ Messages
					.getString("InviteToCollaberDialog.Message_Propose_Collaber3")
			+ Messages
					.getString("InviteToCollaberDialog.Message_Propose_Collaber4")
			+ Messages
					.getString("InviteToCollaberDialog.Message_Propose_Collaber5");
	private String SALUTATION_INVITE_OTHERS = Messages
			.getString("InviteToCollaberDialog.Salutation_Hi");
	private String SALUTATION_INVITE_FEATURES = Messages
			.getString("InviteToCollaberDialog.Salutation_Hi_FName");
	private String SALUTATION_INVITE_COLLABER = Messages
			.getString("InviteToCollaberDialog.Salutation_Hi_FName_LName");
	private String SUBJECT_INVITE_OTHERS = Messages
			.getString("InviteToCollaberDialog.Subject_InviteOthers");
	private String SUBJECT_INVITE_FEATURES = Messages
			.getString("InviteToCollaberDialog.Subject_InviteFeatures");
	private String SUBJECT_PROPOSE_COLLABER = Messages
			.getString("InviteToCollaberDialog.Subject_Propose_Collaber");
	private String EMPTY = "";
	/**
	 * Parallel arrays indexed by the template combo's selection: the same index picks the subject,
	 * salutation and message text, so all four must keep the same order and length.
	 */
	private String[] templateList = new String[] { TEMPLATE_INVITE_OTHERS,
			TEMPLATE_PROPOSE_COLLABER, TEMPLATE_FEATURES };
	private String[] salutationsList = new String[] { SALUTATION_INVITE_OTHERS,
			SALUTATION_INVITE_COLLABER, SALUTATION_INVITE_FEATURES };
	private String[] subjectList = new String[] { SUBJECT_INVITE_OTHERS,
			SUBJECT_PROPOSE_COLLABER, SUBJECT_INVITE_FEATURES };
	private String[] messageList = new String[] { MESSAGE_INVITE_OTHERS,
			MESSAGE_PROPOSE_COLLABER, MESSAGE_INVITE_FEATURES };
	private Combo cmbAddressBook;
	private TableViewer viewer;
	/**
	 * Model rows for the table, kept in the same order as the table items, because okPressed reads
	 * the check state by table index and the contact by list index.
	 */
	private ArrayList<AddressBookContact> contactList = new ArrayList<AddressBookContact>();
	private IIdentity identity;
	private Text txtSubject;
	private Text txtMessage;
	private Combo cmbSalutation;
	private Combo cmbTemplate;
	/**
	 * Toggle state for the select-all button; it starts false, so the first press checks every
	 * row.
	 */
	private boolean allChecked;

	public InviteToCollaberDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * One editable table row: first name, last name (possibly unset) and email.
	 */
	class AddressBookContact {

		private String firstName;
		private String lastName;
		private String email;

		/**
		 * Splits the display name on single whitespace characters and keeps only the first two
		 * pieces, e.g. "Ann Marie Smith" gives first "Ann" and last "Marie", and "Ann" leaves the
		 * last name unset.
		 */
		public AddressBookContact(String firstName, String email) {
			String value[] = firstName.split("\\s");
			this.firstName = value[0];
			if (value.length > 1) {
				this.lastName = value[1];
			}
			this.email = email;
		}

		public AddressBookContact(String firstName, String lastName, String email) {
			this.firstName = firstName;
			this.lastName = lastName;
			this.email = email;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getFirstName() {
			return firstName;
		}

		/**
		 * An unset last name is reported as an empty string, so the table cell and the invite
		 * payload never show null.
		 */
		public String getLastName() {
			return (lastName == null) ? "" : lastName;
		}

		public void setFirstName(String value) {
			firstName = value;
		}

		public void setLastName(String value) {
			lastName = value;
		}
	}

	/**
	 * Lets every cell be edited in place and writes edits straight into both the contact and the
	 * visible row.
	 */
	class ContactListCellModifier implements ICellModifier {

		public boolean canModify(Object element, String property) {
			return true;
		}

		/**
		 * The viewer passes the model element here; any property other than first or last name
		 * falls through to the email.
		 */
		public Object getValue(Object element, String property) {
			if (property.equals(FIRST_NAME)) {
				return ((AddressBookContact) element).getFirstName();
			} else if (property.equals(LAST_NAME)) {
				return ((AddressBookContact) element).getLastName();
			} else {
				return ((AddressBookContact) element).getEmail();
			}
		}

		/**
		 * The viewer passes the TableItem here, not the model, so the contact is read from its
		 * data. The row text is set directly because the label provider reports no label
		 * properties and would not relabel on update.
		 */
		public void modify(Object element, String property, Object value) {
			TableItem item = (TableItem) element;
			AddressBookContact contact = (AddressBookContact) item.getData();

			if (property.equals(FIRST_NAME)) {
				contact.setFirstName((String) value);
				item.setText(0, (String) value);
			} else if (property.equals(LAST_NAME)) {
				contact.setLastName((String) value);
				item.setText(1, (String) value);
			} else {
				contact.setEmail((String) value);
				item.setText(2, (String) value);
			}
		}
	}

	/**
	 * The viewer input is the Object[] snapshot taken from contactList, returned unchanged as the
	 * elements.
	 */
	class ContactListContentProvider implements IStructuredContentProvider {

		public Object[] getElements(Object inputElement) {
			return ((Object[]) inputElement);
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	class ContactListLabelProvider implements ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * Column indexes 0, 1 and 2 match the PROPS order and the indexes the cell modifier writes
		 * to.
		 */
		public String getColumnText(Object element, int columnIndex) {
			AddressBookContact contact = (AddressBookContact) element;
			switch (columnIndex) {
			case 0:
				return contact.getFirstName();
			case 1:
				return contact.getLastName();
			case 2:
				return contact.getEmail();
			default:
				return "";
			}
		}

		public void addListener(ILabelProviderListener listener) {
		}

		public void dispose() {
		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite;

		// Fetched before the template is applied at the end of this method, since
		// templateWidgetSelected appends the identity's name to the message.
		identity = CollaberUIPlugin.getIdentity(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow());

		getShell().setText(Messages.getString("InviteToCollaberDialog.Title_Invite_Collaber"));
		setTitle(Messages.getString("InviteToCollaberDialog.Title1"));

		composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setFont(parent.getFont());

		Label titleBarSeparator = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR);
		titleBarSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		setMessage(Messages.getString("InviteToCollaberDialog.Invite_Meaage1")
				+ Messages.getString("InviteToCollaberDialog.Invite_Meaage2")
				+ Messages.getString("InviteToCollaberDialog.Invite_Meaage3"));

		// Three-column grid: full-width labels and the table span all three columns, while the
		// combo row and button row place one control per column.
		Composite top = new Composite(composite, SWT.NONE);
		GridLayout layouttop = new GridLayout(3, false);
		layouttop.horizontalSpacing = 10;
		layouttop.verticalSpacing = 10;
		top.setLayout(layouttop);
		top.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label lbText = new Label(top, SWT.NONE);
		lbText.setText(Messages.getString("InviteToCollaberDialog.ImportText"));
		lbText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		Label selectText = new Label(top, SWT.NONE);
		selectText.setText(Messages.getString("InviteToCollaberDialog.SelectNetwork"));

		cmbAddressBook = new Combo(top, SWT.DROP_DOWN);
		cmbAddressBook.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		cmbAddressBook.setText(Messages.getString("InviteToCollaberDialog.SelectAddressBookText"));
		for (String each : addressbookList) {
			cmbAddressBook.add(each);
		}

		Button btnImport = new Button(top, SWT.PUSH);
		btnImport.setText(Messages.getString("InviteToCollaberDialog.ImportContactsText"));
		btnImport.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				importWidgetSelected();
			}
		});

		lbText = new Label(top, SWT.NONE);
		lbText.setText(Messages.getString("InviteToCollaberDialog.ClickToEdit"));
		lbText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		viewer = new TableViewer(top, SWT.CHECK | SWT.MULTI | SWT.BORDER
				| SWT.FULL_SELECTION | SWT.HIDE_SELECTION);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		TableColumn tcName = new TableColumn(viewer.getTable(), SWT.CENTER);
		TableColumn tcLastName = new TableColumn(viewer.getTable(), SWT.CENTER);
		TableColumn tcEmail = new TableColumn(viewer.getTable(), SWT.CENTER);
		tcName.setText(FIRST_NAME);
		tcLastName.setText(LAST_NAME);
		tcEmail.setText(EMAIL);

		tcName.setWidth(150);
		tcLastName.setWidth(100);
		tcEmail.setWidth(150);

		CellEditor editor[] = new CellEditor[3];
		editor[0] = new TextCellEditor(viewer.getTable(), SWT.NONE);
		editor[1] = new TextCellEditor(viewer.getTable(), SWT.NONE);
		editor[2] = new TextCellEditor(viewer.getTable(), SWT.NONE);

		GridData tableData = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		tableData.heightHint = 100;
		viewer.getTable().setLayoutData(tableData);

		viewer.setColumnProperties(PROPS);
		viewer.setContentProvider(new ContactListContentProvider());
		viewer.setLabelProvider(new ContactListLabelProvider());
		viewer.setCellModifier(new ContactListCellModifier());
		viewer.setCellEditors(editor);
		// Sets the input to an array copy of the list; later add and remove calls update the
		// viewer directly, and import replaces the input with a fresh copy.
		viewer.setInput(contactList.toArray());

		Button btnSelect = new Button(top, SWT.PUSH);
		btnSelect.setText(Messages.getString("InviteToCollaberDialog.SelectAll"));
		btnSelect.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectAllWidgetSelected();
			}
		});
		btnSelect.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
			false, 1, 1));

		Button btnAdd = new Button(top, SWT.PUSH);
		btnAdd.setText(Messages.getString("InviteToCollaberDialog.Add"));
		btnAdd.setToolTipText(Messages
				.getString("InviteToCollaberDialog.AddToolTip"));
		btnAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addWidgetSelected();
			}
		});
		btnAdd.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));

		Button btnRemove = new Button(top, SWT.PUSH);
		btnRemove.setText(Messages.getString("InviteToCollaberDialog.Remove"));
		btnRemove.setToolTipText(Messages
				.getString("InviteToCollaberDialog.RemoveToolTip"));
		btnRemove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeWidgetSelected();
			}
		});

		Composite bot = new Composite(composite, SWT.NONE);
		GridLayout layoutbot = new GridLayout(2, false);
		bot.setLayout(layoutbot);
		GridData botData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		bot.setLayoutData(botData);

		Label lbTemplate = new Label(bot, SWT.NONE);
		lbTemplate.setText(Messages.getString("InviteToCollaberDialog.LabelTemplate"));
		cmbTemplate = new Combo(bot, SWT.READ_ONLY | SWT.DROP_DOWN);
		cmbTemplate.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		for (String each : templateList) {
			cmbTemplate.add(each);
		}
		cmbTemplate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				templateWidgetSelected();
			}
		});

		Label lbSubject = new Label(bot, SWT.NONE);
		lbSubject.setText(Messages.getString("InviteToCollaberDialog.LabelSubject"));
		txtSubject = new Text(bot, SWT.SINGLE | SWT.BORDER);
		txtSubject.setText(Messages.getString("InviteToCollaberDialog.TextSubject"));
		txtSubject.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lbSalutation = new Label(bot, SWT.NONE);
		lbSalutation.setText(Messages.getString("InviteToCollaberDialog.LabelSalutation"));
		cmbSalutation = new Combo(bot, SWT.DROP_DOWN);
		cmbSalutation.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		for (String each : salutationsList) {
			cmbSalutation.add(each);
		}

		Label lbMessage = new Label(bot, SWT.NONE);
		lbMessage.setText(Messages.getString("InviteToCollaberDialog.LabelMessage"));
		txtMessage = new Text(bot, SWT.MULTI | SWT.BORDER | SWT.WRAP);
		txtMessage.setLayoutData(new GridData(500, 100));

		// Selecting programmatically does not fire the selection listener, so the handler is
		// called by hand to fill subject, salutation and message for the first template.
		cmbTemplate.select(0);
		templateWidgetSelected();

		return composite;
	}

	/**
	 * Each press flips allChecked and applies it to every row, so a row checked by hand can be
	 * unchecked by the next press.
	 */
	protected void selectAllWidgetSelected() {
		Table table = viewer.getTable();
		allChecked = !allChecked;
		for (TableItem item : table.getItems()) {
			item.setChecked(allChecked);
		}
	}

	/**
	 * Uses one index for all parallel arrays, e.g. index 1 sets the propose subject, selects
	 * salutation 1 and loads the propose message followed by a blank line and the user's name. An
	 * empty message text clears the body instead.
	 */
	protected void templateWidgetSelected() {
		int index = cmbTemplate.getSelectionIndex();
		txtSubject.setText(subjectList[index]);
		cmbSalutation.select(index);
		if (!messageList[index].equals(EMPTY)) {
			txtMessage.setText(messageList[index] + "\n\n"
					+ identity.getName());
		} else {
			txtMessage.setText(EMPTY);
		}
	}

	/**
	 * Removes each selected contact from both contactList and the viewer so the two stay aligned
	 * for okPressed; removal matches by object identity because equals is not overridden.
	 */
	protected void removeWidgetSelected() {
		IStructuredSelection selection = (IStructuredSelection) viewer
				.getSelection();

		Object[] lst = selection.toArray();

		for (Object each : lst) {
			AddressBookContact contact = (AddressBookContact) each;
			contactList.remove(contact);
			viewer.remove(contact);
		}
	}

	/**
	 * Appends a placeholder contact built from message strings so the user can overwrite it by
	 * editing the cells.
	 */
	protected void addWidgetSelected() {
		AddressBookContact contact = new AddressBookContact(
				Messages.getString("InviteToCollaberDialog.ContactFirstName"),
				Messages.getString("InviteToCollaberDialog.ContactLastName"),
				Messages.getString("InviteToCollaberDialog.EMail"));
		contactList.add(contact);

		viewer.add(contact);
		viewer.getTable().setFocus();
		viewer.setSelection(new StructuredSelection(contact));
		// The new row is taken as the last table item, which holds because no sorter or filter is
		// set on the viewer.
		Table table = viewer.getTable();
		TableItem item = table.getItem(table.getItemCount() - 1);
		table.showItem(item);
	}

	/**
	 * Uploads a local address-book file to the import service and returns its response split into
	 * lines, or null on any failure.
	 */
	private String[] getContactDetailsFromCSV(String type, String details) {
		try {
			// Maps the combo entry to the service's format code; an entry not matched here is sent
			// with an empty format.
			String format = "";
			if (type.equals(OUTLOOK_CSV)) {
				format = "o";
			} else if (type.equals(OUTLOOK_EXPRESS_CSV)) {
				format = "oe";
			} else if (type.equals(THUNDERBIRD_CSV)) {
				format = "tb";
			} else if (type.equals(THUNDERBIRD_LDIF)) {
				format = "tbldif";
			}

			NVPair[] form_data = new NVPair[1];
			form_data[0] = new NVPair("format", format);
			HTTPConnection con = new HTTPConnection("www.invites.example");
			HTTPResponse rsp = null;
			con.setAllowUserInteraction(false);

			NVPair[] files = new NVPair[1];
			files[0] = new NVPair("file", details);
			// One-slot array that the encoder fills with the multipart content-type header, which
			// must then go with the post.
			NVPair hdrs[] = new NVPair[1];

			// The chosen path is passed as the file part, so the encoder reads the file's contents
			// into the multipart body.
			byte[] data = Codecs.mpFormDataEncode(form_data, files, hdrs);

			rsp = con.Post("/activate/importercsv.php", data, hdrs);

			// Any status of 300 or above, a missing body or an exception all lead to null, which
			// the caller reports as an import error.
			if (rsp.getStatusCode() >= 300) {
				return null;
			}
			String line = rsp.getText();
			if (line == null) {
				return null;
			}
			String[] contacts = line.split("\n");
			return contacts;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Posts an account email and password to the import service over HTTPS on port 443 and returns
	 * the response lines, or null on any failure.
	 */
	private String[] getContactDetails(String uname, String pwd) {
		try {
			NVPair[] form_data = new NVPair[2];
			form_data[0] = new NVPair("email", uname);
			form_data[1] = new NVPair("password", pwd);
			HTTPConnection con = new HTTPConnection("https", "www.invites.example", 443);
			HTTPResponse rsp = null;
			con.setAllowUserInteraction(false);
			rsp = con.Post("/activate/importer.php", form_data);
			if (rsp.getStatusCode() >= 300) {
				return null;
			}
			String line = rsp.getText();
			if (line == null) {
				return null;
			}
			String contacts[] = line.split("\n");
			return contacts;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Gets raw contact lines from the chosen source, then parses them into contactList and
	 * refreshes the table; nothing happens when no entry is selected.
	 */
	protected void importWidgetSelected() {
		String details[] = null;

		int index = cmbAddressBook.getSelectionIndex();
		if (index == -1) {
			return;
		}

		String selection = cmbAddressBook.getItem(index);
		if (selection.equals(CLIPBOARD)) {
			// read the clipboard text
			Clipboard clipboard = new Clipboard(Display.getDefault());
			TextTransfer textTransfer = TextTransfer.getInstance();
			String contents = (String) clipboard.getContents(textTransfer);
			clipboard.dispose();
		} else if (selection.equals(OUTLOOK_CSV)
				|| selection.equals(OUTLOOK_EXPRESS_CSV)
				|| selection.equals(THUNDERBIRD_CSV) || selection.equals(THUNDERBIRD_LDIF)) {

			FileDialog dlg = new FileDialog(getShell());
			dlg.setText(Messages.getString("InviteToCollaberDialog.TitleSelectCSVFile"));
			String path = dlg.open();
			if (path != null) {
				details = getContactDetailsFromCSV(selection, path);
			}
		} else {
			ImportContactsFromAddressbookDialog dialog = new ImportContactsFromAddressbookDialog(
					getShell(), selection);
			// A cancelled credentials dialog ends the import quietly, with no error shown.
			if (dialog.open() != Dialog.OK) {
				return;
			}
			String email = dialog.getEmail();
			// For the LINKEDIN entry, ".linkedin" is appended to the email unless it already ends
			// with it in any letter case.
			if (selection.equals(LINKEDIN)
					&& !email.toLowerCase().endsWith(".linkedin")) {
				email += ".linkedin";
			}
			details = getContactDetails(email, dialog.getPassword());
		}

		// A null result from any branch, including a cancelled file chooser, shows the same import
		// error.
		if (details == null) {
			MessageDialog
					.openError(
							getShell(),
							Messages.getString("InviteToCollaberDialog.Error"),
							Messages.getString("InviteToCollaberDialog.ErrorImportingAddress"));
			return;
		}

		// Each line must hold exactly two tab-separated fields, the name then the email, after
		// unescaping the HTML entities for the angle brackets; lines with any other field count
		// are skipped. For example, "Ann Smith" and an email split by a tab give first "Ann" and
		// last "Smith".
		for (String each : details) {
			each = each.replaceAll("&gt;", ">");
			each = each.replaceAll("&lt;", "<");
			String arr[] = each.split("\t");
			if (arr.length == 2) {
				AddressBookContact contact = new AddressBookContact(arr[0].trim(),
						arr[1].trim());
				contactList.add(contact);
			}
		}
		// Imported contacts are appended to any rows already present, and the viewer input is
		// replaced with a new snapshot of the whole list.
		viewer.setInput(contactList.toArray());
		viewer.refresh();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The parent creates the OK button first, so it can be looked up and relabelled only after
		// this call.
		super.createButtonsForButtonBar(parent);

		getButton(IDialogConstants.OK_ID).setText(
				Messages.getString("InviteToCollaberDialog.TitleInviteButton"));
	}

	/**
	 * Validates and sends the checked contacts; every error path returns before super.okPressed,
	 * so the dialog stays open with the user's input intact.
	 */
	@Override
	protected void okPressed() {
		try {
			String details = "";

			int count = contactList.size();
			Table table = viewer.getTable();
			int nSelected = 0;
			// Walks table items and contactList by the same index, which relies on both keeping
			// the same order.
			for (int x = 0; x < count; x++) {
				if (table.getItem(x).getChecked()) {
					// The email is checked from the row's visible text; the first invalid address
					// stops the loop, shows an error and selects that row.
					String email = table.getItem(x).getText(2);
					if (!Util.isValidEmailAddress(email)) {
						MessageDialog
								.openError(
										getShell(),
										Messages.getString("InviteToCollaberDialog.Error"),
										Messages.getString(
												"InviteToCollaberDialog.NotValidEmail",
												email));
						table.setSelection(x);
						return;
					}
					AddressBookContact contact = contactList.get(x);
					// Each checked contact adds one line of first name, last name and email
					// separated by tabs. For example, two checked rows with one missing last name
					// give two lines, the second holding an empty middle field.
					details += contact.getFirstName() + "\t"
							+ contact.getLastName() + "\t" + contact.getEmail()
							+ "\n";
					nSelected++;
				}
			}

			if (nSelected == 0) {
				MessageDialog
						.openError(
								getShell(),
								Messages.getString("InviteToCollaberDialog.Error"),
								Messages.getString("InviteToCollaberDialog.NoContact"));
				return;
			}
			// Asks the user to confirm the number of contacts; declining leaves the dialog open.
			if (!MessageDialog
					.openConfirm(
							getShell(),
							Messages.getString("InviteToCollaberDialog.Invite"),
							Messages.getString(
									"InviteToCollaberDialog.Confirm",
									nSelected))) {
				return;
			}

			// Sends the invite code, the contact lines and the current subject, salutation and
			// message text as one form post.
			NVPair[] form_data = new NVPair[5];
			form_data[0] = new NVPair("code", "COLLABER_INVITE");
			form_data[1] = new NVPair("contacts", details);
			form_data[2] = new NVPair("subject", txtSubject.getText());
			form_data[3] = new NVPair("salutation", cmbSalutation.getText());
			form_data[4] = new NVPair("message", txtMessage.getText());
			HTTPConnection con = new HTTPConnection("www.invites.example");
			HTTPResponse rsp = null;
			con.setAllowUserInteraction(false);
			rsp = con.Post("/activate/invite.php", form_data);
			// A missing response or any status of 300 or above is treated as a failed invite.
			if ((rsp == null) || (rsp.getStatusCode() >= 300)) {
				MessageDialog
						.openError(
								getShell(),
								Messages.getString("InviteToCollaberDialog.Error"),
								Messages.getString("InviteToCollaberDialog.ErrorInvite"));
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog
					.openError(
							getShell(),
							Messages.getString("InviteToCollaberDialog.Error"),
							Messages.getString("InviteToCollaberDialog.ErrorInvite"));
			return;
		}

		super.okPressed();
	}
}
