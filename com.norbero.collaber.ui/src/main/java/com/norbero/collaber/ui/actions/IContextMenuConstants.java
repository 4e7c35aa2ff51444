/*
 * Shared string identifiers that name the sections of a context menu in which actions are placed.
 * Only the additions group lacks the "group." prefix.
 */
package com.norbero.collaber.ui.actions;

public class IContextMenuConstants {
	public static final String GROUP_NEW = "group.new";

	public static final String GROUP_PROPERTIES = "group.properties";

	public static final String GROUP_ADDITIONS = "additions";

	public static final String GROUP_GOTO = "group.goto";

	public static final String GROUP_OPEN = "group.open";

	public static final String GROUP_MESSAGE = "group.message";

	public static final String GROUP_INVITE = "group.invite";

	public static final String GROUP_SAVE = "group.save";

	public static final String GROUP_ORGANIZE = "group.organize";

	public static final String GROUP_COMMUNICATIO = "group.communication";

}
