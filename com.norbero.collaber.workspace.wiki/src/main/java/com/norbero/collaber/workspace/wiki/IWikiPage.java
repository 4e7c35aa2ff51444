/*
 * Contract for one page of a wiki tool: a readable object placed in a tree through its parent and
 * children and reached by a path. It exposes creator, last modifier and dates, content both as an
 * attachment and as text, further attachments, and the page's revisions. Constants name the
 * modification alert and the content and info properties.
 */
package com.norbero.collaber.workspace.wiki;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IReadable;
import com.norbero.collaber.core.InsufficientPermissionException;

import java.util.Date;

public interface IWikiPage extends IReadable {

	/**
	 * Property raised when page is modified
	 */
	public static final String ALERT_EVENT_MODIFIED = "com.norbero.collaber.workSpace.wiki.page.eventModified";
	/**
	 * Property related to Content
	 */
	public static final String PROPERTY_CONTENT = "content";
	/**
	 * Property related to Info
	 */
	public static final String PROPERTY_INFO = "info";

	public IWikiPage createWikiPage(String name, String path);

	public String getName();

	public void setName(String string) throws InsufficientPermissionException;

	public IAttachment getContent();

	public String getData();

	public IAttachment addAttachment(String path);

	public void deleteAttachment(IAttachment attachment);

	public IAttachment[] getAttachments();

	public IContact getCreator();

	public IContact getLastModifier();

	public Date getCreatedDate();

	public Date getLastModifiedDate();

	public String getPath();

	public IPageRevision[] getRevisions();

	public IWikiTool getTool();

	/**
	 * Takes one of the revisions returned by getRevisions plus a message, and may refuse with
	 * InsufficientPermissionException.
	 */
	public void revertTo(IPageRevision pageRevision, String mssg)
			throws InsufficientPermissionException;

	public void save(String data);

	public IWikiPage getParentPage();

	public IWikiPage[] getChildren();

	public void setContentData(String data);

}
