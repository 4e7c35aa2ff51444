/*
 * Wires the member actions of a MembersView's tree viewer. The constructor sets two child groups,
 * creates every action, hooks the context menu and double-click, and makes the copy-email action
 * follow the site selection. Each time the context menu opens it is emptied, rebuilt with the
 * standard group separators, and filled with the current selection set as context. Whether the two
 * invite actions appear depends on the identity holding the invite permission in at least one
 * space. fillActionBars adds toolbar and menu entries.
 */
package com.norbero.collaber.ui.views;

import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.actions.AuthenticateContactAction;
import com.norbero.collaber.ui.actions.CopyEmailToClipboardAction;
import com.norbero.collaber.ui.actions.InviteToCollaberAction;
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
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.actions.ActionGroup;

public class MembersActionGroup extends CompositeActionGroup {
	private MembersView view;
	private SendMessageAction sendMessageAction;
	private ChangeRoleAction changeRoleAction;
	private InviteContactAction inviteContactAction;
	private InviteEmailContactAction inviteEmailContactAction;
	private ShowFingerPrintAction showFingerPrintAction;
	private AuthenticateContactAction authenticateAction;
	private Action doubleClickAction;
	private TreeViewer viewer;
	private CopyEmailToClipboardAction copyEmailAction;
	private InviteToCollaberAction inviteToCollaberAction;

	public MembersActionGroup(MembersView view, IAdaptable parent) {
		this.view = view;
		IViewSite site = view.getViewSite();
		setGroups(new ActionGroup[] { new CCPActionGroup(view, parent),
				new PropertiesActionGroup(this.view) });

		// The viewer must be assigned before hookContextMenu and hookDoubleClickAction, which both
		// use it.
		viewer = this.view.getViewer();
		this.sendMessageAction = new SendMessageAction(site);
		this.inviteContactAction = new InviteContactAction(view.getSite());
		this.inviteToCollaberAction = new InviteToCollaberAction();
		this.inviteEmailContactAction = new InviteEmailContactAction(view
				.getSite());
		this.showFingerPrintAction = new ShowFingerPrintAction(view.getSite());
		this.authenticateAction = new AuthenticateContactAction(view.getSite());
		doubleClickAction = new Action() {
			@Override
			public void run() {
				ISelection selection = viewer.getSelection();
				@SuppressWarnings("unused")
				Object obj = ((IStructuredSelection) selection)
						.getFirstElement();
			}
		};
		this.changeRoleAction = new ChangeRoleAction(view.getSite());

		copyEmailAction = new CopyEmailToClipboardAction(view.getSite());

		hookContextMenu();
		hookDoubleClickAction();
		// The action is added as a listener, so its state tracks the view's selection.
		view.getSite().getSelectionProvider()
				.addSelectionChangedListener(copyEmailAction);
	}

	private void contributeToActionBars() {
		IActionBars bars = view.getViewSite().getActionBars();
		fillToolBar(bars.getToolBarManager());
	}

	private void hookDoubleClickAction() {
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				doubleClickAction.run();
			}
		});
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// Because the menu is emptied before each showing, menuAboutToShow rebuilds it every time.
		// That is also why createStandardGroups finds it empty.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				// The groups must exist first: JFace's appendToGroup throws
				// IllegalArgumentException when the named group is missing.
				MembersActionGroup.this.createStandardGroups(manager);

				// The context holds the current selection only while the menu is being filled,
				// then it is cleared.
				setContext(new ActionContext(view.getSite()
						.getSelectionProvider().getSelection()));
				fillContextMenu(manager);
				setContext(null);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		// Registering the menu lets other plug-ins add entries, for example into the "additions"
		// group.
		view.getSite().registerContextMenu(menuMgr, viewer);
	}

	public void createStandardGroups(IMenuManager menu) {
		// This guard prevents duplicate groups if the method runs on a menu that already has
		// items.
		if (!menu.isEmpty()) {
			return;
		}

		menu.add(new Separator("group.new")); //$NON-NLS-1$

		menu.add(new Separator("group.open")); //$NON-NLS-1$

		// A GroupMarker marks a position without drawing a separator line.
		menu.add(new GroupMarker("group.goto")); //$NON-NLS-1$

		menu.add(new Separator("group.message")); //$NON-NLS-1$

		menu.add(new Separator("group.invite")); //$NON-NLS-1$

		menu.add(new Separator("group.save")); //$NON-NLS-1$

		menu.add(new Separator("group.organize")); //$NON-NLS-1$

		menu.add(new Separator("group.communication")); //$NON-NLS-1$

		menu.add(new Separator("additions")); //$NON-NLS-1$

		menu.add(new Separator("group.properties")); //$NON-NLS-1$
	}

	@Override
	public void fillActionBars(IActionBars actionBars) {
		super.fillActionBars(actionBars);

		// Both of the next calls target the same menu manager, so the menu reads: separator,
		// invite contact, invite by email, separator, copy email.
		fillToolBar(actionBars.getToolBarManager());
		fillPullDownMenu(actionBars.getMenuManager());
		fillViewMenu(actionBars.getMenuManager());
	}

	private void fillViewMenu(IMenuManager menuManager) {
		menuManager.add(copyEmailAction);
	}

	private void fillPullDownMenu(IMenuManager menu) {
		menu.add(new Separator());
		menu.add(inviteContactAction);
		menu.add(inviteEmailContactAction);
		menu.add(new Separator());
	}

	private void fillToolBar(IToolBarManager toolBarManager) {
		toolBarManager.add(new Separator());
		toolBarManager.add(sendMessageAction);
		toolBarManager.add(inviteContactAction);
		toolBarManager.add(new Separator());
	}

	@Override
	public void fillContextMenu(IMenuManager menu) {
		super.fillContextMenu(menu);

		// Send message is added only when enabled, whereas change role is always added.
		if (sendMessageAction.isEnabled()) {
			menu.appendToGroup("group.message", sendMessageAction);
		}
		ISpace[] spaces = CollaberUIPlugin.getIdentity(
				view.getSite().getWorkbenchWindow()).getSpaces();
		// The search stops at the first space where the identity's member passes the invite check.
		// For example, if the second of three spaces grants it, both actions are added once and
		// the third space is never checked. With no spaces, or none granting the permission, only
		// inviteToCollaberAction remains.
		for (ISpace space : spaces) {
			if (space.getPermission("PERMISSION_INVITE_MEMBER").check(
					space.getIdentityMember())) {
				menu.appendToGroup("group.invite", inviteContactAction);
				menu.appendToGroup("group.invite", inviteEmailContactAction);
				break;
			}
		}
		// This action is added whatever the permissions are.
		menu.appendToGroup("group.invite", inviteToCollaberAction);

		if (showFingerPrintAction.isEnabled()) {
			menu.appendToGroup("group.communication", showFingerPrintAction);
		}
		if (authenticateAction.isEnabled()) {
			menu.appendToGroup("group.communication", authenticateAction);
		}
		menu.appendToGroup("group.communication", changeRoleAction);

	}

	public void handleDoubleClick(DoubleClickEvent event) {
		// In double-click open mode, a double click is also reported as an open event, and
		// handleOpen runs the same action.
		if (OpenStrategy.getOpenMethod() == OpenStrategy.DOUBLE_CLICK) {
			return;
		}
		if (sendMessageAction.isEnabled()) {
			sendMessageAction.run();
		}
	}

	/**
	 * Sends a message to the opened member only when the action is enabled for the current
	 * selection.
	 */
	public void handleOpen(OpenEvent event) {
		if (sendMessageAction.isEnabled()) {
			sendMessageAction.run();
		}
	}

}
