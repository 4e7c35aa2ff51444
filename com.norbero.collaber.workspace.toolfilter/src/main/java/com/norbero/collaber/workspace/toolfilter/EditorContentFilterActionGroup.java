/*
 * Builds the filter view's context menu and adds a Properties entry for a single selected member
 * or contact. The constructor reads the view's site and tree viewer, so the view must have created
 * its viewer first. It wires a PropertyDialogAction to the viewer's selection and installs a popup
 * menu on the viewer control. Each time that menu opens, it is emptied, given its fixed groups and
 * filled for the current selection, and the context is then cleared again.
 */
package com.norbero.collaber.workspace.toolfilter;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ui.internal.actions.CompositeActionGroup;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.dialogs.PropertyDialogAction;

/**
 * 
 * This class added ActionGroup to the EditorContentFilterView.
 */
public class EditorContentFilterActionGroup extends CompositeActionGroup {

	private EditorContentFilterView view;
	private TreeViewer viewer;
	/**
	 * Listens to the viewer's selection so its enabled state follows it; fillContextMenu reads
	 * that state.
	 */
	private PropertyDialogAction fOpenPropertiesDialog;

	/**
	 * 
	 * @param view
	 */
	public EditorContentFilterActionGroup(EditorContentFilterView view) {
		this.view = view;
		IViewSite fSite = view.getViewSite();
		this.viewer = this.view.getViewer();
		fOpenPropertiesDialog = new PropertyDialogAction(fSite, viewer);
		viewer.addSelectionChangedListener(fOpenPropertiesDialog);
		hookContextMenu();
	}

	/**
	 * hook the element with contextMenu
	 */
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is cleared before each showing, so the listener rebuilds it from scratch every
		// time.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				createStandardGroups(manager);
				// The context is set only for the filling call and reset to null afterwards, so no
				// stale selection lingers between showings.
				setContext(new ActionContext(view.getSite()
						.getSelectionProvider().getSelection()));
				fillContextMenu(manager);
				setContext(null);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		// Registering lets other plug-ins contribute items into the named groups, such as
		// additions.
		view.getSite().registerContextMenu(menuMgr, viewer);
	}

	/**
	 * For adding predefined menu groups.
	 * 
	 * @param menu
	 *            menu manager
	 */
	public void createStandardGroups(IMenuManager menu) {
		// A menu that already has items is left alone, so the groups are not added twice.
		if (!menu.isEmpty()) {
			return;
		}

		menu.add(new Separator("group.new")); //$NON-NLS-1$
		menu.add(new Separator("group.open")); //$NON-NLS-1$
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
	public void fillContextMenu(IMenuManager menu) {
		// Contributions of the composed groups come first; the Properties entry is then appended
		// to its own group.
		super.fillContextMenu(menu);
		IStructuredSelection selection = getStructuredSelection();
		// Properties appear only for exactly one selected member or contact, and only when the
		// dialog action is enabled and applicable to that selection.
		if (selection.size() == 1) {
			Object obj = selection.getFirstElement();
			if (obj instanceof IMember || obj instanceof IContact) {
				if (fOpenPropertiesDialog != null
						&& fOpenPropertiesDialog.isEnabled()
						&& selection != null
						&& fOpenPropertiesDialog
								.isApplicableForSelection(selection)) {
					menu.appendToGroup("group.properties", //$NON-NLS-1$
							fOpenPropertiesDialog);
				}
			}
		}
	}

	/**
	 * @return IStructuredSelection corresponding to the selection on the viewer
	 */
	private IStructuredSelection getStructuredSelection() {
		ISelection selection = viewer.getSelection();
		if (selection instanceof IStructuredSelection) {
			return (IStructuredSelection) selection;
		}
		// Null for a non-structured selection.
		return null;
	}

}
