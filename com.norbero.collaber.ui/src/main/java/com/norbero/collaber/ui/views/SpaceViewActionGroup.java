/*
 * Builds the actions of the space tree view. They combine new-wizard, copy/cut/paste, import and
 * properties subgroups with space-specific actions and a "view by" submenu for the view menu. Each
 * time the context menu is shown, SpaceView calls createStandardGroups and then fillContextMenu.
 * Which entries appear depends on the first selected element: open only if its ICollaberUIAdapter
 * reports it openable, and message, invite and delete only for a space. Invite and network delete
 * also need a permission check on the space's identity member. SpaceView also forwards
 * double-click, open and key events here.
 */
package com.norbero.collaber.ui.views;

import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.ui.actions.DeleteSpaceFromNetworkAction;
import com.norbero.collaber.ui.actions.DeleteSpaceFromSystemAction;
import com.norbero.collaber.ui.actions.InviteToGroup;
import com.norbero.collaber.ui.actions.MarkReadAction;
import com.norbero.collaber.ui.actions.OpenAction;
import com.norbero.collaber.ui.actions.PauseCommunication;
import com.norbero.collaber.ui.actions.ResumeCommunication;
import com.norbero.collaber.ui.actions.SaveInvitationAs;
import com.norbero.collaber.ui.actions.SaveShortcutToDesktop;
import com.norbero.collaber.ui.actions.SendMessageToSpace;
import com.norbero.collaber.ui.internal.actions.CCPActionGroup;
import com.norbero.collaber.ui.internal.actions.CompositeActionGroup;
import com.norbero.collaber.ui.internal.actions.ImportActionGroup;
import com.norbero.collaber.ui.internal.actions.InviteEmailContactAction;
import com.norbero.collaber.ui.internal.actions.NewWizardsActionGroup;
import com.norbero.collaber.ui.internal.actions.PropertiesActionGroup;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.OpenStrategy;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.ActionGroup;

/**
 * Action group that adds standard actions for a part showing a viewer.
 * Creates/sets the model and fills it into the Tool Bar, View menu pulldown,
 * hot keys, global action handlers and context menu.
 * 
 */
public class SpaceViewActionGroup extends CompositeActionGroup {
	/**
	 * Both handleDoubleClick (to decide whether to toggle expansion) and handleOpen (to run it)
	 * use this.
	 */
	private OpenAction fOpenAction;
	private SpaceView fPart;
	private SendMessageToSpace sendMessageAction;
	private InviteToGroup inviteToGroupAction;
	private InviteEmailContactAction inviteEmailToGroupAction;
	private SaveInvitationAs saveInvitationAs;
	private SaveShortcutToDesktop saveShortcutToDesktopAction;
	private PauseCommunication pauseCommunicationAction;
	private ResumeCommunication resumeCommunicationAction;
	private DeleteSpaceFromSystemAction deleteFromSystem;
	private DeleteSpaceFromNetworkAction deleteFromNetwork;
	private MarkReadAction fMarkAction;
	private ViewByAction view_by_alphabeticalAction;
	private ViewByAction view_by_status_Action;
	private ViewByAction view_by_type_Action;
	private ViewByAction view_by_lastread_Action;

	/**
	 * Creates the standard set of actions and groups for a <code>SpaceView</code>
	 * .
	 * 
	 * @param part
	 *            The view part owning the viewer
	 * 
	 * @param parent
	 *            The parent element passed to the copy/cut/paste group
	 */
	public SpaceViewActionGroup(SpaceView part, IAdaptable parent) {

		fPart = part;
		IWorkbenchPartSite site = fPart.getSite();
		setGroups(new ActionGroup[] { new NewWizardsActionGroup(site),
				new CCPActionGroup(fPart, parent),
				new ImportActionGroup(fPart), new PropertiesActionGroup(fPart) });
		sendMessageAction = new SendMessageToSpace(part.getSite(),
				part.getViewer());
		inviteToGroupAction = new InviteToGroup(part.getSite());
		inviteEmailToGroupAction = new InviteEmailContactAction(part.getSite());
		saveInvitationAs = new SaveInvitationAs(part.getSite());
		saveShortcutToDesktopAction = new SaveShortcutToDesktop(part.getSite());
		pauseCommunicationAction = new PauseCommunication(part.getSite());
		resumeCommunicationAction = new ResumeCommunication(part.getSite());
		deleteFromSystem = new DeleteSpaceFromSystemAction(part.getSite());
		deleteFromNetwork = new DeleteSpaceFromNetworkAction(part.getSite());
		fOpenAction = new OpenAction(fPart);
		fMarkAction = new MarkReadAction(part.getSite());

		// Each ViewByAction gets the part and an order code; here the codes are 0 for
		// alphabetical, 2 for status, 3 for the entry labelled by key "SpaceViewActionGroup.2",
		// and 4 for last read.
		view_by_alphabeticalAction = new ViewByAction(part, 0,
				Messages.getString("SpaceViewActionGroup.Alphabetical")); //$NON-NLS-1$
		view_by_status_Action = new ViewByAction(part, 2,
				Messages.getString("SpaceViewActionGroup.Status")); //$NON-NLS-1$
		view_by_type_Action = new ViewByAction(part, 3,
				Messages.getString("SpaceViewActionGroup.2")); //$NON-NLS-1$
		view_by_lastread_Action = new ViewByAction(part, 4,
				Messages.getString("SpaceViewActionGroup.LastRead")); //$NON-NLS-1$
		// This assumes the part's site already has a selection provider; SpaceView sets its tree
		// viewer as provider before creating this group.
		part.getSite().getSelectionProvider()
				.addSelectionChangedListener(fMarkAction);
	}

	/**
	 * Adds the standard subgroups to the provided menu manager.
	 */
	public void createStandardGroups(IMenuManager menu) {
		// SpaceView's menu is emptied before each display, so the groups are added on each
		// display. A non-empty menu already has them, and adding them again would duplicate the
		// group ids.
		if (!menu.isEmpty()) {
			return;
		}

		// new wizards group
		menu.add(new Separator("group.new")); //$NON-NLS-1$
		// These ids are the targets of appendToGroup in fillContextMenu (group.open,
		// group.message, group.invite, group.organize). Appending to an id that is missing from
		// the menu fails.
		menu.add(new Separator("group.open")); //$NON-NLS-1$
		menu.add(new GroupMarker("group.goto")); //$NON-NLS-1$
		menu.add(new Separator("group.message")); //$NON-NLS-1$

		menu.add(new Separator("group.invite")); //$NON-NLS-1$

		menu.add(new Separator("group.save")); //$NON-NLS-1$

		menu.add(new Separator("group.organize")); //$NON-NLS-1$
		menu.add(new Separator("group.communication")); //$NON-NLS-1$

		// The "additions" separator gives object contributions, registered through the site's
		// context menu registration, a place to land.
		menu.add(new Separator("additions")); //$NON-NLS-1$

		// properties menu
		menu.add(new Separator("group.properties")); //$NON-NLS-1$

	}

	public void dispose() {
		super.dispose();
	}

	void restoreFilterAndSorterState(IMemento memento) {

	}

	void saveFilterAndSorterState(IMemento memento) {
	}

	public void fillActionBars(IActionBars actionBars) {
		super.fillActionBars(actionBars);
		setGlobalActionHandlers(actionBars);
		fillToolBar(actionBars.getToolBarManager());
		fillViewMenu(actionBars.getMenuManager());
	}

	void updateActionBars(IActionBars actionBars) {
		// Both bars are cleared first, so refilling them does not add the view-by submenu and
		// separators twice. updateActionBars then makes the change visible.
		actionBars.getToolBarManager().removeAll();
		actionBars.getMenuManager().removeAll();
		fillActionBars(actionBars);
		actionBars.updateActionBars();
	}

	private void setGlobalActionHandlers(IActionBars actionBars) {

	}

	void fillToolBar(IToolBarManager toolBar) {
	}

	void fillViewMenu(IMenuManager menu) {

		IMenuManager subMenu = new MenuManager(
				Messages.getString("SpaceViewActionGroup.ViewBy"));//$NON-NLS-1$
		subMenu.add(view_by_alphabeticalAction);
		subMenu.add(view_by_status_Action);
		subMenu.add(view_by_type_Action);
		subMenu.add(view_by_lastread_Action);
		menu.add(subMenu);

		menu.add(new Separator("additions")); //$NON-NLS-1$
		menu.add(new Separator("additions-end")); //$NON-NLS-1$
	}

	public void fillContextMenu(IMenuManager menu) {
		// The context exists only while SpaceView.menuAboutToShow sets it; the tree viewer's
		// selection is structured, so the cast holds there.
		IStructuredSelection selection = ((IStructuredSelection) getContext()
				.getSelection());
		selection.size();
		// An empty selection gives null here; then only the mark-read entry is added, before the
		// subgroups.
		Object element = selection.getFirstElement();
		if (element != null && element instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) element;
			ICollaberUIAdapter adapter = (ICollaberUIAdapter) adaptable
					.getAdapter(ICollaberUIAdapter.class);
			// The open entry needs both an adapter and that adapter's approval of this element.
			if (adapter != null && adapter.openable(element)) {
				menu.appendToGroup("group.open", fOpenAction); //$NON-NLS-1$
			}
		}
		if (element instanceof ISpace) {
			menu.appendToGroup("group.message", sendMessageAction); //$NON-NLS-1$
			ISpace space = (ISpace) element;
			// A space whose identity member fails this check still gets the message entry but none
			// of the three invite entries.
			if (space.getPermission("PERMISSION_INVITE_MEMBER").check( //$NON-NLS-1$
					space.getIdentityMember())) {
				menu.appendToGroup("group.invite", saveInvitationAs); //$NON-NLS-1$
				menu.appendToGroup("group.invite", inviteToGroupAction); //$NON-NLS-1$
				menu.appendToGroup("group.invite", inviteEmailToGroupAction); //$NON-NLS-1$
			}
		}
		if (element instanceof ISpace) {
			// For any space the delete submenu holds delete-from-system; delete-from-network is
			// added ahead of it only when the permission check passes.
			IMenuManager deleteMenu = new MenuManager(
					Messages.getString("SpaceExplorerActionGroup.DeleteSpaceTxt")); //$NON-NLS-1$
			ISpace space = (ISpace) element;
			if (space.getPermission("PERMISSION_DELETE_SPACE_FROM_NETWORK") //$NON-NLS-1$
					.check(space.getIdentityMember())) {
				deleteMenu.add(deleteFromNetwork);
			}
			deleteMenu.add(deleteFromSystem);
			menu.appendToGroup("group.organize", deleteMenu); //$NON-NLS-1$
		}
		// Mark-read is added for every selection, including an empty one and elements that are not
		// spaces.
		menu.appendToGroup("group.organize", fMarkAction); //$NON-NLS-1$
		super.fillContextMenu(menu);
	}

	void handleDoubleClick(DoubleClickEvent event) {
		TreeViewer viewer = fPart.getViewer();

		Object element = ((IStructuredSelection) event.getSelection())
				.getFirstElement();

		IAction openAction = fOpenAction;
		// With the open action enabled and the platform set to open on double-click, the event is
		// left to the open path (handleOpen) and expansion is not toggled. With single-click
		// opening, for example, a double-click flips the element's expanded state.
		if (openAction != null && openAction.isEnabled()
				&& OpenStrategy.getOpenMethod() == OpenStrategy.DOUBLE_CLICK) {
			return;
		}

		viewer.setExpandedState(element, !viewer.getExpandedState(element));
	}

	void handleOpen(OpenEvent event) {
		ISelection selection = event.getSelection();
		if (selection instanceof IStructuredSelection) {
			Object obj = ((IStructuredSelection) selection).getFirstElement();
			if (obj != null && obj instanceof IAdaptable) {
				IAdaptable adaptable = (IAdaptable) obj;
				ICollaberUIAdapter adapter = (ICollaberUIAdapter) adaptable
						.getAdapter(ICollaberUIAdapter.class);
				// Any first element that adapts to ICollaberUIAdapter runs the shared open action.
				if (adapter != null) {
					fOpenAction.run();
				}
			}
		}
	}

	void handleKeyEvent(KeyEvent event) {
		if (event.stateMask != 0) {
			return;
		}
	}
}
