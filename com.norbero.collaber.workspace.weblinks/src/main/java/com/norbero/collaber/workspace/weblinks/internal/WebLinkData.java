package com.norbero.collaber.workspace.weblinks.internal;

import com.norbero.collaber.ext.AbstractSpaceObjectMetadata;

/**
 * Serializable copy of a web link, sent with LINK_ADDED so members can rebuild it with the same
 * id.
 */
public class WebLinkData extends AbstractSpaceObjectMetadata {

	private static final long serialVersionUID = 1L;

	/**
	 * WebLink(tool, data) reads these public fields to rebuild the link with the same ID.
	 */
	public String id;
	public String url;
	public String title;

	public WebLinkData(WebLink link) {
		super(link);
		// A link takes its permissions from the tool, so it carries none of its own.
		permissionMetaData.clear();
		this.id = link.id;
		this.url = link.url;
		this.title = link.getTitle();
	}
}
