/*
 * A toolbar drop-down action whose menu offers three list filters and forwards the chosen one to
 * the editor. Picking an item passes an index to the editor's filterList together with the item's
 * label: 0 for all polls, 1 for opened and 2 for closed. setEditor must have been called before
 * any item is chosen, because setFilter calls the stored editor directly.
 */
package com.norbero.collaber.workspace.polls.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class PollFilterAction extends Action {

	/**
	 * The editor that receives filter choices. It is set through setEditor and replaced on each
	 * call.
	 */
	private PollsToolEditor activeEditor;

	/**
	 * @param text
	 */
	public PollFilterAction(String text) {
		// The drop-down style makes JFace ask the menu creator for the menu shown beside the
		// action.
		super(text, AS_DROP_DOWN_MENU);
		setMenuCreator(new MyMenuCreator());
	}

	public void setEditor(PollsToolEditor editor) {
		activeEditor = editor;
	}

	/**
	 * Builds a new menu each time getMenu(Control) is called. getMenu(Menu) returns null, so the
	 * action offers no submenu when placed inside another menu.
	 */
	class MyMenuCreator implements IMenuCreator {

		@Override
		public void dispose() {
		}

		@Override
		public Menu getMenu(Control parent) {
			Menu menu = new Menu(parent);

			MenuItem item1 = new MenuItem(menu, SWT.PUSH);
			item1.setText(Messages.getString("PollFilterAction.ItemViewAll")); //$NON-NLS-1$
			item1.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				@Override
				public void widgetSelected(SelectionEvent e) {
					setFilter(0,
							Messages.getString("PollFilterAction.ItemViewAll")); //$NON-NLS-1$
				}
			});
			MenuItem item2 = new MenuItem(menu, SWT.PUSH);
			item2.setText(Messages.getString("PollFilterAction.ItemViewOpened")); //$NON-NLS-1$
			item2.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				@Override
				public void widgetSelected(SelectionEvent e) {
					setFilter(
							1,
							Messages.getString("PollFilterAction.ItemViewOpened")); //$NON-NLS-1$
				}
			});

			MenuItem item4 = new MenuItem(menu, SWT.PUSH);
			item4.setText(Messages.getString("PollFilterAction.ItemViewClosed")); //$NON-NLS-1$
			item4.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				@Override
				public void widgetSelected(SelectionEvent e) {
					setFilter(
							2,
							Messages.getString("PollFilterAction.ItemViewClosed")); //$NON-NLS-1$
				}
			});
			return menu;
		}

		@Override
		public Menu getMenu(Menu parent) {
			return null;
		}

	}

	/**
	 * The index and label pass unchanged to filterList on the editor.
	 */
	private void setFilter(int filter, String label) {
		activeEditor.filterList(filter, label);
	}

}
