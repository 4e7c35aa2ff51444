/*
 * Holds the workbench's localized strings: when the class loads, its static block hands the class
 * to NLS, which fills each public static String field from the bundle entry of the same name, so
 * callers read the fields directly.
 */
package com.norbero.collaber.ui.internal;

import org.eclipse.osgi.util.NLS;

public class CollaberWorkbenchMessages extends NLS {
	/**
	 * Base name of the properties bundle; each field below must match a key in it exactly, so
	 * renaming a field means renaming its key too.
	 */
	private static final String BUNDLE_NAME = "com.norbero.collaber.messagesBundle.messages"; //$NON-NLS-1$

	public static String NewSpaceAction_NewSpaceToolTip;

	public static String NewSpaceAction_text;

	public static String PromptOnExitDialog_message0;

	public static String PromptOnExitDialog_message1;

	public static String PromptOnExitDialog_shellTitle;

	public static String PromptOnExitDialog_choice;

	public static String WorkbenchWindow_shellTitle;

	public static String IDEWorkbenchAdvisor_noPerspective;

	public static String Workbench_file;

	public static String Workbench_new;

	public static String Workbench_edit;

	public static String Workbench_options;

	public static String Workbench_window;

	public static String Workbench_openPerspective;

	public static String Workbench_showView;

	public static String Workbench_shortcuts;

	public static String Workbench_help;

	public static String Workbench_navigate;

	public static String Workbench_goTo;

	public static String Workbench_showIn;

	public static String Workbench_openNewWindow;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, CollaberWorkbenchMessages.class);
	}

}
