/*
 * Wraps metadata built from a wiki page, adding nothing beyond what the inherited constructor
 * records.
 */
package com.norbero.collaber.workspace.wiki.internal;

import com.norbero.collaber.ext.AbstractSpaceObjectMetadata;

public class WikiPageDataArchive extends AbstractSpaceObjectMetadata {

	private static final long serialVersionUID = 1L;

	public WikiPageDataArchive(WikiPage item) {
		super(item);
	}

}
