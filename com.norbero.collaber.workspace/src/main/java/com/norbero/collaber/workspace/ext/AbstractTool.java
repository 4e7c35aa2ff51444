/*
 * Base for workspace tools that holds a tool's name, description and id and keeps them in step
 * between peers and storage. A new name or description goes through toolInfoChanged, which records
 * one command carrying both values and sends it to peers. Each peer applies that command in
 * processCommand, and both the sending side and each receiving side then save the tool and notify
 * modification listeners. Three constructors cover a new tool with a fresh id and default
 * permissions, a tool rebuilt from AbstractToolMetaData, and a tool whose fields are filled later
 * by load.
 */
package com.norbero.collaber.workspace.ext;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ext.ExtendableSpaceObject;
import com.norbero.collaber.ext.IExtentionData;
import com.norbero.collaber.ext.ISpaceObject;
import com.norbero.collaber.ext.Permission;
import com.norbero.collaber.storage.Command;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.utils.SecureUtils;
import com.norbero.collaber.workspace.ICollaberTool;
import com.norbero.collaber.workspace.ICollaberWorkSpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolManager;
import com.norbero.collaber.workspace.IToolMetaData;
import com.norbero.collaber.workspace.IToolRemoveListener;
import com.norbero.collaber.workspace.IToolTemplate;
import com.norbero.collaber.workspace.IWorkSpace;

import java.io.Serializable;
import java.util.Date;

import org.eclipse.core.runtime.ListenerList;

public abstract class AbstractTool extends ExtendableSpaceObject implements
		ICollaberTool {

	/**
	 * These field names are shared by create, load and save, so renaming one stops data saved
	 * under the old name from being read back.
	 */
	private static final String TOOL_ID = "toolID";
	private static final String TOOL_DESCRIPTION = "toolDescription";
	private static final String TOOL_NAME = "toolName";

	protected ICollaberWorkSpace space;
	protected String desc;
	protected String id;
	protected String name;
	protected IToolManager template;

	/**
	 * Adding the same listener twice has no extra effect.
	 */
	private ListenerList toolRemoveListeners = new ListenerList();
	/**
	 * toolInfoChanged sends this command code and processCommand matches it. A subclass command
	 * with the same code would be consumed here whenever super.processCommand runs first.
	 */
	private static final short TOOL_INFO_CHANGED = 101;

	/**
	 * Constructor with inbuild serialization. Creates a new tool with a new
	 * unique id and initializes its permissions.
	 * 
	 * @param workSpace
	 *            containing this tool.
	 * @param template
	 *            manager of this tool.
	 * @param name
	 *            of the tool.
	 * @param description
	 *            of the tool.
	 */
	public AbstractTool(ICollaberWorkSpace workSpace, IToolManager template,
			String name, String description) {
		super(workSpace, true);
		this.space = workSpace;
		this.template = template;
		this.name = name;
		this.desc = description;
		// Only this constructor makes a fresh id; the others take it from metadata or from load.
		this.id = SecureUtils.createID();

		// This call must stay after the space assignment, because every Permission built in
		// initPermissions is given the space field.
		initPermissions();

	}

	/**
	 * Defines four default permissions: modifying the tool, tagging and adding comments for
	 * managers and participants, and hiding objects for managers only.
	 */
	private void initPermissions() {

		Permission baseModifyPermission = new Permission(this,
				ITool.PERMISSION_MODIFY_TOOL, Messages
						.getString("AbstractTool.ModifyToolDescription"),
				Messages.getString("AbstractTool.ModifyToolDisplayName"),
				space);
		baseModifyPermission.addRoleInternal("ISpace.Manager");
		baseModifyPermission
				.addRoleInternal("ISpace.Participant");
		addPermission(baseModifyPermission);

		Permission AddingTags = new Permission(this,
				"PERMISSION_TAG",
				Messages.getString("AbstractTool.AddTagsDescription"), Messages
						.getString("AbstractTool.AddTagsDisplayName"), space);
		AddingTags.addRoleInternal("ISpace.Manager");
		AddingTags.addRoleInternal("ISpace.Participant");
		addPermission(AddingTags);
		Permission AddingComments = new Permission(this,
				"PERMISSION_ADD_COMMENTS", Messages
						.getString("AbstractTool.AddCommentDescription"),
				Messages
						.getString("AbstractTool.AddCommentDisplayName"),
				space);
		AddingComments.addRoleInternal("ISpace.Manager");
		AddingComments.addRoleInternal("ISpace.Participant");
		addPermission(AddingComments);
		Permission HideObjects = new Permission(this,
				"PERMISSION_HIDE_OBJECT", Messages
						.getString("AbstractTool.HideObjectDescription"),
				Messages
						.getString("AbstractTool.HideObjectDisplayName"),
				space);
		HideObjects.addRoleInternal("ISpace.Manager");
		addPermission(HideObjects);
	}

	/**
	 * Constructor with manual serialization. Restores the tool from the given
	 * meta data, which must be an AbstractToolMetaData.
	 * 
	 * @param parent
	 *            of this object.
	 * @param manager
	 *            of this tool.
	 * @param metaData
	 *            of the tool.
	 */
	public AbstractTool(ICollaberWorkSpace parent, IToolManager manager,
			IToolMetaData metaData) {
		// Metadata of any other type fails here with a ClassCastException before any field is set.
		super(parent, (AbstractToolMetaData) metaData);
		AbstractToolMetaData md = (AbstractToolMetaData) metaData;
		space = parent;
		template = manager;
		name = md.name;
		desc = md.desc;
		id = md.id;
	}

	/**
	 * Constructor without inbuild serialization, for tools that provide their
	 * own serialization.
	 * 
	 * @param workSpace
	 *            containing this tool.
	 * @param manager
	 *            of this tool.
	 */
	public AbstractTool(ICollaberWorkSpace workSpace, IToolManager manager) {
		// Name, desc and id stay null until load fills them.
		super(workSpace, false);
		this.space = workSpace;
		this.template = manager;
	}

	@Override
	public void create(IDataStructure structure) {
		super.create(structure);
		// Adds the id, name and description fields after the superclass fields, under the names
		// that load and save use.
		structure.add(TOOL_ID, (short) 4, null, 1, new int[] { 50 });
		structure.add(TOOL_NAME, (short) 18, null, 1, new int[0]);
		structure.add(TOOL_DESCRIPTION, (short) 18, null, 0, new int[0]);
	}

	public IDataObject createChild(String element, String childType) {
		return super.createChild(element, childType);
	}

	public IDataObject createChild(String field) {
		return super.createChild(field);
	}

	@Override
	public void load(ISavedObject obj) {
		super.load(obj);
		// The superclass state loads first, and then the stored values replace whatever the
		// constructor set.
		this.id = obj.getString(TOOL_ID);
		this.name = obj.getString(TOOL_NAME);
		this.desc = obj.getString(TOOL_DESCRIPTION);
	}

	@Override
	public void save(ISavedObject obj, IDataObject structure) {
		super.save(obj, structure);
		obj.setString(TOOL_ID, this.id);
		obj.setString(TOOL_NAME, this.name);
		obj.setString(TOOL_DESCRIPTION, this.desc);
		obj.commit();
	}

	public void copyObjectsFrom(ITool tool) {

	}

	/**
	 * this method is implemented for ICollaberTool. For internal use only.
	 */
	public void firePropertyListeners(String propertyChanged,
			IContact modifiedBy) {
		notifyModification(propertyChanged, modifiedBy);
	}

	/**
	 * this method is implemented for ICollaberTool. For internal use only.
	 */
	public void firePropertyListeners(String propertyChanged) {
		// Credits the change to the local identity member's contact, for callers that have no
		// modifier at hand.
		notifyModification(propertyChanged, getIdentityMember().getContact());
	}

	public void addRemoveListener(IToolRemoveListener remover) {
		toolRemoveListeners.add(remover);
	}

	public String getDescription() {
		return desc;
	}

	public String getID() {
		return id;
	}

	public IToolMetaData getMetaData() {
		return null;
	}

	public String getName() {
		return name;

	}

	public IToolTemplate getToolTemplate() {
		return template;
	}

	public void removeRemoveListener(IToolRemoveListener remover) {
		toolRemoveListeners.remove(remover);
	}

	public void setDescription(String description) {
		this.desc = description;
		toolInfoChanged();
	}

	public void setName(String name) {
		this.name = name;
		// Each setter sends a full update, so calling setName and then setDescription sends two
		// commands, each carrying both current values.
		toolInfoChanged();
	}

	private void toolInfoChanged() {
		// Saving the command, sending it to peers and saving the tool state all happen inside one
		// transaction. Listeners are notified only after the transaction commits.
		obj.startTransaction();
		// The command carries both name and desc, so a receiver overwrites both even when only one
		// changed. For example, renaming to "Board" sends ("Board", current description).
		Command cmd = new Command(getIdentityMember().getID(),
				TOOL_INFO_CHANGED, name, desc);
		obj.saveCommand(cmd);
		space.sendCommand(cmd, this);
		save(obj, space);
		obj.commitTransaction();
		notifyModification(ITool.PROPERTY_INFO, getIdentityMember()
				.getContact());
	}

	public boolean sendExtentionData(IExtentionData idata, short type,
			Date createTime) {
		return false;
	}

	public ISpaceObject getParent() {
		return space;
	}

	@Override
	public IWorkSpace getSpace() {
		return space;
	}

	public void createPermission(String permissionName, String description,
			String displayName, String[] roles) {
		Permission newPermission = new Permission(this, permissionName,
				description, displayName, space);
		// Adds each role in order. An empty array gives a permission with no roles, and a null
		// array throws NullPointerException.
		for (String roleName : roles) {
			newPermission.addRoleInternal(roleName);
		}
		addPermission(newPermission);
	}

	private void fireToolRemovedEvent(ITool tool, IMember by) {
		// Iterates over a snapshot, so listeners added or removed during dispatch do not affect
		// this round.
		Object[] listeners = toolRemoveListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			try {
				IToolRemoveListener listener = (IToolRemoveListener) listeners[i];
				listener.toolRemoved(tool, by);
			} catch (Exception e) {
				// A failing listener is printed and skipped, so the remaining listeners are still
				// notified.
				e.printStackTrace();
			}
		}
	}

	public void removeTool(IMember by) {
		fireToolRemovedEvent(this, by);
	}

	protected void fillCommandData(Command command, ISpaceObject sender) {

	}

	protected Serializable getCommandData(Command cmd) {
		return null;
	}

	@Override
	public boolean processCommand(Command data, IMember member) {
		// Commands that the superclass handles never reach the switch.
		if (super.processCommand(data, member)) {
			return true;
		}

		switch (data.command) {
		case TOOL_INFO_CHANGED:
			// Applies the peer's values without sending a command back, so the update does not
			// bounce between peers.
			name = data.arg1;
			desc = data.arg2;
			save(obj, space);
			// The change is credited to the sending member, not to the local identity.
			notifyModification(ITool.PROPERTY_INFO, member.getContact());
			return true;
		}
		// Returning false lets an overriding subclass try its own command codes.
		return false;
	}

	public void deleteToolData() {
		// Override to delete tool related data
	}

}
