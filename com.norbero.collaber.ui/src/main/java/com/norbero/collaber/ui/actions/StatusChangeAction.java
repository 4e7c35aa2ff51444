/*
 * Drop-down action that shows the user's identity name and status and lets the user change that
 * status from a popup menu. The constructor builds the label once from the identity's status text.
 * runWithEvent builds a new menu each time, wires every item to one shared listener, and then runs
 * the display event loop until the menu closes. Busy statuses are kept on the identity with a busy
 * prefix, while the manager's custom lists hold the bare text.
 */
package com.norbero.collaber.ui.actions;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.internal.IIdentityStatusManager;
import com.norbero.collaber.ui.internal.dialogs.CustomStatusDialog;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;

public class StatusChangeAction extends Action {

	private int count = 0;
	private IWorkbenchWindow window;
	private IIdentity identity;
	private IIdentityStatusManager manager;
	/**
	 * Set only when a status comes from the custom dialog; choosing a preset or saved entry from
	 * the menu leaves it unchanged.
	 */
	protected boolean isBusy;

	public StatusChangeAction(IWorkbenchWindow window, IIdentityStatusManager manager) {
		super("", AS_DROP_DOWN_MENU);
		identity = CollaberUIPlugin.getIdentity(window);
		this.window = window;
		this.manager = manager;
		String status = identity.getStatusText();
		// A busy status is stored with the busy prefix in front; only when that prefix starts the
		// text is it stripped for the label.
		if (status.indexOf(Messages.getString("StatusChangeAction.StatusBusy_")) == 0) {
			setText(identity.getName() + " - "
					+ status.substring(5));
		} else {
			// Any status that does not begin with the busy prefix is shown in full.
			setText(identity.getName() + " - "
					+ identity.getStatusText());
		}
	}

	/**
	 * The firing event's widget must be a Button. Any exception raised while building or showing
	 * the menu is printed and swallowed, so the action then does nothing visible.
	 */
	public void runWithEvent(final Event event) {
		try {
			final Menu menu = new Menu(window.getShell(), SWT.POP_UP);

			// The saved custom lists are read once per opening, so a status added during this
			// opening first appears the next time the menu is opened.
			String[] customAvailable = manager.getAvailableStatusList();
			String[] customBusy = manager.getBusyStatusList();
			final String available = Messages
					.getString("StatusChangeAction.StatusAvailable"); //$NON-NLS-1$
			final String busy = Messages
					.getString("StatusChangeAction.StatusBusy"); //$NON-NLS-1$
			final Image availableImage = CollaberUiImages.CONTACT_AVAILABLE
					.createImage();
			final Image busyImage = CollaberUiImages.CONTACT_BUSY.createImage();

			MenuItem item = null;
			// A single listener serves every item. The Custom and Clear entries are recognised by
			// their text, and every other entry by the group tag stored as its data.
			Listener listener = new Listener() {
				public void handleEvent(Event e) {
					MenuItem item = (MenuItem) e.widget;
					String str = item.getText();
					if (str.equals(Messages
							.getString("StatusChangeAction.StatusCustom"))) { //$NON-NLS-1$
						CustomStatusDialog dlg = new CustomStatusDialog(
								window.getShell(), 0);
						if (dlg.open() == Window.OK) {
							String message = dlg.getCustomMessage();
							// A null or empty message from the dialog leaves the status and the
							// lists untouched.
							if (message != null && !"".equals(message)) { //$NON-NLS-1$
								StatusChangeAction.this.setText(message);
								if (dlg.isBusy()) {
									// The manager saves the bare message, while the identity gets
									// the prefixed form. For example, "In a meeting" becomes the
									// busy prefix plus "In a meeting" on the identity, and the
									// label reads "name - In a meeting".
									manager.addBusyStatusList(message);
									identity
											.setStatusText(Messages
													.getString("StatusChangeAction.StatusBusy_")
													+ message);
									isBusy = true;
								} else {
									isBusy = false;
									identity.setStatusText(message);
									manager.addAvailableStatusList(message);
								}
								setText(identity.getName() + " - " //$NON-NLS-1$
										+ message);
							}
						}
					} else if (str
							.equals(Messages
									.getString("StatusChangeAction.StatusClearCustom"))) { //$NON-NLS-1$
						manager.clearCustomStatusList();
					} else {
						// Custom and Clear have no data, but they are handled above, so every item
						// that reaches here carries a group tag.
						String data = (String) item.getData();
						if (data.equals(available)) {
							if (!identity.getStatusText().equals(str)) {
								identity.setStatusText(str);
							}
						} else {
							// Busy statuses are compared in their prefixed form, because that is
							// how the identity stores them.
							String status = Messages
									.getString("StatusChangeAction.StatusBusy_")
									+ str; //$NON-NLS-1$
							if (!identity.getStatusText().equals(status)) {
								identity.setStatusText(status);
							}
						}
						setText(identity.getName() + " - " + str); //$NON-NLS-1$
					}
				}
			};

			// Menu order: Available, saved available entries, separator, Busy, saved busy entries,
			// separator, Custom, and Clear when it applies.
			item = new MenuItem(menu, SWT.PUSH);
			item.setText(Messages
					.getString("StatusChangeAction.StatusAvailable")); //$NON-NLS-1$
			item.addListener(SWT.Selection, listener);
			item.setData(available);
			item.setImage(availableImage);

			for (int x = 0; x < customAvailable.length; x++) {
				item = new MenuItem(menu, SWT.PUSH);
				item.setText(customAvailable[x]);
				item.addListener(SWT.Selection, listener);
				item.setData(available);
				item.setImage(availableImage);
			}

			item = new MenuItem(menu, SWT.SEPARATOR);

			item = new MenuItem(menu, SWT.PUSH);
			item
					.setText(Messages.getString("StatusChangeAction.StatusBusy")); //$NON-NLS-1$
			item.addListener(SWT.Selection, listener);
			item.setData(busy);
			item.setImage(busyImage);

			for (int x = 0; x < customBusy.length; x++) {
				item = new MenuItem(menu, SWT.PUSH);
				item.setText(customBusy[x]);
				item.addListener(SWT.Selection, listener);
				item.setData(busy);
				item.setImage(busyImage);
			}

			item = new MenuItem(menu, SWT.SEPARATOR);

			item = new MenuItem(menu, SWT.PUSH);
			item.setText(Messages
					.getString("StatusChangeAction.StatusCustom")); //$NON-NLS-1$
			item.addListener(SWT.Selection, listener);

			// Clear is offered only when at least one saved custom status exists.
			if ((customAvailable.length > 0) || (customBusy.length > 0)) {
				item = new MenuItem(menu, SWT.PUSH);
				item
						.setText(Messages
								.getString("StatusChangeAction.StatusClearCustom")); //$NON-NLS-1$
				item.addListener(SWT.Selection, listener);
			}

			Button b = (Button) event.widget;
			b.setMenu(menu);
			final Display display = window.getShell().getDisplay();

			// Keep dispatching events while the popup menu is shown
			menu.setVisible(true);
			// Selections are handled by the listener inside readAndDispatch. The loop ends once
			// the menu is hidden, either by a choice or by dismissal, and the menu is then
			// disposed.
			while (!menu.isDisposed() && menu.isVisible()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
			menu.dispose();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public IMenuCreator getMenuCreator() {
		return super.getMenuCreator();
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		// The same window image is used whatever the current status is.
		return CollaberUiImages.WINDOW;
	}

}
