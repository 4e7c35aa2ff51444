/*
 * Fills a view with one right-aligned image hyperlink. Activating the link opens an
 * InviteToCollaberDialog parented to the view site's shell.
 */
package com.norbero.collaber.ui.views;

import com.norbero.collaber.ui.internal.dialogs.InviteToCollaberDialog;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.part.ViewPart;

public class InviteToCollaberView extends ViewPart {

	/**
	 * The constructor.
	 */
	public InviteToCollaberView() {

	}

	/**
	 * This is a callback that will allow us to create the viewer and
	 * initialize it.
	 */
	@Override
	public void createPartControl(Composite parent) {
		FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		Composite top = toolkit.createComposite(parent, 2048);
		// The link takes the first of two columns; the second stays empty.
		top.setLayout(new GridLayout(2, false));

		ImageHyperlink lnkInvitetoCollaber = toolkit
				.createImageHyperlink(top, SWT.NONE);
		lnkInvitetoCollaber.setImage(CollaberUiImages.INVITE_USER
				.createImage());
		lnkInvitetoCollaber.setText("Invite to Collaber"); //$NON-NLS-1$
		lnkInvitetoCollaber.setToolTipText("Invite to Collaber"); //$NON-NLS-1$
		// SWT.END puts the link at the right edge of its cell, and it does not grow horizontally.
		lnkInvitetoCollaber.setLayoutData(new GridData(SWT.END, SWT.NONE,
				false, false));
		lnkInvitetoCollaber.setUnderlined(false);

		lnkInvitetoCollaber.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				inviteToCollaberWidgetSelected();
			}
		});

	}

	/**
	 * The dialog uses the site's shell as its parent, so it opens over the workbench window that
	 * contains this view.
	 */
	protected void inviteToCollaberWidgetSelected() {
		InviteToCollaberDialog dlg = new InviteToCollaberDialog(getSite()
				.getShell());
		dlg.open();
	}

	@Override
	public void init(IViewSite site, IMemento memento)
			throws PartInitException {
		// Only delegates, so the memento is not read here.
		super.init(site, memento);
	}

	@Override
	public void setFocus() {
	}

}
