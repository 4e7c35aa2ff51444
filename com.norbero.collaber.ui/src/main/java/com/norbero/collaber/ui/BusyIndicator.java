/*
 * Animated canvas that loads every frame of icons/progress.gif once and paints the current frame;
 * while busy it advances frames on display timers, each waiting that frame's delay. The images are
 * freed when the widget is disposed.
 */
package com.norbero.collaber.ui;

import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Plays the frames of icons/progress.gif while busy and shows the first frame otherwise.
 */
public class BusyIndicator extends Canvas {

	private Image[] frames = new Image[0];
	private int[] delays = new int[0];
	private int frame;
	private boolean busy;

	private final Runnable animator = new Runnable() {
		public void run() {
			// Stops the timer chain once the widget is gone, busy is cleared, or no frames were
			// loaded; a later setBusy(true) starts a new chain.
			if (isDisposed() || !busy || frames.length == 0) {
				return;
			}
			frame = (frame + 1) % frames.length;
			redraw();
			getDisplay().timerExec(delays[frame], this);
		}
	};

	public BusyIndicator(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		URL url = FileLocator.find(CollaberUIPlugin.getDefault().getBundle(), new Path("$nl$/icons/progress.gif"), null); //$NON-NLS-1$
		if (url != null) {
			try (InputStream in = url.openStream()) {
				ImageData[] data = new ImageLoader().load(in);
				frames = new Image[data.length];
				delays = new int[data.length];
				for (int i = 0; i < data.length; i++) {
					frames[i] = new Image(getDisplay(), data[i]);
					// GIF delays are in hundredths of a second, so 5 becomes 50 ms and is raised
					// to 80, while 12 becomes 120 ms.
					delays[i] = Math.max(data[i].delayTime * 10, 80);
				}
			} catch (Exception e) {
				frames = new Image[0];
			}
		}
		addPaintListener(e -> {
			if (frames.length > 0) {
				e.gc.drawImage(frames[frame], 0, 0);
			}
		});
		addDisposeListener(e -> {
			for (Image image : frames) {
				image.dispose();
			}
		});
	}

	public void setBusy(boolean busy) {
		// Only a change from idle to busy starts the timer, so repeated setBusy(true) calls never
		// run two chains at once.
		boolean start = busy && !this.busy;
		this.busy = busy;
		if (start) {
			getDisplay().timerExec(0, animator);
		}
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		if (frames.length == 0) {
			return super.computeSize(wHint, hHint, changed);
		}
		return new Point(frames[0].getBounds().width, frames[0].getBounds().height);
	}
}
