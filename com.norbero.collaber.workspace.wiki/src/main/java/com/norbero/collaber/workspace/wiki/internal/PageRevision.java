/*
 * Stores one wiki page revision and reads it back through the storage layer. A revision is either
 * built whole by the six-argument constructor and written by save, or built from its page alone
 * and filled by load. Storage holds only IDs for the contact and the content, which load resolves
 * back into objects through the page's tool and space.
 */
package com.norbero.collaber.workspace.wiki.internal;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.workspace.wiki.IPageRevision;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

public class PageRevision implements IPageRevision, IDataObject {

	/**
	 * Keys of the stored fields; create declares them, and load and save read and write values
	 * under the same names.
	 */
	private static final String REVISION_NOTE = "note";
	private static final String LAST_MODIFIED_DATE = "lastModifiedDate";
	private static final String LAST_MODIFIER_ID = "lastModifier";
	private static final String PAGE_CONTENT = "noteContent";
	private static final String PAGE_NAME = "name";
	private static final String VERSION = "version";
	private IAttachment content;
	private String name;
	private Date lastModifiedDate;
	private IContact lastModifier;
	/**
	 * Owning page, which load uses to reach the space's identity and document store.
	 */
	private WikiPage page;
	private int version;
	private ISavedObject obj;
	private String revisionnote;

	/**
	 * Used before load, which fills every other field from storage.
	 */
	public PageRevision(WikiPage page) {
		this.page = page;
	}

	/**
	 * Builds a revision to be saved; the revision note stays null unless setRevisionNote is called
	 * before save.
	 */
	public PageRevision(WikiPage page, String name, IAttachment content,
			Date lastModifiedDate, IContact lastModifier, int version) {
		this.page = page;
		this.name = name;
		this.content = content;
		this.lastModifiedDate = lastModifiedDate;
		this.lastModifier = lastModifier;
		this.version = version;
	}

	public IAttachment getContent() {
		return content;
	}

	/**
	 * Reads the attachment stream line by line and joins the lines with no separator, so content
	 * "a\nb" yields "ab". On an IOException it prints the trace and returns null.
	 */
	public String getData() {
		try {
			InputStream in = content.getStream();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						in));
				String content = "";
				String line = "";
				while ((line = reader.readLine()) != null) {
					content += line;
				}
				return content;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}

	/* (non-Javadoc)
	 * @see com.norbero.collaber.workspace.wiki.IPageRevision#getLastModifiedDate()
	 */
	@Override
	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	/* (non-Javadoc)
	 * @see com.norbero.collaber.workspace.wiki.IPageRevision#getLastModifier()
	 */
	@Override
	public IContact getLastModifier() {
		return lastModifier;
	}

	/* (non-Javadoc)
	 * @see com.norbero.collaber.workspace.wiki.IPageRevision#getName()
	 */
	@Override
	public String getName() {
		return name;
	}

	/* (non-Javadoc)
	 * @see com.norbero.collaber.workspace.wiki.IPageRevision#getRevisionNote()
	 */
	@Override
	public String getRevisionNote() {
		return revisionnote;

	}

	/* (non-Javadoc)
	 * @see com.norbero.collaber.workspace.wiki.IPageRevision#getVersionNumber()
	 */
	@Override
	public int getVersionNumber() {
		return version;
	}

	/* (non-Javadoc)
	 * @see com.norbero.collaber.storage.IDataObject#create(com.norbero.collaber.storage.IDataStructure)
	 */
	@Override
	public void create(IDataStructure structure) {
		// Declares six fields with the type codes and size arrays the storage layer takes; the
		// keys must match those used by load and save.
		structure.add(REVISION_NOTE, (short) 18, null, 1, new int[] { 250 });
		structure.add(LAST_MODIFIED_DATE, (short) 6, null, 1, new int[0]);
		structure.add(LAST_MODIFIER_ID, (short) 4, null, 1, new int[] { 50 });
		structure.add(PAGE_CONTENT, (short) 4, null, 1, new int[] { 50 });
		structure.add(PAGE_NAME, (short) 18, null, 1, new int[0]);
		structure.add(VERSION, (short) 10, null, 1, new int[0]);

	}

	/* (non-Javadoc)
	 * @see com.norbero.collaber.storage.IDataObject#createChild(java.lang.String)
	 */
	@Override
	public IDataObject createChild(String property) {
		// A revision has no child objects, so both createChild variants return null.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.norbero.collaber.storage.IDataObject#createChild(java.lang.String, java.lang.String)
	 */
	@Override
	public IDataObject createChild(String property, String attName) {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.norbero.collaber.storage.IDataObject#getMigrator()
	 */
	@Override
	public IMigrator getMigrator() {
		// This Migrator has no parent, and because a revision is not an IWikiPage, its migrate
		// leaves the saved object unchanged.
		return new Migrator();
	}

	/* (non-Javadoc)
	 * @see com.norbero.collaber.storage.IDataObject#getVersion()
	 */
	@Override
	public int getVersion() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.norbero.collaber.storage.IDataObject#load(com.norbero.collaber.storage.ISavedObject)
	 */
	@Override
	public void load(ISavedObject obj) {
		this.obj = obj;
		 revisionnote = obj.getString(REVISION_NOTE);
		lastModifiedDate = obj.getDate(LAST_MODIFIED_DATE);
		 // The page must already be set, because the modifier and the content are resolved from
		 // stored IDs through its tool's space.
		 lastModifier = page.getTool().getSpace().getIdentity().
		 getContact(obj.getString(LAST_MODIFIER_ID));
		// The content is stored as an attachment ID and looked up in the space's document store.
		String attachmentID = obj.getString(PAGE_CONTENT);
		content = page.getTool().getSpace().getDocumentStore()
				.getAttachment(attachmentID);
		name = obj.getString(PAGE_NAME);
		version = obj.getInt(VERSION);

	}

	/* (non-Javadoc)
	 * @see com.norbero.collaber.storage.IDataObject#save(com.norbero.collaber.storage.ISavedObject, com.norbero.collaber.storage.IDataObject)
	 */
	@Override
	public void save(ISavedObject obj, IDataObject parent) {
		this.obj = obj;
		// Only the IDs of the modifier and the content are written, so both must be set before
		// save.
		obj.setString(REVISION_NOTE, revisionnote);
		obj.setDate(LAST_MODIFIED_DATE, lastModifiedDate);
		obj.setString(LAST_MODIFIER_ID, lastModifier.getID());
		obj.setString(PAGE_CONTENT, content.getID());
		obj.setString(PAGE_NAME, name);
		obj.setInt(VERSION, version);
		// Commits once, after all six fields are set.
		this.obj.commit();

	}

	public void setRevisionNote(String revisionNote) {
		this.revisionnote = revisionNote;
	}

}
