/*
 * Builds the contact view's actions and places them in its toolbar, pull-down menu and a context
 * menu that is rebuilt each time it opens. The constructor registers the nested copy/paste and
 * properties groups, creates the actions, wires the context menu and double-click listener, and
 * makes the copy-email action follow the selection. Each time the context menu is shown it is
 * emptied, given the fixed section layout, filled with the current selection set as context, and
 * then the context is cleared. Invite actions appear only when the current identity holds the
 * invite permission in at least one space.
 */
package com.norbero.collaber.ui.views;

import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.actions.AuthenticateContactAction;
import com.norbero.collaber.ui.actions.CopyEmailToClipboardAction;
import com.norbero.collaber.ui.actions.SaveContactAction;
import com.norbero.collaber.ui.actions.ShowFingerPrintAction;
import com.norbero.collaber.ui.internal.actions.CCPActionGroup;
import com.norbero.collaber.ui.internal.actions.CompositeActionGroup;
import com.norbero.collaber.ui.internal.actions.InviteContactAction;
import com.norbero.collaber.ui.internal.actions.InviteEmailContactAction;
import com.norbero.collaber.ui.internal.actions.PropertiesActionGroup;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.OpenStrategy;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.actions.ActionGroup;

/**
 * This is the Contact view ActionGroup class
 * 
 */
public class ContactsActionGroup extends CompositeActionGroup {

	/**
	 * Source of the site, viewer and selection provider used by every menu and action below.
	 */
	private ContactsView view;

	/**
	 * Specific Actions for this Contact ActionGroup
	 */
	private SendMessageAction sendMessageAction;
	private InviteContactAction inviteContactAction;
	private InviteEmailContactAction inviteEmailToGroupAction;
	private SaveContactAction saveContactAsFileAction;
	private ShowFingerPrintAction showFingerPrintAction;
	private AuthenticateContactAction authenticateAction;
	private AddContactAction addContactAction;

	private Action doubleClickAction;
	private TreeViewer viewer;
	private ViewByAction view_by_alphabeticalAction;
	private ViewByAction view_by_status_Action;
	private ViewByAction view_by_type_Action;
	private ViewByAction view_by_authentication_Action;
	private CopyEmailToClipboardAction copyEmailAction;

	public ContactsActionGroup(ContactsView view, IAdaptable adaptable) {
		this.view = view;
		IViewSite fSite = view.getViewSite();
		fSite.getSelectionProvider();
		ActionGroup[] ccpActionGroups = new ActionGroup[] {
				new CCPActionGroup(view, adaptable),
				new PropertiesActionGroup(this.view) };
		// The nested groups are contributed through the super calls in fillActionBars and
		// fillContextMenu, so their items come before this class's own items.
		setGroups(ccpActionGroups);

		// The viewer must be read before AddContactAction is built and before the menu and
		// double-click hooks run, since each of them uses this field.
		this.viewer = this.view.getViewer();

		// Create actions
		this.sendMessageAction = new SendMessageAction(fSite);
		this.inviteContactAction = new InviteContactAction(view.getSite());
		this.inviteEmailToGroupAction = new InviteEmailContactAction(
				view.getSite());
		this.addContactAction = new AddContactAction(fSite, this.viewer);
		this.saveContactAsFileAction = new SaveContactAction(view.getSite());
		this.showFingerPrintAction = new ShowFingerPrintAction(view.getSite());
		this.authenticateAction = new AuthenticateContactAction(view.getSite());

		this.doubleClickAction = new Action() {
			@Override
			public void run() {
				final ISelection selection = ContactsActionGroup.this.viewer
						.getSelection();

				((IStructuredSelection) selection).getFirstElement();
			}
		};

		// The View By submenu lists these in the order alphabetical, status, type, authentication,
		// which is the order of the add calls in fillViewMenu, not the order of construction here.
		view_by_alphabeticalAction = new ViewByAction(view, 0, Messages
				.getString("ContactsActionGroup.Alphabetical")); //$NON-NLS-1$
		view_by_status_Action = new ViewByAction(view, 2,
				Messages.getString("ContactsActionGroup.Status")); //$NON-NLS-1$
		view_by_authentication_Action = new ViewByAction(view, 4, Messages
				.getString("ContactsActionGroup.Authentication")); //$NON-NLS-1$
		view_by_type_Action = new ViewByAction(view, 3,
				Messages.getString("ContactsActionGroup.Type")); //$NON-NLS-1$

		this.copyEmailAction = new CopyEmailToClipboardAction(view.getSite());

		// Make the actions visible in the context menu
		hookContextMenu();
		// Hook the double click action
		hookDoubleClickAction();
		// Let the copy action follow the selection
		view.getSite().getSelectionProvider()
				.addSelectionChangedListener(this.copyEmailAction);
	}

	private void contributeToActionBars() {
		IActionBars bars = this.view.getViewSite().getActionBars();
		fillToolBar(bars.getToolBarManager());
	}

	/**
	 * Each double click in the tree runs doubleClickAction.
	 */
	private void hookDoubleClickAction() {
		this.viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				ContactsActionGroup.this.doubleClickAction.run();
			}
		});
	}

	private void hookContextMenu() {
		// Because remove-all-when-shown is on, the menu is emptied before every showing, so the
		// listener rebuilds it from scratch and createStandardGroups finds it empty each time.
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {

			public void menuAboutToShow(IMenuManager manager) {
				ContactsActionGroup.this.createStandardGroups(manager);
				// The context carries the selection at the moment the menu opens, for this group
				// and the nested ones; it is reset to null afterwards so no selection is kept
				// between showings.
				setContext(new ActionContext(
						ContactsActionGroup.this.view.getSite()
								.getSelectionProvider().getSelection()));
				ContactsActionGroup.this.fillContextMenu(manager);
				setContext(null);
			}
		});
		Menu menu = menuMgr.createContextMenu(this.viewer.getControl());
		this.viewer.getControl().setMenu(menu);

		// Registering with the site lets the workbench add its own contributions to this menu,
		// which land in the "additions" section.
		view.getSite().registerContextMenu(menuMgr, this.viewer);
	}

	/**
	 * Adds the named sections in their display order, only when the menu is empty. fillContextMenu
	 * puts its items into these sections by name, so a section id used there must still be created
	 * here.
	 */
	public void createStandardGroups(IMenuManager menu) {
		if (!menu.isEmpty()) {
			return;
		}

		menu.add(new Separator("group.new")); //$NON-NLS-1$
		menu.add(new Separator("group.open")); //$NON-NLS-1$
		menu.add(new GroupMarker("group.goto")); //$NON-NLS-1$
		menu.add(new Separator("group.message"));
		menu.add(new Separator("group.invite"));
		menu.add(new Separator("group.save"));
		menu.add(new Separator("group.organize"));
		menu.add(new Separator("group.communication"));
		menu.add(new Separator("additions")); //$NON-NLS-1$
		menu.add(new Separator("group.properties")); //$NON-NLS-1$
	}

	/**
	 * The pull-down and view-menu items go into the same menu manager, so the invite and add items
	 * come before the View By submenu and the copy-email item.
	 */
	@Override
	public void fillActionBars(IActionBars actionBars) {
		super.fillActionBars(actionBars);
		fillToolBar(actionBars.getToolBarManager());
		fillPullDownMenu(actionBars.getMenuManager());
		fillViewMenu(actionBars.getMenuManager());
	}

	private void fillViewMenu(IMenuManager menuManager) {

		IMenuManager subMenu = new MenuManager(
				Messages.getString("ContactsActionGroup.ViewBy"));
		subMenu.add(this.view_by_alphabeticalAction);
		subMenu.add(this.view_by_status_Action);
		subMenu.add(this.view_by_type_Action);
		subMenu.add(this.view_by_authentication_Action);
		menuManager.add(subMenu);

		menuManager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		menuManager.add(new Separator(
				"additions-end")); //$NON-NLS-1$

		// Copy email address to clipboard
		menuManager.add(this.copyEmailAction);
	}

	/**
	 * The separators around the three actions keep them in a block apart from whatever else the
	 * menu holds.
	 */
	private void fillPullDownMenu(IMenuManager menuManager) {
		menuManager.add(new Separator());
		menuManager.add(this.inviteContactAction);
		menuManager.add(this.inviteEmailToGroupAction);
		menuManager.add(this.addContactAction);
		menuManager.add(new Separator());
	}

	private void fillToolBar(IToolBarManager toolBarManager) {
		toolBarManager.add(new Separator());
		toolBarManager.add(this.sendMessageAction);
		toolBarManager.add(this.inviteContactAction);
		toolBarManager.add(this.addContactAction);
		toolBarManager.add(new Separator());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.actions.ActionGroup#fillContextMenu(org.eclipse.jface
	 * .action.IMenuManager)
	 */
	@Override
	public void fillContextMenu(IMenuManager menu) {
		// The nested groups fill the menu first, then the send action is added only if it is
		// enabled for the current selection.
		super.fillContextMenu(menu);
		if (this.sendMessageAction.isEnabled()) {
			menu.appendToGroup("group.message", this.sendMessageAction);
		}
		// The loop stops at the first space whose invite permission passes for the identity's
		// member there. For example, with spaces A (refused) and B (granted), append becomes true
		// at B. With no spaces, both invite actions stay out of the menu.
		boolean append = false;
		ISpace[] spaces = CollaberUIPlugin.getIdentity(
				this.view.getSite().getWorkbenchWindow()).getSpaces();
		for (ISpace space : spaces) {
			if (space.getPermission("PERMISSION_INVITE_MEMBER").check(
					space.getIdentityMember())) {
				append = true;
				break;
			}
		}
		if (append) {
			menu.appendToGroup("group.invite", this.inviteContactAction);
			menu.appendToGroup("group.invite", this.inviteEmailToGroupAction);
		}
		// Adding a contact does not depend on the selection, so this action is always added.
		menu.appendToGroup("group.new", this.addContactAction);
		// The save, fingerprint and authenticate actions are each shown only while enabled.
		if (this.saveContactAsFileAction.isEnabled()) {
			menu.appendToGroup("group.save", this.saveContactAsFileAction);
		}
		if (this.showFingerPrintAction.isEnabled()) {
			menu.appendToGroup("group.communication", this.showFingerPrintAction);
		}
		if (this.authenticateAction.isEnabled()) {
			menu.appendToGroup("group.communication", this.authenticateAction);
		}

	}

	@Override
	public void updateActionBars() {
		super.updateActionBars();
	}

	/**
	 * Runs the send action on a double click when it is enabled, except when the open method is
	 * set to double click. In that mode handleOpen already covers the double click.
	 */
	public void handleDoubleClick(DoubleClickEvent event) {
		if (OpenStrategy.getOpenMethod() == OpenStrategy.DOUBLE_CLICK) {
			return;
		}
		if (this.sendMessageAction.isEnabled()) {
			this.sendMessageAction.run();
		}
	}

	/**
	 * An open event runs the send action only while it is enabled. Otherwise it does nothing.
	 */
	public void handleOpen(OpenEvent event) {
		if (this.sendMessageAction.isEnabled()) {
			this.sendMessageAction.run();
		}
	}

}
