package com.norbero.collaber.ui.internal;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAlert;
import com.norbero.collaber.core.IAlertListener;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.IAlertPresenter;
import com.norbero.collaber.ui.internal.util.SWTUtil;
import com.norbero.collaber.ui.internal.util.SoundPlayer;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

@SuppressWarnings({ "unused", "restriction" })
public class AlertDialog implements IAlertListener {

	// Pending alerts, oldest first. The list is read and changed on the UI thread in update() and
	// by the link handler, and it is appended to in alert().
	ArrayList<IAlert> alerts = new ArrayList<IAlert>();
	Image topImage;
	Image topRightImage;
	Image topLeftImage;
	Image bottomImage;
	Image leftImage;
	Image rightImage;
	Image bottomRightImage;
	Image bottomLeftImage;
	protected Rectangle rect;
	private Display display;
	private Shell notificationShell;
	private Point defaultPopupLocation;
	private AutoCloseNotificationThread autoCloseNotificationThread;
	private ImageHyperlink alertLinks[];
	private int maxNotificationAlerts;
	private AlertLinkHandler alertLinkHandler;
	private IPreferenceStore preference;
	private Listener listener;
	protected boolean focus;

	public AlertDialog(Display display) {
		this.display = display;
		maxNotificationAlerts = 5;

		String alertIds[] = CollaberUIPlugin.getAlertProcessorIds();
		for (String id : alertIds) {
			CollaberPlugin.getCollaber().getAlertManager()
					.subscribe(id, null, this);
		}

		createNotificationShell();

		// The thread is created and started after the shell exists because it moves and hides
		// notificationShell. It starts paused and waits until update() unpauses it.
		autoCloseNotificationThread = new AutoCloseNotificationThread();
		autoCloseNotificationThread.setPriority(Thread.MIN_PRIORITY);
		autoCloseNotificationThread.start();

		// Read only after the shell and thread are set up. If alert() runs for a subscribed id
		// before this line, preference is still null.
		preference = CollaberUIPlugin.getDefault().getPreferenceStore();
	}

	/**
	 * creates a popup shell to display notifications
	 */
	private void createNotificationShell() {
		notificationShell = new Shell(display, SWT.NO_TRIM | SWT.ON_TOP
				| SWT.RESIZE);
		// Add a mouse move listener to the shell
		notificationShell.addMouseMoveListener(new MouseMoveListener() {
			// When the mouse moves over the shell changes its
			// cursor image if its over the close button
			public void mouseMove(MouseEvent e) {
				// The hot zone is the 20 by 20 pixel square at the top right corner, where the
				// close button sits. The same test is used in mouseDown below, so keep the two in
				// step.
				if ((e.x > notificationShell.getBounds().width - 20)
						& (e.y < 20)) {
					// The display's shared hand cursor is used on every move inside the zone.
					Cursor cursor = notificationShell.getDisplay()
							.getSystemCursor(SWT.CURSOR_HAND);
					notificationShell.setCursor(cursor);
				} else {
					notificationShell.setCursor(null);
				}
			}
		});

		// Add a mouse button listener. If the click was on the
		// close button then close the popup
		notificationShell.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				if ((e.x > notificationShell.getBounds().width - 20)
						& (e.y < 20)) {
					notificationShell.setVisible(false);
				}
			}
		});

		// Create all the images
		topLeftImage = CollaberUiImages.TL.createImage(display);
		topImage = CollaberUiImages.T.createImage(display);
		topRightImage = CollaberUiImages.TR.createImage(display);

		bottomImage = CollaberUiImages.B.createImage(display);
		bottomLeftImage = CollaberUiImages.BL.createImage(display);
		bottomRightImage = CollaberUiImages.BR.createImage(display);

		rightImage = CollaberUiImages.R.createImage(display);
		leftImage = CollaberUiImages.L.createImage(display);

		// When the notificationShell is to be drawn
		notificationShell.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				// Edges are tiled first and the corners drawn last, so the corner images cover the
				// tile ends. For example, a 250 wide shell with 10 wide top tiles draws 25 tiles
				// at x = 0, 10, ..., 240.
				rect = notificationShell.getBounds();

				for (int i = 0; i < rect.width; i = i + topImage.getBounds().width) {
					event.gc.drawImage(topImage, i, 0);
				}
				for (int i = 0; i < rect.width; i = i + bottomImage.getBounds().width) {
					event.gc.drawImage(bottomImage, i, rect.height
							- bottomImage.getBounds().height);
				}

				for (int i = 0; i < rect.height; i = i + leftImage.getBounds().height) {
					event.gc.drawImage(leftImage, 0, i);
				}
				for (int i = 0; i < rect.height; i = i + rightImage.getBounds().height) {
					event.gc.drawImage(rightImage, rect.width
							- rightImage.getBounds().width, i);
				}

				event.gc.drawImage(topLeftImage, 0, 0);
				event.gc.drawImage(topRightImage, rect.width
						- topRightImage.getBounds().width, 0);
				event.gc.drawImage(bottomLeftImage, 0, rect.height
						- bottomLeftImage.getBounds().height);
				// The x offset uses topRightImage's width, not bottomRightImage's. This only lines
				// up while both corner images are the same width.
				event.gc.drawImage(bottomRightImage, rect.width
						- topRightImage.getBounds().width, rect.height
						- bottomRightImage.getBounds().height);

			}
		});

		// Add link/close button to notification
		// we have a maximum number that can be shown in the popup
		alertLinks = new ImageHyperlink[maxNotificationAlerts];
		// The handler for the alertLinks
		alertLinkHandler = new AlertLinkHandler();
		// Listener for menu detect events on the links, does nothing
		listener = new Listener() {
			public void handleEvent(Event event) {
			}
		};

		// Create and configure each of the alertLinks
		// they stay hidden until an alert is shown in them
		for (int i = 0; i < maxNotificationAlerts; i++) {
			// There is a fixed pool of maxNotificationAlerts links, made once and reused by
			// update(). Alerts beyond that number stay queued but are not shown.
			alertLinks[i] = new ImageHyperlink(notificationShell, SWT.NULL);
			alertLinks[i].setBackground(new Color(display, 245, 245, 245));
			alertLinks[i].setUnderlined(true);
			alertLinks[i].setText("");
			alertLinks[i].setVisible(false);
			alertLinks[i].setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			alertLinks[i].addHyperlinkListener(alertLinkHandler);
			// 35 is the raw SWT event type passed here; its listener does nothing.
			alertLinks[i].addListener(35, listener);
		}
		GridLayout layout = new GridLayout();
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginLeft = 10;
		layout.marginTop = 6;
		layout.marginRight = 30;
		layout.marginBottom = 20;

		notificationShell.setLayout(layout);
	}

	// Drops alerts that are disabled or expired, fills the link pool and shows or hides the popup.
	// It touches widgets, so it runs on the UI thread; alert() reaches it through asyncExec.
	protected void update() {
		// get the preference store
		IPreferenceStore store = doGetPreferenceStore();
		// remove the Expired Items and disabled ones
		for (int x = 0; x < alerts.size(); x++) {
			IAlert alert = alerts.get(x);
			// The global "isEnabled" switch is checked per alert, so turning it off empties the
			// whole list.
			if (!store.getBoolean("isEnabled")) {
				alerts.remove(alert);
				alert.setState(4);
				--x;
			} else if (!store.getBoolean("ALERT_STATUS_" + alert.getPath())) {
				alerts.remove(alert);
				alert.setState(4);
				--x;
				// remove the ones that are expired
			} else if (isExpired(alert)) {
				alerts.remove(alert);
				alert.setState(4);
				--x;
			}

		}
		// only if the shell is not disposed
		if (!SWTUtil.isDisposed(notificationShell)) {
			// stop the automatic Closing of the popup
			synchronized (autoCloseNotificationThread) {
				// The thread is paused while the links are rebuilt, so a closing slide from an
				// earlier showing stops before the popup is shown again.
				autoCloseNotificationThread.pause();
			}

			// hide all the alertLinks
			for (int i = 0; i < maxNotificationAlerts; i++) {
				alertLinks[i].setVisible(false);
			}

			// The alert with the highest shown index goes on the 0th
			// position, the others follow in decreasing order
			int start = Math.min(maxNotificationAlerts, alerts.size()) - 1;
			// for every alert we need to show in the popup
			for (int index = start; index >= 0 && alerts.size() > 0; index--) {
				int alertIndex = start - index;
				IAlert alert = alerts.get(index);
				// as this item is going to get visible
				// we set its state as presented
				IAlertPresenter entry = CollaberUIPlugin.getPresenter(alert
						.getPath());
				// State 1 marks the alert as presented. isExpired only ages alerts in this state.
				alert.setState(1);

				// set the link's text as the description from the Alert
				alertLinks[alertIndex].setText(entry.getAlertDescription(alert));
				// in case there is an icon just show it
				Image image = entry.getAlertImage(alert);
				if (image != null) {
					// When the presenter gives no image, the link keeps whatever image an earlier
					// alert left in this slot.
					alertLinks[alertIndex].setImage(image);
				}
				// set the data as the alert
				alertLinks[alertIndex].setData(alert);
				// make the link visible
				alertLinks[alertIndex].setVisible(true);

			}
			// show the popup if any alert is left, otherwise hide it
			if (alerts.size() > 0) {
				updatePositionAndSize();
				notificationShell.setLocation(defaultPopupLocation);
				// bring the popup to the front
				notificationShell.setVisible(true);
				notificationShell.setActive();

				synchronized (autoCloseNotificationThread) {
					// unpause and notify go in one synchronized block so the thread's wait() loop
					// sees paused == false when it wakes.
					autoCloseNotificationThread.unpause();
					// Wake up the closing thread
					autoCloseNotificationThread.notify();
				}
			} else {
				// hide the notificationShell
				notificationShell.setVisible(false);
			}

		}

	}

	/**
	 * gets the length of the longest link text
	 */
	private int getMaxNotificationLength() {
		int len = 0;
		for (int i = 0; i < maxNotificationAlerts; i++) {
			// Hidden links keep the text from earlier alerts, so the width can come from an alert
			// that is no longer shown.
			int linkLength = alertLinks[i].getText().length();
			len = len > linkLength ? len : linkLength;

		}
		return len;
	}

	// True only for auto-remove alerts in state 1 whose presented time plus the "AlertTime"
	// preference, in seconds, is already past. A preference value of 0 means 10 seconds.
	private boolean isExpired(IAlert alert) {
		IAlertPresenter entry = CollaberUIPlugin.getPresenter(alert.getPath());
		if (!entry.isAutoRemove()) {
			return false;
		}

		int nSecToShow = preference.getInt("AlertTime");

		if (nSecToShow == 0) {
			nSecToShow = 10;
		}

		if (alert.getState() != 1) {
			return false;
		}

		Date presentedTime = alert.getPresentedTime();
		if (presentedTime != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(presentedTime);

			c.add(Calendar.SECOND, nSecToShow);

			Date currentDate = new Date(System.currentTimeMillis());

			if (c.getTime().before(currentDate)) {
				return true;
			}
		}

		return false;
	}

	void removeItem(int index) {
	}

	/**
	 * automatically closes the notification popup 10 seconds after it is
	 * shown
	 */
	private class AutoCloseNotificationThread extends Thread {
		private static final int NOT_SHOWING = 0;
		private static final int SHOWING = 1;
		private static final int CLOSING = -1;

		private boolean paused = true;
		private int state = NOT_SHOWING;
		private volatile long shownAt;

		public void pause() {
			paused = true;
			state = NOT_SHOWING;
		}

		public void unpause() {
			paused = false;
			state = SHOWING;
			shownAt = System.currentTimeMillis();
		}

		public void run() {
			while (true) {

				synchronized (this) {
					while (paused) {
						try {
							this.wait();
							// Every wait() is inside while (paused), so a spurious or early
							// wake-up goes back to waiting.
							System.out.println("Wokeup");

						} catch (Exception e) {
							System.out.println("Wokeup" + e);
						}
					}
				}

				final long time = System.currentTimeMillis();
				// Wait for 10 seconds
				while (System.currentTimeMillis() <= Math.max(time, shownAt) + 10000) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if (display != null && !display.isDisposed()) {
					// move the Shell out from its current location
					fadeOutNotification();
				}

				// Re-pausing after a finished slide makes the thread wait for the next notify
				// rather than closing again.
				if (state == CLOSING) {
					pause();
				}

			}

		}

		/**
		 * makes the notification disappear
		 */
		private void fadeOutNotification() {
			// Once state is CLOSING, the slide goes on only while pause() or unpause() have not
			// changed it. Either call stops the slide partway.
			state = CLOSING;
			final Point p = new Point(0, 0);
			final Point size = new Point(0, 0);
			if (display != null && !display.isDisposed()) {
				// This runs asynchronously, so p and size may still be 0 when the loop below reads
				// them. In that case size.y = 0 means the loop does not run.
				display.asyncExec(new Runnable() {
					public void run() {
						p.x = notificationShell.getLocation().x;
						p.y = notificationShell.getLocation().y;
						size.y = notificationShell.getSize().y;
					}
				});
			}

			int y = 1;
			// The step grows by 1 pixel each tick, 50 ms apart. After n ticks the shell has moved
			// n(n+1)/2 pixels; for a 116 pixel tall shell that is about 15 steps.
			while (y <= size.y && state == CLOSING) {
				p.y += y;

				if (display != null && !display.isDisposed()) {
					display.asyncExec(new Runnable() {
						public void run() {
							if (SWTUtil.isDisposed(notificationShell)) {
								return;
							}
							if (state == CLOSING) {
								notificationShell.setLocation(p);
							}
						}
					});
				}
				y++;

				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
			}

			if (display != null && !display.isDisposed()) {
				if (state == CLOSING) {
					display.asyncExec(new Runnable() {
						public void run() {
							if (SWTUtil.isDisposed(notificationShell)) {
								return;
							}
							notificationShell.setVisible(false);
						}
					});
				}
			}
		}
	}

	private class AlertLinkHandler extends HyperlinkAdapter {
		@Override
		public void linkActivated(HyperlinkEvent event) {

			IAlert obj = (IAlert) event.widget.getData();

			if (obj == null) {
				return;
			}

			IAlertPresenter entry = CollaberUIPlugin.getPresenter(obj
					.getPath());

			// State 2 is set while the presenter runs and state 3 after it. An alert that run()
			// accepted is first removed and the popup is rebuilt.
			obj.setState(2);
			if (entry.run(obj, null)) {
				alerts.remove(obj);
				update();
			}

			obj.setState(3);

		}
	}

	public void show() {
		update();
	}

	/**
	 * resizes the popup to fit the alerts and places it at the bottom right
	 * of the primary monitor
	 */
	private void updatePositionAndSize() {
		// The base is 250 by 26, plus 18 per shown alert, plus 5 pixels per character beyond 20.
		// For example, 3 alerts with a longest text of 30 characters give 300 by 80.
		Point defaultSize = new Point(250, 26);
		if (alerts.size() > maxNotificationAlerts) {
			defaultSize.y += maxNotificationAlerts * 18;
		} else {
			defaultSize.y += alerts.size() * 18;
		}

		int maxLengthSubjectLine = getMaxNotificationLength();
		if (maxLengthSubjectLine > 20) {
			defaultSize.x += (maxLengthSubjectLine - 20) * 5;
		}

		notificationShell.setSize(defaultSize);
		Rectangle clientArea = display.getPrimaryMonitor().getClientArea();
		// The bottom right corner uses the primary monitor's client-area width and height, with no
		// x/y offset added.
		defaultPopupLocation = new Point(clientArea.width - defaultSize.x,
				clientArea.height - defaultSize.y);
	}

	public void alert(IAlert data) {
		if (!checkLevel(data)) {
			return;
		}

		if (doFilter(data)) {
			return;
		}
		data.setState(0);
		alerts.add(data);
		boolean play = false;
		// With "playSounds" on, a sound plays unless "dontPlayIfBusy" applies. "playIfNoFocus" can
		// turn play back on.
		if (preference.getBoolean("playSounds")) {
			play = true;
			if (preference.getBoolean("dontPlayIfBusy")) {
				IIdentity identity = CollaberUIPlugin
						.getIdentity(PlatformUI.getWorkbench()
								.getWorkbenchWindows()[0]);
				if (identity.getContact().getStatusText()
						.equals("Busy_Busy")) {
					play = false;
				}
			}
			if (preference.getBoolean("playIfNoFocus")) {
				// focus is set asynchronously, so the check below reads the value left by an
				// earlier alert, not the current one.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						focus = PlatformUI.getWorkbench().getWorkbenchWindows()[0]
								.getShell().isFocusControl();
					}
				});
				if (!focus) {
					play = true;
				}
			}
		}
		if (play) {
			IAlertPresenter entry = CollaberUIPlugin.getPresenter(data
					.getPath());
			new SoundPlayer("alerts/got_a_message.wav").start();
		}
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				update();
			}
		});
	}

	private boolean doFilter(IAlert data) {
		// Only an explicit false in the preference filters an alert out. A path with no preference
		// entry passes.
		if (preference.contains("ALERT_STATUS_" + data.getPath())) {
			boolean status = preference.getBoolean("ALERT_STATUS_" + data.getPath());

			return !status;
		}

		return false;
	}

	private boolean checkLevel(IAlert data) {
		int level = data.getLevel();

		int prefLevel = preference.getInt("AlertLevel");

		// Only alerts whose level is strictly above the "AlertLevel" preference are accepted. With
		// the preference at 0, level 0 is dropped.
		if (level > prefLevel) {
			return true;
		}

		return false;
	}

	protected IPreferenceStore doGetPreferenceStore() {

		return CollaberUIPlugin.getDefault().getPreferenceStore();
	}

}
