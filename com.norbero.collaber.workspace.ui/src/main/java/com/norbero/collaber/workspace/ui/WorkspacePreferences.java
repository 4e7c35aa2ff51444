/*
 * Declares a single preference key, stored as "ask_on_exit".
 */
package com.norbero.collaber.workspace.ui;

public interface WorkspacePreferences {

	public static final String EXIT_PROMPT_ON_CLOSE_STARTUP_PAGE = "ask_on_exit";

	 
}
