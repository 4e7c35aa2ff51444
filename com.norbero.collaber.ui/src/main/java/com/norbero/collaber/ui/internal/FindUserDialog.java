/*
 * A modal JFace dialog that lets the user pick one or more contacts, either from the identity's
 * known contacts or by searching a named contact directory. createDialogArea builds a source
 * combo, a filter text, a two-column table bound to the shared cons list, and a progress
 * indicator. findWidgetSelected either refills cons at once or starts a directory search whose
 * results arrive later through contactFound and searchFinished. Selection changes record the
 * chosen contacts, which okPressed requires before closing and which callers read afterwards
 * through getSelectedContact and getSelectedContacts.
 */
package com.norbero.collaber.ui.internal;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IContactDirectory;
import com.norbero.collaber.core.IContactSearchListener;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.SameShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyDialogAction;

/**
 * To find a Collaber Users
 * 
 */
public class FindUserDialog extends Dialog implements IContactSearchListener {
	/**
	 * Last contact handed to contactFound, overwritten on each call.
	 */
	private transient IContact friend = null;

	/**
	 * Input list of the table viewer; the table shows its contents after a refresh or an add. It
	 * is cleared and refilled by the combo listener, by a find and at creation, and search results
	 * are appended to it on the UI thread.
	 */
	private ArrayList<IContact> cons = new ArrayList<IContact>();

	/**
	 * Rebuilt on every selection change and holds only the IContact elements of the current
	 * selection.
	 */
	private ArrayList<Object> selectedContacts = new ArrayList<Object>();

	private Text startsWithTxt;

	private Combo inCmb;

	private Button findBtn;

	private Button propertiesBtn;

	private TableViewer usersViewer;

	private IContact selectedCon;

	private IIdentity identity;

	private String buttonText;

	/**
	 * Animated while a directory search runs and stopped by searchFinished.
	 */
	private ProgressIndicator pIndicator;

	/**
	 * Content Provider for Users View
	 */
	private class AddUsersContententProvider implements IStructuredContentProvider {
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		public Object[] getElements(Object inputElement) {
			// The cast relies on the input always being the cons list set in createDialogArea;
			// each refresh takes a fresh array snapshot.
			return ((ArrayList<IContact>) inputElement).toArray();
		}

		public void dispose() {
		}
	}

	/**
	 * Label Provider for Users View
	 */
	private class AddUsersLabelProvider extends LabelProvider implements ITableLabelProvider {
		public Image getImage(Object element) {
			return super.getImage(element);
		}

		public String getText(Object element) {
			if (element instanceof IContact) {
				IContact con = (IContact) element;
				return con.getAlaise();

			}
			return null;
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * Column 0 shows the alias and column 1 the email, matching the order in which the two
		 * TableColumns are created. Any other index, or a non-contact element, gives null and so
		 * an empty cell.
		 */
		public String getColumnText(Object element, int columnIndex) {
			switch (columnIndex) {
			case 0:
				if (element instanceof IContact) {
					IContact con = (IContact) element;
					return con.getAlaise();

				}
				break;
			case 1:
				if (element instanceof IContact) {
					IContact con = (IContact) element;
					return con.getEmailAddress();
				}
				break;
			}
			return null;
		}
	}

	/**
	 * No widgets exist yet: identity supplies the known contacts and runs searches, and buttonText
	 * later becomes the OK button's label.
	 */
	public FindUserDialog(IIdentity identity, Shell parentShell, String buttonText) {
		super(parentShell);
		this.identity = identity;
		this.buttonText = buttonText;
	}

	/**
	 * selectedCon ends up as the last contact in selection order; selecting A then B leaves B.
	 */
	protected void viewerSelectionChanged(SelectionChangedEvent event) {
		IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		if (selection.size() == 0) {
			propertiesBtn.setEnabled(false);
		} else {
			propertiesBtn.setEnabled(true);
		}
		selectedContacts.clear();
		for (Object obj : selection.toArray()) {
			if (obj instanceof IContact) {
				IContact con = (IContact) obj;
				selectedContacts.add(obj);
				selectedCon = con;
			}

		}
	}

	/**
	 * The event may be null when Enter is pressed in the filter text, so it is not read here. Any
	 * failure is printed and the dialog stays open.
	 */
	protected void findWidgetSelected(SelectionEvent e) {
		try {
			cons.clear();
			usersViewer.refresh();
			// Index 0 is the known-users entry, which fills synchronously and so needs no
			// animation.
			if (inCmb.getSelectionIndex() != 0) {
				pIndicator.beginAnimatedTask();
			}
			String conName = startsWithTxt.getText().trim();
			String dirName = inCmb.getItem(inCmb.getSelectionIndex());
			IContactDirectory directory = null;
			// Combo items after index 0 are directory names, so matching by name finds the chosen
			// directory. If two directories share a name, the first one wins.
			for (IContactDirectory dir : CollaberPlugin.getCollaber().getAvailableContactDirectories()) {
				if (dir.getName().equals(dirName)) {
					directory = dir;
					break;
				}
			}
			if (directory != null) {
				// An empty filter becomes a wildcard, so a find with nothing typed asks the
				// directory for every entry, up to 10000 results.
				if ("".equals(conName)) {
					conName = "*";
				}
				identity.searchContacts(conName, 10000, directory, this);
			} else {
				// No directory matched, as for the known-users entry, so the known contacts are
				// shown directly.
				IContact[] allContacts = identity.getKnownContacts();
				for (int x = 0; x < allContacts.length; x++) {
					cons.add(allContacts[x]);
				}
				usersViewer.refresh();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	protected Control createDialogArea(Composite parent) {
		getShell().setText(Messages.getString("FindUserDialog.AddContactTxt"));

		Composite composite = new Composite(parent, SWT.NONE);
		// Five grid columns: the first row holds the label, combo, label, filter text and Find
		// button, and the table spans all five below them.
		GridLayout layout = new GridLayout(5, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		Label inLbl = new Label(composite, SWT.NONE);
		inLbl.setText(Messages.getString("FindUserDialog.InTxt"));
		inLbl.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, false));
		inCmb = new Combo(composite, SWT.READ_ONLY);
		inCmb.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, false));
		// Index 0 is the known-users pseudo-entry and is selected by default, which is why the
		// filter text starts disabled.
		inCmb.add(Messages.getString("FindUserDialog.KnownCollaberUsersTxt"));
		inCmb.select(0);
		for (IContactDirectory directory : CollaberPlugin.getCollaber().getAvailableContactDirectories()) {

			inCmb.add(directory.getName());
		}
		inCmb.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Switching to known users clears the filter and reloads the table at once.
				// Switching to a directory only enables the filter; no search runs until Find is
				// used.
				if (inCmb.getSelectionIndex() == 0) {
					startsWithTxt.setEnabled(false);
					startsWithTxt.setText("");
					cons.clear();
					IContact[] allContacts = identity.getKnownContacts();
					for (int x = 0; x < allContacts.length; x++) {
						cons.add(allContacts[x]);
					}
					usersViewer.refresh();
				} else {
					startsWithTxt.setEnabled(true);
					startsWithTxt.setFocus();
				}
			}
		});

		Label startsWithLbl = new Label(composite, SWT.NONE);
		startsWithLbl.setText(Messages.getString("FindUserDialog.StartsWithTxt"));
		startsWithLbl.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, false));
		startsWithTxt = new Text(composite, SWT.BORDER);
		startsWithTxt.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		startsWithTxt.setEnabled(false);

		startsWithTxt.addKeyListener(new KeyListener() {

			public void keyReleased(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e) {
				// Only the keypad Enter key starts a search from the text field.
				if (e.keyCode == SWT.KEYPAD_CR) {
					findWidgetSelected(null);
				}
			}

		});
		findBtn = new Button(composite, SWT.NONE);
		findBtn.setImage(CollaberUiImages.CONTACT.createImage());
		findBtn.setText(Messages.getString("FindUserDialog.FindTxt"));
		findBtn.setLayoutData(new GridData(SWT.END, SWT.NONE, false, false));
		findBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				findWidgetSelected(e);
			}
		});
		usersViewer = new TableViewer(composite, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		GridData data = new GridData(GridData.FILL, GridData.FILL, true, true, 5, 1);
		data.heightHint = 300;
		data.widthHint = 500;
		usersViewer.getControl().setLayoutData(data);
		Table usersTable = usersViewer.getTable();

		TableLayout usersLayout = new TableLayout();
		// Weights 25 and 50 give the email column twice the name column's share of the width; each
		// column is at least 75 pixels wide and can be resized.
		usersLayout.addColumnData(new ColumnWeightData(25, 75, true));
		usersLayout.addColumnData(new ColumnWeightData(50, 75, true));
		usersTable.setLayout(usersLayout);
		TableColumn nameColumn = new TableColumn(usersTable, SWT.NONE);
		nameColumn.setText(Messages.getString("FindUserDialog.FullNameTxt"));
		TableColumn emailColumn = new TableColumn(usersTable, SWT.NONE);
		emailColumn.setText(Messages.getString("FindUserDialog.EmailTxt"));

		usersTable.setHeaderVisible(true);
		usersViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				viewerSelectionChanged(event);

			}
		});
		usersViewer.setContentProvider(new AddUsersContententProvider());
		usersViewer.setLabelProvider(new AddUsersLabelProvider());
		// The initial content is the known contacts, matching the combo's default index 0.
		// Providers are set before setInput so the first fill can use them.
		cons.clear();
		IContact[] allContacts = identity.getKnownContacts();
		for (int x = 0; x < allContacts.length; x++) {
			cons.add(allContacts[x]);
		}
		usersViewer.setInput(cons);
		propertiesBtn = new Button(composite, SWT.NONE);
		propertiesBtn.setImage(CollaberUiImages.PROPERTIES.createImage());
		propertiesBtn.setText(Messages.getString("FindUserDialog.ProtertiesTxt"));
		// Spans two columns so that, with the progress indicator's three, the last row fills all
		// five.
		propertiesBtn.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false, 2, 1));
		propertiesBtn.setEnabled(false);
		propertiesBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Opens the property dialog for whatever the viewer currently has selected.
				PropertyDialogAction dialog = new PropertyDialogAction(new SameShellProvider(getShell()), usersViewer);
				dialog.run();
			}
		});
		pIndicator = new ProgressIndicator(composite);
		pIndicator.setLayoutData(new GridData(SWT.END, SWT.NONE, false, false, 3, 1));
		pIndicator.setEnabled(true);
		return composite;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// The super call must come first, because it creates the OK and Cancel buttons that are
		// looked up next.
		super.createButtonsForButtonBar(parent);
		Button btOk = getButton(IDialogConstants.OK_ID);
		btOk.setText(buttonText);
		btOk.setImage(CollaberUiImages.ADDCONTACT.createImage());
		Button btCancel = getButton(IDialogConstants.CANCEL_ID);
		btCancel.setImage(CollaberUiImages.CANCEL.createImage());
	}

	protected void okPressed() {
		// Pressing OK does nothing until some contact has been selected, so the dialog stays open.
		if (selectedCon != null) {
			super.okPressed();
		}
	}

	public IContact getSelectedContact() {
		return selectedCon;
	}

	public Object[] getSelectedContacts() {
		return selectedContacts.toArray();
	}

	/**
	 * Widget updates are queued to the display thread with asyncExec. The contains check, which
	 * uses equals, skips a contact already listed, and viewer.add appends one row without a full
	 * refresh. The 50 ms pause runs on each call, so 100 results take at least 5 seconds; the
	 * method returns false every time.
	 */
	public boolean contactFound(IContact contact) {
		this.friend = contact;
		final IContact friend = contact;
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (!cons.contains(friend)) {
					cons.add(friend);
					try {
						usersViewer.add(friend);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void searchFinished() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// The queued runnable may run after the dialog has closed, so the indicator is
				// checked for disposal first.
				if (!pIndicator.isDisposed()) {
					pIndicator.done();
				}
			}
		});
	}
}
