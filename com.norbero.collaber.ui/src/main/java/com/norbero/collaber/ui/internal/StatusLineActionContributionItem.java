package com.norbero.collaber.ui.internal;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.internal.dialogs.CustomStatusDialog;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Status line item showing the identity's status text with an icon and a popup menu to switch
 * between available, busy and custom statuses.
 */
public class StatusLineActionContributionItem extends ContributionItem {

	private CLabel statusLbl;
	private IIdentity identity;
	private IIdentityStatusManager manager;
	protected boolean isBusy;
	private Composite newComposite;
	private Menu menu;
	private CLabel imgLbl;
	private Composite statusComp;
		
	private static final String STATUS_AVAILABLE =Messages.getString("CollaberActionContributionItem.StatusAvailable");
	private static final String STATUS_BUSY =Messages.getString("CollaberActionContributionItem.StatusBusy");
	private static final String STATUS_CUSTOM_AVAILABLE =Messages.getString("CollaberActionContributionItem.StatusCustomAvailable");
	private static final String STATUS_CUSTOM_BUSY =Messages.getString("CollaberActionContributionItem.StatusCustomBusy");
	private static final String STATUS_CUSTOM =Messages.getString("CollaberActionContributionItem.CustomMessage");
	private static final String STATUS_CUSTOM_CLEAR =Messages.getString("CollaberActionContributionItem.ClearCustomMessage");

	public StatusLineActionContributionItem(IWorkbenchWindow window,
			IIdentityStatusManager manager) {
		this.manager = manager;
		identity = CollaberUIPlugin.getIdentity(window);
	}

	@Override
	public void fill(Composite parent) {

		GridLayout statusLayout = new GridLayout(1, false);
		statusLayout.verticalSpacing = 0;
		statusLayout.marginHeight = 0;
		newComposite = new Composite(parent, SWT.NONE);
		newComposite.setLayout(statusLayout);

		statusComp = new Composite(newComposite, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 0;
		layout.marginHeight = 0;
		statusComp.setLayout(layout);

		imgLbl = new CLabel(statusComp, SWT.NONE);
		imgLbl.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				menu.setVisible(true);
			}
		});
		imgLbl.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		statusLbl = new CLabel(statusComp, SWT.NONE);
		statusLbl
				.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		statusLbl.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				menu.setVisible(true);
			}
		});

		menu = new Menu(statusComp.getShell(), SWT.POP_UP);
		String[] customAvailable = manager.getAvailableStatusList();
		String[] customBusy = manager.getBusyStatusList();

		// Menu items carry one of these two strings as data, which tells the listener whether a
		// plain item means available or busy.
		final String available = STATUS_AVAILABLE;
		final String busy = STATUS_BUSY;
		Image availableImage = CollaberUiImages.CONTACT_AVAILABLE
				.createImage();
		Image busyImage = CollaberUiImages.CONTACT_BUSY.createImage();
		MenuItem item = null;
		Listener listener = new Listener() {
			@Override
			public void handleEvent(Event e) {
				MenuItem item = (MenuItem) e.widget;
				String str = item.getText();
				// Items are told apart by their text, so a custom status whose text equals a fixed
				// label takes that fixed label's branch.
				if (str.equals(STATUS_CUSTOM)) {
					CustomStatusDialog dlg = new CustomStatusDialog(
							statusComp.getShell(), SWT.NONE);
					if (dlg.open() == Window.OK) {
						String message = dlg.getCustomMessage();
						if (message != null && message.length() > 0) {
							if (dlg.isBusy()) {
								manager.addBusyStatusList(message);

								// Busy custom statuses are stored on the identity with the busy
								// prefix, so setImage can later find the prefix and show the busy
								// icon.
								identity.setStatusText(STATUS_CUSTOM_BUSY
										+ message);
								isBusy = true;
							} else {
								isBusy = false;
								identity.setStatusText(message);
								manager.addAvailableStatusList(message);
							}

							// The label shows the message without the prefix, while the identity
							// keeps the prefixed text.
							setText(message);
							// The status line fills this item again, so its menu offers the new status.
							getParent().update(true);
						}
					}
				} else if (str.equals(STATUS_CUSTOM_CLEAR)) {
					manager.clearCustomStatusList();
					getParent().update(true);
				} else {
					// Only status items reach this branch; the custom and clear items have no
					// data, and a null here would throw.
					String data = (String) item.getData();
					if (data.equals(available)) {
						// setStatusText is skipped when the text is unchanged.
						if (!identity.getStatusText().equals(str))
							identity.setStatusText(str);
					} else {
						String status = STATUS_CUSTOM_BUSY + str;
						if (!identity.getStatusText().equals(status))
							identity.setStatusText(status);
					}
					setText(str);
				}
			}
		};

		// Available
		item = new MenuItem(menu, SWT.PUSH);
		item.setText(STATUS_AVAILABLE);
		item.addListener(SWT.Selection, listener);
		item.setData(available);
		item.setImage(availableImage);

		// Custom available statuses
		for (int x = 0; x < customAvailable.length; x++) {
			item = new MenuItem(menu, SWT.PUSH);
			item.setText(customAvailable[x]);
			item.addListener(SWT.Selection, listener);
			item.setData(available);
			item.setImage(availableImage);
		}

		// Spacing
		item = new MenuItem(menu, SWT.SEPARATOR);

		// Busy
		item = new MenuItem(menu, SWT.PUSH);
		item.setText(STATUS_BUSY);
		item.addListener(SWT.Selection, listener);
		item.setData(busy);
		item.setImage(busyImage);

		// Custom busy statuses
		for (int x = 0; x < customBusy.length; x++) {
			item = new MenuItem(menu, SWT.PUSH);
			item.setText(customBusy[x]);
			item.addListener(SWT.Selection, listener);
			item.setData(busy);
			item.setImage(busyImage);
		}

		// Spacing
		item = new MenuItem(menu, SWT.SEPARATOR);

		// Custom Message
		item = new MenuItem(menu, SWT.PUSH);
		item.setText(STATUS_CUSTOM);
		item.addListener(SWT.Selection, listener);

		// Clear custom status
		if ((customAvailable.length > 0) || (customBusy.length > 0)) {
			item = new MenuItem(menu, SWT.PUSH);
			item.setText(STATUS_CUSTOM_CLEAR);
			item.addListener(SWT.Selection, listener);
		}

		String text = identity.getStatusText();
		// Strips a leading 5 characters, which assumes the busy prefix is exactly that long and
		// sits at the start.
		if (text.contains(STATUS_CUSTOM_BUSY)) {
			setText(text.substring(5));
		} else {
			setText(text);
		}
	}

	public void setText(String txt) {
		if (txt.contains(STATUS_CUSTOM_BUSY)) {
		}
		statusLbl.setText(txt);
		setImage();
		// Relayout the parent so the status line resizes to fit the new text width.
		newComposite.getParent().layout();
	}

	public void setImage() {
		// These comparisons use ==, so they only match when the identity holds these same String
		// instances; other texts fall through to the contains check and the default.
		Image oldImage = imgLbl.getImage();
		if (identity.getStatusText() == STATUS_AVAILABLE) {
			imgLbl
					.setImage(CollaberUiImages.CONTACT_AVAILABLE
							.createImage());
		} else if (identity.getStatusText() == STATUS_BUSY) {
			imgLbl.setImage(CollaberUiImages.CONTACT_BUSY.createImage());
		} else if (identity.getStatusText().contains(STATUS_CUSTOM_BUSY)) {
			imgLbl.setImage(CollaberUiImages.CONTACT_BUSY.createImage());
		} else {
			imgLbl
					.setImage(CollaberUiImages.CONTACT_AVAILABLE
							.createImage());
		}
		if (oldImage != null && !oldImage.isDisposed()) {
			oldImage.dispose();
		}

	}

	public String getText() {
		return statusLbl.getText();
	}

	public Image getImage() {
		return imgLbl.getImage();
	}	
}
