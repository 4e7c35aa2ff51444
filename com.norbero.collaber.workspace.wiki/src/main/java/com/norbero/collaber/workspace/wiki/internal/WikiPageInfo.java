/*
 * Holds a serializable snapshot of a wiki page, sent as the PAGE_CHANGED payload; receivers
 * compare its version with their own to decide whether to adopt its content.
 */
package com.norbero.collaber.workspace.wiki.internal;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.ext.AbstractSpaceObjectMetadata;

public class WikiPageInfo extends AbstractSpaceObjectMetadata {

	private static final long serialVersionUID = 1L;

	public String path;
	public IAttachment content;
	public IAttachment[] attachments;
	public String name;
	public int version;

	public WikiPageInfo(WikiPage page) {
		super(page);
		// Holds the parent's path, not the page's full path.
		this.path = page.getParentPath();
		this.name = page.getName();
		this.content = page.getContent();
		this.attachments = page.getAttachments();
		this.version = page.getPageVersion();
	}

}
