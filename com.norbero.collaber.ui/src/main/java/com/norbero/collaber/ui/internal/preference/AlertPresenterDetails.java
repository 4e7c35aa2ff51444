/*
 * Holds one alert's description, priority, category and key as fixed values, plus an enabled
 * status that the preference page's table edits and saves under a preference named from the key.
 */
package com.norbero.collaber.ui.internal.preference;

/**
 * Class for alert details
 * 
 * 
 */
public class AlertPresenterDetails {

	private String description;
	private String priority;
	private String category;
	private boolean status;
	private String key;

	public AlertPresenterDetails(String des, String pri, String cat, String key) {
		description = des;
		priority = pri;
		category = cat;
		this.key = key;
		// Starts enabled; the page's loader overwrites this with the stored value right after
		// construction.
		status = true;
	}

	public String getDescription() {
		return description;
	}

	public String getPriority() {
		return priority;
	}

	public boolean getStatus() {
		return status;
	}

	public String getCategory() {
		return category;
	}

	public String getKey() {
		return key;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}
}
