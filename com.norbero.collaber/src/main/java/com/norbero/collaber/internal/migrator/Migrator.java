/*
 * Upgrades stored objects between schema versions by editing their ISavedObject attributes
 * according to the runtime type of the data object. Calls are chained: an optional parent migrator
 * runs first with the same arguments, then this class applies its own steps. Each type check is
 * independent, so an object matching several types receives every matching step. The version pairs
 * 0 to 1 and, for invitation messages, 1 to 2 are the only ones acted on; any other pair leaves
 * the saved object untouched here.
 */
package com.norbero.collaber.internal.migrator;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IPermission;
import com.norbero.collaber.core.IRole;
import com.norbero.collaber.internal.core.Account;
import com.norbero.collaber.internal.core.Member;
import com.norbero.collaber.internal.core.Role;
import com.norbero.collaber.internal.core.SpaceInvitationMessage;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;

import java.util.HashMap;

public class Migrator implements IMigrator {

	/**
	 * Earlier migrator in the chain; null when built with the no-argument constructor, in which
	 * case only the steps in this class run.
	 */
	private IMigrator parent;

	public Migrator(IMigrator parent) {
		this.parent = parent;
	}

	public Migrator() {
	}

	/**
	 * Edits savedObject in place and returns nothing; obj serves for its type and, for roles, is
	 * loaded from savedObject. Version pairs are matched exactly, so a single call going from 0 to
	 * 2 runs neither the 0-to-1 steps nor the 1-to-2 step of this class.
	 */
	@Override
	public void migrate(int old, int newVersion, IDataObject obj, ISavedObject savedObject) {
		// The parent runs first, so its edits are already in savedObject when the steps below read
		// or overwrite the same attributes.
		if (parent != null) {
			parent.migrate(old, newVersion, obj, savedObject);
		}

		if (obj instanceof Member) {
			if (old == 0 && newVersion == 1) {
				// Members get an empty version
				savedObject.setString("version", "");
			}
		}
		if (obj instanceof Role) {
			if (old == 0 && newVersion == 1) {
				// Roles get a parent, display name and description
				savedObject.setString("parent", "ISpace.Manager");
				// Every role is first given the Manager parent, then load copies the saved
				// attributes into obj so its display name can be tested. The three built-in names
				// overwrite parent, giving the chain Guest to Participant to Manager, with Manager
				// set to a null parent. obj is not reloaded afterwards, so its fields keep the
				// values from this load, not the new displayname and description. Example: display
				// name ISpace.Guest ends with displayname Guest and parent ISpace.Participant; any
				// other display name keeps parent ISpace.Manager and its own display name.
				obj.load(savedObject);
				IRole role = (IRole) obj;
				// Matching uses exact, case-sensitive equals on the old internal names; the checks
				// are separate, but a name can match at most one of them.
				if (role.getDisplayName().equals("ISpace.Manager")) {
					savedObject.setString("displayname", "Manager");
					savedObject.setString("description", "Usually have all available permissions");
					savedObject.setString("parent", null);
				}
				if (role.getDisplayName().equals("ISpace.Participant")) {
					savedObject.setString("displayname", "Participant");
					savedObject.setString("description", "Can usually invite new members and add new tools");
					savedObject.setString("parent", "ISpace.Manager");
				}
				if (role.getDisplayName().equals("ISpace.Guest")) {
					savedObject.setString("displayname", "Guest");
					savedObject.setString("description", "Permissions usually restricted to read-only activities");
					savedObject.setString("parent", "ISpace.Participant");
				}

			}
		}
		// The activation flag is stored as the integer 1.
		if (obj instanceof Account) {
			if (old == 0 && newVersion == 1) {
				// existing accounts are marked as activated
				savedObject.setInt("isactivated", 1);
			}
		}
		// Entries of the spaces list attribute are rewritten from the old type names to the new
		// ones; two pairs are renamed.
		if (obj instanceof IIdentity) {
			if (old == 0 && newVersion == 1) {
				// I have modified type name
				savedObject.changeListAttribute("spaces","WorkSpace", "StandardWorkspace");
				savedObject.changeListAttribute("spaces","FileSyncSpace", "FileSharingWorkspace");
			}
		}
		if (obj instanceof IPermission) {
			if (old == 0 && newVersion == 1) {
				// I have modified visible name and description and name
				HashMap<String, String> permissionNames = new HashMap<>();
				// Both tables are keyed by the old stored name exactly as saved, including case
				// and spacing, so Add File and Permission add picture each match only in that
				// form. One table gives the new constant-style name, the other the text used for
				// both description and displayName. The tables are rebuilt on every call.
				HashMap<String, String> permissionDescription = new HashMap<>();

				// Address Permissions
				permissionNames.put("Permission Add Address", "PERMISSION_ADD_ADDRESS");
				permissionNames.put("Permission Delete Own Address", "PERMISSION_DELETE_OWN_ADDRESS");
				permissionNames.put("Permission Delete Any Address", "PERMISSION_DELETE_ANY_ADDRESS");
				// Old names that say Modify map to EDIT constants; the same holds for the other
				// groups below.
				permissionNames.put("Permission Modify Own Address", "PERMISSION_EDIT_OWN_ADDRESS");
				permissionNames.put("Permission Modify Any Address", "PERMISSION_EDIT_ANY_ADDRESS");

				// Calendar Permissions
				permissionNames.put("Permission Add Event", "PERMISSION_ADD_EVENT");
				permissionNames.put("Permission Delete Own Event", "PERMISSION_DELETE_OWN_EVENT");
				permissionNames.put("Permission Delete Any Event", "PERMISSION_DELETE_ANY_EVENT");
				permissionNames.put("Permission Edit Own Event", "PERMISSION_EDIT_OWN_EVENT");
				permissionNames.put("Permission Edit Any Event", "PERMISSION_EDIT_ANY_EVENT");

				// Chat Permissions
				permissionNames.put("Permission Clear History", "PERMISSION_CLEAR_HISTORY");
				permissionNames.put("Permission Send Message", "PERMISSION_SEND_MESSAGE");

				// Data Sheet Permissions
				permissionNames.put("Permission Add Table", "PERMISSION_ADD_TABLE");
				// This old name lacks Own but maps to the own-table constant.
				permissionNames.put("Permission Delete Table", "PERMISSION_DELETE_OWN_TABLE");
				permissionNames.put("Permission Delete Any Table", "PERMISSION_DELETE_ANY_TABLE");
				permissionNames.put("Permission Modify Own Table", "PERMISSION_EDIT_OWN_TABLE");
				permissionNames.put("Permission Modify Any Table", "PERMISSION_EDIT_ANY_TABLE");

				// Discussion Board Permissions
				permissionNames.put("Permission Add Topic", "PERMISSION_ADD_TOPIC");
				permissionNames.put("Permission Delete Own Topic", "PERMISSION_DELETE_OWN_TOPIC");
				permissionNames.put("Permission Delete Any Topic", "PERMISSION_DELETE_ANY_TOPIC");
				permissionNames.put("Permission Edit Any Topic", "PERMISSION_EDIT_ANY_TOPIC");
				permissionNames.put("Permission Edit Own Topic", "PERMISSION_EDIT_OWN_TOPIC");

				// File Sharing Permissions
				permissionNames.put("Add File", "PERMISSION_ADD_FILE");
				permissionNames.put("Delete Own File", "PERMISSION_DELETE_OWN_FILE");
				permissionNames.put("Delete Any File", "PERMISSION_DELETE_ANY_FILE");
				permissionNames.put("Edit Any File", "PERMISSION_EDIT_ANY_FILE");
				permissionNames.put("Edit Own File", "PERMISSION_EDIT_OWN_FILE");

				// Notebook Permissions
				permissionNames.put("Permission add newnote", "PERMISSION_ADD_NEWNOTE");
				permissionNames.put("Permission remove own note", "PERMISSION_DELETE_OWN_NOTE");
				permissionNames.put("Permission remove others note", "PERMISSION_DELETE_OTHERS_NOTE");
				permissionNames.put("Permission modify own note", "PERMISSION_EDIT_OWN_NOTE");
				permissionNames.put("Permission modify any note", "PERMISSION_EDIT_ANY_NOTE");

				// Picture Permissions
				permissionNames.put("Permission add picture", "PERMISSION_ADD_PICTURE");
				permissionNames.put("Permission delete own picture", "PERMISSION_DELETE_OWN_PICTURE");
				permissionNames.put("Permission delete any picture", "PERMISSION_DELETE_ANY_PICTURE");
				permissionNames.put("Permission modify own picture", "PERMISSION_EDIT_OWN_PICTURE");
				permissionNames.put("Permission modify any picture", "PERMISSION_EDIT_ANY_PICTURE");

				// Poll Permissions
				permissionNames.put("Permission add poll", "PERMISSION_ADD_POLL");
				permissionNames.put("Permission delete own poll", "PERMISSION_DELETE_OWN_POLL");
				permissionNames.put("Permission delete any poll", "PERMISSION_DELETE_ANY_POLL");
				permissionNames.put("Permission modify own poll", "PERMISSION_EDIT_OWN_POLL");
				permissionNames.put("Permission modify any poll", "PERMISSION_EDIT_ANY_POLL");
				permissionNames.put("Permission add vote", "PERMISSION_ADD_VOTE");

				// Task, Link, Tool, Space and Member Permissions
				permissionNames.put("Permission add task", "PERMISSION_ADD_TASK");
				permissionNames.put("Permission delete own task", "PERMISSION_DELETE_OWN_TASK");
				permissionNames.put("Permission delete any task", "PERMISSION_DELETE_ANY_TASK");
				permissionNames.put("Permission modify own task", "PERMISSION_EDIT_OWN_TASK");
				permissionNames.put("Permission modify any task", "PERMISSION_EDIT_ANY_TASK");
				// Assigned-task entries have no Permission prefix in their old names, like the
				// file, tool, space and member entries.
				permissionNames.put("Modify Assigned Task Status", "PERMISSION_EDIT_ASSIGNED_TASK_STATUS");
				permissionNames.put("Modify Assigned Task", "PERMISSION_EDIT_ASSIGNED_TASK");
				permissionNames.put("Permission add link", "PERMISSION_ADD_LINK");
				// One old name covering both modify and delete maps to the single DELETE_LINK
				// constant.
				permissionNames.put("Permission modify/delete link", "PERMISSION_DELETE_LINK");
				permissionNames.put("Modify Tool", "PERMISSION_MODIFY_TOOL");
				permissionNames.put("Permission labels", "PERMISSION_LABELS");
				permissionNames.put("Change Space", "PERMISSION_CHANGE_SPACE");
				permissionNames.put("Invite Member", "PERMISSION_INVITE_MEMBER");
				permissionNames.put("Delete Member", "PERMISSION_DELETE_MEMBER");
				permissionNames.put("Delete Space From System", "PERMISSION_DELETE_SPACE_FROM_SYSTEM");
				permissionNames.put("Delete Space From Network", "PERMISSION_DELETE_SPACE_FROM_NETWORK");
				permissionNames.put("Add Tool", "PERMISSION_ADD_TOOL");
				permissionNames.put("Delete Tool", "PERMISSION_DELETE_TOOL");

				// Address Permissions
				permissionDescription.put("Permission Add Address", "Add address");
				permissionDescription.put("Permission Delete Own Address", "Delete own address");
				permissionDescription.put("Permission Delete Any Address", "Delete any address");
				permissionDescription.put("Permission Modify Own Address", "Edit own address");
				permissionDescription.put("Permission Modify Any Address", "Edit any address");

				// Calendar Permissions
				permissionDescription.put("Permission Add Event", "Add event");
				permissionDescription.put("Permission Delete Own Event", "Delete own event");
				permissionDescription.put("Permission Delete Any Event", "Delete any event");
				permissionDescription.put("Permission Edit Own Event", "Edit own event");
				permissionDescription.put("Permission Edit Any Event", "Edit any event");

				// Chat Permissions
				permissionDescription.put("Permission Clear History", "Clear history");
				permissionDescription.put("Permission Send Message", "Send message");

				// Data Sheet Permissions
				permissionDescription.put("Permission Add Table", "Add table");
				permissionDescription.put("Permission Delete Table", "Delete own table");
				permissionDescription.put("Permission Delete Any Table", "Delete any table");
				permissionDescription.put("Permission Modify Own Table", "Edit own table");
				permissionDescription.put("Permission Modify Any Table", "Edit any table");

				// Discussion Board Permissions
				permissionDescription.put("Permission Add Topic", "Add topic");
				permissionDescription.put("Permission Delete Own Topic", "Delete own topic");
				permissionDescription.put("Permission Delete Any Topic", "Delete any topic");
				permissionDescription.put("Permission Edit Any Topic", "Edit any topic");
				permissionDescription.put("Permission Edit Own Topic", "Edit own topic");

				// File Sharing Permissions
				permissionDescription.put("Add File", "Add file");
				permissionDescription.put("Delete Own File", "Delete own file");
				permissionDescription.put("Delete Any File", "Delete any file");
				permissionDescription.put("Edit Any File", "Edit any file");
				permissionDescription.put("Edit Own File", "Edit own file");

				// Notebook Permissions
				permissionDescription.put("Permission add newnote", "Add new note");
				permissionDescription.put("Permission remove own note", "Delete own note");
				// The old others-note name gets the same any-note wording as the other groups.
				permissionDescription.put("Permission remove others note", "Delete any note");
				permissionDescription.put("Permission modify own note", "Edit own note");
				permissionDescription.put("Permission modify any note", "Edit any note");

				// Picture Permissions
				permissionDescription.put("Permission add picture", "Add picture");
				permissionDescription.put("Permission delete own picture", "Delete own picture");
				permissionDescription.put("Permission delete any picture", "Delete any picture");
				permissionDescription.put("Permission modify own picture", "Edit own picture");
				permissionDescription.put("Permission modify any picture", "Edit any picture");

				// Poll Permissions
				permissionDescription.put("Permission add poll", "Add poll");
				permissionDescription.put("Permission delete own poll", "Delete own poll");
				permissionDescription.put("Permission delete any poll", "Delete any poll");
				permissionDescription.put("Permission modify own poll", "Edit own poll");
				permissionDescription.put("Permission modify any poll", "Edit any poll");
				permissionDescription.put("Permission add vote", "Add vote");

				// Task, Link, Tool, Space and Member Permissions
				permissionDescription.put("Permission add task", "Add task");
				permissionDescription.put("Permission delete own task", "Delete own task");
				permissionDescription.put("Permission delete any task", "Delete any task");
				permissionDescription.put("Permission modify own task", "Edit own task");
				permissionDescription.put("Permission modify any task", "Edit any task");
				permissionDescription.put("Modify Assigned Task Status", "Edit assigned task status");
				permissionDescription.put("Modify Assigned Task", "Edit assigned task");
				permissionDescription.put("Permission add link", "Add link");
				permissionDescription.put("Permission modify/delete link", "Edit/delete link");
				// This entry keeps its old capitalised text as the new description.
				permissionDescription.put("Modify Tool", "Modify Tool");
				permissionDescription.put("Permission labels", "Add/Remove labels");
				permissionDescription.put("Change Space", "Change space");
				permissionDescription.put("Invite Member", "Invite member");
				permissionDescription.put("Delete Member", "Delete member");
				permissionDescription.put("Delete Space From System", "Delete space from system");
				permissionDescription.put("Delete Space From Network", "Delete space from network");
				permissionDescription.put("Add Tool", "Add tool");
				permissionDescription.put("Delete Tool", "Delete tool");

				// Example: a saved name Delete Any File becomes name PERMISSION_DELETE_ANY_FILE
				// and gets Delete any file as both description and displayName. A name found in
				// neither table yields null from every lookup, so null is passed to setString for
				// all three attributes.
				String name = savedObject.getString("name");
				// The old name is read once before being overwritten, so both description lookups
				// still use the old key.
				savedObject.setString("name", permissionNames.get(name));
				savedObject.setString("description", permissionDescription.get(name));
				savedObject.setString("displayName", permissionDescription.get(name));
			}
		}
		if (obj instanceof IContact) {
			if (old == 0 && newVersion == 1) {
				// Each contact saved at version 0 is given the integer type 1.
				savedObject.setInt("type", 1);
			}
		}
		if (obj instanceof SpaceInvitationMessage) {
			if (old == 1 && newVersion == 2) {
				// This is the only step for the 1-to-2 upgrade; it clears the template attribute
				// by writing null.
				savedObject.setString("template", null);
			}
		}
	}

}
