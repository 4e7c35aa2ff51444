/*
 * Shows the relay connection state and the upload and download speeds in the workbench status
 * line. The constructor creates the icons and registers for page events. fill builds an
 * eight-column row of widgets and then subscribes to the identity's network events. Each network
 * callback stores its values in fields and posts a label update to the UI thread, so the fields
 * are shared between the callbacks and the posted runnables. dispose, or closing a page,
 * unsubscribes.
 */
package com.norbero.collaber.ui.internal;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.INetworkListener;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import java.util.Formatter;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Status bar item showing relay connection state and upload and download speeds reported by the
 * identity's network listener.
 */
public class TrafficContributionItem extends ContributionItem implements
		INetworkListener, IPageListener {
	private IIdentity identity;
	private CLabel lbUpload;
	private CLabel lbDownload;
	private IWorkbenchWindow window;
	private CLabel lbImage;
	private long inputData = 0;
	private long outputData = 0;
	/**
	 * Latest speeds from speedChanged. The posted runnables read these fields when they run, not
	 * when they are posted, so a label shows the newest value.
	 */
	private int inputSpeed = 0;
	private int outputSpeed = 0;
	/**
	 * Created once in the constructor and swapped into lbImage as the relay state changes, so no
	 * image is created per event.
	 */
	private Image imgConnected;
	private Image imgDisConnected;
	private boolean connected = false;
	private CLabel lbImgUpload;
	private Image imgUpload;
	private Image imgDownload;
	private CLabel lbImgDownload;

	public TrafficContributionItem(IWorkbenchWindow window) {
		this.window = window;
		this.identity = CollaberUIPlugin.getIdentity(window);
		imgConnected = CollaberUiImages.NETWORK_CONNECTED.createImage();
		imgDisConnected = CollaberUiImages.NETWORK_DIS_CONNECTED
				.createImage();
		imgUpload = CollaberUiImages.UPLOAD.createImage();
		imgDownload = CollaberUiImages.DOWNLOAD.createImage();
		this.window.addPageListener(this);
	}

	@Override
	public void fill(Composite parent) {
		Composite composite = new Composite(parent, SWT.None);
		// Eight columns match the eight children created below: three separators, the connection
		// icon, and an icon and label for each of upload and download.
		GridLayout layout = new GridLayout(8, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		composite.setLayout(layout);
		// One GridData is shared by the upload and download labels, giving each a preferred width
		// of 200 and letting it grow with the row.
		GridData labelData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		labelData.widthHint = 200;
		// The same GridData is reused for all three separators; heightHint sets their height to
		// 20.
		GridData gdSeparator = new GridData();
		gdSeparator.heightHint = 20;

		Label sep = new Label(composite, SWT.SEPARATOR);
		sep.setLayoutData(gdSeparator);

		lbImage = new CLabel(composite, SWT.None);
		GridData imageData = new GridData(SWT.LEFT, SWT.LEFT, false, false);
		lbImage.setLayoutData(imageData);
		// The initial icon and tooltip follow the relay status at fill time; later changes come
		// through relayConnectionChanged.
		if (identity.getRelayStatus()) {
			lbImage.setImage(imgConnected);
			lbImage
					.setToolTipText(Messages
							.getString("TrafficContributionItem.RelayConnection_Successful"));
		} else {
			lbImage.setImage(imgDisConnected);
			lbImage
					.setToolTipText(Messages
							.getString("TrafficContributionItem.RelayConnection_Failure"));
		}

		sep = new Label(composite, SWT.SEPARATOR);
		sep.setLayoutData(gdSeparator);

		lbImgUpload = new CLabel(composite, SWT.None);
		lbImgUpload.setImage(CollaberUiImages.UPLOAD.createImage());

		lbUpload = new CLabel(composite, SWT.None);
		// Speeds start at 0, so both labels read "0.0 Kb/s" until the first speedChanged blanks or
		// replaces them.
		lbUpload.setText(sizeToString(outputSpeed));
		lbUpload
				.setToolTipText(Messages
						.getString("TrafficContributionItem.UploadToolTip"));
		lbUpload.setLayoutData(labelData);

		sep = new Label(composite, SWT.SEPARATOR);
		sep.setLayoutData(gdSeparator);

		lbImgDownload = new CLabel(composite, SWT.None);
		lbImgDownload.setImage(CollaberUiImages.DOWNLOAD.createImage());

		lbDownload = new CLabel(composite, SWT.None);
		lbDownload.setText(sizeToString(inputSpeed));
		lbDownload
				.setToolTipText(Messages
						.getString("TrafficContributionItem.DownloadToolTip"));
		lbDownload.setLayoutData(labelData);

		// Listening begins only after the labels exist, since the callbacks update them.
		identity.addNetworkListener(this);
	}

	@Override
	public void dataChanged(long in, long out) {
		// The labels are refreshed from the stored speed fields, not from in and out, so this
		// redraws the last known speeds.
		inputData = in;
		outputData = out;
		// Callbacks may arrive off the UI thread, so widget updates are posted to the display with
		// asyncExec.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (lbUpload != null && !lbUpload.isDisposed()) {
					lbUpload.setText(sizeToString(outputSpeed));
				}
				if (lbDownload != null && !lbUpload.isDisposed()) {
					lbDownload.setText(sizeToString(inputSpeed));
				}
			}
		});
	}

	private Display getDisplay() {
		return window.getShell().getDisplay();
	}

	@Override
	public void relayConnectionChanged(final boolean connected) {
		// The parameter shadows the field; the runnable reads the final parameter, so each posted
		// update uses its own event's state.
		this.connected = connected;
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// The runnable may run after the status line is torn down, so the widget is
				// checked before use.
				if (!lbImage.isDisposed()) {
					if (connected) {
						lbImage.setImage(imgConnected);
						lbImage
								.setToolTipText(Messages
										.getString("TrafficContributionItem.RelayConnection_Successful"));
					} else {
						lbImage.setImage(imgDisConnected);
						lbImage
								.setToolTipText(Messages
										.getString("TrafficContributionItem.RelayConnection_Failure"));
					}
				}
			}
		});
	}

	@Override
	public void speedChanged(int out, int in) {
		inputSpeed = in;
		outputSpeed = out;
		// Example: speedChanged(0, 2048) stores inputSpeed 2048, shown as "2.0 Kb/s" with the
		// download icon, and outputSpeed 0, which formats as "0.0 Kb/s" and so blanks the upload
		// label and removes its icon.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (lbUpload != null && !lbUpload.isDisposed()) {
					String speed = sizeToString(outputSpeed);
					// Compares against the formatted text, so only speeds below roughly 51 bytes
					// per second (shown as 0.0) hide the label and icon.
					if (speed.equals("0.0 Kb/s")) {
						lbUpload.setText("");
						lbImgUpload.setImage(null);
					} else {
						lbUpload.setText(speed);
						lbImgUpload.setImage(imgUpload);
					}
				}
				if (lbDownload != null && !lbDownload.isDisposed()) {
					String speed = sizeToString(inputSpeed);
					if (speed.equals("0.0 Kb/s")) {
						lbDownload.setText("");
						lbImgDownload.setImage(null);
					} else {
						lbDownload.setText(speed);
						lbImgDownload.setImage(imgDownload);
					}
				}
			}
		});
	}

	@Override
	public void dispose() {
		// Unsubscribing first stops callbacks from posting updates for widgets that are being
		// disposed.
		identity.removeNetworkListener(this);
		super.dispose();
	}

	/**
	 * Divides by 1024 up to twice, switching units above 1024. Example: 2,500,000 gives 2441.4
	 * Kb/s, then 2.4 Mb/s. Values above 100 are shown as whole numbers, e.g. 153,600 gives 150
	 * Kb/s.
	 */
	public String sizeToString(long val) {
		String unity = "";
		double size = val;
		size = size / 1024;
		unity = "Kb/s";
		if (size > 1024) {
			size /= 1024;
			unity = "Mb/s";
		}
		if (size > 1024) {
			size /= 1024;
			unity = "Gb/s";
		}
		Formatter fm = new Formatter();
		// The cast truncates rather than rounds, so 153.9 Kb/s shows as "153 Kb/s", while exactly
		// 100.0 still takes the one-decimal branch and shows "100.0 Kb/s".
		if (size > 100) {
			return fm.format("%d %s", (int) size, unity).toString();
		}
		return fm.format("%.1f %s", size, unity).toString();
	}

	@Override
	public void pageActivated(IWorkbenchPage page) {
	}

	@Override
	public void pageClosed(IWorkbenchPage page) {
		// Closing any page of the window stops traffic updates.
		identity.removeNetworkListener(this);
	}

	/**
	 * Opening a page does not subscribe again; only fill adds the listener, so after a page closes
	 * the labels stay unchanged until fill runs again.
	 */
	@Override
	public void pageOpened(IWorkbenchPage page) {
	}
}
