/*
 * Workbench adapter extended with the per-element operations a view needs: status bar text, the
 * can... checks that gate delete, rename, copy, paste, open, go-into and linking, and the matching
 * actions. Drag and drop is split into a validate method and a do method, both receiving the
 * DropTargetEvent, with one pair for dropped selections and another for dropped file names.
 */
package com.norbero.collaber.ui;

import java.security.Principal;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.IWorkbenchAdapter2;

public interface ICollaberUIAdapter extends IWorkbenchAdapter,
		IWorkbenchAdapter2 {

	String getStatusBarString(final Object element);

	boolean canDelete(final Object element);

	boolean canRename(final Object element);

	boolean canCopy(final Object element);

	boolean canPaste(final Object source, final Object target);

	boolean openable(final Object element);

	public void validateDrop(Object element, DropTargetEvent dte,
			ISelection selection);

	public void doDrop(Object element, final DropTargetEvent dte,
			ISelection selection);

	public void validateDropFiles(final Object element, final DropTargetEvent event);

	public void doDropFiles(final Object element, final DropTargetEvent dte,
			final String[] filenames);

	public void open(IWorkbenchPart part, final Object element);

	public void setName(Object element, String name);
	
	public Principal getPrincipal(Object element);

	public void delete(IWorkbenchSite site, Object element);

	public boolean canGoInto(Object element);

	public void paste(Object source, Object target);

	public boolean canBeLinked(Object element);

	public String getLink(Object element);

}
