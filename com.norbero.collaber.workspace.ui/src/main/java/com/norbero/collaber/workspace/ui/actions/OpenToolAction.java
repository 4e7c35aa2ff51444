/*
 * A workbench pulldown action bound to the workspace that is the active page's input. Pressing the
 * button opens the start page editor, and the dropdown lists one item per tool that has a UI
 * adapter, then open-all and close-all items. The same object listens to every menu item, so
 * widgetSelected tells the items apart first by their text and then by the tool stored as item
 * data. init must run first, since it captures both the window and the workspace.
 */
package com.norbero.collaber.workspace.ui.actions;

import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.ui.StartPageEditorInput;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;
import org.eclipse.ui.PartInitException;

public class OpenToolAction extends SelectionAdapter implements
		IWorkbenchWindowPulldownDelegate2 {

	/**
	 * These label texts also act as identifiers: widgetSelected compares an item's text with them,
	 * so a tool whose label equals one of them is handled as that bulk command.
	 */
	private static final String OPEN_ALL = Messages.getString("OpenToolAction.OpenAll");
	private static final String CLOSE_ALL = Messages.getString("OpenToolAction.CloseAll");

	/**
	 * Stays null when the page input is not a workspace; selectionChanged then keeps the action
	 * disabled.
	 */
	private IWorkSpace workspace;
	private IWorkbenchWindow window;

	@Override
	public void dispose() {
		// Nothing to dispose
	}

	@Override
	public void init(IWorkbenchWindow window) {
		IAdaptable obj = window.getActivePage().getInput();
		if (obj instanceof IWorkSpace) {
			workspace = (IWorkSpace) obj;
		}
		this.window = window;
	}

	@Override
	public void run(IAction action) {
		try {
			this.window
					.getActivePage()
					.openEditor(
							new StartPageEditorInput(workspace),
							"com.norbero.collaber.workspace.StartPageEditor");
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Enablement depends only on whether init found a workspace, not on the selection passed
		// in.
		if (workspace == null) {
			action.setEnabled(false);
		} else {
			action.setEnabled(true);
		}
	}

	@Override
	public Menu getMenu(Menu parent) {
		// Builds a fresh menu on each call, filled the same way as the Control variant.
		Menu menu = new Menu(parent);
		createMenu(menu);
		return menu;
	}

	@Override
	public Menu getMenu(Control parent) {
		Menu menu = new Menu(parent);
		createMenu(menu);
		return menu;
	}

	private void createMenu(Menu menu) {

		for (ITool tool : workspace.getTools()) {

			ICollaberUIAdapter adapter = (ICollaberUIAdapter) tool
					.getAdapter(ICollaberUIAdapter.class);
			// Tools without a UI adapter get no item, so they can neither be listed nor opened one
			// by one from here.
			if (adapter != null) {
				MenuItem item = new MenuItem(menu, SWT.PUSH);
				item.setText(adapter.getLabel(tool));
				item.setImage(adapter.getImageDescriptor(tool).createImage());
				// Storing the tool on the item lets widgetSelected recover it without a lookup.
				item.setData(tool);
				item.addSelectionListener(this);
			}
		}

		MenuItem item = new MenuItem(menu, SWT.SEPARATOR);

		item = new MenuItem(menu, SWT.PUSH);
		item.setText(OPEN_ALL);
		item.addSelectionListener(this);

		item = new MenuItem(menu, SWT.PUSH);
		item.setText(CLOSE_ALL);
		item.addSelectionListener(this);
	}

	public void widgetSelected(SelectionEvent e) {
		MenuItem item = (MenuItem) e.widget;
		if (item.getText().equals(OPEN_ALL)) {
			// Opens every tool that has a UI adapter against the active part, in the order
			// getTools returns them.
			for (ITool tool : workspace.getTools()) {
				ICollaberUIAdapter adapter = (ICollaberUIAdapter) tool
						.getAdapter(ICollaberUIAdapter.class);
				if (adapter != null) {
					adapter.open(window.getPartService().getActivePart(), tool);
				}
			}
			return;
		}
		if (item.getText().equals(CLOSE_ALL)) {
			IEditorReference[] list = window.getActivePage()
					.getEditorReferences();
			// The start page editor stays open; every other editor is closed, prompting to save
			// unsaved changes.
			for (IEditorReference reference : list) {
				if (!reference.getId().equals(
						"com.norbero.collaber.workspace.StartPageEditor")) {
					window.getActivePage().closeEditors(
							new IEditorReference[] { reference }, true);
				}
			}
			return;
		}
		// Only tool items reach this point, and those were created only when their adapter was
		// non-null, so the adapter is used here without a check.
		Object obj = item.getData();
		if (obj != null && obj instanceof ITool) {
			ITool tool = (ITool) obj;
			ICollaberUIAdapter adapter = (ICollaberUIAdapter) tool
					.getAdapter(ICollaberUIAdapter.class);
			adapter.open(window.getPartService().getActivePart(), tool);
		}
	}
}
