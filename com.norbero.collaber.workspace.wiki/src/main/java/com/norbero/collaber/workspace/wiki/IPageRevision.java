/*
 * Read-only view of one stored revision of a wiki page: who changed it and when, its version
 * number, name, note and content.
 */
package com.norbero.collaber.workspace.wiki;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.IContact;

import java.util.Date;

public interface IPageRevision {

	public IContact getLastModifier();

	public Date getLastModifiedDate();

	public int getVersionNumber();

	public IAttachment getContent();

	public String getData();

	public String getName();

	public String getRevisionNote();

}
