/*
 * Comment on a space object with a numeric ID, author contact, text and creation date, stored
 * through the IDataObject storage contract. create declares the four fields, save writes them and
 * commits, and load reads them back, resolving the author ID to a contact through the parent
 * object's space identity. A comment can be built new, from a CommentInfo snapshot, or empty with
 * only its parent set so that load can fill it.
 */
package com.norbero.collaber.ext;

import com.norbero.collaber.core.IComment;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;

import java.util.Date;

/**
 * This class represents a comment on a space object. It holds the text of the
 * comment, created date and created user.
 * 
 */

public class Comment implements IDataObject, IComment {
	private AbstractSpaceObject parent;
	private int id;
	private IContact contact;

	private String comment;
	private Date createdOn;

	private static final String ID = "id";
	private static final String CONTACT = "contact";
	private static final String COMMENT = "comment";
	private static final String CREATED_ON = "createdon";

	/**
	 * The ID stays 0 and the date is the current time.
	 */
	public Comment(AbstractSpaceObject object, IContact con, String comment) {
		this.parent = object;
		this.comment = comment;
		this.createdOn = new Date(System.currentTimeMillis());
		this.contact = con;
	}

	public Comment(ISpace space, AbstractSpaceObject object, CommentInfo info) {
		this.parent = object;
		this.id = info.id;
		this.comment = info.comment;
		this.createdOn = info.createdOn;
		// The stored contact ID is resolved to a contact of the space's identity.
		this.contact = space.getIdentity().getContact(info.contact);
	}

	public Comment(AbstractSpaceObject object) {
		this.parent = object;
	}

	@Override
	public void create(IDataStructure structure) {

		// Field names here must match the keys that load and save use.
		structure.add(ID, (short) 10, null, 1);
		structure.add(CONTACT, (short) 4, null, 1, 40);
		structure.add(COMMENT, (short) 18, null, 1);
		structure.add(CREATED_ON, (short) 6, null, 1);

	}

	@Override
	public IDataObject createChild(String structureName, String objectType) {
		// No child objects are created, so both createChild variants return null.
		return null;
	}

	@Override
	public IDataObject createChild(String structureName) {
		return null;
	}

	@Override
	public IMigrator getMigrator() {
		return null;
	}

	@Override
	public int getVersion() {
		return 0;
	}

	@Override
	public void load(ISavedObject object) {
		id = object.getInt(ID);
		// Needs the parent set by the constructor, and that parent's space, to resolve the
		// contact.
		this.contact = parent.getSpace().getIdentity()
				.getContact(object.getString(CONTACT));
		this.comment = object.getString(COMMENT);
		this.createdOn = object.getDate(CREATED_ON);
	}

	@Override
	public void save(ISavedObject object, IDataObject parentObject) {
		object.setInt(ID, id);
		// The contact must not be null here.
		object.setString(CONTACT, this.contact.getID());
		object.setString(COMMENT, this.comment);
		object.setDate(CREATED_ON, this.createdOn);
		object.commit();
	}

	public String getComment() {
		return comment;
	}

	public IContact getContact() {
		return contact;
	}

	public Date getDate() {
		return createdOn;
	}

	public int getID() {
		return id;
	}
}
