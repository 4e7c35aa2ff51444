package com.norbero.collaber.workspace.weblinks;

import com.norbero.collaber.core.IContact;

/**
 * Receives the changes to the links of a web links tool and, while browsing together, the
 * locations the members navigate to.
 */
public interface IWebLinksToolListener {

	void linkAdded(IWebLink link, IContact contact);

	/**
	 * This is also called when a link becomes hidden, and linkAdded is called when it shows again.
	 */
	void linkDeleted(IWebLink link, IContact contact);

	void linkChanged(IWebLink link, IContact contact);

	/**
	 * Receives the new URL and the contact of the member who navigated.
	 */
	void naviateLocationChanges(String url, IContact contact);
}
