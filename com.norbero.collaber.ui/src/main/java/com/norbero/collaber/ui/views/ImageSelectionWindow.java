/*
 * Holds a borderless popup Shell that starts hidden and is shown and positioned by its caller. A
 * mouse-down whose screen point falls outside the shell's bounds hides it. scanDir loads each .png
 * file of a directory, scales it to 10×10 and keeps it in imgList. close disposes the shell.
 */
package com.norbero.collaber.ui.views;

import com.norbero.collaber.ui.Util;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ImageSelectionWindow {

	public Shell shell;

	private ArrayList<Image> imgList = new ArrayList<Image>();
	private static final String ICON_PATH = "$nl$/icons/"; //$NON-NLS-1$

	protected ImageSelectionWindow(Display d) {

		shell = new Shell(d);

		for (int i = 0; i < imgList.size(); i++) {

		}

		shell.addMouseListener(new MouseListener() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {

			}

			@Override
			public void mouseDown(MouseEvent e) {
				// Shell bounds are in display coordinates, so the click point is converted before
				// the test.
				Point p = shell.toDisplay(new Point(e.x, e.y));
				// hide the window when clicked outside its bounds
				if (!shell.getBounds().contains(p)) {
					shell.setVisible(false);
				}
			}

			@Override
			public void mouseUp(MouseEvent e) {

			}
		});
		shell.setVisible(false);
	}

	public void scanDir(File dir) {
		File[] files = dir.listFiles();
		for (File f : files) {
			if (Util.getExtension(f.getName()).equalsIgnoreCase("png")) { //$NON-NLS-1$
				Image img = new Image(shell.getDisplay(), f.getAbsolutePath());
				ImageData imd = img.getImageData();
				// Scaling ignores the aspect ratio: a 64×48 image becomes 10×10.
				Image temp = new Image(shell.getDisplay(), imd.scaledTo(10, 10));
				imgList.add(temp);
			}
		}
	}

	public void close() {
		shell.dispose();
	}
}
