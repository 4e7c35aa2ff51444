/*
 * Shows the members of the space that is the workbench page's input as a tree with an online and
 * an offline group. The tree is filtered by the text typed in a search field, and a row of widgets
 * below it invites contacts by name or email address. init reads the space before
 * createPartControl builds the widgets, registers the view with the highlight manager under a key
 * built from the space id, and passes tree events to a MembersActionGroup. The nested content
 * provider listens to the identity's contacts and the space's members, and rebuilds its groups on
 * the UI thread whenever either changes. Typed names are resolved against listOfReceivers, which
 * is filled from the identity's contacts and from the More dialog.
 */
package com.norbero.collaber.ui.views;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IContactListener;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.core.ISpaceMemberListener;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.ElementGroup;
import com.norbero.collaber.ui.TextFieldFilter;
import com.norbero.collaber.ui.dnd.CollaberViewerDragAdapter;
import com.norbero.collaber.ui.dnd.FileTransferDropAdapter;
import com.norbero.collaber.ui.dnd.SelectionTransferDragAdapter;
import com.norbero.collaber.ui.dnd.SelectionTransferDropAdapter;
import com.norbero.collaber.ui.highlight.HighLightManager;
import com.norbero.collaber.ui.highlight.IHighlighter;
import com.norbero.collaber.ui.internal.AddReceipentsDialog;
import com.norbero.collaber.ui.internal.dialogs.InviteContactDialog;
import com.norbero.collaber.ui.internal.dialogs.InviteEmailContactDialog;
import com.norbero.collaber.ui.internal.dialogs.InviteToCollaberDialog;
import com.norbero.collaber.ui.resources.CollaberUiImages;
import com.norbero.collaber.ui.widgets.QuickSearch;
import com.norbero.collaber.utils.ContactDetails;

import java.util.ArrayList;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.DelegatingDropAdapter;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.util.TransferDragSourceListener;
import org.eclipse.jface.util.TransferDropTargetListener;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * The view is its own listener for edits in the search field, supplies the contributor id for its
 * tabbed property page, and answers highlight requests by selecting a member; a mouse press clears
 * the filter.
 */
public class MembersView extends ViewPart implements IMenuListener,
		ModifyListener, ITabbedPropertySheetPageContributor, MouseListener,IHighlighter {

	/**
	 * Tree holding the two member groups; it is created in createPartControl and also serves as
	 * the site's selection provider, drag source and drop target.
	 */
	private TreeViewer fViewer;
	/**
	 * Taken from the page input in init, which the workbench runs before createPartControl,
	 * makeActions and dispose read it.
	 */
	protected ISpace selectedSpace;
	private IWorkbenchPart self;
	/**
	 * Attached to the tree; its pattern follows the search field text through modifyText.
	 */
	private TextFieldFilter filter;
	private ViewContentProvider viewContentProvider;
	private MembersActionGroup fActionSet;
	private QuickSearch filterText;
	private Combo cmbContacts;
	/**
	 * Identity for this workbench window; it feeds the content provider and the contact combo, and
	 * it is passed to every invite dialog.
	 */
	private IIdentity identity;

	/*
	 * Provides the members of the selected space, grouped into online and
	 * offline members.
	 */
	class ViewContentProvider extends BaseWorkbenchContentProvider implements
			IContactListener, ISpaceMemberListener {

		/**
		 * Root elements: after each rebuild this holds exactly the online group followed by the
		 * offline group.
		 */
		ArrayList<Object> elements = new ArrayList<Object>();
		private ElementGroup<IMember> onlineMembers;
		private ElementGroup<IMember> offlineMembers;
		private ISpace selectedSpace;
		private TreeViewer viewer;
		private IIdentity identity;

		/**
		 * Registers itself with the identity and the space and builds the groups at once, so the
		 * first getElements call already sees both groups; dispose removes both listeners.
		 */
		public ViewContentProvider(TreeViewer viewer, IIdentity identity,
				ISpace selectedSpace) {
			this.selectedSpace = selectedSpace;
			onlineMembers = new ElementGroup<IMember>(Messages
					.getString("MembersView.Online"), CollaberUiImages.MEMBERS);
			offlineMembers = new ElementGroup<IMember>(Messages
					.getString("MembersView.Offline"), CollaberUiImages.MEMBERS);
			this.viewer = viewer;
			this.identity = identity;
			this.identity.addContactListener(this);
			this.selectedSpace.addMemberListener(this);
			updateGroups();
		}

		/**
		 * The parent is ignored, so the viewer's input only triggers loading and the roots are
		 * always the two cached groups.
		 */
		public Object[] getElements(Object parent) {
			return elements.toArray();
		}

		/**
		 * Clears and refills both groups from the space's current members, so repeated calls never
		 * duplicate members.
		 */
		private void updateGroups() {
			onlineMembers.clear();
			offlineMembers.clear();
			elements.clear();
			for (IMember mem : selectedSpace.getMembers()) {
				IContact contact = mem.getContact();
				// Only the exact, case-sensitive status text Offline counts as offline; any other
				// text, such as Away, puts the member in the online group.
				if (contact.getStatusText().equals("Offline")) {
					offlineMembers.add(mem);
				} else {
					onlineMembers.add(mem);
				}
			}
			elements.add(onlineMembers);
			elements.add(offlineMembers);
		}

		/**
		 * Both the group rebuild and the refresh are posted to the UI thread because listener
		 * callbacks may arrive from other threads.
		 */
		private void refreshViewer() {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// A view closed before this runnable runs has a disposed tree, so the rebuild
					// and refresh are skipped.
					if (!viewer.getControl().isDisposed()) {
						updateGroups();
						viewer.refresh();
						viewer.expandAll();
					}
				}
			});
		}

		@Override
		public void contactAdded(IContact con) {
			refreshViewer();
		}

		@Override
		public void contactRemoved(IContact con) {
			refreshViewer();
		}

		@Override
		public void contactStatusChanged(IContact con) {
			// Status changes of contacts that are not members of this space are ignored without
			// touching the UI.
			final IMember member = selectedSpace.getMember(con.getID());
			if (member != null) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if (!viewer.getControl().isDisposed()) {
							// refreshViewer posts a further runnable, so the status update below
							// runs first on the current grouping and the move between online and
							// offline happens afterwards.
							refreshViewer();
							// Naming the status property lets the viewer recheck filters and
							// sorters that depend on it, not just the label.
							viewer.update(member, new String[] { "status" });
						}
					}
				});
			}
		}

		@Override
		public void contactPropertiesChanged(IContact con) {
			final IMember member = selectedSpace.getMember(con.getID());
			if (member != null) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if (!viewer.getControl().isDisposed()) {
							// A null property list refreshes the member's whole label; the groups
							// are not rebuilt for property changes.
							viewer.update(member, null);
						}
					}
				});
			}
		}

		/**
		 * Detail changes leave the tree untouched.
		 */
		public void contactDetailsChanged(ContactDetails details, IContact con) {

		}

		/**
		 * Membership and role changes rebuild both groups, because a member can appear, disappear
		 * or change its label.
		 */
		@Override
		public void memberAdded(IMember member) {
			refreshViewer();
		}

		@Override
		public void memberDeleted(IMember member) {
			refreshViewer();
		}

		@Override
		public void memberRoleChanged(IMember member) {
			refreshViewer();
		}

		/**
		 * JFace calls this when the viewer is disposed; removing both listeners stops the identity
		 * and the space from calling into a dead tree.
		 */
		@Override
		public void dispose() {
			identity.removeContactListener(this);
			selectedSpace.removeMemberListener(this);
			super.dispose();
		}
	}

	/**
	 * Only records itself; all widgets are created later in createPartControl.
	 */
	public MembersView() {
		self = this;
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {

		FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		Composite top = toolkit.createComposite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		gl.marginHeight = 2;
		gl.marginWidth = 2;
		gl.verticalSpacing = 2;
		top.setLayout(gl);

		// The search field starts with a hint text, and each edit refilters the tree through
		// modifyText.
		filterText = new QuickSearch(top, SWT.BORDER);
		filterText.setText(Messages
				.getString("MembersAndContatsView.SearchAllContactsTxt"));
		GridData textGd = new GridData(GridData.FILL_HORIZONTAL);
		filterText.setLayoutData(textGd);
		filterText.addModifyListener(this);

		fViewer = new TreeViewer(toolkit.createTree(top, SWT.BORDER
				| SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI));
		GridData viewerGd = new GridData(GridData.FILL_BOTH);
		fViewer.getControl().setLayoutData(viewerGd);

		// The page input is cast to ISpace, so this view needs a page whose input is a space.
		IAdaptable obj = getSite().getPage().getInput();
		identity = CollaberUIPlugin.getIdentity(getSite().getWorkbenchWindow());
		viewContentProvider = new ViewContentProvider(fViewer, identity,
				(ISpace) obj);
		fViewer.setContentProvider(viewContentProvider);

		ILabelDecorator decorator = PlatformUI.getWorkbench()
				.getDecoratorManager().getLabelDecorator();
		fViewer.setLabelProvider(new DecoratingLabelProvider(
				new WorkbenchLabelProvider(), decorator));

		filter = new TextFieldFilter();
		fViewer.addFilter(filter);

		// Level 3 opens the groups, so members show without manual expanding after new input.
		fViewer.setAutoExpandLevel(3);
		// The identity is only the input object; the content provider returns the groups whatever
		// the input is.
		fViewer.setInput(identity);

		// Drag and drop and the actions need the viewer and its providers, so they are set up
		// after them.
		initDragAndDrop();
		makeActions();

		// Both listeners forward to fActionSet, which makeActions has just created.
		fViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				fActionSet.handleDoubleClick(event);
			}
		});
		fViewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				fActionSet.handleOpen(event);
			}
		});

		lnkInvitetoCollaber = toolkit
				.createImageHyperlink(top, SWT.NONE);
		lnkInvitetoCollaber.setImage(CollaberUiImages.INVITE_USER.createImage());
		lnkInvitetoCollaber.setText("Invite to Collaber");
		lnkInvitetoCollaber.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
				false, false));
		lnkInvitetoCollaber.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				inviteToCollaberWidgetSelected();
			}
		});

		// Second row: a label with the More link, then the contact combo and the Go button.
		Composite bottom = toolkit.createComposite(top);
		bottom.setLayout(new GridLayout(2, false));
		bottom.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label lbInvite = toolkit.createLabel(bottom, Messages
				.getString("MembersView.InviteWorkspace"));
		lbInvite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
				1, 1));

		Hyperlink lnkMore = toolkit.createHyperlink(bottom, Messages
				.getString("MembersView.More"), SWT.NONE);
		lnkMore.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				moreLinkWidgetSelected();
			}
		});
		lnkMore.setLayoutData(new GridData(SWT.RIGHT,
				SWT.CENTER, false, false));

		cmbContacts = new Combo(bottom, SWT.DROP_DOWN);

		GridData cmbData = new GridData(GridData.FILL_HORIZONTAL);
		cmbData.grabExcessHorizontalSpace = true;
		cmbContacts.setLayoutData(cmbData);
		cmbContacts.setText(Messages.getString("MembersView.EnterContact"));
		// Receivers start as the identity's contacts in the same order as the combo items, so
		// getCollaberContact can resolve typed or chosen names.
		listOfReceivers.clear();
		for (IContact contact : identity.getContacts()) {
			cmbContacts.add(contact.getName());
			listOfReceivers.add(contact);
		}

		// Empty text is replaced by the hint when focus is lost, and the hint is removed when
		// focus is gained, so goWidgetSelected can treat the hint as no input.
		cmbContacts.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				if (cmbContacts.getText().trim().equals("")) {
					cmbContacts.setText(Messages
							.getString("MembersView.EnterContact"));
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
				// Only clear the placeholder, keep entered contacts
				if (cmbContacts.getText().equals(
						Messages.getString("MembersView.EnterContact"))) {
					cmbContacts.setText("");
				}
			}
		});
		toolkit.adapt(cmbContacts);
		Button btGo = toolkit.createButton(bottom, Messages
				.getString("MembersView.GO"), SWT.PUSH);
		btGo.setLayoutData(new GridData(SWT.RIGHT,
				SWT.CENTER, false, false));
		btGo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				goWidgetSelected();
			}
		});

		// The key includes the space's id; dispose must build exactly the same key to
		// unregister.
		HighLightManager.getInstance().register("SPACES/" + selectedSpace.getID() + "/MEMBERS/", this);
	}

	/**
	 * Opens the invite dialog over the view's shell and ignores its return code.
	 */
	protected void inviteToCollaberWidgetSelected() {
		InviteToCollaberDialog dlg = new InviteToCollaberDialog(getSite()
				.getShell());
		dlg.open();

	}

	/**
	 * Created in createPartControl, where its image is also created from the image descriptor.
	 */
	private ImageHyperlink lnkInvitetoCollaber;

	/**
	 * Removes the view from the highlight manager before the part is torn down.
	 */
	@Override
	public void dispose() {
		HighLightManager.getInstance().unregister("SPACES/" + selectedSpace.getID() + "/MEMBERS/");
		super.dispose();
	}

	/**
	 * Invites the comma-separated entries in the combo to the selected space. Entries with an @ go
	 * to the email dialog; other entries are resolved to contacts by name, and the recipient
	 * picker can replace names that are not found.
	 */
	protected void goWidgetSelected() {
		// Check whether the identity may invite members to the selected space.
		if (!selectedSpace.getPermission("PERMISSION_INVITE_MEMBER").check(
				selectedSpace.getIdentityMember())) {
			MessageDialog
					.openError(
							getSite().getShell(),
							Messages.getString("MembersView.Error"),
							Messages
									.getString("MembersView.InsufficientPermissions"));
			return;
		}

		String text = cmbContacts.getText();
		// The hint text means nothing was entered.
		if (text.equals(Messages.getString("MembersView.EnterContact"))) {
			return;
		}
		// Java's split drops trailing empty pieces, so Ann,Bob, gives two names, while Ann,,Bob
		// keeps an empty middle piece.
		String[] contacts = text.split(",");

		// Create Dialog and pass the receivers using selection....
		StructuredSelection selection = StructuredSelection.EMPTY;
		// The space reaches the invite dialogs as a one-element selection.
		selection = new StructuredSelection(selectedSpace);

		// Selected Enter Email Address

		if (cmbContacts.getText().contains("@")) {
			// Checking for valid Email
			for (String contact : contacts) {
				if (!contact.contains("@") || !contact.contains(".")) {
					MessageDialog
							.openError(
									getSite().getShell(),
									Messages.getString("MembersView.Error"),
									Messages.getString("MembersView.InvalidEmail"));
					return;
				}
			}
			InviteEmailContactDialog dialog = new InviteEmailContactDialog(
					getSite().getShell(), identity, selection, contacts);
			dialog.setBlockOnOpen(true);
			dialog.open();
		} else {
			// Selected User Names,
			ArrayList<IContact> collaberContacts = new ArrayList<IContact>();
			for (String contact : contacts) {
				// An empty piece, as in Ann,,Bob, ends the method silently without any dialog.
				if (contact.length() == 0) {
					return;
				}
				// Names are trimmed and matched ignoring case, so " ann" finds the contact Ann.
				IContact cnt = getCollaberContact(contact.trim());
				if (cnt == null) {
					MessageBox dialog = new MessageBox(getSite().getShell(),
							SWT.OK | SWT.CANCEL);
					dialog.setText(Messages.getString("MembersView.UserNotFound"));
					dialog.setMessage(Messages.getString("MembersView.User")
							+ contact
							+ Messages.getString("MembersView.ErrContactNotFound"));
					// open dialog and await user selection
					if (dialog.open() != SWT.OK) {
						// Cancel abandons the whole invitation.
						return;
					} else {
						// With OK the user picks replacements for the unknown name; each picked
						// contact is added once, compared with equals.
						AddReceipentsDialog arc = new AddReceipentsDialog(
								new Shell(), identity, new IContact[0]);
						arc.setBlockOnOpen(true);
						int returnCode = arc.open();
						// If the dialog was cancelled just return.
						if (returnCode == Window.OK) {
							for (IContact each : arc.getListOfContacts()) {
								if (!collaberContacts.contains(each)) {
									collaberContacts.add(each);
								}
							}
						} else {
							// Cancelling the picker also abandons the invitation.
							return;
						}
					}
				} else {
					collaberContacts.add(cnt);
				}
			}
			// This is reached when, for example, the picker returned no contacts; the invite
			// dialog opens only with at least one contact.
			if (collaberContacts == null || collaberContacts.size() == 0) {
				MessageDialog
						.openError(
								getSite().getShell(),
								Messages.getString("MembersView.Error"),
								Messages.getString("MembersView.ContactNotFound"));
				return;
			}
			InviteContactDialog dialog = new InviteContactDialog(getSite()
					.getShell(), identity, selection, collaberContacts
					.toArray(new IContact[0]));
			dialog.setBlockOnOpen(true);
			dialog.open();
		}
	}

	/**
	 * Contacts that names are resolved against; createPartControl clears and fills it from the
	 * identity, and moreLinkWidgetSelected adds to it.
	 */
	private ArrayList<IContact> listOfReceivers = new ArrayList<IContact>();

	/**
	 * Linear search that returns the first contact whose name equals the given name ignoring case,
	 * or null when none does.
	 */
	private IContact getCollaberContact(String contactName) {
		for (IContact contact : listOfReceivers) {
			if (contact.getName().equalsIgnoreCase(contactName)) {
				return contact;
			}
		}
		return null;
	}

	/**
	 * The user picks contacts, and their names are written into the combo as one comma-separated
	 * entry, joined with the currently selected entry if there is one.
	 */
	protected void moreLinkWidgetSelected() {

		IContact[] addedContact = new IContact[0];
		AddReceipentsDialog arc = new AddReceipentsDialog(new Shell(),
				identity, addedContact);
		arc.setBlockOnOpen(true);
		int returnCode = arc.open();
		if (returnCode == Window.OK) {
			IContact[] contacts = arc.getListOfContacts();
			StringBuffer buff = new StringBuffer();
			for (int i = 0; i < contacts.length; i++) {
				// This is a substring test on the combo text, so a picked name that already occurs
				// in it, even inside a longer name, is skipped.
				if (!cmbContacts.getText().contains(contacts[i].getName())) {
					// Each new pick becomes resolvable by getCollaberContact; the contains check
					// prevents duplicates.
					if (!listOfReceivers.contains(contacts[i])) {
						listOfReceivers.add(contacts[i]);
					}
					// A comma separates this name from any name already written.
					if (buff.length() > 0) {
						buff.append(",");
					}
					// Names are written, matching how getCollaberContact looks contacts up.
					buff.append(contacts[i].getName());
				}
			}
			// A selected item, such as the joined entry from an earlier run, is appended after the
			// new names: with item Ann,Cy selected and Bob picked, the result is Bob,Ann,Cy. Typed
			// text without a selected item is not kept.
			if (cmbContacts.getSelectionIndex() != -1) {
				if(!buff.toString().equals(""))
				{
					buff.append(",");
					buff.append(cmbContacts.getItem(cmbContacts.getSelectionIndex()));
				}
				else {
					String item = cmbContacts
							.getItem(cmbContacts.getSelectionIndex());
					if (item.trim() != null) {
						buff.append(item);
					}
				}
			}
			// The combo is left with a single item, the joined string, and it is selected so
			// goWidgetSelected reads it as the text.
			cmbContacts.removeAll();
			cmbContacts.add(buff.toString());
			cmbContacts.select(0);
		}
	}

	/**
	 * Intialize the drag and drop actions.
	 */
	private void initDragAndDrop() {
		initDrag();
		initDrop();
	}

	/**
	 * Initialize the drag sources for the view.
	 */
	private void initDrag() {

		// Dragging offers copy, move and link; the composite adapter hands each transfer type to
		// the matching listener.
		int ops = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;

		Transfer[] transfers = new Transfer[] {
				LocalSelectionTransfer.getTransfer(),
				FileTransfer.getInstance(), };
		TransferDragSourceListener[] dragListeners = new TransferDragSourceListener[] {
				new SelectionTransferDragAdapter(fViewer),
				new FileTransferDragAdapter(fViewer) };

		fViewer.addDragSupport(ops, transfers, new CollaberViewerDragAdapter(
				fViewer, dragListeners));
	}

	private void initDrop() {

		// Drops also accept the default operation; the delegating adapter forwards each drop event
		// to the listener whose transfer supports the dragged data.
		int ops = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK
				| DND.DROP_DEFAULT;
		Transfer[] transfers = new Transfer[] {
				LocalSelectionTransfer.getTransfer(),
				FileTransfer.getInstance() };

		TransferDropTargetListener[] dropListeners = new TransferDropTargetListener[] {
				new SelectionTransferDropAdapter(fViewer),
				new FileTransferDropAdapter(fViewer) };

		DelegatingDropAdapter ddropAdaper = new DelegatingDropAdapter();
		ddropAdaper.addDropTargetListener(dropListeners[0]);
		ddropAdaper.addDropTargetListener(dropListeners[1]);

		fViewer.addDropSupport(ops, transfers, ddropAdaper);
	}

	private void makeActions() {
		IWorkbenchSite fSite = getSite();

		// Publishes the tree's selection to the workbench through the site.
		fSite.setSelectionProvider(fViewer);
		// The action group gets the space read in init, so this must run after init and after
		// fViewer exists.
		fActionSet = new MembersActionGroup(this, selectedSpace);
		IActionBars actionBars = getViewSite().getActionBars();
		fActionSet.fillActionBars(actionBars);
	}

	/**
	 * Passing the focus request to the search field.
	 */
	public void setFocus() {
		filterText.setFocus();
	}

	/**
	 * Gives the action group the current tree selection as its context before a menu shows.
	 */
	public void menuAboutToShow(IMenuManager menu) {
		fActionSet.setContext(new ActionContext(getSelection()));
	}

	/**
	 * Returns the current selection in this view. Returns the selection from
	 * the tree viewer.
	 */
	private ISelection getSelection() {
		return fViewer.getSelection();
	}

	public TreeViewer getViewer() {
		return fViewer;
	}

	public ISpace getSelectedSpace() {
		return selectedSpace;
	}

	/**
	 * The workbench calls init before createPartControl, so the space is known when the widgets
	 * and the highlight key are built.
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		IAdaptable obj = getSite().getPage().getInput();
		this.selectedSpace = (ISpace) obj;
	}

	public void saveState(IMemento memento) {
		super.saveState(memento);
	}

	/**
	 * Copies the search text into the filter, then refreshes and expands the tree so matching
	 * members inside the groups become visible.
	 */
	public void modifyText(ModifyEvent e) {
		filter.setFilter(((Text) e.getSource()).getText());
		fViewer.refresh();
		fViewer.expandAll();
	}

	public String getContributorId() {
		return "com.norbero.collaber.ui.TabbedPropertyContributer";
	}

	/**
	 * Each request for a property sheet page gets a new tabbed page with this view as contributor;
	 * other adapters fall back to ViewPart.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter == IPropertySheetPage.class) {
			return new TabbedPropertySheetPage(this);
		}
		return super.getAdapter(adapter);
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {

	}

	/**
	 * Pressing the mouse clears the search text and expands the tree three levels.
	 */
	@Override
	public void mouseDown(MouseEvent e) {
		filterText.setText("");
		fViewer.expandToLevel(3);
	}

	@Override
	public void mouseUp(MouseEvent e) {
	}

	/**
	 * The first element of id is taken as a member id of the selected space, so the array must not
	 * be empty. A known member is selected in the tree, an unknown id is ignored, and null is
	 * always returned.
	 */
	@Override
	public Object highlight(String[] id) {
		IMember member = selectedSpace.getMember(id[0]);
		if (member != null) {
			fViewer.setSelection(new StructuredSelection(member));
		}
		return null;
	}
}
