/*
 * Represents one restore point as a stored child of a BackupTool that is kept in step with other
 * members and holds an ID and a name. There are three ways to build one: as an empty object filled
 * later by load, as a new point with a generated ID, or from a RestorePointInfo received in a
 * command or in metadata. A rename goes through setName, which saves and sends a NAME_CHANGED
 * command. The tool routes that command to the matching point on each other member, where
 * processCommand applies it. Permissions and the parent object both come from the owning tool.
 */
package com.norbero.collaber.workspace.backupagent.internal;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IRestrictedObject;
import com.norbero.collaber.ext.ExtendableSpaceObject;
import com.norbero.collaber.ext.IAlertProvider;
import com.norbero.collaber.ext.IExtentionData;
import com.norbero.collaber.ext.ISpaceObject;
import com.norbero.collaber.storage.Command;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.utils.SecureUtils;
import com.norbero.collaber.workspace.backupagent.IBackupTool;
import com.norbero.collaber.workspace.backupagent.IRestorePoint;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

public class RestorePoint extends ExtendableSpaceObject implements
		ISpaceObject, IDataObject, IAlertProvider, IRestorePoint {

	private BackupTool tool = null;
	private String id;
	private String name;
	private static final String NAME = "name";
	/**
	 * Command code used only inside restore points. It has the same value, 201, as the tool's
	 * ADD_RESTOREPOINT, but it travels wrapped inside a RESTOREPOINT_DATA command.
	 */
	private final static int NAME_CHANGED = 201;
	private static final String ID = "id";
	private Logger LOG = Logger.getLogger(RestorePoint.class);

	/**
	 * Used for entries read from storage; id and name stay null until load runs.
	 */
	public RestorePoint(BackupTool tool) {
		super(tool.getSpace(), false);
		this.tool = tool;
	}

	public RestorePoint(BackupTool backupTool, String name, Date date) {
		super(backupTool.getSpace(), true);
		this.tool = backupTool;
		this.name = name;
		this.id = SecureUtils.createID();
	}

	public RestorePoint(BackupTool backupTool, RestorePointInfo info) {
		super(backupTool.getSpace(), info);
		this.tool = backupTool;
		this.name = info.name;
		this.id = info.id;
	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public void create(IDataStructure os) {
		super.create(os);
		os.add(ID, (short) 4, null, 1, new int[] { 50 });
		os.add(NAME, (short) 4, null, 1, new int[] { 50 });
	}

	@Override
	public void load(ISavedObject obj) {
		super.load(obj);
		this.id = obj.getString(ID);
		this.name = obj.getString(NAME);
	}

	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		super.save(obj, parentObject);
		obj.setString(ID, this.id);
		obj.setString(NAME, this.name);
		obj.commit();
	}

	@Override
	public boolean processCommand(Command data, IMember member) {
		if (super.processCommand(data, member)) {
			return true;
		}
		switch (data.command) {
		case NAME_CHANGED: {
			LOG.info("Processing command Restore point Name changed");
			// The sender's permission is checked here too; without it the rename is dropped, but
			// the command still counts as handled.
			if (tool.getPermission(BackupTool.PERMISSION_MANAGE).check(member)) {
				name = data.arg1;
				obj.setString(NAME, this.name);
				obj.commit();
			}
			return true;
		}
		default:
			return false;
		}
	}

	public void setName(String name) {
		// Does nothing when the current identity lacks the manage permission.
		if (tool.getPermission(BackupTool.PERMISSION_MANAGE).check(
				tool.getIdentityMember())) {
			this.name = name;
			obj.startTransaction();
			// This point is passed to the tool as the sender, and BackupTool.fillCommandData uses
			// a RestorePoint sender to tag the command with RESTOREPOINT_DATA and this ID.
			Command cmd = new Command(getIdentityMember().getID(),
					NAME_CHANGED, name, null);
			obj.saveCommand(cmd);
			tool.sendCommand(cmd, this);
			obj.setString(NAME, this.name);
			obj.commit();
			obj.commitTransaction();
		}
	}

	@Override
	public ISpaceObject getParent() {
		return tool;
	}

	@Override
	protected IRestrictedObject inheritPermissionsFrom() {
		return tool;
	}

	@Override
	public String getAlertProviderId() {
		return null;
	}

	@Override
	public boolean sendExtentionData(IExtentionData data, short priority,
			Date validity) {
		return true;
	}

	@Override
	public IMigrator getMigrator() {
		return new Migrator(super.getMigrator());
	}

	@Override
	public int getVersion() {
		int version = super.getVersion();
		return version;
	}

	@Override
	public String[] getSupportedAlerts() {
		return null;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	protected void notifyModification(String propertyRead, IContact contact) {
	}

	@Override
	protected Serializable getCommandData(Command cmd) {
		return null;
	}

	@Override
	protected void fillCommandData(Command command, ISpaceObject sender) {

	}

	@Override
	public IBackupTool getTool() {
		return tool;
	}
}
