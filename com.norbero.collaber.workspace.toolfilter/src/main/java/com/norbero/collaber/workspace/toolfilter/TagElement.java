package com.norbero.collaber.workspace.toolfilter;

import org.eclipse.core.runtime.PlatformObject;

/**
 * One tag in the tag filter's group. The label shown is the tag itself.
 */
public class TagElement extends PlatformObject {

	private String tag;

	public TagElement(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * The tag is the label; FilterViewTest finds an element by comparing this string.
	 */
	@Override
	public String toString() {
		return tag;
	}
}
