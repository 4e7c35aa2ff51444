/*
 * Holds shared identifier strings for perspectives, views and the tabbed property contributor,
 * used when the workbench opens or looks up these parts. ID_SPACE_MANAGER has the same value as
 * ID_SPACE_EXPLORER, so a lookup with either id finds the same view.
 */
package com.norbero.collaber.ui.internal;

public class CollaberUI {

	/**
	 * The launchpad perspective belongs to this UI plugin, while the initial perspective id points
	 * to a workspace UI perspective.
	 */
	public static final String LAUNCHPAD_PERSPECTIVE_ID = "com.norbero.collaber.ui.launchpadPerspective";
	public static final String INITIAL_PERSPECTIVE_ID = "com.norbero.collaber.workspace.ui.WorkspacePerspective";

	//views
	public static final String ID_SPACE_EXPLORER = "com.norbero.collaber.ui.views.SpaceExplorer";
	public static final String ID_SPACE_VIEW = "com.norbero.collaber.ui.views.SpaceView";
	public static final String ID_MEMBERS = "com.norbero.collaber.ui.views.MembersAndContatsView";
	public static final String ID_CONTACT_MANAGER = "com.norbero.collaber.ui.views.ContactManagerView";
	public static final String ID_SPACE_MANAGER = "com.norbero.collaber.ui.views.SpaceExplorer";

	public static final String SPACEEXPLORER_PROPERTY_CONTRIBUTER = "com.norbero.collaber.ui.TabbedPropertyContributer";

	public static final String ID_EDITOR_CONTENT_FILTER = "com.norbero.collaber.ui.views.EditorContentFilterView";

	public static final String ID_ALERTS_VIEW = "com.norbero.collaber.ui.views.AlertView";
	public static final String ID_STATUS_VIEW = "com.norbero.collaber.ui.views.IdentityStatusView";
	public static final String ID_CONTACTS = "com.norbero.collaber.ui.views.ContatsView";
	public static final String ID_INVITE_COLLABER_VIEW = "com.norbero.collaber.ui.InviteToCollaberView";

}
