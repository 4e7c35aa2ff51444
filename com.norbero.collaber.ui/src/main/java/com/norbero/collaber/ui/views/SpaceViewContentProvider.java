/*
 * Feeds a JFace tree with the default identity's spaces, grouped into top-level buckets chosen by
 * the current view order: read state, template name, or age of last modification, with spaces as
 * leaves. updateOrder empties every bucket, picks which buckets become roots and sorts each space
 * into one. It runs from the constructor, from setViewOrder when the order changes, and from each
 * space listener callback. getChildren, getParent and hasChildren read the buckets that the last
 * rebuild filled.
 */
package com.norbero.collaber.ui.views;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.core.ISpaceListener;
import com.norbero.collaber.core.ISpaceTemplate;
import com.norbero.collaber.ui.ElementGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

public class SpaceViewContentProvider implements ITreeContentProvider, ISpaceListener {

	/**
	 * Root elements handed to the viewer: the bucket groups for the current order, or the spaces
	 * themselves for any order without buckets.
	 */
	ArrayList<Object> elements = new ArrayList<Object>();
	private IIdentity identity;
	private TreeViewer viewer;
	/**
	 * Starts grouped by template; ORDER_ALPHABETICAL and any other unlisted value fall to the flat
	 * list of spaces.
	 */
	private int viewOrder = ORDER_TYPE;

	private ElementGroup<ISpace> alphabetical;

	private ElementGroup<ISpace> readStatus;
	private ElementGroup<ISpace> unReadStatus;
	private ElementGroup<ISpace> today;
	private ElementGroup<ISpace> yesterday;
	private ElementGroup<ISpace> lastSevendays;
	private ElementGroup<ISpace> lastThirtydays;
	private ElementGroup<ISpace> older;
	/**
	 * One bucket per template known at construction, named after the template.
	 */
	private ArrayList<ElementGroup<ISpace>> templateGroup = new ArrayList<ElementGroup<ISpace>>();

	public static final int ORDER_ALPHABETICAL = 0;
	public static final int ORDER_STATUS = 2;
	public static final int ORDER_TYPE = 3;
	public static final int ORDER_LAST_READ = 4;

	public SpaceViewContentProvider(SpaceView spaceView) {
		this.viewer = spaceView.getViewer();
		this.identity = spaceView.getAccount().getDefaultIdentity();
		// Registers for space events on the default identity; dispose undoes this.
		identity.addSpaceListener(this);
		alphabetical = new ElementGroup<ISpace>(
				Messages.getString("SpaceViewContentProvider.Alphabetical")); //$NON-NLS-1$
		readStatus = new ElementGroup<ISpace>(
				Messages.getString("SpaceViewContentProvider.Read")); //$NON-NLS-1$
		unReadStatus = new ElementGroup<ISpace>(
				Messages.getString("SpaceViewContentProvider.Unread")); //$NON-NLS-1$
		// Template buckets are built once here, so a template added later gets no bucket.
		ISpaceTemplate[] templates = CollaberPlugin.getCollaber()
				.getAvailableSpaceTemplates();
		for (ISpaceTemplate template : templates) {
			templateGroup.add(new ElementGroup<ISpace>(template.getName()));
		}
		today = new ElementGroup<ISpace>(
				Messages.getString("SpaceViewContentProvider.Today")); //$NON-NLS-1$
		yesterday = new ElementGroup<ISpace>(
				Messages.getString("SpaceViewContentProvider.Yesterday")); //$NON-NLS-1$
		lastSevendays = new ElementGroup<ISpace>(
				Messages.getString("SpaceViewContentProvider.Week")); //$NON-NLS-1$
		lastThirtydays = new ElementGroup<ISpace>(
				Messages.getString("SpaceViewContentProvider.Month")); //$NON-NLS-1$
		older = new ElementGroup<ISpace>(
				Messages.getString("SpaceViewContentProvider.Older")); //$NON-NLS-1$
		updateOrder();
	}

	/**
	 * This method change the eleemnts order
	 * 
	 */
	public void setViewOrder(int type) {
		// The tree is rebuilt only when the order really changes, but it is always refreshed and
		// fully expanded so each bucket shows its spaces.
		if (viewOrder != type) {
			viewOrder = type;
			updateOrder();
		}
		viewer.refresh();
		viewer.expandAll();
	}

	private void updateOrder() {
		// Buckets are cleared and reused rather than replaced, so the viewer sees the same group
		// instances across rebuilds.
		readStatus.clear();
		unReadStatus.clear();
		today.clear();
		yesterday.clear();
		lastSevendays.clear();
		lastThirtydays.clear();
		for (ElementGroup<ISpace> each : templateGroup) {
			each.clear();
		}
		older.clear();
		elements.clear();
		switch (viewOrder) {
		case ORDER_STATUS:
			elements.add(readStatus);
			elements.add(unReadStatus);
			break;
		case ORDER_TYPE:
			elements.addAll(templateGroup);
			break;
		case ORDER_LAST_READ:
			elements.add(today);
			elements.add(yesterday);
			elements.add(lastSevendays);
			elements.add(lastThirtydays);
			elements.add(older);
			break;
		}
		// Under ORDER_TYPE a space joins every bucket whose name equals its template's name, so it
		// can land in several buckets or in none.
		ISpace[] spaces = identity.getSpaces();
		for (ISpace space : spaces) {
			switch (viewOrder) {
			case ORDER_STATUS:
				if (space.isRead()) {
					readStatus.add(space);
				} else {
					unReadStatus.add(space);
				}
				break;
			case ORDER_TYPE:
				String templateName = space.getTemplate().getName();
				for (ElementGroup<ISpace> each : templateGroup) {
					if (each.getName().equals(templateName)) {
						each.add(space);
					}
				}
				break;
			case ORDER_LAST_READ:
				Date lastModifiedDate = space.getLastModifiedDate();
				Calendar c = Calendar.getInstance();
				// Thresholds count back from now, not from midnight: today means the last 24
				// hours, and yesterday means the 24 hours before that. A space modified 30 hours
				// ago fails the first test, passes the second and goes to yesterday.
				c.add(Calendar.DATE, -1);
				if (lastModifiedDate.after(c.getTime())) {
					today.add(space);
					// continue applies to the for loop, so the space skips the later tests and no
					// other bucket gets it.
					continue;
				}
				c.add(Calendar.DATE, -1);
				if (lastModifiedDate.after(c.getTime())) {
					yesterday.add(space);
					continue;
				}
				// A fresh calendar starts again from now, because c has already been moved back
				// two days.
				c = Calendar.getInstance();
				c.add(Calendar.WEEK_OF_MONTH, -1);
				if (lastModifiedDate.after(c.getTime())) {
					lastSevendays.add(space);
					continue;
				}
				c = Calendar.getInstance();
				c.add(Calendar.MONTH, -1);
				if (lastModifiedDate.after(c.getTime())) {
					lastThirtydays.add(space);
					continue;
				}
				older.add(space);
				break;
			default:
				// Without buckets each space is itself a root, and hasChildren makes it a leaf.
				elements.add(space);
				break;
			}
		}
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if (newInput != null) {
			// Passing the current order skips the rebuild and only refreshes and expands, using
			// the viewer held before this call.
			setViewOrder(viewOrder);
		}

		this.viewer = (TreeViewer) viewer;
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof ElementGroup) {
			@SuppressWarnings("unchecked")
			ElementGroup<ISpace> elementGrp = (ElementGroup<ISpace>) parentElement;
			return elementGrp.toArray();
		}
		// Spaces are leaves; null here matches hasChildren being false for them.
		return null;
	}

	@Override
	public Object getParent(Object element) {
		// The bucket is looked up by the current order, and earlier buckets are searched first, so
		// under ORDER_TYPE the first matching template bucket wins.
		switch (viewOrder) {
		case ORDER_STATUS:
			if (readStatus.contains(element)) {
				return readStatus;
			}
			if (unReadStatus.contains(element)) {
				return unReadStatus;
			}
			break;
		case ORDER_TYPE:
			for (ElementGroup<ISpace> each : templateGroup) {
				if (each.contains(element)) {
					return each;
				}
			}
			break;
		// An element that is in none of the buckets, such as a group itself, has no parent.
		case ORDER_LAST_READ:
			if (today.contains(element)) {
				return today;
			} else if (yesterday.contains(element)) {
				return yesterday;
			} else if (lastSevendays.contains(element)) {
				return lastSevendays;
			} else if (lastThirtydays.contains(element)) {
				return lastThirtydays;
			} else if (older.contains(element)) {
				return older;
			}
			break;
		default:
			return null;
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof ElementGroup) {
			// Every group reports children, even an empty one.
			return true;
		}
		return false;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// Returns a new array holding the roots from the last rebuild.
		return elements.toArray();
	}

	@Override
	public void spaceCreated(final ISpace space) {
		// The listener callbacks may arrive off the UI thread. The model is rebuilt and the
		// viewer is touched only through the display's async queue.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// All buckets are rebuilt rather than the one space inserted, and then the whole
				// tree is refreshed.
				updateOrder();
				if (viewer != null) {
					viewer.refresh();
					viewer.expandAll();
				}
			}
		});
	}

	@Override
	public void spaceRemoved(final ISpace space, boolean fromNetwork) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// This is the same full rebuild as for a new space; fromNetwork makes no
				// difference here.
				updateOrder();
				if (viewer != null) {
					viewer.refresh();
					viewer.expandAll();
				}
			}
		});
	}

	@Override
	public void spaceModified(final ISpace space, final String property) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				updateOrder();
				if (viewer != null) {
					// After the rebuild, only this space's labels are updated for the changed
					// property; the tree structure is not refreshed.
					viewer.update(space, new String[] { property });
				}
			}
		});
	}

	@Override
	public void dispose() {
		// Removes the registration made in the constructor so the identity stops calling this
		// provider.
		identity.removeSpaceListener(this);
	}
}
