/*
 * Keeps a workspace tool's list of pictures, each backed by an attachment in the space's document
 * store, and replicates additions, removals and per-picture edits to other members as commands.
 * Local changes in addPicture, copyPicture and deletePicture check a permission, update the list,
 * then save and send a Command inside a transaction on the stored object before notifying
 * listeners. Incoming commands reach processCommand, which dispatches to the add or remove handler
 * or forwards a nested command to one picture. The list is filled lazily from storage by
 * loadItems, which many methods call first, while two counters track pictures hidden for everyone
 * and hidden only from the local member.
 */
package com.norbero.collaber.workspace.picture.internal;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IDocumentStore;
import com.norbero.collaber.core.IHideableObject;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ext.AbstractSpaceObject;
import com.norbero.collaber.ext.IAlertProvider;
import com.norbero.collaber.ext.IHideableObjectParent;
import com.norbero.collaber.ext.ISpaceObject;
import com.norbero.collaber.storage.Command;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.utils.SecureUtils;
import com.norbero.collaber.workspace.ICollaberWorkSpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolMetaData;
import com.norbero.collaber.workspace.ext.AbstractTool;
import com.norbero.collaber.workspace.picture.IPicture;
import com.norbero.collaber.workspace.picture.IPictureTool;
import com.norbero.collaber.workspace.picture.IPictureToolListener;
import com.norbero.collaber.workspace.picture.internal.migrator.Migrator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.ListenerList;

/**
 * Registers itself with the alert manager in every constructor, and as hideable parent receives
 * objectHidden and objectVisible when one of its pictures changes visibility.
 */
public class PictureTool extends AbstractTool implements IPictureTool,
		IAlertProvider, IHideableObjectParent {

	private Logger LOG = Logger.getLogger(PictureTool.class);

	/**
	 * Event codes for fireCollaberPictureListener, whose switch maps each to one listener method
	 * and ignores any other value.
	 */
	private static final short Picture_Removed = -1;
	private static final short Picture_Added = 0;
	private static final short Picture_Modified = 1;

	/**
	 * Name of the stored picture list; also the property reported in modification notices and the
	 * child name createChild answers.
	 */
	private static final String PICTURES = "pictures";

	private ListenerList pictureListener = new ListenerList();

	/**
	 * Package-visible so PictureToolMetaData can read it; holds hidden pictures as well as visible
	 * ones.
	 */
	ArrayList<CollaberPicture> pictures = new ArrayList<CollaberPicture>();

	/**
	 * Set once the list has been filled from metadata, from storage or by save; after that
	 * loadItems no longer reads storage.
	 */
	private boolean isPictureItemsLoaded = false;

	/**
	 * Pictures hidden for everyone, as reported by isHidden.
	 */
	private int hiddenCount;

	/**
	 * When true, getPictures also returns pictures hidden only from this member.
	 */
	private boolean showHiddenObjects;

	/**
	 * Pictures hidden only from this member, as reported by isHiddenFromMe.
	 */
	private int hiddenCountLocal;

	// command codes exchanged with the other space members
	private static final short NEW_PICTURE_ADDED = 201;
	private static final short PICTURE_REMOVED = 202;
	/**
	 * PICTURE_DATA wraps a command for one picture, named by arg1, in next; fillCommandData sets
	 * it whenever the sender is a picture.
	 */
	private static final short PICTURE_DATA = 203;

	/**
	 * Used by loadTool: creates no permissions and leaves the pictures to be read from storage by
	 * loadItems.
	 */
	public PictureTool(ICollaberWorkSpace space, PictureToolManager manager) {
		super(space, manager);
		registerAlerts();
	}

	private void registerAlerts() {
		CollaberPlugin.getCollaber().getAlertManager().register(this);
	}

	/**
	 * Rebuilds pictures from a metadata snapshot; the loaded flag is set only when infoData has at
	 * least one entry, so with an empty array loadItems still reads storage.
	 */
	public PictureTool(IToolMetaData metaData, ICollaberWorkSpace workSpace,
			PictureToolManager manager) {
		super(workSpace, manager, metaData);
		PictureToolMetaData ptmd = (PictureToolMetaData) metaData;
		for (PictureInfoData pid : ptmd.infoData) {
			CollaberPicture picture = new CollaberPicture(this, pid);
			this.pictures.add(picture);
			isPictureItemsLoaded = true;
		}
		registerAlerts();
	}

	/**
	 * Creates a new tool with a name and description and defines its permissions.
	 */
	public PictureTool(String name, String desc, ICollaberWorkSpace space,
			PictureToolManager manager) {
		super(space, manager, name, desc);
		initPermissions();
		registerAlerts();
	}

	/**
	 * Each permission gets an ID, a description, a display name and default roles: adding, editing
	 * own and deleting own go to managers and participants, while editing or deleting any picture
	 * goes to managers only.
	 */
	private void initPermissions() {
		createPermission(
				"PERMISSION_ADD_PICTURE", //$NON-NLS-1$
				Messages.getString("PictureTool.AddPictureDescription"), Messages.getString("PictureTool.AddPictureDisplayName"), //$NON-NLS-1$ //$NON-NLS-2$
				new String[] { "ISpace.Manager", "ISpace.Participant" });//$NON-NLS-1$ //$NON-NLS-2$
		createPermission(
				"PERMISSION_EDIT_OWN_PICTURE", //$NON-NLS-1$
				Messages.getString("PictureTool.EditOwnPictureDescription"), //$NON-NLS-1$
				Messages.getString("PictureTool.EditOwnPictureDisplayName"), //$NON-NLS-1$
				new String[] { "ISpace.Manager", "ISpace.Participant" });//$NON-NLS-1$ //$NON-NLS-2$
		createPermission(
				"PERMISSION_EDIT_ANY_PICTURE", //$NON-NLS-1$
				Messages.getString("PictureTool.EditAnyPictureDescription"), Messages.getString("PictureTool.EditAnyPictureDisplayName"), //$NON-NLS-1$ //$NON-NLS-2$
				new String[] { "ISpace.Manager" });//$NON-NLS-1$
		createPermission(
				"PERMISSION_DELETE_OWN_PICTURE", //$NON-NLS-1$
				Messages.getString("PictureTool.DeleteOwnPictureDescription"), //$NON-NLS-1$
				Messages.getString("PictureTool.DeleteOwnPictureDisplayName"), //$NON-NLS-1$
				new String[] { "ISpace.Manager", "ISpace.Participant" });//$NON-NLS-1$ //$NON-NLS-2$
		createPermission(
				"PERMISSION_DELETE_ANY_PICTURE", //$NON-NLS-1$
				Messages.getString("PictureTool.DeleteAnyPictureDescription"), Messages.getString("PictureTool.DeleteAnyPictureDisplayName"), //$NON-NLS-1$ //$NON-NLS-2$
				new String[] { "ISpace.Manager" });//$NON-NLS-1$
	}

	/**
	 * Handles a removal sent by another member; unknown IDs are logged and ignored.
	 */
	private void processPictureRemovedEvent(Command data, IMember mem) {

		CollaberPicture picture = getPictureLocal(data.arg1);

		if (picture == null) {
			LOG.info("Required picture not found");
			return;
		}

		// The sender needs delete-any, or must be the creator (contacts compared by reference) and
		// hold delete-own; otherwise nothing changes.
		if (this.getPermission("PERMISSION_DELETE_ANY_PICTURE")
				.check(mem)
				|| (picture.getCreator() == mem.getContact() && this
						.getPermission(
								"PERMISSION_DELETE_OWN_PICTURE")
						.check(mem))) {
			if (picture != null) {
				LOG.info("Picture Removed:" + mem.toString());
				pictures.remove(picture);
				releaseFile(picture);
				// A visible picture raises an alert and a modification notice; a hidden one was
				// counted in hiddenCount, so it is only uncounted.
				if (!picture.isHidden()) {
					CollaberPlugin
							.getCollaber()
							.getAlertManager()
							.fire("com.norbero.collaber.workSpace.pictureTool.pictureRemoved",
									1, picture.getName(),
									this);
					this.notifyModification(PICTURES, mem.getContact());
				} else {
					hiddenCount--;
				}
			}
		}
	}

	/**
	 * Deletes the picture's attachment, drops it from the stored list when a stored object exists,
	 * and fires a removed event with the local identity as actor.
	 */
	private void releaseFile(CollaberPicture picture) {
		this.loadItems();
		this.space.getDocumentStore().deleteAttachment(
				picture.getAttachment());
		if (this.obj != null) {
			this.obj.removeFromList(PICTURES, picture);
			this.obj.commit();
		}
		this.fireCollaberPictureListener(picture, Picture_Removed, null,
				getSpace().getIdentityContact());

	}

	/**
	 * Handles an addition sent by another member; the command's next must carry the picture
	 * details, otherwise it is logged and dropped.
	 */
	private void processNewPictureAdded(Command data, IMember mem) {
		if (data.next == null) {
			LOG.info("Picture infodata is null for processing new picture added event");
			return;
		}

		if (this.getPermission("PERMISSION_ADD_PICTURE")
				.check(mem)) {
			LOG.info("Picture Added:" + mem);
			// next must be a PictureInfoData, or the cast throws ClassCastException.
			PictureInfoData info = (PictureInfoData) data.next;

			CollaberPicture file = new CollaberPicture(this, info);
			pictures.add(file);
			if (this.obj != null) {
				this.obj.addToList(PICTURES, file);
				this.obj.commit();
			}
			// A hidden picture fires no events and only raises hiddenCount.
			if (!file.isHidden()) {
				this.fireCollaberPictureListener(file, Picture_Added, null,
						mem.getContact());
				CollaberPlugin
						.getCollaber()
						.getAlertManager()
						.fire("com.norbero.collaber.workSpace.pictureTool.newPicture",
								1, file, this);
				this.notifyModification(PICTURES, mem.getContact());
			} else {
				hiddenCount++;
			}
		}
	}

	/**
	 * Each listener call sits in its own try, so a failing listener, including a failed cast, does
	 * not stop the remaining ones; property is passed only for the modified event.
	 */
	private void fireCollaberPictureListener(IPicture file, short type,
			String property, IContact con) {
		Object[] listeners = this.pictureListener.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			try {
				IPictureToolListener listener = (IPictureToolListener) listeners[i];
				switch (type) {
				case Picture_Added:
					listener.pictureAdded(file, con);
					break;
				case Picture_Modified:
					listener.pictureModified(file, property, con);
					break;
				case Picture_Removed:
					listener.pictureDeleted(file, con);
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Writes the superclass state, appends every picture to the stored list and commits; the
	 * loaded flag is set only when the list is not empty.
	 */
	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		super.save(obj, parentObject);
		for (CollaberPicture p : pictures) {
			obj.addToList(PICTURES, p);
			isPictureItemsLoaded = true;
		}
		obj.commit();
	}

	/**
	 * Reads storage only on the first call with a stored object present, and counts hidden
	 * pictures during that read; later calls just return the live list.
	 */
	@Override
	public List<? extends AbstractSpaceObject> loadItems() {
		if (!isPictureItemsLoaded && obj != null) {
			obj.getList(PICTURES, pictures);
			isPictureItemsLoaded = true;

			for (CollaberPicture pic : pictures) {
				if (pic.isHidden()) {
					hiddenCount += 1;
				}
				if (pic.isHiddenFromMe()) {
					hiddenCountLocal += 1;
				}
			}

		}
		return pictures;
	}

	/**
	 * Storage asks for child objects by list name: an empty CollaberPicture is returned for the
	 * picture list and storage fills it.
	 */
	@Override
	public IDataObject createChild(String name) {
		if (name.equals(PICTURES)) {
			return new CollaberPicture(this);
		} else {
			return super.createChild(name);
		}
	}

	/**
	 * Adds the picture list, with CollaberPicture as element class, to the structure the
	 * superclass declares.
	 */
	@Override
	public void create(IDataStructure os) {
		super.create(os);
		os.add(PICTURES, (short) 20, CollaberPicture.class.getName(), 0,
				new int[] {});
	}

	/**
	 * Built from the current list without calling loadItems, so an unloaded tool yields no picture
	 * entries.
	 */
	public IToolMetaData getMetaData() {
		PictureToolMetaData data = new PictureToolMetaData(this);
		return data;
	}

	/**
	 * Filters into a new array: a picture hidden for everyone is never returned, and one hidden
	 * only from this member is returned only when showHiddenObjects is true.
	 */
	@Override
	public IPicture[] getPictures() {
		loadItems();
		ArrayList<IPicture> ret = new ArrayList<IPicture>();
		for (IPicture pic : pictures) {
			if (!pic.isHidden()) {
				if (showHiddenObjects || !pic.isHiddenFromMe()) {
					ret.add(pic);
				}
			}
		}
		return ret.toArray(new IPicture[ret.size()]);
	}

	/**
	 * The first two alert IDs are the ones this class fires itself.
	 */
	@Override
	public String[] getSupportedAlerts() {
		return new String[] { "com.norbero.collaber.workSpace.pictureTool.newPicture",
				"com.norbero.collaber.workSpace.pictureTool.pictureRemoved",
				"com.norbero.collaber.workSpace.tool.publicLabelAdded",
				"com.norbero.collaber.workSpace.tool.publicLabelRemoved",
				"com.norbero.collaber.workSpace.tool.toolInfoChanged",
				"com.norbero.collaber.workSpace.tool.UnreadData", };
	}

	@Override
	public String getAlertProviderId() {
		return null;
	}

	/**
	 * Delegates to the File overload; the lock is reentrant, so the nested synchronized call does
	 * not block.
	 */
	@Override
	public synchronized IPicture addPicture(String filePath) {
		final File file = new File(filePath);
		return this.addPicture(file);
	}

	/**
	 * Order matters: listeners learn of the change first, then isRead is recomputed, then the
	 * space is told.
	 */
	public void notifyModification(String property, IContact contact) {
		// first inform all the listener objects
		Object[] listenersArray;
		for (Object listener : listenersArray = pictureListener.getListeners()) {
			((IPictureToolListener) listener).toolModified(this, property);
		}
		
		//second check If there is any unRead Data
		if(pictures.size() > 0){
			// isRead becomes the AND of every picture's flag, e.g. three pictures with one unread
			// give false; with an empty list it keeps its previous value.
			this.isRead = true;
			for(IPicture each : pictures){
				isRead  &= each.isRead();
			}
		}
		
		// last inform the same to all the parents
		this.space.toolModified(property, this, contact);
	}

	/**
	 * Called when one picture changes: listeners get pictureModified for it, then the whole tool
	 * is reported modified.
	 */
	public void toolObjectModified(IPicture obj, String property,
			IContact contact) {
		Object[] list = this.pictureListener.getListeners();
		for (int i = 0; i < list.length; i++) {
			IPictureToolListener listener = (IPictureToolListener) list[i];
			listener.pictureModified(obj, property, contact);
		}
		this.notifyModification(PICTURES, contact);
	}

	/**
	 * Returns null without side effects when the local member lacks add permission or the file
	 * name has an unaccepted extension.
	 */
	@Override
	public synchronized IPicture addPicture(File file) {
		loadItems();

		if (!this.getPermission("PERMISSION_ADD_PICTURE").check(getIdentityMember())
				|| !this.checkFileType(file.getName()))
			return null;

		IDocumentStore store = space.getDocumentStore();
		IAttachment attachment = store.createDocument(file);
		// The new attachment's use count is raised once for this picture.
		attachment.incrementUseCount();
		CollaberPicture pic = new CollaberPicture(this, attachment,
				this.getIdentityMember());
		pictures.add(pic);

		// The details travel in next because processNewPictureAdded on the receiving side drops
		// commands without them.
		PictureInfoData info = new PictureInfoData(pic);
		// Saving the command, sending it and saving the tool share one transaction on the stored
		// object; listeners are told only after it commits.
		obj.startTransaction();
		Command cmd = new Command(this.getIdentityMember().getID(),
				NEW_PICTURE_ADDED,
				pic.getID(), null);
		cmd.next = info;
		obj.saveCommand(cmd);
		this.space.sendCommand(cmd, this);
		save(obj, space);
		obj.commitTransaction();

		notifyModification(PICTURES, this.getIdentityMember().getContact());
		this.fireCollaberPictureListener(pic, Picture_Added, null,
				getSpace().getIdentityContact());
		return pic;
	}

	/**
	 * Compares the text after the last dot, ignoring case: "Photo.JPG" gives "JPG" and passes,
	 * "notes.txt" fails, and a name without a dot is compared whole because lastIndexOf returns -1
	 * and the substring starts at 0.
	 */
	private boolean checkFileType(String name) {
		String type = name.substring(name.lastIndexOf('.') + 1);
		if (type.equalsIgnoreCase("bmp") || type.equalsIgnoreCase("jpg")
				|| type.equalsIgnoreCase("png") || type.equalsIgnoreCase("gif")
				|| type.equalsIgnoreCase("jpeg"))
			return true;

		return false;
	}

	/**
	 * Unlike the File overload, this accepts any name without an extension check and sends the
	 * command with next unset.
	 */
	@Override
	public synchronized IPicture addPicture(InputStream picture, String name) {
		loadItems();

		if (!this.getPermission("PERMISSION_ADD_PICTURE").check(getIdentityMember()))
			return null;

		IDocumentStore store = space.getDocumentStore();
		IAttachment attachment = store.createDocument(picture, name);
		attachment.incrementUseCount();
		CollaberPicture pic = new CollaberPicture(this, attachment,
				this.getIdentityMember());
		pictures.add(pic);

		obj.startTransaction();
		Command cmd = new Command(this.getIdentityMember().getID(),
				NEW_PICTURE_ADDED,
				pic.getID(), null);
		obj.saveCommand(cmd);
		this.space.sendCommand(cmd, this);
		save(obj, space);
		obj.commitTransaction();
		notifyModification(PICTURES, this.getIdentityMember().getContact());
		this.fireCollaberPictureListener(pic, Picture_Added, null,
				getSpace().getIdentityContact());
		return pic;
	}

	public void addPictureListener(IPictureToolListener listener) {
		this.pictureListener.add(listener);
	}

	public void removePictureListener(IPictureToolListener listener) {
		this.pictureListener.remove(listener);
	}

	@Override
	public synchronized void deletePicture(IPicture picture) {
		loadItems();

		// The member needs the delete any permission, or must be the creator and hold the delete
		// own permission; hidden state is not checked.
		CollaberPicture local = getPictureLocal(picture.getID());
		if (!this.getPermission("PERMISSION_DELETE_ANY_PICTURE").check(
				getIdentityMember())
				&& !(local != null
						&& local.getCreator() == getIdentityMember().getContact()
						&& this.getPermission("PERMISSION_DELETE_OWN_PICTURE").check(
								getIdentityMember())))
			return;
		this.pictures.remove(picture);

		// The command is sent before the attachment is deleted and the stored list updated, all
		// inside one transaction.
		this.obj.startTransaction();
		Command cmd = new Command(this.getIdentityMember().getID(),
				PICTURE_REMOVED,
				picture.getID(), null);
		this.obj.saveCommand(cmd);
		this.space.sendCommand(cmd, this);
		this.getSpace().getDocumentStore()
				.deleteAttachment(picture.getPictureAttachment());
		this.obj.removeFromList(PICTURES, picture);
		this.obj.commit();
		this.obj.commitTransaction();
		this.fireCollaberPictureListener(picture, Picture_Removed, null,
				getSpace().getIdentityContact());

	}

	/**
	 * Counts hidden pictures too, so it can exceed the length of getPictures.
	 */
	@Override
	public int getPictureCount() {
		loadItems();
		return pictures.size();
	}

	/**
	 * Does not call loadItems, so only pictures already in memory are marked.
	 */
	public synchronized void markChildrenRead() {
		for (CollaberPicture picture : this.pictures) {
			picture.setRead(true);
		}
	}

	/**
	 * Deletes each picture's attachment, skipping null ones, but leaves the list and stored
	 * entries as they are.
	 */
	@Override
	public void deleteToolData() {
		this.loadItems();
		for (IPicture picture : this.pictures) {
			IAttachment at = picture.getPictureAttachment();
			if (at != null) {
				this.getSpace().getDocumentStore().deleteAttachment(at);
			}
		}
	}

	@Override
	public IMigrator getMigrator() {
		// Wraps the superclass migrator so migration of the superclass state still runs.
		return new Migrator(super.getMigrator());// migrator for migrate the
		// object
	}

	@Override
	public int getVersion() {
		return super.getVersion() + 0;// Update this value after every change of
		// this class
	}

	/**
	 * Returns null both for an unknown ID and for a picture hidden for everyone; a picture hidden
	 * only from this member is still returned.
	 */
	public CollaberPicture getPicture(String pictureID) {
		this.loadItems();
		for (CollaberPicture picture : this.pictures) {
			if (picture.getID().equals(pictureID)) {
				if (picture.isHidden())
					return null;

				return picture;
			}
		}
		return null;
	}

	/**
	 * Finds any picture by ID, hidden or not, without calling loadItems, so callers such as
	 * processCommand and getCommandData load first.
	 */
	public CollaberPicture getPictureLocal(String pictureID) {
		for (CollaberPicture picture : this.pictures) {
			if (picture.getID().equals(pictureID)) {

				return picture;
			}
		}
		return null;
	}

	/**
	 * The superclass gets the first chance; true means handled. PICTURE_DATA with a matching arg1
	 * and a nested command forwards that command to the picture, and a missing picture or payload
	 * returns false; add and remove return true even when permission is refused.
	 */
	@Override
	public boolean processCommand(Command data, IMember member) {
		if (super.processCommand(data, member)) {
			return true;
		}
		this.loadItems();
		switch (data.command) {
		case PICTURE_DATA:
			LOG.info(this.name + " data changed from: " + member);
			CollaberPicture pic = this.getPictureLocal(data.arg1);
			if (pic == null) {
				LOG.info("Required picture not found for processing picture data");
				return false;
			}
			if (data.next == null) {
				LOG.info("Command is null for processing picture event data");
				return false;
			}
			pic.processCommand((Command) data.next, member);
			break;

		case NEW_PICTURE_ADDED:

			this.processNewPictureAdded(data, member);
			break;

		case PICTURE_REMOVED:
			this.processPictureRemovedEvent(data, member);
			break;

		default:
			return false;
		}

		return true;
	}

	/**
	 * Copying a tool onto itself does nothing; another tool must be an IPictureTool for the cast,
	 * and only what its getPictures returns is copied.
	 */
	@Override
	public void copyObjectsFrom(ITool tool) {
		if (tool == this) {
			return;
		}
		if (this.getPermission("PERMISSION_ADD_PICTURE").check(this.getIdentityMember())) {
			IPictureTool pictureTool = (IPictureTool) tool;
			for (IPicture picture : pictureTool.getPictures()) {
				copyPicture(picture);
			}
		}

	}

	/**
	 * Copies the data into a new attachment under a fresh ID and closes the source stream, then
	 * records and sends an add command like addPicture; a permission exception is printed instead
	 * of thrown.
	 */
	public synchronized IPicture copyPicture(IPicture picture) {
		loadItems();

		if (!this.getPermission("PERMISSION_ADD_PICTURE").check(getIdentityMember()))
			return null;

		try {
			IDocumentStore store = space.getDocumentStore();
			InputStream data = picture.getData();
			IAttachment attachment = store.createDocument(SecureUtils
					.createID(), data, picture.getName(), picture
					.getSize());
			try {
				data.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			attachment.incrementUseCount();
			CollaberPicture pic = new CollaberPicture(this, attachment,
					this.getIdentityMember());
			pictures.add(pic);
			obj.startTransaction();
			Command cmd = new Command(this.getIdentityMember().getID(),
					NEW_PICTURE_ADDED,
					pic.getID(), null);
			obj.saveCommand(cmd);
			this.space.sendCommand(cmd, this);
			save(obj, space);
			obj.commitTransaction();
			this.fireCollaberPictureListener(pic, Picture_Added, null,
					getSpace().getIdentityContact());
			notifyModification(PICTURES, this.getIdentityMember().getContact());
		} catch (InsufficientPermissionException e1) {
			e1.printStackTrace();
		}
		return null;
	}

	/**
	 * Rebuilds a command's payload from local state: NEW_PICTURE_ADDED gives the picture's
	 * details, PICTURE_DATA asks the picture for its command for the member and version in cmd.
	 */
	@Override
	protected Serializable getCommandData(Command cmd) {
		loadItems();
		switch (cmd.command) {
		case NEW_PICTURE_ADDED:
			IPicture pic = getPictureLocal(cmd.arg1);
			if (pic != null) {
				return new PictureInfoData((CollaberPicture) pic);
			}
			break;

		case PICTURE_DATA:
			CollaberPicture picture = getPictureLocal(cmd.arg1);
			if (picture != null) {
				return picture.getCommand(cmd.memberID, cmd.version);
			}
		// A PICTURE_DATA command whose picture is missing falls through to here and yields null.
		default:
			break;
		}
		return null;
	}

	/**
	 * Commands from a picture are rewritten as PICTURE_DATA naming that picture, so receivers
	 * route them to it in processCommand; other senders' commands are left unchanged.
	 */
	@Override
	protected void fillCommandData(Command command, ISpaceObject sender) {
		if (sender instanceof IPicture) {
			command.command = PICTURE_DATA;
			command.arg1 = ((IPicture) sender).getID();
		}
	}

	@Override
	public boolean getShowHiddenObjects() {
		return this.showHiddenObjects;
	}

	/**
	 * The object must be an IPicture; to listeners, hiding looks like a removal, and the local
	 * flag picks which counter rises.
	 */
	@Override
	public void objectHidden(IHideableObject hideableObject, boolean local) {
		if (local) {
			hiddenCountLocal += 1;
		} else {
			hiddenCount += 1;
		}
		this.fireCollaberPictureListener((IPicture) hideableObject,
				Picture_Removed, null, getIdentityMember().getContact());
	}

	/**
	 * Mirror of objectHidden: lowers the matching counter and reports the picture to listeners as
	 * added.
	 */
	@Override
	public void objectVisible(IHideableObject object, boolean local) {
		if (local) {
			hiddenCountLocal -= 1;
		} else {
			hiddenCount -= 1;
		}
		this.fireCollaberPictureListener((IPicture) object,
				Picture_Added, null, getIdentityMember().getContact());
	}

	/**
	 * Does nothing when the value is unchanged; otherwise replays added or removed events for each
	 * picture hidden from this member so listeners see them appear or vanish.
	 */
	@Override
	public void setShowHiddenObjects(boolean val) {
		if (showHiddenObjects == val) {
			return;
		}
		showHiddenObjects = val;
		if (showHiddenObjects) {
			for (IPicture pic : this.pictures) {
				if (pic.isHiddenFromMe()) {
					fireCollaberPictureListener(pic, Picture_Added, null,
							this.getIdentityMember().getContact());
				}
			}
		} else {
			for (IPicture pic : this.pictures) {
				if (pic.isHiddenFromMe()) {
					fireCollaberPictureListener(pic, Picture_Removed, null,
							this.getIdentityMember().getContact());
				}
			}
		}
	}

}
