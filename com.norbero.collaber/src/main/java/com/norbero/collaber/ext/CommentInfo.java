/*
 * Serializable copy of a Comment that keeps the author as a contact ID; Comment's CommentInfo
 * constructor turns it back into a Comment.
 */
package com.norbero.collaber.ext;

import java.io.Serializable;
import java.util.Date;

public class CommentInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public String comment;
	public Date createdOn;
	public String contact;

	public CommentInfo(Comment source) {
		this.id = source.getID();
		this.comment = source.getComment();
		this.contact = source.getContact().getID();
		this.createdOn = source.getDate();
	}
}
