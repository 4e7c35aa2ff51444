/*
 * Shows a dialog where the user builds a recipient list for an identity, starting from the
 * contacts passed in. Recipients come from a combo filled with the identity's contact aliases
 * through the add button, or from a separate user search dialog. The remove button drops the table
 * rows currently selected. The table viewer's input is the alreadyAddedReceipents list itself, so
 * handlers change that list and then refresh the viewer or remove rows from it. A selection
 * listener keeps selectedContacts and the button states in step with the table, and
 * getListOfContacts returns the final list.
 */
package com.norbero.collaber.ui.internal;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import java.util.ArrayList;
import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.SameShellProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.dialogs.PropertyDialogAction;

/**
 * This is Dialog Box for Add Recepients.
 * we can search for contacts and add them to Recipients List, we can remove
 * a particular Recipient and we can see their properties.
 */
public class AddReceipentsDialog extends Dialog {
	private TableViewer receipentsviewer;

	private Label recplist;

	private Combo recps;

	private Button search;

	private Button properties;

	private Button remove;

	private Button add;

	private Label recipient;

	/**
	 * Supplies table rows by turning an ArrayList input into an array; any other input gives null.
	 * The tree methods report no children or parent, so the rows stay flat.
	 */
	private class AddRecContententProvider implements IStructuredContentProvider, ITreeContentProvider {
		public AddRecContententProvider() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof ArrayList) {
				ArrayList<IContact> new_name = (ArrayList<IContact>) inputElement;
				return new_name.toArray(new IContact[0]);
			}
			return null;
		}

		public Object[] getChildren(Object parentElement) {
			return null;
		}

		public Object getParent(Object element) {
			return null;
		}

		public boolean hasChildren(Object element) {
			return false;
		}

		public void dispose() {}

	}

	private class AddRecLabelProvider extends LabelProvider implements ITableLabelProvider {
		@Override
		public Image getImage(Object element) {
			return super.getImage(element);
		}

		@Override
		public String getText(Object element) {
			if (element instanceof IContact) {
				IContact contact = (IContact) element;
				return contact.getAlaise();
			}
			return null;
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * Column 0 shows the contact alias and column 1 its email address, in the same order as
		 * the columns created in createDialogArea. Anything that is not a contact, or any other
		 * column index, gives null.
		 */
		public String getColumnText(Object element, int columnIndex) {
			switch (columnIndex) {
			case 0:
				if (element instanceof IContact) {
					IContact contact = (IContact) element;
					return contact.getAlaise();
				}
				break;

			case 1:
				if (element instanceof IContact) {
					IContact contact = (IContact) element;
					return contact.getEmailAddress();
				}
				break;
			default:
				break;
			}
			return null;
		}
	}

	/**
	 * Contacts taken through the combo, which addWidgetSelected checks so the same contact is not
	 * taken that way twice.
	 */
	private Vector<IContact> contacts = new Vector<IContact>();

	/**
	 * The contacts currently selected in the table, rebuilt on each selection change and read by
	 * removeWidgetSelected.
	 */
	private Vector<IContact> selectedContacts = new Vector<IContact>();

	private IIdentity identity;

	/**
	 * The recipient list itself: it is the viewer input and the value getListOfContacts returns.
	 */
	private ArrayList<IContact> alreadyAddedReceipents = new ArrayList<IContact>();

	private IContentProvider contentProvider;

	/**
	 * Constructor
	 * use this method for creating AddReceipentsDialog
	 * @param identity
	 * @param addedReceipents already added recpients, you can add more contacts, by searching or choosing from combo box 
	 */
	public AddReceipentsDialog(Shell parentShell, IIdentity identity, IContact[] addedReceipents) {
		// A null array leaves the list empty; otherwise the given contacts are copied in order,
		// duplicates included.
		super(parentShell);
		this.identity = identity;
		if (addedReceipents != null) {
			for (int i = 0; i < addedReceipents.length; i++) {
				alreadyAddedReceipents.add(addedReceipents[i]);
			}
		}
	}

	private void addWidgetSelected(SelectionEvent evt) {
		String name = recps.getItem(recps.getSelectionIndex());
		for (IContact contact : identity.getContacts()) {

			// Takes the first contact whose alias matches and that was not already taken through
			// the combo. If that contact is already a recipient, the loop goes on to later
			// contacts with the same alias. Example: two contacts are both named Sam and the first
			// is already listed, so the first is only marked as taken and the second is added to
			// the list.
			if (contact.getAlaise().equals(name) && !contacts.contains(contact)) {
				contacts.add(contact);
				if (!alreadyAddedReceipents.contains(contact)) {
					alreadyAddedReceipents.add(contact);
					receipentsviewer.refresh();
					return;
				}
			}
		}
	}

	private void removeWidgetSelected(SelectionEvent evt) {
		try {
			// Loops over an array copy of selectedContacts, which is cleared afterwards, so a
			// second click does nothing until the table selection changes again.
			for (IContact con : selectedContacts.toArray(new IContact[0])) {
				// The row is removed from the viewer directly and the contact from the backing
				// list, so no refresh is needed.
				receipentsviewer.remove(con);
				contacts.remove(con);
				if(alreadyAddedReceipents.contains(con)){
					alreadyAddedReceipents.remove(con);
				}
			}
			selectedContacts.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void propertiesWidgetSelected(SelectionEvent evt) {
		// Opens the properties dialog for the viewer's current selection. The selection listener
		// enables this button only when exactly one row is selected.
		PropertyDialogAction dialog = new PropertyDialogAction(new SameShellProvider(
				getShell()), receipentsviewer);
		dialog.run();
	}

	private void searchWidgetSelected(SelectionEvent evt) {
		FindUserDialog fud = new FindUserDialog(identity, getShell(),Messages.getString("AddReceipentsDialog.AddTxt"));
		// Blocks until the search dialog closes, so its selected contacts can be read as soon as
		// open returns.
		fud.setBlockOnOpen(true);
		int returnCode = fud.open();
		if(returnCode == Window.OK)
		{
			for(Object obj : fud.getSelectedContacts())
			{
				if(obj instanceof IContact)
				{
					IContact selectedContact = (IContact)obj;
					// New picks go into the recipient list and their aliases into the combo, so
					// they can also be chosen there later. Contacts already in the list are
					// skipped.
					if(!alreadyAddedReceipents.contains(selectedContact))
					{
						alreadyAddedReceipents.add(selectedContact);
						recps.add(selectedContact.getAlaise());
						receipentsviewer.refresh();
					}
					
				}
			}
		}
	}

	private void recpsWidgetSelected(SelectionEvent evt) {
		System.out.println("recps.widgetSelected, event=" + evt); //$NON-NLS-1$
		// An index of -1 means the combo has no selected item, so add is disabled.
		if (recps.getSelectionIndex() == -1) {
			add.setEnabled(false);
		} else {
			add.setEnabled(true);
		}

	}

	/**
	 * This Method return the IContact[] list 
	 * that are chosen as Recipients.
	 */
	public IContact[] getListOfContacts() {
		// Returns a new array, so later changes to the list do not change what the caller holds.
		return alreadyAddedReceipents.toArray(new IContact[0]);
	}

	protected Control createDialogArea(Composite parent) {
		try {
			getShell().setText(Messages.getString("AddReceipentsDialog.AddRecipientsTxt")); //$NON-NLS-1$

			Composite composite = new Composite(parent, SWT.NONE);
			// Four columns: the label, the stretching combo, add and search share the first row,
			// and the list label and the table each span all four.
			composite.setLayout(new GridLayout(4, false));
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
					true));
			{
				recipient = new Label(composite, SWT.NONE);
				recipient.setText(Messages.getString("AddReceipentsDialog.RecipientLbl")); //$NON-NLS-1$
				recipient.setLayoutData(new GridData(SWT.LEFT, SWT.NONE,
						false, false));
			}
			{
				recps = new Combo(composite, SWT.NONE);
				recps.setText(Messages.getString("AddReceipentsDialog.EnterNameTxt")); //$NON-NLS-1$
				recps.addFocusListener(new FocusListener() {
					
					// Clears the text each time the combo gains focus, which also removes the
					// prompt. focusLost puts the prompt back only when the text is blank.
					public void focusGained(FocusEvent e) {
						recps.setText(""); //$NON-NLS-1$
					}
					
					public void focusLost(FocusEvent e) {
						if(recps.getText().trim().equals("")) //$NON-NLS-1$
						{
							recps.setText(Messages.getString("AddReceipentsDialog.EnterNameTxt")); //$NON-NLS-1$
						}
					}
				});
				recps.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
				recps.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent evt) {
						recpsWidgetSelected(evt);
					}
				});
				// Fills the combo with the alias of each of the identity's contacts, in the order
				// getContacts returns them.
				for (IContact contact : identity.getContacts()) {
					recps.add(contact.getAlaise());
				}
			}
			{
				add = new Button(composite, SWT.PUSH | SWT.CENTER);
				add.setImage(CollaberUiImages.ADDCONTACT.createImage());
				add.setText(Messages.getString("AddReceipentsDialog.AddToListTxt")); //$NON-NLS-1$
				// Starts disabled until recpsWidgetSelected sees a combo selection.
				add.setEnabled(false);
				add.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false));
				add.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent evt) {
						addWidgetSelected(evt);
					}
				});
			}
			{
				search = new Button(composite, SWT.PUSH | SWT.CENTER);
				search.setImage(CollaberUiImages.SEARCH_USER.createImage());
				search.setText(Messages.getString("AddReceipentsDialog.SearchForUserTxt")); //$NON-NLS-1$
				search.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false));
				search.setFocus();
				search.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent evt) {
						searchWidgetSelected(evt);
					}
				});
			}
			{
				recplist = new Label(composite, SWT.NONE);
				recplist.setText(Messages.getString("AddReceipentsDialog.RecipientListLbl")); //$NON-NLS-1$
				recplist.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false, 4, 1));
			}
			{
				receipentsviewer = new TableViewer(composite, SWT.MULTI | SWT.BORDER);
				GridData receipentsviewerLData = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
				receipentsviewerLData.minimumWidth = 501;
				receipentsviewerLData.minimumHeight = 236;
				receipentsviewer.getControl().setLayoutData(receipentsviewerLData);
				contentProvider = new AddRecContententProvider();
				receipentsviewer.setContentProvider(contentProvider);
				receipentsviewer.setLabelProvider(new AddRecLabelProvider());
				// The list is passed itself, not a copy, so later additions to it show in the
				// table after a refresh.
				receipentsviewer.setInput(alreadyAddedReceipents);
				// Enables remove for any non-empty selection and properties only for a single row,
				// then rebuilds selectedContacts from the selection. The listener uses the remove
				// and properties fields, which are assigned further down, so it relies on
				// selection changes coming only after createDialogArea has finished.
				receipentsviewer.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						{
							IStructuredSelection selection = (IStructuredSelection) event
									.getSelection();
							if (selection.size() > 0) {
								remove.setEnabled(true);
								properties.setEnabled(true);
							} else {
								remove.setEnabled(false);
								properties
										.setEnabled(false);
							}
							if(selection.size()>1)
							{
								properties.setEnabled(false);
							}
							selectedContacts.clear();
							for (Object obj : selection.toArray()) {
								IContact cont = (IContact) obj;
								if (cont != null) {
									selectedContacts.add(cont);
								}
							}

						}
					}
				});
				Table tab = receipentsviewer.getTable();
				TableLayout layout = new TableLayout();
				TableColumn column;

				// Weights 25 and 50 give the name column about a third of the table width and the
				// email column about two thirds, each at least 75 pixels wide and resizable.
				layout.addColumnData(new ColumnWeightData(25, 75, true));
				layout.addColumnData(new ColumnWeightData(50, 75, true));

				tab.setLayout(layout);
				column = new TableColumn(tab, SWT.NONE);
				column.setText(Messages.getString("AddReceipentsDialog.FullNameLbl")); //$NON-NLS-1$

				column = new TableColumn(tab, SWT.NONE);
				column.setText(Messages.getString("AddReceipentsDialog.EmailLbl")); //$NON-NLS-1$

				tab.setHeaderVisible(true);
			}
			{
				remove = new Button(composite, SWT.PUSH | SWT.CENTER);
				GridData removeLData = new GridData(SWT.LEFT, SWT.NONE, false, false);
				remove.setLayoutData(removeLData);
				remove.setImage(CollaberUiImages.CLOSE.createImage());
				remove.setText(Messages.getString("AddReceipentsDialog.RemoveTxt")); //$NON-NLS-1$
				remove.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent evt) {
						removeWidgetSelected(evt);
					}
				});
			}
			{
				properties = new Button(composite, SWT.PUSH | SWT.CENTER);
				properties.setImage(CollaberUiImages.PROPERTIES
						.createImage());
				// Spanning three cells lets remove and properties fill the last row of the
				// four-column grid.
				properties.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false, 3, 1));
				properties.setText(Messages.getString("AddReceipentsDialog.PropertiesTxt")); //$NON-NLS-1$
				properties.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent evt) {
						propertiesWidgetSelected(evt);
					}
				});
			}
			// Both start disabled because nothing is selected in the table yet.
			remove.setEnabled(false);
			properties.setEnabled(false);
			parent.layout();
			// Returns the parent rather than the inner composite. If an exception is thrown while
			// building, the stack trace is printed and the parent is still returned, possibly with
			// only some widgets created.
			return parent;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return parent;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The super call creates the OK and Cancel buttons, which getButton needs to exist before
		// their images can be set.
		super.createButtonsForButtonBar(parent);
		Button btOk = getButton(OK);
		btOk.setImage(CollaberUiImages.OK.createImage());
		Button btCancel = getButton(CANCEL);
		btCancel.setImage(CollaberUiImages.CANCEL.createImage());
	}

}
