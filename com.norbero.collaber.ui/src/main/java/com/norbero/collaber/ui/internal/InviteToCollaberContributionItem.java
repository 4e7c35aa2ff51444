/*
 * Contribution item whose only content is a single link that opens an InviteToCollaberDialog when
 * clicked. fill builds the composite and the link and registers this item as the link's
 * mouse-track listener. Entering the link sets a hand cursor on the composite, and leaving it
 * resets the cursor.
 */
package com.norbero.collaber.ui.internal;

import com.norbero.collaber.ui.internal.dialogs.InviteToCollaberDialog;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class InviteToCollaberContributionItem extends ContributionItem
		implements MouseTrackListener {

	/**
	 * Set in fill; the mouse handlers use it, and they can only fire after fill has registered
	 * them.
	 */
	private Composite composite;
	private Link linkInviteToCollaber;

	/**
	 * The window argument is not stored, so the item holds no state before fill.
	 */
	public InviteToCollaberContributionItem(IWorkbenchWindow workbenchWindow) {
	}

	@Override
	public void fill(Composite parent) {
		FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		linkInviteToCollaber = new Link(composite, SWT.NONE);
		linkInviteToCollaber.setLayoutData(new GridData(SWT.LEFT,
				SWT.CENTER, false, false));
		linkInviteToCollaber.setText(com.norbero.collaber.ui.internal.Messages
				.getString("InviteToCollaberContributionItem.InviteToCollaber"));

		linkInviteToCollaber.addMouseTrackListener(this);
		// Clicks are routed through a protected method so that a subclass can change what the link
		// opens.
		linkInviteToCollaber.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				inviteToCollaberWidgetSelected();
			}
		});

	}

	protected void mouseEntered() {

	}

	protected void inviteToCollaberWidgetSelected() {
		// The dialog is given a new top-level Shell rather than the link's own shell.
		InviteToCollaberDialog dlg = new InviteToCollaberDialog(new Shell());
		dlg.open();
	}

	@Override
	public void mouseEnter(MouseEvent e) {
		// The display's shared system hand cursor is used; it is owned by the display.
		composite.setCursor(composite.getDisplay().getSystemCursor(SWT.CURSOR_HAND));

	}

	@Override
	public void mouseExit(MouseEvent e) {
		// A null cursor makes the composite fall back to the default cursor.
		composite.setCursor(null);
	}

	@Override
	public void mouseHover(MouseEvent e) {
		System.out.println();
	}
}
