/*
 * Captures an AbstractSpaceObject's creator, modifier, dates, permissions, tags, comments and hide
 * settings as public fields of a Serializable record. Comments become CommentInfo entries, and
 * hidden members and roles are flattened into comma-joined strings.
 */
package com.norbero.collaber.ext;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IPermission;
import com.norbero.collaber.core.IRole;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class AbstractSpaceObjectMetadata implements Serializable {

	private static final long serialVersionUID = 1L;

	public String creatorID;

	public Date createdDate;

	public ArrayList<PermissionMetaData> permissionMetaData = new ArrayList<PermissionMetaData>();

	public ArrayList<CommentInfo> commentInfoList = new ArrayList<CommentInfo>();

	public String[] tags;

	public Date lastModifiedDate;

	public String lastModifierID;

	/**
	 * Stays null when the object reports no hidden list; an empty list gives "".
	 */
	public String hiddenFromMembers = null;

	public String hiddenFromRoles = null;

	public AbstractSpaceObjectMetadata(AbstractSpaceObject obj) {
		this.createdDate = obj.getCreatedDate();
		this.creatorID = obj.getCreator().getID();
		this.lastModifiedDate = obj.getLastModifiedDate();
		this.lastModifierID = obj.getLastModifier().getID();
		IPermission[] permissions = obj.getPermissions();
		for (int i = 0; i < permissions.length; i++) {
			PermissionMetaData permissionData = new PermissionMetaData(permissions[i]);
			this.permissionMetaData.add(permissionData);
		}
		// Holds the array returned by getTags as it is.
		this.tags = obj.getTags();

		for(Comment comment : obj.getComments()){
			CommentInfo info = new CommentInfo(comment);
			commentInfoList.add(info);
		}

		IMember[] hiddenMembers = obj.getHideFromMembers();
		if (hiddenMembers != null) {
			// Joins member IDs with a comma after each one and skips null entries; members "a" and
			// "b" give "a,b,".
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < hiddenMembers.length; i++) {
				if (hiddenMembers[i] != null) {
					buffer.append(hiddenMembers[i].getID());
					buffer.append(",");
				}
			}
			this.hiddenFromMembers = buffer.toString();
		}

		IRole[] hiddenRoles = obj.getHideFromRoles();
		if (hiddenRoles != null) {
			StringBuffer buffer = new StringBuffer("");
			for (int i = 0; i < hiddenRoles.length; i++) {
				if (hiddenRoles[i] != null) {
					// Roles are recorded by name, not by ID, in the same trailing-comma form.
					buffer.append(hiddenRoles[i].getName());
					buffer.append(",");
				}
			}
			this.hiddenFromRoles = buffer.toString();
		}

	}

}
