/*
 * Shows a centred busy window with a message while a Runnable runs on a new thread, then disposes
 * the window on the UI thread once the work ends, even if it throws. show builds the shell; the
 * constructor lays it out, opens it and starts the thread, returning without waiting.
 */
package com.norbero.collaber.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class BusyDialog implements Runnable {
	private Runnable runnable;
	private Shell shell;

	public BusyDialog(Shell parent, String title, String message,
			Runnable runnable) {
		shell = parent;
		parent.setText(title);
		this.runnable = runnable;
		parent.setLayout(new GridLayout(2, false));

		Label lbText = new Label(parent, SWT.NONE);
		lbText.setText(message);

		BusyIndicator indicator = new BusyIndicator(parent, SWT.NONE);
		indicator.setBusy(true);
		parent.setSize(200, 200);
		// SWT.DEFAULT sizes (-1) give the shell's preferred size, which is used for centring.
		Point size = parent.computeSize(-1, -1);

		Rectangle screen = parent.getDisplay().getMonitors()[0].getBounds();

		// Centres on the first monitor: a 1920-pixel-wide screen and a 300-pixel-wide shell give x
		// = 810.
		parent.setBounds((screen.width - size.x) / 2,
				(screen.height - size.y) / 2, size.x, size.y);
		parent.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}
		});
		parent.open();
		new Thread(this).start();

	}

	public static void show(Shell parent, String title, String message,
			Runnable run) {
		new BusyDialog(new Shell(parent, 1048608), title, message, run);
	}

	@Override
	public void run() {
		try {
			runnable.run();
		} finally {
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					shell.dispose();
				}
			});
		}

	}
}
