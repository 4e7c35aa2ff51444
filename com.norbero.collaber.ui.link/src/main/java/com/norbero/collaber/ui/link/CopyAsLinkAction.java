/*
 * Copies an HTML anchor for the first selected element to the clipboard, as an Eclipse object
 * action. The workbench hands over the part through setActivePart and the selection through
 * selectionChanged. run needs the selection, and copyLink needs the part's shell display, so both
 * must be set before run. run finds an ICollaberUIAdapter by adapting the element or by using the
 * element itself, then passes that adapter's link and label to copyLink.
 */
package com.norbero.collaber.ui.link;

import com.norbero.collaber.ui.ICollaberUIAdapter;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class CopyAsLinkAction implements IObjectActionDelegate, IActionDelegate {

	private ISelection selection;
	private IWorkbenchPart part;

	private HTMLTransfer htmlTransfer = HTMLTransfer.getInstance();
	private TextTransfer textTransfer = TextTransfer.getInstance();

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.part = targetPart;
	}

	@Override
	public void run(IAction action) {
		// The cast assumes a structured selection, and only its first element is used.
		IStructuredSelection sel = (IStructuredSelection) selection;
		Object receiver = sel.getFirstElement();
		if (receiver instanceof IAdaptable) {
			ICollaberUIAdapter adapter = (ICollaberUIAdapter) ((IAdaptable) receiver)
					.getAdapter(ICollaberUIAdapter.class);
			if (adapter != null) {
				// An adaptable element that yields no adapter copies nothing.
				copyLink(adapter.getLink(receiver), adapter.getLabel(receiver));
			}
		} else if (receiver instanceof ICollaberUIAdapter) {
			ICollaberUIAdapter adapter = (ICollaberUIAdapter) receiver;
			copyLink(adapter.getLink(receiver), adapter.getLabel(receiver));
		}
	}

	private void copyLink(String link, String name) {
		Clipboard clip = new Clipboard(part.getSite().getShell().getDisplay());
		// For example, link "x" and label "Doc" give <a href='x'>Doc</a>.
		String html = "<a href='" + link + "'>" + name + "</a>";
		// The same markup string is offered as both HTML and plain text, so text-only targets
		// receive the tags.
		clip.setContents(new Object[] { html, html }, new Transfer[] {
				htmlTransfer, textTransfer });
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}
}
