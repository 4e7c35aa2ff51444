/*
 * Preference key names for the UI plugin, grouped as startup and exit, alert behaviour, login and
 * chat template settings. Each constant is the stored key, so changing its string loses values
 * saved under the old one.
 */
package com.norbero.collaber.ui;

public interface CollaberUIPreferences {
	public static final String WELCOME_DIALOG = "show_welcome";
	public static final String EXIT_PROMPT_ON_CLOSE_LAST_WINDOW = "ask_on_exit";
	// Alert Preferences
	public static final String ALERT_ENABLE_DISABLE = "isEnabled";
	public static final String PLAY_ALERT_SOUND = "playSounds";
	public static final String DONT_PLAY_SOUND_WHEN_BUSY = "dontPlayIfBusy";
	public static final String PLAY_SOUND_ONLY_WHEN_OUT_OF_FOCUS = "playIfNoFocus";
	public static final String SHOW_MINIMUM_ALERT_LEVEL = "minAlertLevel";
	public static final String SHOW_CATEGORY = "showCategory";
	public static final String INCLUDE_HISTORY = "includeHistory";
	/**
	 * Login settings, separate from the alert group above.
	 */
	public static final String AUTOLOGIN = "auto_login";
	public static final String REMEMBER_PASSWORD = "remember_password";
	public static final String HIDE_TO_SYSTEM_TRAY = "hide_to_system_tray";
	public static final String CHAT_TEMPLATE = "template";
}
