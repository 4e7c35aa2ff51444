package com.norbero.collaber.ui.internal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.application.IWorkbenchConfigurer;

/**
 * Collects garbage once the user has left the workbench idle for a while: any key or mouse input
 * restarts the wait.
 */
public class CollaberIdleHelper {

	private static final int IDLE_INTERVAL = 60000;

	private static final int[] EVENTS = { SWT.KeyUp, SWT.MouseUp };

	private final Display display;

	private final Runnable collect = new Runnable() {
		public void run() {
			Thread gc = new Thread(new Runnable() {
				public void run() {
					System.gc();
					System.runFinalization();
				}
			}, "Collaber idle cleanup"); //$NON-NLS-1$
			gc.setDaemon(true);
			gc.start();
		}
	};

	private final Listener activity = event -> restart();

	public CollaberIdleHelper(IWorkbenchConfigurer configurer) {
		display = configurer.getWorkbench().getDisplay();
		for (int type : EVENTS) {
			display.addFilter(type, activity);
		}
		restart();
	}

	private void restart() {
		display.timerExec(IDLE_INTERVAL, collect);
	}

	public void shutdown() {
		if (display.isDisposed()) {
			return;
		}
		display.timerExec(-1, collect);
		for (int type : EVENTS) {
			display.removeFilter(type, activity);
		}
	}
}
