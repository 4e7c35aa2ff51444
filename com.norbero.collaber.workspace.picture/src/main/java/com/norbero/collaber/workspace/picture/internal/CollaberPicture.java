/*
 * Represents one picture in a picture tool: its metadata (id, file name, description, size, type
 * and a state flag) is persisted in a saved-object record, while its bytes live as an attachment
 * in the space's document store. Local edits through setName, setDescription and setContent check
 * edit permission, open a transaction on obj, save a Command tagged with one of the codes below,
 * send it through the tool, persist the fields, commit, and then report the change to the tool.
 * Commands from other members enter through processCommand. It lets the superclass try first, then
 * dispatches by code to a private handler. That handler rechecks permission for the sending
 * member, applies the value, saves, fires the modified alert and notifies the tool.
 */
package com.norbero.collaber.workspace.picture.internal;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IDocumentStore;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IRestrictedObject;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.core.InsufficientPermissionException;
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
import com.norbero.collaber.workspace.picture.IPicture;
import com.norbero.collaber.workspace.picture.IPictureTool;
import com.norbero.collaber.workspace.picture.internal.migrator.Migrator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * 
 * Thie object of this class represents a Picture.
 * 
 */
public class CollaberPicture extends ExtendableSpaceObject implements
		IPicture, IAlertProvider {

	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Record keys shared by save, load and create. All three must use the same names, or existing
	 * records will no longer be read back.
	 */
	private static final String DESCRIPTION = "description";
	private static final String FILE_NAME = "fileName";

	private static final String ATTACHMENT_ID = "attachmentId";
	private static final String FILE_SIZE = "fileSize";
	private static final String FILE_TYPE = "fileType";
	private static final String STATE = "state";
	private static final String ID = "id";

	private String fileName = null;
	private long size = 0;
	private String type;
	/**
	 * Only save and load touch this flag. It is stored as 1 for true and 0 for false.
	 */
	private boolean fileState = false;
	// Property which holds file path in the collaber directory.
	String collaberFilepath = null;
	/**
	 * Holds the picture bytes. getSize, getData, exportToFile and save all dereference it, so it
	 * must be set before they run. The PictureTool-only constructor leaves it null until load
	 * fills it in.
	 */
	private IAttachment attachment;
	private String id;

	private PictureTool tool;

	private String description;

	// Commands
	private static final short PICTURE_NAME_CHANGED = 201;
	/**
	 * Command codes carried in Command.command and matched in processCommand and getCommandData.
	 * Changing a value breaks agreement with commands already saved or sent by other members.
	 */
	private static final short PICTURE_DESCRIPTION_CHANED = 202;
	private static final short PICTURE_CHANGED = 203;

	private Logger LOG = Logger.getLogger(CollaberPicture.class);

	/**
	 * Rebuilds a picture from the metadata object. Description is not carried by PictureInfoData,
	 * so it stays null here.
	 */
	public CollaberPicture(PictureTool pt, PictureInfoData pid) {
		super(pt.getSpace(), pid);
		tool = pt;
		attachment = pid.getAttachment();
		fileName = pid.getFileName();
		type = pid.getFileName();
		size = pid.getFileSize();
		type = pid.getFileType();
		id = pid.getID();
	}

	/**
	 * Leaves every field empty; load is expected to fill them from the saved record.
	 */
	public CollaberPicture(PictureTool pt) {
		super(pt.getSpace(), false);
		tool = pt;
	}

	/**
	 * Builds a new picture from a fresh attachment. The name and size are taken from that
	 * attachment, and a new id comes from SecureUtils.createID.
	 */
	public CollaberPicture(PictureTool pt, IAttachment att, IMember mem) {
		super(pt.getSpace(), true);
		attachment = att;
		fileName = attachment.getFileName();

		// The type is the text from the last dot onward, dot included. For example, "a.b.png"
		// gives ".png", while a name with no dot leaves type null.
		int index = fileName.lastIndexOf('.');
		if (index != -1) {
			type = fileName.substring(index);
		}
		size = attachment.getFileSize();
		id = SecureUtils.createID();
		tool = pt;
	}

	public String getFileType() {
		return type;
	}

	public long getFileSize() {
		return size;
	}

	public String getFileSizeAsString() {
		return String.valueOf(size);
	}

	public String getName() {
		return this.fileName;
	}

	/**
	 * If the file at collaberFilepath cannot be opened, the stack trace is printed and null is
	 * returned, so callers must check for null.
	 */
	public InputStream getContent() throws InsufficientPermissionException {
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(this.collaberFilepath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return fileInputStream;
	}

	/**
	 * When the member lacks permission this returns quietly without throwing. Otherwise the file
	 * is stored as a new document, and its use count is raised before the change is sent.
	 */
	public void setContent(File file) throws InsufficientPermissionException {
		if (!checkModifyPermission()) {
			return;
		}

		IDocumentStore store = tool.getSpace().getDocumentStore();
		IAttachment att = store.createDocument(file);

		this.attachment = att;
		this.attachment.incrementUseCount();

		obj.startTransaction();
		// sending
		Command cmd = new Command(getIdentityMember().getID(),
				PICTURE_CHANGED, null, null);
		// The payload is chained as cmd.next to PictureData, whose next holds the new attachment.
		// processPictureChanged reads it back in exactly this shape.
		PictureData data = new PictureData(this, PICTURE_CHANGED);
		data.next = attachment;
		cmd.next = data;
		obj.saveCommand(cmd);
		tool.sendCommand(cmd, this);

		// saving
		if (obj != null) {
			// Only the attachment id is rewritten here, not the full field set that save writes.
			obj.setString(ATTACHMENT_ID, attachment.getID());
			obj.commit();
		}
		obj.commitTransaction();
		notifyModification(IPicture.PROPERTY_CONTENT, getTool().getSpace()
				.getIdentityContact());

	}

	@Override
	public PictureTool getTool() {
		return tool;
	}

	public IAttachment getAttachment() {
		return attachment;
	}

	/**
	 * Writes every field and commits. attachment must be non-null at this point.
	 */
	public void save(ISavedObject obj, IDataObject parentObject) {
		super.save(obj, parentObject);
		obj.setString(ID, id);
		obj.setString(FILE_NAME, fileName);
		obj.setString(DESCRIPTION, description);
		obj.setLong(FILE_SIZE, (int) size);
		obj.setString(FILE_TYPE, type);
		obj.setString(ATTACHMENT_ID, attachment.getID());
		obj.setInt(STATE, fileState ? 1 : 0);
		obj.commit();

	}

	/**
	 * The attachment is looked up by its stored id in the space's document store, so tool must
	 * already be set. Any STATE value other than 1 loads as false.
	 */
	public void load(ISavedObject obj) {
		super.load(obj);
		id = obj.getString(ID);
		fileName = obj.getString(FILE_NAME);
		description = obj.getString(DESCRIPTION);
		size = obj.getLong(FILE_SIZE);
		type = obj.getString(FILE_TYPE);
		String attachmentId = obj.getString(ATTACHMENT_ID);
		attachment = tool.getSpace().getDocumentStore()
				.getAttachment(attachmentId);
		fileState = obj.getInt(STATE) == 1 ? true : false;
	}

	/**
	 * Declares each persisted field to the data structure. The list must stay in step with the
	 * keys written by save and read by load.
	 */
	public void create(IDataStructure os) {
		super.create(os);
		os.add(ID, (short) 4, null,
				1, new int[] { 40 });
		os.add(FILE_NAME, (short) 18, null,
				1, new int[] {});
		os.add(DESCRIPTION, (short) 18, null,
				0, new int[] {});
		os.add(FILE_SIZE, (short) 0, null,
				1, new int[] {});
		os.add(FILE_TYPE, (short) 4, null,
				1, new int[] { 10 });
		os.add(STATE, (short) 10, null,
				1, new int[] {});
		os.add(ATTACHMENT_ID, (short) 4, null,
				1, new int[] { 100 });
	}

	/**
	 * Accepts any extension data and reports success without using it.
	 */
	public boolean sendExtentionData(IExtentionData data, short priority,
			Date validity) {
		return true;

	}

	/**
	 * This function will be called when the Picture description changed event
	 * occurs in this Picture Object.
	 * 
	 * 
	 */
	private void processPictureDescriptionChanged(Command data, IMember mem) {
		// A sender without edit permission is ignored silently. Otherwise the order is save, then
		// fire the alert, then notify listeners.
		if (checkModifyPermission(mem)) {
			LOG.info("Processing picture description changed event");
			this.description = data.arg1;
			this.save(obj, tool);
			CollaberPlugin.getCollaber()
					.getAlertManager()
					.fire(IPicture.ALERT_PICTURE_MODIFIED,
							1, this, this);
			notifyModification(IPicture.PROPERTY_INFO, mem.getContact());
		}
	}

	/**
	 * This function will be called when the Picture content changed event
	 * occurs in this Picture Object.
	 * 
	 */
	private void processPictureChanged(Command data, IMember mem) {
		// A command with no payload is dropped before any permission check.
		if (data.next == null) {
			LOG.info("Picture data is null while processing Picture changed event");
			return;
		}

		if (checkModifyPermission(mem)) {
			LOG.info("Processing picture changed event");
			IDocumentStore store = tool.getSpace().getDocumentStore();
			// The current attachment is deleted before its reference is replaced by the one
			// carried in the command. After the next two lines, the old attachment is no longer
			// reachable from this object.
			store.deleteAttachment(attachment);

			PictureData pictureData = (PictureData) data.next;
			this.attachment = (IAttachment) pictureData.next;
			this.save(obj, tool);

			CollaberPlugin.getCollaber()
					.getAlertManager()
					.fire(IPicture.ALERT_PICTURE_MODIFIED,
							1, this, this);
			notifyModification(IPicture.PROPERTY_CONTENT, mem.getContact());
		}
	}

	/**
	 * This function will be called when the Picture Name changed event occurs
	 * in this Picture Object.
	 * 
	 * 
	 */
	private void processPictureNameChanged(Command data, IMember mem) {
		if (checkModifyPermission(mem)) {
			LOG.info("Processing picture name changed");
			// The new name arrives in arg1, as set by setName on the sending side.
			this.fileName = data.arg1;
			this.save(obj, tool);
			CollaberPlugin.getCollaber()
					.getAlertManager()
					.fire(IPicture.ALERT_PICTURE_MODIFIED,
							1, this, this);
			notifyModification(IPicture.PROPERTY_INFO, mem.getContact());
		}
	}

	public String toString() {
		return this.fileName;
	}

	/**
	 * Every local and remote change is reported through the owning tool.
	 */
	public void notifyModification(String property, IContact contact) {
		tool.toolObjectModified(this, property, contact);
	}

	public String[] getSupportedAlerts() {
		return new String[]{IPicture.ALERT_PICTURE_MODIFIED};
	}

	public String getAlertProviderId() {
		return null;
	}

	@Override
	public String getID() {
		return id;
	}

	public void exportToFile(File path) throws InsufficientPermissionException {
		IDocumentStore store = tool.getSpace().getDocumentStore();
		// Copies the attachment's stored document to the given path through the document store.
		store.saveDocument(attachment, path);
	}

	public InputStream getData() throws InsufficientPermissionException {
		InputStream data = attachment.getStream();
		return data;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Returns quietly when permission is missing. The field is updated before the transaction, so
	 * the full save below writes the new name, and peers get it in arg1.
	 */
	public void setName(String title)
			throws InsufficientPermissionException {
		if (!checkModifyPermission()) {
			return;
		}

		// Updating
		this.fileName = title;
		obj.startTransaction();

		// Send command
		Command cmd = new Command(getIdentityMember().getID(),
				PICTURE_NAME_CHANGED, title, null);
		obj.saveCommand(cmd);
		tool.sendCommand(cmd, this);

		// storing
		this.save(obj, tool);
		obj.commitTransaction();
		notifyModification(IPicture.PROPERTY_INFO, getTool().getSpace()
				.getIdentityContact());
	}

	/**
	 * Unlike setName, a missing permission here throws InsufficientPermissionException instead of
	 * returning.
	 */
	public void setDescription(String desc)
			throws InsufficientPermissionException {
		if (!checkModifyPermission()) {
			throw new InsufficientPermissionException();
		}
		// updating
		description = desc;
		obj.startTransaction();

		Command cmd = new Command(getIdentityMember().getID(),
				PICTURE_DESCRIPTION_CHANED, desc, null);
		obj.saveCommand(cmd);
		tool.sendCommand(cmd, this);

		// storing
		this.save(obj, tool);
		obj.commitTransaction();
		notifyModification(IPicture.PROPERTY_INFO, getTool().getSpace()
				.getIdentityContact());
	}

	/**
	 * Reads the size from the attachment, not the stored size field, so it can differ from
	 * getFileSize.
	 */
	public int getSize() {
		return attachment.getFileSize();
	}

	private boolean checkModifyPermission() {
		IMember me = tool.getSpace().getIdentityMember();
		return checkModifyPermission(me);
	}

	/**
	 * A member may modify if they have the edit-any permission, or own the
	 * picture and have the edit-own permission.
	 */
	private boolean checkModifyPermission(IMember mem) {
		// Edit-any is checked first. For example, a non-owner holding only edit-own gets false,
		// while the owner holding edit-own gets true.
		if (tool.getPermission(IPictureTool.PERMISSION_EDIT_ANY_PICTURE)
				.check(mem)) {
			return true;
		} else if (isOwner(mem)) {
			if (tool.getPermission(IPictureTool.PERMISSION_EDIT_OWN_PICTURE)
					.check(mem)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * @param value
	 */
	public void setReadIndirect(boolean value) {
		// Updates the read flag directly on the record and notifies with property "read_unread".
		// No command is sent to other members.
		isRead = value;
		obj.setInt("isRead", value ? 1 : 0);
		obj.commit();
		notifyModification("read_unread", getTool().getSpace()
				.getIdentityContact());
	}

	@Override
	public IAttachment getPictureAttachment() {
		return attachment;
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

	public ISpaceObject getParent() {
		return tool;
	}

	protected IRestrictedObject inheritPermissionsFrom() {
		return tool;
	}

	/**
	 * Returns true when the command was handled here or by the superclass, and false for unknown
	 * codes. For PICTURE_CHANGED, the picture is marked unread even when the handler returned
	 * early or permission failed.
	 */
	@Override
	public boolean processCommand(Command data, IMember member) {
		if (super.processCommand(data, member)) {
			return true;
		}
		switch (data.command) {
		case PICTURE_NAME_CHANGED:
			processPictureNameChanged(data, member);
			break;
		case PICTURE_DESCRIPTION_CHANED:
			processPictureDescriptionChanged(data, member);
			break;
		case PICTURE_CHANGED:
			processPictureChanged(data, member);
			this.setRead(false);
			break;
		default:
			return false;
		}
		return true;
	}

	public ISpace getSpace() {
		return getTool().getSpace();
	}

	protected void fillCommandData(Command command, ISpaceObject sender) {
	}

	protected Serializable getCommandData(Command cmd) {
		// Only PICTURE_CHANGED yields a payload: a PictureData with this picture's id and last
		// modifier. Every other code yields null.
		switch (cmd.command) {
		case PICTURE_CHANGED:
			PictureData data = new PictureData(this, PICTURE_CHANGED);
			return data;

		default:
			break;
		}
		return null;
	}
}
