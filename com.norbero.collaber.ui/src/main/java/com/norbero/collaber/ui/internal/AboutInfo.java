package com.norbero.collaber.ui.internal;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IBundleGroup;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.branding.IBundleGroupConstants;
import org.osgi.framework.Bundle;

/**
 * The about information a bundle group (feature) declares in its properties.
 */
public class AboutInfo {

	private final IBundleGroup group;

	public AboutInfo(IBundleGroup group) {
		this.group = group;
	}

	public String getVersionId() {
		return group.getVersion();
	}

	public String getWelcomePerspectiveId() {
		return group.getProperty(IBundleGroupConstants.WELCOME_PERSPECTIVE);
	}

	/**
	 * The welcome page, found in the group's first bundle; null when the group names none.
	 */
	public URL getWelcomePageURL() {
		String page = group.getProperty(IBundleGroupConstants.WELCOME_PAGE);
		Bundle[] bundles = group.getBundles();
		if (page == null || bundles.length == 0) {
			return null;
		}
		return FileLocator.find(bundles[0], new Path(page), null);
	}
}
