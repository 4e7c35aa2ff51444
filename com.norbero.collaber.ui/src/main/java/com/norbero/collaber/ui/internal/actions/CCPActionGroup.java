/*
 * Builds copy, cut, paste, delete and rename actions that share one clipboard and keeps them in
 * step with the view's selection. It offers all five as global handlers, and the enabled ones in
 * the context menu. The group owns the clipboard and the selection listeners it adds, and releases
 * both on dispose.
 */
package com.norbero.collaber.ui.internal.actions;

import com.norbero.collaber.ui.actions.CopyToClipboardAction;
import com.norbero.collaber.ui.actions.CutAction;
import com.norbero.collaber.ui.actions.DeleteAction;
import com.norbero.collaber.ui.actions.PasteAction;
import com.norbero.collaber.ui.actions.RenameAction;
import com.norbero.collaber.ui.actions.SelectionDispatchAction;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionGroup;

/**
 * Copy, cut, paste, delete and rename for a view: global handlers and the enabled ones in the
 * context menu. The actions follow the view's selection.
 */
public class CCPActionGroup extends ActionGroup {

	/**
	 * Global action ids in the same order as the actions array. fillActionBars pairs them by
	 * index, so the two arrays must change together.
	 */
	private static final String[] IDS = { ActionFactory.COPY.getId(), ActionFactory.CUT.getId(),
			ActionFactory.PASTE.getId(), ActionFactory.DELETE.getId(), ActionFactory.RENAME.getId() };

	private final Clipboard clipboard;
	private final SelectionDispatchAction[] actions;
	private final ISelectionProvider provider;

	public CCPActionGroup(IViewPart part, IAdaptable defaultParent) {
		IWorkbenchSite site = part.getSite();
		clipboard = new Clipboard(site.getShell().getDisplay());
		// Paste is made first because the cut action is given it.
		PasteAction paste = new PasteAction(site, clipboard, defaultParent);
		actions = new SelectionDispatchAction[] { new CopyToClipboardAction(site, clipboard),
				new CutAction(site, clipboard, paste), paste, new DeleteAction(site), new RenameAction(site) };
		provider = site.getSelectionProvider();
		if (provider != null) {
			for (SelectionDispatchAction action : actions) {
				provider.addSelectionChangedListener(action);
				// Each action gets the current selection at once, so its enabled state is right
				// before the selection first changes; with no provider the actions never see a
				// selection.
				action.selectionChanged(new SelectionChangedEvent(provider, provider.getSelection()));
			}
		}
	}

	@Override
	public void fillActionBars(IActionBars actionBars) {
		for (int i = 0; i < actions.length; i++) {
			actionBars.setGlobalActionHandler(IDS[i], actions[i]);
		}
	}

	@Override
	public void fillContextMenu(IMenuManager menu) {
		for (SelectionDispatchAction action : actions) {
			// Only enabled actions are added. The menu must already hold a "group.organize" group,
			// or JFace's appendToGroup throws.
			if (action.isEnabled()) {
				menu.appendToGroup("group.organize", action); //$NON-NLS-1$
			}
		}
	}

	@Override
	public void dispose() {
		if (provider != null) {
			for (SelectionDispatchAction action : actions) {
				provider.removeSelectionChangedListener(action);
			}
		}
		clipboard.dispose();
		super.dispose();
	}
}
