/*
 * Holds the string IDs of the perspectives, views, property contributor and editor that this
 * bundle's UI code refers to, so each ID is spelled in one place. Only constants are declared;
 * nothing is computed.
 */
package com.norbero.collaber.workspace.ui;

/**
 * These constants are for internal IDs of this bundle.
 * 
 */
public class WorkspaceUI {

    public static final String WORKSPACE_PERSPECTIVE = "com.norbero.collaber.workspace.ui.WorkspacePerspective"; //$NON-NLS-1$
	public static final String LAUNCHPAD_PERSPECTIVE_ID = "com.norbero.collaber.ui.launchpadPerspective"; //$NON-NLS-1$

	// Views
	public static final String ID_SPACE_EXPLORER = "com.norbero.collaber.ui.views.SpaceExplorer"; //$NON-NLS-1$
	public static final String ID_SPACE_VIEW = "com.norbero.collaber.ui.views.SpaceView"; //$NON-NLS-1$
	/**
	 * Differs from ID_MEMBERS_VIEW; the two constants name separate view IDs.
	 */
	public static final String ID_MEMBERS = "com.norbero.collaber.ui.views.MembersAndContatsView"; //$NON-NLS-1$
	public static final String ID_CONTACT_MANAGER = "com.norbero.collaber.ui.views.ContactManagerView"; //$NON-NLS-1$
	/**
	 * Holds the same string as ID_SPACE_EXPLORER, so either constant names the same view.
	 */
	public static final String ID_SPACE_MANAGER = "com.norbero.collaber.ui.views.SpaceExplorer"; //$NON-NLS-1$

	public static final String SPACEEXPLORER_PROPERTY_CONTRIBUTER = "com.norbero.collaber.ui.TabbedPropertyContributer"; //$NON-NLS-1$
	public static final String ID_EDITOR_CONTENT_FILTER = "com.norbero.collaber.ui.views.EditorContentFilterView"; //$NON-NLS-1$

	public static final String ID_ALERTS_VIEW = "com.norbero.collaber.ui.views.AlertView"; //$NON-NLS-1$
	public static final String ID_STATUS_VIEW = "com.norbero.collaber.ui.views.IdentityStatusView"; //$NON-NLS-1$

	public static final String ID_CONTACTS = "com.norbero.collaber.ui.views.ContatsView"; //$NON-NLS-1$

	public static final String ID_MEMBERS_VIEW = "com.norbero.collaber.ui.views.MembersView"; //$NON-NLS-1$

	/**
	 * NavigateTogetherAction opens the start page with this editor ID when a received event
	 * carries no tool ID.
	 */
	public static final String STARTUP_PAGE_EDITOR = "com.norbero.collaber.workspace.StartPageEditor"; //$NON-NLS-1$
	public static final String COMMENTS_VIEW = "com.norbero.collaber.ui.views.CommentsView"; //$NON-NLS-1$
}
