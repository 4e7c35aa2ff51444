/*
 * Shows an identity's presence icon, name and status message in a small white panel, and lets the
 * user change the status in two ways: clicking the message to edit it inline, or picking from a
 * popup menu under the arrow label. init builds the widgets once, and both edit paths end in
 * setText. setText strips the busy prefix for display, stores the raw text on the identity and
 * picks the icon from it. Custom messages are kept in the status manager's available and busy
 * lists, which the menu reads each time it opens.
 */
package com.norbero.collaber.ui;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.internal.IIdentityStatusManager;
import com.norbero.collaber.ui.internal.dialogs.CustomStatusDialog;
import com.norbero.collaber.ui.resources.CollaberUiImages;
import com.norbero.collaber.ui.views.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class IdentityStatusComposite extends Composite {

	private IIdentity identity;

	private IIdentityStatusManager manager;

	private Composite statusBar;

	private Label statusLabel;

	private Text statusText;

	private Menu menu;

	private static final String STATUS_AVAILABLE = Messages
			.getString("IdentityStatusComposite.Available");

	private static final String STATUS_BUSY = Messages
			.getString("IdentityStatusComposite.Busy");

	/**
	 * Prefix stored on the identity's status text to mark a custom message as busy; the icon
	 * choice matches it with contains, and setText drops that many leading characters before
	 * showing the message.
	 */
	private static final String STATUS_CUSTOM_BUSY = "Busy_";

	/**
	 * Set only when a message comes from the custom status dialog, true if the dialog marked it
	 * busy; menu picks and inline edits leave it unchanged.
	 */
	protected boolean isBusy;

	private Label lbImg;

	/**
	 * Created once when the class loads and shared by every instance for the presence label.
	 */
	public static final Image CONTACT_AVAILABLE = CollaberUiImages.CONTACT_AVAILABLE
			.createImage();

	public static final Image CONTACT_BUSY = CollaberUiImages.CONTACT_BUSY
			.createImage();

	private static final String STATUS_CUSTOM = Messages
			.getString("IdentityStatusComposite.Custom");

	private static final String STATUS_CUSTOM_CLEAR = Messages
			.getString("IdentityStatusComposite.Clear");

	private Label arrow;

	public IdentityStatusComposite(Composite parent, int style,
			IIdentity identity, IIdentityStatusManager manager) {
		super(parent, style);
		this.identity = identity;
		this.manager = manager;
		// init reads the identity's name and status, so both fields must be assigned first.
		init();
	}

	private void init() {
		FormToolkit toolkit = new FormToolkit(getDisplay());

		// Two columns: the icon and the name on the first row, then statusBar spanning both on the
		// second.
		GridLayout layout = new GridLayout(2, false);
		setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		layout.marginHeight = 3;
		layout.verticalSpacing = 0;
		setLayout(layout);

		Font font = Display.getDefault().getSystemFont();

		lbImg = toolkit.createLabel(this, "");
		// The first icon comes from the stored status text, by the same rules setImage applies
		// later.
		lbImg.setImage(getStatusImage());

		Label lbName = toolkit.createLabel(this, getContactName());
		lbName.setFont(font);
		lbName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The bar's two columns hold the message (label or text field, one of them always
		// excluded) and the arrow.
		statusBar = toolkit.createComposite(this);
		layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginBottom = 0;
		statusBar.setLayout(layout);
		GridData barData = new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1);
		statusBar.setLayoutData(barData);

		statusLabel = toolkit.createLabel(statusBar,
				Messages.getString("IdentityStatusView.AvailableTxt")); //$NON-NLS-1$
		GridData labelData = new GridData(SWT.FILL, SWT.NONE, false, false);
		labelData.horizontalIndent = 10;
		statusLabel.setLayoutData(labelData);
		statusLabel.setFont(font);
		statusLabel.setForeground(new Color(getDisplay(), 100, 100, 100));
		statusLabel.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
				// Pressing the message swaps it for an editable field that already holds the same
				// text.
				showText();
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});

		statusText = toolkit.createText(statusBar,
				Messages.getString("IdentityStatusView.AvailableTxt")); //$NON-NLS-1$
		statusText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		statusText.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent event) {
				// Leaving the field commits whatever was typed as the new status, but only if it
				// changed.
				if (!statusText.getText().equals(statusLabel.getText())) {
					setText(statusText.getText());
				}
				// Focus loss always returns to label view, whether or not a new status was
				// committed.
				showLabel();
			}

			@Override
			public void focusGained(FocusEvent event) {
			}
		});

		arrow = toolkit.createLabel(statusBar, "");
		arrow.setImage(CollaberUiImages.DOWN_ARROW.createImage());

		// Starts in label mode, so the text field is hidden and excluded before the panel is first
		// shown.
		showLabel();

		arrow.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// The menu is rebuilt on each press so it lists the manager's current custom
				// statuses.
				menuAboutToShow();
			}
		});
	}

	/**
	 * Common end point of inline edits and menu picks. Example: "Busy_In a meeting" shows "In a
	 * meeting", stays "Busy_In a meeting" on the identity and gets the busy icon. A message
	 * without the prefix that is neither preset is also added to the manager's available list.
	 */
	public void setText(String txt) {

		String message = txt;
		// Checks whether it is busy
		if (message.contains(STATUS_CUSTOM_BUSY)) {
			message = message.substring(STATUS_CUSTOM_BUSY.length());
		} else if (!message.equals(STATUS_AVAILABLE)
				&& !message.equals(STATUS_BUSY)) {
			manager.addAvailableStatusList(message);
		}

		statusLabel.setText(message);
		statusText.setText(message);

		// The identity keeps txt with its prefix, because setImage reads the prefix to choose the
		// busy icon.
		identity.setStatusText(txt);

		setImage();

		// Relayout because the new message can change the label's width.
		layout();
	}

	/**
	 * Exact preset matches are checked first, then the busy prefix; anything else counts as
	 * available.
	 */
	private void setImage() {

		if (identity.getStatusText().equals(STATUS_AVAILABLE)) {
			lbImg.setImage(CONTACT_AVAILABLE);
		} else if (identity.getStatusText().equals(STATUS_BUSY)) {
			lbImg.setImage(CONTACT_BUSY);
		} else if (identity.getStatusText().contains(STATUS_CUSTOM_BUSY)) {
			lbImg.setImage(CONTACT_BUSY);
		} else {
			lbImg.setImage(CONTACT_AVAILABLE);
		}

	}

	/**
	 * Same decision as setImage, but returns the image; init uses it for the starting icon.
	 */
	private Image getStatusImage() {
		if (identity.getStatusText().equals(STATUS_AVAILABLE)) {
			return CONTACT_AVAILABLE;

		} else if (identity.getStatusText().equals(STATUS_BUSY)) {
			return CONTACT_BUSY;

		} else if (identity.getStatusText().contains(STATUS_CUSTOM_BUSY)) {

			return CONTACT_BUSY;
		} else {
			return CONTACT_AVAILABLE;
		}
	}

	private String getContactName() {
		return identity.getName();
	}

	/**
	 * The exclude flags make the grid skip the hidden widget so it takes no space. Focus is set
	 * last so that a later focus loss commits the edit.
	 */
	private void showText() {

		((GridData) statusLabel.getLayoutData()).exclude = true;
		((GridData) statusText.getLayoutData()).exclude = false;
		statusLabel.setVisible(false);
		statusText.setVisible(true);
		statusBar.layout();
		statusText.setFocus();

	}

	private void showLabel() {
		((GridData) statusLabel.getLayoutData()).exclude = false;
		((GridData) statusText.getLayoutData()).exclude = true;
		statusLabel.setVisible(true);
		statusText.setVisible(false);
		statusBar.layout();
	}

	/**
	 * Creates the status menu on the arrow label and shows it.
	 */
	public void menuAboutToShow() {

		// Each call makes a new popup and attaches it to the arrow.
		menu = new Menu(getShell(), SWT.POP_UP);
		arrow.setMenu(menu);

		final String available = STATUS_AVAILABLE;
		final String busy = STATUS_BUSY;

		final Image availableImage = CollaberUiImages.CONTACT_AVAILABLE
				.createImage();
		final Image busyImage = CollaberUiImages.CONTACT_BUSY.createImage();

		// Lists are read once per opening; they drive both the custom items and whether Clear
		// appears.
		final String[] customAvailable = manager.getAvailableStatusList();
		final String[] customBusy = manager.getBusyStatusList();

		Listener listener = new Listener() {

			@Override
			public void handleEvent(Event e) {

				// Items are told apart by text first (Custom, Clear); the rest use their data to
				// say whether they sit in the available or the busy group.
				MenuItem item = (MenuItem) e.widget;

				String str = item.getText();
				if (str.equals(STATUS_CUSTOM)) {
					CustomStatusDialog dlg = new CustomStatusDialog(
							statusBar.getShell(), SWT.NONE);
					// A result of 0 is taken as confirmation; a null or empty message leaves the
					// stored status as it was.
					if (dlg.open() == 0) {
						String message = dlg.getCustomMessage();
						if (message != null && !message.isEmpty()) {
							if (dlg.isBusy()) {
								manager.addBusyStatusList(message);
								// A busy custom message is stored prefixed, e.g. "Lunch" becomes
								// "Busy_Lunch".
								identity.setStatusText(STATUS_CUSTOM_BUSY
										+ message);
								isBusy = true;
							} else {
								isBusy = false;
								identity.setStatusText(message);
								manager.addAvailableStatusList(message);
							}
						}
					}
				} else {
					if (str.equals(STATUS_CUSTOM_CLEAR)) {
						manager.clearCustomStatusList();
					} else {
						String data = (String) item.getData();

						if (data.equals(available)) {

							if (!identity.getStatusText().equals(str)) {
								identity.setStatusText(str);
							}
						} else {

							// Every busy-group item gets the prefix, including the preset:
							// choosing Busy stores the prefix plus STATUS_BUSY. setText then shows
							// the plain busy text, and the icon is busy through the contains
							// match.
							String status = STATUS_CUSTOM_BUSY + str;
							if (!identity.getStatusText().equals(status)) {
								identity.setStatusText(status);
							}
						}
					}

				}

				// Every branch ends here, so the label, field and icon are refreshed from the
				// identity even after Clear or a cancelled dialog.
				setText(identity.getStatusText());
				statusBar.layout();
			}
		};

		/*
		 * Addes Pre-Status message. (Available & Busy)
		 */
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(STATUS_AVAILABLE);
		item.addListener(SWT.Selection, listener);
		// The data tags the group. The Custom and Clear items get no data, which is safe because
		// they are matched by text before the data is read.
		item.setData(available);
		item.setImage(availableImage);
		/*
		 * Adds all available-custom statuses.
		 */
		for (int x = 0; x < customAvailable.length; x++) {
			item = new MenuItem(menu, SWT.PUSH);
			item.setText(customAvailable[x]);
			item.addListener(SWT.Selection, listener);
			item.setData(available);
			item.setImage(availableImage);
		}

		item = new MenuItem(menu, SWT.SEPARATOR);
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

		/*
		 * Adds custom status
		 */
		item = new MenuItem(menu, SWT.SEPARATOR);
		item = new MenuItem(menu, SWT.PUSH);
		item.setText(STATUS_CUSTOM);
		item.addListener(SWT.Selection, listener);
		// Clear is offered only when a custom status existed at the time the menu opened.
		if (customAvailable.length > 0 || customBusy.length > 0) {
			item = new MenuItem(menu, SWT.PUSH);
			item.setText(STATUS_CUSTOM_CLEAR);
			item.addListener(SWT.Selection, listener);
		}

		menu.setVisible(true);
	}
}
