package com.norbero.collaber.workspace.weblinks.internal;

/**
 * Copy of a web link kept in the tool metadata.
 */
public class LinkInfo extends WebLinkData {

	private static final long serialVersionUID = 1L;

	/**
	 * The fields are the same as in WebLinkData, so a link from metadata is rebuilt with its ID by
	 * WebLink(tool, data).
	 */
	public LinkInfo(WebLink link) {
		super(link);
	}
}
