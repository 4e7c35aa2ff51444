package com.norbero.collaber.ui.internal;

/**
 * Help context ids of the UI bundle.
 */
public interface ICollaberHelpContextIds {

	/**
	 * Every id below is built on this prefix, so all help contexts of the bundle share one
	 * namespace.
	 */
	String PREFIX = "com.norbero.collaber.ui."; //$NON-NLS-1$

	String LINK_EDITOR_ACTION = PREFIX + "link_editor_action_context"; //$NON-NLS-1$
}
