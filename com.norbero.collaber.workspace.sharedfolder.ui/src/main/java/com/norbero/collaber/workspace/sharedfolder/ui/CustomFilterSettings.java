/*
 * Holds the shared-folder filter options: a filter toggle, a folder-depth toggle and depth, a size
 * type and limit, and a list of extensions, all read from the plugin preference store. The
 * constructor loads every value once. getInstance hands out one lazily created shared object.
 * Because the constructor is public, other instances can still be made, and each one reads the
 * store again. setPreferenceValues replaces the fields of one object at a time.
 */
package com.norbero.collaber.workspace.sharedfolder.ui;

import org.eclipse.jface.preference.IPreferenceStore;

public class CustomFilterSettings {

	private static CustomFilterSettings instance = null;
	public boolean isFilterSelected;
	public boolean isFolderDepthSelected;
	public int depth;
	public int size_type;
	public int size_limit;
	public String[] extensions;
	private String[] items;
	public static final String IS_FILTER_SELECTED = "filterSelection";
	public static final String IS_FOLDER_DEPTH_SELECTED = "isFolderDepthSelected";
	public static final String FOLDER_DEPTH = "depth";
	public static final String SIZE_TYPE = "sizeType";
	public static final String MAXIMUM_SIZE_LIMIT = "maxLimit";
	public static final String FILTERED_EXTENSIONS = "extensions";

	/**
	 * The object is created on the first call and the same one is returned on every later call.
	 */
	public static CustomFilterSettings getInstance() {
		if (instance == null) {
			instance = new CustomFilterSettings();
		}
		return instance;
	}

	public CustomFilterSettings() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		isFilterSelected = store.getBoolean(IS_FILTER_SELECTED);
		isFolderDepthSelected = store.getBoolean(IS_FOLDER_DEPTH_SELECTED);
		depth = store.getInt(FOLDER_DEPTH);
		size_type = store.getInt(SIZE_TYPE);
		size_limit = store.getInt(MAXIMUM_SIZE_LIMIT);
		// The stored text is split on commas with no trimming, so "txt,log" gives ["txt", "log"]
		// and "txt, log" gives ["txt", " log"].
		extensions = store.getString(FILTERED_EXTENSIONS).split(",");
	}

	public void setPreferenceValues(boolean isFilterSelected,
			boolean isFolderDepthSelected, int depth, int selectedSizeType,
			int sizeLimit, String[] items) {
		this.isFilterSelected = isFilterSelected;
		this.isFolderDepthSelected = isFolderDepthSelected;
		this.depth = depth;
		this.size_type = selectedSizeType;
		this.size_limit = sizeLimit;
		// Only stores values in memory; nothing here writes them back to the preference store.
		this.items = items;
		// Both fields refer to the caller's array with no copy, so later changes to that array
		// show up in extensions too.
		this.extensions = items;
	}

}
