/*
 * Puts a status button into a contribution area (toolbar or status line) that shows the identity's
 * name, its current status text and an available/busy icon. Clicking the button opens a pop-up
 * menu built once in fill from the fixed statuses plus the custom lists held by the status
 * manager. One shared listener handles every menu item by writing the chosen status into the
 * identity and then calling setText, which refreshes the button label, icon and parent layout.
 * setText and setImage use the widgets created in fill, so fill must run before either is called.
 */
package com.norbero.collaber.ui.internal;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.internal.dialogs.CustomStatusDialog;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;

public class CollaberActionContributionItem extends ContributionItem {
	private Button picBtn;
	private Label statusLbl;
	private IIdentity identity;
	/**
	 * Supplies the stored custom available and busy messages for the menu and records new or
	 * cleared ones.
	 */
	private IIdentityStatusManager manager;
	/**
	 * Set only by the custom-message dialog path: true for a busy message, false for an available
	 * one.
	 */
	protected boolean isBusy;
	private Composite newComposite;
	private Menu menu;

	private static final String STATUS_AVAILABLE = Messages.getString("CollaberActionContributionItem.StatusAvailable");//$NON-NLS-1$
	private static final String STATUS_BUSY = Messages.getString("CollaberActionContributionItem.StatusBusy");//$NON-NLS-1$
	private static final String STATUS_CUSTOM_AVAILABLE = Messages.getString("CollaberActionContributionItem.StatusCustomAvailable");//$NON-NLS-1$
	private static final String STATUS_CUSTOM_BUSY = Messages.getString("CollaberActionContributionItem.StatusCustomBusy");//$NON-NLS-1$
	private static final String STATUS_CUSTOM = Messages.getString("CollaberActionContributionItem.CustomMessage"); //$NON-NLS-1$
	private static final String STATUS_CUSTOM_CLEAR = Messages.getString("CollaberActionContributionItem.ClearCustomMessage");//$NON-NLS-1$

	public CollaberActionContributionItem(IWorkbenchWindow window, IIdentityStatusManager manager) {
		this.manager = manager;
		// The identity is looked up once per window, and every status change below writes to it.
		this.identity = CollaberUIPlugin.getIdentity(window);
	}

	@Override
	public void fill(final Composite parent) {

		newComposite = new Composite(parent, SWT.NONE);
		picBtn = new Button(newComposite, SWT.FLAT);
		statusLbl = new Label(newComposite, SWT.NONE);

		// Two columns hold the button and the label side by side, with no vertical margins so the
		// item fits a thin bar.
		GridLayout statusLayout = new GridLayout(2, false);
		statusLayout.verticalSpacing = 0;
		statusLayout.marginHeight = 0;
		statusLbl.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		final GridData picBtnLd = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		// A fixed 20-pixel button height keeps the bar from growing with the icon or font.
		picBtnLd.heightHint = 20;
		picBtn.setLayoutData(picBtnLd);

		newComposite.setLayout(statusLayout);

		menu = new Menu(newComposite.getShell(), SWT.POP_UP);
		String[] customAvailable = manager.getAvailableStatusList();
		String[] customBusy = manager.getBusyStatusList();
		final String available = STATUS_AVAILABLE;
		final String busy = STATUS_BUSY;
		// Two images are created once and shared by all items of the same kind.
		Image availableImage = CollaberUiImages.CONTACT_AVAILABLE.createImage();
		Image busyImage = CollaberUiImages.CONTACT_BUSY.createImage();
		MenuItem item = null;

		// Items are told apart by their visible text first, then by the data string set when they
		// were built: the custom and clear items carry no data, so they must be matched before
		// item.getData() is read.
		Listener listener = new Listener() {
			public void handleEvent(Event e) {
				MenuItem item = (MenuItem) e.widget;
				String str = item.getText();
				if (str.equals(STATUS_CUSTOM)) {
					CustomStatusDialog dlg = new CustomStatusDialog(newComposite.getShell(), 0);
					if (dlg.open() == Window.OK) {
						String message = dlg.getCustomMessage();
						// A cancelled dialog or an empty message leaves the status unchanged.
						if (message != null && !message.equals("")) { //$NON-NLS-1$
							if (dlg.isBusy()) {
								manager.addBusyStatusList(message);
								// Busy custom messages are stored with the custom-busy prefix so
								// that setImage can recognise them and show the busy icon.
								identity.setStatusText(STATUS_CUSTOM_BUSY + message);
								isBusy = true;
							} else {
								isBusy = false;
								identity.setStatusText(message);
								manager.addAvailableStatusList(message);
							}
							setText(identity.getName() + " - " + message); //$NON-NLS-1$
						}
					}

				} else if (str.equals(STATUS_CUSTOM_CLEAR)) {
					// Only the manager's stored lists change here; the items in this menu were
					// already created in fill.
					manager.clearCustomStatusList();
				} else {
					String data = (String) item.getData();
					// Every available item, fixed or custom, sets the status to its own text,
					// while busy items get the custom-busy prefix. For example, picking a busy
					// item "In a meeting" stores STATUS_CUSTOM_BUSY + "In a meeting", and the
					// button then reads name + " - In a meeting".
					if (data.equals(available)) {
						if (!identity.getStatusText().equals(str)) {
							identity.setStatusText(str);
						}
					} else {
						String status = STATUS_CUSTOM_BUSY + str;
						if (!identity.getStatusText().equals(status)) {
							identity.setStatusText(status);
						}
					}
					setText(identity.getName() + " - " + str); //$NON-NLS-1$

				}
			}
		};

		// Menu order: Available, custom available messages, separator, Busy, custom busy messages,
		// separator, the custom-message entry, and the clear entry when any custom message exists.
		item = new MenuItem(menu, SWT.PUSH);
		item.setText(STATUS_AVAILABLE);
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

		new MenuItem(menu, SWT.SEPARATOR);

		item = new MenuItem(menu, SWT.PUSH);
		item.setText(STATUS_BUSY);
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

		new MenuItem(menu, SWT.SEPARATOR);

		item = new MenuItem(menu, SWT.PUSH);
		item.setText(STATUS_CUSTOM);
		item.addListener(SWT.Selection, listener);

		// The clear entry is offered only when at least one custom list is non-empty.
		if (customAvailable.length > 0 || customBusy.length > 0) {
			item = new MenuItem(menu, SWT.PUSH);
			item.setText(STATUS_CUSTOM_CLEAR);
			item.addListener(SWT.Selection, listener);
		}

		picBtn.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				menu.setVisible(true);
			}
		});

		// The label starts from the identity's current status; when that text contains the
		// custom-busy prefix, its first five characters are dropped before display.
		String text = identity.getStatusText();
		if (text.contains(STATUS_CUSTOM_BUSY)) {
			setText(identity.getName() + " - " + text.substring(5)); //$NON-NLS-1$
		} else {
			setText(identity.getName() + " - " + text); //$NON-NLS-1$
		}
	}

	public void setText(final String txt) {
		txt.contains(STATUS_CUSTOM_BUSY);

		// Updates the icon from the identity's status and re-lays out the parent so the changed
		// button width shows at once.
		picBtn.setText(txt);
		setImage();
		newComposite.getParent().layout();
	}

	/**
	 * Picks the icon from the identity's status text: an exact match of the available or busy
	 * label, then any text containing the custom-busy prefix means busy, and anything else means
	 * available. Each call creates a new Image.
	 */
	@SuppressWarnings("static-access")
	public void setImage() {
		if (STATUS_AVAILABLE.equals(identity.getStatusText())) {
			picBtn.setImage(CollaberUiImages.CONTACT_AVAILABLE.createImage());
		} else if (STATUS_BUSY.equals(identity.getStatusText())) {
			picBtn.setImage(CollaberUiImages.CONTACT_BUSY.createImage());
		} else if (identity.getStatusText().contains(STATUS_CUSTOM_BUSY)) {
			picBtn.setImage(CollaberUiImages.CONTACT_BUSY.createImage());
		} else {
			picBtn.setImage(CollaberUiImages.CONTACT_AVAILABLE.createImage());
		}
	}

	public String getText() {
		return statusLbl.getText();
	}

	public Image getImage() {
		return picBtn.getImage();
	}
}
