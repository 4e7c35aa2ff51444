package com.norbero.collaber.workspace.ui;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

/**
 * Lays out the workspace window: editor area with a members view on the right and comments below
 * it.
 */
public class WorkspacePerspective implements IPerspectiveFactory {

	@Override
	public void createInitialLayout(IPageLayout layout) {
		defineActions(layout);
		defineLayout(layout);
	}

	public void defineActions(IPageLayout layout) {
	}

	public void defineLayout(IPageLayout layout) {

		// Editors are placed for free.
		String editorArea = layout.getEditorArea();

		// Right View folder
		IFolderLayout lfolder = layout.createFolder("right", 2, 0.75f,
				editorArea);
		lfolder.addView("com.norbero.collaber.ui.views.MembersView"); //$NON-NLS-1$

		IViewLayout memLayout = layout
				.getViewLayout("com.norbero.collaber.ui.views.MembersView"); //$NON-NLS-1$
		// The members and comments views cannot be closed by the user in this perspective.
		memLayout.setCloseable(false);

		layout.addShowViewShortcut("com.norbero.collaber.ui.views.MembersAndContatsView"); //$NON-NLS-1$

		// Bottom view folder, below the right folder
		IFolderLayout bfolder = layout.createFolder("bottom", 4,
				0.5f, "right"); //$NON-NLS-1$ //$NON-NLS-2$
		bfolder.addView("com.norbero.collaber.ui.views.CommentsView"); //$NON-NLS-1$

		IViewLayout cvLayout = layout
				.getViewLayout("com.norbero.collaber.ui.views.CommentsView"); //$NON-NLS-1$
		// no bundle contributes the comments view, and an unknown view has no layout
		if (cvLayout != null) {
			cvLayout.setCloseable(false);
		}

		layout.addShowViewShortcut("com.norbero.collaber.ui.views.CommentsView"); //$NON-NLS-1$
	}

}
