package com.norbero.collaber.ui.internal;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The launch pad: the identity status on top of the contacts and spaces, no editor area.
 */
public class LaunchPadPerspective implements IPerspectiveFactory {

	/**
	 * The status view is standalone and sits above the editor area with a fifth of the height;
	 * contacts and spaces stack below it. None of the three can be closed.
	 */
	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		// The hidden editor area still anchors the layout; the status view is placed relative to
		// it.
		layout.setEditorAreaVisible(false);
		layout.addStandaloneView(CollaberUI.ID_STATUS_VIEW, false, IPageLayout.TOP, 0.2f, editorArea);
		// both shown, not stacked: a view behind a tab is not made, and collaber:// links need theirs made
		layout.addView(CollaberUI.ID_CONTACTS, IPageLayout.BOTTOM, 0.2f, CollaberUI.ID_STATUS_VIEW);
		layout.addView(CollaberUI.ID_SPACE_VIEW, IPageLayout.BOTTOM, 0.5f, CollaberUI.ID_CONTACTS);
		for (String id : new String[] { CollaberUI.ID_STATUS_VIEW, CollaberUI.ID_CONTACTS, CollaberUI.ID_SPACE_VIEW }) {
			layout.getViewLayout(id).setCloseable(false);
		}
	}
}
