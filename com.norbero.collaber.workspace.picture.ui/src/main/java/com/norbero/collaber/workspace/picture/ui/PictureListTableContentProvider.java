/*
 * Feeds a JFace table with the pictures of an IPictureTool and keeps the table current.
 * inputChanged remembers the viewer and moves the listener registration from the old tool to the
 * new one. getElements returns the tool's picture array. The picture callbacks queue add, remove
 * or update calls on the viewer through the default display, so the viewer is only touched on the
 * UI thread.
 */
package com.norbero.collaber.workspace.picture.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.workspace.picture.IPicture;
import com.norbero.collaber.workspace.picture.IPictureTool;
import com.norbero.collaber.workspace.picture.IPictureToolListener;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

public class PictureListTableContentProvider implements
		IStructuredContentProvider, IPictureToolListener {

	TableViewer viewer;

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// The viewer is stored before the new tool is listened to, because the queued callbacks
		// below use it. The cast means only a TableViewer can host this provider.
		this.viewer = (TableViewer) viewer;
		if (oldInput != null) {
			IPictureTool oldTool = (IPictureTool) oldInput;
			oldTool.removePictureListener(this);
		}
		if (newInput != null) {
			IPictureTool tool = (IPictureTool) newInput;
			tool.addPictureListener(this);
		}
	}

	@Override
	public void dispose() {

	}

	@Override
	public Object[] getElements(Object inputElement) {
		return ((IPictureTool) inputElement).getPictures();
	}

	@Override
	public void pictureDeleted(final IPicture file, IContact contact) {
		getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				viewer.remove(file);
			}
		});
	}

	private Display getDisplay() {
		return Display.getDefault();
	}

	@Override
	public void pictureAdded(final IPicture file, IContact contact) {
		getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				viewer.add(file);
			}
		});
	}

	@Override
	public void pictureModified(final IPicture file, final String property,
			IContact contact) {
		getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				// Passing only the changed property name lets the viewer decide whether that
				// property affects labels or filtering for this one element.
				viewer.update(file, new String[] { property });
			}
		});
	}

	@Override
	public void toolModified(IPictureTool tool, String property) {

	}

}
