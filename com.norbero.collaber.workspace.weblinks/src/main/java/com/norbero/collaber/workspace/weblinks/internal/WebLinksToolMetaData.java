/*
 * A snapshot of a tool that holds one LinkInfo per link, which the WebLinksTool metadata
 * constructor turns back into links.
 */
package com.norbero.collaber.workspace.weblinks.internal;

import com.norbero.collaber.workspace.ext.AbstractToolMetaData;

import java.util.ArrayList;

public class WebLinksToolMetaData extends AbstractToolMetaData {

	private static final long serialVersionUID = 1L;

	/**
	 * Package-private, so WebLinksTool reads it directly.
	 */
	ArrayList<LinkInfo> infoData = new ArrayList<LinkInfo>();

	public WebLinksToolMetaData(WebLinksTool tool) {
		super(tool);
	}

	public void addLink(WebLink link) {
		LinkInfo data = new LinkInfo(link);
		infoData.add(data);
	}

}
