package com.norbero.collaber.workspace.calendar.ui2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

/**
 * Layout of the unused ui2.EventTable sketch, which only paints and has no children: it takes the
 * size it is given and places nothing.
 */
public class EventTableLayout extends Layout {

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		// With no hint the size is 0 by 0, so the control takes only what its parent hands it.
		return new Point(wHint == SWT.DEFAULT ? 0 : wHint, hHint == SWT.DEFAULT ? 0 : hHint);
	}

	@Override
	protected void layout(Composite composite, boolean flushCache) {
	}
}
